/*
 * Procreation states a user can hold, each with the string resource for its label. User starts at
 * unset.
 */
package com.solvonor.xinkaishi.bean.user;

import android.support.annotation.StringRes;

import com.solvonor.xinkaishi.R;

public enum ProcreateStatus {
    /**
     * Gson maps enum values by constant name, so these lowercase names must match the JSON text
     * exactly.
     */
    unset(R.string.lbl_unknown),
    pregnant(R.string.pregnant_ing),
    gotBaby(R.string.has_baby),
    nopregnant(R.string.no_pregnant);

    public final int strId;

    ProcreateStatus(@StringRes int strResId) {
        strId = strResId;
    }
}
