package com.solvonor.xinkaishi.activity.heartbeat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.ProgressLineChart;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.bean.HeartbeatSessions;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.ToastUtil;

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

public class HeartbeatLogFragment extends Fragment implements ItemActionListener {

    private OnFragmentInteractionListener mListener;

    ProgressLineChart mHeartbeatLogChart;
    RecyclerView mHeartbeatLogListView;
    ProgressBar mSpinner;

    /**
     * The day label format is also the key that matches sessions to axis positions. It has no
     * year, so labels repeat across years.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("M/d", Locale.CHINA);
    private List<HeartbeatSession> dataSet = new ArrayList<>();
    private HeartbeatLogAdapter mAdapter;
    // Because Entry Y Val has to be float, so use Formatter to show the Int value
    private YAxisValueFormatter mValueFormatter = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return String.valueOf((int) value);
        }
    };
    private List<Entry> yVals = new ArrayList<>();
    private Call<HeartbeatSessions> getHeartbeatSessionsCall;
    private Call<EmptyEntity> deleteHeartbeatSessionCall;

    public HeartbeatLogFragment() {
    }

    public static HeartbeatLogFragment newInstance() {
        return new HeartbeatLogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setupChart();

        // mListener is set in onAttach, which runs before onViewCreated, so the adapter receives a
        // non-null listener.
        mAdapter = new HeartbeatLogAdapter(dataSet, mListener, this);
        mHeartbeatLogListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHeartbeatLogListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mHeartbeatLogListView.setAdapter(mAdapter);

        getHeartbeatSessionsCall = KaishiApp.getApiService().getHeartbeatSessions();
        getHeartbeatSessionsCall.enqueue(new Callback<HeartbeatSessions>() {

            @Override
            public void onResponse(Call<HeartbeatSessions> call, Response<HeartbeatSessions> response) {
                if (response.isSuccessful()) {
                    mSpinner.setVisibility(View.GONE);
                    // Only reached on success, so body() is expected to be non-null here.
                    List<HeartbeatSession> sessionList = response.body().getSessionList();
                    if (sessionList.isEmpty()) {
                        mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
                        mHeartbeatLogChart.clear();
                        mHeartbeatLogChart.invalidate();
                    } else {
                        dataSet = sessionList;
                        // The adapter receives the same list instance that dataSet now refers to.
                        mAdapter.replaceAllWithoutDedupe(dataSet);
                        plotChart();
                    }
                } else {
                    mSpinner.setVisibility(View.GONE);
                    mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
                    mHeartbeatLogChart.clear();
                    mHeartbeatLogChart.invalidate();
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_heartbeat_sessions);
                }
            }

            @Override
            public void onFailure(Call<HeartbeatSessions> call, Throwable t) {
                // A failure caused by cancel() in onDestroyView is ignored, so views and getString
                // are not touched after the view is gone.
                if (getHeartbeatSessionsCall != null && !getHeartbeatSessionsCall.isCanceled()) {
                    mSpinner.setVisibility(View.GONE);
                    mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
                    mHeartbeatLogChart.clear();
                    mHeartbeatLogChart.invalidate();
                    ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_heartbeat_sessions);
                }
            }
        });
    }

    private void findViews(View view) {
        mHeartbeatLogChart = (ProgressLineChart) view.findViewById(R.id.heartbeat_log_chart);
        mHeartbeatLogListView = (RecyclerView) view.findViewById(R.id.heartbeat_log_list);
        mSpinner = (ProgressBar) view.findViewById(R.id.heartbeat_log_spinner);
    }

    private void setupChart() {
        mHeartbeatLogChart.setLogEnabled(false);
        // 7 is the chart's info (no data text) paint
        mHeartbeatLogChart.getPaint(7).setColor(getActivity().getResources().getColor(R.color.default_theme_pink));
        mHeartbeatLogChart.setNoDataText(getString(R.string.loading_chart_data));
        mHeartbeatLogChart.setDescription("");
        mHeartbeatLogChart.getLegend().setEnabled(false);
        mHeartbeatLogChart.setScaleEnabled(false);
        mHeartbeatLogChart.setHighlightPerDragEnabled(false);
        mHeartbeatLogChart.setHighlightPerTapEnabled(false);
        mHeartbeatLogChart.setDoubleTapToZoomEnabled(false);
        // hide the right side y value
        mHeartbeatLogChart.getAxisRight().setEnabled(false);
        // set the left side y value formatter and minimum, maximum
        mHeartbeatLogChart.getAxisLeft().setValueFormatter(mValueFormatter);
        // Turned off so that the minimum of 100 below applies instead of the axis being forced to
        // start at 0.
        mHeartbeatLogChart.getAxisLeft().setStartAtZero(false);
        // The Y axis is fixed to the range 100 to 200, so heart rates outside it fall beyond the
        // drawn area.
        mHeartbeatLogChart.getAxisLeft().setAxisMaxValue(200);
        mHeartbeatLogChart.getAxisLeft().setAxisMinValue(100);
        // set x axis label at bottom
        mHeartbeatLogChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // A value of 0 skips no labels, so every day on the X axis gets its own label.
        mHeartbeatLogChart.getXAxis().setLabelsToSkip(0);
        // set low limit line
        LimitLine lowLimit = new LimitLine(110);
        lowLimit.setLineColor(ColorUtil.getDefault(getActivity()));
        mHeartbeatLogChart.getAxisLeft().addLimitLine(lowLimit);
        // set high limit line
        LimitLine highLimit = new LimitLine(180);
        highLimit.setLineColor(ColorUtil.getDefault(getActivity()));
        mHeartbeatLogChart.getAxisLeft().addLimitLine(highLimit);
    }

    private void plotChart() {
        /**
         * MPAndroidChart doesn't support time X axis, but it can use String X axis to plot
         *
         * So we first create a X axis list "xVals" to cover the period we need, then create
         * Y value set "yVals" to match the X axis list
         *
         * The X axis list has one label a day, ending with the latest day, so a Y value's
         * position is counted back from the end by its days before the latest session. So we
         * only use the date string as X axis, not include time.
         */
        if (dataSet.isEmpty()) {
            mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
            mHeartbeatLogChart.clear();
            mHeartbeatLogChart.invalidate();
        } else {
            // set X axis, the List is the latest heartbeat session date to past 7 days date
            // if the period is longer than 7 days, then X axis list should be created accordingly
            ArrayList<String> xVals = new ArrayList<>();
            yVals = new ArrayList<>();
            // create Y and X values and find the furthest time difference between datasets
            HeartbeatSession latest = dataSet.get(0);
            HeartbeatSession earliest = dataSet.get(dataSet.size() - 1);
            if (latest != null && earliest != null) {
                long latestDate = DateUtil.resetToDay(latest.getSessionTime());
                long earliestDate = DateUtil.resetToDay(earliest.getSessionTime());
                int daysBetween = DateUtil.getDaysBetween(earliestDate, latestDate);
                // The axis always spans at least 8 days (0..7 inclusive), matching the 8-label
                // visible range set after plotting.
                if (daysBetween < 7) {
                    daysBetween = 7;
                }
                for (int i = 0; i <= daysBetween; i++) {
                    // Labels run from latestDate back to latestDate minus daysBetween days,
                    // inserted at index 0 so the list ends up oldest first. For example, 3 days
                    // between sessions is raised to 7, giving 8 labels with the latest day last.
                    long sessionDate = latestDate - i * 86400000L;
                    xVals.add(0, mDateFormat.format(sessionDate));
                }
            }
            // LinkedHashSet drops duplicate sessions as defined by HeartbeatSession equality,
            // keeping first-seen order, before the copy is sorted oldest first.
            List<HeartbeatSession> curedList = new ArrayList<>(new LinkedHashSet<>(dataSet));
            Collections.sort(curedList, new Comparator<HeartbeatSession>() {
                @Override
                public int compare(HeartbeatSession lhs, HeartbeatSession rhs) {
                    // Never returns 0, so sessions with equal times are ordered arbitrarily.
                    // Entries for one day keep the order of their times.
                    return  (lhs.getSessionTime() < rhs.getSessionTime() ) ? -1 : 1;
                }
            });
            for (HeartbeatSession kickSession : curedList) {
                String xVal = mDateFormat.format(DateUtil.resetToDay(kickSession.getSessionTime()));
                // Only sessions whose day label falls inside the built axis are plotted.
                if (xVals.contains(xVal)) {
                    // Y values
                    float yVal = kickSession.getHeartbeatRate();
                    // The X index of an entry counts back from the latest day, as the labels do,
                    // since "M/d" labels a year apart are alike; sessions on one day share it.
                    yVals.add(new Entry(yVal, xVals.size() - 1 - DateUtil.getDaysBetween(kickSession.getSessionTime(), latest.getSessionTime())));
                }
            }
            LineDataSet mLineDataSet = new LineDataSet(yVals, "");
            mLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            mLineDataSet.setColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleSize(5f);

            LineData mLineData = new LineData(xVals, mLineDataSet);
            mLineData.setDrawValues(false);
            mHeartbeatLogChart.setData(mLineData);
            // initial move to chart latest date
            mHeartbeatLogChart.setVisibleXRange(8, 8);
            // Scrolls so the last 8 labels, the newest days, are shown. With 20 labels the view
            // starts at index 12, and with 8 or fewer it starts at 0.
            mHeartbeatLogChart.moveViewToX(xVals.size() > 8 ? xVals.size() - 8 : 0);
            // update chart
            mHeartbeatLogChart.postInvalidate();
        }
    }

    @Override
    public void onItemDelete(String heartbeatSessionId) {
        deleteHeartbeatSessionCall = KaishiApp.getApiService().deleteHeartbeatSession(heartbeatSessionId);
        deleteHeartbeatSessionCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                ToastUtil.showShort(getActivity(), R.string.deletion_failed);
            }
        });

        // Something has been deleted and we need to update the Chart
        dataSet = mAdapter.getItems();
        plotChart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getHeartbeatSessionsCall != null) {
            getHeartbeatSessionsCall.cancel();
        }
        if (deleteHeartbeatSessionCall != null) {
            deleteHeartbeatSessionCall.cancel();
        }
        ((LineChartRenderer) mHeartbeatLogChart.getRenderer()).releaseBitmap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            // The host activity must implement OnFragmentInteractionListener. Any failed cast is
            // rethrown with the host's name in the message.
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep the activity alive.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onHeartbeatLogClicked(String sessionId, String sessionDate, int heartRate, long sessionTime);
    }

}
