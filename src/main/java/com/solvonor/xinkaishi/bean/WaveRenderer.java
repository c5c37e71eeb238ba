/*
 * Draws audio samples as vertical bars, with a falling peak line behind each one. onRender takes
 * the short samples, calcMaxValues turns the first 90 into bar heights and updates a peak per bar,
 * and drawVisualizer paints the peaks with the flash paint and then the current heights with the
 * main paint. The peaks persist between frames, so calcMaxValues has to run before drawVisualizer
 * on the first frame. After that first frame, maxValues and tempMaxValues are the same array; this
 * works because each index is read before it is written.
 */
package com.solvonor.xinkaishi.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class WaveRenderer extends Renderer {

    private Paint mPaint;

    private Paint mFlashPaint;


    /**
     * The bar count; data must hold at least this many samples or the loops run past its end.
     */
    int numberOfBuckets = 90;
    float[] maxValues;
    private float[] tempMaxValues;
    short[] data;


    public WaveRenderer(Paint paint, Paint flashPaint) {
        super();

        this.mPaint = paint;
        this.mFlashPaint = flashPaint;

        tempMaxValues = new float[numberOfBuckets];
    }

    @Override
    public void onRender(Canvas canvas, FFTData data, Rect rect) {
    }

    @Override
    public void onRender(Canvas canvas, AudioData data, Rect rect) {


        // New samples are taken only when the byte form is null; otherwise the previous frame's
        // shorts are drawn again.
        if (data.bytes == null) {
            this.data = data.shorts;
        }

        // get max values
        calcMaxValues();

        // draw whole thing
        drawVisualizer(canvas, rect);
    }


    public void calcMaxValues() {
        for (int i = 0; i < numberOfBuckets; i++) {

            float y = heartbeatValToScreenY(data[i]);

            if (maxValues != null) {
                float currentMax = maxValues[i];
                // A taller sample raises the peak at once; otherwise the peak drops 20 pixels each
                // frame. Example: peak 100 and new height 50 give 80 next frame, then 60.
                if (y > currentMax) {
                    tempMaxValues[i] = y;
                } else {
                    tempMaxValues[i] = currentMax - 20f;
                }
            } else {
                tempMaxValues[i] = y;
            }
        }

        maxValues = tempMaxValues;
    }

    /**
     * Clamps to plus or minus 15000, divides by 17 and takes the magnitude, so the result runs
     * from 0 to about 882.35. Example: -3400 becomes 200, and 20000 clamps to 15000 and becomes
     * about 882.35.
     */
    public float heartbeatValToScreenY(float val) {
        val = Math.max(-15000, Math.min(15000, val));
        val = Math.abs((float) (val / 17));

        return val;
    }

    public void drawVisualizer(Canvas canvas, Rect scene) {

        float width = scene.width();
        int height = scene.height();

        // Splits the width into 90 equal slots, and each bar sits at the centre of its slot,
        // starting half a slot in. Example: a width of 900 gives 10-pixel slots with bars at 5,
        // 15, 25 and so on.
        float barUnit = width / numberOfBuckets;


        if (maxValues.length > 0) {
            float drawAt = (float) (barUnit * .5);
            for (int i = 0; i < maxValues.length; i += 1) {
                float heroSatus = maxValues[i];

                // Bars rise from y equal to height; the rect gives only its size, not its
                // position.
                canvas.drawLine(drawAt, height, drawAt, height - heroSatus, mFlashPaint);
                drawAt += barUnit;
            }
        }

        // Current heights are recomputed from the raw samples rather than read from maxValues.
        // They are drawn second, so they sit over the peak lines.
        if (data.length > 0) {
            float drawAt = (float) (barUnit * .5);

            for (int i = 0; i < numberOfBuckets; i++) {
                float y = data[i];

                y = heartbeatValToScreenY(y);

                canvas.drawLine(drawAt, height, drawAt, height - y, mPaint);
                drawAt += barUnit;
            }
        }
    }

}
