/*
 * Pairs a product's details with its price and stock snapshot, each given as a nested JSON object.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallHomeDataHotProductBean implements Serializable {
    @Expose
    @SerializedName("product")
    public MallHomeDataHotProductsBean product;
    @Expose
    @SerializedName("snapshot")
    public MallHomeDataHotProductSnapshotBean snapshot;
}
