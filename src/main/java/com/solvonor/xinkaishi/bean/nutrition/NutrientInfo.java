/*
 * Holds one name/amount pair, used both as a nutrition detail entry and as a recipe material, and
 * joins the two into one display string.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NutrientInfo implements Serializable {
    @Expose
    @SerializedName("name")
    String nutrientName = "";

    @Expose
    @SerializedName("amount")
    String nutrientAmount = "";

    public String getNutrientName() {
        return nutrientName;
    }

    public NutrientInfo setNutrientName(String nutrientName) {
        this.nutrientName = nutrientName;
        return this;
    }

    public String getNutrientAmount() {
        return nutrientAmount;
    }

    public NutrientInfo setNutrientAmount(String nutrientAmount) {
        this.nutrientAmount = nutrientAmount;
        return this;
    }

    /**
     * @return nutrientName + nutrientAmount, or an empty string if there is no name
     */
    public String print() {
        // Joins the two parts with no separator, so name "Iron" and amount "3mg" give "Iron3mg".
        // An empty or null name gives "" whatever the amount is.
        return TextUtils.isEmpty(nutrientName) ?
                "" :
                nutrientName + nutrientAmount;
    }
}
