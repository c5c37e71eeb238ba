/*
 * Shows one ingredient's details: its image and description, edibility advice for four stages
 * (pregnancy, breastfeeding, confinement, infancy), a nutrient table and a list of recipes.
 * newInstance stores an IngredientDetails as an argument. onViewCreated reads it back, or falls
 * back to an empty one, then requests the full details by its id and logs a view event. The
 * success callback replaces mIngredient and fills every section. The failure callback sets a
 * generic title and reports the error. The host must implement
 * NutritionRecommendationFragment.OnFragmentInteractionListener, which is handed to each recipe
 * row. onDestroyView cancels the pending request.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientInfo;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.view.AdviceRecipeListItem;
import com.solvonor.xinkaishi.view.NutrientView;

import java.util.HashMap;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

import static com.solvonor.xinkaishi.util.NutritionUtil.getIngredientEatableColorResourceId;
import static com.solvonor.xinkaishi.util.NutritionUtil.getIngredientEatableResourceId;
import static com.solvonor.xinkaishi.util.NutritionUtil.getIngredientEatableStringResourceId;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment must implement the
 * {@link NutritionRecommendationFragment.OnFragmentInteractionListener} interface to handle interaction events.
 * Use the {@link NutritionAdviceDetailsFragment#newInstance} factory method to create an instance of this fragment.
 */
public class NutritionAdviceDetailsFragment extends RoboFragment {

    /**
     * Bundle key written by newInstance and read in onViewCreated; it holds the ingredient,
     * despite its name.
     */
    private static final String KEY_RECIPE_GROUP_DETAILS = "key_recipe_group_details";

    @InjectView(R.id.header_left_image)
    ImageView headerLeftImage;
    @InjectView(R.id.header_left_text)
    TextView headerLeftText;
    @InjectView(R.id.main_title)
    TextView headerTitle;
    @InjectView(R.id.header_right_text)
    TextView headerRightText;
    @InjectView(R.id.header_right_image)
    ImageView headerRightImage;

    @InjectView(R.id.ingredient_image)
    ImageView ingredientImage;
    @InjectView(R.id.ingredient_desc)
    TextView ingredientDesc;

    @InjectView(R.id.pregnancy_stage_advice_desc)
    TextView pregnancyStageAdviceDesc;
    @InjectView(R.id.pregnancy_stage_advice_text)
    TextView pregnancyStageAdviceText;
    @InjectView(R.id.pregnancy_stage_image)
    ImageView pregnancyStageAdviceImg;

    @InjectView(R.id.breastfeeding_stage_advice_desc)
    TextView breastfeedingStageAdviceDesc;
    @InjectView(R.id.breastfeeding_stage_advice_text)
    TextView breastfeedingStageAdviceText;
    @InjectView(R.id.breastfeeding_stage_image)
    ImageView breastfeedingStageAdviceImg;

    @InjectView(R.id.confinement_stage_advice_desc)
    TextView confinementStageAdviceDesc;
    @InjectView(R.id.confinement_stage_advice_text)
    TextView confinementStageAdviceText;
    @InjectView(R.id.confinement_stage_image)
    ImageView confinementStageAdviceImg;

    @InjectView(R.id.infancy_stage_advice_desc)
    TextView infancyStageAdviceDesc;
    @InjectView(R.id.infancy_stage_advice_text)
    TextView infancyStageAdviceText;
    @InjectView(R.id.infancy_stage_image)
    ImageView infancyStageAdviceImg;

    @InjectView(R.id.recipes_layout)
    View recipesLayout;
    @InjectView(R.id.recipes_container)
    LinearLayout recipesContainer;

    @InjectView(R.id.nutrients_layout)
    View recipeNutrientsLayout;
    @InjectView(R.id.recipe_nutrients_table)
    GridLayout recipeNutrientsTable;

    @Inject
    NutrientView.Provider nutrientViewProvider;
    @Inject
    AdviceRecipeListItem.Provider recipeItemProvider;

