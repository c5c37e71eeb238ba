/*
 * Lists all ingredients grouped under sticky category headers, next to a category index that stays
 * in sync in both directions. onViewCreated binds the views, and initViews wires the list adapter,
 * the header decoration, the layout manager and the index. fetchAdvice then loads every ingredient
 * and passes the same list to both adapters. When a new header sticks, the matching index entry is
 * selected; tapping an index entry scrolls the list to that category's first item. The host must
 * implement OnFragmentInteractionListener, which the list adapter receives.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.community.thread.main.CategoryIndexAdapter;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.IngredientsResponseWrapper;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Util;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecorationV2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link Fragment} that displays a list of nutrition advice.
 * <p/>
 * Use the {@link NutritionAdviceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NutritionAdviceFragment extends Fragment {

  /**
   * Pending list request, cancelled in onDestroyView.
   */
  private Call<IngredientsResponseWrapper> getAllIngredientsCall;

  private OnFragmentInteractionListener mListener;

  private RecyclerView recyclerView;
  private NutritionAdviceAdapter mAdapter;
  private StickyRecyclerHeadersDecorationV2 headersDecor;

  private RecyclerView mCategoryIndexRV;
  private CategoryIndexAdapter mCategoryIndexAdapter;

  /**
   * Starts empty so the adapter has a list before data arrives; a successful response replaces it.
   */
  private List<IngredientDetails> dataSet = new ArrayList<>();

  private TextView listStatus;
  private EmptyView mEmptyView;

  public NutritionAdviceFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment NutritionAdviceFragment.
   */
  public static NutritionAdviceFragment newInstance() {
    NutritionAdviceFragment fragment = new NutritionAdviceFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_nutrition_advice, container, false);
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
    initViews();

    fetchAdvice();
  }

  private void initViews() {
    // onAttach runs before onViewCreated, so mListener is already the host here.
    mAdapter = new NutritionAdviceAdapter(dataSet, mListener);

    recyclerView.setAdapter(mAdapter);

    headersDecor = new StickyRecyclerHeadersDecorationV2(mAdapter);
    // Compares the new header's text with each index entry's fullName in order. On the first
    // match, it redraws the old selection, selects and redraws the new one, and scrolls the index
    // to it. For example, a match on the third entry gives pos 2. With no match the selection
    // stays as it was.
    headersDecor.setHeadChangeListener(new StickyRecyclerHeadersDecorationV2.onHeadChangeListener() {
      @Override
      public void onHeadChange(View header) {
        TextView view = (TextView) header.findViewById(R.id.header_text);
        if (view != null) {
          String adviceCategory = view.getText().toString();
          int pos = 0;
          for (CategoryIndexAdapter.CategoryIndex categoryIndex : mCategoryIndexAdapter.getDataSet()) {
            if (adviceCategory.equals(categoryIndex.fullName)) {
              mCategoryIndexAdapter.notifyItemChanged(mCategoryIndexAdapter.getSelectedPosition());
              mCategoryIndexAdapter.setSelectedPosition(pos);
              mCategoryIndexAdapter.notifyItemChanged(pos);
              mCategoryIndexRV.smoothScrollToPosition(pos);

              break;
            }

            pos++;
          }
        }
      }
    });
    recyclerView.addItemDecoration(headersDecor);

    // The decoration caches header views, so they are rebuilt on a full-change notification. Only
    // onChanged is overridden; range notifications do not trigger this.
    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        headersDecor.invalidateHeaders();
      }
    });

    setRecyclerViewLayoutManager(recyclerView);

    setupCategoryIndexRecycleView();
  }

  private void findViews(View view) {
    mCategoryIndexRV = (RecyclerView) view.findViewById(R.id.category_index);

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

    listStatus = (TextView) view.findViewById(R.id.nutrition_advice_status);
    mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
  }

  private void setupCategoryIndexRecycleView() {
    mCategoryIndexAdapter = new CategoryIndexAdapter();

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

    mCategoryIndexRV.setLayoutManager(mLayoutManager);
    mCategoryIndexRV.setAdapter(mCategoryIndexAdapter);
    mCategoryIndexAdapter.setItemListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // item.start is a position in the main list. Scrolling to it with offset 0 puts that
        // category's first ingredient at the top.
        int itemPosition = mCategoryIndexRV.getChildAdapterPosition(view);
        CategoryIndexAdapter.CategoryIndex item = (CategoryIndexAdapter.CategoryIndex)
            mCategoryIndexAdapter.getItem(itemPosition);

        mCategoryIndexAdapter.notifyItemChanged(mCategoryIndexAdapter.getSelectedPosition());
        mCategoryIndexAdapter.setSelectedPosition(itemPosition);
        mCategoryIndexAdapter.notifyItemChanged(itemPosition);

        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(item.start, 0);
      }
    });

    mCategoryIndexRV.setHasFixedSize(true);
  }

  /**
   * Keeps the current scroll position across a layout manager swap, using the first completely
   * visible item. From initViews no manager is set yet, so the list starts at position 0.
   */
  public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
    int scrollPosition = 0;

    // If a layout manager has already been set, get current scroll position.
    if (recyclerView.getLayoutManager() != null) {
      scrollPosition = ((LinearLayoutManager) recyclerView
          .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

    recyclerView.setLayoutManager(mLayoutManager);

    recyclerView.scrollToPosition(scrollPosition);
  }

  private void fetchAdvice() {
    // The loading status text stays visible until a response arrives or a failure that was not a
    // cancellation.
    listStatus.setVisibility(View.VISIBLE);

    getAllIngredientsCall = KaishiApp.getApiService().getAllIngredients();
    getAllIngredientsCall.enqueue(new Callback<IngredientsResponseWrapper>() {
      @Override
      public void onResponse(Call<IngredientsResponseWrapper> call, Response<IngredientsResponseWrapper> response) {
        listStatus.setVisibility(View.GONE);
        // For an HTTP error this leaves both lists visible and unchanged. For a success it is
        // immediately overridden by the empty-data check below.
        showEmptyView(false);

        if (response.isSuccessful()) {
          IngredientsResponseWrapper responseWrapper = response.body();
          dataSet = responseWrapper.getIngredients();
          showEmptyView(dataSet.isEmpty());
          // Both adapters get the same list. convertAndReplace builds the index entries from it,
          // and those entries supply the start positions used when an index entry is tapped.
          mAdapter.replace(dataSet);
          mCategoryIndexAdapter.convertAndReplace(dataSet);
        } else {
          ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_ingredient_details);
        }
      }

      @Override
      public void onFailure(Call<IngredientsResponseWrapper> call, Throwable t) {
        // Cancellation from onDestroyView also arrives here. It is skipped so that no views are
        // touched after they are destroyed.
        if (!call.isCanceled()) {
          listStatus.setVisibility(View.GONE);
          showEmptyView(true);
        }
      }
    });
  }

  /**
   * Shows the empty view alone, or both the list and the category index together.
   */
  private void showEmptyView(boolean show) {
    Util.displayView(mEmptyView, show);
    Util.displayView(recyclerView, !show);
    Util.displayView(mCategoryIndexRV, !show);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (getAllIngredientsCall != null) {
      getAllIngredientsCall.cancel();
    }
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnFragmentInteractionListener {
    /**
     * The host's implementation receives the IngredientDetails of a chosen item; this fragment
     * only passes the listener to its adapter.
     */
    void onAdviceSelected(IngredientDetails ingredient);
  }
}
