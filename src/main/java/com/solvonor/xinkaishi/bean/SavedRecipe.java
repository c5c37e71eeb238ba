package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;

/**
 * Saved item whose "data" JSON payload is a recipe.
 */
public class SavedRecipe extends SavedItem {

    @SerializedName("data")
    @Expose
    Recipe recipe = new Recipe();

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
