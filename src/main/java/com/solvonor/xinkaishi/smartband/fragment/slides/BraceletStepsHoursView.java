/*
 * Shows one day's step activity for the signed-in account. It draws a bar chart of steps per hour,
 * a day summary card and one card for each valid activity segment, and it rebuilds all of them
 * inside the container on every load. Data is read synchronously from the chip and history
 * operators, so the whole rebuild runs on the calling thread. The date view drives reloads: the
 * arrow buttons shift it by a day and its change listener forces a load, as does a swipe refresh.
 * The public load builds only once until a forced reload.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.DataSportsChips;
import com.ixdevia.desaypatterns.patterns.SportsChipsOperator;
import com.ixdevia.desaypatterns.patterns.SportsHistoryDataOperator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.dashboard.DateView;
import com.solvonor.xinkaishi.smartband.bean.SportInfo;
import com.solvonor.xinkaishi.smartband.bean.SportInfoDetail;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.StepsDetailFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.view.BraceletBaseBarChartView;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

@SuppressLint("ViewConstructor")
public class BraceletStepsHoursView extends FrameLayout implements Slides {

    private LinearLayout container;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the first load so that the unforced load can skip rebuilding once content is on
     * screen.
     */
    private boolean hasLoad;
    public boolean mNoMoreItems;

    private View scrollView;
    private View dateLeftBtn;
    private View dateRightBtn;
    private DateView dateView;
    private ArrayList<Call<?>> callList = new ArrayList<>();
    private SportsChipsOperator mSportsChipsOperator;
    private SportsHistoryDataOperator mSportsHistoryDataOperator;

    public BraceletStepsHoursView(Context context, StepsDetailFragment stepsDetailFragment) {
        super(context);
        mSportsChipsOperator = new SportsChipsOperator(context);
        mSportsHistoryDataOperator = new SportsHistoryDataOperator(context);
        LayoutInflater.from(context)
                .inflate(R.layout.view_bracelet_steps_detail_hour, this, true);
        // Binding needs the inflated layout, so it must follow the inflate call.
        bindViews();
    }

    private void bindViews() {
        scrollView = findViewById(R.id.scrollView);
        container = (LinearLayout) findViewById(R.id.container);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });

        dateLeftBtn = findViewById(R.id.date_left);
        dateRightBtn = findViewById(R.id.date_right);
        dateView = (DateView) findViewById(R.id.date_view);
        // The view starts on today, which is why the right arrow is hidden at the end of this
        // method.
        dateView.setCurrentDate(new Date(), false);
        dateLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day is changed on the date view itself; reloading and arrow visibility are
                // handled in its change listener, not here.
                dateView.addDay(-1, true);
            }
        });

        dateRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dateView.addDay(1, true);
            }
        });

        dateView.setDateChangedListener(new DateView.OnDateChangedListener() {
            @Override
            public void onDateChange(Date newDate) {
                // Hiding the forward arrow on today keeps the buttons from stepping past today;
                // any other date shows it again.
                if (DateUtil.isToday(newDate.getTime())) {
                    dateRightBtn.setVisibility(View.GONE);
                } else {
                    dateRightBtn.setVisibility(View.VISIBLE);
                }

                // Forced, because hasLoad is already true after the first build and an unforced
                // call would leave the old day on screen.
                load(true);
            }
        });
        dateRightBtn.setVisibility(View.GONE);
    }

    private void load(final boolean force) {
        // Unforced calls (the public load) build only once; swipe refresh and date changes pass
        // true to rebuild.
        if (!force) {
            if (hasLoad) {
                return;
            }
        }

        // Guarded so that a refresh started by a swipe, where the spinner is already showing, is
        // not set again.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        hasLoad = true;

        final String account = Global.getUserWrapper().user.getId();
        // Segments are read for the date view's current day; history is fetched only when at least
        // one segment exists, otherwise the empty default SportInfoEachDay stays and the summary
        // shows zeros.
        List<DataSportsChips> listChipses = mSportsChipsOperator.getSportsChip(account, dateView.getCurrentDateCopy());
        // The lists and the day summary start empty so the builders below never meet null, even
        // when the day has no data.
        SportInfoDetail detail = new SportInfoDetail();
        detail.sportInfos = new ArrayList<SportInfo>();
        detail.sportInfoEachDay = new SportInfoEachDay();
        // Body height and weight are passed into each segment and day conversion below.
        int height = (int) BandUtil.getHeight();
        float weight = BandUtil.getWeight();
        if(listChipses != null && !listChipses.isEmpty()) {
            for(DataSportsChips dataSportsChips : listChipses) {
                SportInfo info = SportInfo.getSportInfo(dataSportsChips, height, weight);
                detail.sportInfos.add(info);
            }
            DataHistorySports dataHistorySports =
                    mSportsHistoryDataOperator.getHistorySportsByDayNotNull(account, dateView.getCurrentDateCopy());
            if (dataHistorySports != null) {
                detail.sportInfoEachDay = SportInfoEachDay.getSportInfoEachDay(dataHistorySports, height, weight);
            }
        }


        // Everything is rebuilt from scratch, in this order in the container: chart, then summary,
        // then segment cards.
        container.removeAllViews();
        container.addView(buildTopChart(detail));

        View secondPart = buildDayInfo(detail);
        container.addView(secondPart, getMarginLayoutParam(secondPart));

        if (!CollectionUtil.isEmpty(detail.sportInfos)) {
            // The filtered list is walked and each item is checked again before a card is made;
            // only the card at index 0 gets the top margin, and later cards sit directly under it.
            ArrayList<SportInfo> sportInfos = BandUtil.buildValidSportInfoList(detail.sportInfos);
            for (int i = 0; i < sportInfos.size(); i++) {
                SportInfo sportInfo = sportInfos.get(i);
                if (BandUtil.isValidSportInfo(sportInfo)) {
                    View frag = buildDayFragment(sportInfo);
                    if (i == 0) {
                        container.addView(frag, getMarginLayoutParam(frag));
                    } else {
                        container.addView(frag);
                    }
                }
            }
        }

        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 500);

    }

    /**
     * Copies the view's own width and height and adds a 10dp top margin; the view must already
     * carry layout params, which the inflate calls with a parent give it, otherwise
     * getLayoutParams returns null.
     */
    private LinearLayout.LayoutParams getMarginLayoutParam(View view) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                view.getLayoutParams().width, view.getLayoutParams().height);
        layoutParams.setMargins(0, (int) Util.getPixelFromDp(getContext(), 10), 0, 0);
        return layoutParams;
    }

    private View buildDayFragment(SportInfo sportInfo) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_bracelet_day_fragment, this, false);
        TextView stepTv = (TextView) view.findViewById(R.id.steps_tv);
        TextView stepDistanceTv = (TextView) view.findViewById(R.id.steps_distance_tv);
        TextView stepCalorieTv = (TextView) view.findViewById(R.id.steps_calorie_tv);
        TextView stepStartEndTime = (TextView) view.findViewById(R.id.steps_start_end_time);
        TextView stepDuration = (TextView) view.findViewById(R.id.steps_activity_duration);
        stepTv.setText(String.valueOf(sportInfo.step));
        stepDistanceTv.setText(
                String.valueOf(BandUtil.formatUnit(sportInfo.distance)));
        stepCalorieTv.setText(
                String.valueOf(BandUtil.formatUnit(sportInfo.calorie)));

        // Start and end epoch millis are shown as 24-hour clock times, e.g. 08:05 and 08:40 give
        // "08:05-08:40".
        String startTime = DateUtil.getFormatDate(new Date(sportInfo.startTime), "HH:mm");
        String endTime = DateUtil.getFormatDate(new Date(sportInfo.endTime), "HH:mm");
        String startEndTime = startTime + "-" + endTime;
        stepStartEndTime.setText(startEndTime);
        // times is passed to the steps_duration string resource as its format argument.
        stepDuration.setText(getContext().getString(R.string.steps_duration, sportInfo.times));
        return view;
    }

    private View buildDayInfo(SportInfoDetail detail) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.listitem_bracelet_day_summary, this, false);
        TextView stepTv = (TextView) view.findViewById(R.id.steps_tv);
        TextView stepDistanceTv = (TextView) view.findViewById(R.id.steps_distance_tv);
        TextView stepCalorieTv = (TextView) view.findViewById(R.id.steps_calorie_tv);
        stepTv.setText(String.valueOf(detail.sportInfoEachDay.step));
        // With zero steps, distance and calorie show a fixed 0.0 whatever the summary holds, such
        // as the empty default from load.
        if (detail.sportInfoEachDay.step > 0) {
            stepDistanceTv.setText(
                    String.valueOf(BandUtil.formatUnit(detail.sportInfoEachDay.distance)));
            stepCalorieTv.setText(
                    String.valueOf(BandUtil.formatUnit(detail.sportInfoEachDay.calorie)));
        } else {
            stepDistanceTv.setText("0.0");
            stepCalorieTv.setText("0.0");
        }
        return view;
    }

    private View buildTopChart(SportInfoDetail detail) {
        // One bar per index with a positive value, but a label for every index: if only index 8
        // holds 1200 steps, one bar of 1200 sits at x 8 while labels run from 0 upward.
        int[] dataPerHour = BandUtil.buildDataPerHour(detail.sportInfos);
        BraceletBaseBarChartView chartView = new BraceletBaseBarChartView(getContext());
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> xAxis = new ArrayList<>();
        for (int i = 0; i < dataPerHour.length; i++) {
            if (dataPerHour[i] > 0) {
                entries.add(new BarEntry(dataPerHour[i], i));
            }
            xAxis.add(String.valueOf(i));
        }
        // When there are no bars the labels are cleared too, so the chart is handed two empty
        // lists.
        if(entries.size() == 0) {
            xAxis.clear();
        }

        chartView.setEntriesAndXAxis(entries, xAxis);

        // Chart data may be null after an empty set, so the first data set is reached only when
        // present; 30% bar spacing narrows the bars.
        if (chartView.getChart().getData() != null) {
            ((BarDataSet)((BarData) chartView.getChart().getData()).getDataSetByIndex(0)).setBarSpacePercent(30.0f);
        }

        if (!CollectionUtil.isEmpty(entries)) {
            // Skipping 5 labels shows every sixth one, e.g. 0, 6, 12, 18.
            chartView.getChart().getXAxis().setLabelsToSkip(5);
        }
        chartView.getChart().invalidate();
        return chartView;
    }

    @Override
    public void cancelCall() {
        // Cancels every Retrofit call held in callList.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
    }

    @Override
    public void load() {
        // Unforced, so repeated calls after the first build keep the current content.
        load(false);
    }
}
