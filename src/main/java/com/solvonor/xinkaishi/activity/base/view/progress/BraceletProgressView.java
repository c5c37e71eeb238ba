package com.solvonor.xinkaishi.activity.base.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.R;

/**
 * Ring of short ticks showing a percentage: the ticks up to the value are drawn in the main color,
 * the rest in the line color. Values above 100 fill the whole ring. Colors come from the
 * BraceletProgressView attributes (0 main color, 1 line color) or setColor.
 */
public class BraceletProgressView extends View {

    /**
     * One tick every 5 degrees; each tick stands for 100/72, about 1.4 percent.
     */
    private static final int TICKS = 72;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor;
    private int mLineColor;
    private int mValue;

    public BraceletProgressView(Context context) {
        this(context, null);
    }

    public BraceletProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BraceletProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BraceletProgressView, 0, 0);
        try {
            mColor = a.getColor(0, ContextCompat.getColor(context, R.color.green_bracelet));
            mLineColor = a.getColor(1, ContextCompat.getColor(context, R.color.green_bracelet_line));
        } finally {
            // Recycled even if reading a color throws.
            a.recycle();
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color, int lineColor) {
        this.mColor = color;
        this.mLineColor = lineColor;
        invalidate();
    }

    /**
     * @param value percentage, 0 to 100
     */
    public void setValue(int value) {
        // Negative values draw as 0. Values over 100 are kept here and capped only when drawn.
        this.mValue = Math.max(0, value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pulled in by the stroke width so the round caps stay inside the view; a view too small
        // for that draws nothing.
        float outer = Math.min(cx, cy) - mPaint.getStrokeWidth();
        if (outer <= 0) {
            return;
        }
        float inner = outer * 0.88f;
        // Rounded to whole ticks: 50 lights 36 ticks, 1 lights round(0.72) = 1, and 100 or more
        // lights all 72.
        int reached = Math.round(Math.min(mValue, 100) * TICKS / 100f);
        for (int i = 0; i < TICKS; i++) {
            // Tick 0 is at the top, going clockwise.
            double angle = Math.toRadians(i * 360.0 / TICKS - 90);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            mPaint.setColor(i < reached ? mColor : mLineColor);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, mPaint);
        }
    }
}
