/*
 * Hosts the nutrition search screen. Each edit of the search box cancels pending work and starts a
 * SearchTask, which waits one second and then sends the query through the API service. A
 * successful response is cached in searchResponse and flattened by NutritionUtil into the list the
 * NutritionSearchAdapter displays, with two rows per group. When the host activity relays a
 * load-more tap, it calls one of the loadMore methods, which change one limit on the adapter and
 * rebuild the list from the cached response without another request.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.NutritionSearchImpl;
import com.solvonor.xinkaishi.bean.nutrition.SearchDataSet;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NutritionSearchFragment extends Fragment {

  private TextView mSearchCancelButton;
  private EditText mSearchEdit;
  private RecyclerView mSearchRecyclerView;
  private View mEmptyView;

  /**
   * These hold the pending request and the pending debounce task. Both are cancelled before each
   * new search, when the text is emptied, and in onDestroyView, so an older query's result does
   * not replace a newer one.
   */
  private Call<SearchDataSet> searchNutritionDataCall;
  private SearchTask searchTask;

  private List<NutritionSearchImpl> dataSet = new ArrayList<>();
  private NutritionSearchAdapter mAdapter;
  private OnFragmentInteractionListener mLoadMoreSelectedListener;
  private NutritionRecommendationFragment.OnFragmentInteractionListener mRecipeSelectedListener;
  private NutritionAdviceFragment.OnFragmentInteractionListener mAdviceListener;
  private NutritionNutrientFragment.OnFragmentInteractionListener mNutrientListener;

  /**
   * Stays null until the first successful response, and while it is null the loadMore methods do
   * nothing. A later search overwrites it.
   */
  private SearchDataSet searchResponse;


  public static NutritionSearchFragment newInstance() {
    NutritionSearchFragment fragment = new NutritionSearchFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_nutrition_search, container, false);

    findViews(view);

    return view;
  }

  private void findViews(View view) {
    mSearchCancelButton = (TextView) view.findViewById(R.id.search_cancel);
    mSearchEdit = (EditText) view.findViewById(R.id.search_edit);
    mSearchRecyclerView = (RecyclerView) view.findViewById(R.id.nutrition_search_recyclerview);
    mEmptyView = view.findViewById(R.id.nutrition_search_empty_view);
  }

  /**
   * The host must implement all four listener interfaces. A failed cast is rethrown as a
   * ClassCastException that names the host.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mLoadMoreSelectedListener = (OnFragmentInteractionListener) context;
      mAdviceListener = (NutritionAdviceFragment.OnFragmentInteractionListener) context;
      mNutrientListener = (NutritionNutrientFragment.OnFragmentInteractionListener) context;
      mRecipeSelectedListener = (NutritionRecommendationFragment.OnFragmentInteractionListener) context;
    } catch (Exception e) {
      throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mLoadMoreSelectedListener = null;
    mAdviceListener = null;
    mNutrientListener = null;
    mRecipeSelectedListener = null;
  }

  /**
   * The listeners captured in onAttach are handed to the adapter here, so onAttach must have run
   * before the view is created.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Util.hideKeyboard(getActivity(), v);
        getActivity().onBackPressed();
      }
    });

    mSearchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String searchText = mSearchEdit.getText().toString().trim();
        // Empty text stops any pending work and rebuilds the list from an empty SearchDataSet with
        // -1 limits. It also hides the empty view, so the no-results state appears only after a
        // real search.
        if (searchText.isEmpty()) {
          if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
          }
          if (searchNutritionDataCall != null) {
            searchNutritionDataCall.cancel();
          }
          dataSet = NutritionUtil.getNutritionSearchDataSet(new SearchDataSet(),-1, -1, -1);
          mAdapter.replaceAll(dataSet);
          mEmptyView.setVisibility(View.GONE);
        } else {
          // Each edit cancels the previous task, so a request fires only once typing pauses for a
          // second. Typing "egg" quickly starts three tasks, and only the last one reaches search.
          if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
          }
          if (searchNutritionDataCall != null) {
            searchNutritionDataCall.cancel();
          }
          searchTask = new SearchTask();
          searchTask.execute(searchText);

        }
      }
    });

    dataSet = NutritionUtil.getNutritionSearchDataSet(new SearchDataSet(), -1, -1, -1);
    // The initial limits of 2 per group match the limits that search() resets to on every new
    // response.
    mAdapter = new NutritionSearchAdapter(dataSet, 2, 2, 2,
            mLoadMoreSelectedListener, mRecipeSelectedListener, mAdviceListener, mNutrientListener);
    mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mSearchRecyclerView.setAdapter(mAdapter);

    // Focuses the search box and forces the soft keyboard open as soon as the screen appears.
    mSearchEdit.requestFocus();
    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
            toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * Called from SearchTask.doInBackground, so it runs off the main thread: it records tracking
   * events, then enqueues the request. Retrofit on Android delivers the callbacks on the main
   * thread, which is why they can touch the adapter and views.
   */
  private void search(final String searchText) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("keywords", searchText);
    KaishiApp.getEventTracker().trackEvent("nutritionSearch", map);

    KaishiApp.trackUserDomain.trackNutritionSearchResults(searchText);

    searchNutritionDataCall = KaishiApp.getApiService().searchNutritionData(searchText);
    searchNutritionDataCall.enqueue(new Callback<SearchDataSet>() {
      @Override
      public void onResponse(Call<SearchDataSet> call, Response<SearchDataSet> response) {
        if (response.isSuccessful()) {
          searchResponse = response.body();
          // A new result resets every group to 2 rows, discarding any growth from earlier
          // load-more taps.
          mAdapter.setRecipeListSize(2);
          mAdapter.setNutrientListSize(2);
          mAdapter.setIngredientListSize(2);
          dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse, 2, 2, 2);
          mAdapter.replaceAll(dataSet);

          // The empty view shows only when all three result lists are empty; a match in any single
          // group hides it.
          if (searchResponse.getRecipeList().isEmpty() && searchResponse.getIngredientDetailsList().isEmpty() && searchResponse.getNutrientList().isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
          } else {
            mEmptyView.setVisibility(View.GONE);
          }
        } else {
          // For a non-2xx response, the raw response and the search error string go to
          // ApiGateway.handleError, and the list keeps its previous contents.
          ApiGateway.handleError(getActivity(), response.raw(), R.string.error_searching_nutrition);
        }
      }

      @Override
      public void onFailure(Call<SearchDataSet> call, Throwable t) {
        ApiGateway.handleFailure(getActivity(), t, R.string.error_searching_nutrition);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (searchTask != null && !searchTask.isCancelled()) {
      searchTask.cancel(true);
    }
    if (searchNutritionDataCall != null) {
      searchNutritionDataCall.cancel();
    }
  }

  /**
   * Sets the recipe limit, then rebuilds the list with all three current limits read back from the
   * adapter, so the other groups keep their sizes. loadMoreNutrients and loadMoreIngredients below
   * follow the same pattern.
   */
  public void loadMoreRecipes(int limit) {
    if (searchResponse != null) {
      mAdapter.setRecipeListSize(limit);
      dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse, mAdapter.getRecipeListSize(), mAdapter.getNutrientListSize(), mAdapter.getIngredientListSize());
      mAdapter.replaceAll(dataSet);
    }
  }

  public void loadMoreNutrients(int limit) {
    if (searchResponse != null) {
      mAdapter.setNutrientListSize(limit);
      dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse, mAdapter.getRecipeListSize(), mAdapter.getNutrientListSize(), mAdapter.getIngredientListSize());
      mAdapter.replaceAll(dataSet);
    }
  }

  public void loadMoreIngredients(int limit) {
    if (searchResponse != null) {
      mAdapter.setIngredientListSize(limit);
      dataSet = NutritionUtil.getNutritionSearchDataSet(searchResponse, mAdapter.getRecipeListSize(), mAdapter.getNutrientListSize(), mAdapter.getIngredientListSize());
      mAdapter.replaceAll(dataSet);
    }
  }

  /**
   * The host implements this interface. The adapter calls it with the group's current limit plus
   * 10.
   */
  public interface OnFragmentInteractionListener {
    void onRecipeLoadMoreSelected(int loadMoreCount);
    void onNutrientLoadMoreSelected(int loadMoreCount);
    void onIngredientLoadMoreSelected(int loadMoreCount);
  }

  /**
   * A debounce task: it runs search only if it has not been cancelled by a newer edit within the
   * one-second wait.
   */
  class SearchTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
      try {
        // cancel(true) interrupts this sleep. The exception is caught, and the isCancelled check
        // below then skips the search.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (!isCancelled()) {
        search(params[0]);
      }

      return null;
    }

    /**
     * This runs after doInBackground returns for a cancelled task. If cancellation arrived after
     * the isCancelled check and search had already enqueued a request, that request is cancelled
     * here.
     */
    @Override
    protected void onCancelled() {
      super.onCancelled();
      if (searchNutritionDataCall != null) {
        searchNutritionDataCall.cancel();
      }

    }
  }
}
