/*
 * Holds one heart-rate sample for a user account: its DataTime span, source type, beat value,
 * optional blood-oxygen value and a server-sync flag. Both constructors pass each argument through
 * the public setters, and those setters stay public, so a sample can be changed in place later,
 * for example by flipping the sync flag.
 */
package com.ixdevia.desaypatterns.patterns;

/**
 * 心率 数据实体类
 */

public class DataHeartRate {
    /**
     * Source codes for heart_rate_type; the constructors store whatever int they are given without
     * checking it against these three.
     */
    public static final int HEART_RATE_TYPE_AUTO = 201;       //心率数据 来源：自动
    public static final int HEART_RATE_TYPE_USER = 202;       //心率数据 来源：用户
    public static final int HEART_RATE_TYPE_SPORT = 203;      //心率数据 来源：运动  运动专用

    private int heart_rate_type = HEART_RATE_TYPE_AUTO;      //心率来源
    private int heart_rate_value = 0;                       //心率值
    private DataTime heart_rate_time;
    private String user_account;
    private boolean is_heart_rate_sync_server = false;

    /**
     * Stays 0 when the five-argument constructor is used, because only the six-argument one sets
     * it.
     */
    private int blood_oxygen=0;                             //血氧值

    public DataHeartRate(String user_account, DataTime mDataTime, int heartRateType, int heartRateValue, boolean isSyncServer) {
        setUserAccount(user_account);
        setHeartRateTime(mDataTime);
        setHeartRateType(heartRateType);
        setHeartRateValue(heartRateValue);
        setIsSyncServer(isSyncServer);
    }

    /**
     * Same as the five-argument constructor, and also stores the blood-oxygen value.
     */
    public DataHeartRate(String user_account, DataTime mDataTime, int heartRateType, int heartRateValue, boolean isSyncServer, int blood_oxygen) {
        setUserAccount(user_account);
        setHeartRateTime(mDataTime);
        setHeartRateType(heartRateType);
        setHeartRateValue(heartRateValue);
        setIsSyncServer(isSyncServer);
        setBlood_oxygen(blood_oxygen);
    }

    public void setIsSyncServer(boolean is_heart_rate_sync_server) {
        this.is_heart_rate_sync_server = is_heart_rate_sync_server;
    }

    public boolean getIsSyncServer() {
        return is_heart_rate_sync_server;
    }

    public void setUserAccount(String user_account) {
        this.user_account = user_account;
    }

    public String getUserAccount() {
        return user_account;
    }


    public void setHeartRateTime(DataTime mDataTime) {
        heart_rate_time = mDataTime;
    }

    public DataTime getTime() {
        return heart_rate_time;
    }

    public void setHeartRateType(int heartRateType) {
        this.heart_rate_type = heartRateType;
    }

    public int getHeartRateType() {
        return heart_rate_type;
    }

    public void setHeartRateValue(int heartRateValue) {
        this.heart_rate_value = heartRateValue;
    }

    public int getHeartRateValue() {
        return heart_rate_value;
    }

    public int getBlood_oxygen() {
        return blood_oxygen;
    }

    public void setBlood_oxygen(int blood_oxygen) {
        this.blood_oxygen = blood_oxygen;
    }

    @Override
    public String toString() {
        // Prints the start time as epoch milliseconds, so heart_rate_time and its start Date must
        // be non-null or this throws NullPointerException.
        return "DataHeartRate{" +
                "heart_rate_time=" + heart_rate_time.getStartTime().getTime() +
                ", heart_rate_type=" + heart_rate_type +
                ", heart_rate_value=" + heart_rate_value +
                ", user_account='" + user_account + '\'' +
                ", is_heart_rate_sync_server=" + is_heart_rate_sync_server +
                ", blood_oxygen=" + blood_oxygen +
                '}';
    }
}
