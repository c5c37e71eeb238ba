package com.solvonor.xinkaishi.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays a frame animation (drawable ids) in an ImageView by switching its image on a timer, one
 * frame loaded at a time, instead of an AnimationDrawable that holds every frame. One player per
 * ImageView.
 */
public class FasterAnimationsContainer {

    /**
     * Weak keys, so the map does not keep an ImageView alive after the view is gone.
     */
    private static final Map<ImageView, FasterAnimationsContainer> sInstances = new WeakHashMap<>();

    private final WeakReference<ImageView> imageViewRef;
    private final List<Frame> frames = new ArrayList<>();
    /**
     * Uses the main looper, so setImageResource runs on the UI thread whichever thread starts the
     * animation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private boolean running;

    private static class Frame {
        final int resId;
        final int duration;

        Frame(int resId, int duration) {
            this.resId = resId;
            this.duration = duration;
        }
    }

    private FasterAnimationsContainer(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
    }

    public static synchronized FasterAnimationsContainer getInstance(ImageView imageView) {
        FasterAnimationsContainer container = sInstances.get(imageView);
        if (container == null) {
            container = new FasterAnimationsContainer(imageView);
            sInstances.put(imageView, container);
        }
        return container;
    }

    /**
     * Replaces the frames with these, each shown for duration milliseconds.
     */
    public void addAllFrames(int[] resIds, int duration) {
        frames.clear();
        for (int resId : resIds) {
            frames.add(new Frame(resId, duration));
        }
        // Reset so a shorter frame list cannot leave index past its end.
        index = 0;
    }

    /**
     * Loops through the frames until stopForInfinite.
     */
    public void startInfinite() {
        // Does nothing when already running, so a second call cannot start a second chain of
        // posts.
        if (running || frames.isEmpty()) return;
        running = true;
        handler.post(nextFrame);
    }

    public void stopForInfinite() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            ImageView imageView = imageViewRef.get();
            // Stops once stopped, once the view has been collected, or once the frames are
            // cleared. running is reset so startInfinite can begin again.
            if (!running || imageView == null || frames.isEmpty()) {
                running = false;
                return;
            }
            Frame frame = frames.get(index);
            imageView.setImageResource(frame.resId);
            index = (index + 1) % frames.size();
            // The next frame is scheduled after the current frame's own duration.
            handler.postDelayed(this, frame.duration);
        }
    };
}
