/*
 * Wraps one QuesOption with a selected flag and child options of the same type, so options form a
 * tree that can nest to any depth; selected and children start non-null.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.util.gson.OneZero;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyOptionBean implements Serializable {

	@Expose
	public QuesOption quesOption;

	@Expose
	public OneZero selected = new OneZero();

	@Expose
	public List<HealthyOptionBean> children = new ArrayList<>();
}
