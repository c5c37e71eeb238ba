/*
 * Schedules the score sign-in alarm again when this receiver runs, but only if the user is logged
 * in and has the sign-in notification setting turned on.
 */
package com.solvonor.xinkaishi.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvonor.xinkaishi.activity.my.score.SignInAlarm;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

/**
 * Receiver that handles android reboot.
 */
public class ReBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.d("ReBootReceiver execute!");

        // Either stored credential alone, the cookie or the OAuth token, counts as logged in.
        boolean isLogin = Global.hasUcnCookie() || Global.hasOAuthToken();
        if (isLogin && Global.getScoreSignInNotification()) {
            Logging.d("ReBootReceiver, schedule score sign-in alarm");
            // A fresh SignInAlarm is built from the receiver's context each time, because no state
            // survives between broadcasts.
            SignInAlarm signInAlarm = new SignInAlarm(context);
            signInAlarm.scheduleScoreSignInAlarm();
        }
    }
}
