/*
 * Shows the kick-session log as a line chart of kick counts per day above a swipe-to-delete list.
 * When the view is created it fetches all sessions asynchronously. A successful, non-empty result
 * replaces dataSet, is handed to the adapter and is plotted. Deleting a row in the adapter calls
 * back into onItemDelete, which sends the delete request and replots from the adapter's remaining
 * items without waiting for the server. A session passed to newInstance makes the host activity
 * show its score prompt, and onDestroyView cancels both network calls.
 */
package com.solvonor.xinkaishi.activity.kicktracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.ProgressLineChart;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.bean.KickSessions;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BabyKicktrackerLogFragment extends Fragment implements ItemActionListener {
    /**
     * Bundle key under which newInstance stores the optional session that triggers the score
     * prompt.
     */
    private static final String KEY_CATEGORY = "key_category";

    private ProgressLineChart mKickLogChart;
    private RecyclerView mKickLogListView;
    private KickLogAdapter mAdapter;
    private ProgressBar mSpinner;

    /**
     * Day labels have no year, and the same format builds the x-axis labels and matches each
     * session to a label, so both must stay in step.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("M/d", Locale.CHINA);

    /**
     * Kept so onFailure can tell a cancellation from a real failure, and so onDestroyView can
     * cancel it.
     */
    private Call<KickSessions> getKickSessionsCall;

    private List<Entry> yVals = new ArrayList<>();
    /**
     * Starts as the empty list the adapter is built with, and is reassigned to the server list on
     * success and to the adapter's items after a delete.
     */
    private List<KickSession> dataSet = new ArrayList<>();

    /**
     * A null session leaves the arguments empty, so onViewCreated shows no score prompt.
     */
    public static BabyKicktrackerLogFragment newInstance(KickSession kickSession) {
        BabyKicktrackerLogFragment fragment = new BabyKicktrackerLogFragment();
        Bundle args = new Bundle();

        if (kickSession != null) {
            args.putSerializable(KEY_CATEGORY, kickSession);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_baby_kicktracker_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setupChart();

        mAdapter = new KickLogAdapter(dataSet, this);

        mKickLogListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mKickLogListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mKickLogListView.setAdapter(mAdapter);

        // A new request is sent every time the view is created, and the spinner is hidden on every
        // outcome except cancellation.
        getKickSessionsCall = KaishiApp.getApiService().getKickSessions();
        getKickSessionsCall.enqueue(new Callback<KickSessions>() {
            @Override
            public void onResponse(Call<KickSessions> call, Response<KickSessions> response) {
                // On an HTTP error the chart placeholder changes from the loading text set in
                // setupChart to the no-data text, and the chart is cleared before the error is
                // reported.
                if (!response.isSuccessful()) {
                    mSpinner.setVisibility(View.GONE);
                    mKickLogChart.setNoDataText(getString(R.string.no_chart_data));
                    mKickLogChart.clear();
                    mKickLogChart.invalidate();
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_kick_session_logs);
                } else {
                    mSpinner.setVisibility(View.GONE);

                    // The body and its list are used without null checks.
                    List<KickSession> sessionList = response.body().getSessionList();

                    // An empty list leaves dataSet and the adapter as they were and shows only the
                    // no-data placeholder.
                    if (sessionList.isEmpty()) {
                        mKickLogChart.setNoDataText(getString(R.string.no_chart_data));
                        mKickLogChart.clear();
                        mKickLogChart.invalidate();
                    } else {
                        dataSet = sessionList;
                        mAdapter.replaceAllWithoutDedupe(dataSet);
                        plotChart();
                    }
                }
            }

            @Override
            public void onFailure(Call<KickSessions> call, Throwable t) {
                // onDestroyView's cancel also arrives here, and the UI is left alone then because
                // the views are already gone.
                if (!getKickSessionsCall.isCanceled()) {
                    mSpinner.setVisibility(View.GONE);
                    mKickLogChart.setNoDataText(getString(R.string.no_chart_data));
                    mKickLogChart.clear();
                    mKickLogChart.invalidate();
                    ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_kick_session_logs);
                }
            }
        });

        if (getArguments() != null && getArguments().getSerializable(KEY_CATEGORY) != null) {
            KickSession ks = (KickSession) getArguments().getSerializable(KEY_CATEGORY);
            if (ks != null) {
                // The cast requires the host to be a KaishiActivity.
                KaishiActivity activity = (KaishiActivity) getActivity();
                activity.showScorePrompt(ks.getUserScoreDetail(), null);
            }
        }

        KaishiApp.TrackerAllMixpanelEvent("Kick Tracker: Log", "Kick Tracker: Log");
    }

    private void findViews(View view) {
        mKickLogChart = (ProgressLineChart) view.findViewById(R.id.kicktracker_log_chart);
        mKickLogListView = (RecyclerView) view.findViewById(R.id.kicktracker_log_list);
        mSpinner = (ProgressBar) view.findViewById(R.id.kicktracker_log_spinner);
    }

    /**
     * Zoom, highlighting and the right axis are off, and the left axis is fixed from -0.5 to 5.5
     * so counts 0 to 5 sit inside with half a unit of margin. setStartAtZero(false) lets that
     * minimum go below zero, and labelsToSkip 0 draws every date label.
     */
    private void setupChart() {
        mKickLogChart.setLogEnabled(false);
        mKickLogChart.getPaint(Chart.PAINT_INFO).setColor(ColorUtil.getDefault(getActivity()));
        mKickLogChart.setNoDataText(getString(R.string.loading_chart_data));
        mKickLogChart.setDescription("");
        mKickLogChart.getLegend().setEnabled(false);
        mKickLogChart.setScaleEnabled(false);
        mKickLogChart.setHighlightPerDragEnabled(false);
        mKickLogChart.setHighlightPerTapEnabled(false);
        mKickLogChart.setDoubleTapToZoomEnabled(false);
        mKickLogChart.getAxisRight().setEnabled(false);
        mKickLogChart.getAxisLeft().setValueFormatter(mValueFormatter);
        mKickLogChart.getAxisLeft().setStartAtZero(false);
        mKickLogChart.getAxisLeft().setAxisMaxValue(5.5f);
        mKickLogChart.getAxisLeft().setAxisMinValue(-0.5f);
        mKickLogChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mKickLogChart.getXAxis().setLabelsToSkip(0);
    }

    /**
     * Casting to int shows axis values as whole numbers, for example 3.0 becomes "3".
     */
    private YAxisValueFormatter mValueFormatter = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float v, YAxis yAxis) {
            return String.valueOf((int) v);
        }
    };

    /**
     * Assumes dataSet is ordered newest first, since index 0 is taken as the latest session and
     * the last index as the earliest.
     */
    private void plotChart() {
        if (dataSet.isEmpty()) {
            mKickLogChart.setNoDataText(getString(R.string.no_chart_data));
            mKickLogChart.clear();
            mKickLogChart.invalidate();
        } else {
            ArrayList<String> xVals = new ArrayList<>();
            yVals = new ArrayList<>();

            KickSession latest = dataSet.get(0);
            KickSession earliest = dataSet.get(dataSet.size() - 1);
            if (latest != null && earliest != null) {
                long latestDate = DateUtil.resetToDay(latest.getStartTime());
                long earliestDate = DateUtil.resetToDay(earliest.getStartTime());

                int daysBetween = DateUtil.getDaysBetween(earliestDate, latestDate);
                if (daysBetween < 7) { // show at least 7 days of data
                    daysBetween = 7;
                }

                // The inclusive loop makes daysBetween + 1 labels. Each is inserted at index 0, so
                // the list runs oldest to latest. Example: sessions only on 3/10 and 3/12 give
                // daysBetween 2, raised to 7, so there are 8 labels from 3/5 to 3/12.
                for (int i = 0; i <= daysBetween; i++) {
                    xVals.add(0, mDateFormat.format(latestDate - i * 86400000L));
                }
            }

            // plot the dots
            // remove duplicates
            List<KickSession> curedList = new ArrayList<>(new LinkedHashSet<>(dataSet));

            // sort the data set
            Collections.sort(curedList, new Comparator<KickSession>() {
                // Sorting oldest first adds the entries in increasing x-index order. The
                // LinkedHashSet above drops duplicates by the sessions' own equality and keeps
                // their first order.
                @Override
                public int compare(KickSession lhs, KickSession rhs) {
                    // Returns 0 for sessions with equal start times.
                    return lhs.getStartTime() < rhs.getStartTime() ? -1
                            : (lhs.getStartTime() > rhs.getStartTime() ? 1 : 0);
                }
            });

            // set up y values
            for (KickSession kickSession : curedList) {
                // This is the session's day label, which is checked against the labels so that no
                // entry lands outside the axis.
                String xVal = mDateFormat.format(DateUtil.resetToDay(kickSession.getStartTime()));
                // Labels are "M/d" without a year, so the x index counts back from the latest day
                // as the labels do. Sessions outside the label range are skipped.
                if (xVals.contains(xVal)) {
                    // The x index is the last label index minus the days from this session back to
                    // the latest one. Example: with 8 labels, a session 2 days before the latest
                    // gets index 7 - 2 = 5.
                    yVals.add(new Entry(kickSession.getCount(), xVals.size() - 1 - DateUtil.getDaysBetween(kickSession.getStartTime(), latest.getStartTime())));
                }
            }

            // There is a single unnamed series on the left axis. Its line and dots take different
            // colours, and the point values are hidden.
            LineDataSet mLineDataSet = new LineDataSet(yVals, "");
            mLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            mLineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.calendar_date_color));
            mLineDataSet.setCircleColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleSize(5f);

            LineData mLineData = new LineData(xVals, mLineDataSet);
            mLineData.setDrawValues(false);

            mKickLogChart.setData(mLineData);
            // Shows 8 day labels at a time and scrolls so the latest 8 are visible. Example: with
            // 20 labels the view starts at index 12, and with 8 or fewer it starts at 0.
            mKickLogChart.setVisibleXRange(8, 8);
            mKickLogChart.moveViewToX(xVals.size() > 8 ? xVals.size() - 8 : 0);
            mKickLogChart.postInvalidate();
        }
    }

    /**
     * Holds only the most recent delete, so a second delete replaces the reference that
     * onDestroyView would cancel.
     */
    private Call<EmptyEntity> deleteKickSessionCall;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here makes both onFailure callbacks skip their UI work.
        if (getKickSessionsCall != null) {
            getKickSessionsCall.cancel();
        }

        if (deleteKickSessionCall != null) {
            deleteKickSessionCall.cancel();
        }
    }

    @Override
    public void onItemDelete(String sessionId) {
        deleteKickSessionCall = KaishiApp.getApiService().deleteKickSession(sessionId);
        deleteKickSessionCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                // The fragment may have been detached by the time the response arrives.
                if (!response.isSuccessful() && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                if (!deleteKickSessionCall.isCanceled()) {
                    Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // update plot
        dataSet = mAdapter.getItems();
        plotChart();
    }
}
