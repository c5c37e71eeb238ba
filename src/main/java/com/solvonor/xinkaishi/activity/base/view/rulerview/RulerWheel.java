/*
 * Horizontal ruler that picks one string from a list by scrolling. All motion goes through
 * mOffset, the pixel distance of tick 0 to the left of the centre marker. Touch drags change it
 * directly, an OverScroller animates flings and the final snap, and computeScroll feeds the
 * scroller's position back into moveTo. moveTo clamps the offset, derives the selected index and
 * fires onChanged. settle and finishScrolling close the gesture with onScrollingFinished once the
 * offset lands on a tick.
 */
package com.solvonor.xinkaishi.activity.base.view.rulerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.solvonor.xinkaishi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ruler: one tick per value of the data list, every tenth tick long and labelled. The
 * value under the fixed centre marker is the selected one; dragging or flinging moves the ruler,
 * which then settles on the nearest tick. The listener hears when scrolling starts and finishes
 * and each time the selected value changes.
 */
public class RulerWheel extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final List<String> mData = new ArrayList<>();
    /**
     * Spacing of 10dp between neighbouring ticks, converted to pixels once.
     */
    private final float mTickSpacing;
    private float mOffset;
    /**
     * Always the index nearest to mOffset, except right after setData or setSelectedValue, which
     * set both together.
     */
    private int mSelectedIndex;
    private float mLastX;
    /**
     * True from the first ACTION_DOWN until the ruler has come to rest on a tick. It keeps
     * onScrollingStarted and onScrollingFinished paired.
     */
    private boolean mScrolling;
    private VelocityTracker mVelocityTracker;
    private OnWheelScrollListener<String> mListener;

    public RulerWheel(Context context) {
        this(context, null);
    }

    public RulerWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mTickSpacing = 10 * density;
        mScroller = new OverScroller(context);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.grey));
        mLinePaint.setStrokeWidth(density);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.default_text_color));
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMarkerPaint.setColor(ContextCompat.getColor(context, R.color.default_theme_pink));
        mMarkerPaint.setStrokeWidth(2 * density);
    }

    /**
     * The list is copied and the ruler reset to its first entry without calling onChanged. A
     * scroll already running keeps going against the new data.
     */
    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        mSelectedIndex = 0;
        mOffset = 0;
        invalidate();
    }

    public void setScrollingListener(OnWheelScrollListener<String> listener) {
        this.mListener = listener;
    }

    /**
     * Moves the ruler to this value without telling the listener; an unknown value changes nothing.
     */
    public void setSelectedValue(String value) {
        int index = mData.indexOf(value);
        if (index >= 0) {
            mScroller.forceFinished(true);
            mSelectedIndex = index;
            mOffset = index * mTickSpacing;
            invalidate();
        }
    }

    public String getSelectedValue() {
        return mData.isEmpty() ? null : mData.get(mSelectedIndex);
    }

    /**
     * The last tick's offset. An empty or single-entry list gives 0, so the ruler cannot move.
     */
    private float maxOffset() {
        return Math.max(0, (mData.size() - 1) * mTickSpacing);
    }

    /**
     * Every position change passes through here. The offset is clamped to 0..maxOffset and rounded
     * to the nearest tick: with 20 px spacing, an offset of 31 gives 1.55 and selects index 2.
     */
    private void moveTo(float offset) {
        mOffset = Math.max(0, Math.min(maxOffset(), offset));
        int index = Math.round(mOffset / mTickSpacing);
        // onChanged fires only when the rounded index actually changes, so a slow drag within one
        // tick stays silent.
        if (index != mSelectedIndex && !mData.isEmpty()) {
            String old = mData.get(mSelectedIndex);
            mSelectedIndex = index;
            if (mListener != null) {
                mListener.onChanged(this, old, mData.get(index));
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the view declines touches, so the parent can handle them.
        if (mData.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running fling or snap. Because mScrolling is still true then,
                // the listener does not hear a second start.
                mScroller.forceFinished(true);
                mLastX = event.getX();
                // Keeps a scrolling parent from stealing the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!mScrolling) {
                    mScrolling = true;
                    if (mListener != null) {
                        mListener.onScrollingStarted(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves the ruler left, to larger values.
                moveTo(mOffset + (mLastX - event.getX()));
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // The velocity is negated for the same reason: a leftward fling of -800 px/s
                // becomes +800, towards larger indexes. The tracker is then released and nulled,
                // which computeScroll reads as the finger being up.
                int velocity = (int) -mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Under 300 px/s the release is treated as a drop and the ruler snaps at once;
                // faster releases fling within 0..maxOffset.
                if (Math.abs(velocity) > 300) {
                    mScroller.fling((int) mOffset, 0, velocity, 0, 0, (int) maxOffset(), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle() {
        // Nearest tick's offset. A gap of a pixel or more is animated over 150 ms; a smaller gap
        // is applied directly and the gesture ends.
        float target = Math.round(mOffset / mTickSpacing) * mTickSpacing;
        if (Math.abs(target - mOffset) >= 1) {
            mScroller.startScroll((int) mOffset, 0, (int) (target - mOffset), 0, 150);
            postInvalidateOnAnimation();
        } else {
            moveTo(target);
            finishScrolling();
        }
    }

    private void finishScrolling() {
        if (mScrolling) {
            mScrolling = false;
            if (mListener != null) {
                mListener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves the ruler to its position. When it stops with
        // the finger up, settle snaps or finishes. A snap's own end comes back here and, now
        // within 1 px, finishes the scroll.
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (mScrolling && mVelocityTracker == null) {
            settle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float shortTick = height * 0.25f;
        float longTick = height * 0.45f;
        // Only ticks within half a width of the marker, plus one on each side, are drawn. For an
        // empty list last is -1, so the loop draws nothing.
        int first = Math.max(0, (int) ((mOffset - centerX) / mTickSpacing) - 1);
        int last = Math.min(mData.size() - 1, (int) ((mOffset + centerX) / mTickSpacing) + 1);
        for (int i = first; i <= last; i++) {
            float x = centerX + i * mTickSpacing - mOffset;
            // Each index divisible by 10 gets a long tick and its label below it.
            boolean major = i % 10 == 0;
            canvas.drawLine(x, 0, x, major ? longTick : shortTick, mLinePaint);
            if (major) {
                canvas.drawText(mData.get(i), x, longTick + mTextPaint.getTextSize() * 1.3f, mTextPaint);
            }
        }
        // The marker stays fixed at the centre and is drawn last, over the ticks.
        canvas.drawLine(centerX, 0, centerX, longTick + 4, mMarkerPaint);
    }

    public interface OnWheelScrollListener<T> {
        void onChanged(RulerWheel wheel, T oldValue, T newValue);

        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);
    }
}
