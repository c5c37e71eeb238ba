/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private List<Integer> mCircleColors = new ArrayList<>();
    private float mCircleRadius = dp(8f);
    private float mLineWidth = dp(2.5f);

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public void setCircleColor(int color) {
        mCircleColors.clear();
        mCircleColors.add(color);
    }

    public void setCircleColors(List<Integer> colors) {
        mCircleColors = colors;
    }

    /** The circle colour of the entry at this position in the set. */
    public int getCircleColor(int index) {
        return mCircleColors.get(index % mCircleColors.size());
    }

    /** Radius in dp. */
    public void setCircleRadius(float radius) { mCircleRadius = dp(radius); }

    /** Same as setCircleRadius (the older name). */
    public void setCircleSize(float size) { setCircleRadius(size); }

    public float getCircleRadius() { return mCircleRadius; }

    /** Width in dp. */
    public void setLineWidth(float width) { mLineWidth = dp(width); }

    public float getLineWidth() { return mLineWidth; }

    private static float dp(float v) {
        return v * Resources.getSystem().getDisplayMetrics().density;
    }
}
