/*
 * One banner entry read from JSON. Apart from type and id, every field, including the times,
 * disabled and displayOrder, is kept as a string.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;

import java.io.Serializable;

public class MallHomeDataTopBannerBean implements Serializable {

/**
 * Community is the default for objects built in code. A JSON value matching no constant is read as
 * null and overwrites it.
 */
@Expose
@SerializedName("type")
public ActionTypeEnum type = ActionTypeEnum.Community;


@Expose
@SerializedName("id")
public int id;
@Expose
@SerializedName("objId")
public String objId;
@Expose
@SerializedName("startTime")
public String startTime;
@Expose
@SerializedName("endTime")
public String endTime;
@Expose
@SerializedName("url")
public String url;


@Expose
@SerializedName("disabled")
public String disabled;
@Expose
@SerializedName("displayOrder")
public String displayOrder;
@Expose
@SerializedName("imageUrl")
public String imageUrl;


}
