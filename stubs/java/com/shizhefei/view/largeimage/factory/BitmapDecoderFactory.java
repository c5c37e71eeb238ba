/*
 * Stand-in for LargeImageView (com.shizhefei.view.largeimage), which Maven Central does not serve.
 * It decodes the whole image, scaled down to the view, instead of tiles.
 */
package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapFactory;

/** A source of one image. */
public interface BitmapDecoderFactory {
    /** Width and height of the image. */
    int[] getImageInfo();

    /** Decodes the whole image with these options. */
    android.graphics.Bitmap decode(BitmapFactory.Options options);
}
