/*
 * Shows a paged list of the user's score detail entries, with pull-to-refresh and load-more on
 * scroll. onViewCreated finds the views, sets them up, then fetches page 0. The swipe listener
 * repeats that first-page fetch, while the endless scroll listener asks for the page at mOffset
 * until an empty page sets mNoMoreItems. Both fetch paths share mOffset, mNoMoreItems, the adapter
 * and the scroll listener, and each enqueued call is kept in callsList so onDestroyView can cancel
 * it.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.os.Bundle;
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
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetailRequest;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreDetailsFragment extends Fragment {
  private EndlessRecyclerOnScrollListener mEndlessScrollListener;

  private SwipeRefreshLayout mSwipeRefreshLayout;
  private RecyclerView mScoreDetailsRecycleview;
  private TextView mScoreDetailsEmpty;
  private ScoreDetailAdapter mAdaper;

  /**
   * Every enqueued request, first-page or load-more, is appended here and cancelled in
   * onDestroyView; entries are never removed, so the list grows with each fetch while the view
   * lives.
   */
  private List<Call> callsList = new ArrayList<>();
  /**
   * Number of the next page to request. Only a non-empty response advances it, so after the first
   * page loads it is 1, and each non-empty load-more raises it by one.
   */
  private int mOffset = 0;
  /**
   * Set when a load-more page comes back empty; onLoadMore then stops requesting until a refresh
   * clears it.
   */
  private boolean mNoMoreItems;

  public static ScoreDetailsFragment newInstance() {
    return new ScoreDetailsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_score_detail, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    findViews(view);

    // initView must run after findViews, since it configures the views found there, and before the
    // first fetch, whose callbacks use the adapter and scroll listener it creates.
    initView();

    scoreSummaryAndDetailCall();
  }

  private void findViews(View view) {
    mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.score_details_swipe_layout);
    mScoreDetailsRecycleview = (RecyclerView) view.findViewById(R.id.score_details_recyclerview);
    mScoreDetailsEmpty = (TextView) view.findViewById(R.id.score_details_empty);
  }

  private void initView() {
    mAdaper = new ScoreDetailAdapter();
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    mScoreDetailsRecycleview.setLayoutManager(mLayoutManager);
    mScoreDetailsRecycleview.setAdapter(mAdaper);

    mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onLoadMore() {
        Logging.d("onLoadMore");
        // Once an empty page has been seen, further scroll triggers do nothing; a pull-to-refresh
        // is the only path that clears the flag.
        if (!mNoMoreItems) {
          getMoreScoreSummaryAndDetailCall();
        }
      }
    };
    mScoreDetailsRecycleview.addOnScrollListener(mEndlessScrollListener);

    mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green
      , R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        scoreSummaryAndDetailCall();
      }
    });
  }

  /**
   * Loads the first page and replaces the whole list, for the initial load and for each
   * pull-to-refresh. mOffset and mNoMoreItems are reset before sending, so a refresh restarts
   * paging from page 0 and re-enables load-more.
   */
  private void scoreSummaryAndDetailCall() {
    mNoMoreItems = false;
    mOffset = 0;

    Call<UserScoreSummaryAndDetail> userScoreSummaryAndDetailCall = KaishiApp.getApiService().getUserScoreSummaryAndDetail(
      new UserScoreSummaryAndDetailRequest()
        .setPage(0)
        .setUserScoreDetailList(true)
    );
    userScoreSummaryAndDetailCall.enqueue(new Callback<UserScoreSummaryAndDetail>() {
      @Override
      public void onResponse(Call<UserScoreSummaryAndDetail> call, Response<UserScoreSummaryAndDetail> response) {
        if (response.isSuccessful()) {
          mSwipeRefreshLayout.setRefreshing(false);

          List<UserScoreDetail> list = response.body().getUserScoreDetailList();

          // An empty first page shows the empty-state text; replaceAll below still runs with the
          // empty list, so rows from an earlier load are cleared.
          if (list.isEmpty()) {
            Logging.d("list empty");
            mScoreDetailsEmpty.setVisibility(View.VISIBLE);
          } else {
            mScoreDetailsEmpty.setVisibility(View.GONE);
            // Page 0 is now loaded, so the next load-more asks for page 1.
            mOffset++;
            mEndlessScrollListener.reset();
          }
          mAdaper.replaceAll(list);
        } else {
          // On an error response, and in onFailure below, the empty-state text is hidden and the
          // rows already in the adapter are left as they were.
          mScoreDetailsEmpty.setVisibility(View.GONE);

          mSwipeRefreshLayout.setRefreshing(false);

          mEndlessScrollListener.reset();

          ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_score_details);
        }
      }

      @Override
      public void onFailure(Call<UserScoreSummaryAndDetail> call, Throwable t) {
        mScoreDetailsEmpty.setVisibility(View.GONE);

        mSwipeRefreshLayout.setRefreshing(false);

        mEndlessScrollListener.reset();

        ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_score_details);
      }
    });
    callsList.add(userScoreSummaryAndDetailCall);
  }

  /**
   * Fetches the page numbered mOffset and appends it. A non-empty page is added and advances
   * mOffset (page 2 moves it to 3); an empty one only sets mNoMoreItems. Unlike the first-page
   * fetch, a successful response here does not call reset on the scroll listener; only error
   * responses and failures do.
   */
  private void getMoreScoreSummaryAndDetailCall() {
    Call<UserScoreSummaryAndDetail> userScoreSummaryAndDetailCall = KaishiApp.getApiService().getUserScoreSummaryAndDetail(
      new UserScoreSummaryAndDetailRequest()
        .setPage(mOffset)
        .setUserScoreDetailList(true)
    );
    userScoreSummaryAndDetailCall.enqueue(new Callback<UserScoreSummaryAndDetail>() {
      @Override
      public void onResponse(Call<UserScoreSummaryAndDetail> call, Response<UserScoreSummaryAndDetail> response) {
        if (response.isSuccessful()) {
          mSwipeRefreshLayout.setRefreshing(false);

          List<UserScoreDetail> list = response.body().getUserScoreDetailList();

          if (list.isEmpty()) {
            mNoMoreItems = true;
          } else {
            mOffset++;
            mAdaper.addAll(list);
          }
        } else {
          mSwipeRefreshLayout.setRefreshing(false);

          mEndlessScrollListener.reset();

          ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_score_details);
        }
      }

      @Override
      public void onFailure(Call<UserScoreSummaryAndDetail> call, Throwable t) {
        mSwipeRefreshLayout.setRefreshing(false);

        mEndlessScrollListener.reset();

        ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_score_details);
      }
    });
    callsList.add(userScoreSummaryAndDetailCall);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Cancels every request this fragment has enqueued when its view is torn down.
    for (Call call : callsList) {
      call.cancel();
    }
  }
}
