/*
 * Bundles a sleep detail string with its start and end times. The values are fixed by the
 * constructor, whose arguments run start, detail, end.
 */
package ixdevia.desaysportspatternts;

import java.util.Date;

/**
 * 睡眠内容
 *
 * 内容分为，睡眠详情，睡眠开始时间，睡眠结束时间
 */
public class SleepContent {
	
	private String sleep_Detail;
	private void setSleepContent(String sleepStr) {
		sleep_Detail = sleepStr;
	}
	public String getSleepDetail() {
		return sleep_Detail;
	}
	
	private Date start_time;
	private void setStartTime(Date val) {
		start_time = val;
	}
	public Date getStartTime() {
		return start_time;
	}
	
	private Date end_time;
	private void setEndTime(Date val) {
		end_time = val;
	}
	public Date getEndTime() {
		return end_time;
	}
	
	public SleepContent(Date timeStart, String detail, Date timeEnd) {
		setSleepContent(detail);
		setStartTime(timeStart);
		setEndTime(timeEnd);
	}
	
}
