/*
 * Shows the last seven days of step history as a bar chart, with a detail section for the selected
 * day. load reads one sports record per day from the local SportsHistoryDataOperator, converts
 * each into a SportInfoEachDay using the user's height and weight, then builds the bars and x
 * labels. A tap on a bar indexes validData with the bar's x index to refresh the detail section.
 * Swipe refresh calls load(true); the Slides entry point calls load(false).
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
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.StepsDetailFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.view.BraceletBaseBarChartView;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

@SuppressLint("ViewConstructor")
public class BraceletStepsDayView extends FrameLayout implements Slides{

    private static final String TAG = "BraceletStepsDayView";
    private TextView stepsTv;
    private TextView activityDuration;
    private TextView distanceTv;
    private TextView calorieTv;
    private SportsHistoryDataOperator mSportsHistoryDataOperator;
    /**
     * Network calls that cancelCall cancels as a group.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();
    private BraceletBaseBarChartView chartView;
    /**
     * Holds all seven days, zero-step days included, in chart x-index order, so a selected bar's
     * index maps straight to its day.
     */
    private List<SportInfoEachDay> validData = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Records whether the spinner-starting branch of load has already run once.
     */
    private boolean hasLoad;

    public BraceletStepsDayView(Context context, StepsDetailFragment stepsDetailFragment){
        super(context);
        mSportsHistoryDataOperator = new SportsHistoryDataOperator(context);
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_steps_detail_day, this, true);
        bindViews();
    }

    private void bindViews(){
        stepsTv = bindView(R.id.steps_record_steps, R.string.steps_label, R.string.steps_unit);
        activityDuration =
                bindView(R.id.steps_activity_duration, R.string.steps_activity_duration_label,
                        R.string.min_unit);
        distanceTv = bindView(R.id.steps_distance, R.string.steps_distance_label, R.string.km_unit);
        calorieTv = bindView(R.id.steps_calorie, R.string.steps_calorie_label, R.string.kc_unit);

        chartView = (BraceletBaseBarChartView) findViewById(R.id.base_chart);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                load(true);
            }
        });
    }

    /**
     * Each row layout holds left_tv for the label, right_unit for the unit and right_tv for the
     * value; label and unit are set once here, and the value view is returned for later updates.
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
    public void cancelCall(){
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>(){

            @Override
            public void every(Call<?> call){
                call.cancel();
            }
        });
    }

    @Override
    public void load() {
        load(false);
    }

    private void load(boolean force){
        // This guard only decides whether to start the spinner and set hasLoad; the data below is
        // rebuilt on every call, forced or not.
        if(force || !hasLoad) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            hasLoad = true;
        }
        String account = Global.getUserWrapper().user.getId();
        int height = (int) BandUtil.getHeight();
        float weight = BandUtil.getWeight();
        long time = System.currentTimeMillis();
        List<SportInfoEachDay> listSportInfoEachDay = new ArrayList<>();
        // With dataSize 6 the loop runs for i = 6 down to 0, giving seven days; index 0 is six
        // days ago and index 6 is today.
        int dataSize = 6;
        for (int i = dataSize; i >= 0; i--){
            // one entry per day, oldest first, ending today
            DataHistorySports dataHistorySports = mSportsHistoryDataOperator.getHistorySportsByDayNotNull(account
                    ,new Date(time - (i * 1000 * 60 * 60 * 24)));
            listSportInfoEachDay.add(SportInfoEachDay.getSportInfoEachDay(dataHistorySports, height, weight));
        }
        ArrayList<String> xAxis = new ArrayList<>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        int validIndex = 0;
        // Index 6 is today, so the detail section starts on the newest day.
        int selectIndex = dataSize ;
        validData.clear();
        for (SportInfoEachDay sportInfoEachDay : listSportInfoEachDay){
            try{
                // A parse failure still appends a label, so xAxis always keeps one label per day
                // in step with the x indices.
                xAxis.add(BandUtil.formatDayDate(getContext(), sportInfoEachDay.theDate));
            }
            catch(ParseException e){
                Logging.e(e.getMessage());
                xAxis.add("error date");
            }
            // Only days with positive steps get a bar, but validIndex still advances, so a
            // zero-step day keeps its label and position with no bar; if day 2 has 0 steps, the
            // entries sit at x 0, 1, 3, 4, 5, 6.
            if (sportInfoEachDay.step > 0) {
                barEntries.add(new BarEntry(sportInfoEachDay.step , validIndex));
            }
            validData.add(sportInfoEachDay);
            validIndex++;
        }
        Logging.d(TAG, "validData.size() = " + validData.size());
        Logging.d(TAG, "selectIndex = " + selectIndex);
        SportInfoEachDay sportInfoEachDay;
        if (validData.size() > 0) {
             // validData holds seven entries here, so index 6 exists.
             sportInfoEachDay = validData.get(selectIndex);

        }else{//有可能date里面的数据都是空的
            sportInfoEachDay = new SportInfoEachDay();
        }
        refreshDetailSection(sportInfoEachDay);
        chartView.setEntriesAndXAxis(barEntries, xAxis);
        chartView.getChart().setExtraBottomOffset(4f);
        int viewCount = 7;
        // Setting both the minimum and maximum visible range to 7 shows all seven day slots at
        // once.
        chartView.getChart().setVisibleXRange(viewCount, viewCount);
        if (chartView.getChart().getData() != null){
        }

        chartView.getChart().setOnChartValueSelectedListener(
                new OnChartValueSelectedListener(){
                    @Override
                    public void onValueSelected(Entry e, int dataSetIndex, Highlight h){
                        // Bounds check before indexing validData with the chart's x index.
                        if (e.getXIndex() < validData.size()) {
                            SportInfoEachDay sportInfoEachDay = validData.get(e.getXIndex());
                            refreshDetailSection(sportInfoEachDay);
                        }
                    }

                    @Override
                    public void onNothingSelected(){
                    }
                }
        );
        chartView.getChart().invalidate();
        // The spinner is cleared after a fixed 500 ms delay.
        swipeRefreshLayout.postDelayed(new Runnable(){
            @Override
            public void run(){
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * A null day shows zero placeholders; otherwise distance and calorie pass through
     * BandUtil.formatUnit before display.
     */
    private void refreshDetailSection(SportInfoEachDay sportInfoEachDay){

        if (sportInfoEachDay !=null){
            stepsTv.setText(String.valueOf(sportInfoEachDay.step));
            activityDuration.setText(String.valueOf(sportInfoEachDay.totalTimes));
            distanceTv.setText(String.valueOf(BandUtil.formatUnit(sportInfoEachDay.distance)));
            calorieTv.setText(String.valueOf(BandUtil.formatUnit(sportInfoEachDay.calorie)));
        }else {
            stepsTv.setText("0");
            activityDuration.setText("0");
            distanceTv.setText("0.0");
            calorieTv.setText("0.0");
        }
    }
}