    /**
     * Host listener set in onAttach and cleared in onDetach. It is passed into each
     * AdviceRecipeListItem, so recipe taps reach the activity.
     */
    private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;
    /**
     * Holds the argument ingredient until the fetch succeeds; the server's full IngredientDetails
     * then replaces it.
     */
    private IngredientDetails mIngredient;

    /**
     * Kept so onDestroyView can cancel the request if the view goes away before it answers.
     */
    private CancelableCallback<IngredientDetails> callback;

    /**
     * The ingredient travels as a serializable argument, so it survives the fragment being
     * recreated by the framework.
     */
    public static NutritionAdviceDetailsFragment newInstance(IngredientDetails ingredient) {
        NutritionAdviceDetailsFragment fragment = new NutritionAdviceDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECIPE_GROUP_DETAILS, ingredient);
        fragment.setArguments(args);
        return fragment;
    }

    public NutritionAdviceDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition_advice_details, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast here with a ClassCastException
        // naming the context.
        try {
            mListener = (NutritionRecommendationFragment.OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the back arrow is shown. The title is left unset here; the success callback later
        // fills it with the ingredient name, and the failure callback with a generic string.
        headerLeftImage.setVisibility(View.VISIBLE);
        headerLeftText.setVisibility(View.GONE);
        headerRightImage.setVisibility(View.INVISIBLE);
        headerRightText.setVisibility(View.GONE);
        headerLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // A null Bundle or a missing entry both end in the empty IngredientDetails below. The
        // request and the analytics map then use that empty instance's id and name.
        if (getArguments() != null) {
            mIngredient = (IngredientDetails) getArguments().getSerializable(KEY_RECIPE_GROUP_DETAILS);
        }

        if (mIngredient == null) {
            mIngredient = new IngredientDetails();
        }

        // Everything in success runs after the network reply, so it relies on the views still
        // existing. Cancelling in onDestroyView exists for that reason.
        callback = new CancelableCallback<>(new Callback<IngredientDetails>() {
            @Override
            public void success(IngredientDetails ingredientDetails, Response response) {
                mIngredient = ingredientDetails;

                // The image is loaded only when a URL is present; otherwise the layout's default
                // for ingredientImage stays. Picasso resizes to 350 by 350 and center-crops.
                if (!Strings.isEmpty(mIngredient.getImgUrl())) {
                    ((KaishiActivity) getActivity()).getPicasso().load(mIngredient.getImgUrl())
                            .centerCrop().resize(350, 350).into(ingredientImage);
                }
                headerTitle.setText(mIngredient.getName());
                ingredientDesc.setText(mIngredient.getDescription());

                //pregnant status
                pregnancyStageAdviceDesc.setText(mIngredient.getPregnantEdibleReason());
                // Each stage uses the same three NutritionUtil lookups on one edibility value: an
                // icon resource, a label string resource and a text color. The color lookup takes
                // the activity so it can resolve the color.
                pregnancyStageAdviceImg.setImageResource(getIngredientEatableResourceId(mIngredient.getPregnantEdible
                        ()));
                pregnancyStageAdviceText.setText(getIngredientEatableStringResourceId(mIngredient.getPregnantEdible()));
                pregnancyStageAdviceText.setTextColor(getIngredientEatableColorResourceId(getActivity(),
                        mIngredient.getPregnantEdible()));

                //breast feeding status
                breastfeedingStageAdviceDesc.setText(mIngredient.getBreastFeedingEdibleReason());
                breastfeedingStageAdviceImg.setImageResource(getIngredientEatableResourceId(mIngredient
                        .getBreastFeedingEdible()));
                breastfeedingStageAdviceText.setText(getIngredientEatableStringResourceId(mIngredient
                        .getBreastFeedingEdible()));
                breastfeedingStageAdviceText.setTextColor(getIngredientEatableColorResourceId(getActivity(),
                        mIngredient.getBreastFeedingEdible()));

                //confinement status
                confinementStageAdviceDesc.setText(mIngredient.getConfinementEdibleReason());
                confinementStageAdviceImg.setImageResource(getIngredientEatableResourceId(mIngredient
                        .getConfinementEdible()));
                confinementStageAdviceText.setText(getIngredientEatableStringResourceId(mIngredient
                        .getConfinementEdible()));
                confinementStageAdviceText.setTextColor(getIngredientEatableColorResourceId(getActivity(),
                        mIngredient.getConfinementEdible()));

                //infancy status
                infancyStageAdviceDesc.setText(mIngredient.getBabyEdibleReason());
                infancyStageAdviceImg.setImageResource(getIngredientEatableResourceId(mIngredient.getBabyEdible()));
                infancyStageAdviceText.setText(getIngredientEatableStringResourceId(mIngredient.getBabyEdible()));
                infancyStageAdviceText.setTextColor(getIngredientEatableColorResourceId(getActivity(),
                        mIngredient.getBabyEdible()));

                //nutrients info
                List<NutrientInfo> nutrientInfoList = mIngredient.getNutritionInfoWrapper().getNutrientInfoList();
                // An empty nutrient list hides the whole nutrients section instead of showing an
                // empty table.
                if (nutrientInfoList.isEmpty()) {
                    recipeNutrientsLayout.setVisibility(View.GONE);
                } else {
                    NutrientView nutrientView;
                    for (NutrientInfo nutrientInfo : nutrientInfoList) {
                        // Each cell is created by the injected provider with the table as its
                        // parent and initialised from one NutrientInfo, then appended in list
                        // order.
                        nutrientView = nutrientViewProvider.get(recipeNutrientsTable).init(nutrientInfo);
                        recipeNutrientsTable.addView(nutrientView);
                    }
                    // With an odd count one blank cell is appended to balance the grid. For
                    // example, 5 nutrients give 5 cells plus 1 blank, making 6; 4 nutrients add no
                    // blank.
                    if (nutrientInfoList.size() % 2 != 0) {
                        //if odd number of views, add an empty view to balance the grid
                        NutrientInfo emptyNutrientInfo = new NutrientInfo().setNutrientName("").setNutrientAmount("");
                        nutrientView = nutrientViewProvider.get(recipeNutrientsTable).init(emptyNutrientInfo);
                        recipeNutrientsTable.addView(nutrientView);
                    }
                }
                //recipes
                List<Recipe> recipeList = mIngredient.getRecipes();
                // Recipe rows are appended to recipesContainer, and the section is only made
                // visible when at least one recipe exists.
                if (!recipeList.isEmpty()) {
                    for (Recipe recipe : recipeList) {
                        AdviceRecipeListItem recipeListItem = recipeItemProvider.get().init(recipe, mListener);
                        recipesContainer.addView(recipeListItem);
                    }
                    recipesLayout.setVisibility(View.VISIBLE);
                } else {
                    recipesLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the title falls back to the generic nutrition string, because it was
                // never set from the ingredient. The error is then passed to
                // ApiGateway.handleError with its own message resource.
                headerTitle.setText(R.string.nutrition);
                ApiGateway.handleError(getActivity(), error, R.string
                        .error_fetching_community_threads);
            }
        });

        ((KaishiActivity) getActivity()).getApiService().getIngredientDetails(mIngredient.getId(), callback);

        // This runs right after the request is issued, before any reply, so it records the id and
        // name from the argument rather than from the fetched details.
        HashMap<String, Object> map = Maps.newHashMap();
        map.put("ingredientId", mIngredient.getId());
        map.put("name", mIngredient.getName());
        ((KaishiActivity) getActivity()).getEventTracker().trackEvent("nutritionIngredientsDetailView", map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is created in onViewCreated, so the null check only matters if the view is
        // destroyed before that assignment.
        if (callback != null) {
            callback.cancel();
        }
    }

}
