/*
 * Holds one sleep record for a user account: its DataTime span, a SleepContent detail object,
 * light, deep and wake durations, a total duration and a server-sync flag. The full constructor
 * fills every field once. Afterwards only the sync flag and the DataTime have public setters, and
 * the rest are private.
 */
package com.ixdevia.desaypatterns.patterns;

public class DataSleep {
    private  String  user_account;
    private  DataTime   mDataTime;
    private  SleepContent   mSleepContent;

    private boolean is_sleep_sync_server = false;

    private int    light_sleep_long = 0;          //浅睡眠时间
    private int    wake_up_long = 0;              //清醒时间
    private int    deep_sleep_long = 0;           //深睡眠时间
    private int    sleep_long = 0;                //总睡眠时间

    /**
     * Leaves the references null and the durations 0; only setIsSleepSyncServer and setDataTime
     * can fill in fields afterwards.
     */
    public DataSleep(){

    }

    /**
     * Duration arguments come in the order light, deep, wake, total, which differs from the field
     * order. The total is stored as passed and is not derived from the other three.
     */
    public DataSleep(String user_account, SleepContent mSleepDetail, DataTime mDataTime,boolean isSync,
                     int light_sleep_long, int deep_sleep_long, int wake_up_long, int sleep_long){
        setUserAccount(user_account);
        setDataTime(mDataTime);
        setSleepDetail(mSleepDetail);
        setIsSleepSyncServer(isSync);
        setLightSleepLong(light_sleep_long);
        setDeepSleepLong(deep_sleep_long);
        setWakeUpLong(wake_up_long);
        setSleepLong(sleep_long);
    }

    private void setLightSleepLong(int light_sleep_long) {
        this.light_sleep_long = light_sleep_long;
    }

    public int getLightSleepLong() {
        return light_sleep_long;
    }

    private void setWakeUpLong(int wake_up_long) {
        this.wake_up_long = wake_up_long;
    }

    public int getWakeUpLong() {
        return wake_up_long;
    }

    private void setDeepSleepLong(int deep_sleep_long) {
        this.deep_sleep_long = deep_sleep_long;
    }

    public int getDeepSleepLong() {
        return deep_sleep_long;
    }

    private void setSleepLong(int sleep_long) {
        this.sleep_long = sleep_long;
    }

    public int getSleepLong() {
        return sleep_long;
    }

    public void setIsSleepSyncServer(boolean is_sleep_sync_server){
        this.is_sleep_sync_server = is_sleep_sync_server;
    }

    public boolean getIsSleepSyncServer(){
        return is_sleep_sync_server;
    }

    private void setUserAccount(String user_account){
        this.user_account = user_account;
    }

    public String getUserAccount(){
        return user_account;
    }

    /**
     * Public, so a record can be re-timed after construction; apart from the sync flag, its other
     * fields cannot change.
     */
    public void setDataTime(DataTime mDataTime){
        this.mDataTime = mDataTime;
    }

    public DataTime getTime(){
        return mDataTime;
    }

    private void setSleepDetail(SleepContent mSleepContent){
        this.mSleepContent = mSleepContent;
    }

    public SleepContent getSleepContent(){
        return mSleepContent;
    }

    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation, so this works on an instance
        // made by the empty constructor; DataTime contributes its own toString.
        return "DataSleep{" +
                "user_account='" + user_account + '\'' +
                ", mDataTime=" + mDataTime +
                ", mSleepContent=" + mSleepContent +
                ", is_sleep_sync_server=" + is_sleep_sync_server +
                ", light_sleep_long=" + light_sleep_long +
                ", wake_up_long=" + wake_up_long +
                ", deep_sleep_long=" + deep_sleep_long +
                ", sleep_long=" + sleep_long +
                '}';
    }
}
