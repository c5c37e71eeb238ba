/*
 * Covers Weibo sign-in from two sides. The first test feeds AuthListener.onComplete the bundle the
 * Weibo SDK would hand back (uid, access token and expiry). It expects SplashActivity to start and
 * the signed-in user to be stored on the server with registration type Weibo. The second test
 * starts the activity in login mode and expects the login error toast and the activity to finish.
 */
package com.solvonor.xinkaishi.activity.login.wbapi;

import android.content.Intent;
import android.os.Bundle;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WBAuthActivityTest {

    /**
     * The extra_is_login flag is what sets the second test's launch apart from the first, which
     * builds the activity with no intent at all.
     */
    private static Intent loginIntent() {
        // as the login screens start it
        return new Intent(RuntimeEnvironment.getApplication(), WBAuthActivity.class).putExtra("extra_is_login", true);
    }

    @Test
    public void aWeiboAuthorisationRegistersTheAccountAndSignsIn() throws Exception {
        ApiServer server = StartSession.server();
        final WBAuthActivity activity = Robolectric.buildActivity(WBAuthActivity.class).setup().get();
        // what the Weibo SDK hands over after the user authorised the app
        Bundle values = new Bundle();
        values.putString("uid", "5566778899");
        values.putString("access_token", "weibo-token-1");
        values.putString("expires_in", "7200");
        // AuthListener is an inner class, so it is created on the activity instance; calling
        // onComplete directly skips the SDK's own authorisation screen.
        activity.new AuthListener().onComplete(values);

        StartSession.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Looking up the signed-in id on the server ties the stored registration type to this very
        // sign-in.
        assertEquals("Weibo", server.user(Global.getMe().getId()).get("registrationType").getAsString());
    }

    @Test
    public void withoutTheWeiboAppTheLoginFails() throws Exception {
        WBAuthActivity activity = Robolectric.buildActivity(WBAuthActivity.class, loginIntent()).setup().get();
        StartSession.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_message_login),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
