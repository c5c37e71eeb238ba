/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk), which Maven Central does not serve (the
 * served 11.x has another API). The Weibo app is never installed here: nothing is sent, and
 * authorisation ends in onWeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("未安装微博客户端"));
            }
        });
    }

    /** No Weibo screen was started, so there is no result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
