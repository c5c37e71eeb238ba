/*
 * Stand-in for StickyRecyclerHeadersDecorationV2, an extension of the sticky-headers library
 * (com.timehop.stickyheadersrecyclerview) that no published version contains. It draws like the
 * served StickyRecyclerHeadersDecoration (the header of the top item stays pinned at the top) and
 * tells a listener whenever the pinned header changes.
 */
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StickyRecyclerHeadersDecorationV2 extends StickyRecyclerHeadersDecoration {

    public interface onHeadChangeListener {
        void onHeadChange(View header);
    }

    private final StickyRecyclerHeadersAdapter mAdapter;
    private onHeadChangeListener mHeadChangeListener;
    private long mCurrentHeaderId = Long.MIN_VALUE;

    public StickyRecyclerHeadersDecorationV2(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
        mAdapter = adapter;
    }

    public void setHeadChangeListener(onHeadChangeListener listener) {
        mHeadChangeListener = listener;
    }

    @Override
    public void invalidateHeaders() {
        super.invalidateHeaders();
        mCurrentHeaderId = Long.MIN_VALUE;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount()) {
            return;
        }
        long headerId = mAdapter.getHeaderId(position);
        if (headerId < 0 || headerId == mCurrentHeaderId) {
            return;
        }
        mCurrentHeaderId = headerId;
        if (mHeadChangeListener != null) {
            mHeadChangeListener.onHeadChange(getHeaderView(parent, position));
        }
    }
}
