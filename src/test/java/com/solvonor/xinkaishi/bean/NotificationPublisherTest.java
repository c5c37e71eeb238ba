/*
 * Covers notifications built by NotificationPublisher from alarms. The score sign-in reminder's
 * alarm must post a notification with a fixed id and text, schedule the next alarm, and open
 * ScoreActivity when tapped. A weekly tip from the server is found among the scheduled alarms by
 * its notification id 202. setUp signs in, marks the intro as read and runs SplashActivity, then
 * clears the started-activity queue. The third test turns the reminder setting off between
 * scheduling and firing and expects no notification.
 */
package com.solvonor.xinkaishi.bean;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivityTest;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.my.score.ScoreActivity;
import com.solvonor.xinkaishi.activity.my.score.SignInAlarm;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily sign-in reminder that the score screen's switch turns on; the server's weekly tip. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        StartSession.server();
        StartSession.signIn("13800001911");
        // The intro is recorded as read before the splash screen is built.
        Global.setReadIntroVersionCode();
        // the app is running
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Clears whatever the splash screen started, so the activity read in the tap test is the
        // one the notification opens.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void theReminderFiresAndItsTapOpensTheScoreScreen() throws Exception {
        new SignInAlarm(app).scheduleScoreSignInAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);

        // Sending the alarm's PendingIntent directly delivers what the alarm would deliver when it
        // goes off, without advancing the clock.
        alarm.operation.send();
        StartSession.settle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationPublisher.SCORE_SIGN_IN_NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals(app.getString(R.string.score_sign_in_notification_msg),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the alarm fires once: tomorrow's is set
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The tap is simulated by sending the notification's contentIntent.
        n.contentIntent.send();
        StartSession.settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theServersWeeklyTipOpensTheScreenOfItsAction() throws Exception {
        // pregnancy day 180: the tip of next week (days 141-300), whose action is the pregnancy home
        MainActivityTest.startMain("13800001912", 100);
        // A one-element array lets the lambda below store the found notification, because a local
        // captured by a lambda must be effectively final.
        final Notification[] tip = new Notification[1];
        StartSession.waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
                Intent i = shadowOf(a.operation).getSavedIntent();
                // getIntExtra falls back to 0 when the id extra is absent, so such alarms never
                // match 202; if several match, the last one scanned is kept.
                if (i.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0) == 202) tip[0] = i.getParcelableExtra(NotificationPublisher.NOTIFICATION);
            }
            return tip[0] != null;
        });
        assertEquals("从28周开始，每天数胎动，发现异常及时就医。", tip[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tip's action is read from the saved intent behind its contentIntent, under the
        // "action_item" extra.
        ActionItem item = (ActionItem) shadowOf(tip[0].contentIntent).getSavedIntent().getSerializableExtra("action_item");
        assertEquals(ActionTypeEnum.ToHomeFirstMenu, item.getType());
    }

    @Test
    public void aReminderTurnedOffAfterItWasSetPostsNothing() throws Exception {
        SignInAlarm signInAlarm = new SignInAlarm(app);
        signInAlarm.scheduleScoreSignInAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The setting is turned off after the alarm already exists, so this test passes only if
        // the setting is read when the alarm fires, not only when it is scheduled.
        Global.setScoreSignInNotification(false);

        alarm.operation.send();
        StartSession.settle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(NotificationPublisher.SCORE_SIGN_IN_NOTIFICATION_ID));
    }
}
