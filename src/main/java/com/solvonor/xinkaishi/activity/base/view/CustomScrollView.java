/*
 * A ScrollView that reports when a vertical drag begins and ends, without changing how touches are
 * handled. dispatchTouchEvent records the down position and fires onScrollStart once the finger
 * has moved at least 10 dp vertically. It fires onScrollStop on the next up or cancel, and it
 * always passes the event on to ScrollView. The isScrolling flag ties the two callbacks together,
 * so each start is paired with one stop.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvonor.xinkaishi.util.DisplayUtil;

public class CustomScrollView extends ScrollView {

    private onScrollStatusChangeListener mOnScrollStatusChangeListener;

    private boolean isScrolling = false;
    private float scrollStart = 0;
    /**
     * Static, so every instance shares the threshold computed by the most recent constructor; it
     * is 0 until the first view is built.
     */
    private static int START_DISTANCE = 0;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        START_DISTANCE = new DisplayUtil(getContext()).dpToPixel(10);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollStart = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!isScrolling) {
                float y = ev.getY();
                // Distance is measured from the down position rather than from the previous move,
                // so a slow drag still triggers once its total distance reaches the threshold.
                // isScrolling keeps this from firing again within the same gesture.
                if (Math.abs(y - scrollStart) >= START_DISTANCE) {
                    if (mOnScrollStatusChangeListener != null) {
                        mOnScrollStatusChangeListener.onScrollStart(ev);
                    }
                    isScrolling = true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A stop is reported only for a gesture that reported a start, so a plain tap produces
            // no callbacks.
            if (isScrolling) {
                if (mOnScrollStatusChangeListener != null) {
                    mOnScrollStatusChangeListener.onScrollStop(ev);
                }
                isScrolling = false;
                scrollStart = 0;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when a first child exists and is taller than this view, meaning there is content
     * to scroll.
     */
    private boolean canScroll() {
        boolean result = false;
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            if (getHeight() < childHeight) {
                result = true;
            }
        }

        return result;
    }

    public onScrollStatusChangeListener getOnScrollStatusChangeListener() {
        return mOnScrollStatusChangeListener;
    }

    public void setOnScrollStatusChangeListener(onScrollStatusChangeListener onScrollStatusChangeListener) {
        mOnScrollStatusChangeListener = onScrollStatusChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public interface onScrollStatusChangeListener {
        void onScrollStart(MotionEvent ev);

        void onScrollStop(MotionEvent ev);
    }
}
