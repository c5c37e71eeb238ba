/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.data;

/** A bar value; a stacked bar keeps its parts and shows their sum. */
public class BarEntry extends Entry {
    private float[] mVals;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    /** The stack parts, or null for a plain bar. */
    public float[] getVals() {
        return mVals;
    }

    private static float sum(float[] vals) {
        float s = 0f;
        for (float v : vals) {
            s += v;
        }
        return s;
    }
}
