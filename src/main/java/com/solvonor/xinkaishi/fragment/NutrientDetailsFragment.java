/*
 * Shows one nutrient together with its recipe list. newInstance stores the nutrient as a
 * serializable argument. onViewCreated reads it back, builds a NutrientDetailsAdapter over it and
 * starts the first recipe request. fetchRecipes replaces the adapter's data with the server's
 * NutrientDetails, and it can be called again with an ingredient id. The host context must
 * implement both listener interfaces: onAttach casts them and onDetach clears them. onDestroyView
 * cancels the latest request and resets the adapter's static selected-ingredient position.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.NutrientDetailsAdapter;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.view.IngredientView;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NutrientDetailsFragment extends RoboFragment {

    /**
     * Bundle key shared by newInstance, which writes the nutrient, and onViewCreated, which reads
     * it.
     */
    private static final String KEY_NUTRIENT = "key_nutrient";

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

    @InjectView(R.id.recipe_status)
    TextView mStatus;
    @InjectView(R.id.recipe_list)
    RecyclerView mRecipeList;

    @Inject
    IngredientView.Provider ingredientViewProvider;

    private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;
    private OnFragmentInteractionListener mIngredientSelectedListener;
    private CancelableCallback<NutrientDetails> recipeCallback;

    /**
     * Starts as an empty instance so that the adapter and the id lookup have an object when no
     * arguments were set. It is replaced by the argument, and then by each successful fetch.
     */
    private NutrientDetails nutrient = new NutrientDetails();

    private NutrientDetailsAdapter mAdapter;

    /**
     * Passing the nutrient through arguments rather than a field lets it survive the fragment
     * being recreated by the framework.
     */
    public static NutrientDetailsFragment newInstance(NutrientDetails nutrient) {
        NutrientDetailsFragment fragment = new NutrientDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_NUTRIENT, nutrient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrient_details, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts share one try block, so a host missing either interface gets the same
        // ClassCastException naming the context.
        try {
            mListener = (NutritionRecommendationFragment.OnFragmentInteractionListener) context;
            mIngredientSelectedListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mIngredientSelectedListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the back arrow is shown. The right image is INVISIBLE rather than GONE, so it still
        // takes up its space in the header layout.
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

        if (getArguments() != null) {
            nutrient = (NutrientDetails) getArguments().getSerializable(KEY_NUTRIENT);
        }

        // Must run after onAttach, because the adapter keeps the two listeners captured here.
        mAdapter = new NutrientDetailsAdapter(nutrient, ingredientViewProvider, mIngredientSelectedListener, mListener);

        mRecipeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecipeList.setAdapter(mAdapter);

        // The first load passes no ingredient id. Later calls with an id come through the public
        // fetchRecipes.
        fetchRecipes(null);

        // Analytics event keyed by the nutrient's id and name as passed in the arguments.
        HashMap<String, Object> map = Maps.newHashMap();
        map.put("nutrientId", nutrient.getId());
        map.put("name", nutrient.getName());
        ((KaishiActivity) getActivity()).getEventTracker().trackEvent("nutritionNutrientsDetailView", map);
    }

    /**
     * Each call overwrites recipeCallback, so onDestroyView cancels only the most recent request.
     */
    public void fetchRecipes(String ingredientId) {
        recipeCallback = new CancelableCallback<>(new Callback<NutrientDetails>() {
            @Override
            public void success(NutrientDetails nutrientDetails, Response response) {
                mStatus.setVisibility(View.GONE);
                nutrient = nutrientDetails;
                // A header Recipe is inserted at index 0, so the adapter's position 0 is the
                // header and server recipe i sits at position i + 1.
                nutrient.getRecipes().add(0, new Recipe().setIsHeaderView(true));
                mAdapter.replace(nutrient);
            }

            @Override
            public void failure(RetrofitError error) {
                // The status view is hidden on both success and failure, so it only shows while a
                // request is pending.
                mStatus.setVisibility(View.GONE);
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_recipes);
            }
        });

        ((KaishiActivity) getActivity()).getApiService().getNutrientRecipes(nutrient.getId(), ingredientId,
                recipeCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The selected position is static on the adapter, so it is reset here; otherwise the next
        // fragment instance would start with the old selection.
        NutrientDetailsAdapter.SELECTED_INGREDIENT_POS = -1;
        if (recipeCallback != null) {
            recipeCallback.cancel();
        }
    }

    /**
     * Host callback for when an ingredient is picked; the adapter receives it as
     * mIngredientSelectedListener.
     */
    public interface OnFragmentInteractionListener {

        public void onIngredientSelected(String ingredientId);
    }

}
