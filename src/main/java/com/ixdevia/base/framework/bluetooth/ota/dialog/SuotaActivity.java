package com.ixdevia.base.framework.bluetooth.ota.dialog;

import android.os.Bundle;

import com.solvonor.xinkaishi.activity.base.KaishiActivity;

/**
 * Abstract base for the OTA screens. showAlertDialog is final, so subclasses can call it but
 * cannot override it.
 */
public abstract class SuotaActivity extends KaishiActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Show alert dialog.
     *
     * @param title   the title
     * @param message the message
     */
    protected final void showAlertDialog(final String title,
                                         final String message) {
    }

}
