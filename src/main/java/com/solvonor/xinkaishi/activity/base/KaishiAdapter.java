/*
 * List-backed BaseAdapter base: subclasses supply getView using mInflater, and every mutator here
 * changes mItems then calls notifyDataSetChanged so the bound list refreshes.
 */
package com.solvonor.xinkaishi.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter class that contains common methods used with list-backed adapters.
 *
 * @param <T> The type managed by this adapter.
 */
public abstract class KaishiAdapter<T> extends BaseAdapter {

  protected List<T> mItems = new ArrayList<T>();

  protected Context mContext;

  protected LayoutInflater mInflater;

  public KaishiAdapter( Context context ) {

    super();
    mContext = context;
    mInflater = LayoutInflater.from( context );
  }

  @Override
  public int getCount() {

    return mItems.size();
  }

  @Override
  public T getItem( int position ) {

    return mItems.get( position );
  }

  @Override
  public long getItemId( int position ) {

    // The position doubles as the id, so ids shift when items are added or removed.
    return position;
  }

  public int getIndexOf( T item ) {

    return mItems.indexOf( item );
  }

  public void add( T item ) {

    mItems.add( item );
    notifyDataSetChanged();
  }

  @SafeVarargs
  public final void add( T... items ) {

    Collections.addAll( mItems, items );
    notifyDataSetChanged();
  }

  public void replaceAll( List<T> newItems ) {

    mItems.clear();
    mItems.addAll( newItems );
    notifyDataSetChanged();
  }

  public void remove( T toDelete ) {

    // Removes only the first equal item; a missing item leaves the list unchanged but still
    // notifies.
    mItems.remove( toDelete );
    notifyDataSetChanged();
  }

  public List<T> getItems() {

    // Returns the live list; changing it directly skips notifyDataSetChanged.
    return mItems;
  }

  public void clear() {

    mItems.clear();
    notifyDataSetChanged();
  }

}
