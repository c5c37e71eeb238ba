/*
 * Shows the user's kick-tracking sessions both as a list and as a line chart of kick counts per
 * day. onViewCreated sets up the chart, binds the adapter to dataSet and then fetches the
 * sessions. On success the adapter takes the new list and plotChart redraws the chart from
 * dataSet, while an empty result or a failure leaves only a no-data message. Deleting a row
 * through ItemActionListener sends a delete request and replots at once from the adapter's items,
 * without waiting for the reply. Both callbacks are wrapped in CancelableCallback and cancelled in
 * onDestroyView.
 */
package com.solvonor.xinkaishi.fragment;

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
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.KickLogAdapter;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.bean.KickSessions;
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

public class BabyKicktrackerLogFragment extends RoboFragment implements ItemActionListener {

    @InjectView(R.id.kicktracker_log_list)
    RecyclerView mKickLogListView;

    @InjectView(R.id.kicktracker_log_status)
    TextView mStatus;

    @InjectView(R.id.kicktracker_log_chart)
    ProgressLineChart mKickLogChart;

    /**
     * One formatter builds the axis labels and the per-session keys looked up in plotChart, so the
     * two always share the "M/d" pattern.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("M/d", Locale.CHINA);

    /**
     * Rebuilt on every plotChart call; holds one chart Entry per plotted session.
     */
    private List<Entry> yVals = Lists.newArrayList();
    /**
     * First handed to the adapter, then replaced by the server list on success or by the adapter's
     * items after a delete.
     */
    private List<KickSession> dataSet = Lists.newArrayList();
    private KickLogAdapter mAdapter;
    /**
     * Set in onViewCreated, and onDestroyView cancels it without a null check. deleteCallback
     * stays null until the first delete.
     */
    private CancelableCallback<KickSessions> callback;
    private CancelableCallback<EmptyEntity> deleteCallback;

    public static BabyKicktrackerLogFragment newInstance() {
        BabyKicktrackerLogFragment fragment = new BabyKicktrackerLogFragment();
        return fragment;
    }

    public BabyKicktrackerLogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_kicktracker_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupChart();
        mAdapter = new KickLogAdapter(dataSet, this);

        mKickLogListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mKickLogListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mKickLogListView.setAdapter(mAdapter);

