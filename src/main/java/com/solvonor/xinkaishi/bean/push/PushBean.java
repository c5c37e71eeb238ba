/*
 * Holds one push notification payload as Gson maps it from JSON: the alert text, a PushType naming
 * the kind of push, and target values such as a post id, web URL, coupon id or coin grant. Every
 * field carries @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still reads and
 * writes them.
 */
package com.solvonor.xinkaishi.bean.push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushBean {

    @SerializedName("alert")
    @Expose
    private String alert;
    @SerializedName("type")
    @Expose
    private PushType type;
    @SerializedName("postId")
    @Expose
    private String postId;

    @SerializedName("webUrl")
    @Expose
    private String webUrl;

    @SerializedName("jgMessgeId")
    @Expose
    String jgMessgeId;

    @Expose
    @SerializedName("couponId")
    private String couponId;


    @Expose
    @SerializedName("grantHeartCoin")
    private String grantHeartCoin;

    @Expose
    public String inboxItemId;
    @Expose
    public long created;
    @Expose
    public String id;

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public PushType getType() {
        return type;
    }

    public void setType(PushType type) {
        this.type = type;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getJgMessgeId() {
        return jgMessgeId;
    }

    public void setJgMessgeId(String jgMessgeId) {
        this.jgMessgeId = jgMessgeId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getGrantHeartCoin() {
        return grantHeartCoin;
    }

    public void setGrantHeartCoin(String grantHeartCoin) {
        this.grantHeartCoin = grantHeartCoin;
    }
}
