/*
 * Maps one item in a pregnancy news category from JSON. It carries a title, a note, source and
 * image links, a click target, and two day ranges: one measured against the pregnancy date and one
 * against the baby's birth date.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PregnancyNewItem implements Serializable {
    @SerializedName("id")
    @Expose
    public String id = "";
    @SerializedName("categoryId")
    @Expose
    public int categoryId;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("sourceUrl")
    @Expose
    public String sourceUrl;
    @SerializedName("note")
    @Expose
    public String note;
    /**
     * The four day bounds arrive as longs in whatever units the server sends; nothing here checks
     * that a start comes before its end.
     */
    @SerializedName("pregnancyDateStartDay")
    @Expose
    public long pregnancyDateStartDay;
    @SerializedName("pregnancyDateEndDay")
    @Expose
    public long pregnancyDateEndDay;
    @SerializedName("babyBirthDateStartDay")
    @Expose
    public long babyBirthDateStartDay;
    @SerializedName("babyBirthDateEndDay")
    @Expose
    public long babyBirthDateEndDay;
    @SerializedName("imgUrl")
    @Expose
    public String imgUrl;
    @SerializedName("clickModuleURL")
    @Expose
    public String clickModuleURL;
    @SerializedName("enabled")
    @Expose
    public int enabled;
    @SerializedName("indexNum")
    @Expose
    public int indexNum;
    @SerializedName("created")
    @Expose
    public long created;
    @SerializedName("updated")
    @Expose
    public long updated;

}
