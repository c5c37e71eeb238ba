package com.solvonor.xinkaishi.bean.activate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to the app activation; code is "success" when the install was recorded.
 */
public class ActivateAppResponse implements Serializable {
    @Expose
    @SerializedName("code")
    String code;

    /**
     * Compare with "success"; null when the answer has no code.
     */
    public String getCode() {
        return code;
    }
}
