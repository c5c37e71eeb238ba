/*
 * Keeps per-user counters and flags in a SharedPreferences file named by the current user's id,
 * and decides when the market dialog may be shown. Each set method adds one to its counter and
 * reports true only when the new count equals one of the trigger counts and getNotifyEnable allows
 * a prompt. getNotifyEnable needs both of these: the user has not rejected, and more than five
 * days have passed since the stored notify time. setNotifyTime stores that time once a dialog is
 * shown. Every call reads getMe(), so a user with an id must be available first.
 */
package com.solvonor.xinkaishi.app.market;

import android.content.Context;

import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.TimeZone;

public class MarketPreferences
{
    private static final String TAG = "MarketPreferences";
    private static final String KEY_POST_NEW_THREAD_INDEX = "key_post_new_thread_index";
    private static final String KEY_WRITE_JOURNAL_INDEX = "key_write_journal_index";
    private static final String KEY_HEARE_BEAT_INDEX = "key_heart_beat_index";
    private static final String KEY_LAST_NOTIFY_TIME = "key_last_notify_time";
    private static final String KEY_HAVE_REJECTED = "key_have_rejected";
    private static final String KEY_ACTIVE = "key_active";
    /**
     * Counts that trigger a prompt: the 3rd, 9th, 15th and 21st action return true, and any other
     * count returns false, including every count past 21.
     */
    private static final int LIST_NOTIFY_TIME[] = {3,9,15,21};
    /**
     * Milliseconds in a 24-hour day (86,400,000), used for the five-day window and for rounding to
     * a day boundary.
     */
    private static final long DAY_TIME_MILLIS = 24*60*60*1000L;

    public static boolean setPostNewThread(){
        // The counter's default is 0, so the first call stores 1; apply() updates the in-memory
        // preferences at once, so the check below already sees the new count.
        long index = KaishiApp.context.getSharedPreferences(getMe().getId(),Context.MODE_PRIVATE).getLong(KEY_POST_NEW_THREAD_INDEX, 0);
        KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).edit().putLong(KEY_POST_NEW_THREAD_INDEX, ++index).apply();
        return checkPostNewThread();
    }

    /**
     * Returns true only inside the loop; res is never changed, so every other path returns false.
     */
    private static boolean checkPostNewThread(){
        boolean res = false;

        if(getNotifyEnable()) {
            long index = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_POST_NEW_THREAD_INDEX, 0);
            for (int i:LIST_NOTIFY_TIME
                 ) {
                if(index == i){
                    return true;
                }
            }
        }
        return  res;
    }

    /**
     * Same read, increment and check as setPostNewThread, applied to the journal counter.
     */
    public static boolean setwriteJournal(){
        long index = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_WRITE_JOURNAL_INDEX, 0);
        KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).edit().putLong(KEY_WRITE_JOURNAL_INDEX, ++index).apply();
        return  checkWriteJournal();
    }

    private  static  boolean checkWriteJournal(){
        boolean res = false;
        if(getNotifyEnable()) {
            long index = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_WRITE_JOURNAL_INDEX, 0);
            for (int i:LIST_NOTIFY_TIME
                    ) {
                if(index == i){
                    return true;
                }
            }
        }

        return res;
    }


    /**
     * Same read, increment and check as setPostNewThread, applied to the heart-beat counter.
     */
    public static boolean setHeartBeat(){
        long index = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_HEARE_BEAT_INDEX, 0);
        KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).edit().putLong(KEY_HEARE_BEAT_INDEX, ++index).apply();
        return checkHeartBeat();
    }

    private static boolean checkHeartBeat(){
        boolean res = false;
        if(getNotifyEnable()) {
            long index = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_HEARE_BEAT_INDEX, 0);




            for (int i:LIST_NOTIFY_TIME
                    ) {
                if(index == i){
                    return true;
                }
            }
        }
        return res;
    }

    /**
     * Keeps no counter: any share qualifies whenever getNotifyEnable allows a prompt.
     */
    public static boolean setShare(){
        return getNotifyEnable();
    }

    /**
     * Counts every call, with no daily reset, and returns true on each multiple of 10 while
     * prompts are enabled; for example, call 10 gives 10 % 10 == 0 and returns true, while calls 1
     * to 9 return false.
     */
    public static boolean checkMaretAlertActive(){
        boolean res = false;
        getTodayZero();
        long todayCount = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_ACTIVE, 0);
        // Wraps the counter to 0 instead of letting it reach Long.MAX_VALUE.
        if(Long.MAX_VALUE == ++todayCount){
            todayCount=0;
        }
        KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).edit().putLong(KEY_ACTIVE, todayCount).apply();

        Logging.d(TAG,"todayCount = "+todayCount);

        Logging.d(TAG,"todayCount%10 = "+todayCount%10);

        if( getNotifyEnable() && todayCount%10==0) {
            return true;
        }
        return  res;
    }

    /**
     * @return Today zero time
     */
    private static long getTodayZero(){
        // Rounds the current time down to a whole UTC day, then shifts it by the zone's raw
        // offset; with +8h, UTC midnight minus 28,800,000 ms is local midnight.
        return (getCurrentTime() / DAY_TIME_MILLIS) * DAY_TIME_MILLIS -  TimeZone.getDefault().getRawOffset();
    }

    public static boolean getNotifyEnable(){
        boolean res =  false;
        if(!getReject()) {
            // The default of 0 means no dialog has been shown yet; now minus 0 far exceeds five
            // days, so a first check is enabled.
            long lastNotifyTime = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getLong(KEY_LAST_NOTIFY_TIME, 0);
            long now = getCurrentTime();
            // Math.abs also enables prompts when the stored time lies more than five days in the
            // future.
            if(Math.abs(now-lastNotifyTime) > 5 * DAY_TIME_MILLIS){
                res = true;
            }

            Logging.d(TAG,"NotifyedInFiveDays = "+(Math.abs(now-lastNotifyTime)));
        }
        return res;
    }

    public static void setNotifyTime(){
        // Stores the rounded day start, not the exact time, so the five-day window counts from
        // that boundary.
        KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).edit().putLong(KEY_LAST_NOTIFY_TIME, getTodayZero()).apply();
    }


    private static boolean getReject(){
        boolean res = KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).getBoolean(KEY_HAVE_REJECTED, false);

        Logging.d(TAG,"reject = "+res );

        return res;
    }

    public static void setReject(){
        // Nothing in this class clears the flag, so from then on getNotifyEnable and every check
        // return false.
        KaishiApp.context.getSharedPreferences(getMe().getId(), Context.MODE_PRIVATE).edit().putBoolean(KEY_HAVE_REJECTED, true).apply();
    }


    public static User getMe(){
        return Global.getMe();
    }

    private static long getCurrentTime(){
        return System.currentTimeMillis();
    }
}
