package ixdevia.desaysportspatternts;

import java.util.List;

/**
 * 用户配置信息
 */
public class UserSettings {
	private String user_account;
	/**单位*/
	private int distance_unit = BAND_UNITS_METRIC;//单位  0: 英寸(inch); 1: 公制(metric)   
	private int weight_unit = BAND_UNITS_METRIC;//单位  0: 英寸(inch); 1: 公制(metric)   
	/**目标提醒*/
	private boolean goal_remind = true;   //是否提醒
	/**
	 * The default goal is 10000. The setter accepts any int, including zero or negative values.
	 */
	private int goal_number = 10000;//目标数
	/**来电提醒*/
	private boolean phone_call_remind = false;  //来电提醒
	/**短信提醒*/
	private boolean mms_remind = false;

	/**音乐控制*/
	private boolean music_control = false;   //音乐控制
	/**找手机*/
	private boolean find_phone = false;  //关:关闭查找手机功能;开:开启查找手机功能
	/**防丢提醒*/
	private boolean anti_lost = false;  //防丢提醒  false: 关（close）; true: 开（open）
	/**自动心率检测*/
	private boolean autoHeartRateTest = true;  //自动心率检测 false:关闭; true:开启
	/** 心率 */
	private int reminder_heartrate = 75;
	/**Desay提醒*/
	private IxdeviaReminder mIxdeviaReminder = new IxdeviaReminder(false,false,false,false,false,false,false,false);
	/**久坐提醒*/
	private SedentaryReminder mSedentaryReminder = new SedentaryReminder(false,60,"1000","2200");
	/**
	 * Null until setAlarms is called, so getAlarms may return null. The list is kept by reference,
	 * so later changes to it by the caller show here.
	 */
	private List<IxdeviaAlarm> alarms;
	
	/**手腕抬起亮屏*/
	//	0: Close;  1: Left; 2: Right
	private int Raising_light = RAISE_LIGHT_LEFT;
	
	/**
	 * Allowed values for Raising_light. The default is RAISE_LIGHT_LEFT, so wrist raise is on
	 * unless turned off.
	 */
	public static final int RAISE_LIGHT_CLOSE = 0;
	public static final int RAISE_LIGHT_LEFT = 1;
	public static final int RAISE_LIGHT_RIGHT = 2;

	/**
	 * Shared by distance_unit and weight_unit. Metric is 1 and inch is 0, so a zeroed int reads as
	 * inch, not metric.
	 */
	public static final int BAND_UNITS_METRIC = 1; //Metric 公制
	public static final int BAND_UNITS_INCH  = 0; //Inches
	
	/**
	 * Starts false for every new instance. It is set only through setSettingsSyn, and no setter
	 * here clears it when another field changes.
	 */
	private boolean settings_syn = false;//已经同步标志
	
	/**
	 * Only the account comes from the caller. Every other setting starts from the field defaults,
	 * e.g. goal 10000 steps, heart rate 75 and metric units.
	 */
	public UserSettings(String user_account) {
		this.setUserAccount(user_account);
	}
	
	public void setSettingsSyn(boolean flag){
		this.settings_syn = flag;		
	}
	
	public boolean getSettingsSyn(){
		return this.settings_syn  ;		
	}

