/*
 * One step-count record for a user over a DataTime span, with the activity kind reduced to walk or
 * run and an upload flag. The constructor maps the incoming attribute code to SPORTS_TYPE_WALK or
 * SPORTS_TYPE_RUN and stores the rest as given; only the upload flag has a public setter.
 */
package ixdevia.desaysportspatternts;

/**
 * 数据运动
 */
public class DataSports {

	public DataSports(String account, DataTime mDataTime, int step, int attri,
			boolean isSync) {
		// Threshold mapping: attri 0 or 1, or any negative value, becomes SPORTS_TYPE_WALK (1),
		// and 2, 3 or higher becomes SPORTS_TYPE_RUN (2). The raw code is not kept, so later
		// readers only ever see these two values.
		if (attri < 2) {
			setSportAttri(SPORTS_TYPE_WALK);
		} else {
			setSportAttri(SPORTS_TYPE_RUN);
		}
		setSteps(step);
		setTime(mDataTime);
		setUserAccount(account);
		setIsSportsSyncServer(isSync);
	}
	
	//是否上传到服务器
	private boolean isSportsSyncServer = false;
	
	/**
	 * 是否已上传服务器
	 * @param isSync
	 */
	public void setIsSportsSyncServer(boolean isSync){
		isSportsSyncServer = isSync;
	}
	
	/**
	 * 获取是否已上传服务器
	 * @return
	 */
	public boolean getIsSportsSyncServer(){
		return isSportsSyncServer;
	}

	/**
	 * 用户账户
	 */
	private String user_account;

	/**
	 * 设置用户账户
	 * 
	 * @param account
	 */
	private void setUserAccount(String account) {
		user_account = account;
	}

	/**
	 * 获取用户账户
	 * 
	 * @return
	 */
	public String getUserAccount() {
		return user_account;
	}

	/**
	 * 运动类型
	 */
	private int sport_attri = SPORTS_TYPE_WALK;
	/**
	 * 运动时间
	 */
	private DataTime mDataTime;
	/**
	 * 运动步数
	 */
	private int steps = 0;

	/**
	 * 设置运动类型
	 * 
	 * @param attri
	 */
	private void setSportAttri(int attri) {
		sport_attri = attri;
	}

	/**
	 * 获取运动类型
	 * 
	 * @return
	 */
	public int getSportAttri() {
		return sport_attri;
	}

	/**
	 * 设置运动时间
	 * 
	 * @param mTime
	 */
	private void setTime(DataTime mTime) {
		mDataTime = mTime;
	}

	/**
	 * 获取运动时间
	 * 
	 * @return
	 */
	public DataTime getTime() {
		return mDataTime;
	}

	/**
	 * 设置运动步数
	 * 
	 * @param mSteps
	 */
	private void setSteps(int mSteps) {
		steps = mSteps;
	}

	/**
	 * 获取运动步数
	 * 
	 * @return
	 */
	public int getSteps() {
		return steps;
	}

	/**
	 * 运动类型(走姿)
	 */
	public static final int SPORTS_TYPE_WALK = 1;
	/**
	 * 运动类型(跑姿)
	 */
	public static final int SPORTS_TYPE_RUN = 2;

}
