/*
 * Band model enum that maps a device name to a model through substring matching.
 */
package com.solvonor.xinkaishi.smartband.util;

import android.text.TextUtils;

public enum BandModel {
    B521("521"), B103("103"), AdorePlus("Adore+"), Adore("Adore"), OTHER("other");

    /**
     * Empty or null gives OTHER. The B521 test runs first because "Adore+" also contains "Adore",
     * so "Adore+" maps to B521. Any other non-empty name maps to B103.
     */
    public static BandModel getModel(String modeName) {
        BandModel model = B103;
        if (TextUtils.isEmpty(modeName)) {
            model = OTHER;
        } else if (modeName.contains(B521.name) || modeName.contains(AdorePlus.name)) {
            model = B521;
        } else if (modeName.contains(B103.name) || modeName.contains(Adore.name)) {
            model = B103;
        } else {
            model = B103;
        }

        return model;
    }


    public String name;

    BandModel(String name) {
        this.name = name;
    }
}
