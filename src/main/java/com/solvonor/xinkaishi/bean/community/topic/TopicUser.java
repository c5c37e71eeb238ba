/*
 * Links a user to a topic by ids, with an id of its own for the link.
 */
package com.solvonor.xinkaishi.bean.community.topic;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopicUser implements Serializable {
    @Expose
    public String id;
    @Expose
    public String userId;
    @Expose
    public String topicId;
}
