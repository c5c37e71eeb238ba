/*
 * Builds a themed dialog from the dialog_alert_layout_simple layout, with a title, a body and an
 * OK button that dismisses it. The dialog is as wide as the screen minus a fixed margin. Callers
 * get an instance from Builder.create(), fill it through setTitle and setMessage, then call
 * show().
 */
package com.solvonor.xinkaishi.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Util;

public class KaishiSimpleAlertDialog extends Dialog {

    private final TextView title;
    private final TextView body;
    private final TextView buttonOk;

    protected KaishiSimpleAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.dialog_alert_layout_simple, null);
        addContentView(dialog, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Width is the screen's pixel width minus what Util.getPixelFromDp returns for 92. On a
        // 1080-pixel screen with a result of 276, the window is 804 pixels wide.
        int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels
                        - Util.getPixelFromDp(context, 92));
        getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        title = (TextView) findViewById(R.id.dialog_title);
        body = (TextView) findViewById(R.id.dialog_body);
        buttonOk = (TextView) findViewById(R.id.dialog_ok);
        // Only the OK button is checked for null; when it is present, a tap dismisses the dialog.
        if(buttonOk != null) {
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiSimpleAlertDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * A String argument selects this overload over Dialog's setTitle(CharSequence), so the text
     * goes into the layout's title view.
     */
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    public void setMessage(CharSequence message) {
        body.setText(message);
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the dialog with the RoleDialog theme but does not show it.
         */
        public KaishiSimpleAlertDialog create() {
            return new KaishiSimpleAlertDialog(context, R.style.RoleDialog);
        }
    }

}
