/*
 * Converts dp to pixels and reads the screen width from the display metrics of the context given
 * at construction, and makes upload copies of photos. A photo goes through a bounds-only decode, a
 * power-of-two subsampled decode, an exact downscale, the orientation step in ExifUtil and a JPEG
 * write into the activity's cache dir. Instances hold only that context, and the static photo
 * method needs no instance.
 */
package com.solvonor.xinkaishi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size and dp conversion for one context; also makes upload-size copies of photos.
 */
public class DisplayUtil {

    private static final String TAG = "DisplayUtil";
    /** Longest side of an uploaded photo, in pixels. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    /**
     * Quality argument of Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int UPLOAD_JPEG_QUALITY = 85;

    private final Context mContext;

    public DisplayUtil(Context context) {
        mContext = context;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int dpToPixel(float dp) {
        // Rounds to the nearest pixel: 1.5dp at density 2 gives 3, and 0.3dp at density 1 gives 0.
        return Math.round(dp * getDisplayMetrics().density);
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * A jpg copy of the photo, at most UPLOAD_MAX_SIDE pixels on its longest side and turned
     * upright by its EXIF orientation, in the cache dir. The original path comes back when the
     * photo cannot be read or written.
     */
    public static String getCompressedPhotoPath(String path, Activity activity) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The bounds-only decode fills outWidth and outHeight without allocating pixels; a
        // non-positive size means the file is missing or cannot be decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        int sampleSize = 1;
        // Doubles the sample size while the halved side still reaches the limit: a 4000x3000 photo
        // stops at 2 because 4000/4 = 1000 < 1280, so it decodes at about 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= UPLOAD_MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > UPLOAD_MAX_SIDE) {
            // The exact fit after subsampling: 2000x1500 scales by 0.64 to 1280x960.
            float scale = UPLOAD_MAX_SIDE / (float) longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may hand back the same bitmap, which must not be recycled while
            // it is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        Bitmap upright = ExifUtil.rotateBitmap(path, bitmap);
        // A null result keeps the unrotated bitmap rather than failing the upload.
        if (upright != null) {
            bitmap = upright;
        }
        // The millisecond timestamp gives each copy its own name in the cache dir.
        File out = new File(activity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "getCompressedPhotoPath: " + e.getMessage());
            return path;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
