package com.solvonor.xinkaishi.activity.base.view.listener;

import android.view.animation.Animation;

/**
 * Animation listener with empty callbacks, so an anonymous subclass overrides only onAnimationStart
 * or onAnimationEnd.
 */
public abstract class CustomAnimationListener implements Animation.AnimationListener {

    /**
     * Empty on purpose. An anonymous subclass that overrides nothing reacts to no event.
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
