/*
 * One sleep record for a user: a DataTime span, a SleepContent detail log, durations for light
 * sleep, deep sleep and awake time, an overall sleep length, and an upload flag. The constructor
 * sets every field through private setters except the upload flag, whose setter is public, so that
 * flag is the only thing that can change after construction.
 */
package ixdevia.desaysportspatternts;

/**
 * 睡眠
 */
public class DataSleep {
	
	/**
	 * Stores the four durations exactly as given; sleep_long is not computed from the light, deep
	 * and awake values, so any agreement between them depends on the caller.
	 */
	public DataSleep(String account, SleepContent mSleepDetail, DataTime mDataTime, boolean isSync, int light_long, int deep_long, int wake_up_long, int sleep_long){
		setUserAccount(account);
		setDataTime(mDataTime);
		setSleepDetail(mSleepDetail);
		setIsSleepSyncServer(isSync);
		setLightSleepLong(light_long);
		setDeepSleepLong(deep_long);
		setWakeUpLong(wake_up_long);
		setSleepLong(sleep_long);
	}
	
	private int light_sleep_long = 0;
	private void setLightSleepLong(int value){
		light_sleep_long = value;
	}
	public int getLightSleepLong(){
		return light_sleep_long;
	}
	
	private int wake_up_long = 0;
	private void setWakeUpLong(int value){
		wake_up_long = value;
	}
	public int getWakeUpLong(){
		return wake_up_long;
	}
	
	private int deep_sleep_long = 0;
	private void setDeepSleepLong(int value){
		deep_sleep_long = value;
	}
	public int getDeepSleepLong(){
		return deep_sleep_long;
	}
	
	private int sleep_long = 0;
	private void setSleepLong(int value){
		sleep_long = value;
	}
	public int getSleepLong(){
		return sleep_long;
	}
	
	//是否已上传到服务器
	private boolean is_sleep_sync_server = false;
	public void setIsSleepSyncServer(boolean isSync){
		is_sleep_sync_server = isSync;
	}
	public boolean getIsSleepSyncServer(){
		return is_sleep_sync_server;
	}
	
	/**
	 * 睡眠日志
	 */
	private SleepContent mSleepContent;
	//睡眠所属用户账户
	private String user_account;
	private void setUserAccount(String account){
		user_account = account;
	}
	public String getUserAccount(){
		return user_account;
	}
	
	//睡眠时间(包含所有分类)
	private DataTime mDataTime;
	private void setDataTime(DataTime mTime){
		mDataTime = mTime;
	}
	public DataTime getTime(){
		return mDataTime;
	}
	
	private void setSleepDetail(SleepContent mDetail){
		mSleepContent = mDetail;
	}
	public SleepContent getSleepContent(){
		return mSleepContent;
	}
}
