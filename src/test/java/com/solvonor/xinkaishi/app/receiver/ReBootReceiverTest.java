/*
 * Checks that the daily sign-in reminder survives a reboot. Scheduling it with SignInAlarm enables
 * ReBootReceiver. After all alarms are cleared and BOOT_COMPLETED is broadcast, an RTC_WAKEUP
 * alarm must be scheduled again, while a reminder removed before the reboot stays absent. setUp
 * keeps the application and its AlarmManager for both tests and opens a server session with a
 * signed-in user.
 */
package com.solvonor.xinkaishi.app.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solvonor.xinkaishi.activity.my.score.SignInAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReBootReceiverTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        StartSession.server();
        StartSession.signIn("13800001921");
    }

    /** A reboot clears the alarms; the boot broadcast reaches the receiver the reminder enabled. */
    private void reboot() throws Exception {
        // Cancels the earliest alarm until none is left; the loop ends only because cancel removes
        // the alarm that peekNextScheduledAlarm returned.
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = shadowOf(alarms).peekNextScheduledAlarm()) != null) alarms.cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        StartSession.settle();
    }

    @Test
    public void afterRebootTheSignInReminderIsScheduledAgain() throws Exception {
        new SignInAlarm(app).scheduleScoreSignInAlarm();
        // The receiver's component state is checked right after scheduling, before any reboot has
        // happened.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ReBootReceiver.class)));

        reboot();

        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(again);
        assertEquals(AlarmManager.RTC_WAKEUP, again.getType());
    }

    @Test
    public void aReminderTurnedOffIsNotScheduledAfterReboot() throws Exception {
        SignInAlarm signInAlarm = new SignInAlarm(app);
        signInAlarm.scheduleScoreSignInAlarm();
        // Removing the reminder right after scheduling must leave nothing for the boot broadcast
        // to restore, which the assertNull below checks.
        signInAlarm.removeScoreSignInAlarm();

        reboot();

        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
