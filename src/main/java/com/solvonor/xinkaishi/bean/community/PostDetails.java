/*
 * Holds per-viewer data about a post, such as saved state, like detail, favorite id, score and
 * role, each under the JSON key of the same name. The fields are package-private with no
 * accessors, so Gson fills them by reflection.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.score.UserScore;

import java.io.Serializable;

public class PostDetails implements Serializable {

    @Expose
    @SerializedName("isSaved")
    boolean isSaved;

    @Expose
    @SerializedName("likeDetail")
    LikeDetail likeDetail;

    @Expose
    @SerializedName("favoriteId")
    String favoriteId;

    @Expose
    @SerializedName("pregnancyInfo")
    String pregnancyInfo;

    @Expose
    @SerializedName("isIdol")
    boolean isIdol;

    @Expose
    @SerializedName("userScore")
    UserScore userScore;

    @Expose
    @SerializedName("userRole")
    String userRole;

}
