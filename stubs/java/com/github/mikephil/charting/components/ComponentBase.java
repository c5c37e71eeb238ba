/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

/** Enabled flag, text colour and text size (dp) shared by the chart parts. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = dp(10f);

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }

    /** Size in dp. */
    public void setTextSize(float size) { mTextSize = dp(size); }

    /**
     * setTextSize is unclamped; the library limits it to 6..24 dp.
     */
    public float getTextSize() { return mTextSize; }

    static float dp(float v) {
        return v * Resources.getSystem().getDisplayMetrics().density;
    }
}
