/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk), which Maven Central does not serve (the
 * served 11.x has another API). The Weibo app is never installed here: nothing is sent, and
 * authorisation ends in onWeiboException.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo access token, read from the values of an authorisation. */
public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mPhoneNum = "";
    private long mExpiresTime = 0;

    public Oauth2AccessToken() {
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(values.getString("uid", ""));
        token.setToken(values.getString("access_token", ""));
        token.setRefreshToken(values.getString("refresh_token", ""));
        token.mPhoneNum = values.getString("phone_num", "");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken);
    }

    public String getUid() { return mUid; }

    public void setUid(String uid) { mUid = uid; }

    public String getToken() { return mAccessToken; }

    public void setToken(String token) { mAccessToken = token; }

    public String getRefreshToken() { return mRefreshToken; }

    public void setRefreshToken(String refreshToken) { mRefreshToken = refreshToken; }

    public long getExpiresTime() { return mExpiresTime; }

    public void setExpiresTime(long expiresTime) { mExpiresTime = expiresTime; }

    public String getPhoneNum() { return mPhoneNum; }
}
