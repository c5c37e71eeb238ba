/*
 * Top-level health-check record: questions grouped by category and a list of weekly summaries,
 * both starting empty so that a missing key gives an empty list.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyRecordBean implements Serializable {

	@Expose
	public List<HealthyCategoryBean> healthyCategoryBeanList = new ArrayList<>();

	@Expose
	public List<HealthyBriefly> weeklyHealthyBriefly = new ArrayList<>();
}
