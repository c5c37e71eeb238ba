/*
 * Shows monthly step totals for the last six months, ending with the current one, on the bar chart
 * and detail section this view inherits. Each load reads every month's history list and condenses
 * it into one SportInfoEachDay. It then plots the months with positive steps, opens with the
 * current month in the detail section, and swaps the detail when a bar is picked. Unforced loads
 * return once hasLoad is set.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.TimeInterval;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.StepsDetailFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.util.SortUtil;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BraceletStepsMonthView extends BraceletStepsWeekView {

    /**
     * Months are counted from -5 to 0 relative to now, giving six months; list index i maps to
     * month offset i + MONTH_OFFSET.
     */
    private static final int MONTH_OFFSET = -5;

    public BraceletStepsMonthView(Context context, StepsDetailFragment stepsDetailFragment) {
        super(context, stepsDetailFragment);
    }

    @Override protected void load(final boolean force) {
        if (!force) {
            if (hasLoad) {
                return;
            }
        }

        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        hasLoad = true;

        final String account = Global.getUserWrapper().user.getId();
        // Taken once so that all six month ranges are measured from the same instant.
        long time = System.currentTimeMillis();
        final List<SportInfoEachDay> sportInfoEachDayList = new ArrayList<>();
        for (int i = MONTH_OFFSET; i <= 0; i++) {
            Date start = DateUtil.getTargetMonthFirstDay(time, i);
            Date end = DateUtil.getTargetMonthEndDay(time, i);
            List<DataHistorySports> listDataHistorySports = mSportsHistoryDataOperator.getHistorySportsList(account, new TimeInterval(start.getTime(), end.getTime()));
            // Each month's records, along with their count, become one SportInfoEachDay whose step
            // total is used for that month's bar.
            SportInfoEachDay sportInfoEachDay = SortUtil.sortDataStepList(listDataHistorySports, start.getTime(), end.getTime(), listDataHistorySports.size());
            sportInfoEachDayList.add(sportInfoEachDay);
        }

        if (!CollectionUtil.isEmpty(sportInfoEachDayList)) {
            int index = 0;
            ArrayList<String> xAxis = new ArrayList<>();
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            // -MONTH_OFFSET is 5, the last of the six entries, so the detail opens on the current
            // month.
            int selectIndex = -MONTH_OFFSET;
            for (SportInfoEachDay sportInfoEachDay : sportInfoEachDayList) {
                try {
                    // A label is added for every month, and a parse failure still adds a
                    // placeholder, so labels stay aligned with bar indexes.
                    xAxis.add(formatDate(index));
                } catch (ParseException e) {
                    Logging.e(e.getMessage());
                    xAxis.add("error date");
                }
                // Months with no steps get no bar but still advance index, so each bar stays at
                // its own month's position.
                if (sportInfoEachDay.step > 0) {
                    barEntries.add(new BarEntry(sportInfoEachDay.step, index));
                }
                index++;
            }
            SportInfoEachDay sportInfoEachDay = sportInfoEachDayList.get(selectIndex);
            refreshDetailSection(sportInfoEachDay);
            chartView.setEntriesAndXAxis(barEntries, xAxis);
            chartView.getChart().setExtraBottomOffset(4);
            // Fixing the visible range at 6 keeps all six months in view without scrolling.
            chartView.getChart().setVisibleXRange(6, 6);

            if (chartView.getChart().getData() != null) {

            }

            chartView.getChart().setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    // Bounds check on the bar's x index before using it to pick that month's data.
                    if (e.getXIndex() < sportInfoEachDayList.size()) {
                        SportInfoEachDay sportInfoEachDay = sportInfoEachDayList.get(e.getXIndex());
                        refreshDetailSection(sportInfoEachDay);
                    }
                }

                @Override public void onNothingSelected() {

                }
            });
            chartView.getChart().invalidate();
        }

        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 500);

    }



    @Override
    protected String formatDate(int index) throws ParseException {
        // Index 0 becomes offset -5 (five months ago) and index 5 becomes 0, the current month.
        return BandUtil.formatMonthDate(getContext(), index+MONTH_OFFSET);
    }

}
