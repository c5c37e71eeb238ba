/*
 * Combines one HealthyBriefly summary with per-category details; the detail list starts empty, so
 * a missing key does not leave null.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyCategoryInfo implements Serializable {

	@Expose
	public HealthyBriefly healthyBriefly;

	@Expose
	public List<HealthyCategoryDetail> healthyCategoryDetailList = new ArrayList<>();
}
