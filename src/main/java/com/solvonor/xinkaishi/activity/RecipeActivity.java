/*
 * Shows RecipeDetailsFragment for the recipe and saved flag passed in the intent. On Back, if the
 * fragment says the recipe is no longer saved, it returns the recipe to the caller with
 * RESULT_CANCELED.
 */
package com.solvonor.xinkaishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.fragment.RecipeDetailsFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_recipe)
public class RecipeActivity extends KaishiActivity {

    private Recipe mRecipe = new Recipe();
    private boolean mIsSaved;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default Recipe is replaced by the extra, which is null if "extra_recipe" is absent.
        mRecipe = (Recipe) getIntent().getSerializableExtra("extra_recipe");
        // Defaults to false when the extra is absent.
        mIsSaved = getIntent().getBooleanExtra("extra_is_saved", false);
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.recipe_fragment_container, RecipeDetailsFragment.newInstance(mRecipe, mIsSaved), RecipeDetailsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        RecipeDetailsFragment fragment = (RecipeDetailsFragment) getSupportFragmentManager().findFragmentByTag(RecipeDetailsFragment.class.getSimpleName());
        // Report the recipe back when it is no longer saved
        if (fragment != null && fragment.isAdded() && !fragment.isSaved()) {
            // setResult has to come before super.onBackPressed, which finishes the activity and
            // delivers this result.
            setResult(RESULT_CANCELED, new Intent().putExtra("extra_recipe", mRecipe));
        }
        super.onBackPressed();
    }
}
