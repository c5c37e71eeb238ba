/*
 * Handles notification clicks broadcast through ActionDomain's PendingIntent. Each click is first
 * logged as a "notificationOpened" event. When the intent carries an action item, it is tracked,
 * dispatched through ActionDomain.handleAction, reported to JPush as opened, and marked read on
 * the server. Without an item, handleAction gets null and follows its no-item path.
 */
package com.solvonor.xinkaishi.domain.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationActionListener extends BroadcastReceiver {

    ActionDomain mActionDomain = new ActionDomain();

    @Override
    public void onReceive(Context context, Intent intent) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "opened");
        KaishiApp.getEventTracker().trackEvent("notificationOpened", map);

        if (intent.hasExtra("action_item")) {
            ActionItem item = (ActionItem) intent.getSerializableExtra("action_item");
            KaishiApp.trackUserDomain.trackNotificationOpened(item);
            mActionDomain.handleAction(context, item);

            // Uses the item's JPush message id so the push service records the open.
            JPushInterface.reportNotificationOpened(context, item.getJgMessgeId());

            // The mark-read call runs asynchronously after the screen launch has already been
            // requested; success and dismissProgress are left empty because nothing on screen
            // waits for it.
            Call<EmptyEntity> call = KaishiApp.getApiService().markAsRead(item.getId());
            call.enqueue(new KaishiCallback<EmptyEntity>(null, context, true) {
                @Override
                protected void success(Response<EmptyEntity> response) {

                }

                @Override
                protected void dismissProgress() {

                }
            });
        } else {
            // The open is still recorded, but with no item attached.
            KaishiApp.trackUserDomain.trackNotificationOpened(null);
            mActionDomain.handleAction(context, null);
        }
    }
}
