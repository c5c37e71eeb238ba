/*
 * Shows the advice articles of one category, with pull-to-refresh and endless scrolling. The
 * category id comes from the fragment arguments. getAdviceList restarts at offset zero and
 * replaces the rows with the first page. getMoreAdviceLists requests the next page from mOffset
 * and appends it. An empty next page stops further loading until the next refresh. Every request
 * is recorded so onDestroyView can cancel it. The host activity must implement
 * OnFragmentInteractionListener, which the adapter uses for row taps.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.AdviceList;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdviceListFragment extends Fragment {

    /**
     * The maximum number of items requested per page.
     */
    private static final int SIZE = 20;
    private static final String KEY_CATEGORY = "key_category";
    /**
     * Set when a next-page request returns nothing. onLoadMore checks it, and getAdviceList clears
     * it.
     */
    private boolean mNoMoreItems;
    /**
     * The count of items loaded so far, used as the start of the next request. For example, a
     * first page of 20 gives 20, and a next page of 7 gives 27.
     */
    private int mOffset;
    /**
     * Holds every request started by this fragment so that onDestroyView can cancel all of them.
     */
    private List<Call> callsList;

    private RecyclerView mAdviceList;
    private TextView mAdviceListStatus;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is the same list object the adapter displays, because it is passed to the adapter by
     * reference.
     */
    private List<DashboardItemV2> dataSet = new ArrayList<>();
    private AdviceListAdapter mRecyclerAdapter;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;

    /**
     * Used as the category id when no arguments are set or the key is absent.
     */
    private String mCategoryId = "0";

    private OnFragmentInteractionListener mListener;

    public AdviceListFragment() {
        // Required empty public constructor
        callsList = new ArrayList<>();
    }

    public static AdviceListFragment newInstance(String categoryId, String categoryName) {
        AdviceListFragment fragment = new AdviceListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY, categoryId);
        args.putString("key_category_name", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advice_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        if (getArguments() != null) {
            mCategoryId = getArguments().getString(KEY_CATEGORY, "0");
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);

        // mListener is already set here, because onAttach runs before the view is created.
        mRecyclerAdapter = new AdviceListAdapter(dataSet, mListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mAdviceList.setLayoutManager(mLayoutManager);
        mAdviceList.setAdapter(mRecyclerAdapter);
        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // Once an empty page has arrived, scrolling to the end triggers no further
                // requests until the list is refreshed.
                if (!mNoMoreItems) {
                    getMoreAdviceLists();
                }
            }
        };
        mAdviceList.addOnScrollListener(mEndlessScrollListener);

        // Loads the first page as soon as the view exists. A pull-to-refresh repeats this same
        // call.
        getAdviceList();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAdviceList();
            }
        });
    }

    private void findViews(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.advice_list_swipe_refresh);
        mAdviceList        = (RecyclerView) view.findViewById(R.id.advice_list);
        mAdviceListStatus  = (TextView)     view.findViewById(R.id.advice_list_status);
    }

    public void getAdviceList() {
        // Resetting both values makes a refresh start again from the first item and re-enables
        // endless loading.
        mNoMoreItems = false;
        mOffset = 0;

        // Create a call instance for the first page of advice
        Call<AdviceList> getAdviceForCategoryCall = KaishiApp.getApiService()
                .getAdviceForCategory(mCategoryId, mOffset, SIZE);

        // Enqueue the call
        getAdviceForCategoryCall.enqueue(new Callback<AdviceList>() {
            @Override
            public void onResponse(Call<AdviceList> call, Response<AdviceList> response) {
                if (response.isSuccessful()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    List<DashboardItemV2> threadsList = response.body().getAdviceList();
                    // When the first page is empty, the status text is shown and mOffset stays at
                    // 0.
                    if(threadsList.isEmpty()) {
                        mAdviceListStatus.setText(R.string.no_threads_yet);
                        mAdviceListStatus.setVisibility(View.VISIBLE);
                    } else {
                        mAdviceListStatus.setVisibility(View.GONE);
                        mOffset += threadsList.size();
                        mEndlessScrollListener.reset();
                    }
                    // The rows are replaced even when the page is empty, so rows from an earlier
                    // load are cleared.
                    mRecyclerAdapter.replaceAll(threadsList);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdviceListStatus.setText(R.string.error_fetching_advice_threads);
                    mAdviceListStatus.setVisibility(View.VISIBLE);
                    mEndlessScrollListener.reset();
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_advice_threads);
                }
            }

            @Override
            public void onFailure(Call<AdviceList> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                mAdviceListStatus.setText(R.string.error_fetching_advice_threads);
                mAdviceListStatus.setVisibility(View.VISIBLE);
                mEndlessScrollListener.reset();
                ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_advice_threads);
            }
        });

        callsList.add(getAdviceForCategoryCall);
    }

    private void getMoreAdviceLists() {
        // Create a call instance for the next page of advice
        Call<AdviceList> getAdviceForCategoryCall = KaishiApp.getApiService()
                .getAdviceForCategory(mCategoryId, mOffset, SIZE);

        // Enqueue the call
        getAdviceForCategoryCall.enqueue(new Callback<AdviceList>() {
            @Override
            public void onResponse(Call<AdviceList> call, Response<AdviceList> response) {
                if (response.isSuccessful()) {
                    // Also stops the spinner in case a pull-to-refresh is showing.
                    mSwipeRefreshLayout.setRefreshing(false);
                    List<DashboardItemV2> threadsList = response.body().getAdviceList();
                    if(threadsList.isEmpty()) {
                        mNoMoreItems = true;
                    } else {
                        // On a failed request mOffset is left unchanged, so the next load-more
                        // call asks for the same page again.
                        mOffset += threadsList.size();
                        mRecyclerAdapter.addAll(threadsList);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_advice_threads);
                }
            }

            @Override
            public void onFailure(Call<AdviceList> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_advice_threads);
            }
        });

        callsList.add(getAdviceForCategoryCall);
    }

    public void updateItem(DashboardItemV2 itemV2) {
        // Lookup depends on DashboardItemV2 equality. Only the first matching position is
        // refreshed, and the item is passed as the change payload.
        if (mRecyclerAdapter.getItems().contains(itemV2))
            mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getItems().indexOf(itemV2), itemV2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a descriptive
            // ClassCastException.
            mListener = (OnFragmentInteractionListener)context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This clears only the fragment's field; the adapter keeps the reference it was given.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request this fragment has started, including ones that have already
        // completed.
        for (Call call : callsList) {
            call.cancel();
        }
        mAdviceList.setAdapter(null);
        mAdviceList = null;
    }

    /**
     * Implemented by the host activity. It receives the item of each tapped article row.
     */
    public interface OnFragmentInteractionListener {
        void onAdviceClicked(DashboardItemV2 item);
    }
}
