/*
 * Wraps the list of categories read from the JSON key items.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityCategoryList implements Serializable {

    @Expose
    @SerializedName("items")
    List<CommunityCategory> categoryList;

    public CommunityCategoryList() {
        categoryList = new ArrayList<>();
    }

    public List<CommunityCategory> getCategoryList() {
        return categoryList;
    }

    /**
     * Inserts a CommunityCategoryAll at index 0 unless an equal one (empty id and the same name)
     * is already present, so repeated calls add it only once. This changes the stored list itself.
     */
    public List<CommunityCategory> getCategoryListWithAll() {
        if (!categoryList.contains(new CommunityCategoryAll())) {
            categoryList.add(0, new CommunityCategoryAll());
        }

        return categoryList;
    }

    public CommunityCategoryList setCategoryList(List<CommunityCategory> categoryList) {
        this.categoryList = categoryList;
        return this;
    }
}
