package com.solvonor.xinkaishi.activity.base.view.listener;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing; callers override only the ones they need,
 * usually onAnimationEnd.
 */
public abstract class AnimationListenerImpl implements Animation.AnimationListener {

    /**
     * All three callbacks are empty, so a subclass that overrides none of them ignores every
     * animation event.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
