/*
 * Lists past heartbeat sessions and plots their rates on a day-by-day line chart. On view creation
 * it configures the chart, binds the adapter and fetches sessions through the activity's API
 * service. On success it replaces the list and re-plots; on failure it shows the no-data text and
 * reports the error. plotChart builds one x label per calendar day from the earliest to the latest
 * session, with at least eight labels, and places each distinct session at its day's index.
 * Deleting a row sends a delete request and re-plots from the adapter's items at once, and
 * onDestroyView cancels the pending callbacks and releases the chart's bitmap.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.HeartbeatLogAdapter;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.bean.HeartbeatSessions;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.view.ProgressLineChart;
import com.solvonor.xinkaishi.view.SimpleDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.roboguice.shaded.goole.common.collect.Lists;
import org.roboguice.shaded.goole.common.collect.Sets;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class HeartbeatLogFragment extends RoboFragment implements ItemActionListener {

    @InjectView(R.id.heartbeat_log_list)
    RecyclerView mHeartbeatLogListView;

    @InjectView(R.id.heartbeat_log_chart)
    ProgressLineChart mHeartbeatLogChart;

    @InjectView(R.id.heartbeat_log_status)
    TextView mStatus;

    private OnFragmentInteractionListener mListener;

    /**
     * Kept as fields so onDestroyView can cancel them; deleteCallback stays null until the first
     * delete.
     */
    private CancelableCallback<HeartbeatSessions> callback;
    private CancelableCallback<EmptyEntity> deleteCallback;

    private HeartbeatLogAdapter mAdapter;

    /**
     * Formats day labels as month/day without zero padding, so 3 March becomes "3/3". The same
     * formatter builds the x labels and each session's lookup key in plotChart, so the two always
     * match.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("M/d", Locale.CHINA);
    /**
     * plotChart treats index 0 as the latest session and the last index as the earliest, so this
     * list is expected newest first.
     */
    private List<HeartbeatSession> dataSet = Lists.newArrayList();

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

        setupChart();

        // The adapter receives the current dataSet, the host listener, and this fragment as the
        // ItemActionListener whose onItemDelete handles row deletions.
        mAdapter = new HeartbeatLogAdapter(dataSet, mListener, this);
        mHeartbeatLogListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHeartbeatLogListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mHeartbeatLogListView.setAdapter(mAdapter);

        callback = new CancelableCallback<>(new Callback<HeartbeatSessions>() {
            @Override
            public void success(HeartbeatSessions kickSessions, Response response) {
                // The loading status is hidden on both success and failure.
                mStatus.setVisibility(View.GONE);

                List<HeartbeatSession> sessionList = kickSessions.getSessionList();

                // On an empty response, dataSet and the adapter keep their contents and only the
                // chart switches to the no-data text.
                if (sessionList.isEmpty()) {
                    mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
                    mHeartbeatLogChart.clear();
                    mHeartbeatLogChart.invalidate();
                } else {
                    // dataSet now refers to the response list, which goes to the adapter without
                    // dedupe; duplicates are dropped only for the chart, inside plotChart.
                    dataSet = sessionList;
                    mAdapter.replaceAllWithoutDedupe(dataSet);
                    plotChart();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mStatus.setVisibility(View.GONE);

                // No data
                mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
                mHeartbeatLogChart.clear();
                mHeartbeatLogChart.invalidate();

                // Error reporting goes to ApiGateway with a fetch-specific message, after the
                // chart has already been reset.
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_heartbeat_sessions);
            }
        });

        ((KaishiActivity) getActivity()).getApiService().getHeartbeatSessions(callback);
    }

    /**
     * Fixes the left axis to 100–200 instead of fitting it to the data, with integer labels and
     * the right axis hidden. It also turns off zoom, highlighting and the legend, and puts the day
     * labels at the bottom with none skipped.
     */
    private void setupChart() {
        mHeartbeatLogChart.setLogEnabled(false);
        mHeartbeatLogChart.getPaint(Chart.PAINT_INFO).setColor(getActivity().getResources().getColor(R.color.default_theme_pink));
        mHeartbeatLogChart.setNoDataText(getString(R.string.loading_chart_data));
        mHeartbeatLogChart.setDescription("");
        mHeartbeatLogChart.getLegend().setEnabled(false);
        mHeartbeatLogChart.setScaleEnabled(false);
        mHeartbeatLogChart.setHighlightPerDragEnabled(false);
        mHeartbeatLogChart.setHighlightPerTapEnabled(false);
        mHeartbeatLogChart.setDoubleTapToZoomEnabled(false);
        mHeartbeatLogChart.getAxisRight().setEnabled(false);
        mHeartbeatLogChart.getAxisLeft().setValueFormatter(mValueFormatter);
        mHeartbeatLogChart.getAxisLeft().setStartAtZero(false);
        mHeartbeatLogChart.getAxisLeft().setAxisMaxValue(200);
        mHeartbeatLogChart.getAxisLeft().setAxisMinValue(100);
        mHeartbeatLogChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mHeartbeatLogChart.getXAxis().setLabelsToSkip(0);
    }

    /**
     * Truncates toward zero, so an axis value of 150.7 is labelled "150".
     */
    private YAxisValueFormatter mValueFormatter = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return String.valueOf((int) value);
        }
    };

    private List<Entry> yVals = Lists.newArrayList();

    /**
     * The chart's x axis is a list of day labels, and each session becomes an entry at the index
     * of its day's label, so the x positions are label indices, not timestamps.
     */
    private void plotChart() {
        if (dataSet.isEmpty()) {
            // No data
            mHeartbeatLogChart.setNoDataText(getString(R.string.no_chart_data));
            mHeartbeatLogChart.clear();
            mHeartbeatLogChart.invalidate();
        } else {
            // X values
            ArrayList<String> xVals = Lists.newArrayList();

            // Y values
            yVals = Lists.newArrayList();

            // Range
            HeartbeatSession latest = dataSet.get(0);
            HeartbeatSession earliest = dataSet.get(dataSet.size() - 1);

            if (latest != null && earliest != null) {
                long latestDate = DateUtil.resetToDay(latest.getSessionTime());
                long earliestDate = DateUtil.resetToDay(earliest.getSessionTime());
                // Both ends are first reduced to the start of their day, so the span counts
                // calendar days rather than elapsed time.
                int daysBetween = DateUtil.getDaysBetween(earliestDate, latestDate);

                // The loop emits daysBetween+1 labels, so the 7-day minimum guarantees at least 8,
                // matching the 8-label visible range set below. For example, sessions 2 days apart
                // still give 8 labels that end on the latest day.
                daysBetween = daysBetween < 7 ? 7 : daysBetween;

                for (int i = 0; i <= daysBetween; i++) {
                    // Steps back one day (86,400,000 ms) at a time and inserts at the front, so
                    // the labels run oldest to newest with the latest day last. If either end
                    // session is null, xVals stays empty and no entries get plotted.
                    xVals.add(0, mDateFormat.format(latestDate - i * 86400000L));
                }
            }

            // HeartbeatSession list
            List<HeartbeatSession> curedList = Lists.newArrayList(Sets.newLinkedHashSet(dataSet));
            Collections.sort(curedList, new Comparator<HeartbeatSession>() {
                @Override
                public int compare(HeartbeatSession lhs, HeartbeatSession rhs) {
                    return lhs.getSessionTime() < rhs.getSessionTime() ? -1 : 1;
                }
            });

            // Data
            for (HeartbeatSession kickSession : curedList) {
                // Sessions whose day has no label are skipped. Several sessions on the same day
                // share one x index; with labels "3/1" to "3/8", a session on 3/4 lands at index
                // 3.
                String xVal = mDateFormat.format(DateUtil.resetToDay(kickSession.getSessionTime()));

                if (xVals.contains(xVal)) {
                    yVals.add(new Entry(kickSession.getHeartbeatRate(), xVals.indexOf(xVal)));
                }
            }

            LineDataSet mLineDataSet = new LineDataSet(yVals, "");
            mLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            mLineDataSet.setColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleSize(5);

            LineData mLineData = new LineData(xVals, mLineDataSet);
            mLineData.setDrawValues(false);

            mHeartbeatLogChart.setData(mLineData);
            // Shows exactly 8 day labels at a time and scrolls to the newest 8; with 12 labels,
            // the view moves to x = 4.
            mHeartbeatLogChart.setVisibleXRange(8, 8);
            mHeartbeatLogChart.moveViewToX(xVals.size() > 8 ? xVals.size() - 8 : 0);

            // postInvalidate queues the redraw through the view's message queue rather than
            // drawing inline.
            mHeartbeatLogChart.postInvalidate();
        }
    }

    /**
     * Fires the delete and re-plots straight away from mAdapter.getItems(), without waiting for
     * the server. Success does nothing more, and failure only shows a toast while the chart stays
     * as re-plotted.
     */
    @Override
    public void onItemDelete(String heartbeatSessionId) {
        deleteCallback = new CancelableCallback<>(new Callback<EmptyEntity>() {
            @Override
            public void success(EmptyEntity emptyEntity, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });

        ((KaishiActivity) getActivity()).getApiService().deleteHeartbeatSession(heartbeatSessionId, deleteCallback);

        // dataSet now refers to whatever the adapter returns, so later plots follow the adapter's
        // contents.
        dataSet = mAdapter.getItems();
        plotChart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // callback is always assigned in onViewCreated, while deleteCallback exists only after a
        // delete, hence the null check. The renderer cast requires the chart to use a
        // LineChartRenderer.
        callback.cancel();
        if (deleteCallback != null) {
            deleteCallback.cancel();
        }
        ((LineChartRenderer) mHeartbeatLogChart.getRenderer()).releaseBitmap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast enforces the listener contract; a failure is rethrown as a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                                                 + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The host implements this and hands it to HeartbeatLogAdapter in onViewCreated; it receives a
     * session's id, date, rate and time.
     */
    public interface OnFragmentInteractionListener {
        void onHeartbeatLogClicked(String heartbeatUuid, String heartbeatDate, int heartbeatValue, long logTime);
    }

}
