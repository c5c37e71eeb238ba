/*
 * Walks the "has a baby" sign-up path across three screens: the status chooser opened with the
 * app's first-page action, the gender screen, then the birthday screen. Each screen is built from
 * the intent the previous one started. After a girl's birthday is picked and confirmed, the
 * server's current baby for the phone must have gender Female and a birth date with the same year,
 * month and day. The app must then start SplashActivity, which, with the intro marked read, goes
 * on to MainActivity.
 */
package com.solvonor.xinkaishi.activity.my.procreate;

import android.content.Intent;
import android.widget.DatePicker;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BabyGenderSelectorActivityTest {

    @Test
    public void aBabyIsAddedByGenderAndBirthday() throws Exception {
        final ApiServer server = StartSession.server();
        final String phone = "13900000711";
        StartSession.signIn(phone);

        ProCreateStatusChooseActivity chooser = Robolectric.buildActivity(ProCreateStatusChooseActivity.class,
                ActionDomain.getFirstPageAction(RuntimeEnvironment.getApplication())).setup().get();
        chooser.findViewById(R.id.procreate_has_baby).performClick();
        Intent genderIntent = Shadows.shadowOf(chooser).getNextStartedActivity();

        BabyGenderSelectorActivity gender = Robolectric.buildActivity(BabyGenderSelectorActivity.class, genderIntent)
                .setup().get();
        gender.findViewById(R.id.baby_gender_girl).performClick();
        Intent birthdayIntent = Shadows.shadowOf(gender).getNextStartedActivity();

        final BabyBirthdaySelectorActivity birthday = Robolectric.buildActivity(BabyBirthdaySelectorActivity.class,
                birthdayIntent).setup().get();
        ((DatePicker) birthday.findViewById(R.id.baby_birthday_picker)).updateDate(2024, Calendar.MARCH, 8);
        birthday.findViewById(R.id.confirm_button).performClick();
        // the reward prompt, if any, plays out before the app goes on
        StartSession.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return Shadows.shadowOf(birthday).peekNextStartedActivity() != null;
        });

        JsonObject baby = server.userByPhone(phone).getAsJsonObject("currentBaby");
        assertNotNull(baby);
        assertEquals("Female", baby.get("gender").getAsString());
        Calendar born = Calendar.getInstance();
        // birthDate is read as epoch milliseconds into a Calendar in the default time zone, so
        // year, month and day are compared in that zone.
        born.setTimeInMillis(baby.get("birthDate").getAsLong());
        assertEquals(2024, born.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, born.get(Calendar.MONTH));
        assertEquals(8, born.get(Calendar.DAY_OF_MONTH));

        Intent splashIntent = Shadows.shadowOf(birthday).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // Set before the splash is built, because the splash picks its next screen during setup.
        Global.setReadIntroVersionCode();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
