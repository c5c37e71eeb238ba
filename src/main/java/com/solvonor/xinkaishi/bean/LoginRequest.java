package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of login and of the sign-ups by a third-party account.
 *
 * account is the phone number (Phone, Sms) or the third-party user id (QQ/Wechat openId, Weibo
 * uid); password is the password (Phone), the SMS code (Sms) or the third-party access token.
 * phone and code are set when a third-party account is tied to a phone number at sign-up.
 */
public class LoginRequest implements Serializable {

    /**
     * Gson writes a constant by its name, so renaming one changes the accountType value sent.
     */
    public enum AccountType {
        Phone,
        Sms,
        QQ,
        Wechat,
        Weibo
    }

    @Expose
    @SerializedName("account")
    String account;
    @Expose
    @SerializedName("password")
    String password;
    @Expose
    @SerializedName("accountType")
    AccountType accountType;
    /**
     * phone and code stay null with the three-argument constructor; only the five-argument one
     * sets them.
     */
    @Expose
    @SerializedName("phone")
    String phone;
    @Expose
    @SerializedName("code")
    String code;

    public LoginRequest(String account, String password, AccountType accountType) {
        this.account = account;
        this.password = password;
        this.accountType = accountType;
    }

    /**
     * For a third-party sign-up tied to a phone number: the phone and the SMS code sent to it.
     */
    public LoginRequest(String account, String password, AccountType accountType, String phone, String code) {
        this(account, password, accountType);
        this.phone = phone;
        this.code = code;
    }
}
