/*
 * Sends a JPush notification through JPushChannel with a title, a text and an ActionItem
 * serialized by the app's Gson as its extras. It then expects exactly one notification to be
 * posted, and its tap to open KicktrackerActivity, the screen for the KickTracker action type. The
 * app is brought up through SplashActivity first, and the started-activity queue is cleared so the
 * activity read after the tap is the one the notification opened.
 */
package com.solvonor.xinkaishi.domain.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apphost.StartSession;
import cn.jpush.android.api.JPushChannel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** JPush's broadcasts reach the app's receiver: a push notification's tap opens the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiverTest {

    @Test
    public void aTappedPushNotificationOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSession.server();
        StartSession.signIn("13800001931");
        Global.setReadIntroVersionCode();
        // the app is running
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();

        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.KickTracker);
        // The extras are written with the same Gson that ApiGateway uses, so the receiver parses
        // the ActionItem in the app's own JSON form.
        JPushChannel.notification(app, "数胎动", "今天数胎动了吗？", ApiGateway.getGson().toJson(item));
        StartSession.settle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // A push shown twice would fail this count.
        assertEquals(1, shown.size());

        shown.get(0).contentIntent.send();
        StartSession.settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(KicktrackerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
