/*
 * Listens for posted notifications and sends the title and text of SMS, QQ and WeChat
 * notifications to the band through BTControlInterface when that app's reminder setting is on. The
 * package name is lower-cased and trimmed first. Notifications with no package name or no
 * Notification object are dropped. The three settings are checked separately, and because each
 * branch matches different package names, one notification is sent to the band at most once.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

/**
 * Notification listener which forwards SMS, QQ and WeChat notifications to the band when enabled
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationMonitor extends NotificationListenerService {
  private static final String TAG             = "NotificationMonitor";

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {
    if (null == sbn) {
      return ;
    }

    String packageName = sbn.getPackageName();
    if (!TextUtils.isEmpty(packageName)) {
      packageName = packageName.toLowerCase().trim();
    }
    Logging.d(TAG, "packageName = " + packageName);

    if (TextUtils.isEmpty(packageName)) {
      return ;
    }

    Notification notification = sbn.getNotification();
    if (null == notification) {
      return ;
    }
    // The title is read as a CharSequence, so a styled title is sent as its plain text.
    Bundle extras = sbn.getNotification().extras;
    CharSequence titleSequence = extras.getCharSequence(Notification.EXTRA_TITLE);
    // When the title or text is absent, string concatenation writes null in its place, for example
    // null:hello.
    String notificationTitle = null == titleSequence ? null : titleSequence.toString();
    Logging.d(TAG, "notificationTitle = " + notificationTitle);

    CharSequence notificationText = extras.getCharSequence(Notification.EXTRA_TEXT);
    Logging.d(TAG, "notificationText = " + notificationText);

    CharSequence notificationSubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
    Logging.d(TAG, "notificationSubText = " + notificationSubText);

    SettingInfo msgRemind =Global.getWristStrapInfo().getSettingInfo("msgRemind");
    // SettingInfo.getBoolean decides whether the msgRemind setting is on, and SMS is recognised
    // only by the com.android.mms package.
    if (SettingInfo.getBoolean(msgRemind)
      && "com.android.mms".equalsIgnoreCase(packageName)) {
      Logging.d(TAG, "msgRemind = " + msgRemind);
      BTControlInterface btControlInterface = BTControlInterface.getInstance(this.getApplicationContext());
      // All three apps use the same call: the first and last arguments are both 1, and the message
      // is title:text.
      btControlInterface.synCallerInfo(1,
              notificationTitle+":"+ notificationText,
              1);
    }

    SettingInfo qqRemind = Global.getWristStrapInfo().getSettingInfo("msgQQRemind");
    // Both the full QQ package and the QQ Lite package count as QQ.
    if (SettingInfo.getBoolean(qqRemind)
        && ("com.tencent.mobileqq".equalsIgnoreCase(packageName)
        || "com.tencent.qqlite".equalsIgnoreCase(packageName))) {
      Logging.d(TAG, "qqRemind = " + qqRemind);
      BTControlInterface btControlInterface = BTControlInterface.getInstance(this.getApplicationContext());
      btControlInterface.synCallerInfo(1,
          notificationTitle+":"+ notificationText,
          1);
    }

    SettingInfo wechatRemind = Global.getWristStrapInfo().getSettingInfo("msgWechatRemind");
    // WeChat is matched only by the com.tencent.mm package.
    if (SettingInfo.getBoolean(wechatRemind)
        &&"com.tencent.mm".equalsIgnoreCase(packageName)) {

      Logging.d(TAG, "wechatRemind = " + wechatRemind);
      BTControlInterface btControlInterface = BTControlInterface.getInstance(this.getApplicationContext());
      btControlInterface.synCallerInfo(1,
          notificationTitle+":"+ notificationText,
          1);
    }
  }


}
