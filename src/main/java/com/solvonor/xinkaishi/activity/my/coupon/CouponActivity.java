/*
 * Shows coupons in three swipeable tabs, not used, used and expired, each one a CouponListView
 * built with the matching type. onCreate sets the layout, looks up the views and then builds the
 * pages, in that order, because initViews uses the fields that findViews fills. The lists load
 * nothing when they are created. onStart asks each of them to fetch its data, so every return to
 * this screen reloads all three tabs.
 */
package com.solvonor.xinkaishi.activity.my.coupon;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiViewPageAdapter;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.coupon.view.CouponListView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;

public class CouponActivity extends KaishiActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Pages of the pager, in the same order as tabTitles, since the adapter pairs the two by
     * index.
     */
    private ArrayList<View> viewList;

    private final int[] tabTitles = {R.string.coupon_not_use, R.string.coupon_used, R.string.coupon_expired};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KaishiApp.TrackerAllMixpanelEvent("Profile: My Coupon", "Profile: My Coupon");
        setContentView(R.layout.activity_my_coupon);
        findViews();
        initViews();
    }

    private void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.profile_coupon_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        TitleBar titleBar = (TitleBar) findViewById(R.id.layout_header);
        // The title bar's left section acts as a back button.
        titleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponActivity.this.onBackPressed();
            }
        });

    }

    private void initViews() {
        viewList = new ArrayList<>(tabTitles.length);

        final CouponListView notUseView = new CouponListView(this, CouponListView.TYPE_NOT_USE);
        final CouponListView usedView = new CouponListView(this, CouponListView.TYPE_USED);
        final CouponListView expiredView = new CouponListView(this, CouponListView.TYPE_EXPIRED);

        viewList.add(notUseView);
        viewList.add(usedView);
        viewList.add(expiredView);

        KaishiViewPageAdapter adapter = new KaishiViewPageAdapter(this, viewList, tabTitles);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        Util.changeTabFont(mTabLayout, "fonts/SYFZLTKHJW.TTF");

        // Fades each page by its offset from the center: position 0.25 gives alpha 0.75 and -0.25
        // also gives 0.75. Above 1 the page stays fully opaque, and at -1 or lower it is fully
        // transparent.
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position > 1) {
                    page.setAlpha(1);
                } else if (position >= 0) { // [0,1]
                    page.setAlpha(1 - position);
                } else if (position > -1) { // (-1,0)
                    page.setAlpha(1 + position);
                } else {
                    page.setAlpha(0);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so each tab's list is first
        // fetched here rather than in onCreate.
        if (!CollectionUtil.isEmpty(viewList)) {
            for (View view : viewList) {
                if (view != null && view instanceof CouponListView) {
                    CouponListView couponList = (CouponListView) view;
                    couponList.getDatas();
                }
            }
        }
    }
}
