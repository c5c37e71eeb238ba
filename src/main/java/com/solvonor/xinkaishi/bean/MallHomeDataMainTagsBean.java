/*
 * One main tag with an int id, a name and an image URL, read from JSON into public fields.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallHomeDataMainTagsBean implements Serializable {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("imgUrl")
    public String imgUrl;
}
