package com.solvonor.xinkaishi.util.picasso;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Scales the image to the ImageView's width, keeping its aspect ratio, so a wrap_content view
 * gets the image's height. Before the view is laid out its parent's width is used; with no width
 * at all the image stays as it is.
 */
public class AutoHeightTransform implements Transformation {

    private final ImageView imageView;

    public AutoHeightTransform(ImageView imageView) {
        this.imageView = imageView;
    }

    private int targetWidth() {
        // Content width; zero or less before the view is laid out.
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        if (width <= 0 && imageView.getParent() instanceof View) {
            View parent = (View) imageView.getParent();
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        return width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = targetWidth();
        if (width <= 0 || source.getWidth() == width) {
            return source;
        }
        // Keeps the aspect ratio with a floor of 1: a 1000x500 image at width 360 gives 180.
        int height = Math.max(1, Math.round(source.getHeight() * (width / (float) source.getWidth())));
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap can return source itself; only a separate result lets Picasso's
        // source be recycled here.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The width is part of the key, so results for different widths are cached apart.
        return "auto_height_" + targetWidth();
    }
}
