/*
 * A profile bundle for one user as read from JSON: the User, counts, score, relationship flags and
 * extra details. Nested objects are created up front so none of them starts null.
 */
package com.solvonor.xinkaishi.bean.user;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.bean.score.UserScore;

import java.io.Serializable;

public class UserDetails implements Serializable {
    @Expose
    public User user = new User();

    @Expose
    public UserSummary summary = new UserSummary();

    /**
     * Starts true while isMyFan starts false, so when both keys are absent the two flags differ.
     */
    @Expose
    public boolean isMyIdol = true;

    @Expose
    public boolean isMyFan;

    @Expose
    public UserScore userScore = new UserScore();

    @Expose
    public String pregnancyInfo;

    /**
     * An int flag rather than a boolean, starting at 0.
     */
    @Expose
    public int needBindPhone = 0;

    @Expose
    public int isBindingWechat;

    @Expose
    public String invitationLink = "";

    /**
     * Defaults to 6 when the JSON gives no value.
     */
    @Expose
    public int pregnancyWeeks = 6;      // 怀孕周数

    @Expose

    public String email;            // 邮箱
}
