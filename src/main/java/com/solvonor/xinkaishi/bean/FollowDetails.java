/*
 * Serializable bundle for a follow list: the int values titleRes and emptyStrRes, a User, and a
 * FollowType choosing one of four list kinds.
 */
package com.solvonor.xinkaishi.bean;

import com.solvonor.xinkaishi.bean.user.User;

import java.io.Serializable;

public class FollowDetails implements Serializable {

    private int titleRes;
    private User user;
    private FollowType followType;
    private int emptyStrRes;

    public FollowDetails(int titleRes, User user, FollowType followType, int emptyStrRes) {
        this.titleRes = titleRes;
        this.user = user;
        this.followType = followType;
        this.emptyStrRes = emptyStrRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * This setter, setUser and setFollowType return this so they can be chained after the
     * constructor.
     */
    public FollowDetails setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public User getUser() {
        return user;
    }

    public FollowDetails setUser(User user) {
        this.user = user;
        return this;
    }

    public FollowType getFollowType() {
        return followType;
    }

    public FollowDetails setFollowType(FollowType followType) {
        this.followType = followType;
        return this;
    }

    public int getEmptyStrRes() {
        return emptyStrRes;
    }

    /**
     * Unlike the other setters, this one returns void, so it can only end a chain as a separate
     * statement.
     */
    public void setEmptyStrRes(int emptyStrRes) {
        this.emptyStrRes = emptyStrRes;
    }

    /**
     * Enum constants serialize by name, so renaming a constant breaks reading FollowDetails
     * objects that were serialized earlier.
     */
    public enum FollowType implements Serializable {
        MyFans, MyFollows, OtherFans, OtherFollows
    }
}
