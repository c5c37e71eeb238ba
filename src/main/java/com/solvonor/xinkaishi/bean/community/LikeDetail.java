/*
 * Holds one like record: its own id, the id of the post it belongs to and a count.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LikeDetail implements Serializable {

    @Expose
    public String id;

    @Expose
    public String postId;

    @Expose
    public int count;

}
