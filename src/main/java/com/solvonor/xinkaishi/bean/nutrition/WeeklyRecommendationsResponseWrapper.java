package com.solvonor.xinkaishi.bean.nutrition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recipes recommended for a week (of pregnancy, or of the baby's age once born) with the
 * week's description. The list starts empty.
 */
public class WeeklyRecommendationsResponseWrapper implements Serializable {
    /**
     * 0 when the answer has no week.
     */
    @Expose
    @SerializedName("week")
    int week;
    @Expose
    @SerializedName("description")
    String description;
    @Expose
    @SerializedName("items")
    List<Recipe> recipeList = new ArrayList<>();

    public int getWeek() {
        return week;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The list itself, so changes through it change this object.
     */
    public List<Recipe> getRecipeList() {
        return recipeList;
    }
}
