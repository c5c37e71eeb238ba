/*
 * Describes one row of a nutrition search result. A row may carry a recipe, an ingredient or a
 * nutrient, or it may be flagged as a header or a load-more row. Nothing here keeps those cases
 * apart, so the reader decides from the flags and resultType which getter applies; content getters
 * that were never set return null. The class has no Gson annotations and is built in code through
 * chained setters.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import com.solvonor.xinkaishi.util.NutritionUtil;

import java.io.Serializable;

public class NutritionSearchImpl implements Serializable {

    /**
     * Names the kind of list that a load-more row extends. The field stays null until
     * setLoadMoreType is called.
     */
    public enum LoadMoreType {
        RECIPES, NUTRIENTS, ADVICE
    }

    private Recipe recipe = null;

    private IngredientDetails ingredientDetails = null;

    private NutrientDetails nutrient = null;

    /**
     * Both flags default to false, and headerName defaults to 0, until their setters are called.
     */
    private boolean isHeaderType;

    private boolean isLoadMore;

    private int headerName;

    /**
     * Starts as null. Its type is declared in NutritionUtil.
     */
    private NutritionUtil.NutritionSearchResultType resultType;

    private LoadMoreType loadMoreType;

    public Recipe getRecipe() {
        return recipe;
    }

    public NutritionSearchImpl setRecipe(Recipe recipe) {
        this.recipe = recipe;
        return this;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public NutritionSearchImpl setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        return this;
    }

    public IngredientDetails getIngredientDetails() {
        return ingredientDetails;
    }

    public NutritionSearchImpl setIngredientDetails(IngredientDetails ingredientDetails) {
        this.ingredientDetails = ingredientDetails;
        return this;
    }

    public NutrientDetails getNutrient() {
        return nutrient;
    }

    public NutritionSearchImpl setNutrient(NutrientDetails nutrient) {
        this.nutrient = nutrient;
        return this;
    }

    public boolean isHeaderType() {
        return isHeaderType;
    }

    public NutritionSearchImpl setIsHeaderType(boolean isHeaderType) {
        this.isHeaderType = isHeaderType;
        return this;
    }

    public int getHeaderName() {
        return headerName;
    }

    public NutritionSearchImpl setHeaderName(int headerName) {
        this.headerName = headerName;
        return this;
    }

    public NutritionUtil.NutritionSearchResultType getResultType() {
        return resultType;
    }

    public NutritionSearchImpl setResultType(NutritionUtil.NutritionSearchResultType resultType) {
        this.resultType = resultType;
        return this;
    }

    public LoadMoreType getLoadMoreType() {
        return loadMoreType;
    }

    public NutritionSearchImpl setLoadMoreType(LoadMoreType loadMoreType) {
        this.loadMoreType = loadMoreType;
        return this;
    }
}
