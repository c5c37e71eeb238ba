package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Private account data; not Serializable, unlike the other beans. The JSON key "oauthToken" fills
 * token.
 */
public class UserPrivateInfo {

    @SerializedName("email")
    @Expose
    String email = "";

    @SerializedName("phone")
    @Expose
    String phone = "";

    @SerializedName("oauthToken")
    @Expose
    String token = "";


    public UserPrivateInfo() {

    }


    public String getEmail() {
        return email;
    }

    public UserPrivateInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public UserPrivateInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getToken() {
        return token;
    }

    public UserPrivateInfo setToken(String token) {
        this.token = token;
        return this;
    }
}
