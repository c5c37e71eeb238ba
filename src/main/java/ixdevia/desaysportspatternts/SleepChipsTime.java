/*
 * Wraps a sleep start time together with a day number used to group sleep into days.
 */
package ixdevia.desaysportspatternts;

import java.util.Calendar;
import java.util.Date;

/**
 * 封装，作为睡眠的时间包装，用在获取最近7天。
 */
public class SleepChipsTime {
	private Date data_start_time;
	private long data_day;
	private static long DAY_OFFSET = 4 * 3600 * 1000;
	
	private void setStartTime(Date Time) {
		data_start_time = Time;
	}
	
	public Date getStartTime() {
		return data_start_time;
	}
	
	private void setDay(Date Time) {
		data_day = getDayFromDate(Time);
	}
	
	public long getDay() {
		return data_day;
	}
	
	public SleepChipsTime(Date time) {
		setStartTime(time);
		setDay(new Date(time.getTime()));
	}
	
	/**
	 * 得到天数。
	 * 
	 * @param date
	 * @return
	 */
	public static long getDayFromDate(Date date) {
		// Shifts the time 4 hours forward before reading the year and day of year in the default
		// zone, so 21:00 counts toward the next day. The key is 365 × year + day of year; e.g. day
		// 10 of year Y gives 365Y + 10.
		long day_offset = date.getTime() + DAY_OFFSET;
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(day_offset));
		long Year = mCalendar.get(Calendar.YEAR);
		long Day = mCalendar.get(Calendar.DAY_OF_YEAR);
		long Day_Now = 365 * Year + Day;
		return Day_Now;
	}
}
