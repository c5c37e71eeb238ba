/*
 * Holds one piece of content and its kind, with the kind defaulting to other when it is not given.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ContentV2 implements Serializable {
    @Expose
    public ContentType contentType = ContentType.other;

    @Expose
    public String content;
}
