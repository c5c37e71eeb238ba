/*
 * Shows four weeks of sleep data, one summary per calendar week, reusing the chart, swipe refresh,
 * detail rows and helpers inherited from BraceletSleepDayView. load reads each week's sleep
 * records, folds them into one SleepInfoEachDay per week through sortDataSleepList, then hands the
 * list to refreshDetailChart. Tapping a bar or picking the initial highlight fills the detail
 * section from the same list. Bar labels come from the week index, not from dates.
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
import com.solvonor.xinkaishi.R;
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

@SuppressLint("ViewConstructor")
public class BraceletSleepWeekView extends BraceletSleepDayView{
    public BraceletSleepWeekView(Context context, SleepDetailFragment sleepDetailFragment){
        super(context, sleepDetailFragment);
    }

    @Override
    protected void bindItems() {
        // Labels each of the four inherited detail rows with an average string; the row fields are
        // filled later by refreshDetailSection with the selected week's values.
        bindView(mSleepRecordTotal = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_total),
                R.string.sleep_ave_total);
        bindView(mSleepRecordDeep = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_deep),
                R.string.sleep_ave_deep);
        bindView(mSleepRecordLight = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_light),
                R.string.sleep_ave_light);
        bindView(mSleepRecordWakeUp = (BraceletSleepDetailItem) findViewById(R.id.sleep_record_wake_up),
                R.string.sleep_ave_wake);
    }

    @Override
    protected void load(boolean force) {
        // Without force the data loads only once per view; swipe refresh is expected to pass true
        // to reload.
        if(force || !hasLoad) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // Set before the load runs, so a repeated non-forced call returns at once.
            hasLoad = true;
            String account = Global.getUserWrapper().user.getId();
            List<SleepInfoEachDay> sleepInfoEachDayList = new ArrayList<>();
            long time = System.currentTimeMillis();
            // Counts down from 3 so index 0 holds the week three weeks back and index 3 the
            // current week; for i = 3 the offset is 3 * 7 * 86,400,000 = 1,814,400,000 ms.
            for (int i = 3; i >= 0; i--) {
                // first and last day of the week, i weeks back
                Date start = DateUtil.getFirstDayOfWeek(time - i * 7 * 1000 * 60 * 60 * 24);
                Date end = DateUtil.getLastDayOfWeek(time - i * 7 * 1000 * 60 * 60 * 24);
                List<DataSleep> listDataSleep = mSleepDataOperator.getSleeps(account,
                        new TimeInterval(start.getTime(), end.getTime()), true);
                // Collapses all records between the week's first and last day into one summary,
                // passing the record count alongside the bounds.
                SleepInfoEachDay sleepInfoEachDay = sortDataSleepList(listDataSleep, start.getTime(),
                        end.getTime(), listDataSleep.size());
                sleepInfoEachDayList.add(sleepInfoEachDay);
            }
            final List<SleepInfoEachDay> temp = sleepInfoEachDayList;
            //给数据打上有效的标志
            CollectionUtil.loopList(temp, new CollectionUtil.Func<SleepInfoEachDay>(){
                @Override
                public void every(SleepInfoEachDay sleepInfoEachDay){
                    sleepInfoEachDay.theDate = "valid";
                }
            });

            refreshDetailChart(temp);
            // A selected bar's x index is used directly as an index into temp, whose order matches
            // the oldest-to-newest loop above.
            chartView.getChart().setOnChartValueSelectedListener(
                    new OnChartValueSelectedListener(){
                        @Override
                        public void onValueSelected(Entry e, int dataSetIndex, Highlight h){
                            refreshDetailSection(temp.get(e.getXIndex()));
                        }

                        @Override
                        public void onNothingSelected(){
                        }
                    }
            );
            // A negative index, or a null entry at that index, leaves the detail section in its
            // zeroed state.
            int highLightIndex = getHighLightIndex(temp);
            if (highLightIndex >= 0){
                SleepInfoEachDay highLightObj = temp.get(highLightIndex);
                if (highLightObj != null ){

                    Highlight highlight = new Highlight(highLightIndex, 0, 0,
                            new Range(0, highLightObj.deepTimes));
                   refreshDetailSection(highLightObj);
                } else{
                    refreshDetailSection(null);
                }
            }else {
                refreshDetailSection(null);
            }
            chartView.getChart().invalidate();
            // The spinner is cleared after a fixed 500 ms delay, whatever the load outcome.
            swipeRefreshLayout.postDelayed( new Runnable(){
                @Override
                public void run(){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    @Override
    protected String getFormattedLabel(String theDate, int index) throws ParseException
    {
        // theDate is ignored here, so the "valid" marker written earlier never reaches a label;
        // the text depends only on the week position.
        return BandUtil.formatWeekDate(getContext(), index);
    }
}
