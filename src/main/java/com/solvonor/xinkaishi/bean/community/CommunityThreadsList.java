/*
 * Holds a page of community posts in two lists, the regular items and the hot-and-essence items,
 * plus a list of hot topics, all filled from JSON and all starting empty.
 */
package com.solvonor.xinkaishi.bean.community;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.community.topic.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityThreadsList implements Serializable {

    @Expose
    @SerializedName("items")
    public List<CommunityThreadDetails> threadsList = new ArrayList<>();

    @Expose
    @SerializedName("hotAndEssenceItems")
    public List<CommunityThreadDetails> hotAndEssenceItems = new ArrayList<>();

    /**
     * Picks the regular posts for one category. A null or empty category id means no filter and
     * returns threadsList itself, not a copy, so changes to the result change this object.
     * Otherwise it builds a new list of each post whose getCategoryById() equals the given
     * category. With three posts in categories A, B and A, and category A passed, the result holds
     * the first and third.
     */
    @NonNull
    public List<CommunityThreadDetails> getCuratedThreadsList(@NonNull CommunityCategory category) {
        List<CommunityThreadDetails> toReturn = new ArrayList<>();
        if (TextUtils.isEmpty(category.id))
            toReturn = threadsList;
        else for (CommunityThreadDetails thread : threadsList)
            if (thread.getThread().getCategoryById().equals(category))
                toReturn.add(thread);
        return toReturn;
    }

    public List<CommunityThreadDetails> getThreadsList() {
        return threadsList;
    }

    public CommunityThreadsList setThreadsList(List<CommunityThreadDetails> threadsList) {
        this.threadsList = threadsList;
        return this;
    }

    public List<CommunityThreadDetails> getHotAndEssenceItems() {
        return hotAndEssenceItems;
    }

    public CommunityThreadsList setHotAndEssenceItems(List<CommunityThreadDetails> hotAndEssenceItems) {
        this.hotAndEssenceItems = hotAndEssenceItems;
        return this;
    }

    public boolean isEmpty() {
        return threadsList.isEmpty() && hotAndEssenceItems.isEmpty();
    }

    @Expose
    public List<Topic> hotTopics = new ArrayList<>();
}
