/*
 * Loads the current user's score tasks from the API, drops one-time profile tasks that are already
 * fully earned, and shows the rest in a list while reporting score totals to the hosting activity.
 * onViewCreated binds the views and builds the adapter before onResume starts the first request,
 * because the response handler uses both the refresh layout and the adapter. A request is sent on
 * every resume and on each pull-to-refresh. The host must implement OnScoreChangeListener, which
 * onAttach enforces. showScorePrompt also expects the host to be a ScoreDetailsActivity. Results
 * for request codes 1500 and 1501 turn a returned user or thread into a score prompt.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.score.ScoreRuleIncreaseType;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummary;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetailRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreTaskFragment extends Fragment {
    private static final String TAG = "ScoreTaskFragment";

    private RecyclerView mScoreTaskRecycleview;
    private ScoreTaskAdapter mAdaper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Each enqueued request is added here so that onDestroyView can cancel any request still in
     * flight.
     */
    private List<Call> callsList = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach, so it can be null when a response arrives after
     * detach.
     */
    private OnScoreChangeListener mScoreChangeListener;

    public static ScoreTaskFragment newInstance() {
        ScoreTaskFragment fragment = new ScoreTaskFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_score_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initView();
    }

    private void findViews(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.score_task_swipe_layout);
        mScoreTaskRecycleview = (RecyclerView) view.findViewById(R.id.score_task_recyclerview);
    }

    /**
     * GET API call which gets score summary and details of current user.
     */
    private void scoreSummaryAndDetailCall() {
        // The request object has its summary-list flag set, and the response's
        // getUserScoreSummaryList feeds the task list.
        Call<UserScoreSummaryAndDetail> userScoreSummaryAndDetailCall = KaishiApp.getApiService().getUserScoreSummaryAndDetail(new UserScoreSummaryAndDetailRequest().setUserScoreSummaryList(true));
        userScoreSummaryAndDetailCall.enqueue(new Callback<UserScoreSummaryAndDetail>() {
            @Override
            public void onResponse(Call<UserScoreSummaryAndDetail> call, Response<UserScoreSummaryAndDetail> response) {
                // Both branches, and onFailure, stop the refresh spinner, so a pull-to-refresh
                // never stays spinning after the request ends.
                if (response.isSuccessful()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    refreshView(response.body());
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_score_details);
                }
            }

            @Override
            public void onFailure(Call<UserScoreSummaryAndDetail> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_score_details);
            }
        });
        callsList.add(userScoreSummaryAndDetailCall);
    }

    /**
     * Filters the returned summaries in place, sums them, reports the sums, and then refills the
     * adapter.
     */
    private void refreshView(UserScoreSummaryAndDetail userScoreSummaryAndDetail) {
        // The list may be null, and every later step checks for that.
        List<UserScoreSummary> list = userScoreSummaryAndDetail.getUserScoreSummaryList();
        // drop one-time profile tasks that are already completed
        if (list != null) {
            Iterator<UserScoreSummary> iter = list.iterator();
            while (iter.hasNext()) {
                UserScoreSummary task = iter.next();
                // A task is removed only when its type is one of the five profile types and its
                // max equals its earned total. For example, SetNickName with max 10 and total 10
                // is dropped, but with total 0 it stays listed.
                if( (task.getScoreRuleType() == ScoreRuleIncreaseType.AddHeadPortrait || // upload a profile image
                        task.getScoreRuleType() == ScoreRuleIncreaseType.BindingPhone  || // bind a phone number
                        task.getScoreRuleType() == ScoreRuleIncreaseType.SetBirthday   || // set a birthday
                        task.getScoreRuleType() == ScoreRuleIncreaseType.SetNickName   || // set a nickname
                        task.getScoreRuleType() == ScoreRuleIncreaseType.SetPassword)     // set user's password
                        && task.getMaxScore() == task.getTotalScore() ) {
                    iter.remove();
                }
            }
        }

        // The sums cover only the tasks left after filtering. For example, two tasks with max 5
        // and 20 and earned 5 and 10 give total = 25 and get = 15.
        int total = 0;
        int get = 0;
        if(list != null && !list.isEmpty()) {
            for (UserScoreSummary userScoreSummary: list) {
                total += userScoreSummary.getMaxScore();
                get += userScoreSummary.getTotalScore();
            }
        }
        Logging.d(TAG, "total = " + total + " get = " + get);
        if(mScoreChangeListener != null) {
            // The first argument comes from the user's overall score, not from the task list, so
            // it can differ from get.
            mScoreChangeListener.onTotalScoreChange(userScoreSummaryAndDetail.getUserScore().getScoreEarned(),get, total);
        }

        // A null or empty list leaves the adapter's previous rows in place rather than clearing
        // them.
        if(list != null && !list.isEmpty()) {
            mAdaper.replaceAll(list);
        }

    }

    /**
     * Initializes RecyclerView and adapter. Initializes SwipeRefreshLayout.
     * Sets colors of the SwipeRefreshLayout. Attach listeners to SwipeRefreshLayout.
     */
    private void initView() {
        // The adapter receives this fragment, so rows can call back into it.
        mAdaper = new ScoreTaskAdapter(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mScoreTaskRecycleview.setLayoutManager(mLayoutManager);
        mScoreTaskRecycleview.setAdapter(mAdaper);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange,
                R.color.default_theme_green,
                R.color.default_theme_pink,
                R.color.default_theme_blue,
                R.color.default_theme_purple);
        // Pull-to-refresh reuses the same request path as onResume, which adds another entry to
        // callsList.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scoreSummaryAndDetailCall();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads scores after the user returns from a screen where a
        // task may have been completed.
        scoreSummaryAndDetailCall();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every recorded request so that no pending request outlives the fragment's view.
        for (Call call: callsList) {
            call.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any failure of the cast is rethrown as a ClassCastException whose message names the
            // offending context.
            mScoreChangeListener = (OnScoreChangeListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement ScoreTaskFragment.OnScoreChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that refreshView skips the callback once the fragment has left its activity.
        mScoreChangeListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Code 1500 expects a serialized User under
        // "extra_user", and code 1501 expects a CommunityThreadDetails under "extra_thread". Both
        // results show their score detail with no callback.
        if ( resultCode == Activity.RESULT_OK ) {
            if(requestCode == 1500) {
                User user = (User) data.getSerializableExtra("extra_user");
                showScorePrompt(user.getUserScoreDetail(), null);
            }
            if(requestCode == 1501) {
                CommunityThreadDetails threadDetails = (CommunityThreadDetails) data.getSerializableExtra("extra_thread");
                showScorePrompt(threadDetails.getThread().getUserScoreDetail(), null);
            }
        }
    }

    /**
     * Shows a prompt with the earned score if the user earned any; otherwise notifies the
     * callback directly that the prompt is dismissed.
     * @param callback The transient bar's interaction callback.
     */
    public void showScorePrompt(UserScoreDetail userScoreDetail, Snackbar.Callback callback) {
        // UserDomain.hasEarnedScore decides the branch. The message is filled with the rule type's
        // label and the earned amount as text.
        if (UserDomain.hasEarnedScore(userScoreDetail)) {
            String scoreUpdateStr = getString(R.string.score_update_success,
                    getString(userScoreDetail.getScoreRuleType().getTextResId()),
                    String.valueOf(userScoreDetail.getScoreEarned()));
            ((ScoreDetailsActivity)getActivity()).showPrompt(scoreUpdateStr, callback);
        } else {
            if (callback != null) {
                // With nothing to show, the callback gets onDismissed with a null bar and
                // DISMISS_EVENT_ACTION, so callers proceed as if a prompt had been closed.
                callback.onDismissed(null, Snackbar.Callback.DISMISS_EVENT_ACTION);
            }
        }
    }

    /**
     * The fragment communicates with activity using OnScoreChangeListener interface.
     */
    public interface OnScoreChangeListener {
        /**
         * Overriding this method will change total finished score and total to be finished score in ScoreDetailsActivity.
         * @param scoreEarned score earned by the user
         * @param get score finished in the listed tasks
         * @param total maximum score of the listed tasks
         */
        void onTotalScoreChange(int scoreEarned, int get, int total);
    }
}
