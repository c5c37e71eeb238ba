/*
 * Inflates fresh copies of one layout and casts the root to T; a root of another type makes the
 * cast fail with ClassCastException at the caller.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewProvider<T extends View> {
    private final int layoutId;
    private final LayoutInflater inflater;

    public ViewProvider(final int layoutId, final Context context) {
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    public T get() {
        // With no parent, the root's layout parameters from the XML are not applied.
        return (T) inflater.inflate(layoutId, null, false);
    }

    public T get(final ViewGroup parent) {
        // Uses the parent only to build the layout parameters; the view is not attached to it.
        return (T) inflater.inflate(layoutId, parent, false);
    }
}
