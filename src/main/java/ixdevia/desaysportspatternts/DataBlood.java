/*
 * One blood pressure reading tied to a user account and a DataTime, with a measurement type and
 * diastolic and systolic values. The constructor fills every field through the public setters, and
 * those setters stay open, so a stored reading, including its upload flag, can be changed after
 * construction.
 */
package ixdevia.desaysportspatternts;

/**
 * 血压
 */
public class DataBlood {
	
	/**
	 * dbp comes before sbp here and in setBlood_value; for a reading of 120/80, pass dbp 80 and
	 * sbp 120.
	 */
	public DataBlood(String account, DataTime mDataTime, int type, int dbp, int sbp, boolean isSync){
		setUserAccount(account);
		setBloodTime(mDataTime);
		setBloodType(type);
		setBlood_value(dbp, sbp);
		setIsSyncServer(isSync);
	}
	
	//是否已上传到服务器
	private boolean is_blood_sync_server = false;
	
	/**
	 * 是否已上传到服务器
	 * @param isSync
	 */
	public void setIsSyncServer(boolean isSync){
		is_blood_sync_server = isSync;
	}
	
	/**
	 * 是否已上传到服务器
	 * @return
	 */
	public boolean getIsSyncServer(){
		return is_blood_sync_server;
	}
	
	/**
	 * 用户账户
	 */
	private String user_account;
	
	/**
	 * 设置所属用户
	 */
	public void setUserAccount(String account){
		user_account = account;
	}
	
	/**
	 * 获取所属用户
	 * @return
	 */
	public String getUserAccount(){
		return user_account;
	}
	
	/**
	 * 血压测量时间
	 */
	private DataTime blood_time;
	
	/**
	 * 设置测量时间
	 * @param mDataTime
	 */
	public void setBloodTime(DataTime mDataTime){
		blood_time = mDataTime;
	}
	
	/**
	 * 获取测量时间
	 */
	public DataTime getTime(){
		return blood_time;
	}
	
	/**
	 * 血压测量类型
	 */
	private int blood_type = BLOOD_TYPE_USER;
	
	/**
	 * 设置类型
	 * @param type
	 */
	public void setBloodType(int type){
		// Accepts any int without checking it against BLOOD_TYPE_AUTO (201), BLOOD_TYPE_USER (202)
		// or BLOOD_TYPE_INPUT (203); the field default of 202 only survives if nothing is set.
		blood_type = type;
	}
	
	/**
	 * 舒张压
	 */
	private int blood_dbp_value = 0;
	
	/**
	 * 收缩压
	 */
	private int blood_sbp_value = 0;
	
	/**
	 * 设置血压值
	 * @param dbp
	 * @param sbp
	 */
	public void setBlood_value(int dbp, int sbp){
		blood_dbp_value = dbp;
		blood_sbp_value = sbp;
	}
	
	/**
	 * 获取类型
	 */
	public int getBlood_type(){
		return blood_type;
	}
	
	/**
	 * 获取舒张压
	 */
	public int getBlood_dbp_value(){
		return blood_dbp_value;
	}
	
	/**
	 * 获取收缩压
	 */
	public int getBlood_sbp_value(){
		return blood_sbp_value;
	}
	/**
	 * 血压测量类型(用户)
	 */
	public static final int BLOOD_TYPE_USER = 202;
	/**
	 * 血压测量类型(后台)
	 */
	public static final int BLOOD_TYPE_AUTO = 201;
	/**
	 * 血压测量类型(录入)
	 */
	public static final int BLOOD_TYPE_INPUT = 203;
}
