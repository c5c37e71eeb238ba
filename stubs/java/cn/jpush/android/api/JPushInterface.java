/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api), which Maven Central does not serve.
 * It keeps whether push is stopped; init registers the device, and what arrives comes through
 * JPushChannel as broadcasts to the app's package. The intent constants carry the SDK's names, for
 * a receiver of JPush broadcasts.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static boolean sStopped;
    private static String sRegistrationId;

    /**
     * Ignored in this stub; in the SDK it switches debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (sRegistrationId == null) {
            sRegistrationId = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
        JPushChannel.registered(context.getApplicationContext(), sRegistrationId);
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    /**
     * Ignored in this stub; the SDK reports the opened message to its statistics.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
    }

    private static String sAlias;
    private static Set<String> sTags;

    /**
     * Keeps the device's alias and tags (added for JiGuangUtil); the callback gets result code 0
     * (success) at once.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        sAlias = alias;
        sTags = tags;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
