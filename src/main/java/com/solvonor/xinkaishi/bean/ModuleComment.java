/*
 * Holds one comment in a module's thread as a Gson-mapped bean, with its author, time, text and
 * nested replies. The same type can also stand as a header row built around a dashboard item or a
 * recipe. dashboardItem, recipe and isHeader carry no Gson annotations, and the two header
 * constructors are what set them. Setters return this so calls can be chained. getReplies sorts
 * the reply list in place by created on every call, so callers always see replies in ascending
 * created order.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModuleComment implements Serializable {
    @SerializedName("id")
    @Expose
    String id = "";

    @SerializedName("userId")
    @Expose
    String userId = "";

    @SerializedName("parentId")
    @Expose
    String parentId = "";

    @SerializedName("created")
    @Expose
    long created;

    @SerializedName("content")
    @Expose
    String content = "";

    @SerializedName("userInfo")
    @Expose
    UserInfo userInfo = new UserInfo();

    /**
     * The Java name is replies but the JSON key is items; the list keeps the order it arrived in
     * until getReplies sorts it.
     */
    @SerializedName("items")
    @Expose
    List<ModuleComment> replies = new ArrayList<>();

    /**
     * Stays an empty object for ordinary comments; only the dashboard constructor or
     * setDashboardItem replaces it.
     */
    private DashboardItemV2 dashboardItem = new DashboardItemV2();

    private Recipe recipe = new Recipe();


    private boolean isHeader;


    public ModuleComment() {
    }

    /**
     * Builds a header row for a dashboard item; id, content, replies and the other fields keep
     * their empty defaults.
     */
    public ModuleComment(DashboardItemV2 dashboardItem) {
        this.dashboardItem = dashboardItem;

        isHeader = true;
    }

    public ModuleComment(Recipe recipe) {
        this.recipe = recipe;
        isHeader = true;
    }

    public String getId() {
        return id;
    }

    public ModuleComment setId(String id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ModuleComment setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public ModuleComment setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getCreated() {
        return created;
    }

    public ModuleComment setCreated(long created) {
        this.created = created;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ModuleComment setContent(String content) {
        this.content = content;
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ModuleComment setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public List<ModuleComment> getReplies() {
        // Sorts the stored list itself, not a copy, so a list handed to setReplies is reordered
        // too; replies must not be null here. Collections.sort is stable, so entries with equal
        // created values keep their arrival order. Example: created values 30, 10, 20 come back as
        // 10, 20, 30.
        Collections.sort(replies, new Comparator<ModuleComment>() {
            @Override
            public int compare(ModuleComment lhs, ModuleComment rhs) {
                // A three-way compare on created. Comparing the two longs avoids subtracting them,
                // because the difference could overflow an int result.
                return lhs.getCreated() < rhs.getCreated() ? -1
                        : (lhs.getCreated() == rhs.getCreated() ? 0 : 1);
            }
        });
        return replies;
    }

    public ModuleComment setReplies(List<ModuleComment> replies) {
        this.replies = replies;
        return this;
    }

    public DashboardItemV2 getDashboardItem() {
        return dashboardItem;
    }

    public ModuleComment setDashboardItem(DashboardItemV2 dashboardItem) {
        this.dashboardItem = dashboardItem;

        return this;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public ModuleComment setHeader(boolean header) {
        isHeader = header;
        return this;
    }

}
