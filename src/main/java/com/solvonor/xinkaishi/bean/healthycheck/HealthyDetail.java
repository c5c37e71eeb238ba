/*
 * Identifies one answer by the ids of its summary, category, option and questionnaire, plus the
 * answer text; unlike the classes around it, it is not Serializable.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

public class HealthyDetail {

	@Expose
	public long healthyBrieflyId;
	@Expose
	public long quesCategoryId;
	@Expose
	public long quesOptionId;
	@Expose
	public long quesQuestionnaireId;
	@Expose
	public String answer;

	/**
	 * Equality uses only the four ids, so two details that differ just in answer are equal and
	 * collapse to one in a HashSet or as map keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HealthyDetail that = (HealthyDetail) o;

		if (healthyBrieflyId != that.healthyBrieflyId) return false;
		if (quesCategoryId != that.quesCategoryId) return false;
		if (quesOptionId != that.quesOptionId) return false;
		return quesQuestionnaireId == that.quesQuestionnaireId;

	}

	@Override
	public int hashCode() {
		// Folds each long into an int by XORing its high and low halves, as Long.hashCode does,
		// then combines them with the multiplier 31 over the same four ids that equals compares,
		// so equal objects always get equal hashes.
		int result = (int) (healthyBrieflyId ^ (healthyBrieflyId >>> 32));
		result = 31 * result + (int) (quesCategoryId ^ (quesCategoryId >>> 32));
		result = 31 * result + (int) (quesOptionId ^ (quesOptionId >>> 32));
		result = 31 * result + (int) (quesQuestionnaireId ^ (quesQuestionnaireId >>> 32));
		return result;
	}
}
