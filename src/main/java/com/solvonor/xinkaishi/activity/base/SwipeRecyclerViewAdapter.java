package com.solvonor.xinkaishi.activity.base;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed adapter whose rows are SwipeLayouts (swipe a row to reveal its delete button).
 * Subclasses give the SwipeLayout id through getSwipeLayoutResourceId and bind each row with
 * mItemManger.bindView. Adding and replacing skip items already in the list (by equals), unless
 * replaceAllWithoutDedupe is used; sortItems runs after each change.
 *
 * @param <T> The type managed by this adapter.
 */
public abstract class SwipeRecyclerViewAdapter<T> extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    protected List<T> dataSet = new ArrayList<>();

    @Override
    public int getItemCount() {
        return dataSet == null ? 0 : dataSet.size();
    }

    public T getItem(int position) {
        return dataSet.get(position);
    }

    public List<T> getItems() {
        return dataSet;
    }

    public void add(T item) {
        // Duplicates are found by equals. An equal item already present leaves the list unchanged,
        // but the list is still sorted and refreshed.
        if (!dataSet.contains(item)) {
            dataSet.add(item);
        }
        afterChange();
    }

    public void addAll(List<T> newItems) {
        // Duplicates inside newItems are dropped as well, because each item is checked against
        // those added before it.
        for (T item : newItems) {
            if (!dataSet.contains(item)) {
                dataSet.add(item);
            }
        }
        afterChange();
    }

    public void replaceAll(List<T> newItems) {
        // Copied before clearing, so passing getItems() itself does not lose the items.
        List<T> items = new ArrayList<>(newItems);
        dataSet.clear();
        addAll(items);
    }

    /**
     * Takes the given list itself as the data set, duplicates included.
     */
    public void replaceAllWithoutDedupe(List<T> newItems) {
        // The list is shared, not copied. Edits made by the caller or by this adapter show up in
        // both.
        dataSet = newItems;
        afterChange();
    }

    public void remove(T item) {
        int position = dataSet.indexOf(item);
        if (position >= 0) {
            dataSet.remove(position);
            // Rows below the removed one shift up, so any open swipe is closed first.
            mItemManger.closeAllItems();
            notifyDataSetChanged();
        }
    }

    private void afterChange() {
        sortItems();
        // Rows change places, so no row may stay swiped open.
        mItemManger.closeAllItems();
        notifyDataSetChanged();
    }

    /**
     * Called after items are added or replaced; keeps the order unless overridden.
     */
    protected void sortItems() {
    }
}
