/*
 * Draws the image as a circle through CircleTransform.drawCircle into a new square bitmap, then
 * strokes a ring of the given colour and width over its edge.
 */
package com.solvonor.xinkaishi.util.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * A circle crop (as CircleTransform) with a ring of the given colour and width (in pixels of the
 * image) around it, for a selected icon.
 */
public class BorderedCircleTransform implements Transformation {

    private final int borderColor;
    private final int borderWidth;

    public BorderedCircleTransform(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        CircleTransform.drawCircle(source, canvas, size, borderWidth);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(borderColor);
        border.setStrokeWidth(borderWidth);
        float r = size / 2f;
        // A stroke is centred on its path, so the radius is pulled in by half the width: size 100
        // and width 4 give radius 48 and a ring from 46 to 50.
        canvas.drawCircle(r, r, r - borderWidth / 2f, border);

        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Colour and width are in the key so different rings are cached apart.
        return "bordered_circle_" + borderColor + "_" + borderWidth;
    }
}
