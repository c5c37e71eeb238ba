package com.solvonor.xinkaishi.activity.base.view.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when the list is scrolled down to within visibleThreshold items of its
 * end. It stays quiet until reset() is called or the item count grows, so one page is asked for
 * at a time.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    private final int visibleThreshold;
    private int previousTotal = 0;
    private boolean loading = false;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.mLayoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolling asks for more.
        if (dy <= 0) {
            return;
        }
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

        // Only a grown count clears loading. If a request brings no new items, it stays quiet
        // until reset().
        if (loading && totalItemCount > previousTotal) {
            // The last request has delivered items.
            loading = false;
            previousTotal = totalItemCount;
        }
        // With threshold 5 and 20 items, last visible 14 gives 14 + 5 ≥ 19, so it loads. The next
        // load then waits until the count exceeds 20. An empty list never asks.
        if (!loading && totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount - 1) {
            loading = true;
            previousTotal = totalItemCount;
            onLoadMore();
        }
    }

    /**
     * Forgets the loading state, for example after the list was refreshed from the start.
     */
    public void reset() {
        previousTotal = 0;
        loading = false;
    }

    public abstract void onLoadMore();
}
