package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the password reset: the SMS code sent to the phone, the phone and the new password.
 */
public class PasswordRequest implements Serializable {
    @Expose
    @SerializedName("code")
    String code;
    @Expose
    @SerializedName("phone")
    String phone;
    @Expose
    @SerializedName("password")
    String password;

    /**
     * Three Strings in the order code, phone, password; swapped arguments still compile.
     */
    public PasswordRequest(String code, String phone, String password) {
        this.code = code;
        this.phone = phone;
        this.password = password;
    }
}
