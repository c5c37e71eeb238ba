/*
 * Per-category detail with a count, id, image, name and option items, as listed in
 * HealthyCategoryInfo.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthyCategoryDetail implements Serializable {

	@Expose
	public int count;

	@Expose
	public long id;

	@Expose
	public String imgUrl;

	/**
	 * Has no Expose, so a Gson built to require Expose neither reads nor writes it.
	 */
	public String optionItemStr;

	@Expose
	public List<String> optionItem = new ArrayList<>();

	@Expose
	public String name;

}
