/*
 * Holds what one share action needs: its content kind, title, description, link, and an image as a
 * drawable resource id or a URL. Every field is final and set only by the constructor.
 */
package com.solvonor.xinkaishi.bean.share;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public final ShareType type;
    public final String title;
    public final String description;
    public final String shareUrl;
    public final String imgUrl;
    @DrawableRes
    public final int imgId;

    /**
     * The argument order differs from the field order: imgId comes fourth, before shareUrl and
     * imgUrl.
     */
    public ShareBean(ShareType type, String title, String description, @DrawableRes int imgId, String shareUrl, String imgUrl) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.imgId = imgId;
        this.shareUrl = shareUrl;
        this.imgUrl = imgUrl;
    }
}
