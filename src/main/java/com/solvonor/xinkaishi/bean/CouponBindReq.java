/*
 * Request body for binding a coupon, serialized by Gson from a url, an optional boxed id and a
 * sign string.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponBindReq implements Serializable {

    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("id")
    public Long id;
    @Expose
    @SerializedName("sign")
    public String sign;

    /**
     * Sets only url. Both id and sign stay null until assigned.
     */
    public CouponBindReq(String url) {
        this.url = url;
    }
}
