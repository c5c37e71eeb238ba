/*
 * Maps a response envelope of return code, message and success flag that carries a User under the
 * data key.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.user.User;

import java.io.Serializable;

public class WechatRegisterUserBean implements Serializable {
    @SerializedName("retCode")
    @Expose
    public int retCode;
    @SerializedName("retMsg")
    @Expose
    public String retMsg;
    @SerializedName("success")
    @Expose
    public boolean success;
    @SerializedName("data")
    @Expose
    public User data;
}
