package com.solvonor.xinkaishi.activity.base.view.listener;

/**
 * Opens a web page with this title and url.
 */
public interface OnWebIntentClickListener {

    /**
     * Called on a click; the implementer opens url and shows title.
     */
    void onWebIntentClick(String title, String url);
}
