/*
 * Pairs a phone number with a validation code, sent as the JSON keys phone and validationCode. The
 * setters return the same object for chaining.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModifyPhone implements Serializable {
    @Expose
    @SerializedName("phone")
    String phone = "";
    @Expose
    @SerializedName("validationCode")
    String validationCode = "";

    /**
     * The constructor overwrites the empty-string defaults, so passing null here leaves the field
     * null.
     */
    public ModifyPhone(String phone, String validationCode) {
        this.phone = phone;
        this.validationCode = validationCode;
    }

    public String getPhone() {
        return phone;
    }

    public ModifyPhone setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public ModifyPhone setValidationCode(String validationCode) {
        this.validationCode = validationCode;
        return this;
    }
}
