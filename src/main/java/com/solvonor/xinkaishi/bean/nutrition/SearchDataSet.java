package com.solvonor.xinkaishi.bean.nutrition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a nutrition search: matching recipes, nutrients and ingredients. The lists start
 * empty, so a new instance is an empty result.
 */
public class SearchDataSet implements Serializable {
    /**
     * A result without one of these keys keeps that list empty rather than null.
     */
    @Expose
    @SerializedName("recipes")
    List<Recipe> recipeList = new ArrayList<>();
    @Expose
    @SerializedName("nutrients")
    List<NutrientDetails> nutrientList = new ArrayList<>();
    @Expose
    @SerializedName("ingredients")
    List<IngredientDetails> ingredientDetailsList = new ArrayList<>();

    /**
     * The getters return the lists themselves, so changes through them change this result.
     */
    public List<Recipe> getRecipeList() {
        return recipeList;
    }

    public List<NutrientDetails> getNutrientList() {
        return nutrientList;
    }

    public List<IngredientDetails> getIngredientDetailsList() {
        return ingredientDetailsList;
    }
}
