/*
 * A pull-to-refresh header for a PtrFrameLayout that shows a still image while idle and plays a
 * frame animation while refreshing. The frame layout drives it through the PtrUIHandler callbacks.
 * onUIRefreshBegin starts the animation, onUIRefreshComplete and onUIReset stop it and restore the
 * still image, and refresh-prepare and position changes are ignored.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Custom Header for pull to refresh
 */
public class KaishiPtrHeader extends FrameLayout implements PtrUIHandler {

    private final ImageView header;

    public KaishiPtrHeader(Context context) {
        super(context);

        // Inflating with attachToRoot true puts the layout inside this FrameLayout, so the
        // findViewById call that follows can find the image view.
        LayoutInflater.from(context).inflate(R.layout.ptr_header, this, true);

        header = (ImageView) findViewById(R.id.header);
    }

    public void startAnimation() {
        // Setting the animated drawable again on every start replaces the previous one. The
        // instanceof check means a drawable that is not an AnimationDrawable is shown but never
        // started.
        header.setImageResource(R.drawable.ptr_header_anim);
        Drawable drawable = header.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    public void stopAnimation() {
        Drawable drawable = header.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            // The animation is stopped before the still image replaces it, so the old drawable is
            // halted.
            animationDrawable.stop();
        }
        header.setImageResource(R.drawable.ptr_header);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopAnimation();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
