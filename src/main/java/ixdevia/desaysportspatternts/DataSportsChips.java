/*
 * One activity marker for a user: a DataTime, a cumulative step count and an activity kind. The
 * constructor sets account, time and steps once through private setters.
 */
package ixdevia.desaysportspatternts;

/**
 * 运动打点
 */
public class DataSportsChips {
	
	public DataSportsChips(String account, DataTime chips_time, int steps) {
		setUserAccount(account);
		setChipsTime(chips_time);
		setSportsChipSteps(steps);
	}
	
	/**
	 * 运动所属账户
	 */
	private String user_account;
	private void setUserAccount(String user_account){
		this.user_account = user_account;
	}
	public String getUserAccount(){
		return user_account;
	}
	/**
	 * 运动时间
	 */
	private DataTime chips_time;
	private void setChipsTime(DataTime time){
		this.chips_time = time;
	}
	public DataTime getTime(){
		return chips_time;
	}
	/**
	 * 运动步数(累计步数)
	 */
	private int sports_chips_steps = 0;
	private void setSportsChipSteps(int steps){
		this.sports_chips_steps = steps;
	}
	public int getSportsChipSteps(){
		return sports_chips_steps;
	}
	/**
	 * 运动类型
	 */
	private int sports_chips_type = SPORTS_TYPE_WALK;
	/**
	 * The constructor does not call this, so the kind keeps its default SPORTS_TYPE_WALK (2)
	 * unless it is set here. These constants (1 sit, 2 walk, 3 run) differ from those in
	 * DataSports, where 1 means walk.
	 */
	private void setSportsChipsType(int type){
		this.sports_chips_type = type;
	}
	public int getSportsChipsType(){
		return sports_chips_type;
	}
	
	
	/**
	 * 运动类型(静止)
	 */
    public static final int SPORTS_TYPE_SIT = 1;
	/**
	 * 运动类型(走)
	 */
    public static final int SPORTS_TYPE_WALK = 2;
	/**
	 * 运动类型(跑)
	 */
    public static final int SPORTS_TYPE_RUN = 3;
}
