/*
 * Reorients a decoded bitmap to match the EXIF orientation tag of the image file at the given
 * path. rotateBitmap reads the tag through getExifOrientation, builds a Matrix for the eight
 * standard orientation values and draws a transformed copy. Whenever a copy is returned, the input
 * bitmap has been recycled, so callers must switch to the returned bitmap.
 */
package com.solvonor.xinkaishi.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        // A null bitmap returns null without the file ever being read.
        if (bitmap==null) return null;
        int orientation = getExifOrientation(src);

        if (orientation == 1) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2:
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            // Reached for 0, which getExifOrientation returns when the file cannot be read, and
            // for any value above 8.
            default:
                return bitmap;
        }

        try {
            Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // After this the passed bitmap is unusable; on OutOfMemoryError it is kept and
            // returned instead.
            bitmap.recycle();
            return oriented;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    private static int getExifOrientation(String src) {
        int orientation = 0;
        try {
            orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }
}
