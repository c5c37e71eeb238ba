/*
 * Shows one nutrient's detail page: a header row with the nutrient's name, description and an
 * ingredient filter, followed by that nutrient's recipes. startMe passes the nutrient as an intent
 * extra, and onCreate reads it back, finds the views and sets them up. fetchRecipes then loads
 * recipes from the API, first unfiltered and then with an ingredient id each time the adapter
 * reports a filter change. Each response replaces the held nutrient, gets a header placeholder at
 * index 0 and goes to the adapter, after which the tutorial is offered over the header. Recipe
 * taps open RecipeActivity with request code 108, and its result is merged back into the matching
 * row.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.IngredientView;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.RectLightShape;

/**
 * Passed to the adapter as its recipe listener, so taps on recipe cards come back to
 * onRecipeClicked below.
 */
public class NutrientDetailActivity extends KaishiActivity implements NutritionRecommendationFragment.OnFragmentInteractionListener {

    /**
     * Implemented inline in initViews; the adapter calls it with the chosen ingredient's id, or
     * with null when the selected chip is tapped again to clear the filter.
     */
    public interface OnFragmentInteractionListener {
        void onIngredientSelected(String ingredientId);
    }
    /**
     * Key shared by startMe and onCreate for the nutrient extra.
     */
    private static final String NUTRIENT_EXTRA = "NUTRIENT_EXTRA";

    private TextView headerTitle, headerLeftText, headerRightText;
    private ImageView headerLeftImage, headerRightImage;
    private RecyclerView mRecipeList;
    private NutrientDetailsAdapter mAdapter;
    private ProgressBar mSpinner;
    private EmptyView mEmptyView;

    /**
     * Starts as the nutrient from the intent and is replaced by each response body, so later
     * requests reuse its id and the list always matches the latest fetch.
     */
    private NutrientDetails nutrient;

    /**
     * Slides the new page in from the right; the nutrient travels as a Serializable extra and is
     * cast back in onCreate.
     */
    public static void startMe(Activity fromActivity, NutrientDetails nutrient) {
        Intent intent = new Intent(fromActivity, NutrientDetailActivity.class);
        intent.putExtra(NUTRIENT_EXTRA, nutrient);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrient_details);

        nutrient = (NutrientDetails) getIntent().getSerializableExtra(NUTRIENT_EXTRA);
        // Without a nutrient there is no id to request recipes with and nothing to build the
        // adapter from, so the page closes before any view is touched.
        if (nutrient == null) {
            finish();
            return;
        }

