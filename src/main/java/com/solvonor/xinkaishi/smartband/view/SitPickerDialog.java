/*
 * A dialog type that adds no behaviour: each of its three constructors passes its arguments
 * straight to the matching RemindDatePickerDialog constructor, so it works exactly as that picker.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.content.Context;
import android.content.DialogInterface;

import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerDialog;

public class SitPickerDialog extends RemindDatePickerDialog {
    public SitPickerDialog(Context context) {
        super(context);
    }

    public SitPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SitPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
