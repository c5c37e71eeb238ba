/*
 * Notification listener service that adds handleNotificationPosted, which takes a context, a
 * string and a notification and does nothing with them.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService

{
  public void handleNotificationPosted(Context paramContext, String paramString, Notification paramNotification)
  {
       
  }



}
