/*
 * Scroll listener that slides a view out when its RecyclerView starts moving and back in when
 * scrolling goes idle. Both animations are built once and reused, so comparing them tells whether
 * a requested change is already running or was the last one started. A change requested
 * mid-animation is held back 500 ms rather than cutting off the current one.
 */
package com.solvonor.xinkaishi.activity.community.thread.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.solvonor.xinkaishi.activity.base.view.listener.CustomAnimationListener;
import com.solvonor.xinkaishi.util.AnimationUtil;
import com.solvonor.xinkaishi.util.Util;

public class NewPostBtnAnimController extends RecyclerView.OnScrollListener {

    private final View newPostBtn;
    private final Animation showAnimation;
    private final Animation hideAnimation;

    /**
     * Last animation started, so a repeated request is skipped; for example, DRAGGING and then
     * SETTLING both map to hide, so the second does not restart it.
     */
    private Animation lastAnim;

    public NewPostBtnAnimController(final View newPostBtn) {
        this.newPostBtn = newPostBtn;

        showAnimation = AnimationUtil.getTranslateAnimation(1, 0);
        showAnimation.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible as the slide-in starts, and made hidden only when the
                // slide-out ends, so it stays visible while either slide plays.
                Util.displayView(newPostBtn, true);
            }
        });

        hideAnimation = AnimationUtil.getTranslateAnimation(0, 1);
        hideAnimation.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Util.displayView(newPostBtn, false);
            }
        });

        showAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        final Animation previousAnim = newPostBtn.getAnimation();
        // When nothing is playing, the mapped animation starts unless it was also the last one
        // started.
        if (previousAnim == null || previousAnim.hasEnded()) {
            Animation anim = getAnimation(newState);
            if (lastAnim == null || !anim.equals(lastAnim)) {
                newPostBtn.startAnimation(anim);
                lastAnim = anim;
            }
        } else {
            // While an animation plays, the same request is ignored and a different one starts
            // after 500 ms, with lastAnim updated only when it actually starts.
            final Animation nextAnimation = getAnimation(newState);
            if (previousAnim.equals(nextAnimation)) {
                return;
            }
            newPostBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    newPostBtn.startAnimation(nextAnimation);
                    lastAnim = nextAnimation;
                }
            }, 500);
        }
    }

    private Animation getAnimation(int newState) {
        Animation anim;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            anim = showAnimation;
        } else {
            anim = hideAnimation;
        }
        return anim;
    }
}
