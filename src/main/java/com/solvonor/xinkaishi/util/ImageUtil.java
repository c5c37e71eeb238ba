package com.solvonor.xinkaishi.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tinting of icons. The drawable is mutated first, so other users of the same resource keep their
 * colour.
 */
public class ImageUtil {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) return null;
        // wrap lets setTint work on platform versions that have no built-in drawable tinting.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * The drawable without any tint set by tintDrawable.
     */
    public static Drawable clearTintDrawable(Drawable drawable) {
        if (drawable == null) return null;
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        // A null tint list removes whatever tint was set.
        DrawableCompat.setTintList(wrapped, null);
        return wrapped;
    }
}
