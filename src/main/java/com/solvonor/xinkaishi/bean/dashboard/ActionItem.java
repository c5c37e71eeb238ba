package com.solvonor.xinkaishi.bean.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Something the user can tap that leads somewhere: a dashboard shortcut, banner, inbox message,
 * push notification or score task. type says where (ActionDomain.getActionMapping), objId which
 * thread/user/topic/product, url the page for URL and Product types.
 */
public class ActionItem implements Serializable {

    /** Inbox message id (markAsRead) or the item's own id. */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * null when the JSON has no type or, under Gson's default enum handling, a value matching no
     * constant.
     */
    @Expose
    @SerializedName("type")
    private ActionTypeEnum type;
    /**
     * Read for the URL and Product types.
     */
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("itemName")
    private String itemName;
    /** Push message id, reported back when the notification is opened. */
    @Expose
    @SerializedName("jgMessgeId")
    private String jgMessgeId;

    /**
     * These are public fields and the ones above are private behind getters; Gson fills both kinds
     * by the keys shown.
     */
    @Expose
    @SerializedName("objId")
    public String objId;
    @Expose
    @SerializedName("commentId")
    public String commentId;
    @Expose
    @SerializedName("couponId")
    public String couponId;
    /** Text shown with the action, for example the heart coins granted. */
    @Expose
    @SerializedName("alter")
    public String alter;

    public String getId() {
        return id;
    }

    public ActionTypeEnum getType() {
        return type;
    }

    /**
     * The setters let code build or change an item before acting on it.
     */
    public void setType(ActionTypeEnum type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getJgMessgeId() {
        return jgMessgeId;
    }
}
