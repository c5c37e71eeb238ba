/*
 * Option tips paired with advice text, read by Gson under the same field names.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuesAdvice implements Serializable {

	@Expose
	public String optionTips;

	@Expose
	public String advice;
}
