/*
 * One Robolectric test of the splash ad. The intro is marked read and the server's ads are stored
 * through Global.setAds. SplashActivity then starts FullscreenAdActivity instead of the login
 * screen. The ad's countdown fills in, and a tap on the countdown area skips to LoginActivity.
 */
package com.solvonor.xinkaishi.activity.ad;

import android.content.Intent;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.login.LoginActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdActivityTest {

    @Test
    public void aCachedSplashAdShowsWithItsCountdownAndCanBeSkipped() throws Exception {
        StartSession.server();
        Global.setReadIntroVersionCode();
        // the ads as the main screen caches them from the server
        Global.setAds(KaishiApp.getApiService().getActivityKv().execute().body());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ad = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(FullscreenAdActivity.class.getName(), ad.getComponent().getClassName());

        final FullscreenAdActivity activity = Robolectric.buildActivity(FullscreenAdActivity.class, ad).setup().get();
        // the countdown starts once the server confirmed the ad
        StartSession.waitFor(() -> {
            // Each check advances the main looper by one second of simulated time before reading
            // the countdown, so posted ticks and callbacks run. An empty countdown text means the
            // ad has not yet been confirmed.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ((TextView) activity.findViewById(R.id.countdown)).length() > 0;
        });
        // The ad must still be showing when its countdown appears, so the skip below is a tap
        // rather than a timeout.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.countdown_container).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
