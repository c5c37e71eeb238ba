/*
 * Groups share settings by target, with one ShareAppAcquiesceBean each under the wechat, moments,
 * qq, qzone and weibo keys plus an acquiesce entry. None has a default, so an absent key leaves
 * its field null.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareAppBean implements Serializable {

    @SerializedName("wechat")
    @Expose
    public ShareAppAcquiesceBean wechat;
    @SerializedName("moments")
    @Expose
    public ShareAppAcquiesceBean moments;
    @SerializedName("qq")
    @Expose
    public ShareAppAcquiesceBean qq;
    @SerializedName("qzone")
    @Expose
    public ShareAppAcquiesceBean qzone;
    @SerializedName("weibo")
    @Expose
    public ShareAppAcquiesceBean weibo;
    @SerializedName("acquiesce")
    @Expose
    public ShareAppAcquiesceBean acquiesce;
}
