/*
 * Gson model for app-update information: the current version number and its display string, the
 * update URL, a message, whether the update is required, and an id. Every setter except setId
 * returns this for chaining.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AndroidData implements Serializable {

    /**
     * The integer version from "currentVersion"; versionName holds the text form from
     * "currentVersionStr".
     */
    @SerializedName("currentVersion")
    @Expose
    int versionCode;

    @SerializedName("currentVersionStr")
    @Expose
    String versionName;

    @SerializedName("updateUrl")
    @Expose
    String updateUrl;

    @SerializedName("message")
    @Expose
    String message;

    /**
     * The JSON key "required" fills this flag, which isRequired() returns.
     */
    @SerializedName("required")
    @Expose
    boolean isRequired;

    @SerializedName("id")
    @Expose
    String id;

    public int getVersionCode() {
        return versionCode;
    }

    public AndroidData setVersionCode(int versionCode) {
        this.versionCode = versionCode;

        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public AndroidData setVersionName(String versionName) {
        this.versionName = versionName;

        return this;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public AndroidData setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;

        return this;
    }

    public String getMessage() {
        return message;
    }

    public AndroidData setMessage(String message) {
        this.message = message;

        return this;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public AndroidData setRequired(boolean required) {
        isRequired = required;

        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be chained.
     */
    public void setId(String id) {
        this.id = id;
    }
}
