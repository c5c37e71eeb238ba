/*
 * Each push SDK broadcast is dispatched by its action: registration ids are only logged, received
 * notifications are tracked, opened notifications are forwarded as a broadcast, and custom
 * messages are tracked and then posted as a local notification. Every push branch gets its
 * ActionItem from parseActionItem, which yields null for missing or malformed extras, so tracking,
 * forwarding and display must all accept a null item. Every local message uses the same
 * notification id, so a new custom message replaces the one still on screen.
 */
package com.solvonor.xinkaishi.domain.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.NotificationPublisher;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.domain.action.NotificationActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;

import cn.jpush.android.api.JPushInterface;

/**
 * Receiver of the push SDK's broadcasts (KaishiActivity.onPause makes sure it is enabled). A push's
 * extras (JPushInterface.EXTRA_EXTRA) are the ActionItem it leads to. An opened push notification
 * goes through NotificationActionListener (track, mark read, report, open the mapped screen); a
 * custom message is shown as a local notification whose tap goes the same way.
 */
public class BackgroundReceiver extends BroadcastReceiver {
    private static final String TAG = "BackgroundReceiver";
    /**
     * A fixed id, separate from the sign-in reminder's 1999, so a new message replaces the
     * previous one instead of stacking.
     */
    private static final int PUSH_MESSAGE_NOTIFICATION_ID = 3000;

    /**
     * Builds the tap PendingIntent for messages that carry an ActionItem.
     */
    private final ActionDomain mActionDomain = new ActionDomain();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        Logging.d(TAG, "onReceive action = " + action);
        // Each branch reads the extras, so a broadcast without action or extras is dropped before
        // dispatch.
        if (action == null || extras == null) {
            return;
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            Logging.d(TAG, "push registration id = " + extras.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            // The item may be null here and is passed on unchanged.
            KaishiApp.trackUserDomain.trackNotificationReceived(parseActionItem(extras));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            openActionItem(context, parseActionItem(extras));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            ActionItem item = parseActionItem(extras);
            KaishiApp.trackUserDomain.trackNotificationReceived(item);
            // Tracking comes first, so a message with empty text is still counted even though
            // showMessage posts nothing for it.
            showMessage(context, extras, item);
        }
    }

    private ActionItem parseActionItem(Bundle extras) {
        String json = extras.getString(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return ApiGateway.getGson().fromJson(json, ActionItem.class);
        } catch (RuntimeException e) {
            Logging.e(TAG, "bad push extras: " + json);
            return null;
        }
    }

    /** The same handling as a tap on a local notification; no item opens the inbox. */
    private void openActionItem(Context context, ActionItem item) {
        Intent intent = new Intent(context, NotificationActionListener.class);
        if (item != null) {
            intent.putExtra("action_item", item);
        }
        context.sendBroadcast(intent);
    }

    private void showMessage(Context context, Bundle extras, ActionItem item) {
        String message = extras.getString(JPushInterface.EXTRA_MESSAGE);
        // A custom message without text posts no notification.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String title = extras.getString(JPushInterface.EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        PendingIntent contentIntent;
        if (item != null) {
            // mActionDomain builds this PendingIntent from the item.
            contentIntent = mActionDomain.getOnClickEventScoreSignIn(context, item);
        } else {
            // Request code 2001 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // message without an item, refreshing its extras, and FLAG_IMMUTABLE stops the sender
            // from filling the intent in.
            contentIntent = PendingIntent.getBroadcast(context, 2001,
                    new Intent(context, NotificationActionListener.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // getChannelId creates the reminders channel on Android O and later when it is missing, so
        // the channel exists before notify.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationPublisher.getChannelId(context))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setSmallIcon(R.drawable.button_messages)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(PUSH_MESSAGE_NOTIFICATION_ID, builder.build());
    }
}
