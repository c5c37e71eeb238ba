/*
 * Draws a horizontal heart-rate reference scale: four coloured bars for the ranges between the
 * boundaries in partArr, each bar as wide as its range. Interior boundaries are labelled above the
 * bars and zone names below them. An optional indicator, a circle and a vertical line, marks the
 * current value in its zone's colour. onMeasure sets scaleWidth, the pixels per beat, which onDraw
 * and getValueOffset both rely on, so drawing depends on a measure pass having run. setValue
 * raises values below the first boundary and schedules a redraw.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Util;

public class HeartbeatRefView extends View {
    /**
     * Used both as the baseline of the top label row and as the height reserved for each text row.
     */
    private final float textHeight;

    /**
     * One colour per zone, indexed the same way as partStrArr and the gaps between partArr
     * entries.
     */
    @ColorInt private final int[] barColorArr;
    private final Paint textPaint;
    private final Paint indexPaint;
    private final float barHeight;
    private final Paint barPaint;
    private float gapWidth;
    private float scaleWidth;

    /**
     * Starts at the lowest boundary, so before any setValue the indicator sits at the left edge.
     */
    private int value = 62;
    private int desiredHeight;
    private int desiredWidth;
    private boolean indexEnabled = true;

    /**
     * Zone boundaries in beats. Five values define four zones: 62–97, 97–135, 135–164 and 164–200.
     */
    private static final int[] partArr = new int[]{62, 97, 135, 164, 200};

    private final static int[] partStrArr = {
            R.string.heartbeat_ref_bottom_1,
            R.string.heartbeat_ref_bottom_2,
            R.string.heartbeat_ref_bottom_3,
            R.string.heartbeat_ref_bottom_4
    };

    /**
     * Static but recomputed by each constructor, always to 200 - 62 = 138, the beat span covered
     * by all bars.
     */
    private static int MAX_SCALE = 0;

    public HeartbeatRefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three such gaps separate the four bars, and multiples of the gap also set vertical
        // spacing in onDraw.
        gapWidth = (int) Util.getPixelFromDp(context, 5);
        desiredWidth = (int) Util.getPixelFromDp(context, 300);
        desiredHeight = (int) Util.getPixelFromDp(context, 100);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(context, R.color.default_text_color));
        textPaint.setTextSize(Util.getPixelFromSp(context, 11));
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SYFZLTKHJW.TTF"));
        textPaint.setTextAlign(Paint.Align.LEFT);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        indexPaint = new Paint();
        indexPaint.setAntiAlias(true);
        indexPaint.setStrokeWidth(Util.getPixelFromSp(context, 2));

        textHeight = Util.getPixelFromDp(context, 22);

        barHeight = Util.getPixelFromDp(context, 32);

        MAX_SCALE = partArr[partArr.length - 1] - partArr[0];

        barColorArr = new int[]{
                ContextCompat.getColor(getContext(), R.color.heartbeat_ref_bar_1),
                ContextCompat.getColor(getContext(), R.color.heartbeat_ref_bar_2),
                ContextCompat.getColor(getContext(), R.color.heartbeat_ref_bar_3),
                ContextCompat.getColor(getContext(), R.color.heartbeat_ref_bar_4)
        };
    }

    public HeartbeatRefView(Context context) {
        this(context, null);
    }

    public HeartbeatRefView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);

        // The width left after the three gaps is spread over the 138-beat span. For example, a 300
        // px width with 5 px gaps gives (300 - 15) / 138 ≈ 2.07 px per beat.
        scaleWidth = (getMeasuredWidth() - gapWidth * 3) / MAX_SCALE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float offset = 0;

        float topY = textHeight;
        // The bars start three gaps below the top label baseline, leaving room for the indicator
        // circle.
        float barTopY = textHeight + gapWidth * 3;
        // The bottom label baseline sits one text row below the bars.
        float bottomY = barTopY + barHeight + textHeight;
        float offsetX;
        for (int i = 0; i < partArr.length - 1; i++) {
            int start = partArr[i];
            int end = partArr[i + 1];

            // The bar's right edge is its left edge plus its beat range times scaleWidth. For the
            // first zone that is 35 × 2.07 ≈ 72 px.
            offsetX = offset + (end - start) * scaleWidth;

            // Only the end value of each bar is labelled, and the last bar is skipped, so 97, 135
            // and 164 appear while 62 and 200 do not. Each label is shifted two gaps left so it
            // sits near its boundary.
            if (i != partArr.length - 2) {
                //Top Text
                canvas.drawText(String.valueOf(end), offsetX - gapWidth * 2, topY, textPaint);
            }

            //bar
            barPaint.setColor(barColorArr[i]);
            canvas.drawRect(offset, barTopY, offsetX, barTopY + barHeight, barPaint);

            //Bottom text
            String bottomText = getContext().getString(partStrArr[i]);
            canvas.drawText(bottomText, offset, bottomY, textPaint);

            offset = offsetX;

            // Leaves a gap after each bar, and getValueOffset adds the same gaps so the indicator
            // lines up.
            offset += gapWidth;
        }

        if (indexEnabled) {
            indexPaint.setColor(getIndexColor());
            // The circle's radius grows with scaleWidth. It is centred 1.5 gaps below the top
            // baseline, and the line runs from there to the bottom of the bars.
            canvas.drawCircle(getValueOffset(), topY + gapWidth * 1.5f, scaleWidth * 1.5f, indexPaint);
            canvas.drawLine(getValueOffset(), topY + gapWidth * 1.5f, getValueOffset(), barTopY +
                    barHeight, indexPaint);
        }
    }

    private float getValueOffset() {
        float result = 0;
        // Adds i - 1 gaps to the beat position to match the gaps drawn in onDraw. A value of 200 or
        // more falls through to 0, the left edge.
        for (int i = 1; i < partArr.length; i++) {
            if (value < partArr[i]) {
                // Finds the first boundary above the value and adds one gap per bar passed. For
                // example, value 100 falls in zone 2 (i = 2), giving 38 × scaleWidth + 1 gap,
                // which is 3 beats into the second bar.
                result = (value - partArr[0]) * scaleWidth + (i - 1) * gapWidth;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the colour of the zone holding value. A value of 200 or more gets the first colour,
     * matching the left-edge position from getValueOffset.
     */
    @ColorInt private int getIndexColor() {
        for (int i = 1; i < partArr.length; i++) {
            if (value < partArr[i]) {
                return barColorArr[i - 1];
            }
        }
        return barColorArr[0];
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Values below 62 are raised to 62, so 40 draws at the left edge. No upper limit is
        // applied.
        this.value = value < partArr[0] ? partArr[0] : value;
        // postInvalidate queues a redraw and may be called from a non-UI thread.
        postInvalidate();
    }

    public void setIndexEnabled(boolean indexEnabled) {
        this.indexEnabled = indexEnabled;
        postInvalidate();
    }
}
