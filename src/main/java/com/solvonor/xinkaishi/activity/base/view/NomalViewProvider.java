/*
 * Inflates one fixed layout resource each time get is called and casts the root to T. The cast is
 * unchecked, so T must match the layout's root view type.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NomalViewProvider<T extends View> {
    private final int layoutId;

    public NomalViewProvider(int layoutId) {
        this.layoutId = layoutId;
    }

    public T get(Context context) {
        return (T) LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    /**
     * The parent supplies layout params for the inflated root, but attachToRoot is false, so the
     * caller still adds the view.
     */
    public T get(ViewGroup parent) {
        return (T) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
