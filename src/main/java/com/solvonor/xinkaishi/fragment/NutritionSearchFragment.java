/*
 * Runs a nutrition search from a text box and shows the results as one list with recipe, nutrient
 * and ingredient sections. onAttach takes four listener interfaces from the host, and
 * onViewCreated wires the buttons and creates the adapter with an empty data set. Pressing the
 * keyboard's search action sends a request through a cancelable callback. A successful result is
 * stored and rebuilt into rows at two items per section, and the loadMore methods later rebuild
 * rows from that stored result with larger section sizes. The fields searchResponse, dataSet and
 * callback are shared by the click handlers, the request callback and the loadMore methods.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.NutritionSearchAdapter;
import com.solvonor.xinkaishi.bean.nutrition.NutritionSearchImpl;
import com.solvonor.xinkaishi.bean.nutrition.SearchDataSet;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;
import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NutritionSearchFragment extends RoboFragment {

    @InjectView(R.id.nutrition_search_recyclerview)
    RecyclerView mSearchRecyclerView;

    @InjectView(R.id.nutrition_search_edit)
    EditText mSearchEdit;

    @InjectView(R.id.nutrition_search_clear)
    View mSearchClear;

    @InjectView(R.id.nutrition_search_cancel)
    TextView mSearchCancelButton;

    @InjectView(R.id.nutrition_search_empty_view)
    TextView mEmptyView;

    /**
     * All four listeners are the same host context cast to different interfaces. They are set in
     * onAttach, passed to the adapter in onViewCreated and nulled in onDetach.
     */
    private OnFragmentInteractionListener mLoadMoreSelectedListener;
    private NutritionAdviceFragment.OnFragmentInteractionListener mAdviceListener;
    private NutritionNutrientFragment.OnFragmentInteractionListener mNutrientListener;
    private NutritionRecommendationFragment.OnFragmentInteractionListener mRecipeSelectedListener;

    /**
     * Flattened rows for the adapter; each change of result or section size rebuilds the list and
     * hands it to replaceAll instead of editing it in place.
     */
    private List<NutritionSearchImpl> dataSet = Lists.newArrayList();
    private NutritionSearchAdapter mAdapter;
    /**
     * Last successful search result. It stays null until the first success, so the loadMore
     * methods do nothing before then.
     */
    private SearchDataSet searchResponse;
    /**
     * Holds only the latest request; any earlier one is cancelled before a new one is assigned
     * here.
     */
    private CancelableCallback<SearchDataSet> callback;

    public NutritionSearchFragment() {
        // Required empty public constructor
    }

    public static NutritionSearchFragment newInstance() {
        NutritionSearchFragment fragment = new NutritionSearchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nutrition_search, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host lacks any of the four interfaces, the cast fails and is rethrown as a
        // ClassCastException that names the context.
        try {
            mLoadMoreSelectedListener = (OnFragmentInteractionListener) context;
            mAdviceListener = (NutritionAdviceFragment.OnFragmentInteractionListener) context;
            mNutrientListener = (NutritionNutrientFragment.OnFragmentInteractionListener) context;
            mRecipeSelectedListener = (NutritionRecommendationFragment.OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the host once the fragment is detached.
        mLoadMoreSelectedListener = null;
        mAdviceListener = null;
        mNutrientListener = null;
        mRecipeSelectedListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the back press because the fragment is being left.
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });

        mSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing restores the same empty data set as at startup, hides the empty view
                // and cancels any pending request.
                mSearchEdit.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced back up so the user can type a new query at once.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                dataSet = NutritionUtil.getNutritionSearchDataSet(new SearchDataSet(), -1, -1, -1);
                mAdapter.replaceAll(dataSet);
                mEmptyView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchText = mSearchEdit.getText().toString().trim();
                boolean consumed = false;
                // Blank text (after trimming) or any action other than search returns false,
                // leaving the event to the default handling.
                if (!searchText.isEmpty() && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Log search data
                    HashMap<String, Object> map = Maps.newHashMap();
                    map.put("keywords", searchText);
                    ((KaishiActivity) getActivity()).getEventTracker().trackEvent("nutritionSearch", map);

                    // Cancelling the previous request first keeps at most one request tied to the
                    // callback field.
                    if (callback != null) {
                        callback.cancel();
                    }
                    callback = new CancelableCallback<SearchDataSet>(new Callback<SearchDataSet>() {
                        @Override
                        public void success(SearchDataSet result, Response response) {
                            // The result is kept so that the loadMore methods can rebuild larger
                            // sections without a new request.
                            searchResponse = result;
                            // Every new search starts again at two items per section, even if the
                            // user had expanded a section in the previous search. The adapter's
                            // counts are reset to 2, 2, 2 as well, so the two stay in step.
                            mAdapter.setRecipeListSize(2);
                            mAdapter.setNutrientListSize(2);
                            mAdapter.setIngredientListSize(2);
                            dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse,
                                    2, 2, 2);
                            mAdapter.replaceAll(dataSet);
                            // The empty view shows only when all three lists are empty. For
                            // example, one recipe with no nutrients or ingredients still shows the
                            // list and hides the empty view.
                            if (searchResponse.getRecipeList().isEmpty()
                                    && searchResponse.getIngredientDetailsList().isEmpty()
                                    && searchResponse.getNutrientList().isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the previous rows and searchResponse stay as they were;
                            // only the error handling in ApiGateway runs.
                            ApiGateway.handleError(getActivity(), error, R.string.error_searching_nutrition);
                        }
                    });

                    ((KaishiActivity) getActivity()).getApiService()
                            .searchNutritionData(searchText, callback);

                    // Focus is cleared and the keyboard hidden right after sending, so the results
                    // area is not covered.
                    mSearchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                    consumed = true;
                }
                return consumed;
            }
        });

        // Start with an empty search data set until the user searches
        dataSet = NutritionUtil.getNutritionSearchDataSet(new SearchDataSet(), -1, -1, -1);
        mAdapter = new NutritionSearchAdapter(dataSet, 2, 2, 2,
                mLoadMoreSelectedListener, mRecipeSelectedListener, mAdviceListener, mNutrientListener);

        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        mSearchRecyclerView.setAdapter(mAdapter);

        // On opening, the edit box takes focus and the keyboard is forced up so the user can type
        // straight away.
        mSearchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending request when the views go away, since its success handler touches
        // mAdapter and mEmptyView.
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Implemented by the host activity and given to the adapter; each method receives a section
     * size, and the matching loadMore method on this fragment accepts a size to display.
     */
    public interface OnFragmentInteractionListener {

        void onIngredientLoadMoreSelected(int ingredientListSize);
        void onNutrientLoadMoreSelected(int nutrientListSize);
        void onRecipeLoadMoreSelected(int recipeListSize);
    }

    /**
     * Only the recipe count changes; the other two counts are read back from the adapter, so
     * sections expanded earlier keep their sizes. For example, 2, 2, 2 after a search becomes 10,
     * 2, 2 after loadMoreRecipes(10), then 10, 5, 2 after loadMoreNutrients(5).
     */
    public void loadMoreRecipes(int size) {
        if (searchResponse != null) {
            mAdapter.setRecipeListSize(size);
            dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse,
                    mAdapter.getRecipeListSize(),
                    mAdapter.getNutrientListSize(),
                    mAdapter.getIngredientListSize());
            mAdapter.replaceAll(dataSet);
        }
    }

    /**
     * Same as loadMoreRecipes but only the nutrient count changes; recipe and ingredient counts
     * come from the adapter.
     */
    public void loadMoreNutrients(int size) {
        if (searchResponse != null) {
            mAdapter.setNutrientListSize(size);
            dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse,
                    mAdapter.getRecipeListSize(),
                    mAdapter.getNutrientListSize(),
                    mAdapter.getIngredientListSize());
            mAdapter.replaceAll(dataSet);
        }
    }

    /**
     * Same pattern for ingredients; a new search resets all three counts back to 2.
     */
    public void loadMoreIngredients(int size) {
        if (searchResponse != null) {
            mAdapter.setIngredientListSize(size);
            dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse,
                    mAdapter.getRecipeListSize(),
                    mAdapter.getNutrientListSize(),
                    mAdapter.getIngredientListSize());
            mAdapter.replaceAll(dataSet);
        }
    }
}