        callback = new CancelableCallback<>(new Callback<KickSessions>() {
            @Override
            public void success(KickSessions kickSessions, Response response) {
                mStatus.setVisibility(View.GONE);
                List<KickSession> sessionList = kickSessions.getSessionList();
                // An empty response leaves the adapter and dataSet unchanged and only swaps the
                // chart's loading text for the no-data text.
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
            @Override
            public void failure(RetrofitError error) {
                mStatus.setVisibility(View.GONE);
                mKickLogChart.setNoDataText(getString(R.string.no_chart_data));
                mKickLogChart.clear();
                mKickLogChart.invalidate();
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_kick_session_logs);
            }
        });
        ((KaishiActivity)getActivity()).getApiService().getKickSessions(callback);
    }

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
        // The fixed range from -1 to 11 keeps the zero line off the bottom edge; the axis does not
        // rescale to the data.
        mKickLogChart.getAxisLeft().setAxisMaxValue(11);
        mKickLogChart.getAxisLeft().setAxisMinValue(-1);
        mKickLogChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Zero skipped labels means every day gets its own label.
        mKickLogChart.getXAxis().setLabelsToSkip(0);
    }

    /**
     * Truncates to a whole number, for example 4.0 becomes "4" and 2.5 becomes "2".
     */
    private YAxisValueFormatter mValueFormatter = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return String.valueOf((int) value);
        }
    };

    private void plotChart() {
        if (dataSet.isEmpty()) {
            mKickLogChart.setNoDataText(getString(R.string.no_chart_data));
            mKickLogChart.clear();
            mKickLogChart.invalidate();
        } else {
            ArrayList<String> xVals = Lists.newArrayList();
            yVals = Lists.newArrayList();

            // plotChart treats dataSet as newest first: index 0 is the latest session and the last
            // index is the earliest.
            KickSession latest = dataSet.get(0);
            KickSession earliest = dataSet.get(dataSet.size() - 1);
            if (latest != null && earliest != null) {
                long latestDate = DateUtil.resetToDay(latest.getStartTime());
                long earliestDate = DateUtil.resetToDay(earliest.getStartTime());

                int daysBetween = DateUtil.getDaysBetween(earliestDate, latestDate);
                // A span of at least 7 days gives at least 8 labels, matching the 8-label window
                // set below. For example, sessions 2 days apart raise daysBetween to 7, and the
                // loop for i = 0 to 7 yields 8 labels.
                if (daysBetween < 7) {
                    daysBetween = 7;
                }

                for (int i = 0; i <= daysBetween; i++) {
                    // Stepping back one day at a time (86400000 ms) and inserting at position 0
                    // leaves the oldest label first and the latest day at the last index.
                    xVals.add(0, mDateFormat.format(latestDate - i * 86400000L));
                }
            }

            // A LinkedHashSet drops duplicate sessions and keeps the order in which they first
            // appear, and the sort then orders them oldest first before entries are added.
            List<KickSession> curedList = Lists.newArrayList(Sets.newLinkedHashSet(dataSet));
            Collections.sort(curedList, new Comparator<KickSession>() {
                @Override
                public int compare(KickSession lhs, KickSession rhs) {
                    // Returns 0 for sessions with equal start times.
                    return (lhs.getStartTime() < rhs.getStartTime()) ? -1
                            : ((lhs.getStartTime() > rhs.getStartTime()) ? 1 : 0);
                }
            });

            for (KickSession kickSession : curedList) {
                String xVal = mDateFormat.format(DateUtil.resetToDay(kickSession.getStartTime()));
                // A session whose day has no label is not plotted. Its point lands on its day's
                // index, counted back from the latest day as the labels are, and several sessions
                // on one day share that index.
                if (xVals.contains(xVal)) {
                    // The index counts back from the last label. With 8 labels, a session on the
                    // latest day gets index 7, and one 3 days earlier gets index 4.
                    yVals.add(new Entry(kickSession.getCount(), xVals.size() - 1 - DateUtil.getDaysBetween(kickSession.getStartTime(), latest.getStartTime())));
                }
            }

            // create a dataset
            LineDataSet mLineDataSet = new LineDataSet(yVals, "");
            mLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            mLineDataSet.setColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleColor(ColorUtil.getDefault(getActivity()));
            mLineDataSet.setCircleSize(5);
            LineData mLineData = new LineData(xVals, mLineDataSet);

            // Turns off the number printed beside each point; counts can be read from the Y axis.
            mLineData.setDrawValues(false);

            mKickLogChart.setData(mLineData);


            // Fixes the window at 8 labels. moveTo scrolls to the last eight, so 12 labels give
            // moveTo 4 and show indices 4 to 11.
            mKickLogChart.setVisibleXRange(8, 8);
            float moveTo = xVals.size() > 8 ? xVals.size() - 8 : 0;
            mKickLogChart.moveViewToX(moveTo);

            // postInvalidate queues the redraw on the UI thread.
            mKickLogChart.postInvalidate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback.cancel();
        if (deleteCallback != null) {
            deleteCallback.cancel();
        }
    }

    @Override
    public void onItemDelete(String sessionId) {
        // Each delete replaces the field, so onDestroyView cancels only the most recent delete
        // request.
        deleteCallback = new CancelableCallback<>(new Callback<EmptyEntity>() {
            @Override
            public void success(EmptyEntity emptyEntity, Response response) {}
            @Override
            public void failure(RetrofitError error) {
                // The failure can arrive after the fragment has detached, and a Toast needs a live
                // context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((KaishiActivity)getActivity()).getApiService().deleteKickSession(sessionId, deleteCallback);
        // The chart is redrawn from whatever items the adapter holds at this moment, before the
        // server replies.
        dataSet = mAdapter.getItems();
        plotChart();
    }
}
