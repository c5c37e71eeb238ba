/*
 * Holds one nutrient as Gson reads it: id, name, image, description, and the ingredients and
 * recipes linked to it. Field initializers give the values that a missing key leaves in place, and
 * every setter returns this for chaining.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NutrientDetails implements Serializable {

    @Expose
    @SerializedName("id")
    String id = "";

    @Expose
    @SerializedName("name")
    String name = "";

    @Expose
    @SerializedName("imgUrl")
    String imgUrl = "";

    /**
     * Unlike the other strings, the description defaults to fixed non-empty text, which stays in
     * place when the JSON has no "description" key.
     */
    @Expose
    @SerializedName("description")
    String description = "Sample description text";

    @Expose
    @SerializedName("ingredients")
    List<IngredientDetails> ingredients = new ArrayList<>();

    @Expose
    @SerializedName("recipes")
    List<Recipe> recipes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public NutrientDetails setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public NutrientDetails setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Falls back to the literal "img/url" for a null or empty imgUrl, the same rule that
     * IngredientDetails and Recipe use.
     */
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ?
                "img/url" :
                imgUrl;

    }

    public NutrientDetails setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public NutrientDetails setDescription(String description) {
        this.description = description;
        return this;
    }

    public List<IngredientDetails> getIngredients() {
        return ingredients;
    }

    public NutrientDetails setIngredients(List<IngredientDetails> ingredients) {
        this.ingredients = ingredients;
        return this;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public NutrientDetails setRecipes(List<Recipe> recipes) {
        this.recipes = recipes;
        return this;
    }
}
