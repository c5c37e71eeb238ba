/*
 * Draws an animated translucent sine wave whose water level rises as the given days-left count
 * falls. onSizeChanged precomputes one wave period across the view width. onDraw rotates that
 * table by a moving offset, fills each pixel column from the wave surface down, and posts a
 * message that invalidates the view again after 40 ms, which keeps the animation running. Drawing
 * and the loop run only while the view is attached and init has set a positive level.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.util.DisplayUtil;

public class DynamicWaveView extends View {

    /**
     * one period=T=2π/w w=2π/T
     * <p>
     * frequency f = 1/T
     * <p>
     * A: Wave Amplitude increase or decrease to change y axis
     */
    private static final float STRETCH_FACTOR_A = 15.0f; //振幅
    private static final int OFFSET_Y = 0;

    private static final int TRANSLATE_X_SPEED_ONE = 3; //偏移速度
    private static final int TRANSLATE_X_SPEED_TWO = 5;
    /**
     * Current horizontal shift of the wave in pixels; onDraw keeps it in [0, width).
     */
    private int mXOneOffset;

    /**
     * Pixels the wave moves per frame: 3 dp, converted once at construction.
     */
    private int mXOffsetSpeedOne;
    private float[] mYPositions;//只是为了计算
    private float[] mResetOneYPositions;
    private int mTotalWidth, mTotalHeight;
    private float mCycleFactorW;

    private Paint mWavePaint;
    private DrawFilter mDrawFilter;
    /**
     * Set by init and on attach, cleared on detach; onDraw checks it, so detaching stops the 40 ms
     * loop.
     */
    private boolean isInited = false;

    private static final int MSG_ID = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID) {
                if (isDisplayEnable()) {
                    postInvalidate();
                }
            }
        }
    };
    private static final int WAVE_PAINT_COLOR = 0x32FFFFFF;
    /**
     * Water level in pixels above the bottom edge; -1 or 0 disables drawing.
     */
    private int viewHeight = -1; // 水位高度

    public DynamicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mXOffsetSpeedOne = new DisplayUtil(context).dpToPixel(TRANSLATE_X_SPEED_ONE);

        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);

        // Set the paint to fill mode
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(WAVE_PAINT_COLOR);

        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void reset() {
        viewHeight = -1;
        invalidate();
    }

    /*
     * 初始化波的
     * leftDays 还有多少天生产，取值：[0-280]
     */
    public void init(int leftDays) {
        // Out-of-range values leave the current level unchanged.
        if (leftDays < 0 || leftDays > 280) {
            return;
        }

        // Maps days left to a fraction of the current height, so init must run after layout. With
        // 70 days left and a 400 px view the level is 210 / 280 * 400 = 300 px; 280 days left
        // gives 0, which draws nothing.
        viewHeight = (int) ((280 - leftDays) / 280f * getHeight());
        isInited = true;

        if (isInited) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isDisplayEnable()) {
            return;
        }

        canvas.setDrawFilter(mDrawFilter);
        resetPositonY();
        for (int i = 0; i < mTotalWidth; i++) {
            // Each column runs from the wave surface, raised by the level, down to the bottom. A
            // positive sine value lifts the surface, because y grows downward.
            canvas.drawLine(i, mTotalHeight - mResetOneYPositions[i] - viewHeight, i, mTotalHeight,
                    mWavePaint);
        }

        // Advance the wave offset along X
        mXOneOffset += mXOffsetSpeedOne;

        // If the offset has reached one beginning
        if (mXOneOffset >= mTotalWidth) {
            mXOneOffset = 0;
        }

        // Schedules the next frame only while drawing is still enabled.
        if (isDisplayEnable()) {
            mHandler.sendEmptyMessageDelayed(MSG_ID, 40);
        }
    }

    /**
     * Rotates the table left by the offset. With width 100 and offset 30, entries 30–99 move to
     * 0–69 and entries 0–29 move to 70–99, which makes the wave appear to travel.
     */
    private void resetPositonY() {

        // Move the front of the path (x = 0 of this point to the wave of X) to the remaining length
        int yOneInterval = mYPositions.length - mXOneOffset;
        System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0, yOneInterval);
        System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval, mXOneOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width of init
        mTotalWidth = w;
        // Height of init
        mTotalHeight = h;

        mYPositions = new float[mTotalWidth];
        mResetOneYPositions = new float[mTotalWidth];
        // One full sine period spans the view width, with an amplitude of 15 px.
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth); // y=Asin(wx+b)+h

        for (int i = 0; i < mTotalWidth; i++) {
            mYPositions[i] = (float) (STRETCH_FACTOR_A * Math.sin(mCycleFactorW * i) + OFFSET_Y);
        }
    }

    private boolean isDisplayEnable() {
        if (!isInited || viewHeight <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isInited = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isInited = false;
    }
}
