/*
 * Product record read from JSON into public fields, covering identity, prices, stock, sales,
 * ordering and images. Prices are kept as strings and counts as ints.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallHomeDataHotProductsBean implements Serializable {
    /**
     * The id is a string here, while MallHomeDataMainTagsBean and MallHomeDataBean use int ids.
     */
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("deleted")
    public boolean deleted;
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("code")
    public String code;
    @Expose
    @SerializedName("sellingPrice")
    public String sellingPrice;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("addInStock")
    public int addInStock;
    /**
     * A boxed Boolean, unlike deleted, so an absent shelfState stays null rather than false; check
     * for null before unboxing.
     */
    @Expose
    @SerializedName("shelfState")
    public Boolean shelfState;
    @Expose
    @SerializedName("salesVolume")
    public int salesVolume;
    @Expose
    @SerializedName("link")
    public String link;
    @Expose
    @SerializedName("inStock")
    public int inStock;

    @Expose
    @SerializedName("sorting")
    public int sorting;
    @Expose
    @SerializedName("limitLevel")
    public int limitLevel;
    @Expose
    @SerializedName("priceUnit")
    public String priceUnit;
    @Expose
    @SerializedName("marketPrice")
    public String marketPrice;
    @Expose
    @SerializedName("priceSuffix")
    public String priceSuffix;

    @Expose
    @SerializedName("productCode")
    public String productCode;
    @Expose
    @SerializedName("scoreBase")
    public int scoreBase;
    /**
     * Stays null when the key is absent, since it has no initializer.
     */
    @Expose
    @SerializedName("imgList")
    public List<String> imgList;
}
