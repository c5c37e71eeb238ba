/*
 * Groups the mall home banners with a bannerInterval value, both read from JSON into public
 * fields.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallHomeDataBannerInfoBean implements Serializable {
    @Expose
    @SerializedName("bannerInterval")
    public int bannerInterval;
    @Expose
    @SerializedName("banners")
    public List<MallHomeDataTopBannerBean> banners;
}
