package com.solvonor.xinkaishi.util.largeimage;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * A Glide target for one model (an image url) that reports how far the load has come. It passes
 * every call on to the wrapped target when there is one (it may be null). Progress is reported as
 * (0, -1) when the load starts and (length, length) when it is done; the length is the file's size
 * for downloadOnly loads.
 */
public abstract class ProgressTarget<T, Z> implements Target<Z> {

    private final T model;
    private final Target<Z> target;
    /**
     * Kept for when there is no wrapped target to hold the request.
     */
    private Request request;

    public ProgressTarget(T model, Target<Z> target) {
        this.model = model;
        this.target = target;
    }

    public T getModel() {
        return model;
    }

    /**
     * expectedLength is -1 while it is unknown.
     */
    public abstract void onProgress(long bytesRead, long expectedLength);

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Sent on every start, so a retried load begins again from zero.
        onProgress(0, -1);
        if (target != null) target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // No progress is reported on failure, so the last reported value stays.
        if (target != null) target.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        // A resource that is not a File has no byte size, so done is reported as 1 of 1.
        long length = resource instanceof File ? ((File) resource).length() : 1;
        onProgress(length, length);
        if (target != null) target.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (target != null) target.onLoadCleared(placeholder);
    }

    /**
     * The wrapped target's size, else the original size of the image.
     */
    @Override
    public void getSize(SizeReadyCallback cb) {
        if (target != null) {
            target.getSize(cb);
        } else {
            // Without a wrapped target the image is loaded at full size, with no downscaling.
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
        if (target != null) target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        // With a wrapped target, the wrapped target's request is returned; setRequest hands it the
        // same request.
        return target != null ? target.getRequest() : request;
    }

    @Override
    public void onStart() {
        if (target != null) target.onStart();
    }

    @Override
    public void onStop() {
        if (target != null) target.onStop();
    }

    @Override
    public void onDestroy() {
        if (target != null) target.onDestroy();
    }
}
