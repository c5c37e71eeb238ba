/*
 * Shows the details of one ingredient. It reads an IngredientDetails from the intent and puts a
 * NutritionAdviceDetailsFragment for it into main_fragment_container. onCreate passes its launch
 * intent through onNewIntent, so the first launch and any later intent take the same path and each
 * replaces the fragment. As the recipe listener, it opens RecipeActivity for a clicked recipe and
 * expects a result back.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.util.Util;

public class NutritionAdviceDetailsActivity extends KaishiActivity implements NutritionRecommendationFragment.OnFragmentInteractionListener {

    /**
     * Extra key under which callers put the Serializable IngredientDetails.
     */
    public static final String INGREDIENT_DETAILS_EXTRA = "INGREDIENT_DETAILS_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrition_advice_details);
        // The launch intent takes the same path as later intents, so the fragment setup lives in
        // one place.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent becomes the activity intent, so the ingredient below is the one it carries.
        setIntent(intent);
        IngredientDetails ingredientDetails = (IngredientDetails) getIntent().getSerializableExtra(INGREDIENT_DETAILS_EXTRA);

        if(ingredientDetails == null) {
            finish();
        }

        // replace swaps out any fragment already in the container instead of stacking them. The
        // class's simple name serves as the tag for finding it later.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.main_fragment_container,
                        NutritionAdviceDetailsFragment.newInstance(ingredientDetails),
                        NutritionAdviceDetailsFragment.class.getSimpleName()
                )
                .commit();
    }

    @Override
    public void onRecipeClicked(Recipe recipe, boolean isSaved) {
        // The keyboard is hidden through Util using the view found at recipe_fragment_container
        // before the recipe screen opens.
        Util.hideKeyboard(this, findViewById(R.id.recipe_fragment_container));
        // The recipe and its saved flag go under the keys extra_recipe and extra_is_saved. Any
        // result comes back tagged with request code 108.
        startActivityForResult(
                new Intent(this, RecipeActivity.class)
                        .putExtra("extra_recipe", recipe)
                        .putExtra("extra_is_saved", isSaved), 108);
    }
}
