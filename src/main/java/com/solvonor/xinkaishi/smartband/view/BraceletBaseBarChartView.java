/*
 * Wraps an MPAndroidChart BarChart, inflated from a layout in the constructor, as a single-series
 * bar chart with both Y axes, the legend and zoom turned off. Callers pass bars and their x labels
 * to setEntriesAndXAxis, which rebuilds the data and reapplies all styling on each call. mainColor
 * is read from resources at construction and used for the highlighted bar and the x-axis line. Two
 * nested MarkerView subclasses draw a label above a tapped bar, one as a step count and one as
 * formatted sleep time. setEntriesAndXAxis always installs the step marker.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.CollectionUtil;

import java.util.ArrayList;

public class BraceletBaseBarChartView extends FrameLayout {
    private BarChart chart;

    /**
     * Read only inside setEntriesAndXAxis, so a new value takes effect on the next call to that
     * method.
     */
    @ColorInt private int mainColor;

    public BraceletBaseBarChartView(Context context) {
        this(context, null);
    }

    public BraceletBaseBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BraceletBaseBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.listitem_bracelet_hour_chart, this, true);
        chart = (BarChart) findViewById(R.id.chart);

        mainColor = ContextCompat.getColor(getContext(), R.color.green_bracelet);

        // Shown whenever the chart holds no data, which includes the empty-entries branch of
        // setEntriesAndXAxis.
        chart.setNoDataText(getContext().getString(R.string.no_sport_data));
    }

    public void setEntriesAndXAxis(ArrayList<BarEntry> entries, ArrayList<String> xAxis) {
        // Setting null data clears any earlier bars, so the chart falls back to the no-data text
        // instead of keeping stale values.
        if (CollectionUtil.isEmpty(entries)) {
            chart.setData(null);
        } else {
            BarDataSet dataSet = new BarDataSet(entries, "");

            // The bars use the lighter shadow colour and take only part of each x slot, leaving
            // the rest as space between bars.
            dataSet.setBarSpacePercent(70f);
            dataSet.setColor(ContextCompat.getColor(getContext(), R.color.green_bracelet_shadow));
            // The tapped bar is redrawn in mainColor at full alpha (255), so it stands out against
            // the shadow colour of the others.
            dataSet.setHighLightColor(mainColor);
            dataSet.setHighLightAlpha(255);

            dataSet.setDrawValues(false);

            // Labels are matched to entries by x index, so xAxis needs a label for each index that
            // the entries use.
            BarData data = new BarData(xAxis, dataSet);
            chart.setData(data);
        }
        // This styling runs in both branches, so an empty chart gets the same background and axes
        // as a filled one.
        chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.default_body_color));
        chart.getXAxis().setTextSize(12f);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // A skip count of 0 draws every x label rather than letting the chart thin them out.
        chart.getXAxis().setLabelsToSkip(0);
        chart.getXAxis().setAxisLineColor(mainColor);

        YAxis leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT);
        leftAxis.setEnabled(false);
        chart.setDescription("");
        chart.setLogEnabled(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        // Only taps select a bar, and a selected bar is what makes the marker appear.
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisRight().setEnabled(false);

        // A new marker is built on each call, and it is always the step marker, even though
        // SleepMarkView is also defined here.
        StepMarkView markView = new StepMarkView(getContext(), R.layout.view_steps_mark_view);
        chart.setMarkerView(markView);
    }

    public int getMainColor() {
        return mainColor;
    }

    /**
     * Changes no colour already applied to the chart. Call setEntriesAndXAxis again to restyle.
     */
    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public BarChart getChart() {
        return chart;
    }

    /**
     * Marker that writes the tapped bar's value, cast to int, through
     * BandUtil.getFormattedSleepTime. Entries that are not BarEntry leave the text unchanged.
     */
    @SuppressLint("ViewConstructor")
    public static class SleepMarkView extends MarkerView {

        private final TextView tv;
        /**
         * Pixel gap between the bottom of the marker and the tapped point.
         */
        private int desiredoffset = 2;

        public SleepMarkView(Context context, int layoutResource) {
            super(context, layoutResource);
            tv = (TextView) findViewById(R.id.steps_mark_tv);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            if (e instanceof BarEntry) {
                BarEntry barEntry = (BarEntry) e;
                int value = (int) barEntry.getVal();
                String sleepTimeStr = BandUtil.getFormattedSleepTime(getContext(), value);
                tv.setText(sleepTimeStr);
            }
        }

        @Override
        public int getXOffset(float xpos) {
            // A negative half width centres the marker horizontally on the point.
            return -getWidth() / 2;
        }

        @Override
        public int getYOffset(float ypos) {
            // Lifts the marker its full height plus desiredoffset, so it sits just above the
            // point. For example, a 40 px tall marker is drawn 42 px up.
            return -getHeight() - desiredoffset;
        }
    }

    @SuppressLint("ViewConstructor")
    static class StepMarkView extends MarkerView {

        private final TextView tv;
        private int desiredoffset = 2;

        public StepMarkView(Context context, int layoutResource) {
            super(context, layoutResource);
            tv = (TextView) findViewById(R.id.steps_mark_tv);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The value is truncated to int, so 120.9 steps shows as 120, and it fills the format
            // argument of steps_marker_text.
            tv.setText(getContext().getString(R.string.steps_marker_text, (int) e.getVal()));
        }

        @Override
        public int getXOffset(float xpos) {
            return -getWidth() / 2;
        }

        @Override
        public int getYOffset(float ypos) {
            return -getHeight() - desiredoffset;
        }
    }

}
