package com.solvonor.xinkaishi.bean;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Wrapper for the "items" array of posts.
 */
public class CommunityThreadsList implements Serializable {

    @SerializedName("items")
    @Expose
    List<CommunityThreadDetails> threadsList = Lists.newArrayList();


    /**
     * For the "all" filter the held list itself is returned, not a copy, so callers changing it
     * change this object. Other filters build a new list of posts whose category equals the
     * filter.
     */
    public List<CommunityThreadDetails> getCuratedThreadsList(Context context, CommunityCategory filter) {
        List<CommunityThreadDetails> toReturn = Lists.newArrayList();

        // Compared by equals, so any category with null id and the "all" name counts as all.
        if (new CommunityCategoryAll().equals(filter)) return threadsList;

        for (CommunityThreadDetails threadDetails : threadsList) {
            if (threadDetails.getThread().getCategoryById(context).equals(filter)) toReturn.add(threadDetails);
        }

        return toReturn;
    }

    public List<CommunityThreadDetails> getThreadsList() {
        return threadsList;
    }

    public CommunityThreadsList setThreadsList(List<CommunityThreadDetails> threadsList) {
        this.threadsList = threadsList;
        return this;
    }
}
