/*
 * Maps one pregnancy news category from JSON, with its id, name, flags, timestamps and the list of
 * items under it.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PregnancyNew implements Serializable {
    @SerializedName("id")
    @Expose
    public String id = "";
    @SerializedName("name")
    @Expose
    public String name = "";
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
    /**
     * The Java field is newList but the JSON key is newsList; its empty default leaves it non-null
     * when the key is absent.
     */
    @SerializedName("newsList")
    @Expose
    public List<PregnancyNewItem> newList = new ArrayList<>();
}
