package com.solvonor.xinkaishi.activity.zxing;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for the QR code screens.
 */
public class SBGAQRCodeUtil {

    private SBGAQRCodeUtil() {
    }

    /**
     * Converts dp to whole pixels for the given context's display, e.g. 150dp at density 2 is 300.
     */
    public static int dp2px(Context context, int dpValue) {
        // The cast truncates: 15dp at density 1.5 is 22.5, which gives 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }
}
