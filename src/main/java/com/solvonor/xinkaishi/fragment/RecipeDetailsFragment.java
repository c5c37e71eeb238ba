/*
 * Shows one recipe's detail screen, first from the Recipe and saved flag passed in the fragment
 * arguments, then again from the full recipe fetched by its id. The fetch's success handler
 * refills every view, builds the ingredient, step and nutrition sections, reads the saved state
 * from the server copy, and only then wires the save button. The save button calls the save or
 * remove endpoint depending on the current isSaved flag and flips the star and label when the call
 * succeeds. Each network callback is wrapped in a CancelableCallback and kept in a list, and
 * onDestroyView calls cancel on all of them. A view event carrying the recipe id and name goes to
 * the activity's event tracker.
 */
package com.solvonor.xinkaishi.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.nutrition.NutrientInfo;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.view.NutrientView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;
import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Assumes its host activity is a KaishiActivity, because it casts getActivity() to reach the API
 * service, the Picasso instance and the event tracker.
 */
public class RecipeDetailsFragment extends RoboFragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String KEY_RECIPE = "key_recipe";
    private static final String KEY_IS_SAVED = "key_is_saved";

    @InjectView(R.id.header_left_image) ImageView headerLeftImage;
    @InjectView(R.id.header_left_text) TextView headerLeftText;
    @InjectView(R.id.header_right_image) ImageView headerRightImage;
    @InjectView(R.id.header_right_text) TextView headerRightText;
    @InjectView(R.id.main_title) TextView headerTitle;

    @InjectView(R.id.recipe_image) ImageView recipeImage;
    @InjectView(R.id.recipe_name) TextView recipeName;
    @InjectView(R.id.recipe_nutrient_1) ImageView recipeNutrient1;
    @InjectView(R.id.recipe_nutrient_2) ImageView recipeNutrient2;
    @InjectView(R.id.recipe_save_star) ImageView recipeSaveStar;
    @InjectView(R.id.recipe_save_button) View recipeSaveButton;
    @InjectView(R.id.recipe_save_text) TextView recipeSaveText;

    @InjectView(R.id.recipe_description) TextView recipeDescription;
    @InjectView(R.id.recipe_amount_text) TextView recipeAmountText;
    @InjectView(R.id.recipe_cook_time_text) TextView recipeCookTimeText;
    @InjectView(R.id.recipe_prep_time_text) TextView recipePrepTimeText;
    @InjectView(R.id.recipe_ingredients) TextView recipeIngredients;
    @InjectView(R.id.recipe_steps) TextView recipeSteps;
    @InjectView(R.id.recipe_nutrition_table) GridLayout recipeNutritionTable;

    /**
     * Makes the cells added to the two-column nutrition grid.
     */
    @Inject NutrientView.Provider nutrientViewProvider;

    /**
     * Starts as an empty Recipe so later getters have an object even before the arguments are
     * read.
     */
    private Recipe mRecipe = new Recipe();
    /**
     * Shared by the initial render, the detail response and the save/unsave callbacks, and it
     * decides which endpoint the save button calls.
     */
    private boolean isSaved;

    /**
     * Holds the detail fetch and one entry per save or unsave click, so onDestroyView can call
     * cancel on each.
     */
    private List<CancelableCallback> callbacks = Lists.newArrayList();

    /**
     * Puts the recipe in the arguments Bundle with putSerializable, so the recipe object itself
     * goes through serialization.
     */
    public static RecipeDetailsFragment newInstance(Recipe recipe, boolean isSaved) {
        RecipeDetailsFragment fragment = new RecipeDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECIPE, recipe);
        args.putBoolean(KEY_IS_SAVED, isSaved);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The left image acts as the back button, and the right image is INVISIBLE rather than
        // GONE, so it still takes up its space in the header.
        headerLeftImage.setVisibility(View.VISIBLE);
        headerLeftText.setVisibility(View.GONE);
        headerRightImage.setVisibility(View.INVISIBLE);
        headerRightText.setVisibility(View.GONE);
        headerTitle.setText(R.string.nutrition);

        headerLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // With no arguments the fields keep their defaults: an empty Recipe and isSaved false.
        if (getArguments() != null) {
            mRecipe = (Recipe) getArguments().getSerializable(KEY_RECIPE);
            isSaved = getArguments().getBoolean(KEY_IS_SAVED, false);
        }

        // Covers arguments that contain no recipe, so mRecipe is never null from here on.
        if (mRecipe == null) {
            mRecipe = new Recipe();
        }

        recipeName.setText(mRecipe.getRecipeName());
        recipeDescription.setText(mRecipe.getRecipeDesc());

        // Shows up to two nutrient icons. With three nutrients only the first two appear. With
        // one, the second view is GONE. With none, both are GONE.
        if (mRecipe.getNutrientsList().size() >= 2) {
            Picasso.with(getActivity()).load(mRecipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50)
                    .into(recipeNutrient1);
            Picasso.with(getActivity()).load(mRecipe.getNutrientsList().get(1).getImgUrl()).resize(50, 50)
                    .into(recipeNutrient2);
            recipeNutrient1.setVisibility(View.VISIBLE);
            recipeNutrient2.setVisibility(View.VISIBLE);
        } else if (!mRecipe.getNutrientsList().isEmpty()) {
            Picasso.with(getActivity()).load(mRecipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50)
                    .into(recipeNutrient1);
            recipeNutrient1.setVisibility(View.VISIBLE);
            recipeNutrient2.setVisibility(View.GONE);
        } else {
            recipeNutrient1.setVisibility(View.GONE);
            recipeNutrient2.setVisibility(View.GONE);
        }

        recipeAmountText.setText(getString(R.string.x_people, mRecipe.getServings()));
        recipeCookTimeText.setText(getString(R.string.x_minutes, mRecipe.getCookingMinutes()));
        recipePrepTimeText.setText(getString(R.string.x_minutes, mRecipe.getPrepareMinutes()));
        // The star and label come from the argument flag for now, and the server value overwrites
        // them once details arrive.
        recipeSaveStar.setImageResource(isSaved ? R.drawable.icon_recipe_selected : R.drawable.icon_recipe_unselected);
        recipeSaveText.setText(isSaved ? R.string.unsave_content : R.string.save_content);


        // Fetch callback. Its success handler redraws the whole screen from the server copy of the
        // recipe.
        CancelableCallback<Recipe> callback = new CancelableCallback<>(new Callback<Recipe>() {
            @Override
            public void success(Recipe recipe, Response response) {
                // Replaces the argument recipe, so any later save or unsave click uses the id from
                // the server copy.
                mRecipe = recipe;
                // The header image loads only when the URL is non-empty, and it goes through the
                // activity's own Picasso instance rather than Picasso.with.
                if (! Strings.isEmpty(mRecipe.getImgUrl())) {
                    ((KaishiActivity)getActivity()).getPicasso()
                            .load(mRecipe.getImgUrl()).centerCrop().resize(350,350).into(recipeImage);
                }

                recipeName.setText(mRecipe.getRecipeName());
                recipeDescription.setText(mRecipe.getRecipeDesc());

                if (mRecipe.getNutrientsList().size() >= 2) {
                    Picasso.with(getActivity()).load(mRecipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50)
                           .into(recipeNutrient1);
                    Picasso.with(getActivity()).load(mRecipe.getNutrientsList().get(1).getImgUrl()).resize(50, 50)
                            .into(recipeNutrient2);
                    recipeNutrient1.setVisibility(View.VISIBLE);
                    recipeNutrient2.setVisibility(View.VISIBLE);
                } else if (!mRecipe.getNutrientsList().isEmpty()) {
                    Picasso.with(getActivity()).load(mRecipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50)
                            .into(recipeNutrient1);
                    recipeNutrient1.setVisibility(View.VISIBLE);
                    recipeNutrient2.setVisibility(View.GONE);
                } else {
                    recipeNutrient1.setVisibility(View.GONE);
                    recipeNutrient2.setVisibility(View.GONE);
                }

                // This fragment sets a click listener only after details load, so the button does
                // nothing in this code until then.
                recipeSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The branch is chosen from isSaved at the moment of the click, not from
                        // when the listener was created.
                        if (!isSaved) {// save recipe
                            CancelableCallback<EmptyEntity> callback = new CancelableCallback<>(new Callback<EmptyEntity>() {
                                @Override
                                public void success(EmptyEntity emptyEntity, Response response) {
                                    // The flag changes before the star and label are redrawn, so a
                                    // second click after success calls the opposite endpoint.
                                    isSaved = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recipeSaveStar.setImageResource(R.drawable.icon_recipe_selected);
                                            recipeSaveText.setText(R.string.unsave_content);
                                        }
                                    });
                                    Toast.makeText(getActivity(), R.string.recipe_saved, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ApiGateway.handleError(getActivity(), error, R.string.error_saving_recipe);
                                }
                            });
                            ((KaishiActivity)getActivity()).getApiService().saveRecipe(mRecipe.getRecipeId(), callback);
                            // Kept so the request is cancelled in onDestroyView if the view is
                            // torn down first.
                            callbacks.add(callback);
                        } else { // unsave recipe
                            CancelableCallback<EmptyEntity> callback = new CancelableCallback<>(new Callback<EmptyEntity>() {
                                @Override
                                public void success(EmptyEntity emptyEntity, Response response) {
                                    // Mirrors the save branch: the flag goes back to false, and
                                    // the next click saves again.
                                    isSaved = false;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recipeSaveStar.setImageResource(R.drawable.icon_recipe_unselected);
                                            recipeSaveText.setText(R.string.save_content);
                                        }
                                    });
                                    Toast.makeText(getActivity(), R.string.recipe_unsaved, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ApiGateway.handleError(getActivity(), error, R.string.error_unsaving_recipe);
                                }
                            });
                            ((KaishiActivity)getActivity()).getApiService().removeFavorite(mRecipe.getRecipeId(), callback);
                            callbacks.add(callback);
                        }
                    }
                });

                recipeAmountText.setText(getString(R.string.x_people, mRecipe.getServings()));
                recipeCookTimeText.setText(getString(R.string.x_minutes, mRecipe.getCookingMinutes()));
                recipePrepTimeText.setText(getString(R.string.x_minutes, mRecipe.getPrepareMinutes()));
                // Material strings are first joined with a full-width comma, and that result is
                // then joined with the seasoning using the same separator.
                recipeIngredients.setText(
                        StringUtil.join("，",
                                        StringUtil.join("，",
                                                mRecipe.getMaterialStrings()),
                                        mRecipe.getSeasoning()));

                // Numbers the steps from 1. For example, the steps "Wash" and "Boil" give "1.
                // Wash\n2. Boil\n", and trim removes the last newline.
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < mRecipe.getSteps().size(); i ++) {
                    sb.append(i+1).append(". ")
                            .append(mRecipe.getSteps().get(i).getDescription())
                            .append("\n");
                }
                recipeSteps.setText(sb.toString().trim());

                List<NutrientInfo> nutrientInfoList = mRecipe.getNutritionInfoWrapper().getNutrientInfoList();
                for (NutrientInfo nutrient : nutrientInfoList) {
                    // One grid cell per nutrient, filled through the injected provider with the
                    // table as parent.
                    recipeNutritionTable.addView(nutrientViewProvider.get(recipeNutritionTable).init(nutrient));
                }
                // pad with an empty cell so the two-column table stays even
                if (nutrientInfoList.size() % 2 != 0) {
                    // For example, five nutrients get one blank cell here, making six cells in
                    // three full rows, while four nutrients get none.
                    recipeNutritionTable.addView(
                            nutrientViewProvider.get(recipeNutritionTable)
                                    .init(new NutrientInfo().setNutrientName("").setNutrientAmount("")));
                }

                // The server's saved state overrides the flag from the arguments for the star, the
                // label and later clicks.
                recipeSaveStar.setImageResource(mRecipe.isSaved() ? R.drawable.icon_recipe_selected : R.drawable.icon_recipe_unselected);
                recipeSaveText.setText(mRecipe.isSaved() ? R.string.unsave_content : R.string.save_content);
                isSaved = mRecipe.isSaved();
            }

            @Override
            public void failure(RetrofitError error) {
                // Only reports the error. The views keep whatever was drawn from the argument
                // recipe.
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_recipe_details);
            }
        });
        ((KaishiActivity)getActivity()).getApiService().getRecipeDetails(mRecipe.getRecipeId(), callback);
        // Registered so onDestroyView can cancel the fetch if the view goes away before the
        // response.
        callbacks.add(callback);

        // Built right after the request is queued, so the id and name come from the argument
        // recipe or the empty fallback.
        HashMap<String,Object> m = Maps.newHashMap();
        m.put("recipeId", mRecipe.getRecipeId());
        m.put("name", mRecipe.getRecipeName());
        ((KaishiActivity)getActivity()).getEventTracker().trackEvent("nutritionRecipeView", m);
    }

    /**
     * Returns the latest state, whether it came from the arguments, the detail response or a
     * successful save or unsave.
     */
    public boolean isSaved() {
        return isSaved;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls cancel on every callback registered while this view existed, including the fetch
        // and any save or unsave requests.
        for (CancelableCallback callback : callbacks) {
            callback.cancel();
        }
    }
}
