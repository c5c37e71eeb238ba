/*
 * Builds a seven-day sleep view: a stacked bar chart of deep and light sleep per day, plus detail
 * rows for total, deep, light and wake time and for sleep start and end. load reads one DataSleep
 * per day from SleepDataOperator and turns each into a SleepInfoEachDay. It passes the list to
 * refreshDetailChart and then fills the rows for the newest day; tapping a bar refills the rows
 * from the same list by the bar's x index. The constructor runs bindViews before any chart or row
 * is touched, and hasLoad makes load run once unless a swipe refresh forces it. The month view
 * overrides load and getFormattedLabel to reuse the same chart and rows for months.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.SleepDataOperator;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.SleepInfo;
import com.solvonor.xinkaishi.smartband.bean.SleepInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.SleepDetailFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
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
 * showing sleep data of that day
 */
@SuppressLint("ViewConstructor")
public class BraceletSleepDayView extends FrameLayout implements Slides {
    private static final String TAG = "BraceletSleepDayView";
    /**
     * Set to true as soon as a load begins; load(false) does nothing while it is true.
     */
    protected boolean hasLoad;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Retrofit calls held for cancelling; cancelCall cancels each one in this list.
     */
    protected ArrayList<Call<?>> callList = new ArrayList<>();
    protected BraceletBaseBarChartView chartView;
    @ColorInt
    private final int lightColor;
    @ColorInt
    private final int deepColor;
    /**
     * Stacked-bar colours in the same order as the values in each BarEntry: index 0 is deep, index
     * 1 is light.
     */
    @ColorInt
    private int[] colors = new int[2];
    protected SleepDataOperator mSleepDataOperator;
    /**
     * Rows 5 and 6 show the sleep start and end times as single text; the other four show
     * durations in minutes.
     */
    protected BraceletSleepDetailItem mSleepRecordTotal, mSleepRecordDeep, mSleepRecordLight,
            mSleepRecordWakeUp, mSleepRecord_5, mSleepRecord_6;

    public BraceletSleepDayView(final Context context, SleepDetailFragment stepsDetailFragment) {
        super(context);
        mSleepDataOperator = new SleepDataOperator(context);
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_sleep_detail_day, this, true);
        // Views are looked up here, so chartView is non-null before it is configured below.
        bindViews();
        lightColor = ContextCompat.getColor(context, R.color.purple_bracelet_light);
        deepColor = ContextCompat.getColor(context, R.color.purple_bracelet);
        colors[0] = deepColor;
        colors[1] = lightColor;
        chartView.setMainColor(deepColor);

        YAxis leftYAxis = chartView.getChart().getAxisLeft();
        // The target sleep setting must hold an integer string; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException and the view cannot be built.
        SettingInfo settingInfo = Global.getWristStrapInfo().getSettingInfo("targetSleep");
        int targetSleepTime = Integer.valueOf(settingInfo.value);
        String targetSleepTimeStr = BandUtil.getFormattedSleepTime(context, targetSleepTime);
        // Draws the target as a dashed horizontal line on the left axis, at the target value in
        // the same units as the bar heights.
        LimitLine ll = new LimitLine(targetSleepTime,targetSleepTimeStr);
        ll.setLineColor(deepColor);
        ll.setTextColor(deepColor);
        ll.setTextSize(13);
        ll.enableDashedLine(3, 2, 2);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        leftYAxis.addLimitLine(ll);
        // Fixes the axis at 0 to 720 so bar heights stay comparable between loads; bar values are
        // the minute counts also passed to setTime, so the top of the axis is twelve hours.
        leftYAxis.setAxisMinValue(0f);
        leftYAxis.setAxisMaxValue(720f);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setDrawLabels(false);
        leftYAxis.setEnabled(true);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        chartView.getChart().setNoDataText(this.getContext().getString(R.string.no_sleep_data));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Binding Views
    ///////////////////////////////////////////////////////////////////////////
    protected void bindViews() {
        bindItems();
        chartView = (BraceletBaseBarChartView) findViewById(R.id.base_chart);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // A pull-to-refresh always reloads and bypasses the hasLoad check.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });
    }

