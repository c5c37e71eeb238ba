/*
 * Wraps the "details" array of a "nutritionalInfo" object as a list of NutrientInfo entries.
 * IngredientDetails and Recipe each hold one of these, and the list starts empty.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NutritionInfoWrapper implements Serializable {

    @Expose
    @SerializedName("details")
    List<NutrientInfo> nutrientInfoList = new ArrayList<>();

    public List<NutrientInfo> getNutrientInfoList() {
        return nutrientInfoList;
    }

    public NutritionInfoWrapper setNutrientInfoList(List<NutrientInfo> nutrientInfoList) {
        this.nutrientInfoList = nutrientInfoList;
        return this;
    }
}
