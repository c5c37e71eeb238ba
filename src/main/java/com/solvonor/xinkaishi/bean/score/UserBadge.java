/*
 * Links a user to an awarded badge by user id and badge id, with the display and grantMode values
 * as the JSON gives them; every field is public and mapped by Gson.
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBadge implements Serializable {
    @Expose
    @SerializedName("userId")
    public String userId;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("badgeId")
    public long badgeId;
    @Expose
    @SerializedName("display")
    public String display;
    @Expose
    @SerializedName("grantMode")
    public int grantMode;
}
