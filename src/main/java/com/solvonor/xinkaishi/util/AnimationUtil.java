/*
 * Builds preset view animations: a short vertical slide with overshoot, and two 600 ms alpha fades
 * used for tooltips.
 */
package com.solvonor.xinkaishi.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * Deltas are fractions of the view's own height, so 1.0f to 0f slides in from one full height
     * below, and X stays fixed.
     */
    public static TranslateAnimation getTranslateAnimation(float fromYDelta, float toYDelta) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);

        // With fill-after off, the view returns to its layout position once the 200 ms slide ends.
        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(200);

        return translateAnimation;
    }

    public static Animation getTooltipEnterAnimation() {
        AlphaAnimation enterAnimation = new AlphaAnimation(0.0f, 1.0f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);
        return enterAnimation;
    }

    public static Animation getTooltipExitAnimation() {
        AlphaAnimation exitAnim = new AlphaAnimation(1.0f, 0.0f);
        exitAnim.setDuration(600);
        // Fill-after keeps the view fully transparent after the fade even though its visibility is
        // unchanged.
        exitAnim.setFillAfter(true);
        return exitAnim;
    }
}
