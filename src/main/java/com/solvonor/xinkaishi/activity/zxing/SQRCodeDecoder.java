package com.solvonor.xinkaishi.activity.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the QR code in an image file. Runs synchronously, so callers use it off the main thread.
 */
public class SQRCodeDecoder {

    /**
     * Longest side an image is scaled down to before decoding.
     */
    private static final int MAX_DECODE_SIDE = 1024;

    /**
     * These hints are shared and only read after static initialisation. Each call builds its own
     * reader.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        // Only QR codes are searched for. TRY_HARDER trades speed for more reads, and text is read
        // as UTF-8.
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    private SQRCodeDecoder() {
    }

    /**
     * Returns the text of the QR code in the picture at path, or null when the file cannot be read
     * or holds no readable code.
     */
    public static String syncDecodeQRCode(String path) {
        Bitmap bitmap = getDecodeAbleBitmap(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel. At the 1024 by 768 limit this is 786432 ints, about 3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        Result result;
        try {
            // HybridBinarizer is tried first. Any failure, including not finding a code, falls
            // through to the global histogram.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // Some photos only binarize cleanly with the global histogram.
            try {
                result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (Exception e2) {
                return null;
            } finally {
                reader.reset();
            }
        } finally {
            reader.reset();
        }
        return result == null ? null : result.getText();
    }

    private static Bitmap getDecodeAbleBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // With inJustDecodeBounds only the size is read. A missing or non-image file leaves it
            // at 0 or below, which gives null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // The sample size is a power of two. For example, 4000 by 3000 needs 4000/2 = 2000
            // (still over 1024), then 4000/4 = 1000, so it decodes at about 1000 by 750.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
