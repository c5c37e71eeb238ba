/*
 * Marks the intro as read for a signed-in phone, then lets the splash start the procreation status
 * chooser. The test picks the band-only option, waits for the chooser to finish and checks that
 * the server's user has isAllianzUser set to 1. It then restarts the paused splash and expects it
 * to start MainActivity.
 */
package com.solvonor.xinkaishi.activity.my.procreate;

import android.content.Intent;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProCreateStatusChooseActivityTest {

    @Test
    public void bandOnlyIsSavedAndTheLauncherGoesOnToTheMainScreen() throws Exception {
        ApiServer server = StartSession.server();
        String phone = "13900000741";
        StartSession.signIn(phone);
        Global.setReadIntroVersionCode();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent chooserIntent = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        // The splash is paused and stopped as it would be under the chooser, so the restart below
        // replays the return to it.
        splash.pause().stop();
        final ProCreateStatusChooseActivity chooser = Robolectric.buildActivity(ProCreateStatusChooseActivity.class,
                chooserIntent).setup().get();
        chooser.findViewById(R.id.mSportTxt).performClick();
        // The choice is saved in the background, so the test waits for the chooser to close before
        // reading the server.
        StartSession.waitFor(chooser::isFinishing);
        assertEquals(1, server.userByPhone(phone).get("isAllianzUser").getAsInt());

        // the chooser closed by itself: the launcher beneath it comes back
        splash.restart();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
