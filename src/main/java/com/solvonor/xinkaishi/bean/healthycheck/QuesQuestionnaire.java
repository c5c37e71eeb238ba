/*
 * One question with its id, text, category id, a multiple flag held in OneZero, and an integer
 * type.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.util.gson.OneZero;

import java.io.Serializable;

public class QuesQuestionnaire implements Serializable {

    /**
     * quesType holds SINGLE_CHOICE or INPUT; SINGLE_CHOICE is the field default, which Gson keeps
     * when the key is missing.
     */
    public static final int SINGLE_CHOICE = 1;
    public static final int INPUT = 2;

	@Expose
	public long id;

	@Expose
	public String question;

	@Expose
	public OneZero multiple;

	@Expose
	public Long quesCategoryId;

	@Expose
	public int quesType = SINGLE_CHOICE;
}
