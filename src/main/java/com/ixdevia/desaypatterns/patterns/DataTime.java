/*
 * Describes a time span: start and end Dates, their difference in milliseconds, and a day number
 * taken from the end Date. The static pair getDayFromDate and getDateFromDay converts between a
 * Date and that year * 365 + day-of-year number, which other classes use to key records by day.
 */
package com.ixdevia.desaypatterns.patterns;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间 数据实体类
 */

public class DataTime {
    private  Date data_start_time;
    private  Date data_end_time;
    /**
     * Stays 0 when the end Date is the epoch, and becomes -1001 (WRONG_TIME) when the end is not
     * after the start.
     */
    private long data_long = 0L;
    private long data_day ;
    private final int WRONG_TIME = -1001;
    /**
     * 86,400,000 milliseconds, computed in int arithmetic, which the value fits.
     */
    private static long ONE_DAY = (60*60*24*1000) ;

    /**
     * The end Date must be non-null, and the start Date must be non-null unless the end is epoch
     * zero. An end at epoch zero leaves data_end_time null and data_long at 0, while the day is
     * still computed from that epoch Date.
     */
    public DataTime( Date mDateStartTime,Date mDateEndTime){
        setStartTime(mDateStartTime);
        setDay(mDateEndTime);
        if (mDateEndTime.getTime() != 0L) {
            setEndTime(mDateEndTime);
            // Example: a start of 1000 ms and an end of 61000 ms give 60000; equal Dates give
            // WRONG_TIME.
            if (mDateEndTime.getTime()>mDateStartTime.getTime()) {
                setDataLong(mDateEndTime.getTime() - mDateStartTime.getTime());
            }else {
                setDataLong(WRONG_TIME);
            }
        }
    }

    private void setDataLong(long sports_long) {
        this.data_long = sports_long;
    }

    public long getDataLong(){
        return data_long ;
    }

    private void setStartTime(Date data_start_time){
        this.data_start_time = data_start_time;
    }

    public Date getStartTime(){
        return data_start_time;
    }

    public void setEndTime(Date data_end_time){
        this.data_end_time = data_end_time;
    }

    public Date getEndTime(){
        return data_end_time;
    }

    private void setDay(Date data_date){
        this.data_day = getDayFromDate(data_date);
    }

    public long getDay(){
        return data_day;
    }

    public static long getDayFromDate(Date mDate){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(mDate);
        int year;
        int yearOfDay;
        year = mCalendar.get(Calendar.YEAR);
        yearOfDay = mCalendar.get(Calendar.DAY_OF_YEAR);
        // Example: day 10 of 2020 gives 2020 * 365 + 10 = 737310.
        return year * 365 + yearOfDay ;
    }

    public static Date getDateFromDay(long day){
        Calendar mCalendar = Calendar.getInstance();
        // The cast applies to day before the division, so 737310 gives year 2020 and day-of-year
        // 10. Fields not set here, such as the time of day, keep the current clock's values.
        mCalendar.set(Calendar.YEAR, (int) day / 365);
        mCalendar.set(Calendar.DAY_OF_YEAR, (int) day % 365);
        return mCalendar.getTime();
    }


    @Override
    public String toString() {
        return "DataTime{" +
                "data_start_time=" + data_start_time +
                ", data_end_time=" + data_end_time +
                ", data_long=" + data_long +
                ", data_day=" + data_day +
                ", WRONG_TIME=" + WRONG_TIME +
                '}';
    }
}
