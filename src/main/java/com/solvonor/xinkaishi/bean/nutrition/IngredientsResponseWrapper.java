/*
 * Maps a response whose "items" array holds ingredients into a list of IngredientDetails, which
 * starts as an empty list when the key is absent.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IngredientsResponseWrapper implements Serializable {
    @Expose
    @SerializedName("items")
    List<IngredientDetails> ingredients = new ArrayList<>();

    public List<IngredientDetails> getIngredients() {
        return ingredients;
    }

    public IngredientsResponseWrapper setIngredients(List<IngredientDetails> ingredients) {
        this.ingredients = ingredients;
        return this;
    }
}
