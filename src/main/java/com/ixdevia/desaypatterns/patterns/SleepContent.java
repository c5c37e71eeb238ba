/*
 * Holds one sleep record's start time, detail string and end time; only the constructor sets them,
 * as every setter is private, and getters read them back.
 */
package com.ixdevia.desaypatterns.patterns;

import java.util.Date;

public class SleepContent {
	private String sleep_Detail;

	private Date start_time;

	private Date end_time;

	/**
	 * Arguments are stored as passed, with no null check and no check that end comes after start.
	 */
	public SleepContent(Date start_time, String sleep_Detail, Date end_time) {
		setSleepContent(sleep_Detail);
		setStartTime(start_time);
		setEndTime(end_time);
	}

	private void setSleepContent(String sleep_Detail) {
		this.sleep_Detail = sleep_Detail;
	}

	public String getSleepDetail() {
		return sleep_Detail;
	}

	private void setStartTime(Date start_time) {
		this.start_time = start_time;
	}

	public Date getStartTime() {
		return start_time;
	}

	private void setEndTime(Date end_time) {
		this.end_time = end_time;
	}

	public Date getEndTime() {
		return end_time;
	}
}
