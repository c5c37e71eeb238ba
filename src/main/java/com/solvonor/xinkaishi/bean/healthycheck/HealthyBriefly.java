/*
 * Gson-read summary for one date and user; totalScore is an Integer that can be null, while
 * ranking defaults to 0.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HealthyBriefly implements Serializable {

	@Expose
	public String theDate;
	@Expose
	public String userId;
	@Expose
	public Integer totalScore;
	@Expose
	public int ranking;
}
