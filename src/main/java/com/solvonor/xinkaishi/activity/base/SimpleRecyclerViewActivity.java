/*
 * Base screen for paged lists: a title bar, a pull-to-refresh RecyclerView that asks for the next
 * page near its end, and a slot for an empty-state view. Subclasses supply forceRefresh and
 * getMore, call setAdapter, and report results through onForceRefreshSuccess, onMoreRefreshSuccess
 * and onDismissProgress. mOffset counts the loaded items for the next request, and mNoMoreItems
 * decides whether scrolling near the end calls getMore.
 */
package com.solvonor.xinkaishi.activity.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.util.Util;

import java.util.List;

public abstract class SimpleRecyclerViewActivity<T> extends KaishiActivity {

    /**
     * A page shorter than this marks the last one: 20 items means more may follow, while 13 means
     * the list is complete.
     */
    public static final int PAGE_SIZE = 20;
    protected View mContainer;
    protected TitleBar mTitleBar;
    protected LinearLayoutManager mLayoutManager;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected FrameLayout mEmptyViewContainer;
    protected EndlessRecyclerOnScrollListener mEndlessScrollListener;
    protected View mEmptyView;
    /**
     * Starts true, so scrolling loads nothing until a refresh returns a full page.
     */
    protected boolean mNoMoreItems = true;
    protected KaishiRecyclerAdapter<T> mAdapter;
    /**
     * Counts the items loaded so far: a refresh of 20 sets it to 20, then pages of 20 and 7 raise
     * it to 40 and 47.
     */
    protected int mOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        findViews();
        initViews();
    }

    /**
     * An overriding layout must still contain container, layout_header, swipe_layout,
     * recycler_view and empty_view_container, because findViews looks them up and initViews uses
     * them.
     */
    @LayoutRes
    protected int getLayout() {
        return R.layout.activity_simple_recycler_view;
    }

    protected abstract void forceRefresh();

    /**
     * setRefreshing(true) shows the spinner without firing the refresh listener, so forceRefresh
     * is called directly.
     */
    public void forceRefreshWithAnimation() {
        mSwipeRefreshLayout.setRefreshing(true);
        forceRefresh();
    }

    public abstract void getMore();

    /**
     * Must be called before any result arrives, because the success callbacks write into mAdapter.
     */
    public void setAdapter(KaishiRecyclerAdapter<T> adapter) {
        this.mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public int getOffset() {
        return mOffset;
    }

    private void initViews() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh();
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
            @Override
            public void onLoadMore() {
                if (!mNoMoreItems) {//when previous getMore still have next page;
                    getMore();
                }
            }
        };

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green,
                R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        mTitleBar.setLeftSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                SimpleRecyclerViewActivity.this.finish();
            }
        });
    }

    private void findViews() {
        mContainer = findViewById(R.id.container);
        mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEmptyViewContainer = (FrameLayout) findViewById(R.id.empty_view_container);
    }

    /**
     * checkMore runs before the adapter swap, and an empty list still replaces the adapter's
     * contents.
     */
    public void onForceRefreshSuccess(List<T> t) {
        checkMore(t);
        mAdapter.replaceAll(t);
    }

    public void checkMore(List<T> items) {
        // An empty refresh shows the empty view but leaves mNoMoreItems and mOffset as they were.
        if (items.isEmpty()) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
            mNoMoreItems = items.size() < PAGE_SIZE;
            mOffset = items.size();
            mEndlessScrollListener.reset();
        }
    }

    public void showEmptyView(boolean isShow) {
        // Does nothing until setEmptyView has supplied a view.
        if (mEmptyView != null) {
            if (isShow) {
                Util.displayView(mEmptyViewContainer, true);
            } else {
                Util.displayView(mEmptyViewContainer, false);
            }
        }
    }

    public void setEmptyView(View view) {
        this.mEmptyView = view;
        // Each call adds another child to the container, so calling it twice shows both views.
        mEmptyViewContainer.addView(mEmptyView);
    }

    public void onDismissProgress() {
        // The spinner stays for 2000 ms before hiding, however fast the load finished.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 2000L);
    }

    /**
     * Unlike checkMore, an empty page here neither shows the empty view nor resets the scroll
     * listener. It only sets mNoMoreItems, because 0 is below PAGE_SIZE.
     */
    public void onMoreRefreshSuccess(List<T> items) {
        mNoMoreItems = items.size() < PAGE_SIZE;
        mAdapter.addAll(items);
        mOffset += items.size();
    }

}
