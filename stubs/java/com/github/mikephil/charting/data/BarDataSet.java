/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float mBarSpace = 0.15f;
    private int mHighLightColor = Color.rgb(0, 0, 0);
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Percent (0..100) of each x slot left as gap between bars. */
    public void setBarSpacePercent(float percent) { mBarSpace = percent / 100f; }

    @Override public float getBarSpace() { return mBarSpace; }

    public void setHighLightColor(int color) { mHighLightColor = color; }

    @Override public int getHighLightColor() { return mHighLightColor; }

    public void setHighLightAlpha(int alpha) { mHighLightAlpha = alpha; }

    @Override public int getHighLightAlpha() { return mHighLightAlpha; }
}
