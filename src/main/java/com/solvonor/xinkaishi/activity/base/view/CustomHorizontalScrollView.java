/*
 * Forwards each scroll change of a horizontal scroll view to one listener, so another view can
 * follow its position.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll position change to its ScrollViewListener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private ScrollViewListener mScrollViewListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        // Only one listener is kept; a later call replaces it, and null stops the reports.
        this.mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // reacts.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }
}
