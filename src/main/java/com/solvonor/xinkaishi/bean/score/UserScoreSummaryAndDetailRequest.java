/*
 * Holds the parameters of a score query: two flags choose whether the detail list and the summary
 * list are included, and page picks the page of results. Each setter returns this, for example new
 * UserScoreSummaryAndDetailRequest().setUserScoreDetailList(true).setPage(1).
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserScoreSummaryAndDetailRequest implements Serializable {

    /**
     * The flags use the same JSON keys as the lists in UserScoreSummaryAndDetail but are booleans;
     * unset, they are false and page is 0.
     */
    @Expose
    @SerializedName("userScoreDetailList")
    boolean userScoreDetailList;
    @Expose
    @SerializedName("userScoreSummaryList")
    boolean userScoreSummaryList;
    @Expose
    @SerializedName("page")
    int page;

    public boolean isUserScoreDetailList() {
        return userScoreDetailList;
    }

    public boolean isUserScoreSummaryList() {
        return userScoreSummaryList;
    }

    public UserScoreSummaryAndDetailRequest setUserScoreSummaryList(boolean userScoreSummaryList) {
        this.userScoreSummaryList = userScoreSummaryList;
        return this;
    }

    public UserScoreSummaryAndDetailRequest setUserScoreDetailList(boolean userScoreDetailList) {
        this.userScoreDetailList = userScoreDetailList;
        return this;
    }

    public int getPage() {
        return page;
    }

    public UserScoreSummaryAndDetailRequest setPage(int page) {
        this.page = page;
        return this;
    }
}
