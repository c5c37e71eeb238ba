/*
 * Carries a feedback message and a phone number as a pair that cannot change after construction,
 * mapped to the JSON keys content and phoneNumber.
 */
package com.solvonor.xinkaishi.bean.admin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserFeedbackReq {
    @Expose
    @SerializedName("content")
    public final String content;

    @Expose
    @SerializedName("phoneNumber")
    public final String phoneNumber;

    public UserFeedbackReq(String content, String phoneNumber) {
        this.content = content;
        this.phoneNumber = phoneNumber;
    }
}
