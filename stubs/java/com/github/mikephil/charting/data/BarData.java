/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
