/*
 * Draws two arcs on the same square: a full background ring, then a round-capped arc whose sweep
 * is the progress share of 360 degrees, starting at the top. setProgress clamps and stores the
 * value, then requests a redraw with postInvalidate, which may be called off the UI thread. The
 * progress accessors are synchronized on the view, so onDraw reads the value setProgress last
 * stored.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.R;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to 100; the run screen shows it
 * around the pause button while the button is held.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Kept within 0..MAX by setProgress.
     */
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints share one stroke width so the progress arc lies exactly over the background
        // ring.
        float strokeWidth = getResources().getDimension(R.dimen.round_progress_bar_stroke_width);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.round_progress_bar_ring));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.round_progress_bar_progress));
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Values outside 0..100 are clamped. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke; without it the
        // outer half of the ring would be clipped at the view's edge.
        float half = ringPaint.getStrokeWidth() / 2;
        // The largest square inside the padding, centred in the free space; for a 120 by 80 view
        // with no padding, size is 80, left is (120 - 80) / 2 = 20 and top is 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Angle 0 is three o'clock and angles grow clockwise, so -90 starts at twelve; progress 25
        // sweeps 360 * 25 / 100 = 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * getProgress() / MAX, false, progressPaint);
    }
}
