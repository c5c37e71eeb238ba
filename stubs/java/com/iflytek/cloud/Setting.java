/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 */
package com.iflytek.cloud;

public class Setting {
    /**
     * Does nothing here; the SDK turns its log output on or off.
     */
    public static void setShowLog(boolean show) {
    }
}
