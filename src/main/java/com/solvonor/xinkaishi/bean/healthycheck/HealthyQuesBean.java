/*
 * Pairs one question with its top-level option beans and an answer string; HealthyCategoryBean
 * groups these by category.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyQuesBean implements Serializable {

	@Expose
	public QuesQuestionnaire questionnaire;

	@Expose
	public List<HealthyOptionBean> quesOptionList = new ArrayList<>();

	@Expose
	public String answer;
}
