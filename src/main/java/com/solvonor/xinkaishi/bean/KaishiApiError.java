/*
 * Carries an API error as a code and a message, both read from JSON, with setters that return the
 * same object.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KaishiApiError implements Serializable {
    /**
     * Both fields stay null when the JSON lacks them, since neither has a default.
     */
    @Expose
    @SerializedName("errorCode")
    String errorCode;
    @Expose
    @SerializedName("errorMsg")
    String errorMsg;

    public String getErrorCode() {
        return errorCode;
    }

    public KaishiApiError setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public KaishiApiError setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }
}
