/*
 * Holds one activity segment for a user account: its DataTime, a step count, a type code and a
 * sync flag. The constructor fixes the account, time and steps. Only the sync flag has a public
 * setter, so a caller can mark the segment once it has been synced.
 */
package com.ixdevia.desaypatterns.patterns;

/**
 * 运动 数据实体类
 */

public class DataSportsChips {
    /**
     * These type codes differ from DataSports: here walk is 2 and run is 3, while DataSports uses
     * 1 and 2.
     */
    public static final int SPORTS_TYPE_SIT = 1;       //运动数据 类型：静坐
    public static final int SPORTS_TYPE_WALK = 2;        //运动数据 类型：走动
    public static final int SPORTS_TYPE_RUN = 3;        //运动数据 类型：跑步

    private String user_account;
    private DataTime chips_time;

    private int sports_chips_steps = 0;
    /**
     * The constructor does not set the type, so every instance built through it reports
     * SPORTS_TYPE_WALK.
     */
    private int sports_chips_type = SPORTS_TYPE_WALK;
    private boolean isSync = false;


    public DataSportsChips(String user_account, DataTime mDataTime, int steps,boolean isSync ) {
        setUserAccount(user_account);
        setChipsTime(mDataTime);
        setSportsChipSteps(steps);
        setSync(isSync);
    }

    private void setUserAccount(String user_account) {
        this.user_account = user_account;
    }
    public String getUserAccount() {
        return user_account;
    }
    private void setChipsTime(DataTime chips_time) {
        this.chips_time = chips_time;
    }
    public DataTime getTime() {
        return chips_time;
    }
    private void setSportsChipSteps(int sports_chips_steps) {
        this.sports_chips_steps = sports_chips_steps;
    }
    public int getSportsChipSteps() {
        return sports_chips_steps;
    }
    private void setSportsChipsType(int sports_chips_type) {
        this.sports_chips_type = sports_chips_type;
    }
    public int getSportsChipsType() {
        return sports_chips_type;
    }

    public boolean getSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    @Override
    public String toString() {
        return "DataSportsChips{" +
                "chips_time=" + chips_time +
                ", sports_chips_steps=" + sports_chips_steps +
                ", sports_chips_type=" + sports_chips_type +
                ", user_account='" + user_account + '\'' +
                ", isSync=" + isSync +
                '}';
    }
}
