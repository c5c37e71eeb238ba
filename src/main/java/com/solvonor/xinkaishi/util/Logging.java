/*
 * Wraps the Logger utility in static methods that take an optional tag, falling back to the shared
 * TAG. Each v, d, w, e and i overload funnels into doLog. doLog drops calls with an empty tag or
 * message and every DEBUG-level call, then forwards the rest to Logger.t(tag) at the matching
 * level.
 */
package com.solvonor.xinkaishi.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solvonor.xinkaishi.util.log.Logger;

public class Logging {

    /**
     * Default tag for the overloads without a tag argument; the overloads that take a tag shadow
     * it with their own parameter named TAG.
     */
    public static final String TAG = "Kaishi";

    /**
     * Selects which Logger method doLog calls; the declaration order has no effect.
     */
    private enum Level {
        DEBUG, WARNING, ERROR, INFO, VERBOSE
    }

    public static void v(@NonNull String TAG, @NonNull String msg) {
        doLog(Level.VERBOSE, TAG, msg);
    }

    public static void d(@NonNull String TAG, @NonNull String msg) {
        doLog(Level.DEBUG, TAG, msg);
    }

    public static void e(@NonNull String TAG, @NonNull String msg) {
        doLog(Level.ERROR, TAG, msg);
    }

    public static void d(@NonNull String msg) {
        doLog(Level.DEBUG, TAG, msg);
    }

    public static void w(@NonNull String TAG, @NonNull String msg) {
        doLog(Level.WARNING, TAG, msg);
    }

    public static void w(@NonNull String msg) {
        doLog(Level.WARNING, TAG, msg);
    }

    public static void e(@NonNull String msg) {
        doLog(Level.ERROR, TAG, msg);
    }

    public static void i(@NonNull String msg) {
        doLog(Level.INFO, TAG, msg);
    }

    public static void i(String TAG, @NonNull String msg) {
        doLog(Level.INFO, TAG, msg);
    }

    public static void json(String tag, @NonNull String str) {
        if (!TextUtils.isEmpty(TAG) && !TextUtils.isEmpty(str)) {
        }
    }

    @SuppressWarnings("unused")
    private static void doLog(Level level, String TAG, String msg) {
        // debug level messages are never logged
        if (!TextUtils.isEmpty(TAG) && !TextUtils.isEmpty(msg) && level != Level.DEBUG) {
            // An INFO message therefore appears twice, once at info level and once at verbose
            // level.
            switch (level) {
                case DEBUG:
                    Logger.t(TAG).d(msg);
                    break;
                case WARNING:
                    Logger.t(TAG).w(msg);
                    break;
                case ERROR:
                    Logger.t(TAG).e(msg);
                    break;
                case INFO:
                    Logger.t(TAG).i(msg);
                    // falls through: info messages are also logged as verbose
                case VERBOSE:
                    Logger.t(TAG).v(msg);
                    break;
                default:
                    break;
            }
        }
    }

}
