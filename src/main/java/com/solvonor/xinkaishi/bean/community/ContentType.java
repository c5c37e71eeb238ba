/*
 * Lists the kinds a piece of content can be: plain text, an image URL or anything else.
 */
package com.solvonor.xinkaishi.bean.community;

public enum ContentType {
    plainText,
    imageUrl,
    other
}
