/*
 * Schedules and cancels a wake-up broadcast to NotificationPublisher at 10:00 each day, records
 * the on or off choice through Global, and builds the reminder notification. Both scheduling and
 * cancelling use getSignInPendingIntent, so the same intent and request code let cancel match the
 * scheduled alarm. Scheduling also enables ReBootReceiver. A tap on the built notification
 * broadcasts a Score-type ActionItem to NotificationActionListener.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.receiver.ReBootReceiver;
import com.solvonor.xinkaishi.bean.NotificationPublisher;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.domain.action.NotificationActionListener;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.Calendar;

public class SignInAlarm {
    private final Context mContext;
    private final AlarmManager mAlarmMgr;

    public SignInAlarm(Context context) {
        this.mContext = context;
        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Clears the saved flag and cancels the alarm, but leaves ReBootReceiver enabled.
     */
    public void removeScoreSignInAlarm() {
        Logging.d("remove score sign-in alarm");
        Global.setScoreSignInNotification(false);
        mAlarmMgr.cancel(getSignInPendingIntent());
    }

    public void scheduleScoreSignInAlarm() {
        Logging.d("add score sign-in alarm");
        Global.setScoreSignInNotification(true);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Sets the target to 10:00:00 today in local time. Milliseconds keep the current value
        // because only the hour, minute and second are set.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // At 11:30 this yields tomorrow at 10:00, and at 09:00 it yields today at 10:00.
        long timeInMillis = calNextTime(calendar.getTimeInMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, setWindow makes a single alarm that fires within fifteen minutes from
            // 10:00; NotificationPublisher sets the next day's when it fires. setRepeating before
            // KitKat repeats daily.
            mAlarmMgr.setWindow(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_FIFTEEN_MINUTES, getSignInPendingIntent());
        } else {
            // 86400000 ms is 24 × 60 × 60 × 1000, which is one day.
            mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, 86400000L, getSignInPendingIntent());
        }

        ComponentName receiver = new ComponentName(mContext, ReBootReceiver.class);
        PackageManager pm = mContext.getPackageManager();
        // DONT_KILL_APP applies the component change without stopping the running app.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private long calNextTime(long timeInMillis) {
        // A time exactly equal to now also counts as passed, so the alarm always lands in the
        // future.
        if(timeInMillis <= System.currentTimeMillis()) {
            timeInMillis = timeInMillis + 86400000L;
        }
        return timeInMillis;
    }

    private PendingIntent getSignInPendingIntent() {
        Intent intent = new Intent(mContext, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1999);
        // Request code 199 identifies this alarm. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching PendingIntent instead of creating a second one.
        return PendingIntent.getBroadcast(mContext, 199, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Notification getScoreNotification(Context context) {
        // The app_icon drawable must be a BitmapDrawable, or the cast throws. In the vibrate
        // pattern the first 500 ms is a delay, followed by 500 ms on and 500 ms off.
        NotificationCompat.Builder nB = new NotificationCompat.Builder(context)
                .setLargeIcon(((BitmapDrawable)ContextCompat.getDrawable(context, R.drawable.app_icon)).getBitmap())
                .setSmallIcon(R.drawable.button_messages).setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.score_sign_in_notification_msg))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 500, 500})
                .setContentIntent(getOnClickEventScoreSignIn())
                .setAutoCancel(true);
        return nB.build();
    }

    private PendingIntent getOnClickEventScoreSignIn() {
        ActionItem actionItem = new ActionItem();
        actionItem.setType(ActionTypeEnum.Score);
        Intent intent = new Intent(mContext, NotificationActionListener.class);
        intent.putExtra("action_item", actionItem);
        // Request code 200 keeps this tap intent separate from the alarm's intent, which uses code
        // 199.
        return PendingIntent.getBroadcast(mContext, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
