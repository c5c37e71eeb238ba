/*
 * One sleep marker for a user: a SleepChipsTime and an int marker type from the constants below,
 * all fixed at construction. The static isSleepChip checks whether a type code given as text is
 * one of the codes treated as a sleep marker.
 */
package ixdevia.desaysportspatternts;

/**
 * 数据睡眠
 */
public class DataSleepChip {
	
	public DataSleepChip(String account, SleepChipsTime chips_time,
			int sleep_chip_type) {
		setUserAccount(account);
		setChipsTime(chips_time);
		setSleepChipsType(sleep_chip_type);
	}

	/**
	 * Compares the text with the decimal form of six constants: "1", "2", "3", "11", "12" and
	 * "13". "0" (SLEEP_TYPE_SLEEP_NODE), "-1" and " 1" with a space give false; a null argument
	 * throws NullPointerException from the string switch.
	 */
	public static boolean isSleepChip(String type) {
		boolean isChip = false;
		switch (type) {
		case SLEEP_TYPE_SLEEP_BREAK + ""://醒来打点：睡眠模式 - 手动点击醒睡
		case SLEEP_TYPE_WAKE_UP_WALK + ""://韵中呼叫打点：手机APP
		case SLEEP_TYPE_WAKE_UP_RUN + ""://韵中呼叫打点：手机APP
		case SLEEP_TYPE_LIGHT_SLEEP + ""://系统后台打点：睡眠模式
		case SLEEP_TYPE_DEEP_SLEEP + ""://系统后台打点：睡眠模式
		case SLEEP_TYPE_NOT_WORN + ""://系统后台打点：睡眠模式
			isChip = true;
			break;
		}
		return isChip;
	}

	private String user_account;

	private void setUserAccount(String user_accoount) {
		this.user_account = user_accoount;
	}

	public String getUserAccount() {
		return user_account;
	}

	private SleepChipsTime chips_time;

	private void setChipsTime(SleepChipsTime time) {
		this.chips_time = time;
	}

	public SleepChipsTime getTime() {
		return chips_time;
	}

	/**
	 * 打点类型
	 */
	private int sleep_chips_type = SLEEP_TYPE_SLEEP_DEFAULT;

	private void setSleepChipsType(int type) {
		this.sleep_chips_type = type;
	}

	public int getSleepChipsType() {
		return sleep_chips_type;
	}

	/**
	 * 睡眠类型默认
	 */
	public static final int SLEEP_TYPE_SLEEP_DEFAULT = -1;
	/**
	 * 睡眠状态开始
	 */
	public static final int SLEEP_TYPE_SLEEP_NODE = 0;
	/**
	 * 手动退出睡眠
	 */
	public static final int SLEEP_TYPE_SLEEP_BREAK = 1;
	/**
	 * 韵中呼叫打点(静止)
	 */
	public static final int SLEEP_TYPE_WAKE_UP_SIT = 1;
	/**
	 * 韵中呼叫打点(走)
	 */
	public static final int SLEEP_TYPE_WAKE_UP_WALK = 2;
	/**
	 * 韵中呼叫打点(跑)
	 */
	public static final int SLEEP_TYPE_WAKE_UP_RUN = 3;
	/**
	 * 轻度睡眠
	 */
	public static final int SLEEP_TYPE_LIGHT_SLEEP = 11;
	/**
	 * 深度睡眠
	 */
	public static final int SLEEP_TYPE_DEEP_SLEEP = 12;
	/**
	 * 未佩戴手环
	 */
	public static final int SLEEP_TYPE_NOT_WORN = 13;

}
