/*
 * Holds one day's summary of steps and durations for aerobic, run and walk activity, plus totals,
 * keyed by user account and a day number. The constructor sets every field once through private
 * setters, and only getters are exposed afterwards, so the values cannot be changed from outside.
 * The day is stored as the number from DataTime.getDayFromDate rather than as a Date.
 */
package com.ixdevia.desaypatterns.patterns;

import java.util.Date;

public class DataHistorySports {
    /**
     * Day number in the form year * 365 + day-of-year, for example 737310 for the tenth day of
     * 2020.
     */
    private long   sports_day = 0L;              //运动日期

    private int    aerobic_sports_steps = 0; //有氧运动  步数
    private int    aerobic_sports_long = 0;  //有氧运动  时间长度

    private int    run_sports_steps = 0;     //跑步运动  步数
    private int    run_sports_long = 0;      //跑步运动  时间长度

    private int    walk_sports_steps = 0;    //步行运动  步数
    private int    walk_sports_long = 0;     //步行运动  时间长度

    /**
     * Totals are stored as given; nothing here checks that they equal the sum of the aerobic, run
     * and walk figures.
     */
    private int    total_sports_steps = 0;   //总步数  步数
    private int    total_sports_long = 0;    //总步数  时间长度

    private String user_account;             //用户账户

    /**
     * Set only by the constructor, since setSync is private.
     */
    private boolean isSync = false;

    /**
     * Walk arguments come before run arguments, unlike the field order, so callers pass walk steps
     * and duration in the fifth and sixth places. sports_day must be non-null because it goes
     * straight to Calendar.setTime.
     */
    public DataHistorySports(String user_account, Date sports_day,boolean isSync,
                             int aerobic_sports_steps, int aerobic_sports_long,
                             int walk_sports_steps,    int walk_sports_long,
                             int run_sports_steps,     int run_sports_long,
                             int total_sports_steps,   int total_sports_long) {
        setAerobicSportsLong(aerobic_sports_long);
        setAerobicSportsSteps(aerobic_sports_steps);
        setRunSportsLong(run_sports_long);
        setRunSportsSteps(run_sports_steps);
        setWalkSportsLong(walk_sports_long);
        setWalkSportsSteps(walk_sports_steps);
        setTotalSportsLong(total_sports_long);
        setTotalSportsSteps(total_sports_steps);
        setUserAccount(user_account);
        // Drops the time of day, using the default time zone, so two Dates on the same calendar
        // day give the same stored value.
        setSportsDay(DataTime.getDayFromDate(sports_day));
        setSync(isSync);
    }

    private void setSync(boolean sync) {
        isSync = sync;
    }

    public boolean getSync() {
        return isSync;
    }

    public int getAerobicSportsLong() {
        return aerobic_sports_long;
    }

    private void setAerobicSportsLong(int aerobic_sports_long) {
        this.aerobic_sports_long = aerobic_sports_long;
    }

    public int getAerobicSportsSteps() {
        return aerobic_sports_steps;
    }

    private void setAerobicSportsSteps(int aerobic_sports_steps) {
        this.aerobic_sports_steps = aerobic_sports_steps;
    }

    public int getRunSportsLong() {
        return run_sports_long;
    }

    private void setRunSportsLong(int run_sports_long) {
        this.run_sports_long = run_sports_long;
    }

    public int getRunSportsSteps() {
        return run_sports_steps;
    }

    private void setRunSportsSteps(int run_sports_steps) {
        this.run_sports_steps = run_sports_steps;
    }

    public long getSportsDay() {
        return sports_day;
    }

    private void setSportsDay(long sports_day) {
        this.sports_day = sports_day;
    }

    public int getTotalSportsLong() {
        return total_sports_long;
    }

    private void setTotalSportsLong(int total_sports_long) {
        this.total_sports_long = total_sports_long;
    }

    public int getTotalSportsSteps() {
        return total_sports_steps;
    }

    private void setTotalSportsSteps(int total_sports_steps) {
        this.total_sports_steps = total_sports_steps;
    }

    public String getUserAccount() {
        return user_account;
    }

    private void setUserAccount(String user_account) {
        this.user_account = user_account;
    }

    public int getWalkSportsLong() {
        return walk_sports_long;
    }

    private void setWalkSportsLong(int walk_sports_long) {
        this.walk_sports_long = walk_sports_long;
    }

    public int getWalkSportsSteps() {
        return walk_sports_steps;
    }

    private void setWalkSportsSteps(int walk_sports_steps) {
        this.walk_sports_steps = walk_sports_steps;
    }
}
