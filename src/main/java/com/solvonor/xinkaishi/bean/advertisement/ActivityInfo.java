/*
 * Describes one advertising or campaign entry as parsed from JSON: where it links, which display
 * slot shows it, its image, and the time window and flags that decide whether it may appear.
 * Equality and hashing cover only a subset of the fields. The static getValidInfo scans a list of
 * entries and picks the first one that is live at the current moment.
 */
package com.solvonor.xinkaishi.bean.advertisement;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.util.Logging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ActivityInfo implements Serializable {

    private static final String TAG = "ActivityInfo";

    @Expose
    @SerializedName("activityLinkUrl")
    public String activityLinkUrl;

    @Expose
    @SerializedName("adModule")
    public AdModule adModule;

    @Expose
    @SerializedName("description")
    public String description;

    /**
     * Mapped apart from description, and it takes no part in equals or hashCode.
     */
    @Expose
    @SerializedName("desc")
    public String desc;

    /**
     * getValidInfo compares both endTime and startTime with System.currentTimeMillis, so they are
     * epoch milliseconds. Both bounds count as inside the window.
     */
    @Expose
    @SerializedName("endTime")
    public long endTime;

    @Expose
    @SerializedName("imgType")
    public AdImgType imgType;

    @Expose
    @SerializedName("imgUrl")
    public String imgUrl;

    @Expose
    @SerializedName("isNewUser")
    public int isNewUser;

    @Expose
    @SerializedName("isPhoneVerified")
    public int isPhoneVerified;

    @Expose
    @SerializedName("startTime")
    public long startTime;

    /**
     * Only the value 1 passes the check in getValidInfo. Any other number, including the default
     * 0, keeps the entry from being picked.
     */
    @Expose
    @SerializedName("enabled")
    public int enabled;

    /**
     * Starts as Other, so an entry built with the default constructor has that type until
     * something sets another.
     */
    @Expose
    @SerializedName("type")
    public AdType type = AdType.Other;

    @Expose
    @SerializedName("objId")
    public String objId="";

    /**
     * It has no Gson annotations. Like desc, type and objId, it takes no part in equals or
     * hashCode.
     */
    public String nativeImgUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityInfo that = (ActivityInfo) o;

        if (endTime != that.endTime) return false;
        if (isNewUser != that.isNewUser) return false;
        if (isPhoneVerified != that.isPhoneVerified) return false;
        if (startTime != that.startTime) return false;
        if (enabled != that.enabled) return false;
        if (activityLinkUrl != null ? !activityLinkUrl.equals(that.activityLinkUrl) : that.activityLinkUrl != null)
            return false;
        if (adModule != that.adModule) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (imgType != that.imgType) return false;
        return imgUrl != null ? imgUrl.equals(that.imgUrl) : that.imgUrl == null;

    }

    @Override
    public int hashCode() {
        int result = activityLinkUrl != null ? activityLinkUrl.hashCode() : 0;
        result = 31 * result + (adModule != null ? adModule.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (imgType != null ? imgType.hashCode() : 0);
        result = 31 * result + (imgUrl != null ? imgUrl.hashCode() : 0);
        result = 31 * result + isNewUser;
        result = 31 * result + isPhoneVerified;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + enabled;
        return result;
    }

    @Override
    public String toString() {
        return "ActivityInfo{" +
                "activityLinkUrl='" + activityLinkUrl + '\'' +
                ", adModule=" + adModule +
                ", description='" + description + '\'' +
                ", desc='" + desc + '\'' +
                ", endTime=" + endTime +
                ", imgType=" + imgType +
                ", imgUrl='" + imgUrl + '\'' +
                ", isNewUser=" + isNewUser +
                ", isPhoneVerified=" + isPhoneVerified +
                ", startTime=" + startTime +
                ", enabled=" + enabled +
                ", type=" + type +
                ", objId='" + objId + '\'' +
                ", nativeImgUrl='" + nativeImgUrl + '\'' +
                '}';
    }


    /**
     * Returns the first entry whose start and end times enclose now, whose imgUrl is non-empty and
     * whose enabled is 1. It returns null when nothing matches or when the list is null or empty.
     * Example: with now at 1500, an entry with startTime 1000, endTime 2000, an imgUrl and enabled
     * 1 is returned; one with endTime 1400 is skipped. When several entries are live, list order
     * decides which one wins.
     */
    public static ActivityInfo getValidInfo(@NonNull ArrayList<ActivityInfo> list) {
        if (list != null && !list.isEmpty()) {
            Logging.d(TAG, "list size = " + list.size());
            for (ActivityInfo info : list) {
                // The clock is read again for each entry, so one scan may test entries against
                // slightly different instants.
                long mCurrentTimeStamp = System.currentTimeMillis();
                if (info.startTime <= mCurrentTimeStamp && info.endTime >= mCurrentTimeStamp
                        && !TextUtils.isEmpty(info.imgUrl) && info.enabled == 1) {
                    Logging.d(TAG, "info = " + info.toString());
                    return info;
                }
            }
        }
        return null;
    }
}
