/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;

/** Holds the data, the texts, the selection and the marker; subclasses draw. */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    public static final int PAINT_INFO = 7;
    public static final int PAINT_DESCRIPTION = 11;

    protected T mData;
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String mNoDataText = "No chart data available.";
    protected String mDescription = "Description";
    /**
     * The legend is kept for its settings only and nothing in this stub draws it, whereas the real
     * chart draws a legend by default.
     */
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected MarkerView mMarkerView;
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mHighlightPerTapEnabled = true;
    protected Highlight mHighlight;
    protected DataRenderer mRenderer;
    protected float mExtraBottomOffset = 0f;
    /**
     * Only stored: the stub writes no log, unlike the real chart when logging is on.
     */
    protected boolean mLogEnabled = false;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12f));
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(dp(9f));
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the no-data text shows. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getYValCount() <= 0;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /** Extra space under the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = dp(offset);
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_INFO:
                return mInfoPaint;
            case PAINT_DESCRIPTION:
                return mDescPaint;
            default:
                return null;
        }
    }

    /** Selects (or with null clears) a value and tells the listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = null;
        if (h != null && mData != null) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
        }
        mHighlight = e == null ? null : h;
        invalidate();
        if (callListener && mSelectionListener != null) {
            if (mHighlight == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawChart(canvas);
        if (mDescription.length() > 0) {
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(10f),
                    getHeight() - getPaddingBottom() - dp(10f), mDescPaint);
        }
    }

    /** Draws axes, data, selection and marker; data is not empty. */
    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(50f);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
