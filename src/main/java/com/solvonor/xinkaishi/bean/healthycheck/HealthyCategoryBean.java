/*
 * Pairs a question category with its questions, each a HealthyQuesBean with its options;
 * HealthyRecordBean holds a list of these.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyCategoryBean implements Serializable {

	@Expose
	public List<HealthyQuesBean> healthyQuesBeanList = new ArrayList<>();

	@Expose
	public QuesCategory quesCategory;
}
