/*
 * Opens settings from the Me tab's header button and logs out. It then checks that the main
 * activity finishes, that SplashActivity is the next activity started, and that Global no longer
 * holds an OAuth token.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Intent;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Me → settings → log out: the session is dropped and the launcher comes back. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsFragmentTest {

    @Test
    public void logoutReturnsToLauncher() throws Exception {
        final MainActivity main = MeTab.openMain("13800017010");
        MeTab.open(main).getView().findViewById(R.id.header_right_section).performClick();
        // Settings is a fragment inside main, so the wait is for it to be current and to have its
        // view before the logout button is looked up.
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileSettingsFragment && MeTab.current(main).getView() != null);

        MeTab.current(main).getView().findViewById(R.id.profile_settings_logout_button).performClick();
        // Logging out finishes main. Waiting for that means the splash intent has been recorded
        // before it is read.
        StartSession.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Global.hasOAuthToken());
    }
}
