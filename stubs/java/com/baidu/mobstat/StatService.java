/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat); the served mtj-sdk 4.0.7.6 lacks
 * autoTrace. Records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void setDebugOn(boolean debugOn) {
    }

    public static void autoTrace(Context context, boolean trackWebView, boolean trackFragment) {
    }
}
