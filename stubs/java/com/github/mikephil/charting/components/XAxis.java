/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mLabelsToSkip = -1;

    public void setPosition(XAxisPosition position) { mPosition = position; }

    public XAxisPosition getPosition() { return mPosition; }

    /** Labels left out between two drawn ones; without a call they are spaced to fit. */
    public void setLabelsToSkip(int count) { mLabelsToSkip = Math.max(0, count); }

    /** -1 when the chart chooses. */
    public int getLabelsToSkip() { return mLabelsToSkip; }
}