    protected void bindItems() {
        // Each row gets its fixed left-hand title here; the start and end rows show "--:--" until
        // data arrives.
        bindView(mSleepRecordTotal = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_total), R.string.sleep_detail_total);
        bindView(mSleepRecordDeep = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_deep), R.string.sleep_detail_deep);
        bindView(mSleepRecordLight = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_light), R.string.sleep_detail_light);
        bindView(mSleepRecordWakeUp = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_wake_up), R.string.sleep_detail_wake_up);
        bindView(mSleepRecord_5 = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_start), R.string.sleep_start);
        bindView(mSleepRecord_6 = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_end), R.string.sleep_end);
        mSleepRecord_5.setSingleRightText("--:--");
        mSleepRecord_6.setSingleRightText("--:--");
    }

    protected void bindView(BraceletSleepDetailItem view, @StringRes int leftTxt) {
        view.setTitle(leftTxt);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void cancelCall() {
        // Cancels every call in callList; the list itself is not cleared, so cancelled calls stay
        // in it.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
    }

    @Override
    public void load() {
        // Entry point for the slide container; only the first call loads, and later calls do
        // nothing until a refresh forces a reload.
        load(false);
    }

    protected void load(boolean force) {
        if(force || !hasLoad) {
            // Turns the spinner on only when it is not already showing, as it already is during a
            // swipe-triggered refresh.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }

            hasLoad = true;
            String account = Global.getUserWrapper().user.getId();
            List<SleepInfoEachDay> sleepInfoEachDayList = new ArrayList<>();
            final List<SleepInfoEachDay> temp = sleepInfoEachDayList;
            int dataSize = 6;
            // Walks from six days ago to today, so the list has seven entries, oldest first: index
            // 0 is now minus 6 × 24 h and index 6 is now.
            for(int i = dataSize; i >=0; i--) {
                DataSleep dataSleep = mSleepDataOperator.getSleepNotNull(account, new Date(System.currentTimeMillis() - i * 24L * 60 * 60 * 1000));
                Logging.d(TAG , "DataSleep = " + dataSleep);
                sleepInfoEachDayList.add(SleepInfoEachDay.getSleepInfoEachDay(SleepInfo.getSleepInfo(dataSleep)));
            }

            // Each bar's x index is its position in temp, and the listener below relies on that to
            // find the tapped day.
            refreshDetailChart(temp);
            chartView.getChart().setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    // Refreshes all six rows, including the start and end times, for the tapped
                    // day.
                    refreshDetailSectionDay(temp.get(e.getXIndex()));
                }

                @Override
                public void onNothingSelected() {
                }
            });

            // With seven entries this is index 6, so the rows open on today's figures.
            int highLightIndex = getHighLightIndex(temp);
            if (highLightIndex >= 0) {
                SleepInfoEachDay sleepInfoEachDay = temp.get(highLightIndex);
                if (sleepInfoEachDay != null) {
                    Highlight h = new Highlight(highLightIndex, 0, 0,
                            new Range(0, sleepInfoEachDay.deepTimes));
                    refreshDetailSectionDay(sleepInfoEachDay);
                } else {
                    refreshDetailSectionDay(null);
                }
            } else {
                refreshDetailSectionDay(null);
            }

            chartView.getChart().invalidate();
            // The loading above is synchronous; the spinner is cleared after 500 ms so it stays
            // visible briefly even when the load is fast.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    // Bind Views
    ///////////////////////////////////////////////////////////////////////////
    protected void refreshDetailChart(List<SleepInfoEachDay> sleepInfoEachDayList) {
        // An entry with an empty theDate gets neither a label nor a bar. A ParseException while
        // formatting its label drops that entry in the same way, and the exception is only logged.
        ArrayList<String> xAxis = new ArrayList<>();
        ArrayList<BarEntry> lightEntries = new ArrayList<>();

        for (int i = 0; i < sleepInfoEachDayList.size(); i ++) {
            SleepInfoEachDay sleepInfoEachDay = sleepInfoEachDayList.get(i);
            if (!TextUtils.isEmpty(sleepInfoEachDay.theDate)) {
                try {
                    String label = getFormattedLabel(sleepInfoEachDay.theDate , i);
                    xAxis.add(label);
                    float[] vals = new float[] {
                            sleepInfoEachDay.deepTimes,
                            sleepInfoEachDay.lightTimes};
                    // Days with no deep and no light sleep keep their label but get no bar, so the
                    // chart shows a gap rather than a zero-height bar.
                    if (vals[0] != 0 || vals[1] != 0) {
                        // Uses the list position i as the x index; for example, today's bar in a
                        // seven-entry list gets 6.
                        BarEntry barEntry = new BarEntry(vals, i);
                        lightEntries.add(barEntry);
                    }
                } catch (ParseException e) {
                    Logging.e(e.getMessage());
                }
            }
        }

        chartView.setEntriesAndXAxis(lightEntries, xAxis);

        BarData barData = chartView.getChart().getData();
        // Colours are applied only when setEntriesAndXAxis has produced chart data; if there is
        // none, nothing is styled.
        if (barData != null) {
            IBarDataSet iBarDataSet = barData.getDataSetByIndex(0);
            if (iBarDataSet instanceof BarDataSet) {
                BarDataSet barDataSet = ((BarDataSet) iBarDataSet);
                barDataSet.setColors(colors);
                barDataSet.setHighlightEnabled(false);
            }
        }

        // A new marker view replaces the chart's marker on every refresh.
        BraceletBaseBarChartView.SleepMarkView markView = new BraceletBaseBarChartView.SleepMarkView(getContext(), R.layout.view_sleep_mark_view);
        chartView.getChart().setMarkerView(markView);
        chartView.getChart().setExtraBottomOffset(4);
        chartView.getChart().invalidate();
    }

    /**
     * Ignores index here; the month view overrides this method to label bars by position instead
     * of by date.
     */
    protected String getFormattedLabel(String theDate , int index) throws ParseException {
        return BandUtil.formatDayDate(getContext(), theDate);
    }

    protected int getHighLightIndex(List<SleepInfoEachDay> mSleepInfo) {
        // Picks the last, newest entry; an empty list gives -1, which load treats as no selection.
        return mSleepInfo.size() - 1;
    }

    /**
     * Null clears every row: the durations go to zero and the times go to "--:--".
     */
    protected void refreshDetailSectionDay(SleepInfoEachDay sleepInfoEachDay) {
        refreshDetailSection(sleepInfoEachDay);
        if (sleepInfoEachDay != null) {
            Logging.d(TAG , "sleepInfoEachDay.beginTime = " + sleepInfoEachDay.beginTime);
            Logging.d(TAG , "sleepInfoEachDay.endTime = " + sleepInfoEachDay.endTime);
            // beginTime and endTime are epoch milliseconds shown as 24-hour HH:mm; a value of 0
            // shows the epoch in the local zone rather than dashes.
            mSleepRecord_5.setSingleRightText(DateUtil.getFormatDate(new Date(sleepInfoEachDay.beginTime), "HH:mm"));
            mSleepRecord_6.setSingleRightText(DateUtil.getFormatDate(new Date(sleepInfoEachDay.endTime), "HH:mm"));
        } else {
            mSleepRecord_5.setSingleRightText("--:--");
            mSleepRecord_6.setSingleRightText("--:--");
        }
    }

    protected void refreshDetailSection(SleepInfoEachDay sleepInfoEachDay) {
        if (sleepInfoEachDay != null) {
            mSleepRecordTotal.setTime(sleepInfoEachDay.totleTimes);
            mSleepRecordDeep.setTime(sleepInfoEachDay.deepTimes);
            mSleepRecordLight.setTime(sleepInfoEachDay.lightTimes);
            mSleepRecordWakeUp.setTime(sleepInfoEachDay.wakeTimes);
        } else {
            mSleepRecordTotal.setTime(0);
            mSleepRecordDeep.setTime(0);
            mSleepRecordLight.setTime(0);
            mSleepRecordWakeUp.setTime(0);
        }
    }

    /**
     * Sums the four durations over all records and divides each sum by days, truncating: deep
     * totals of 100 and 125 with days 2 give 112. A null or empty list returns early with only the
     * bounds set, so days is not used then; when records are present, days must be non-zero.
     */
    protected SleepInfoEachDay sortDataSleepList(List<DataSleep> dataSleeps, long beginTime, long endTime, int days) {
        SleepInfoEachDay sleepInfoEachDay = new SleepInfoEachDay();
        sleepInfoEachDay.beginTime = beginTime;
        sleepInfoEachDay.endTime = endTime;
        if (dataSleeps == null || dataSleeps.isEmpty()) {
            return sleepInfoEachDay;
        }

        int totalSleep = 0;
        int totalDeepSleep = 0;
        int totalLightSleep = 0;
        int totalWake = 0;

        for (DataSleep dataSleep : dataSleeps) {
            totalSleep = totalSleep + dataSleep.getSleepLong();
            totalDeepSleep = totalDeepSleep + dataSleep.getDeepSleepLong();
            totalLightSleep = totalLightSleep + dataSleep.getLightSleepLong();
            totalWake = totalWake + dataSleep.getWakeUpLong();
        }

        sleepInfoEachDay.totleTimes = totalSleep / days;
        sleepInfoEachDay.deepTimes = totalDeepSleep / days;
        sleepInfoEachDay.lightTimes = totalLightSleep / days;
        sleepInfoEachDay.wakeTimes = totalWake / days;
        
        return sleepInfoEachDay;
    }
}
