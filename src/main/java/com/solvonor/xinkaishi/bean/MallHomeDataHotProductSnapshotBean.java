/*
 * Price and stock snapshot. Prices and stock arrive as strings, while scorePrice is an int that
 * reads 0 when its key is absent.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallHomeDataHotProductSnapshotBean implements Serializable {
    @Expose
    @SerializedName("originalPrice")
    public String originalPrice;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("stock")
    public String stock;
    @Expose
    @SerializedName("scorePrice")
    public int scorePrice;
}
