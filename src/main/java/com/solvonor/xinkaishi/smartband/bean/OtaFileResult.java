/*
 * Response envelope for a firmware-update query: success flag, return code and message, and the
 * OtaFile payload in data.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OtaFileResult implements Serializable {
    @Expose
    public boolean success;
    @Expose
    public OtaFile data;
    @Expose
    public int retCode;
    @Expose
    public String retMsg;
}
