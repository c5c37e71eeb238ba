package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the SMS code request: the phone number in the form Util.getFormalPhoneNumberStr gives.
 */
public class PhoneNumber implements Serializable {
    @Expose
    @SerializedName("phone")
    String phone;

    /**
     * The empty constructor, for Gson or for use with the chained setPhone.
     */
    public PhoneNumber() {
    }

    public PhoneNumber(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns this so the call can be chained.
     */
    public PhoneNumber setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
