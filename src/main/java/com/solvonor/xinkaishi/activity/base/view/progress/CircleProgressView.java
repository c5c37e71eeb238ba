/*
 * Draws a progress ring with a text label in its centre. setValue and setFormatProvider only store
 * their argument and call invalidate, so both can be called in any order before or after layout.
 * onDraw then fits a square ring inside the view, paints the background circle, paints the clamped
 * arc over it, and centres the label. The colours and sizes are fixed in the constructor from app
 * resources and screen density.
 */
package com.solvonor.xinkaishi.activity.base.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.R;

/**
 * Ring filled clockwise from the top to value percent, with the value written in its middle. The
 * text comes from the FormatProvider if one is set (it also gets null before any value is set),
 * otherwise it is the number itself.
 */
public class CircleProgressView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Null means no value yet. The ring then stays empty and, without a formatter, the label is
     * blank.
     */
    private Integer mValue;
    private FormatProvider mFormatProvider;
    private int mColor;
    private int mBgColor;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mColor = ContextCompat.getColor(context, R.color.color_dash_weather);
        mBgColor = ContextCompat.getColor(context, R.color.color_dash_weather_bg);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStrokeWidth(6 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.default_text_color));
        mTextPaint.setTextSize(18 * density);
    }

    public void setFormatProvider(FormatProvider formatProvider) {
        this.mFormatProvider = formatProvider;
        invalidate();
    }

    public void setValue(Integer value) {
        this.mValue = value;
        invalidate();
    }

    /**
     * The formatter may return null, and onDraw then skips the text entirely. An empty string
     * draws nothing visible either way.
     */
    String getText() {
        if (mFormatProvider != null) {
            return mFormatProvider.format(mValue);
        }
        return mValue == null ? "" : String.valueOf(mValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The oval is shifted in by half the stroke width, so the thick ring touches but never
        // crosses the edges of the largest centred square.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mRingPaint.setColor(mBgColor);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // Clamped to 0..100 for drawing only; mValue keeps what the caller set, and the label
        // shows the unclamped number.
        int progress = mValue == null ? 0 : Math.max(0, Math.min(100, mValue));
        mRingPaint.setColor(mColor);
        // Starts at -90 degrees, which is the top, and sweeps 3.6 degrees per percent clockwise.
        // For example, 25 sweeps 90 degrees, a quarter turn.
        canvas.drawArc(mOval, -90, progress * 3.6f, false, mRingPaint);

        String text = getText();
        if (text != null) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // ascent is negative, so subtracting half of (ascent + descent) moves the baseline
            // down until the glyphs are centred vertically.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, mTextPaint);
        }
    }

    public interface FormatProvider {
        String format(Integer value);
    }
}
