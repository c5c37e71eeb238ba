/*
 * One heart rate reading for a user account, with a DataTime, a measurement type, the rate value
 * and an optional blood oxygen value. Two constructors fill the same fields through the public
 * setters, and only the longer one sets oxygen. Every field stays mutable after construction.
 */
package ixdevia.desaysportspatternts;

/**
 * 心率
 */
public class DataHeartRate {

	/**
	 * Leaves blood_oxygen at its default of 0, so a reading built here looks the same as one built
	 * with oxygen explicitly 0.
	 */
	public DataHeartRate(String account, DataTime mDataTime, int type, int value, boolean isSync) {
		setUserAccount(account);
		setHeartRateTime(mDataTime);
		setHeartRateType(type);
		setHeartRateValue(value);
		setIsSyncServer(isSync);
	}

	/**
	 * Same as the five-argument form, but also stores the oxygen value, which is passed last,
	 * after the upload flag.
	 */
	public DataHeartRate(String account, DataTime mDataTime, int type, int value, boolean isSync,int oxygen) {
		setUserAccount(account);
		setHeartRateTime(mDataTime);
		setHeartRateType(type);
		setHeartRateValue(value);
		setIsSyncServer(isSync);
		setBlood_oxygen(oxygen);
	}

	// 是否已上传到服务器
	private boolean is_heart_rate_sync_server = false;

	/**
	 * 是否已上传到服务器
	 * 
	 * @param isSync
	 */
	public void setIsSyncServer(boolean isSync) {
		is_heart_rate_sync_server = isSync;
	}

	/**
	 * 是否已上传到服务器
	 * 
	 * @return
	 */
	public boolean getIsSyncServer() {
		return is_heart_rate_sync_server;
	}

	/**
	 * 用户账户
	 */
	private String user_account;

	/**
	 * 血氧

	 */
	private int blood_oxygen=0;

	/**
	 * 设置所属用户
	 */
	public void setUserAccount(String account) {
		user_account = account;
	}

	/**
	 * 获取所属用户
	 * 
	 * @return
	 */
	public String getUserAccount() {
		return user_account;
	}

	/**
	 * 心率测量时间
	 */
	private DataTime heart_rate_time;

	/**
	 * 设置测量时间
	 * 
	 * @param mDataTime
	 */
	public void setHeartRateTime(DataTime mDataTime) {
		heart_rate_time = mDataTime;
	}

	/**
	 * 获取测量时间
	 */
	public DataTime getTime() {
		return heart_rate_time;
	}

	/**
	 * 心率测量类型
	 */
	private int heart_rate_type = HEART_RATE_TYPE_AUTO;

	/**
	 * 设置心率测量类型
	 * 
	 * @param type
	 */
	public void setHeartRateType(int type) {
		// Accepts any int without checking it against HEART_RATE_TYPE_AUTO (201) or
		// HEART_RATE_TYPE_USER (202).
		heart_rate_type = type;
	}

	/**
	 * 获取心率测量类型
	 * 
	 * @return
	 */
	public int getHeartRateType() {
		return heart_rate_type;
	}

	/**
	 * 心率测量值
	 */
	private int heart_rate_value = 0;

	/**
	 * 设置心率值
	 * 
	 * @param value
	 */
	public void setHeartRateValue(int value) {
		heart_rate_value = value;
	}

	/**
	 * 获取心率值
	 * 
	 * @return
	 */
	public int getHeartRateValue() {
		return heart_rate_value;
	}

	/**
	 * 心率测量类型(自动)
	 */
	public static final int HEART_RATE_TYPE_AUTO = 201;
	/**
	 * 心率测量类型(用户)
	 */
	public static final int HEART_RATE_TYPE_USER = 202;

	public int getBlood_oxygen() {
		return blood_oxygen;
	}

	public void setBlood_oxygen(int blood_oxygen) {
		this.blood_oxygen = blood_oxygen;
	}
}
