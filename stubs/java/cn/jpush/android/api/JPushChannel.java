/*
 * Stand-in for the JPush SDK's push channel (its link to the JPush server; the SDK is not served by
 * Maven Central). What the server sends to this device arrives here and reaches the app as the
 * SDK hands it over: by broadcasts to the app's package, with the package as category and the
 * JPushInterface extras. A notification is shown in the status bar (NOTIFICATION_RECEIVED) and
 * its tap broadcasts NOTIFICATION_OPENED; a custom message is only broadcast (MESSAGE_RECEIVED),
 * for the app to show. Nothing arrives while push is stopped.
 */
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class JPushChannel {
    private static final String CHANNEL_ID = "jpush";
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /** A notification push: its title, its text and the extras (JSON) the sender attached. */
    public static void notification(Context context, String title, String alert, String extras) {
        if (JPushInterface.isPushStopped(context)) {
            return;
        }
        int id = sNextId.getAndIncrement();
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_MSG_ID, String.valueOf(id));
        bundle.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        bundle.putString(JPushInterface.EXTRA_ALERT, alert);
        bundle.putString(JPushInterface.EXTRA_EXTRA, extras);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent tap = PendingIntent.getBroadcast(context, id,
                toApp(context, JPushInterface.ACTION_NOTIFICATION_OPENED, bundle),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
        context.sendBroadcast(toApp(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, bundle));
    }

    /** A custom message: its title, its text and the extras (JSON) the sender attached. */
    public static void message(Context context, String title, String message, String extras) {
        if (JPushInterface.isPushStopped(context)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_MSG_ID, String.valueOf(sNextId.getAndIncrement()));
        bundle.putString(JPushInterface.EXTRA_TITLE, title);
        bundle.putString(JPushInterface.EXTRA_MESSAGE, message);
        bundle.putString(JPushInterface.EXTRA_EXTRA, extras);
        context.sendBroadcast(toApp(context, JPushInterface.ACTION_MESSAGE_RECEIVED, bundle));
    }

    /** The device's registration, once the SDK is started. */
    static void registered(Context context, String registrationId) {
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(toApp(context, JPushInterface.ACTION_REGISTRATION_ID, bundle));
    }

    private static Intent toApp(Context context, String action, Bundle extras) {
        return new Intent(action).addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtras(extras);
    }
}
