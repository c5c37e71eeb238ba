/*
 * Checks whether this app's package is in the system's list of enabled notification listeners,
 * which the user grants in settings.
 */
package com.solvonor.xinkaishi.smartband.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationListenerUtil {

    /**
     * 本应用是否已获得通知使用权（NotificationMonitor 能否收到通知）
     */
    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
