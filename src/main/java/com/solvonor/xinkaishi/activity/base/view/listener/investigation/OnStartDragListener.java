package com.solvonor.xinkaishi.activity.base.view.listener.investigation;

import android.support.v7.widget.RecyclerView;

/**
 * Asked by a row's drag handle to start dragging that row.
 */
public interface OnStartDragListener {

    /**
     * Called with the holder of the row whose handle was touched.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
