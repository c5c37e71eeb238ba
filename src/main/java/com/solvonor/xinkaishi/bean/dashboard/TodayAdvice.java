/*
 * One advice entry in DashboardResponseWrapperV2.todayAdvice: text, an image URL and an integer
 * target type.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TodayAdvice implements Serializable {
	
	@Expose
	public String advice;
	@Expose
	public String imgUrl;
	@Expose
	public int targetType;

}
