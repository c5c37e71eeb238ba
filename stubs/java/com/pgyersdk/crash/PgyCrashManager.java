/*
 * Stand-in for the Pgyer crash SDK (com.pgyersdk.crash), which Maven Central does not serve.
 * Collects nothing.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
    /**
     * Does nothing; the SDK installs its crash handler here.
     */
    public static void register(Context context) {
    }
}
