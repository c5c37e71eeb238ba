package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows offset rows above and below the selected row, which sits between
 * two lines. After a fling or drag it snaps to the nearest row and reports it. Indices reported to
 * the listener count the offset rows, so with offset 1 the first item is index 1.
 */
public class WheelView extends ScrollView {

    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFFBBBBBB;

    private LinearLayout mViews;
    private final List<String> mItems = new ArrayList<>();
    /**
     * Change it with setOffset before setItems. With the default 1, three rows show and
     * selectedIndex 1 is the first real item.
     */
    private int offset = 1;
    private int displayItemCount;
    private int selectedIndex = 1;
    /**
     * Stays 0 until the first row is measured. Snapping, highlighting and the lines are skipped
     * while it is 0.
     */
    private int itemHeight = 0;
    private int initialY;
    private final Paint mLinePaint = new Paint();
    private OnWheelViewListener mOnWheelViewListener;

    /**
     * Polls every 50 ms after the finger lifts. When the scroll position is the same on two polls,
     * the fling has ended.
     */
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (initialY - newY == 0) {
                // Stopped: snap to the nearest row.
                if (itemHeight == 0) {
                    return;
                }
                // Rounds to the nearest row. With itemHeight 60 and offset 1, a stop at 130 gives
                // divided 2 and remainder 10 ≤ 30. That scrolls back to 120 and selects index 3,
                // the third item. A stop at 100 gives remainder 40 > 30, which scrolls on to 120
                // and selects the same item.
                final int remainder = initialY % itemHeight;
                final int divided = initialY / itemHeight;
                if (remainder == 0) {
                    selectedIndex = divided + offset;
                    onSelectedCallBack();
                } else if (remainder > itemHeight / 2) {
                    // The listener is told when the smooth scroll starts, not when it settles. The
                    // smooth scroll does not restart this task, because only ACTION_UP does.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder + itemHeight);
                            selectedIndex = divided + offset + 1;
                            onSelectedCallBack();
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder);
                            selectedIndex = divided + offset;
                            onSelectedCallBack();
                        }
                    });
                }
            } else {
                // Still moving: remember where it is now and compare again in 50 ms.
                initialY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
        mLinePaint.setColor(0xFFCCCCCC);
        // At least 1px, otherwise about 1dp.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /**
     * Uses the offset current at this call. An empty list still gets 2 × offset blank rows.
     * Neither the scroll position nor selectedIndex is changed here.
     */
    public void setItems(List<String> list) {
        mItems.clear();
        // Blank rows before and after, so the first and last item can reach the middle.
        for (int i = 0; i < offset; i++) {
            mItems.add("");
        }
        mItems.addAll(list);
        for (int i = 0; i < offset; i++) {
            mItems.add("");
        }
        initData();
    }

    /**
     * Takes effect on the next setItems. Rows already shown keep the old padding.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void initData() {
        // Offset 1 shows 3 rows, offset 2 shows 5.
        displayItemCount = offset * 2 + 1;
        mViews.removeAllViews();
        for (String item : mItems) {
            mViews.addView(createView(item));
        }
        refreshItemView(0);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        // Runs only while itemHeight is 0, that is, for the first row ever created. Every row is
        // assumed to be that row's height, and later setItems calls keep it.
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
            mViews.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * displayItemCount));
            // The wheel itself shows exactly displayItemCount rows.
            if (getLayoutParams() != null) {
                getLayoutParams().height = itemHeight * displayItemCount;
                setLayoutParams(getLayoutParams());
            }
        }
        return tv;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    private void refreshItemView(int y) {
        if (itemHeight == 0) {
            return;
        }
        // Uses the same nearest-row rounding as the snap, so the dark row while scrolling is the
        // one the wheel will settle on.
        int position = y / itemHeight + offset;
        int remainder = y % itemHeight;
        if (remainder > itemHeight / 2) {
            position = position + 1;
        }
        int childSize = mViews.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) mViews.getChildAt(i);
            itemView.setTextColor(position == i ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (itemHeight == 0) {
            return;
        }
        // Lines above and below the selected row, fixed on screen.
        int scrollY = getScrollY();
        // Adding scrollY keeps the lines still on screen while the content scrolls beneath them.
        // They sit offset rows down from the visible top.
        float top = scrollY + itemHeight * offset;
        float bottom = scrollY + itemHeight * (offset + 1);
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }

    @Override
    public void fling(int velocityY) {
        // A third of the speed, so a fling moves a few rows rather than the whole list.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Snapping starts only when the finger lifts. ACTION_CANCEL does not start it.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    private void startScrollerTask() {
        initialY = getScrollY();
        postDelayed(scrollerTask, 50);
    }

    private void onSelectedCallBack() {
        // An index outside mItems is dropped without a callback.
        if (mOnWheelViewListener != null && selectedIndex >= 0 && selectedIndex < mItems.size()) {
            mOnWheelViewListener.onSelected(selectedIndex, mItems.get(selectedIndex));
        }
    }

    /**
     * Selects the item at this position of the list given to setItems (0 is the first item).
     */
    public void setSeletion(int position) {
        final int p = position;
        selectedIndex = p + offset;
        // Posted so the scroll runs after the rows are laid out. ScrollView clamps scrollTo
        // against the child's current height.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.mOnWheelViewListener = onWheelViewListener;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
