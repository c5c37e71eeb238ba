package com.solvonor.xinkaishi.activity.base.view.titlebar;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.solvonor.xinkaishi.R;

/**
 * Title bar with tabs in its centre instead of a title; the screen fills the tabs, usually with
 * getTab().setupWithViewPager.
 */
public class TabTitleBar extends TitleBar {

    private TabLayout mTab;

    public TabTitleBar(Context context) {
        this(context, null);
    }

    public TabTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTab = (TabLayout) findViewById(R.id.tab_title_bar_tab);
    }

    @Override
    public int getLayoutId() {
        return R.layout.title_bar_tab;
    }

    /**
     * The TabLayout itself is returned. The caller adds tabs, listens to them and links them to a
     * ViewPager.
     */
    public TabLayout getTab() {
        return mTab;
    }
}
