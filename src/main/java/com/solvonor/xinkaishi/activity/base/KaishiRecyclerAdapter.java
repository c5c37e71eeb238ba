package com.solvonor.xinkaishi.activity.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter backed by a list. Subclasses create and bind the rows; this class keeps
 * the items. sortItems is called after each change, so a subclass can keep its own order.
 *
 * @param <T> The type managed by this adapter.
 */
public abstract class KaishiRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclasses may replace or reorder this list. Only getItemCount allows it to be null.
     */
    protected List<T> dataSet = new ArrayList<>();

    @Override
    public int getItemCount() {
        // Reports 0 when a subclass has set dataSet to null.
        return dataSet == null ? 0 : dataSet.size();
    }

    public T getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * Same as getItemCount.
     */
    public int getCount() {
        return getItemCount();
    }

    /**
     * Position of the first equal item, or -1.
     */
    public int getIndexOf(T item) {
        return dataSet.indexOf(item);
    }

    /**
     * Returns the live list, not a copy. Changes made through it reach the view only after a
     * notify call.
     */
    public List<T> getDataSet() {
        return dataSet;
    }

    public List<T> getItems() {
        return dataSet;
    }

    /**
     * All rows are rebound because sortItems may have moved any of them.
     */
    public void add(T item) {
        dataSet.add(item);
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Inserts one item at the given position, keeping it there (no sorting), and animates only
     * that row.
     */
    public void add(int position, T item) {
        // position must be from 0 to the current size, or List.add throws
        // IndexOutOfBoundsException.
        dataSet.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends one item at the end with an insertion animation of its row only, without sorting
     * again or rebinding the other rows.
     */
    public void addSilently(T item) {
        dataSet.add(item);
        notifyItemInserted(dataSet.size() - 1);
    }

    public void addAll(List<T> newItems) {
        dataSet.addAll(newItems);
        sortItems();
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> newItems) {
        // Copied first, so passing this adapter's own list does not empty it.
        List<T> items = new ArrayList<>(newItems);
        dataSet.clear();
        dataSet.addAll(items);
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Only the first equal item is removed. An absent item changes nothing and triggers no
     * refresh.
     */
    public void remove(T item) {
        int position = dataSet.indexOf(item);
        if (position >= 0) {
            dataSet.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal item with a removal animation of its row only, without sorting
     * again or rebinding the other rows.
     */
    public void removeSilently(T item) {
        int position = dataSet.indexOf(item);
        if (position >= 0) {
            dataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Rebinds everything. No removal animation is shown.
     */
    public void clear() {
        dataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Called after items are added or replaced; keeps insertion order unless overridden.
     */
    protected void sortItems() {
    }
}
