/*
 * Holds a start and an end Date, the span between them in milliseconds, and a day number taken
 * from the end time. The static getDayFromDate and getDateFromDay convert between a Date and that
 * day number, which DataHistorySports also uses.
 */
package ixdevia.desaysportspatternts;

import java.util.Calendar;
import java.util.Date;

/**
 * 运动时间
 */
public class DataTime {
	
	/**
	 * Stored as the span when the end is not after the start, for example a start at 10:00 and an
	 * end at 09:00.
	 */
	private final int WRONG_TIME = -1001;//数据错误
	
	public DataTime(Date start_time, Date end_time){
		setStartTime(start_time);
		setDay(end_time);
		// An end time of 0 ms means there is no end: the end time stays null and the span stays 0,
		// though the day number is still taken from it. end_time must not be null.
		if(end_time.getTime() != 0){
			setEndTime(end_time);
			if(end_time.getTime() > start_time.getTime()){
				setDataLong(end_time.getTime() - start_time.getTime());
			} else {
				setDataLong(WRONG_TIME);
			}
		}
	}
	
	private long data_long = 0;
	private void setDataLong(long long_time){
		data_long = long_time;
	}
	public long getDataLong(){
		return data_long;
	}
	
	/**
	 * 运动开始时间
	 */
	private Date data_start_time;
	private void setStartTime(Date start_time){
		data_start_time = start_time;
	}
	public Date getStartTime(){
		return data_start_time;
	}
	
	/**
	 * 运动结束时间
	 */
	private Date data_end_time;
	public void setEndTime(Date end_time){
		data_end_time = end_time;
	}
	public Date getEndTime(){
		return data_end_time;
	}
	
	/**
	 * 运动日期
	 */
	private long data_day;
	private void setDay(Date data_date){
		data_day = getDayFromDate(data_date);
	}
	public long getDay(){
		return data_day;
	}
	/**
	 * 运用当前公历年份，将Date形式时间转换成long
	 * @param mDate
	 * @return
	 */
	public static long getDayFromDate(Date mDate){
		// Example: day 32 of 2024 gives 2024 * 365 + 32 = 738792.
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(mDate);
		int year = mCalendar.get(Calendar.YEAR);
		int day = mCalendar.get(Calendar.DAY_OF_YEAR);
		return year * 365 + day;
	}
	
	/**
	 * Reverses getDayFromDate: 738792 / 365 = 2024 and 738792 % 365 = 32. The result keeps the
	 * current time of day from Calendar.getInstance.
	 */
	public static Date getDateFromDay(long day_value){
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR, (int) day_value / 365);
		mCalendar.set(Calendar.DAY_OF_YEAR, (int) day_value % 365);
		return mCalendar.getTime();
	}
	
	private static long ONE_DAY = 1000 * 60 * 60 * 24;
	
}
