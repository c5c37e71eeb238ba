/*
 * A creation time held as a long, with items kept as a raw string; both are read by Gson.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HealthyMonthDetail implements Serializable {

	@Expose
	public long created;

	@Expose
	public String items;

}
