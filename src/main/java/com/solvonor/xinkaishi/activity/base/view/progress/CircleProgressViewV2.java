/*
 * Score dial for the dashboard, driven by a CircleBean. setValue, setFormatProvider and setUnread
 * each store their input and invalidate. onDraw reads that state on every pass: it fits a square
 * ring, paints the bean's background and progress arcs, writes the label and then adds the unread
 * dot. The bean holds color resource ids, not colors, so each draw resolves them through the
 * context. The static factories fix the colour pair for each dashboard section.
 */
package com.solvonor.xinkaishi.activity.base.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.R;

/**
 * Dashboard score dial: a ring in the bean's colors filled to its progress (0 to 100), the score
 * in the middle (through the FormatProvider when set) and a red dot at the top right while unread.
 */
public class CircleProgressViewV2 extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private FormatProvider mFormatProvider;
    private boolean mUnread;
    /**
     * Public and mutable: a caller may change progress on this bean directly. The change only
     * shows on the next invalidate.
     */
    public CircleBean mCircleBean;

    public CircleProgressViewV2(Context context) {
        this(context, null);
    }

    public CircleProgressViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStrokeWidth(4 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * density);
        mDotPaint.setColor(Color.RED);
    }

    public void setFormatProvider(FormatProvider formatProvider) {
        this.mFormatProvider = formatProvider;
        invalidate();
    }

    public void setValue(CircleBean circleBean) {
        this.mCircleBean = circleBean;
        invalidate();
    }

    public void setUnread(boolean unread) {
        this.mUnread = unread;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);

        // progress is boxed here only so a missing bean can reach the formatter as null.
        Integer progress = mCircleBean == null ? null : mCircleBean.progress;
        if (mCircleBean != null) {
            // ContextCompat.getColor turns the resource ids into ARGB values on every draw.
            // Without a bean, no ring is drawn at all.
            mRingPaint.setColor(ContextCompat.getColor(getContext(), mCircleBean.bgColor));
            canvas.drawArc(mOval, 0, 360, false, mRingPaint);
            mRingPaint.setColor(ContextCompat.getColor(getContext(), mCircleBean.color));
            // Clamped only for the sweep: 150 draws a full circle while the label still says 150.
            // At 3.6 degrees per percent, 50 sweeps 180 degrees.
            canvas.drawArc(mOval, -90, Math.max(0, Math.min(100, mCircleBean.progress)) * 3.6f, false, mRingPaint);
            // The text colour is only set while a bean is present. After setValue(null) the label
            // keeps the last bean's colour, or the paint default if no bean was ever set.
            mTextPaint.setColor(ContextCompat.getColor(getContext(), mCircleBean.color));
        }

        // With no formatter, a missing bean gives an empty label. A formatter instead receives
        // null and may return null to suppress the text.
        String text = mFormatProvider != null ? mFormatProvider.format(progress)
                : (progress == null ? "" : String.valueOf(progress));
        if (text != null) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, mTextPaint);
        }

        if (mUnread) {
            float r = 4 * density;
            // Radius 4dp. The dot is placed so it touches the top and right edges of the ring's
            // bounding box.
            canvas.drawCircle(mOval.right - r, mOval.top + r, r, mDotPaint);
        }
    }

    public interface FormatProvider {
        String format(Integer value);
    }

    /**
     * The dial's progress and its colors (color resources).
     */
    public static class CircleBean {
        /**
         * Not final, unlike the colours, so the same bean can be reused with a new score.
         */
        public int progress;
        @ColorRes
        public final int color;
        @ColorRes
        public final int bgColor;

        public CircleBean(int progress, @ColorRes int color, @ColorRes int bgColor) {
            this.progress = progress;
            this.color = color;
            this.bgColor = bgColor;
        }

        /**
         * Each factory pairs a section's arc colour with its lighter background colour. Only the
         * progress varies.
         */
        public static CircleBean getMom(int progress) {
            return new CircleBean(progress, R.color.color_dash_mom, R.color.color_dash_mom_bg);
        }

        public static CircleBean getHealthy(int progress) {
            return new CircleBean(progress, R.color.color_dash_healthy, R.color.color_dash_healthy_bg);
        }

        public static CircleBean getBaby(int progress) {
            return new CircleBean(progress, R.color.color_dash_baby, R.color.color_dash_baby_bg);
        }

        public static CircleBean getWeather(int progress) {
            return new CircleBean(progress, R.color.color_dash_weather, R.color.color_dash_weather_bg);
        }
    }
}
