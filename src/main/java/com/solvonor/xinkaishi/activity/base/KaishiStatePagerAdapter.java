package com.solvonor.xinkaishi.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager of fragments that keeps only the pages near the current one alive and saves the state of
 * the others. The fragments that are alive are the registered ones. A page's title is the
 * "key_category_name" argument of its fragment, if it has one.
 */
public class KaishiStatePagerAdapter extends FragmentStatePagerAdapter {

    public static final String KEY_TITLE = "key_category_name";

    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Positions whose fragment is currently instantiated. instantiateItem fills it and destroyItem
     * empties it.
     */
    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public KaishiStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void add(Fragment... fragments) {
        addWithoutNotify(fragments);
        notifyDataSetChanged();
    }

    /**
     * Appends pages; the caller calls notifyDataSetChanged once after the last one.
     */
    public void addWithoutNotify(Fragment... fragments) {
        Collections.addAll(mFragments, fragments);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A fragment without arguments, or without this key, gives a null title.
        Bundle args = mFragments.get(position).getArguments();
        return args == null ? null : args.getString(KEY_TITLE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment restored from saved state rather than the instance in
        // mFragments, so the registry records what super returned.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super destroys the page, so the registry never lists a destroyed
        // fragment.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns a new list in ascending position order, since SparseArray keeps its keys sorted.
     */
    public List<Fragment> getRegisteredFragment() {
        List<Fragment> fragments = new ArrayList<>(mRegisteredFragments.size());
        for (int i = 0; i < mRegisteredFragments.size(); i++) {
            fragments.add(mRegisteredFragments.valueAt(i));
        }
        return fragments;
    }
}
