/*
 * Shows a long-duration Snackbar on the app's pink background with white text at the normal text
 * size, and passes the caller's callback through.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class KaiShiSnackbar {

    private static final float PROPORTION = 0.9f;
    public static void show(View view, String content, Snackbar.Callback callback) {
        Snackbar snackbar = Snackbar.make(view, content, Snackbar.LENGTH_LONG);

        View sV = snackbar.getView();
        sV.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.default_theme_pink));

        TextView textView = (TextView) sV.findViewById(R.id.snackbar_text);
        // getDimension returns pixels, so the size is set in pixel units to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.text_size_normal));
        textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));

        snackbar.setCallback(callback).show();
    }
}
