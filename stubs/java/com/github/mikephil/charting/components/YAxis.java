/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    private boolean mDrawZeroLine = false;
    private boolean mStartAtZero = true;
    private float mCustomMin = Float.NaN;
    private float mCustomMax = Float.NaN;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private YAxisValueFormatter mFormatter;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() { return mDependency; }

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }

    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }

    public void setStartAtZero(boolean enabled) { mStartAtZero = enabled; }

    public boolean isStartAtZeroEnabled() { return mStartAtZero; }

    public void setAxisMinValue(float min) { mCustomMin = min; }

    public void setAxisMaxValue(float max) { mCustomMax = max; }

    public void resetAxisMinValue() { mCustomMin = Float.NaN; }

    public void resetAxisMaxValue() { mCustomMax = Float.NaN; }

    public float getAxisMinValue() { return mCustomMin; }

    public float getAxisMaxValue() { return mCustomMax; }

    /** With force, exactly this many labels from the lowest to the highest value. */
    public void setLabelCount(int count, boolean force) {
        // Counts below 2 are raised to 2 but none are capped here, unlike MPAndroidChart, which
        // also lowers counts above 25 to 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }

    public boolean isForceLabelsEnabled() { return mForceLabels; }

    public void setValueFormatter(YAxisValueFormatter formatter) { mFormatter = formatter; }

    public String getFormattedLabel(float value) {
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("###,###,##0.#").format(value);
    }
}
