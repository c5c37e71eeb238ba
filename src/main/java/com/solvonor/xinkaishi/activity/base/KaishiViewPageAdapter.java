package com.solvonor.xinkaishi.activity.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of ready-made views, one per page, titled by the string resources in titles (same order).
 */
public class KaishiViewPageAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<View> mViewList;
    private final int[] mTitles;

    public KaishiViewPageAdapter(Context context, List<? extends View> viewList, int[] titles) {
        this.mContext = context;
        // Copied, so later edits to the caller's list cannot change the page count behind the
        // pager.
        this.mViewList = new ArrayList<View>(viewList);
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view taken out by an earlier destroyItem may still hang on another parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page without a title resource gets a null title instead of an exception.
        if (mTitles == null || position >= mTitles.length) {
            return null;
        }
        return mContext.getString(mTitles[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        // Lets notifyDataSetChanged drop pages beyond a smaller count.
        return POSITION_NONE;
    }
}
