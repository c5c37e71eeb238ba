/*
 * A bottom-anchored dialog with one wheel of strings from an array resource, which reports the
 * chosen position when OK is tapped. Builder.create inflates the content, adds it to the dialog,
 * then calls setTime, which fills the wheel. The wheel listener keeps the latest choice in index,
 * and the OK handler from setOkClickListener passes that value on and closes the dialog. Both
 * setTime and setOkClickListener look up views in the dialog, so they only work after the content
 * has been added.
 */
package com.solvonor.xinkaishi.activity.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.WheelView;

import java.util.Arrays;

public class RemindDatePickerDialog extends Dialog {
    /**
     * Holds the starting value from setTime, then the wheel's latest reported selection. This is
     * the value passed to onSelected.
     */
    public int index;

    public RemindDatePickerDialog(Context context) {
        super(context);
    }

    public RemindDatePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RemindDatePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // The window attributes are applied after super.show(): bottom gravity, full width and
        // height, and no decor padding.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    /**
     * Returns the dialog so calls can be chained. It fails if the wheel view is not yet in the
     * dialog.
     */
    public RemindDatePickerDialog setTime(int index, int reslistid) {
        this.index = index;
        setRes(reslistid);

        return this;
    }

    /**
     * Does nothing when the listener is null or the dialog has no OK view. Calling it again
     * replaces the earlier handler.
     */
    public void setOkClickListener(final RemindDatePickerOkClickListener okClickListener) {
        if (null != okClickListener) {
            TextView item_ok = (TextView) RemindDatePickerDialog.this.findViewById(R.id.dialog_ok);
            if (null != item_ok) {
                item_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current index, then cancels rather than dismisses, so any
                        // cancel listener also runs.
                        okClickListener.onSelected(index);
                        RemindDatePickerDialog.this.cancel();
                    }
                });
            }
        }
    }

    public void setRes(int reslistid) {
        WheelView wheelview = (WheelView) this.findViewById(R.id.wheelview);
        wheelview.setOffset(1);
        // The wheel is given index minus one, while the listener below stores the wheel's reported
        // index unchanged. For example, setTime(3, …) selects wheel position 2.
        wheelview.setSeletion(index -1);

        String[] lists = this.getContext().getResources().getStringArray(reslistid);
        wheelview.setItems(Arrays.asList(lists));

        wheelview.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                index = selectedIndex;
            }
        });
    }

    public static class Builder {

        private Context context;
        private View mContentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The content must be added before setTime, because setRes finds the wheel through the
         * dialog. Each call builds a new dialog and overwrites mContentView.
         */
        public RemindDatePickerDialog create(int index, int reslistid) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final RemindDatePickerDialog dialog = new RemindDatePickerDialog(context, R.style.LayoutButtomDialog);
            View layout = inflater.inflate(R.layout.dialog_wheelview_layout, null);
            mContentView = layout;

            Window win = dialog.getWindow();
            // Uses the same style for the window animations as for the dialog theme.
            win.setWindowAnimations(R.style.LayoutButtomDialog);
            dialog.addContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setTime(index, reslistid);

            TextView cancel = (TextView) mContentView.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            return dialog;
        }

    }
}
