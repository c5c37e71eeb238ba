/*
 * Wraps the saved community threads that arrive under the JSON key items. The list starts empty;
 * setItems stores the given list itself and returns this for chaining.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.community.CommunityThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SavedThreadsList implements Serializable {
    @SerializedName("items")
    @Expose
    List<CommunityThread> items = new ArrayList<>();

    public List<CommunityThread> getItems() {
        return items;
    }

    public SavedThreadsList setItems(List<CommunityThread> items) {
        this.items = items;
        return this;
    }
}
