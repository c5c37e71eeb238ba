/*
 * Loads the recipes recommended for the current week of pregnancy or of the baby's age and shows
 * them in a RecyclerView with sticky headers and pull-to-refresh. onViewCreated builds the adapter
 * and decorations, shows a status text and starts fetchData, and each refresh gesture runs
 * fetchData again. A successful response replaces dataSet, gets a header placeholder as its first
 * recipe, and is handed to the adapter. The host must implement OnFragmentInteractionListener,
 * which goes to the adapter. NutritionFragment calls updateCommentLikeCount to copy counts from a
 * changed recipe into the shown list.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.nutrition.WeeklyRecommendationsResponseWrapper;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NutritionRecommendationFragment extends Fragment {

    private RecyclerView mRecipeList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecipesAdapter mAdapter;
    private TextView mRecipeStatus;
    private StickyRecyclerHeadersDecoration headersDecor;

    /**
     * Empty wrapper, so the adapter has a data set before the first response.
     */
    private WeeklyRecommendationsResponseWrapper dataSet = new WeeklyRecommendationsResponseWrapper();

    private Call<WeeklyRecommendationsResponseWrapper> getWeeklyRecommendationCall;
    private OnFragmentInteractionListener mListener;
    private EmptyView mEmptyView;


    public NutritionRecommendationFragment() {
        // Required empty public constructor
    }

    public static NutritionRecommendationFragment newInstance() {
        return new NutritionRecommendationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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

        findViews(view);
        initView();
        // The status text is shown only for the first load. Responses and non-cancelled failures
        // hide it, and a refresh does not show it again.
        Util.displayView(mRecipeStatus, true);
        fetchData();
    }

    private void initView() {
        mAdapter = new RecipesAdapter(dataSet, mListener);
        mRecipeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecipeList.setAdapter(mAdapter);

        headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecipeList.addItemDecoration(headersDecor);
        // Every notifyDataSetChanged, including the one in updateCommentLikeCount, clears the
        // cached sticky headers so they are rebuilt from the new data.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange
                , R.color.default_theme_green
                , R.color.default_theme_pink
                , R.color.default_theme_blue
                , R.color.default_theme_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
    }

    private void findViews(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.mSwipeRefreshLayout);
        mRecipeList = (RecyclerView) v.findViewById(R.id.recipe_list);
        mRecipeStatus = (TextView) v.findViewById(R.id.recipe_status);
        mEmptyView = (EmptyView) v.findViewById(R.id.empty_view);
    }

    private void fetchData() {
        boolean ifBornAlready;
        int week;

        // Chooses the week basis: weeks since birth once a baby is recorded, otherwise the
        // gestational age.
        boolean hadBaby = Global.getHadBaby(System.currentTimeMillis());
        if (hadBaby) {
            ifBornAlready = true;
            // Weeks since the reset birth date, counted up to tomorrow: 0 to 6 days give week 1,
            // and 20 days give 20 / 7 + 1 = 3. Math.max keeps the week at least 1 if the day count
            // is negative, e.g. -10 / 7 + 1 = 0 becomes 1.
            long daysTillToDate = DateUtil.getTrueDaysBetween(Global.getMe().getCurrentBaby().getResetBirthDate(),
                    System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
            week = (int) Math.max(1, daysTillToDate / 7 + 1);
        } else {
            ifBornAlready = false;
            // Before birth the week is the gestational age as of tomorrow, passed on without
            // clamping.
            int gestationalAge = DateUtil.getGestationalAge(System.currentTimeMillis() +
                    DateUtils.DAY_IN_MILLIS);
            week = gestationalAge;
        }

        getWeeklyRecommendationCall = KaishiApp.getApiService().
                getWeeklyRecommendation(week, ifBornAlready);
        getWeeklyRecommendationCall.enqueue(new Callback<WeeklyRecommendationsResponseWrapper>() {
            @Override
            public void onResponse(Call<WeeklyRecommendationsResponseWrapper> call, Response<WeeklyRecommendationsResponseWrapper> response) {
                // Stops the refresh indicator for every outcome, including a cancelled call.
                mSwipeRefreshLayout.setRefreshing(false);
                Util.displayView(mRecipeStatus, false);
                showEmptyView(false);
                if (response.isSuccessful()) {
                    dataSet = response.body();
                    // Emptiness is checked before the header placeholder is added, so the
                    // placeholder alone does not count as data.
                    showEmptyView(dataSet.getRecipeList().isEmpty());
                    // Puts a blank Recipe flagged as header at position 0, ahead of the real
                    // recipes.
                    dataSet.getRecipeList().add(0, new Recipe().setIsHeaderView(true));
                    mAdapter.replace(dataSet);
                } else {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_recommended_recipes);
                }
            }

            @Override
            public void onFailure(Call<WeeklyRecommendationsResponseWrapper> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (!call.isCanceled()) {
                    Util.displayView(mRecipeStatus, false);
                    showEmptyView(true);
                }
            }
        });
    }

    private void showEmptyView(boolean isVisible) {
        Util.displayView(mEmptyView, isVisible);
        Util.displayView(mRecipeList, !isVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getWeeklyRecommendationCall != null) {
            getWeeklyRecommendationCall.cancel();
        }
        // mAdapter is null if the view was destroyed before initView ran; otherwise the adapter is
        // also asked to cancel its callback.
        if (mAdapter != null) {
            mAdapter.cancelCallback();
        }
    }

    public void updateCommentLikeCount(Recipe updatedRecipe) {
        // Finds the shown recipe equal to updatedRecipe by Recipe's equals, and ignores recipes
        // that are not shown. Only the counts and the liked flag are copied, so the shown object
        // keeps its other fields.
        int index = mAdapter.getItems().indexOf(updatedRecipe);
        if (index != -1) {
            Recipe recipe = mAdapter.getItems().get(index);
            recipe.setCommentsCount(updatedRecipe.getCommentsCount());
            recipe.setLikesCount(updatedRecipe.getLikesCount());
            recipe.setLiked(updatedRecipe.isLiked());
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface OnFragmentInteractionListener {
        void onRecipeClicked(Recipe recipe, boolean focusOnComment);
    }

}
