/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk), which Maven Central does not serve (the
 * served 11.x has another API). The Weibo app is never installed here: nothing is sent, and
 * authorisation ends in onWeiboException.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** What a share carries, with a small thumbnail. */
public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    public final void setThumbImage(Bitmap bitmap) {
        thumbData = bitmap == null ? null : toJpeg(bitmap);
    }

    static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
