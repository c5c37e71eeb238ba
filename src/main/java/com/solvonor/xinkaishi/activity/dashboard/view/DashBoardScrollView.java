package com.solvonor.xinkaishi.activity.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The dashboard's vertical scroller inside DashBoardContainerLayout, which reads its scroll
 * position and scrolls it back to the top or to the banner.
 */
public class DashBoardScrollView extends ScrollView {

    /**
     * Behaves exactly as ScrollView. Every constructor passes straight through so XML inflation
     * works unchanged.
     */
    public DashBoardScrollView(Context context) {
        super(context);
    }

    public DashBoardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashBoardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
