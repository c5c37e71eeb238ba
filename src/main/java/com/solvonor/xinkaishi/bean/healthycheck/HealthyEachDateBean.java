/*
 * One date's health-check result as read by Gson: that day's summary, advice entries, a score
 * detail and a list of weekly summaries. Both lists start empty, so an absent key leaves them
 * empty.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyEachDateBean implements Serializable {

	@Expose
	public HealthyBriefly healthyBriefly;

	@Expose
	public List<QuesAdvice> quesAdvice = new ArrayList<>();

	@Expose
	public UserScoreDetail userScoreDetail;

	@Expose
	public List<HealthyBriefly> weeklyHealthyBriefly = new ArrayList<>();
}
