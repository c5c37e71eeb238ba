/*
 * Gson model for the list of advice category names taken from the JSON "items" array, with a
 * helper that prepends the all-categories label.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdviceCategoryList implements Serializable{

    public static final String ADVICE_CATEGORY_ALL = "所有";
    @SerializedName("items")
    @Expose
    List<String> categoryList = new ArrayList<>();

    public List<String> getCategoryList() {
        return categoryList;
    }

    public List<String> getCategoryListWithAll() {
        // Inserts the label at the front only once and changes the stored list itself, so repeat
        // calls add no duplicates and getCategoryList includes the label afterwards.
        if (!categoryList.contains(ADVICE_CATEGORY_ALL)) {
            categoryList.add(0, ADVICE_CATEGORY_ALL);
        }

        return categoryList;
    }

    public AdviceCategoryList setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;

        return this;
    }

}
