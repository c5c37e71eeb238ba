/*
 * Wraps only the hot product list, under the same "hotProducts" key that MallHomeDataBean uses.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallHomeDataHotProductListBean implements Serializable {
    @Expose
    @SerializedName("hotProducts")
    public List<MallHomeDataHotProductBean> hotProducts;
}
