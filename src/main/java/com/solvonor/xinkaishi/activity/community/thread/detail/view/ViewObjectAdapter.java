/*
 * Feeds a list of ViewObject rows to a list view and lets each row draw itself: getView fetches
 * the item at the position and delegates to that item's own getView, passing the adapter's
 * context. Each row's ViewType ordinal becomes its item view type, with one type per ViewType
 * constant, so recycled views are only handed to rows of the same type. The editing methods change
 * the backing list in place and do not notify the list view themselves.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.activity.base.KaishiAdapter;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;

import java.util.List;

public class ViewObjectAdapter extends KaishiAdapter<ViewObject<?>> {

    public ViewObjectAdapter(CommunityThreadDetailsFragment communityThreadDetailsFragment, Context mContext, CommunityThreadDetails mThread, CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewObject<?> viewObject = (ViewObject<?>) getItem(position);
        return viewObject.getView(mContext, position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).viewType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    public void remove(int position) {
        mItems.remove(position);
    }

    public void removeAll(List<ViewObject<?>> toRemove) {
        mItems.removeAll(toRemove);
    }

    public void addAll(List<ViewObject<?>> toAdd) {
        mItems.addAll(toAdd);
    }

    public void insert(int position, ViewObject<?> viewObject) {
        mItems.add(position, viewObject);
    }

    /**
     * Returns the index of the first row with the given type. When no row matches it returns 0,
     * the same value as a match in the first position.
     */
    public int find(ViewType viewType) {
        int i = 0;
        for (ViewObject viewObject : mItems) {
            if (viewObject.viewType != null && viewObject.viewType == viewType) {
                return i;
            }
            i++;
        }
        return 0;
    }

    public void add(int position, ViewObject<?> obj) {
        mItems.add(position, obj);
    }
}
