/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts over x slots (one per x label) with a left and a right value axis. A visible x range
 * shorter than the data makes the chart scroll sideways by dragging.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private int mVisibleXMax = -1;
    private float mLowestX = 0f;
    private final RectF mContent = new RectF();
    private final float[] mLeftRange = new float[2];
    private final float[] mRightRange = new float[2];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownLowestX;
    private boolean mDragging;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Grid lines start light grey in this stub, while the real axes default to Color.GRAY.
        mXAxis.setGridColor(0xFFDDDDDD);
        mAxisLeft.setGridColor(0xFFDDDDDD);
        mAxisRight.setGridColor(0xFFDDDDDD);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    /**
     * This flag and the two below are only stored: nothing in this stub zooms by pinch or double
     * tap or highlights while dragging, all of which the real chart does by default.
     */
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    /** At most maxXRange x slots show at once (the stand-in ignores the minimum). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXMax = Math.max(1, (int) maxXRange);
        invalidate();
    }

    /** Scrolls so that this x index is the first visible one. */
    public void moveViewToX(float xIndex) {
        mLowestX = xIndex;
        invalidate();
    }

    // ---- geometry, used by the renderers ----

    public RectF getContentRect() { return mContent; }

    public int getXValCount() { return mData == null ? 0 : Math.max(1, mData.getXValCount()); }

    public int getVisibleXCount() {
        int n = getXValCount();
        return mVisibleXMax > 0 ? Math.min(mVisibleXMax, n) : n;
    }

    public float getLowestVisibleX() {
        return Math.max(0f, Math.min(mLowestX, getXValCount() - getVisibleXCount()));
    }

    public float getXSlotWidth() { return mContent.width() / Math.max(1, getVisibleXCount()); }

    /** Pixel x of the middle of this x index's slot. */
    public float getXPixel(float xIndex) {
        return mContent.left + (xIndex - getLowestVisibleX() + 0.5f) * getXSlotWidth();
    }

    public float getYPixel(float value, YAxis.AxisDependency axis) {
        float[] r = axis == YAxis.AxisDependency.LEFT ? mLeftRange : mRightRange;
        return mContent.bottom - (value - r[0]) / (r[1] - r[0]) * mContent.height();
    }

    // ---- drawing ----

    @Override
    protected void drawChart(Canvas canvas) {
        computeRange(mAxisLeft, mLeftRange);
        computeRange(mAxisRight, mRightRange);
        computeContent();

        drawYAxis(canvas, mAxisLeft, mLeftRange, true);
        drawYAxis(canvas, mAxisRight, mRightRange, false);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(mContent.left, getPaddingTop(), mContent.right, getHeight() - getPaddingBottom());
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawValues(canvas);
            if (mHighlight != null) {
                mRenderer.drawHighlighted(canvas, mHighlight);
            }
        }
        canvas.restore();

        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        drawMarker(canvas);
    }

    private void computeRange(YAxis axis, float[] out) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != axis.getAxisDependency() && mData.getDataSetCount() > 1) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = set.getEntryForIndex(i).getVal();
                min = Math.min(min, v);
                max = Math.max(max, v);
                any = true;
            }
        }
        if (!any) {
            min = 0f;
            max = 1f;
        }
        boolean customMin = !Float.isNaN(axis.getAxisMinValue());
        boolean customMax = !Float.isNaN(axis.getAxisMaxValue());
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (customMin) {
            min = axis.getAxisMinValue();
        }
        if (customMax) {
            max = axis.getAxisMaxValue();
        }
        if (max <= min) {
            max = min + 1f;
        }
        float range = max - min;
        // Each free end is padded by a fixed tenth of the range, so data 20..70 with start-at-zero
        // off gives 15..75; the real axis takes this padding from its space-top and space-bottom
        // percentages, 10 by default.
        if (!customMax) {
            max += range * 0.1f;
        }
        if (!customMin && !(axis.isStartAtZeroEnabled() && min == 0f)) {
            min -= range * 0.1f;
        }
        out[0] = min;
        out[1] = max;
    }

    private boolean showsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void computeContent() {
        float min = dp(10f);
        float left = min;
        float right = min;
        if (showsLabels(mAxisLeft)) {
            left = Math.max(left, maxYLabelWidth(mAxisLeft, mLeftRange) + dp(8f));
        }
        if (showsLabels(mAxisRight)) {
            right = Math.max(right, maxYLabelWidth(mAxisRight, mRightRange) + dp(8f));
        }
        float xLabel = 0f;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(mXAxis.getTextSize());
            xLabel = mPaint.getFontSpacing() + dp(4f);
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        mContent.set(getPaddingLeft() + left,
                getPaddingTop() + min + (top ? xLabel : 0f),
                getWidth() - getPaddingRight() - right,
                getHeight() - getPaddingBottom() - min - mExtraBottomOffset - (top ? 0f : xLabel));
    }

    private List<Float> yLabels(YAxis axis, float[] range) {
        List<Float> out = new ArrayList<>();
        int count = axis.getLabelCount();
        float span = range[1] - range[0];
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                out.add(range[0] + span * i / (count - 1));
            }
            return out;
        }
        double raw = span / (count - 1);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / mag) * mag;
        for (double v = Math.ceil(range[0] / step) * step; v <= range[1] + step * 1e-6; v += step) {
            out.add((float) v);
        }
        return out;
    }

    private float maxYLabelWidth(YAxis axis, float[] range) {
        mPaint.setTextSize(axis.getTextSize());
        float w = 0f;
        for (float v : yLabels(axis, range)) {
            w = Math.max(w, mPaint.measureText(axis.getFormattedLabel(v)));
        }
        return w;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(dp(1f));
        List<Float> labels = yLabels(axis, range);
        for (float v : labels) {
            float y = getYPixel(v, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && range[0] < 0f && range[1] > 0f) {
            mPaint.setColor(axis.getAxisLineColor());
            float y = getYPixel(0f, axis.getAxisDependency());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(axis.getTextColor());
            mPaint.setTextSize(axis.getTextSize());
            mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? mContent.left - dp(5f) : mContent.right + dp(5f);
            for (float v : labels) {
                float y = getYPixel(v, axis.getAxisDependency()) + mPaint.getTextSize() / 3f;
                canvas.drawText(axis.getFormattedLabel(v), x, y, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<String> labels = mData.getXVals();
        mPaint.setTextSize(mXAxis.getTextSize());
        float slot = getXSlotWidth();
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            float widest = 0f;
            for (String s : labels) {
                widest = Math.max(widest, mPaint.measureText(s));
            }
            skip = Math.max(0, (int) Math.ceil((widest + dp(4f)) / slot) - 1);
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        int first = (int) getLowestVisibleX();
        int last = Math.min(labels.size() - 1, first + getVisibleXCount());
        for (int i = first; i <= last; i++) {
            if (i % (skip + 1) != 0) {
                continue;
            }
            float x = getXPixel(i);
            if (x < mContent.left || x > mContent.right) {
                continue;
            }
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(1f));
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mXAxis.getTextColor());
                mPaint.setTextAlign(Paint.Align.CENTER);
                float y = top ? mContent.top - dp(4f) : mContent.bottom + dp(2f) - mPaint.ascent();
                canvas.drawText(labels.get(i), x, y, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = top ? mContent.top : mContent.bottom;
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine l : axis.getLimitLines()) {
            if (!l.isEnabled()) {
                continue;
            }
            float y = getYPixel(l.getLimit(), axis.getAxisDependency());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth());
            mPaint.setPathEffect(l.getDashPathEffect());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setPathEffect(null);
            String label = l.getLabel();
            if (label != null && label.length() > 0) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(l.getTextColor());
                mPaint.setTextSize(l.getTextSize());
                LimitLine.LimitLabelPosition pos = l.getLabelPosition();
                boolean leftSide = pos == LimitLine.LimitLabelPosition.LEFT_TOP
                        || pos == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean above = pos == LimitLine.LimitLabelPosition.LEFT_TOP
                        || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
                mPaint.setTextAlign(leftSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float x = leftSide ? mContent.left + dp(4f) : mContent.right - dp(4f);
                float ty = above ? y - l.getLineWidth() - dp(2f) : y + l.getLineWidth() + dp(2f) - mPaint.ascent();
                canvas.drawText(label, x, ty, mPaint);
            }
        }
    }

    private void drawMarker(Canvas canvas) {
        if (mMarkerView == null || mHighlight == null) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry e = set == null ? null : set.getEntryForXIndex(mHighlight.getXIndex());
        if (e == null) {
            return;
        }
        float x = getXPixel(e.getXIndex());
        float y = getYPixel(e.getVal(), set.getAxisDependency());
        if (!mContent.contains(x, Math.max(mContent.top, Math.min(y, mContent.bottom)))) {
            return;
        }
        mMarkerView.refreshContent(e, mHighlight);
        mMarkerView.draw(canvas, x, y);
    }

    // ---- touch: tap selects, drag scrolls ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownLowestX = getLowestVisibleX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = getVisibleXCount() < getXValCount();
                    if (mDragging && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    mLowestX = mDownLowestX - dx / getXSlotWidth();
                    mLowestX = getLowestVisibleX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mHighlightPerTapEnabled) {
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h == null || h.equalTo(mHighlight)) {
                        highlightValue(null, true);
                    } else {
                        highlightValue(h, true);
                    }
                }
                // Lifting the finger ends the scroll at once, whereas the real chart keeps a fling
                // going through its drag deceleration.
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    /** The value under this point: its x slot, in the first data set with an entry there. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || x < mContent.left || x > mContent.right) {
            return null;
        }
        // The touch y plays no part here, while the real chart picks the data set whose value at
        // that x lies nearest the touch.
        int xIndex = (int) (getLowestVisibleX() + (x - mContent.left) / getXSlotWidth());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            if (mData.getDataSetByIndex(i).getEntryForXIndex(xIndex) != null) {
                return new Highlight(xIndex, i);
            }
        }
        return null;
    }
}
