/*
 * Holds one alarm as an enabled flag, a time text and a repeat-cycle text, all stored unparsed;
 * each field has a public setter and getter and is also visible within the package.
 */
package ixdevia.desaysportspatternts;

public class IxdeviaAlarm {
	String alarm_time;
	String cycle_time;
	boolean enable = false;
	
	public IxdeviaAlarm(boolean mEnable, String mCycleTime, String mAlarmTime){
		setAlarmTime(mAlarmTime);
		setCycleTime(mCycleTime);
		setEnable(mEnable);
	}
	
	public void setAlarmTime(String mAlarmTime){
		alarm_time = mAlarmTime;
	}
	
	public void setCycleTime(String mCycleTime){
		cycle_time = mCycleTime;
	}
	
	public void setEnable(boolean isEnable){
		enable = isEnable;
	}
	
	public String getAlarmTime(){
		return alarm_time;
	}
	
	public String getCycleTime(){
		return cycle_time;
	}
	
	public boolean getEnable(){
		return enable;
	}
}
