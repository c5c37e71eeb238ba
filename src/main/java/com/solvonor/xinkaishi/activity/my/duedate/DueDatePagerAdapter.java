/*
 * Supplies a two-page pager: the titles are resolved once in the constructor, and getItem builds a
 * fresh fragment for each position.
 */
package com.solvonor.xinkaishi.activity.my.duedate;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvonor.xinkaishi.R;

/**
 * The two due-date tabs: entering the date directly, and calculating it from the last period.
 */
public class DueDatePagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public DueDatePagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        // The order here must match getItem, because position 0 gets the first title.
        titles = new String[]{
                activity.getString(R.string.due_date_tab_set),
                activity.getString(R.string.due_date_tab_calculate)
        };
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is direct entry, and every other position gets the calculator.
        if (position == 0) {
            return DueDateFragment.newInstance();
        }
        return DueDateCalculatorFragment.newInstance();
    }

    @Override
    public int getCount() {
        // The page count comes from the titles array, so a new tab needs both a title and a case
        // in getItem.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
