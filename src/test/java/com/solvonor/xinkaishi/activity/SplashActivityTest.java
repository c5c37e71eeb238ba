/*
 * Robolectric tests of the launcher's routing, all run without a StartSession.signIn call. On a
 * first run, SplashActivity starts IntroActivity, and the intro's enter button starts
 * LoginActivity and records that the intro was read. Once Global.setReadIntroVersionCode has been
 * called, the launcher goes straight to LoginActivity with the quick-login form showing. Back on
 * that screen sends an exit-flagged intent to SplashActivity, which then finishes. Each test takes
 * the next started intent from the firing activity's shadow and builds the target activity from
 * that same intent.
 */
package com.solvonor.xinkaishi.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.introduction.IntroActivity;
import com.solvonor.xinkaishi.activity.login.LoginActivity;
import com.solvonor.xinkaishi.activity.login.QuickLoginFragment;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.IntentExtra;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        StartSession.server();
    }

    @Test
    public void firstRunShowsIntroWhoseEnterOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intro = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ViewPager pager = activity.findViewById(R.id.intro_viewpager);
        // Index 3 is the fourth page, and false jumps there without the scroll animation. settle
        // then runs before the pages are searched.
        pager.setCurrentItem(3, false);
        StartSession.settle();
        View enter = null;
        // The pager keeps neighbouring pages as children too, so every child is checked. The one
        // whose enter button is visible is kept; if several were visible, the last found would
        // win.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.intro_enter).getVisibility() == View.VISIBLE) {
                enter = page.findViewById(R.id.intro_enter);
            }
        }
        assertTrue(enter.performClick());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Global.getReadIntroVersionCode() > 0);
    }

    @Test
    public void loggedOutLauncherShowsTheLoginScreen() throws Exception {
        // With the intro marked as read, the launcher routes to the login screen instead of
        // IntroActivity.
        Global.setReadIntroVersionCode();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        StartSession.settle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(QuickLoginFragment.class.getSimpleName()));
        View form = login.findViewById(R.id.phone_verify_form);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_get_verification_code).getVisibility());
    }

    @Test
    public void backOnTheLoginScreenExitsThroughTheLauncher() {
        Global.setReadIntroVersionCode();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        Intent exit = Shadows.shadowOf(login).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra(IntentExtra.EXTRA_EXIT_FLAG, false));

        // Feeding the exit intent back must end the app: the launcher finishes, STARTED is false
        // and no further activity is started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, exit).setup().get();
        assertTrue(splash.isFinishing());
        assertFalse(SplashActivity.STARTED);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
