/*
 * Part of the host program (Robolectric stands in for the device): on a phone the animation clock
 * moves while the app waits; under Robolectric's paused looper it stands still, so a scroll
 * animation that re-posts itself until its time is up (the pull-to-refresh header's, when the band
 * home syncs) would run forever. This shadow gives AnimationUtils the real elapsed time.
 */
package apphost;

import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AnimationUtils.class)
public class ShadowAnimationUtils {

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // Android reads SystemClock.uptimeMillis; this reads System.nanoTime.
        return System.nanoTime() / 1000000L;
    }
}
