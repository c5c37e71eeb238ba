/*
 * Holds one recipe as Gson reads it: text and image, nutrients, servings and times, materials,
 * seasoning, steps, nutrition details, category, the current user's saved, liked and noted flags,
 * like and comment counts, and the comments themselves. Field initializers give the values a
 * missing key leaves in place, so the lists and nutrition wrapper are non-null by default.
 * getMaterialStrings turns each material into a display string through NutrientInfo.print. equals
 * and hashCode treat two recipes as the same when id and name match, and setters return this for
 * chaining.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.ModuleComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Recipe implements Serializable {

    @Expose
    @SerializedName("id")
    String recipeId = "";

    @Expose
    @SerializedName("name")
    String recipeName = "";

    @Expose
    @SerializedName("description")
    String recipeDesc = "";

    @Expose
    @SerializedName("imgUrl")
    String imgUrl = "";

    @Expose
    @SerializedName("nutrients")
    List<NutrientDetails> nutrientsList = new ArrayList<>();

    /**
     * The JSON key "userNoted" fills commented. In the same way, "noteCnt" fills commentsCount and
     * "items" fills comments, so search by key rather than by field name.
     */
    @Expose
    @SerializedName("userNoted")
    boolean commented;

    @Expose
    @SerializedName("userLiked")
    boolean liked;

    @Expose
    @SerializedName("servings")
    int servings;

    @Expose
    @SerializedName("prepareMinutes")
    int prepareMinutes;

    @Expose
    @SerializedName("cookingMinutes")
    int cookingMinutes;

    @Expose
    @SerializedName("webUrl")
    String webUrl = "";

    @Expose
    @SerializedName("materials")
    List<NutrientInfo> materials = new ArrayList<>();

    @Expose
    @SerializedName("seasoning")
    String seasoning = "";

    @Expose
    @SerializedName("steps")
    List<RecipeStep> steps = new ArrayList<>();

    @Expose
    @SerializedName("nutritionalInfo")
    NutritionInfoWrapper nutritionInfoWrapper = new NutritionInfoWrapper();

    @Expose
    @SerializedName("category")
    String category = "";

    @Expose
    @SerializedName("isSaved")
    boolean isSaved;

    @Expose
    @SerializedName("noteCnt")
    int commentsCount =0;

    @Expose
    @SerializedName("likes")
    int likesCount = 0;

    @Expose
    @SerializedName("items")
    List<ModuleComment> comments = new ArrayList<>();

    private boolean isHeaderView;

    public String getRecipeId() {
        return recipeId;
    }

    public Recipe setRecipeId(String recipeId) {
        this.recipeId = recipeId;
        return this;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public Recipe setRecipeName(String recipeName) {
        this.recipeName = recipeName;
        return this;
    }

    public String getRecipeDesc() {
        return recipeDesc;
    }

    public Recipe setRecipeDesc(String recipeDesc) {
        this.recipeDesc = recipeDesc;
        return this;
    }

    /**
     * Same fallback as the other beans: a null or empty imgUrl yields the literal "img/url".
     */
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ?
                "img/url" :
                imgUrl;
    }

    public Recipe setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public List<NutrientDetails> getNutrientsList() {
        return nutrientsList;
    }

    public Recipe setNutrientsList(List<NutrientDetails> nutrientsList) {
        this.nutrientsList = nutrientsList;
        return this;
    }

    public int getServings() {
        return servings;
    }

    public Recipe setServings(int servings) {
        this.servings = servings;
        return this;
    }

    public int getPrepareMinutes() {
        return prepareMinutes;
    }

    public Recipe setPrepareMinutes(int prepareMinutes) {
        this.prepareMinutes = prepareMinutes;
        return this;
    }

    public int getCookingMinutes() {
        return cookingMinutes;
    }

    public Recipe setCookingMinutes(int cookingMinutes) {
        this.cookingMinutes = cookingMinutes;
        return this;
    }

    /**
     * Adds the two times, so 10 minutes of preparation and 25 of cooking give 35.
     */
    public int getCookingDuration() {
        return prepareMinutes + cookingMinutes;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public Recipe setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public List<NutrientInfo> getMaterials() {
        return materials;
    }

    public Recipe setMaterials(List<NutrientInfo> materials) {
        this.materials = materials;
        return this;
    }

    public String getSeasoning() {
        return seasoning;
    }

    public Recipe setSeasoning(String seasoning) {
        this.seasoning = seasoning;
        return this;
    }

    public List<RecipeStep> getSteps() {
        return steps;
    }

    public Recipe setSteps(List<RecipeStep> steps) {
        this.steps = steps;
        return this;
    }

    public NutritionInfoWrapper getNutritionInfoWrapper() {
        return nutritionInfoWrapper;
    }

    public Recipe setNutritionInfoWrapper(NutritionInfoWrapper nutritionInfoWrapper) {
        this.nutritionInfoWrapper = nutritionInfoWrapper;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public Recipe setCategory(String category) {
        this.category = category;
        return this;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public Recipe setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
        return this;
    }

    /**
     * Used to print materials as String, get material string list.
     */
    public String[] getMaterialStrings() {
        // The array has one slot per material, in list order, so an empty list gives an empty
        // array. A material with an empty name puts "" in its slot instead of being skipped.
        String[] materialStringsArray = new String[materials.size()];
        for (int i = 0; i < materialStringsArray.length; i++) {
            materialStringsArray[i] = materials.get(i).print();
        }
        return materialStringsArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Recipe recipe = (Recipe) o;
        // Equality uses only recipeId and recipeName, so copies of one recipe that differ in like
        // counts, flags or comments still compare equal.
        return recipeId.equals(recipe.recipeId) && recipeName.equals(recipe.recipeName);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, so equal recipes always get equal hash
        // codes in hash-based collections.
        int result = recipeId.hashCode();
        result = 31 * result + recipeName.hashCode();
        return result;
    }

    public boolean isHeaderView() {
        return isHeaderView;
    }

    public Recipe setIsHeaderView(boolean headerView) {
        isHeaderView = headerView;
        return this;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public Recipe setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
        return this;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public Recipe setLikesCount(int likesCount) {
        this.likesCount = likesCount;
        return this;
    }

    public boolean isCommented() {
        return commented;
    }

    public Recipe setCommented(boolean commented) {
        this.commented = commented;
        return this;
    }

    public boolean isLiked() {
        return liked;
    }

    public Recipe setLiked(boolean liked) {
        this.liked = liked;
        return this;
    }

    /**
     * Returns the list held by this recipe, so changes the caller makes to it change the recipe
     * too.
     */
    public List<ModuleComment> getComments() {
        return comments;
    }

    public Recipe setComments(List<ModuleComment> comments) {
        this.comments = comments;
        return this;
    }
}
