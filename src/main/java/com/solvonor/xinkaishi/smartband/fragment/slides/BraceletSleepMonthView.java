/*
 * Reuses the sleep chart and detail rows to show the last six calendar months, one bar per month.
 * load collects every record between each month's first and last day and condenses them with
 * sortDataSleepList into one SleepInfoEachDay per month. It then marks each entry with a non-empty
 * theDate so refreshDetailChart keeps it, and labels the bars by position rather than by date.
 * Both the initial selection and a tapped bar update only the four duration rows.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.TimeInterval;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solvonor.xinkaishi.smartband.bean.SleepInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.SleepDetailFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * showing sleep data of that month (fragment for last 6 months)
 */
@SuppressLint("ViewConstructor")
public class BraceletSleepMonthView extends BraceletSleepWeekView {
    /**
     * Added to a bar's index to get its month offset from now: index 0 becomes -5 and index 5
     * becomes 0, the current month.
     */
    private static final int MONTH_OFFSET = -5;

    public BraceletSleepMonthView(Context context, SleepDetailFragment stepsDetailFragment) {
        super(context, stepsDetailFragment);
    }

    @Override
    protected void load(boolean force) {
        if (force || !hasLoad) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }

            hasLoad = true;
            String account = Global.getUserWrapper().user.getId();
            long time = System.currentTimeMillis();

            List<SleepInfoEachDay> sleepInfoEachDayList = new ArrayList<>();
            final List<SleepInfoEachDay> temp = sleepInfoEachDayList;
            int dataSize = 5;
            // i runs from 5 down to 0, so months are added oldest first and the last entry is the
            // current month.
            for (int i = dataSize; i >= 0; i--) {
                Date start = DateUtil.getTargetMonthFirstDay(time, -i);
                Date end = DateUtil.getTargetMonthEndDay(time, -i);
                List<DataSleep> listDataSleep = mSleepDataOperator.getSleeps(account, new TimeInterval(start.getTime(), end.getTime()), true);
                // days is the month's record count, so each duration is divided by the number of
                // records, not by calendar days; a month without records yields an entry with only
                // its bounds set.
                SleepInfoEachDay sleepInfoEachDay = sortDataSleepList(listDataSleep, start.getTime(), end.getTime(), listDataSleep.size());
                sleepInfoEachDayList.add(sleepInfoEachDay);
            }

            CollectionUtil.loopList(temp, new CollectionUtil.Func<SleepInfoEachDay>() {
                @Override
                public void every(SleepInfoEachDay sleepInfoEachDay) {
                    // The value only needs to be non-empty: refreshDetailChart skips entries whose
                    // theDate is empty, and getFormattedLabel below ignores it.
                    sleepInfoEachDay.theDate = "valid";
                }
            });

            refreshDetailChart(temp);
            chartView.getChart().setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    // Calls refreshDetailSection rather than refreshDetailSectionDay, so the start
                    // and end rows keep their current text when a month is tapped.
                    refreshDetailSection(temp.get(e.getXIndex()));
                }

                @Override
                public void onNothingSelected() {
                }
            });

            // Opens on the last entry, the current month.
            int highLightIndex = getHighLightIndex(temp);
            if (highLightIndex >= 0) {
                SleepInfoEachDay sleepInfoEachDay = temp.get(highLightIndex);
                if (sleepInfoEachDay != null) {
                    Highlight h = new Highlight(highLightIndex, 0, 0,
                            new Range(0, sleepInfoEachDay.deepTimes));
                    refreshDetailSection(sleepInfoEachDay);
                } else {
                    refreshDetailSection(null);
                }
            } else {
                refreshDetailSection(null);
            }

            chartView.getChart().invalidate();
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    @Override
    protected String getFormattedLabel(String theDate, int index) throws ParseException {
        // Labels by position; for example, the fourth bar (index 3) asks for offset -2, two months
        // back.
        return BandUtil.formatMonthDate(getContext(), index + MONTH_OFFSET);
    }
}
