/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Bars from zero to each value, stacked parts in the set's colours by part. */
public class BarChartRenderer extends DataRenderer {
    private final RectF mBar = new RectF();

    public BarChartRenderer(BarChart chart) {
        super(chart);
    }

    private BarChart chart() {
        return (BarChart) mChart;
    }

    @Override
    public void drawData(Canvas c) {
        for (IBarDataSet set : chart().getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] parts = e.getVals();
                if (parts == null) {
                    mRenderPaint.setColor(set.getColor(i));
                    c.drawRect(bar(set, e.getXIndex(), 0f, e.getVal()), mRenderPaint);
                } else {
                    float base = 0f;
                    for (int k = 0; k < parts.length; k++) {
                        mRenderPaint.setColor(set.getColor(k));
                        c.drawRect(bar(set, e.getXIndex(), base, base + parts[k]), mRenderPaint);
                        base += parts[k];
                    }
                }
            }
        }
    }

    private RectF bar(IBarDataSet set, int xIndex, float from, float to) {
        float half = mChart.getXSlotWidth() * (1f - set.getBarSpace()) / 2f;
        float x = mChart.getXPixel(xIndex);
        YAxis.AxisDependency axis = set.getAxisDependency();
        float top = mChart.getYPixel(Math.max(from, to), axis);
        float bottom = mChart.getYPixel(Math.min(from, to), axis);
        mBar.set(x - half, top, x + half, bottom);
        return mBar;
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight h) {
        IBarDataSet set = chart().getData().getDataSetByIndex(h.getDataSetIndex());
        if (set == null || !set.isHighlightEnabled()) {
            return;
        }
        BarEntry e = set.getEntryForXIndex(h.getXIndex());
        if (e == null) {
            return;
        }
        int color = set.getHighLightColor();
        mRenderPaint.setColor(Color.argb(set.getHighLightAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
        // Always fills the whole bar from zero to its total, whereas MPAndroidChart covers only
        // the selected stack part, taken from the highlight's range, when the highlight carries a
        // stack index.
        c.drawRect(bar(set, e.getXIndex(), 0f, e.getVal()), mRenderPaint);
    }

    @Override
    protected float valueOffset(IDataSet<? extends Entry> set) {
        return dp(4f);
    }
}