	/**
	 * @param user_account the user_account to set
	 */
	private void setUserAccount(String user_account) {
		this.user_account = user_account;
	}
	/**
	 * @return the user_account
	 */
	public String getUserAccount() {
		return user_account;
	}
	public void setAlarms(List<IxdeviaAlarm> alarms) {
		this.alarms = alarms;
	}
	public List<IxdeviaAlarm> getAlarms() {
		return alarms;
	}
	/**
	 * @param anti_lost the anti_lost to set
	 */
	public void setAntiLost(boolean anti_lost) {
		this.anti_lost = anti_lost;
	}
	/**
	 * @return the anti_lost
	 */
	public boolean getAntiLost() {
		return anti_lost;
	}
	/**
	 * @param 自动心率检测
	 */
	public void setAutoHeartRateTest(boolean autoHeartRateTest) {
		this.autoHeartRateTest = autoHeartRateTest;
	}
	/**
	 * @return 自动心率检测
	 */
	public boolean getAutoHeartRateTest() {
		return autoHeartRateTest;
	}
	/**
	 * @param distance_unit the distance_unit to set
	 */
	public void setDistanceUnit(int distance_unit) {
		// Expects BAND_UNITS_METRIC or BAND_UNITS_INCH. Any other int is kept as is.
		this.distance_unit = distance_unit;		
	}
	/**
	 * @return the distance_unit
	 */
	public int getDistanceUnit() {
		return distance_unit;
	}
	/**
	 * @param find_phone 是否查找手机
	 */
	public void setFindPhone(boolean find_phone) {
		this.find_phone = find_phone;
	}
	/**
	 * @return the find_phone
	 */
	public boolean getFindPhone() {
		return find_phone;
	}
	/**
	 * @param goal_number the goal_number to set
	 */
	public void setGoalNumber(int goal_number) {
		this.goal_number = goal_number;
	}
	/**
	 * @return the goal_number
	 */
	public int getGoalNumber() {
		return goal_number;
	}
	/**
	 * @param goal_remind 
	 */
	public void setGoalRemind(boolean goal_remind) {
		this.goal_remind = goal_remind;
	}
	/**
	 * @return the goal_remind
	 */
	public boolean getGoalRemind() {
		return goal_remind;
	}
	/**
	 * @param mIxdeviaReminder the mIxdeviaReminder to set
	 */
	public void setIxdeviaReminder(IxdeviaReminder mIxdeviaReminder) {
		// Replaces the reminder object outright. Passing null discards the all-false default built
		// above.
		this.mIxdeviaReminder = mIxdeviaReminder;		
	}
	/**
	 * @return Desay提醒对象
	 */
	public IxdeviaReminder getIxdeviaReminder() {
		return mIxdeviaReminder;
	}
	/**
	 * @param mms_remind 
	 */
	public void setMmsRemind(boolean mms_remind) {
		this.mms_remind = mms_remind;
	}
	/**
	 * @return 短信提醒
	 */
	public boolean getMmsRemind() {
		return mms_remind;
	}
	/**
	 * @param mSedentaryReminder 久坐提醒对象
	 */
	public void setSedentaryReminder(SedentaryReminder mSedentaryReminder) {
		// Replaces the default built with false, 60, "1000" and "2200". Passing null leaves
		// getSedentaryReminder returning null.
		this.mSedentaryReminder = mSedentaryReminder;		
	}
	/**
	 * @return 久坐提醒
	 */
	public SedentaryReminder getSedentaryReminder() {
		return mSedentaryReminder;
	}
	/**
	 * @param 音乐控制
	 */
	public void setMusicControl(boolean music_control) {
		this.music_control = music_control;
	}
	/**
	 * @return 音乐控制
	 */
	public boolean getMusicControl() {
		return music_control;
	}
	/**
	 * @param 来电提醒
	 */
	public void setPhoneCallRemind(boolean phone_call_remind) {
		this.phone_call_remind = phone_call_remind;
	}
	/**
	 * @return 来电提醒
	 */
	public boolean getPhoneCallRemind() {
		return phone_call_remind;
	}
	/**
	 * @param 手腕抬起/light
	 */
	public void setRaisingLight(int raising_light) {
		// Expects RAISE_LIGHT_CLOSE, LEFT or RIGHT (0 to 2). Other ints are stored unchecked.
		this.Raising_light = raising_light;
	}
	/**
	 * @return 手腕抬起/light
	 */
	public int getRaisingLight() {
		return Raising_light;
	}
	/**
	 * @param weight_unit the weight_unit to set
	 */
	public void setWeightUnit(int weight_unit) {
		this.weight_unit = weight_unit;		
	}
	/**
	 * @return the weight_unit
	 */
	public int getWeightUnit() {
		return weight_unit;
	}
	public int getReminder_heartrate() {
		return reminder_heartrate;
	}
	public void setReminder_heartrate(int reminder_heartrate) {
		this.reminder_heartrate = reminder_heartrate;
	}

}
