/*
 * Holds a start time and a day key that the constructor computes once from a copy of that time.
 * getDayFromDate shifts the time forward four hours before it reads the default-calendar year and
 * day of year, so a time from 20:00 on counts toward the next day.
 */
package com.ixdevia.desaypatterns.patterns;

import java.util.Calendar;
import java.util.Date;

public class SleepChipsTime {
	private static long DAY_OFFSET = 4 * 60 * 60 * 1000;
	private Date data_start_time; // 数据开始时间
	private long data_day;// 数据对应的日期编号，由年份*365加年内天数得到

	public SleepChipsTime(Date start_time) {
		setStartTime(start_time);
		setDay(new Date(start_time.getTime()));
	}

	private void setStartTime(Date start_time) {
		data_start_time = start_time;
	}

	public Date getStartTime() {
		return data_start_time;
	}

	private void setDay(Date data_date) {
		this.data_day = getDayFromDate(data_date);
	}

	public long getDay() {
		return data_day;
	}

	public static long getDayFromDate(Date mDate) {
		
		// Example: 21:30 on day 100 reads as 01:30 on day 101, giving year * 365 + 101.
		long time = mDate.getTime() + DAY_OFFSET;
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(time));
		int year = mCalendar.get(Calendar.YEAR);
		int yearOfDay = mCalendar.get(Calendar.DAY_OF_YEAR);
		
		return year * 365 + yearOfDay;
	}
	
}
