/*
 * A click listener whose click does nothing. Subclasses supply onSelected, which the remind dialog
 * calls with the chosen index.
 */
package com.solvonor.xinkaishi.activity.tools.view;

import android.view.View;

public abstract class RemindDatePickerOkClickListener implements View.OnClickListener {

    public abstract void onSelected(int index);

    @Override
    public void onClick(View v) {

    }
}
