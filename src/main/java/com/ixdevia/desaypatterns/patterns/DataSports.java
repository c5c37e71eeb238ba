/*
 * Holds one step-count sample for a user account, with its DataTime, a walk-or-run attribute and a
 * server-sync flag. The constructor fixes all of them, since every setter is private.
 */
package com.ixdevia.desaypatterns.patterns;

/**
 * 运动 数据实体类
 */

public class DataSports {
    public static final int SPORTS_TYPE_WALK = 1;       //运动数据 类型：走路
    public static final int SPORTS_TYPE_RUN = 2;        //运动数据 类型：跑步

    private String user_account;
    private DataTime mDataTime;

    private int steps = 0;
    private int sport_attri = SPORTS_TYPE_WALK;
    private boolean isSportsSyncServer = false;

    public DataSports(String user_account, DataTime mDataTime, int stepsValue, int sport_attri,boolean isSportsSyncServer ) {
        // Reduces any input to the two known attributes. Values below 2, including 0 and
        // negatives, become SPORTS_TYPE_WALK, and 2 or more become SPORTS_TYPE_RUN; for example, 5
        // is stored as 2.
        if (sport_attri<SPORTS_TYPE_RUN) {
            setSportAttri(SPORTS_TYPE_WALK);
        }else {
            setSportAttri(SPORTS_TYPE_RUN);
        }
        // Steps are stored without checks, so negative values are kept as given.
        setSteps(stepsValue);
        setTime(mDataTime);
        setUserAccount(user_account);
        setIsSportsSyncServer(isSportsSyncServer);
    }

    private void setIsSportsSyncServer(boolean isSportsSyncServer) {
        this.isSportsSyncServer = isSportsSyncServer;
    }

    public boolean getIsSportsSyncServer() {
        return isSportsSyncServer;
    }

    private void setUserAccount(String user_account) {
        this.user_account = user_account;
    }
    public String getUserAccount() {
        return user_account;
    }
    private void setSportAttri(int sport_attri) {
        this.sport_attri = sport_attri;
    }
    public int getSportAttri() {
        return sport_attri;
    }
    private void setTime(DataTime mDataTime) {
        this.mDataTime = mDataTime;
    }
    public DataTime getTime() {
        return mDataTime;
    }
    private void setSteps(int steps) {
        this.steps = steps;
    }
    public int getSteps() {
        return steps;
    }
}
