/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;

/** Draws a chart's data sets, their value texts and the selected value. */
public abstract class DataRenderer {
    protected final BarLineChartBase<?> mChart;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected DataRenderer(BarLineChartBase<?> chart) {
        mChart = chart;
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(dp(9f));
    }

    public abstract void drawData(Canvas c);

    public abstract void drawHighlighted(Canvas c, Highlight h);

    /** Space between a value's point and its text. */
    protected abstract float valueOffset(IDataSet<? extends Entry> set);

    public void drawValues(Canvas c) {
        // Fixed format with at most one decimal; the library formats values with each set's value
        // formatter.
        DecimalFormat format = new DecimalFormat("###,###,##0.#");
        for (IDataSet<? extends Entry> set : mChart.getData().getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mChart.getXPixel(e.getXIndex());
                float y = mChart.getYPixel(e.getVal(), set.getAxisDependency()) - valueOffset(set);
                c.drawText(format.format(e.getVal()), x, y, mValuePaint);
            }
        }
    }

    protected float dp(float v) {
        return v * mChart.getResources().getDisplayMetrics().density;
    }
}
