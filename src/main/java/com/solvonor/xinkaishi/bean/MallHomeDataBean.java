/*
 * Holds the mall home payload: score, cart counts, creation and update times, hot products, main
 * tags, style config and banner info, each mapped from JSON into public fields.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallHomeDataBean implements Serializable {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("score")
    public int score;

    @Expose
    @SerializedName("cartSnapshot")
    public MallHomeDataCartSnapshotBean cartSnapshot;
    @Expose
    @SerializedName("created")
    public long created;
    @Expose
    @SerializedName("updated")
    public long updated;
    @Expose
    @SerializedName("hotProducts")
    public List<MallHomeDataHotProductBean> hotProducts;
    @Expose
    @SerializedName("mainTags")
    public List<MallHomeDataMainTagsBean> mainTags;

    /**
     * This nested "data" object carries only the style config and is separate from the outer
     * MallHomeBean data.
     */
    @Expose
    @SerializedName("data")
    public MallHomeConfigDateBean data;
    @Expose
    @SerializedName("bannerInfo")
    public MallHomeDataBannerInfoBean bannerInfo;

}
