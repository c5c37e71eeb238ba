/*
 * Base for one row of the thread detail list: it pairs a ViewType with the raw data that the
 * subclass's getView binds into a row.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewObject<T> {

    public ViewType viewType;
    public T raw;

    public ViewObject(ViewType viewType, T raw) {
        this.viewType = viewType;
        this.raw = raw;
    }

    public abstract View getView(Context context, int position, View convertView, ViewGroup parent);
}
