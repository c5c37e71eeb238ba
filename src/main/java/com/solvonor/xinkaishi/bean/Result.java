/*
 * Adds one success flag to EmptyEntity; with no SerializedName, its JSON key is isSuccess.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Result extends EmptyEntity implements Serializable {
    @Expose
    public boolean isSuccess;
}
