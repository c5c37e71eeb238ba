/*
 * Pairs a badge definition with the user's record of it, read from nested JSON objects under badge
 * and userBadge; either one is null when its key is absent.
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBadgeBean implements Serializable {
    @Expose
    @SerializedName("badge")
    public Badge badge;
    @Expose
    @SerializedName("userBadge")
    public UserBadge userBadge;
}
