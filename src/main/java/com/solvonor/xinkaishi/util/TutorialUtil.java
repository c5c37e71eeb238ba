package com.solvonor.xinkaishi.util;

import android.app.Activity;

import zhy.com.highlight.HighLight;

/**
 * Shows a screen's first-use tips: the highlight the screen builds, over the screen, once.
 */
public class TutorialUtil {

    /**
     * The screen that owns the tips implements this; it is called once per show() and may return
     * null.
     */
    public interface GetHighLightListener {
        HighLight getHighLight();
    }

    /**
     * Nothing happens when show is false (the tips were seen) or the activity is going away. The
     * highlight is built at once, while the calling screen is attached (its builder reads the
     * screen's context), and shown once the views are laid out, because it is placed by their
     * positions.
     */
    public static void show(final Activity activity, boolean show, final GetHighLightListener listener) {
        if (!show || activity == null || activity.isFinishing() || listener == null) {
            return;
        }
        final HighLight highLight = listener.getHighLight();
        // A screen that has no tips to give returns null, and nothing is posted.
        if (highLight == null) {
            return;
        }
        // A runnable posted to the decor view runs after the pending layout pass, when the views
        // have their positions.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may have started finishing between the post
                // and the run.
                if (!activity.isFinishing()) {
                    highLight.show();
                }
            }
        });
    }
}
