package com.solvonor.xinkaishi.domain.healthycheck;

import android.app.Activity;

import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyEachDateBean;
import com.solvonor.xinkaishi.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Rules of the daily health check: whether today's check is done, which days can be looked at, and
 * a per-month cache of the calendar's day summaries. The cache lives as long as the process and is
 * shared by all instances, so a new check can expire it from the questions screen.
 */
public class HealthyCheckDomain {

    /**
     * Keyed by monthKey, so every timestamp in the same month shares one entry; guarded by
     * synchronizing on the map itself.
     */
    private static final Map<String, List<HealthyBriefly>> sMonthCache = new HashMap<>();

    public interface HasFinishCheckTodayListener {
        /**
         * bean is today's record (its healthyBriefly is null while today's check is not done), or
         * null when it could not be fetched.
         */
        void callback(HealthyEachDateBean bean);
    }

    /**
     * Asks the server for today's record of the check type.
     */
    public void hasFinishCheckToday(Activity activity, final HasFinishCheckTodayListener listener, int type) {
        KaishiApp.getApiService().getHealthyDateInfo(type, System.currentTimeMillis())
                .enqueue(new KaishiCallback<HealthyEachDateBean>(null, activity) {
                    @Override
                    protected void success(Response<HealthyEachDateBean> response) {
                        listener.callback(response.body());
                    }

                    @Override
                    public void fail() {
                        listener.callback(null);
                    }
                });
    }

    /**
     * Past days and today can be looked at; future days cannot.
     */
    public boolean allowSeeResult(Date date) {
        // A null date cannot be looked at.
        return date != null && !DateUtil.isFutureDay(date.getTime());
    }

    public List<HealthyBriefly> getMonthCache(long timestamp) {
        synchronized (sMonthCache) {
            // null when the month has not been cached or has been expired.
            return sMonthCache.get(monthKey(timestamp));
        }
    }

    public void putMonthCache(long timestamp, List<HealthyBriefly> briefs) {
        // A null list is not stored, so any earlier entry for the month stays.
        if (briefs == null) return;
        synchronized (sMonthCache) {
            // Stores the list itself, so later changes to it show in the cache.
            sMonthCache.put(monthKey(timestamp), briefs);
        }
    }

    /**
     * Drops this month's summaries, after a new check has been saved.
     */
    public void expireThisMonth() {
        synchronized (sMonthCache) {
            // Only the current month is dropped; entries for other months stay.
            sMonthCache.remove(monthKey(System.currentTimeMillis()));
        }
    }

    private static String monthKey(long timestamp) {
        // Year and month, so the same month in different years gets different keys.
        return DateUtil.getFormatDate(timestamp, "yyyyMM");
    }
}
