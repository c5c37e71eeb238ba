/*
 * Wraps the saved recipes that arrive under the JSON key items. The list starts empty; setItems
 * stores the given list itself and returns this for chaining.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SavedRecipesList implements Serializable {
    @SerializedName("items")
    @Expose
    List<Recipe> items = new ArrayList<>();

    public List<Recipe> getItems() {
        return items;
    }

    public SavedRecipesList setItems(List<Recipe> items) {
        this.items = items;
        return this;
    }
}
