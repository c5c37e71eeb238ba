/*
 * Bundles a score response: the user, their UserScore, per-rule summaries, a page of detail
 * records, activities, tomorrow's sign-in reward and a sign-in action item. Three derived methods
 * walk userScoreSummaryList: getTotoalScore sums each summary's total, getUnfinishedTasks counts
 * summaries still below their cap, and getUserScoreSummaryByType finds the first summary of a rule
 * type.
 */
package com.solvonor.xinkaishi.bean.score;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.user.User;

import java.util.ArrayList;
import java.util.List;

public class UserScoreSummaryAndDetail {
    /**
     * The lists start empty so the loops below can run when a key is missing. This one has only a
     * getter, so it is filled from JSON or by changing the returned list.
     */
    @Expose
    @SerializedName("activities")
    List<ActivityInfo> activityInfos = new ArrayList<>();

    public List<ActivityInfo> getActivityInfos() {
        return activityInfos;
    }

    @Expose
    @SerializedName("userScore")
    UserScore userScore;

    public UserScore getUserScore() {
        return userScore;
    }

    public UserScoreSummaryAndDetail setUserScore(UserScore userScore) {
        this.userScore = userScore;
        return this;
    }

    @Expose
    @SerializedName("userScoreDetailList")
    List<UserScoreDetail> userScoreDetailList = new ArrayList<>();

    public List<UserScoreDetail> getUserScoreDetailList() {
        return userScoreDetailList;
    }

    public void setUserScoreDetailList(List<UserScoreDetail> userScoreDetailList) {
        this.userScoreDetailList = userScoreDetailList;
    }

    @Expose
    @SerializedName("tomorrowSignInScore")
    int tomorrowSignInScore;

    public int getTomorrowSignInScore() {
        return tomorrowSignInScore;
    }

    public UserScoreSummaryAndDetail setTomorrowSignInScore(int tomorrowSignInScore) {
        this.tomorrowSignInScore = tomorrowSignInScore;
        return this;
    }

    @Expose
    @SerializedName("user")
    User user;

    public User getUser() {
        return user;
    }

    public UserScoreSummaryAndDetail setUser(User user) {
        this.user = user;
        return this;

    }

    @Expose
    @SerializedName("userScoreSummaryList")
    List<UserScoreSummary> userScoreSummaryList = new ArrayList<>();

    public List<UserScoreSummary> getUserScoreSummaryList() {
        return userScoreSummaryList;
    }

    public UserScoreSummaryAndDetail setUserScoreSummaryList(List<UserScoreSummary> userScoreSummaryList) {
        this.userScoreSummaryList = userScoreSummaryList;
        return this;
    }

    /**
     * Sums totalScore over all summaries and returns 0 for a null or empty list; for example,
     * totals of 5, 10 and 0 give 15. It reads only the summaries, not userScore.
     */
    public int getTotoalScore() {
        int totalScore = 0;
        // Only this method checks for null; the other two loops assume the list is non-null.
        if (userScoreSummaryList != null) {
            for (UserScoreSummary userScoreSummary : userScoreSummaryList) {
                totalScore += userScoreSummary.getTotalScore();
            }
        }
        return totalScore;
    }

    @Expose
    @SerializedName("signInActionitem")
    ActionItem signInActionitem;

    public ActionItem getSignInActionitem() {
        return signInActionitem;
    }

    public void setSignInActionitem(ActionItem signInActionitem) {
        this.signInActionitem = signInActionitem;
    }

    public int getUnfinishedTasks() {
        int result = 0;
        // Without a null check, a null list from JSON null or setUserScoreSummaryList(null) throws
        // NullPointerException. Example: totals against caps of 10/10, 3/5 and 0/0 count one
        // unfinished task, since 0 >= 0 is finished.
        for (UserScoreSummary userScoreSummary : userScoreSummaryList) {
            if (!userScoreSummary.isScoreFinished()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Enum constants are singletons, so == compares by constant. Returns the first match, or null
     * when none matches; a null argument matches any summary whose type was read as null.
     */
    public UserScoreSummary getUserScoreSummaryByType(ScoreRuleIncreaseType scoreRuleIncreaseType) {
        for (UserScoreSummary userScoreSummary : userScoreSummaryList) {
            if (scoreRuleIncreaseType == userScoreSummary.getScoreRuleIncreaseType()) {
                return userScoreSummary;
            }
        }
        return null;

    }

}
