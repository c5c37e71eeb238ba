package com.solvonor.xinkaishi.bean;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.my.score.SignInAlarm;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.NotificationUtil;

/**
 * Posts the local notifications scheduled with AlarmManager. The alarm's intent carries the
 * notification id (NOTIFICATION_ID) and, for the reminders built ahead of time (weekly, community,
 * journal, nutrition, pregnancy), the Notification itself (NOTIFICATION). The daily sign-in alarm
 * (SignInAlarm, id 1999) carries only its id: its notification is built here, and the next day's
 * alarm is set, since the alarm fires once.
 */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = NotificationUtil.NOTIFICATION_ID;
    public static final String NOTIFICATION = "notification";
    public static final int SCORE_SIGN_IN_NOTIFICATION_ID = 1999;
    /** The channel Util builds the reminders on. */
    private static final String CHANNEL_ID = "kaishi_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 when the intent carries no id.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        Logging.d("NotificationPublisher, id = " + id);

        // Only the sign-in alarm comes without a prebuilt notification.
        if (notification == null && id == SCORE_SIGN_IN_NOTIFICATION_ID) {
            // the user may have turned the reminder off after the alarm was set
            if (!Global.getScoreSignInNotification()) {
                // Returning here sets no next alarm, so turning the reminder off ends the daily
                // chain.
                return;
            }
            SignInAlarm signInAlarm = new SignInAlarm(context);
            notification = signInAlarm.getScoreNotification(context);
            // The alarm fires once, so the next day's is set on every firing that passes the check
            // above.
            signInAlarm.scheduleScoreSignInAlarm();
        }
        // Any other id without a Notification posts nothing.
        if (notification == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 (API 26) and later, a notification without a channel is not shown, so it
        // is rebuilt on the reminders' channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification.getChannelId() == null) {
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(getChannelId(context)).build();
        }
        // Reusing an id replaces the earlier notification posted under it.
        notificationManager.notify(id, notification);
    }

    /** The reminders' notification channel (created when missing), also used for push messages. */
    public static String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created once; later calls find the channel and only return its id.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.core_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // Below API 26 there are no channels, and the id is returned unused.
        return CHANNEL_ID;
    }
}
