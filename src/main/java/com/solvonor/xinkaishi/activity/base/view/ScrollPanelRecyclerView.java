package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that tells its OnPositionChangedListener whenever another row reaches the top,
 * passing that row's adapter position and view.
 */
public class ScrollPanelRecyclerView extends RecyclerView {

    private OnPositionChangedListener mPositionChangedListener;
    /**
     * Starting at NO_POSITION means the first scroll always reports.
     */
    private int mLastPosition = NO_POSITION;

    public ScrollPanelRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollPanelRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPanelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.mPositionChangedListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a LinearLayoutManager or a subclass of it, such as GridLayoutManager, can tell the
        // first visible row. Without a listener or with another manager, nothing is reported.
        if (mPositionChangedListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        // An empty list gives NO_POSITION and is skipped. mLastPosition is never cleared, so the
        // same top row after a data change is not reported again.
        if (position != NO_POSITION && position != mLastPosition) {
            mLastPosition = position;
            mPositionChangedListener.onPositionChanged(this, position, layoutManager.findViewByPosition(position));
        }
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(ScrollPanelRecyclerView listView, int position, View scrollBarPanel);
    }
}
