/*
 * One answer option of a question, with its score, tips, group, item text and advice.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuesOption implements Serializable {

	@Expose
	public long id;

	@Expose
	public String option;

	/**
	 * A Long, so it is null when absent, while the int fields default to 0.
	 */
	@Expose
	public Long quesQuestionnaireId;

	@Expose
	public int score;

	@Expose
	public String optionTips;

	@Expose
	public int optionGroup;

	@Expose
	public String optionItem;

	@Expose
	public String advice;
}
