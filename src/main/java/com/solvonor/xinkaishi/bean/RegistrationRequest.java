/*
 * Carries a sign-up request made of a validation code, phone number, nickname and password,
 * serialized by Gson under the server's key names. The only constructor takes all four values, so
 * every instance starts from explicit values. Chained setters can change them afterwards.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationRequest implements Serializable {
    /**
     * The Java names differ from the JSON keys: code goes out as validationCode, phone as
     * phoneNumber and nickname as nickName.
     */
    @SerializedName("validationCode")
    @Expose
    String code = "";
    @SerializedName("phoneNumber")
    @Expose
    String phone = "";

    @SerializedName("nickName")
    @Expose
    String nickname = "";

    @SerializedName("password")
    @Expose
    String password = "";

    public RegistrationRequest(String code, String phone, String nickname, String password) {
        this.code = code;
        this.phone = phone;
        this.nickname = nickname;
        this.password = password;
    }


    public String getCode() {
        return code;
    }

    public RegistrationRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public RegistrationRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public RegistrationRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public RegistrationRequest setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }
}
