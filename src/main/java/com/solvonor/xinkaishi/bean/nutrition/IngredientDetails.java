/*
 * Holds one ingredient as Gson reads it from JSON: id, name, description, image, category, a
 * Yes/No/Might verdict with a reason for each of four groups (pregnant, breastfeeding,
 * confinement, baby), nutrition details and related recipes. Gson fills the fields by their
 * @SerializedName keys. A key missing from the JSON leaves the field initializer in place, so
 * strings start empty, verdicts start at No, and the list and nutrition wrapper start non-null.
 * Each setter returns this, so an instance can be built by hand with chained calls.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IngredientDetails implements Serializable {

    /**
     * Three-valued verdict that Gson reads from a JSON string matching a constant name, such as
     * "Might".
     */
    public enum Eatable {
        Might,
        No,
        Yes
    }

    @Expose
    @SerializedName("id")
    String id = "";

    @Expose
    @SerializedName("name")
    String name = "";

    @Expose
    @SerializedName("description")
    String description = "";

    @Expose
    @SerializedName("imgUrl")
    String imgUrl = "";

    @Expose
    @SerializedName("category")
    String categoryName = "";

    /**
     * Each verdict defaults to No, so a missing key reads as not edible rather than null. The
     * reason string beside each verdict defaults to empty.
     */
    @Expose
    @SerializedName("pregnantEdible")
    Eatable pregnantEdible = Eatable.No;

    @Expose
    @SerializedName("pregnantEdibleReason")
    String pregnantEdibleReason = "";

    @Expose
    @SerializedName("breastFeedingEdible")
    Eatable breastFeedingEdible = Eatable.No;

    @Expose
    @SerializedName("breastFeedingEdibleReason")
    String breastFeedingEdibleReason = "";

    @Expose
    @SerializedName("confinementEdible")
    Eatable confinementEdible = Eatable.No;

    @Expose
    @SerializedName("confinementEdibleReason")
    String confinementEdibleReason = "";

    @Expose
    @SerializedName("babyEdible")
    Eatable babyEdible = Eatable.No;

    @Expose
    @SerializedName("babyEdibleReason")
    String babyEdibleReason = "";

    /**
     * Holds the "nutritionalInfo" object. Its list of name/amount entries lives inside
     * NutritionInfoWrapper.
     */
    @Expose
    @SerializedName("nutritionalInfo")
    NutritionInfoWrapper nutritionInfoWrapper = new NutritionInfoWrapper();

    @Expose
    @SerializedName("recipes")
    List<Recipe> recipes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public IngredientDetails setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public IngredientDetails setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public IngredientDetails setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Returns the literal "img/url" when imgUrl is null or empty, so this getter never returns an
     * empty or null string. setImgUrl stores its argument unchanged, so the check happens on every
     * read.
     */
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ?
                "img/url" :
                imgUrl;

    }

    public IngredientDetails setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public IngredientDetails setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public Eatable getPregnantEdible() {
        return pregnantEdible;
    }

    public IngredientDetails setPregnantEdible(Eatable pregnantEdible) {
        this.pregnantEdible = pregnantEdible;
        return this;
    }

    public Eatable getBreastFeedingEdible() {
        return breastFeedingEdible;
    }

    public IngredientDetails setBreastFeedingEdible(Eatable breastFeedingEdible) {
        this.breastFeedingEdible = breastFeedingEdible;
        return this;
    }

    public Eatable getConfinementEdible() {
        return confinementEdible;
    }

    public IngredientDetails setConfinementEdible(Eatable confinementEdible) {
        this.confinementEdible = confinementEdible;
        return this;
    }

    public Eatable getBabyEdible() {
        return babyEdible;
    }

    public IngredientDetails setBabyEdible(Eatable babyEdible) {
        this.babyEdible = babyEdible;
        return this;
    }

    public String getPregnantEdibleReason() {
        return pregnantEdibleReason;
    }

    public IngredientDetails setPregnantEdibleReason(String pregnantEdibleReason) {
        this.pregnantEdibleReason = pregnantEdibleReason;
        return this;
    }

    public String getBreastFeedingEdibleReason() {
        return breastFeedingEdibleReason;
    }

    public IngredientDetails setBreastFeedingEdibleReason(String breastFeedingEdibleReason) {
        this.breastFeedingEdibleReason = breastFeedingEdibleReason;
        return this;
    }

    public String getConfinementEdibleReason() {
        return confinementEdibleReason;
    }

    public IngredientDetails setConfinementEdibleReason(String confinementEdibleReason) {
        this.confinementEdibleReason = confinementEdibleReason;
        return this;
    }

    public String getBabyEdibleReason() {
        return babyEdibleReason;
    }

    public IngredientDetails setBabyEdibleReason(String babyEdibleReason) {
        this.babyEdibleReason = babyEdibleReason;
        return this;
    }

    public NutritionInfoWrapper getNutritionInfoWrapper() {
        return nutritionInfoWrapper;
    }

    public IngredientDetails setNutritionInfoWrapper(NutritionInfoWrapper nutritionInfoWrapper) {
        this.nutritionInfoWrapper = nutritionInfoWrapper;
        return this;
    }

    /**
     * Returns the list held by this object, so changes the caller makes to it show up here.
     */
    public List<Recipe> getRecipes() {
        return recipes;
    }

    public IngredientDetails setRecipes(List<Recipe> recipes) {
        this.recipes = recipes;
        return this;
    }
}
