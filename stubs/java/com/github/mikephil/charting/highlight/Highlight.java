/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.highlight;

/** Which value is selected: x index, data set, stack part. */
public class Highlight {
    private final int mXIndex;
    private final int mDataSetIndex;
    private final int mStackIndex;
    private final Range mRange;

    public Highlight(int xIndex, int dataSetIndex) {
        this(xIndex, dataSetIndex, -1, null);
    }

    public Highlight(int xIndex, int dataSetIndex, int stackIndex, Range range) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
        mStackIndex = stackIndex;
        mRange = range;
    }

    public int getXIndex() { return mXIndex; }

    public int getDataSetIndex() { return mDataSetIndex; }

    public int getStackIndex() { return mStackIndex; }

    public Range getRange() { return mRange; }

    public boolean equalTo(Highlight h) {
        return h != null && h.mXIndex == mXIndex && h.mDataSetIndex == mDataSetIndex
                && h.mStackIndex == mStackIndex;
    }
}
