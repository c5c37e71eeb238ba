package com.solvonor.xinkaishi.activity.base.view.listener;

import android.view.MotionEvent;

/**
 * Host of the ads: told when ads should be loaded, when the pop-up ad attaches or detaches, and
 * when a page starts or stops scrolling (so a floating ad can step aside).
 */
public interface OnAdStatusChangeListener {

    void onAdLoad();

    /**
     * PopAdLayout calls these only when its visibility really changes to or from VISIBLE.
     */
    void onPopAttach();

    void onPopDetach();

    void onScrollStart(MotionEvent motionEvent);

    void onScrollStop(MotionEvent motionEvent);
}
