/*
 * Keeps a growing list of fragments and serves them to a ViewPager by position. add appends pages
 * and tells the pager to refresh; getItem and getCount read that same list.
 */
package com.solvonor.xinkaishi.activity.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager of fragments that are all kept in memory once created; pages are appended with add.
 */
public class KaishiPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public KaishiPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void add(Fragment... fragments) {
        Collections.addAll(mFragments, fragments);
        // Without this call the pager keeps the old count and never shows the new pages.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
