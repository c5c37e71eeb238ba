package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Wrapper for the "items" array of categories.
 */
public class CommunityCategoryList implements Serializable {

    @SerializedName("items")
    @Expose
    List<CommunityCategory> categoryList = Lists.newArrayList();


    public List<CommunityCategory> getCategoryList() {
        return categoryList;
    }

    /**
     * Mutates the held list: inserts the "all" entry at index 0 once; repeat calls find it by
     * equals and do not add it again.
     */
    public List<CommunityCategory> getCategoryListWithAll() {
        CommunityCategoryAll all = new CommunityCategoryAll();
        if (!categoryList.contains(all)) {
            categoryList.add(0, all);
        }
        return categoryList;
    }

    public CommunityCategoryList setCategoryList(List<CommunityCategory> categoryList) {
        this.categoryList = categoryList;
        return this;
    }
}
