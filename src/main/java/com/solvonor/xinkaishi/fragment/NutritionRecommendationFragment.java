/*
 * Shows the weekly recommended recipes in a list with sticky headers. onViewCreated builds
 * RecipesAdapter on an empty response wrapper, then fetchData requests the recommendation for the
 * gestational age computed one day past the current time. On success the response replaces
 * dataSet, and a message appears if there are no recipes. A header placeholder Recipe is then
 * inserted at index 0 before the adapter gets the data. On failure an error message is shown and
 * the error goes to ApiGateway, and onDestroyView cancels the callback.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.RecipesAdapter;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.nutrition.WeeklyRecommendationsResponseWrapper;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.DateUtil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NutritionRecommendationFragment extends RoboFragment {
    @InjectView(R.id.recipe_list)
    RecyclerView mRecipeList;
    @InjectView(R.id.recipe_status)
    TextView mRecipeStatus;
    private StickyRecyclerHeadersDecoration headersDecor;

    private RecipesAdapter mAdapter;
    /**
     * An empty wrapper so the adapter has an object to hold before the request completes; success
     * replaces it with the response wrapper.
     */
    private WeeklyRecommendationsResponseWrapper dataSet = new WeeklyRecommendationsResponseWrapper();

    private OnFragmentInteractionListener mListener;
    private CancelableCallback<WeeklyRecommendationsResponseWrapper> callback;

    public static NutritionRecommendationFragment newInstance() {
        return new NutritionRecommendationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nutrition_recommendation, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new RecipesAdapter(dataSet, mListener);
        mRecipeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecipeList.setAdapter(mAdapter);
        headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecipeList.addItemDecoration(headersDecor);
        // Only whole-data changes invalidate the sticky headers, which is what the adapter's
        // replace path is expected to signal.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        fetchData();
    }

    /**
     * The gestational age passed to the API is computed from now plus DateUtils.DAY_IN_MILLIS,
     * that is, one day ahead of the current time.
     */
    private void fetchData() {
        callback = new CancelableCallback<>(new Callback<WeeklyRecommendationsResponseWrapper>() {
            @Override
            public void success(WeeklyRecommendationsResponseWrapper weeklyRecommendationsResponseWrapper, Response response) {
                dataSet = weeklyRecommendationsResponseWrapper;
                // The emptiness check must run before the header placeholder is inserted, because
                // afterwards the list is never empty. With 0 recipes the message shows and the
                // list becomes just the header; with 3 recipes the message hides and the list
                // holds 4 entries.
                if (dataSet.getRecipeList().isEmpty()) {
                    mRecipeStatus.setText(R.string.no_recommendations_yet);
                    mRecipeStatus.setVisibility(View.VISIBLE);
                } else {
                    mRecipeStatus.setVisibility(View.GONE);
                }
                // Add dummy Recipe object for use as header ViewHolder
                dataSet.getRecipeList().add(0, new Recipe().setIsHeaderView(true));
                // The adapter gets the whole wrapper with the header already at position 0.
                mAdapter.replace(dataSet);
            }

            @Override
            public void failure(RetrofitError error) {
                mRecipeStatus.setText(R.string.error_fetching_recommended_recipes);
                mRecipeStatus.setVisibility(View.VISIBLE);
                // The status view and ApiGateway both receive the same message string.
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_recommended_recipes);
            }
        });
        ((KaishiActivity) getActivity()).getApiService().getWeeklyRecommendation(
                DateUtil.getGestationalAge(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS), callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No null check; this relies on onViewCreated having called fetchData before the view is
        // destroyed.
        callback.cancel();
    }

    /**
     * The host activity must implement this; it receives the clicked Recipe together with a flag
     * telling whether the clicked row is the header.
     */
    public interface OnFragmentInteractionListener {
        void onRecipeClicked(Recipe recipe, boolean isHeader);
    }
}
