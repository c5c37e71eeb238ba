/*
 * Daily activity summary for one user: step counts and durations for aerobic, walking and running
 * activity, plus daily totals and an upload flag. The constructor turns the Date into a day number
 * with DataTime.getDayFromDate and stores every other argument as given. All setters are private,
 * so an instance is fixed once built. The totals are passed in separately and are not summed from
 * the three categories.
 */
package ixdevia.desaysportspatternts;

import java.util.Date;

/**
 * 历史运动数据
 */
public class DataHistorySports {
	
	/**
	 * In the arguments each category gives steps before duration (aerobic, walk, run, total),
	 * while the setter calls run in another order; that order does not matter because each setter
	 * writes only its own field. Durations are in minutes, as the field notes say.
	 */
	public DataHistorySports(String account, Date day, boolean isSync, int aerobic_steps, int aerobic_long, int walk_steps, int walk_long, int run_steps, int run_long, int total_steps, int total_long){
		setAerobicSportsLong(aerobic_long);
		setAerobicSportsSteps(aerobic_steps);
		setRunSportsLong(run_long);
		setRunSportsSteps(run_steps);
		setWalkSportsLong(walk_long);
		setWalkSportsSteps(walk_steps);
		setTotalSportsLong(total_long);
		setTotalSportsSteps(total_steps);
		setUserAccount(account);
		// Day 32 of 2024 is stored as 2024 * 365 + 32 = 738792, the same number DataTime.getDay
		// gives for an end time on that day, so records can be matched by day.
		setSportsDay(DataTime.getDayFromDate(day));
		setSync(isSync);
	}
	
	/**
	 * Upload flag; its setter is private, so it cannot change after construction.
	 */
	private boolean isSync = false;
	private void setSync(boolean isSync){
		this.isSync = isSync;
	}
	
	public boolean getSync(){
		return isSync;
	}
	
	/**
	 * 有氧运动时长(分钟)
	 */
	private int aerobic_sports_long = 0;
	/**
	 * 有氧运动步数
	 */
	private int aerobic_sports_steps = 0;
	/**
	 * 跑步运动时长(分钟)
	 */
	private int run_sports_long = 0;
	/**
	 * 跑步运动步数
	 */
	private int run_sports_steps = 0;
	/**
	 * 步行运动时长(分钟)
	 */
	private int walk_sports_long = 0;
	/**
	 * 步行运动步数
	 */
	private int walk_sports_steps = 0;
	/**
	 * 当日运动总时长(分钟)
	 */
	private int total_sports_long = 0;
	/**
	 * 当日运动总步数
	 */
	private int total_sports_steps = 0;
	/**
	 * 所属用户
	 */
	private String user_account;
	/**
	 * 运动日期
	 */
	private long sports_day = 0;
	
	/**
	 * 获取有氧运动时长
	 * @return
	 */
	public int getAerobicSportsLong(){
		return aerobic_sports_long;
	}
	
	/**
	 * 设置有氧运动时长
	 */
	private void setAerobicSportsLong(int aerobic_long){
		aerobic_sports_long = aerobic_long;
	}
	
	/**
	 * 获取有氧运动步数
	 * @return
	 */
	public int getAerobicSportsSteps(){
		return aerobic_sports_steps;
	}
	
	/**
	 * 设置有氧运动步数
	 */
	private void setAerobicSportsSteps(int aerobic_steps){
		aerobic_sports_steps = aerobic_steps;
	}
	
	/**
	 * 获取跑步运动时长
	 * @return
	 */
	public int getRunSportsLong(){
		return run_sports_long;
	}
	
	/**
	 * 设置跑步运动时长
	 */
	private void setRunSportsLong(int run_long){
		run_sports_long = run_long;
	}
	
	/**
	 * 获取跑步运动步数
	 * @return
	 */
	public int getRunSportsSteps(){
		return run_sports_steps;
	}
	
	/**
	 * 设置跑步运动步数
	 */
	private void setRunSportsSteps(int run_steps){
		run_sports_steps = run_steps;
	}
	
	/**
	 * 获取运动日期
	 * @return
	 */
	public long getSportsDay(){
		return sports_day;
	}
	
	/**
	 * 设置运动日期
	 */
	private void setSportsDay(long day){
		sports_day = day;
	}
	
	/**
	 * 获取总运动时长
	 * @return
	 */
	public int getTotalSportsLong(){
		return total_sports_long;
	}
	
	/**
	 * 设置总运动时长
	 */
	private void setTotalSportsLong(int total_long){
		total_sports_long = total_long;
	}
	
	/**
	 * 获取总运动步数
	 * @return
	 */
	public int getTotalSportsSteps(){
		return total_sports_steps;
	}
	
	/**
	 * 设置总运动步数
	 */
	private void setTotalSportsSteps(int total_steps){
		total_sports_steps = total_steps;
	}
	
	/**
	 * 获取所属用户
	 * @return
	 */
	public String getUserAccount(){
		return user_account;
	}
	
	/**
	 * 设置所属用户
	 */
	private void setUserAccount(String account){
		user_account = account;
	}
	
	/**
	 * 获取步行运动时长
	 * @return
	 */
	public int getWalkSportsLong(){
		return walk_sports_long;
	}
	
	/**
	 * 设置步行运动时长
	 */
	private void setWalkSportsLong(int walk_long){
		walk_sports_long = walk_long;
	}
	
	/**
	 * 获取步行步数
	 * @return
	 */
	public int getWalkSportsSteps(){
		return walk_sports_steps;
	}
	
	/**
	 * 设置步行步数
	 */
	private void setWalkSportsSteps(int walk_steps){
		walk_sports_steps = walk_steps;
	}

}
