package com.solvonor.xinkaishi.util.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to the largest centred circle (avatars).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawCircle(source, new Canvas(output), size, 0);
        source.recycle();
        return output;
    }

    /**
     * Draws the centred square of source as a circle of the given size, inset by inset pixels.
     */
    static void drawCircle(Bitmap source, Canvas canvas, int size, float inset) {
        // Offsets of the centred square: a 300x200 image gives x 50, y 0 and a 200 square.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader draws the square from the origin, so the circle centred at r, r shows its
        // middle.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r - inset, paint);
        // createBitmap can return source itself when the square is the whole image; only a
        // separate copy is recycled here, as the caller recycles source.
        if (squared != source) {
            squared.recycle();
        }
    }

    @Override
    public String key() {
        // A constant key: the result depends on the source alone.
        return "circle";
    }
}
