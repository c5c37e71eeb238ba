/*
 * Gson model for a list of babies, taken from the JSON "items" array; the list starts empty, so a
 * reply without "items" gives an empty list.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BabyListResponse implements Serializable {

    @SerializedName("items")
    @Expose
    List<Baby> babies = new ArrayList<>();

    public List<Baby> getBabies() {
        return babies;
    }

    public BabyListResponse setBabies(List<Baby> babies) {
        this.babies = babies;

        return this;
    }
}
