package com.solvonor.xinkaishi.activity.util;

import android.content.Context;
import android.widget.AbsListView;

import com.solvonor.xinkaishi.app.KaishiApp;
import com.squareup.picasso.Picasso;

/**
 * Holds back image loads while a list or grid is flung, and lets them go once it slows down or
 * stops, so scrolling stays smooth. It acts on the Picasso requests tagged with the context it was
 * made with, in the shared Picasso and in the app's own.
 */
public class LoadPauseScrollListener implements AbsListView.OnScrollListener {

    /**
     * Used both as the Picasso context and as the tag. Only requests tagged with this same object
     * are paused or resumed.
     */
    private final Context context;

    public LoadPauseScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses loading. Touch scrolling and idle both resume it, so images still
        // load while the user drags slowly.
        if (scrollState == SCROLL_STATE_FLING) {
            Picasso.with(context).pauseTag(context);
            KaishiApp.getPicasso().pauseTag(context);
        } else {
            Picasso.with(context).resumeTag(context);
            KaishiApp.getPicasso().resumeTag(context);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
