/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Straight lines between the entries, a filled circle on each. */
public class LineChartRenderer extends DataRenderer {

    public LineChartRenderer(LineChart chart) {
        super(chart);
    }

    private LineChart chart() {
        return (LineChart) mChart;
    }

    @Override
    public void drawData(Canvas c) {
        for (LineDataSet set : chart().getData().getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mChart.getXPixel(e.getXIndex());
                float y = mChart.getYPixel(e.getVal(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);
            // Circles are solid here, whereas MPAndroidChart by default also draws a hole in each
            // circle.
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mRenderPaint.setColor(set.getCircleColor(i));
                c.drawCircle(mChart.getXPixel(e.getXIndex()),
                        mChart.getYPixel(e.getVal(), set.getAxisDependency()), set.getCircleRadius(), mRenderPaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight h) {
        LineDataSet set = chart().getData().getDataSetByIndex(h.getDataSetIndex());
        if (set == null || !set.isHighlightEnabled()) {
            return;
        }
        float x = mChart.getXPixel(h.getXIndex());
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dp(1f));
        mRenderPaint.setColor(set.getColor());
        // Draws only a vertical line in the set's line colour, whereas MPAndroidChart draws
        // vertical and horizontal lines through the point in the set's highlight colour.
        c.drawLine(x, mChart.getContentRect().top, x, mChart.getContentRect().bottom, mRenderPaint);
    }

    @Override
    protected float valueOffset(IDataSet<? extends Entry> set) {
        return ((LineDataSet) set).getCircleRadius() + dp(4f);
    }

    /** The real renderer draws into a cached bitmap; this one keeps none, so nothing to free. */
    public void releaseBitmap() {
    }
}
