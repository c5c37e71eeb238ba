/*
 * Maps an ingredient's eatable rating (Yes, Might, No) to an icon drawable, a label string
 * resource and a resolved color. It also flattens a search response into one list of rows for a
 * sectioned results view. getNutritionSearchDataSet emits sections in a fixed order: recipes, then
 * nutrients, then ingredient advice. Each section is a header row, its capped item rows and an
 * optional load-more row. The three mapping methods are independent, share no state, and each
 * returns 0 for a rating outside the three handled values.
 */
package com.solvonor.xinkaishi.util;

import android.content.Context;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutritionSearchImpl;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.nutrition.SearchDataSet;

import java.util.ArrayList;
import java.util.List;

public class NutritionUtil {
    public static final int LOAD_MORE_SIZE = 10;

    /**
     * Returns the drawable id for the rating's icon; a null rating makes the switch throw a
     * NullPointerException.
     */
    public static int getIngredientEatableResourceId(IngredientDetails.Eatable eatable) {
        int rid;
        switch (eatable) {
            case Yes:
                rid = R.drawable.icon_yes;
                break;
            case Might:
                rid = R.drawable.icon_maybe;
                break;
            case No:
                rid = R.drawable.icon_no;
                break;
            default:
                rid = 0;
                break;
        }
        return rid;
    }

    /**
     * Returns the string resource id of the label shown beside the rating, using the same three
     * cases as the icon lookup.
     */
    public static int getIngredientEatableStringResourceId(IngredientDetails.Eatable eatable) {
        int result;
        switch (eatable) {
            case Yes:
                result = R.string.lbl_can_eat;
                break;
            case Might:
                result = R.string.lbl_careful;
                break;
            case No:
                result = R.string.lbl_cannot_eat;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }


    /**
     * Returns an ARGB color value already resolved through the context's resources rather than a
     * resource id; 0 for an unhandled rating is a fully transparent color.
     */
    public static int getIngredientEatableColorResourceId(Context context, IngredientDetails.Eatable eatable) {
        int color;
        switch (eatable) {
            case Yes:
                color = context.getResources().getColor(R.color.recipe_advice_yes);
                break;
            case Might:
                color = context.getResources().getColor(R.color.recipe_advice_might);
                break;
            case No:
                color = context.getResources().getColor(R.color.recipe_advice_no);
                break;
            default:
                color = 0;
                break;
        }
        return color;
    }

    /**
     * Builds the flat row list. Each non-empty list adds a header, at most its max in item rows,
     * and a load-more row when the max is below the list size, while an empty list adds nothing.
     * Example: 12 recipes with recipeMax 10 give a header, 10 recipe rows and a RECIPES load-more
     * row, 12 entries in all.
     */
    public static List<NutritionSearchImpl> getNutritionSearchDataSet(SearchDataSet response, int recipeMax, int nutrientMax, int ingredientMax) {
        List<NutritionSearchImpl> dataset = new ArrayList<>();
        NutritionSearchImpl nutritionSearchImpl;
        if (!response.getRecipeList().isEmpty()) {
            nutritionSearchImpl = new NutritionSearchImpl().setHeaderName(R.string.lbl_recipes).setIsHeaderType(true);
            dataset.add(nutritionSearchImpl);
            int count = 0;
            for (Recipe recipe : response.getRecipeList()) {
                nutritionSearchImpl = new NutritionSearchImpl().setRecipe(recipe).setResultType(NutritionSearchResultType.RECIPE);
                dataset.add(nutritionSearchImpl);
                count++;
                // The check runs after the add, so a max of 0 or less still adds one item before
                // stopping.
                if (count >= recipeMax) {
                    break;
                }
            }
            // Compares the max with the full list size, not the count added, so a list of exactly
            // recipeMax items gets no load-more row.
            if (recipeMax < response.getRecipeList().size()) {
                nutritionSearchImpl = new NutritionSearchImpl().setIsLoadMore(true).setLoadMoreType(NutritionSearchImpl.LoadMoreType.RECIPES);
                dataset.add(nutritionSearchImpl);
            }
        }
        if (!response.getNutrientList().isEmpty()) {
            nutritionSearchImpl = new NutritionSearchImpl().setHeaderName(R.string.tab_nutrients).setIsHeaderType(true);
            dataset.add(nutritionSearchImpl);
            int count = 0;
            for (NutrientDetails nutrient : response.getNutrientList()) {
                nutritionSearchImpl = new NutritionSearchImpl().setNutrient(nutrient).setResultType(NutritionSearchResultType.NUTRIENT);
                dataset.add(nutritionSearchImpl);
                count++;
                if (count >= nutrientMax) {
                    break;
                }
            }
            if (nutrientMax < response.getNutrientList().size()) {
                nutritionSearchImpl = new NutritionSearchImpl().setIsLoadMore(true).setLoadMoreType(NutritionSearchImpl.LoadMoreType.NUTRIENTS);
                dataset.add(nutritionSearchImpl);
            }
        }
        if (!response.getIngredientDetailsList().isEmpty()) {

            // Ingredient results sit under the advice tab label and are typed ADVICE, matching the
            // ADVICE load-more type below.
            nutritionSearchImpl = new NutritionSearchImpl().setHeaderName(R.string.tab_advice).setIsHeaderType(true);
            dataset.add(nutritionSearchImpl);
            int count = 0;
            for (IngredientDetails ingredient : response.getIngredientDetailsList()) {
                nutritionSearchImpl = new NutritionSearchImpl().setIngredientDetails(ingredient).setResultType(NutritionSearchResultType.ADVICE);
                dataset.add(nutritionSearchImpl);
                count++;
                if (count >= ingredientMax) {
                    break;
                }
            }
            if (ingredientMax < response.getIngredientDetailsList().size()) {
                nutritionSearchImpl = new NutritionSearchImpl().setIsLoadMore(true).setLoadMoreType(NutritionSearchImpl.LoadMoreType.ADVICE);
                dataset.add(nutritionSearchImpl);
            }
        }
        return dataset;
    }


    /**
     * Tags each item row so the consumer can tell which bean it carries; header and load-more rows
     * get no result type here.
     */
    public enum NutritionSearchResultType {
        RECIPE, ADVICE, NUTRIENT;
    }
}
