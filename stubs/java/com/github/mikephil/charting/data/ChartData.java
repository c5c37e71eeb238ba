/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the data sets drawn over them. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private List<String> mXVals;
    private List<T> mDataSets = new ArrayList<>();

    /**
     * Unlike the library, a set longer than the x labels does not throw.
     */
    public ChartData(List<String> xVals, T dataSet) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        if (dataSet != null) {
            mDataSets.add(dataSet);
        }
    }

    public List<String> getXVals() { return mXVals; }

    public int getXValCount() { return mXVals.size(); }

    public List<T> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return mDataSets.size(); }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public int getYValCount() {
        int n = 0;
        for (T set : mDataSets) {
            n += set.getEntryCount();
        }
        return n;
    }
}
