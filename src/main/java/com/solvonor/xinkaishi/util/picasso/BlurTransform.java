package com.solvonor.xinkaishi.util.picasso;

import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;

import com.squareup.picasso.Transformation;

/**
 * Blurs the image (blurred header backgrounds). The blur is computed in Java: three box blurs of
 * the given radius, horizontal then vertical, which come close to a Gaussian blur, so the
 * RenderScript context the callers pass is not needed.
 */
public class BlurTransform implements Transformation {

    private static final int PASSES = 3;

    private final int radius;

    public BlurTransform(RenderScript renderScript, int radius) {
        // A radius below 1 becomes 1, a 3-pixel window.
        this.radius = Math.max(1, radius);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        try {
            source.getPixels(pixels, 0, w, 0, 0, w, h);
        } catch (RuntimeException unreadable) {
            // pixels that cannot be read (as where blur is unsupported, the callers' fallback):
            // the image is shown without blur
            return source;
        }
        int[] buffer = new int[w * h];
        // Rows go from pixels into buffer, columns back into pixels, so after each pass the result
        // is in pixels.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        // A new bitmap is returned, so Picasso requires the source to be recycled.
        source.recycle();
        return output;
    }

    /**
     * One box blur along rows (horizontal) or columns, from src into dst, with a running sum per
     * channel; edges repeat the border pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // The sums are divided by the window: radius 2 averages 5 pixels.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            // A row starts at line * w and steps 1; a column starts at its index and steps w.
            int base = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            long a = 0, red = 0, g = 0, b = 0;
            // Fills the window for position 0 with indices -r..r; those below 0 read the first
            // pixel.
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, length) * step];
                // >>> keeps alpha unsigned, as the top byte would otherwise sign-extend.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each sum holds window values of at most 255, so the truncated averages stay
                // within 0..255.
                dst[base + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                // Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
                // enters, both clamped at the ends.
                int out = src[base + clamp(i - r, length) * step];
                int in = src[base + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String key() {
        return "blur_" + radius;
    }
}
