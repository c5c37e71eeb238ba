/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk), which Maven Central does not serve (the
 * served 11.x has another API). The Weibo app is never installed here: nothing is sent, and
 * authorisation ends in onWeiboException.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public final void setImageObject(Bitmap bitmap) {
        imageData = bitmap == null ? null : toJpeg(bitmap);
    }
}