        // Order matters: initViews and fetchRecipes use the view fields that findViews fills.
        findViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selected-ingredient position is static, so the next page starts with none selected.
        NutrientDetailsAdapter.SELECTED_INGREDIENT_POS = -1;
    }

    private void initViews() {
        IngredientView.Provider ingredientViewProvider = new IngredientView.Provider(this);

        headerLeftImage.setVisibility(View.VISIBLE);
        headerLeftText.setVisibility(View.GONE);
        headerRightImage.setVisibility(View.INVISIBLE);
        headerRightText.setVisibility(View.GONE);

        headerTitle.setText(R.string.nutrition);

        headerLeftImage.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                finish();
            }
        });

        // Until the first response arrives the adapter shows the intent nutrient's own recipe
        // list; no header placeholder is added to it here.
        mAdapter = new NutrientDetailsAdapter(nutrient, ingredientViewProvider, new NutrientDetailActivity.OnFragmentInteractionListener() {
            @Override
            public void onIngredientSelected(String ingredientId) {
                // Logged on every chip change, including clearing the filter.
                KaishiApp.TrackerAllMixpanelEvent("Nutrition: Nutrients: Detail: Filter", "Nutrition: Nutrients: Detail: Filter");
                fetchRecipes(ingredientId);
            }
        }, this);
        mRecipeList.setLayoutManager(new LinearLayoutManager(this));
        mRecipeList.setAdapter(mAdapter);

        // The first load passes no ingredient id, so all recipes for the nutrient are requested.
        fetchRecipes(null);
        // 3rdparty stats
        HashMap<String, Object> params = new HashMap<>();
        params.put("nutrientId", nutrient.getId());
        params.put("name", nutrient.getName());
        KaishiApp.getEventTracker().trackEvent("nutritionNutrientsDetailView", params);

        KaishiApp.trackUserDomain.trackNutrientDetailsView(nutrient.getName());

    }

    private void findViews() {
        headerLeftImage = (ImageView) findViewById(R.id.header_left_image);
        headerLeftText = (TextView) findViewById(R.id.header_left_text);
        headerTitle = (TextView) findViewById(R.id.main_title);
        headerRightImage = (ImageView) findViewById(R.id.header_right_image);
        headerRightText = (TextView) findViewById(R.id.header_right_text);

        mRecipeList = (RecyclerView) findViewById(R.id.recipe_list);
        mSpinner = (ProgressBar) findViewById(R.id.recipe_spinner);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * Public so the ingredient listener can call it; each call shows the spinner, enqueues a
     * request tracked in mCallList and sets error_fetching_recipes as the error string.
     */
    public void fetchRecipes(String ingredientId){
        mSpinner.setVisibility(View.VISIBLE);
        Call<NutrientDetails> getNutrientRecipesCall = KaishiApp.getApiService().getNutrientRecipes(nutrient.getId(), ingredientId);
        getNutrientRecipesCall.enqueue(new KaishiCallback<NutrientDetails>(mCallList, this){

            @Override
            protected void success(Response<NutrientDetails> response) {
                nutrient = response.body();
                // Expects a non-null body whose recipe list accepts add; the header-flagged Recipe
                // at index 0 makes the adapter draw the nutrient header first and shifts every
                // recipe down one row.
                nutrient.getRecipes().add(0, new Recipe().setIsHeaderView(true));
                mAdapter.replace(nutrient);
                // The tips point at the header row, so they are built once the list has laid it out.
                mRecipeList.post(new Runnable() {
                    @Override
                    public void run() {
                        showTooltips();
                    }
                });
            }

            @Override
            protected void dismissProgress() {
                // Hides the spinner and keeps the list, not the empty view, on screen.
                mSpinner.setVisibility(View.GONE);
                showEmptyView(false);
            }
        }.setErrorStrId(R.string.error_fetching_recipes));
    }

    private void showEmptyView(boolean show) {
        Util.displayView(mEmptyView, show);
        Util.displayView(mRecipeList, !show);
    }

    /**
     * indexOf depends on Recipe.equals to match the returned copy to the list item; the match is
     * updated in place and every row rebinds. If the recipe is not in the current, possibly
     * filtered, list, nothing changes.
     */
    public void updateCommentLikeCount(Recipe updatedRecipe) {
        int position;
        if ((position = mAdapter.getItems().indexOf(updatedRecipe)) != -1) {
            Recipe recipe= mAdapter.getItems().get(position);
            recipe.setCommentsCount(updatedRecipe.getCommentsCount());
            recipe.setLikesCount(updatedRecipe.getLikesCount());
            recipe.setLiked(updatedRecipe.isLiked());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The show flag is true only until this class's simple name is marked as shown, and the mark
     * is set after every call.
     */
    private void showTooltips() {
        TutorialUtil.show(this, !Global.hasShownTutorial(NutrientDetailActivity.class.getSimpleName())
                , new TutorialUtil.GetHighLightListener() {
                    @Override
                    public HighLight getHighLight() {
                        // Child 0 is assumed to be the header row inserted by success(), which
                        // holds the ingredients scroll view; this runs once the list is laid out.
                        View targetView = mRecipeList.getChildAt(0).findViewById(R.id.ingredients_scrollview);
                        // Highlights the ingredients strip with a rectangle, places the tutorial
                        // layout below it with OnBottomPosCallback(10), and masks the rest with
                        // black_transparent_75.
                        return new HighLight(NutrientDetailActivity.this).addHighLight(targetView,
                                R.layout.tutorial_nutrition_nutritent, new OnBottomPosCallback(10), new RectLightShape())
                                .maskColor(ContextCompat.getColor(NutrientDetailActivity.this, R.color.black_transparent_75));
                    }
                });

        // Set whether or not the tutorial appeared, so every later response, such as after
        // filtering, passes false.
        Global.setShownTutorial(NutrientDetailActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 108 is the request code used in onRecipeClicked; only a canceled result that carries
        // data has its recipe merged back.
        if (resultCode == RESULT_CANCELED && data != null && requestCode == 108) {
            Recipe recipe = (Recipe) data.getSerializableExtra("extra_recipe");
            updateCommentLikeCount(recipe);
        }
    }

    @Override
    public void onRecipeClicked(Recipe recipe, boolean isSaved) {
        Util.hideKeyboard(this, findViewById(R.id.recipe_fragment_container));
        // The recipe and its saved flag travel as extras; the returned extra_recipe is read in
        // onActivityResult.
        startActivityForResult(new Intent(this,RecipeActivity.class).putExtra("extra_recipe", recipe).putExtra("extra_is_saved", isSaved),
                108);

    }
}
