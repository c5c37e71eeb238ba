/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which Maven Central does not serve.
 * No speech engine.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    private SpeechUtility() {
    }

    /**
     * Params are ignored; the SDK reads its app id from them.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }
}
