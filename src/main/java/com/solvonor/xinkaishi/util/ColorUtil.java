/*
 * Tints drawables with colour-matrix filters and reads colours and resource ids from attributes of
 * the given Context's theme. Each getter resolves one attribute into a fresh TypedValue and
 * returns either its data or its resourceId.
 */
package com.solvonor.xinkaishi.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.solvonor.xinkaishi.R;

public class ColorUtil {
    /**
     * Mutates the Drawable passed in and returns that same instance; the filter replaces its
     * colour.
     */
    public static Drawable highlight(Drawable icon, int selectedColor) {
        int redPercent = (selectedColor & 0xff0000) / 65535;
        int greenPercent = (selectedColor & 0x00ff00) / 255;
        int bluePercent = selectedColor & 0x0000ff;

        // In this 4x5 matrix, the first four columns of the red, green and blue rows are zero.
        // Each output channel therefore ignores the source pixel and takes only its fifth-column
        // constant, while the last row copies alpha unchanged. The icon's shape survives through
        // its alpha, and every pixel gets the same RGB.
        float[] matrix = {0, 0, 0, 0, redPercent,
                0, 0, 0, 0, greenPercent,
                0, 0, 0, 0, bluePercent,
                0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        icon.setColorFilter(colorFilter);

        return icon;
    }

    /**
     * Applies the same filter as highlight, with the colour taken from the theme's themedColor
     * attribute through getDefault.
     */
    public static Drawable highlightDefault(Drawable icon, Context context) {
        int selectedColor = getDefault(context);
        int redPercent = (selectedColor & 0xff0000) / 65535;
        int greenPercent = (selectedColor & 0x00ff00) / 255;
        int bluePercent = selectedColor & 0x0000ff;

        float[] matrix = {0, 0, 0, 0, redPercent,
                0, 0, 0, 0, greenPercent,
                0, 0, 0, 0, bluePercent,
                0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        icon.setColorFilter(colorFilter);

        return icon;
    }

    public static int getDefault(Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a chain of references is followed to its final value. If the
        // theme lacks the attribute, resolveAttribute returns false and data keeps the TypedValue
        // default of 0.
        context.getTheme().resolveAttribute(R.attr.themedColor, typedValue, true);

        return typedValue.data;
    }

    public static int getDefaultId(Context context) {
        // resourceId is the id of the resource the attribute points to; it stays 0 when the
        // attribute holds a literal value or is missing.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedColor, typedValue, true);

        return typedValue.resourceId;
    }

    public static int getDefaultButtonBg(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedButtonBg, typedValue, true);

        return typedValue.resourceId;
    }

    public static int getDefaultBackgroundId(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedGlobalBg, typedValue, true);

        return typedValue.resourceId;
    }

    public static int getDefaultDateSelectorId(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedDateSelector, typedValue, true);

        return typedValue.resourceId;
    }

    public static int getDefaultHeartbeatPreviewId(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedHeartbeatPreview, typedValue, true);

        return typedValue.resourceId;
    }

    public static int getDefaultNewBabyResId(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedNewBabyDefault, typedValue, true);

        return typedValue.resourceId;
    }

    public static int getDefaultTitleBarResId(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themedActionBarBackground, typedValue, true);

        return typedValue.resourceId;
    }
}
