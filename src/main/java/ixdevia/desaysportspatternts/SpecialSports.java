/*
 * Holds one workout record for a user: its time, steps, distance, calories, pace, speed, average
 * heart rate and a sync flag. Values are passed through the constructor or public setters and read
 * back unchanged. There are no range checks, so zero or negative values are stored as given.
 */
package ixdevia.desaysportspatternts;

/**
 * 专业运动数据
 */
public class SpecialSports {
    //用户账号，用户标识符
    private String userAccount;
    //时间
    private DataTime mDataTime;
    //步数
    private long sports_steps;
    //距离
    private float sports_distance;
    //卡路里
    private float sports_calorie;
    //配速
    private float sports_pace;
    //时速
    private float sports_speed;
    //平均心率
    private int heartRate_avg;
    //是否已经同步
    private int sports_syn;

    /**
     * The time is written with setmDataTime and read with getTime, and both use the same stored
     * DataTime reference.
     */
    public void setmDataTime(DataTime data) {
        mDataTime = data;
    }

    public DataTime getTime() {
        return mDataTime;
    }

    /**
     * Holds 1 for synced and 0 for not synced when set by the constructor; this setter accepts any
     * int.
     */
    public void setSportsSyn(int syn) {
        sports_syn = syn;
    }

    public int getSportsSyn() {
        return sports_syn;
    }

    public void setHeartRateAvg(int heartrate) {
        heartRate_avg = heartrate;
    }

    public void setSportsCalorie(float calorie) {
        sports_calorie = calorie;
    }

    public void setSportsDistance(float distance) {
        sports_distance = distance;
    }

    public void setSportsPace(float pace) {
        sports_pace = pace;
    }

    public void setSportsSpeed(float speed) {
        sports_speed = speed;
    }

    public void setSportsSteps(long steps) {
        sports_steps = steps;
    }

    public void setUserAccount(String Account) {
        userAccount = Account;
    }

    public float getSportsCalorie() {
        return sports_calorie;
    }

    public float getSportsDistance() {
        return sports_distance;
    }

    public float getSportsPace() {
        return sports_pace;
    }

    public float getSportsSpeed() {
        return sports_speed;
    }

    public int getHeartRateAvg() {
        return heartRate_avg;
    }

    public long getSportsSteps() {
        return sports_steps;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * Unlike the field order, time is the second argument, and syn is a boolean stored as 1 or 0.
     */
    public SpecialSports(String account, DataTime time, long steps, float distance, float calorie, float pace, float speed, int heartRate, boolean syn) {
        setUserAccount(account);
        setSportsSteps(steps);
        setSportsDistance(distance);
        setSportsCalorie(calorie);
        setSportsPace(pace);
        setSportsSpeed(speed);
        setHeartRateAvg(heartRate);
        setSportsSyn(syn ? 1 : 0);
        setmDataTime(time);
    }
}
