/*
 * Shows step totals for the current week and the three weeks before it as a bar chart, with a
 * panel for the selected week's steps, activity minutes, distance and calories. The constructor
 * inflates the layout, then binds the four label/value rows, the chart and the swipe-to-refresh
 * container. load() reads each week synchronously from local sports history and reduces it to one
 * SportInfoEachDay. It then plots a bar per week whose x-index is that week's position in the
 * list, and fills the panel with the current week. Tapping a bar maps its x-index back into the
 * same list to refresh the panel. load() does its work once unless pull-to-refresh forces it
 * again.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.SportsHistoryDataOperator;
import com.ixdevia.desaypatterns.patterns.TimeInterval;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.StepsDetailFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.util.SortUtil;
import com.solvonor.xinkaishi.smartband.view.BraceletBaseBarChartView;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * The only constructor takes a fragment as well as a Context, so this view is built in code rather
 * than inflated from XML, and the lint check for standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class BraceletStepsWeekView extends FrameLayout implements Slides {
    private static final String TAG = "BraceletStepsWeekView";
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected BraceletBaseBarChartView chartView;

    private TextView stepsTv;
    private TextView activityDuration;
    private TextView distanceTv;
    private TextView calorieTv;
    protected ArrayList<Call<?>> callList = new ArrayList<>();
    /**
     * Set by the first load so that later unforced load() calls return without querying again.
     */
    protected boolean hasLoad;

    protected SportsHistoryDataOperator mSportsHistoryDataOperator;

    public BraceletStepsWeekView(Context context, StepsDetailFragment fragment) {
        super(context);
        mSportsHistoryDataOperator = new SportsHistoryDataOperator(context);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls in bindViews search this view directly.
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_steps_detail_day, this, true);
        bindViews();
    }

    private void bindViews() {
        // Each row is the same child layout, and bindView gives it a label and a unit and returns
        // the TextView that holds the value.
        stepsTv = bindView(
                R.id.steps_record_steps,
                R.string.steps_label_daily,
                R.string.steps_unit);

        activityDuration = bindView(
                R.id.steps_activity_duration,
                R.string.steps_activity_duration_label_daily,
                R.string.min_unit);

        distanceTv = bindView(
                R.id.steps_distance,
                R.string.steps_distance_label_daily,
                R.string.km_unit);

        calorieTv = bindView(
                R.id.steps_calorie,
                R.string.steps_calorie_label_daily,
                R.string.kc_unit);

        chartView = (BraceletBaseBarChartView) findViewById(R.id.base_chart);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes force, which bypasses the hasLoad guard.
                load(true);
            }
        });
    }

    /**
     * The lookups go through the row container because every row reuses the ids left_tv,
     * right_unit and right_tv, so a search from this view would find only the first row's
     * children.
     */
    private TextView bindView(@IdRes int viewId, @StringRes int leftTxt, @StringRes int unitTxt) {
        View view = findViewById(viewId);
        TextView leftTv = (TextView) view.findViewById(R.id.left_tv);
        leftTv.setText(leftTxt);
        TextView rightUnitTv = (TextView) view.findViewById(R.id.right_unit);
        rightUnitTv.setText(unitTxt);
        return (TextView) view.findViewById(R.id.right_tv);
    }

    @Override
    public void cancelCall() {
        // Cancels every retrofit call held in callList.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
    }

    @Override
    public void load() {
        load(false);
    }

    /**
     * Runs when force is true or nothing has loaded yet. It fills the list, plots the chart,
     * selects the current week and hides the spinner after a short delay.
     */
    protected void load(boolean force) {
        if (force || !hasLoad) {
            // Pull-to-refresh has already turned the spinner on, so it is only turned on here for
            // loads started in code.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            hasLoad = true;

            String account = Global.getUserWrapper().user.getId();
            int height = (int) BandUtil.getHeight();
            BandUtil.getWeight();

            long time = System.currentTimeMillis();

            // With dataSize 3 the loop runs for i = 3, 2, 1, 0, so it adds four weeks. Index 0 is
            // three weeks ago and index 3 is the current week.
            int dataSize = 3;
            final List<SportInfoEachDay> sportInfoEachDayList = new ArrayList<>();
            // oldest week first, current week last; 604800000 ms is one week
            for (int i = dataSize; i >= 0; i--) {
                // Shifting the current time back i weeks and asking for that week's first and last
                // day gives the bounds of that whole week. For example, i = 1 gives last week.
                Date start = DateUtil.getFirstDayOfWeek(time - 604800000L * i);
                Date end = DateUtil.getLastDayOfWeek(time - 604800000L * i);

                List<DataHistorySports> listDataHistorySports = mSportsHistoryDataOperator.getHistorySportsList(
                        account,
                        new TimeInterval(start.getTime(), end.getTime()));
                // The week's records and their count are reduced to a single SportInfoEachDay,
                // whose step, totalTimes, distance and calorie fields feed the chart and the
                // panel.
                SportInfoEachDay sportInfoEachDay = SortUtil.sortDataStepList(listDataHistorySports,
                        start.getTime(),
                        end.getTime(),
                        listDataHistorySports.size());
                Logging.d(TAG, sportInfoEachDay.toString());
                sportInfoEachDayList.add(sportInfoEachDay);
            }
            Logging.d(TAG, "sportInfoEachDayList size = " + sportInfoEachDayList.size());

            if (!CollectionUtil.isEmpty(sportInfoEachDayList)) {
                ArrayList<String> xAxis = new ArrayList<>();
                ArrayList<BarEntry> barEntries = new ArrayList<>();
                int index = 0;
                // Equal to dataSize, which is the last list index and so the current week.
                final int selectIndex = dataSize;
                for (SportInfoEachDay sportInfoEachDay : sportInfoEachDayList) {
                    try {
                        // Each label comes from the week's list index. On a parse error a
                        // placeholder label is added, so xAxis keeps one entry per week and stays
                        // aligned with the list.
                        xAxis.add(formatDate(index));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Logging.e(e.getMessage());
                        xAxis.add("error date");
                    }
                    // A week with zero steps gets a label but no bar. A bar is therefore matched
                    // to its week by its x-index and not by its position in barEntries.
                    if (sportInfoEachDay.step > 0) {
                        barEntries.add(new BarEntry(sportInfoEachDay.step, index));
                    }
                    index++;
                }

                // The panel opens on the current week before the user taps anything.
                SportInfoEachDay sportInfoEachDay = sportInfoEachDayList.get(selectIndex);
                refreshDetailSection(sportInfoEachDay);

                chartView.setEntriesAndXAxis(barEntries, xAxis);
                chartView.getChart().setExtraBottomOffset(4f);

                int viewCount = 4;
                // Setting both the minimum and maximum visible range to 4 shows all four weeks at
                // once, with no scrolling.
                chartView.getChart().setVisibleXRange(viewCount, viewCount);
                if (chartView.getChart().getData() != null) {
                }

                chartView.getChart().setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                        // The x-index is checked against the list size before it is used to read
                        // from the list.
                        if (e.getXIndex() < sportInfoEachDayList.size()) {
                            SportInfoEachDay sportInfoEachDay = sportInfoEachDayList.get(e.getXIndex());
                            refreshDetailSection(sportInfoEachDay);
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
                chartView.getChart().invalidate();
            }
            // The spinner stays on for 500 ms after the work finishes, whether or not any data was
            // plotted.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    /**
     * Protected so that a subclass can label the chart differently. Here the chart index is passed
     * to BandUtil.formatWeekDate.
     */
    protected String formatDate(int index) throws ParseException {
        return BandUtil.formatWeekDate(getContext(), index);
    }

    /**
     * A null entry puts zeros in every field: integer-style for steps and minutes, one decimal
     * place for distance and calories. Otherwise distance and calories are formatted by
     * BandUtil.formatUnit.
     */
    protected void refreshDetailSection(SportInfoEachDay sportInfoEachDay) {
        if (sportInfoEachDay != null) {
            stepsTv.setText(String.valueOf(sportInfoEachDay.step));
            activityDuration.setText(String.valueOf(sportInfoEachDay.totalTimes));
            distanceTv.setText(String.valueOf(BandUtil.formatUnit(sportInfoEachDay.distance)));
            calorieTv.setText(String.valueOf(BandUtil.formatUnit(sportInfoEachDay.calorie)));
        } else {
            stepsTv.setText("0");
            activityDuration.setText("0");
            distanceTv.setText("0.0");
            calorieTv.setText("0.0");
        }
    }
}
