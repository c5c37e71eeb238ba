package com.solvonor.xinkaishi.activity.dashboard.shortcutbar.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The tool bar editor's list. Rows are reordered by the ItemTouchHelper that ToolBarActivity
 * attaches to it, started from a long press.
 */
public class SwipeRecyclerView extends RecyclerView {

    /**
     * Adds no behaviour to RecyclerView. The three constructors let it be inflated from XML with
     * or without a style.
     */
    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
