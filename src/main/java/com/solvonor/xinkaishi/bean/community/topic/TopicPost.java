/*
 * Links a post to a topic by their ids, with integer values for order, top and recommend.
 */
package com.solvonor.xinkaishi.bean.community.topic;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopicPost implements Serializable {
    @Expose
    public String postId;
    @Expose
    public String topicId;
    @Expose
    public int showOrder;
    @Expose
    public int top;
    @Expose
    public int recommend;
}
