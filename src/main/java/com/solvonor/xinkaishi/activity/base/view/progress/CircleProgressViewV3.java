/*
 * Shortcut-bar button made of a progress ring with an icon inside and an optional unread dot.
 * setValue stores the bean and loads its drawable once. onDraw then lays out a square ring, paints
 * the background and the progress arcs in the bean's colour resources, fits the icon inside the
 * stroke, and draws the dot last so it sits on top.
 */
package com.solvonor.xinkaishi.activity.base.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shortcut-bar icon inside a ring: the ring, in the bean's colors, is filled to its progress
 * (0 to 100; transparent colors give a plain icon). A red dot at the top right marks it unread.
 */
public class CircleProgressViewV3 extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private CircleBean mCircleBean;
    private Drawable mIcon;
    private boolean mUnread;

    public CircleProgressViewV3(Context context) {
        this(context, null);
    }

    public CircleProgressViewV3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressViewV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mDotPaint.setColor(Color.RED);
    }

    public void setValue(CircleBean circleBean) {
        this.mCircleBean = circleBean;
        // An icon id of 0 means no icon. Loading the drawable here rather than in onDraw avoids a
        // resource lookup on every frame.
        this.mIcon = circleBean == null || circleBean.icon == 0 ? null
                : ContextCompat.getDrawable(getContext(), circleBean.icon);
        invalidate();
    }

    public void setUnread(boolean unread) {
        this.mUnread = unread;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);

        // Without a bean nothing but a possible unread dot is drawn. The ring colours are resolved
        // from resource ids on each draw.
        if (mCircleBean != null) {
            mRingPaint.setColor(ContextCompat.getColor(getContext(), mCircleBean.bgColor));
            canvas.drawArc(mOval, 0, 360, false, mRingPaint);
            mRingPaint.setColor(ContextCompat.getColor(getContext(), mCircleBean.color));
            // Progress is clamped to 0..100 and swept clockwise from the top at 3.6 degrees per
            // percent.
            canvas.drawArc(mOval, -90, Math.max(0, Math.min(100, mCircleBean.progress)) * 3.6f, false, mRingPaint);
        }
        if (mIcon != null) {
            // The icon fills the inside of the ring.
            int inset = (int) (stroke * 2);
            mIcon.setBounds((int) mOval.left + inset, (int) mOval.top + inset,
                    (int) mOval.right - inset, (int) mOval.bottom - inset);
            mIcon.draw(canvas);
        }
        if (mUnread) {
            // The 4dp dot's circle touches the top-right corner of the oval's box, overlapping the
            // icon and the ring.
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(mOval.right - r, mOval.top + r, r, mDotPaint);
        }
    }

    /**
     * Icon (drawable resource), ring colors (color resources) and progress of one shortcut.
     */
    public static class CircleBean {
        @DrawableRes
        public final int icon;
        @ColorRes
        public final int color;
        @ColorRes
        public final int bgColor;
        /**
         * Mutable, so a caller can update the score and call setValue again with the same bean.
         */
        public int progress;

        public CircleBean(@DrawableRes int icon, @ColorRes int color, @ColorRes int bgColor, int progress) {
            this.icon = icon;
            this.color = color;
            this.bgColor = bgColor;
            this.progress = progress;
        }
    }
}
