/*
 * Gson model of a firmware update entry; the string fields start empty, so a field missing from
 * the JSON reads as an empty string rather than null.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OtaFile implements Serializable {
    @Expose
    public String id = "";
    @Expose
    public String currentVersion = "";
    @Expose
    public String currentVersionStr = "";
    @Expose
    public boolean required;
    @Expose
    public long created;
    @Expose
    public long updated;
    @Expose
    public String updateUrl = "";
    @Expose
    public String message = "";
}
