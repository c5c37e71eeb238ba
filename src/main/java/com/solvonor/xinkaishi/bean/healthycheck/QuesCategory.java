/*
 * A question category that carries only a name, read by Gson.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuesCategory implements Serializable {

	@Expose
	public String name;
}
