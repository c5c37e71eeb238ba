/*
 * Shows one day of stored heart-rate readings as a minute-by-minute line chart with average,
 * maximum and minimum values, plus a switch that turns the band's automatic heart-rate measuring
 * on or off. The constructor inflates the layout and bindViews wires every widget, so fields are
 * usable only after construction. Data arrives only through load, which the date view's change
 * listener and pull-to-refresh call with the shown day; it reads records synchronously, plots each
 * at its minute-of-day index and fills the statistics, or blanks them when the day has none.
 * Toggling the switch goes through commandInterface, which must be set beforehand, and raises a
 * modal progress dialog that stays up until dismissProgressDialog or cancel closes it.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.HeartRateDataOperator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.Cancelable;
import com.solvonor.xinkaishi.activity.dashboard.DateView;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.fragment.CommandInterface;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PassiveHeartSlide extends FrameLayout implements Cancelable {
    /**
     * Local store that load queries for the current user's records of a given day.
     */
    private HeartRateDataOperator mHeartRateDataOperator;
    private LineChart chart;
    private SwitchButton switchItem;

    private TextView avg;
    private TextView min;
    private TextView max;

    /**
     * Supplied through setCommandInterface; the switch listener reads its sync lock and sends the
     * auto heart-rate command through it.
     */
    private CommandInterface commandInterface;
    private View dateLeftBtn;
    private View dateRightBtn;
    private DateView dateView;
    /**
     * Pending retrofit calls that cancel() cancels one by one.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();
    private SwipeRefreshLayout swipeLayout;
    private ProgressDialog progressDialog;

    public PassiveHeartSlide(Context context) {
        super(context);
        mHeartRateDataOperator = new HeartRateDataOperator(context);
        LayoutInflater.from(context).inflate(R.layout.view_passive_heartrate, this, true);
        bindViews();
    }

    private void bindViews() {
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable by the user, so after a toggle it stays visible until
        // dismissProgressDialog or cancel is called from outside.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getContext().getString(R.string.set_ing));
        chart = (LineChart) findViewById(R.id.line_chart);
        switchItem = (SwitchButton) findViewById(R.id.auto_switch);

        avg = setupSectionItem(R.id.avg, R.string.avg);
        max = setupSectionItem(R.id.max, R.string.max);
        min = setupSectionItem(R.id.min, R.string.min);

        // The switch is set from the stored "heartRateAuto" setting before its listener is
        // attached, so this initial state does not send a command to the band.
        SettingInfo settingInfo = Global.getWristStrapInfo().getSettingInfo("heartRateAuto");
        boolean on = SettingInfo.getBoolean(settingInfo);
        switchItem.setChecked(on);
        switchItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While a sync holds the lock, the toggle is undone and a toast explains why
                // instead of sending the command.
                if (!commandInterface.getSyncLock()) {
                    progressDialog.show();
                    if (commandInterface != null) {
                        commandInterface.autoHeartRateFunction(isChecked);
                    }
                } else {
                    // Revert the switch while a sync is in progress
                    switchItem.setChecked(!isChecked);
                    ToastUtil.show(getContext(), R.string.error_sync_lock, Toast.LENGTH_LONG);
                }
            }
        });
        // The switch only accepts input while the band is connected; enableAutoHeartRateSwitch
        // changes this later as the connection changes.
        if (BandUtil.isConnected(getContext())) {
            switchItem.setEnabled(true);
        } else {
            switchItem.setEnabled(false);
        }

        dateLeftBtn = findViewById(R.id.date_left);
        dateRightBtn = findViewById(R.id.date_right);
        dateView = (DateView) findViewById(R.id.date_view);
        dateView.setCurrentDate(new Date(), false);

        dateLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The right arrow is hidden on today, so the user cannot step into future days;
                // any date change reloads the chart for that date.
                if (DateUtil.isToday(newDate.getTime())) {
                    dateRightBtn.setVisibility(View.GONE);
                } else {
                    dateRightBtn.setVisibility(View.VISIBLE);
                }
                load(newDate.getTime());
            }
        });

        // Hidden at start because the date view begins on today.
        dateRightBtn.setVisibility(View.GONE);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads whichever day the date view currently shows.
                load(dateView.getCurrentDateCopy().getTime());
            }
        });

        setupLineChart();
    }

    private void setupLineChart() {
        chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        YAxis leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT);

        leftAxis.setEnabled(true);  //y axis
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);  //bulong bulong na line sa gitnang guhit
        leftAxis.resetAxisMaxValue();
        leftAxis.resetAxisMinValue();
        // Fixed range of 50 to 150 with three forced labels gives ticks at 50, 100 and 150,
        // whatever the data holds.
        leftAxis.setAxisMinValue(50f);
        leftAxis.setAxisMaxValue(150f);
        leftAxis.setLabelCount(3, true);

        chart.setDescription("");
        chart.setLogEnabled(false);

        chart.setNoDataText(getContext().getString(R.string.loading_chart_data));
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Each section is an included layout with its own label and value views; this sets the caption
     * and returns the value view for later updates.
     */
    private TextView setupSectionItem(@IdRes int id, @StringRes int label) {
        View view = findViewById(id);
        TextView labelTv = (TextView) view.findViewById(R.id.label);
        labelTv.setText(label);
        return (TextView) view.findViewById(R.id.value);
    }

    public void setCommandInterface(CommandInterface commandInterface) {
        this.commandInterface = commandInterface;
    }

    /**
     * Runs synchronously on the calling thread: it queries the local store for the user and the
     * day that contains time, then either plots the records and computes the statistics or, when
     * none exist, sets an empty chart and shows 0 for all three values.
     */
    public void load(long time) {
        swipeLayout.setRefreshing(true);
        List<DataHeartRate> listDataHeartRate =
                mHeartRateDataOperator.getHeartRate(
                        Global.getUserWrapper().user.getId(),
                        new Date(time),
                        201,
                        false);

        if (!listDataHeartRate.isEmpty()) {
            List<HeartRate> heartRateList = new ArrayList<>();
            for (DataHeartRate dataHeartRate : listDataHeartRate) {
                heartRateList.add(HeartRate.getHeartRate(dataHeartRate));
            }
            setupLineChart(heartRateList);
            setupSectionItem(heartRateList);
        } else {
            // Set up empty data
            List<String> labels = new ArrayList<>();
            List<Entry> entries = new ArrayList<>();
            LineDataSet lineDataSet = new LineDataSet(entries, "");
            LineData lineData = new LineData(labels, lineDataSet);
            chart.setData(lineData);
            chart.invalidate();
            avg.setText("0");
            max.setText("0");
            min.setText("0");
        }
        // The spinner is hidden after 500 ms rather than at once, since the work above has already
        // finished by this point.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 500);
    }

    private void setupLineChart(List<HeartRate> heartRateList) {
        // One label per minute of the shown day, so the x index of a reading is its minute of day.
        List<String> labels = getXAxisLabels(dateView.getCurrentDateCopy());
        List<Entry> entries = new ArrayList<>();
        for (HeartRate heartRate : heartRateList) {
            String date = DateUtil.getFormatDate(new Date(heartRate.time), "HH:mm");
            // A reading at 13:45 matches label "13:45" at index 825 (13 × 60 + 45), which becomes
            // its x position.
            int index = labels.indexOf(date);
            entries.add(new Entry(heartRate.rate, index));
        }

        // build label
        for (int i=0; i < labels.size(); i++) {
            // Labels on the hour are shortened to the hour number, for example "06:00" splits to
            // "06", parses to 6 and becomes "6"; other minutes keep their "HH:mm" text.
            if (labels.get(i).endsWith(":00")) {
                String xAxisLabel = labels.get(i);
                Integer integer = Integer.valueOf(xAxisLabel.split(":")[0]);
                labels.set(i, integer.toString());
            }
        }

        LineDataSet lineDataSet = new LineDataSet(entries, "");
        LineData lineData = new LineData(labels, lineDataSet);
        chart.setData(lineData);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.default_body_color));
        chart.getXAxis().setTextSize(12f);
        chart.setExtraBottomOffset(4f);

        lineDataSet.setDrawValues(false);
        lineDataSet.setCircleRadius(2);
        int pinkColor = ContextCompat.getColor(getContext(), R.color.pink_bracelet);
        lineDataSet.setColor(pinkColor);
        lineDataSet.setCircleColor(pinkColor);
        lineDataSet.setLineWidth(2f);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Drawing one label and skipping 359 shows every 360th of the 1441 labels, indices 0, 360,
        // 720, 1080 and 1440, which read "0", "6", "12", "18" and "24".
        chart.getXAxis().setLabelsToSkip(359);
        chart.setExtraBottomOffset(4f);

        chart.invalidate();
    }

    private List<String> getXAxisLabels(Date date) {
        // Starts from midnight of the given date and steps one minute at a time; only hour and
        // minute reach the labels, so leftover milliseconds do not matter.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 1440; i++) {
            labels.add(DateUtil.getFormatDate(calendar.getTime(), "HH:mm"));
            calendar.add(Calendar.MINUTE, 1);
        }
        // Adds a closing label at index 1440 so the axis spans the whole day, from "00:00" to
        // "24:00".
        labels.add("24:00");

        return labels;
    }

    private void setupSectionItem(List<HeartRate> heartRateList) {
        // The fold passes each item with the result so far, which starts null; a strict
        // greater-than keeps the first of several equal maxima.
        HeartRate maxHeartRate = CollectionUtil.find(heartRateList, new CollectionUtil.Func2<HeartRate>() {
            @Override
            public HeartRate every(HeartRate hr, HeartRate rtn) {
                return rtn == null || hr.rate > rtn.rate ? hr : rtn;
            }
        });
        if (maxHeartRate != null) {
            max.setText(String.valueOf(maxHeartRate.rate));
        }
        HeartRate minHeartRate = CollectionUtil.find(heartRateList, new CollectionUtil.Func2<HeartRate>() {
            @Override
            public HeartRate every(HeartRate hr, HeartRate rtn) {
                return rtn == null || hr.rate < rtn.rate ? hr : rtn;
            }
        });
        if (minHeartRate != null) {
            min.setText(String.valueOf(minHeartRate.rate));
        }

        // load calls this only for a non-empty list, so i is at least 1 at the division; integer
        // division truncates, for example 70 and 71 give 141 / 2 = 70.
        int avgVal = 0;
        int i = 0;
        for (HeartRate hr : heartRateList) {
            avgVal += hr.rate;
            i++;
        }
        avgVal /= i;
        avg.setText(String.valueOf(avgVal));
    }

    @Override
    public void cancel() {
        // Cancels every pending call and closes the progress dialog so nothing is left showing
        // after the slide is abandoned.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> data) {
                data.cancel();
            }
        });

        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Called from outside once the auto heart-rate command has finished, to close the dialog
     * raised by the switch listener.
     */
    public void dismissProgressDialog() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void enableAutoHeartRateSwitch(boolean enable) {
        switchItem.setEnabled(enable);
    }
}
