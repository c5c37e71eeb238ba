/*
 * Stand-in for LargeImageView (com.shizhefei.view.largeimage), which Maven Central does not serve.
 * It decodes the whole image, scaled down to the view, instead of tiles.
 */
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the stream once, so the image can be decoded more than once. */
public class InputStreamBitmapDecoderFactory implements BitmapDecoderFactory {
    private final InputStream inputStream;
    private byte[] bytes;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    private byte[] bytes() throws IOException {
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            inputStream.close();
            bytes = out.toByteArray();
        }
        return bytes;
    }

    @Override
    public int[] getImageInfo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        try {
            byte[] data = bytes();
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        }
    }
}
