/*
 * Private account details for a user: email, phone, a token read from the oauthToken key, and a
 * password. Each starts as an empty string and is changed through setters that return this for
 * chaining.
 */
package com.solvonor.xinkaishi.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPrivateInfo implements Serializable {

    @SerializedName("email")
    @Expose
    String email = "";
    @SerializedName("phone")
    @Expose
    String phone = "";

    /**
     * The field is named token but its JSON key is oauthToken, so JSON written from this class
     * also uses oauthToken.
     */
    @SerializedName("oauthToken")
    @Expose
    String token = "";

    /**
     * Not marked transient, so both Gson and Java serialization include it with the other fields.
     */
    @SerializedName("password")
    @Expose
    String password = "";

    public UserPrivateInfo(){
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

    public String getPassword() {
        return password;
    }

    public UserPrivateInfo setPassword(String password) {
        this.password = password;
        return this;
    }
}
