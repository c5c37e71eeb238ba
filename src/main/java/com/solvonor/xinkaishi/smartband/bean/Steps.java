/*
 * Gson model of a step count for a date string; the no-arg constructor leaves steps at 0 and date
 * null.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Steps implements Serializable {
    public Steps() {
    }

    public Steps(int steps, String date) {
        this.steps = steps;
        this.date = date;
    }

    @Expose
    public int steps;
    @Expose
    public String date;
}
