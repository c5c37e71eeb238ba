package com.solvonor.xinkaishi.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen. Texts are shown on the caller's thread, which must
 * be the main thread.
 */
public class ToastUtil {

    public static void show(Context context, String text, int duration) {
        // A null context or empty text shows nothing rather than an empty toast.
        if (context == null || TextUtils.isEmpty(text)) return;
        // The application context keeps the toast from holding on to an activity that may finish
        // while it is showing.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void show(Context context, int textResId, int duration) {
        if (context == null) return;
        // This goes through the text overload, so an empty string resource also shows nothing.
        show(context, context.getString(textResId), duration);
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int textResId) {
        show(context, textResId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int textResId) {
        show(context, textResId, Toast.LENGTH_LONG);
    }

    /**
     * The app's notice: a short message in the middle of the screen.
     */
    public static void showKaishiToast(Context context, int textResId) {
        // Unlike show(), there is no empty-text check here: an empty resource text still shows a
        // toast.
        if (context == null) return;
        Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(textResId), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
