/*
 * A click listener whose click does nothing and which subclasses must extend with onDateChanged,
 * taking a long value.
 */
package com.solvonor.xinkaishi.activity.tools.view;

import android.view.View;

public abstract class DatePickerOkClickListener implements View.OnClickListener {
    public abstract void onDateChanged(long selectedData);

    @Override
    public void onClick(View v) {

    }
}
