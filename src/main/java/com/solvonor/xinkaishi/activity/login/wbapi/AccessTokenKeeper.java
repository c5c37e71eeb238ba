package com.solvonor.xinkaishi.activity.login.wbapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in its own SharedPreferences file, so a share after the first
 * authorisation does not have to authorise again.
 */
public class AccessTokenKeeper {

    /**
     * Renaming this file or the keys below leaves tokens already stored unreadable.
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_PHONE_NUM = "phone_num";

    private AccessTokenKeeper() {
    }

    /**
     * A null token is ignored.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context is ignored the same way, and nothing is written.
        if (context == null || token == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // readAccessToken right after this sees the new token.
        pref.edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_PHONE_NUM, token.getPhoneNum())
                .apply();
    }

    /**
     * Returns null when no token was kept.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
        // An empty token counts as none stored. A missing uid or phone number is read back as an
        // empty string.
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        // The same keys as the authorisation result, so the SDK's own parser rebuilds the token.
        Bundle values = new Bundle();
        values.putString(KEY_UID, pref.getString(KEY_UID, ""));
        values.putString(KEY_ACCESS_TOKEN, accessToken);
        values.putString(KEY_PHONE_NUM, pref.getString(KEY_PHONE_NUM, ""));
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
