/*
 * Maps a response whose "items" array holds nutrients into a list of NutrientDetails, which starts
 * as an empty list when the key is absent.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NutrientsResponseWrapper implements Serializable {
    @Expose
    @SerializedName("items")
    List<NutrientDetails> nutrients = new ArrayList<>();

    public List<NutrientDetails> getNutrients() {
        return nutrients;
    }

    public NutrientsResponseWrapper setNutrients(List<NutrientDetails> nutrients) {
        this.nutrients = nutrients;
        return this;
    }
}
