/*
 * Draws a line chart of daily health-check scores on a fixed 32-label date axis that ends
 * tomorrow. setup applies one-time styling: no legend, no zooming or highlighting, and a left axis
 * pinned to 0–100 with integer labels. render rebuilds the date labels from the current time and
 * places each HealthyBriefly on the label for its day. It colours the selected day's point
 * differently and scrolls a six-label window to it. Each render call replaces the chart's data
 * entirely.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.ProgressLineChart;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 自定义的曲线图，相关的样式和数据设定
 */
public class HealthyCheckChart extends ProgressLineChart {

    /**
     * Number of days before today on the axis; render produces DAYS_BETWEEN + 2 labels (30 back,
     * today, tomorrow), and today's label sits at index DAYS_BETWEEN.
     */
    public static final int DAYS_BETWEEN = 30;

    /**
     * Labels hold only month and day, so render matches records to x positions by comparing these
     * formatted strings.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("M/d", Locale.CHINA);

    /**
     * Cuts axis values down to whole numbers for the labels, e.g. 87.5 is shown as "87".
     */
    private YAxisValueFormatter mValueFormatter = new YAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return String.valueOf((int) value);
        }
    };

    public HealthyCheckChart(Context context) {
        this(context, null);
    }

    public HealthyCheckChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthyCheckChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets styling only and adds no data; render supplies the data afterwards and can be called
     * again without repeating this.
     */
    public void setup() {
        setLogEnabled(false);

        Paint mInfoPaint = getPaint(Chart.PAINT_INFO);
        mInfoPaint.setColor(ContextCompat.getColor(getContext(), R.color.default_theme_pink));

        setNoDataText(getContext().getString(R.string.loading_chart_data));
        setDescription("");
        getLegend().setEnabled(false);

        setScaleEnabled(false);
        setHighlightPerDragEnabled(false);
        setHighlightPerTapEnabled(false);
        setDoubleTapToZoomEnabled(false);

        getAxisRight().setEnabled(false);

        // y轴取值固定为0到100，不使用缺省的自动计算
        getAxisLeft().setValueFormatter(mValueFormatter);
        getAxisLeft().setStartAtZero(false);
        getAxisLeft().setAxisMaxValue(100);
        getAxisLeft().setAxisMinValue(0);

        // X轴位置
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Zero skipped labels means every date label is drawn rather than thinned out
        // automatically.
        getXAxis().setLabelsToSkip(0);
    }

    /**
     * selectedDate is epoch milliseconds; records whose day is not among the axis labels are
     * dropped without notice.
     */
    public void render(List<HealthyBriefly> healthyBrieflyList, long selectedDate) {
        List<Entry> entryList = new ArrayList<>();
        List<String> xVals = new ArrayList<>();
        // 保证X轴一个月的日期是连贯的
        long latestDate = new Date().getTime();
        int daysBetween = DAYS_BETWEEN;
        for (int i = 0; i <= daysBetween; i++) {
            // Inserting at the front builds the labels in ascending order: i = 30 goes to index 0
            // (today-30) and i = 0 ends at index 30 (today). The long constant keeps i * 86400000L
            // from overflowing int.
            xVals.add(0, mDateFormat.format(latestDate - i * 86400000L));
        }

        // Adds tomorrow after today, giving 32 labels at indices 0 to 31.
        xVals.add(mDateFormat.format(latestDate + 86400000L));

        // 根据HealthyBrieflyList数据设定图表数据
        int defaultColor = ContextCompat.getColor(getContext(), R.color.calendar_date_color);
        int selectColor = ContextCompat.getColor(getContext(), R.color.red);
        // Holds one colour per entry in the same order as entryList, because both lists gain an
        // element in the same branch below.
        ArrayList<Integer> circleColors = new ArrayList<>();
        // 保存选中的Entity索引
        int selectedEntityIndex = DAYS_BETWEEN;

        for (HealthyBriefly healthyBriefly : healthyBrieflyList) {
            String entryDate = mDateFormat.format(DateUtil.resetToDay(healthyBriefly.theDate));
            if (xVals.contains(entryDate)) {
                // The score is truncated to an int for the y value; the x value is the label
                // index, e.g. a record from 5 days ago gets x = 25.
                Entry entry = new Entry(healthyBriefly.totalScore.intValue(), xVals.indexOf(entryDate));
                entryList.add(entry);

                // 设定选中日期
                if (entryDate.equals(mDateFormat.format(DateUtil.resetToDay(selectedDate)))) {
                    circleColors.add(selectColor);
                    selectedEntityIndex = xVals.indexOf(entryDate);
                } else {
                    circleColors.add(defaultColor);
                }
            }
        }

        LineDataSet mLineDataSet = new LineDataSet(entryList, "");
        mLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // 线条颜色
        mLineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.calendar_date_color));
        // 顶点颜色
        mLineDataSet.setCircleColors(circleColors);
        mLineDataSet.setCircleSize(5);
        mLineDataSet.setDrawValues(false);

        LineData lineData = new LineData(xVals, mLineDataSet);
        lineData.setDrawValues(false);

        setData(lineData);

        // 设定可见区间
        setVisibleXRange(6, 6);
        // Moving to one before the selected index keeps that point inside the 6-label window.
        moveViewToX(selectedEntityIndex - 1);

        // Requests a redraw that is safe to issue from any thread, after data and viewport are
        // both set.
        postInvalidate();
    }
}
