package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart of a progress log (kick counts, heart rates, check scores); screens set it up
 * through the LineChart API.
 */
public class ProgressLineChart extends LineChart {

    /**
     * Adds nothing to LineChart. The three constructors let it be built in code and from layout
     * XML.
     */
    public ProgressLineChart(Context context) {
        super(context);
    }

    public ProgressLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
