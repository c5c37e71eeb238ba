/*
 * Stand-in for com.tangyi.widget.NotificationManagerService, a library Maven Central does not
 * serve. It shows no notifications of its own, so it has none to clear.
 */
package com.tangyi.widget;

import android.app.Activity;

public class NotificationManagerService {
    private static final NotificationManagerService INSTANCE = new NotificationManagerService();

    public static NotificationManagerService getInstance() {
        return INSTANCE;
    }

    public void clearNotifications(Activity activity) {
    }
}
