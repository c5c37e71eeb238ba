/*
 * Pairs a post's full details with the record linking that post to a topic.
 */
package com.solvonor.xinkaishi.bean.community.topic;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;

import java.io.Serializable;

public class TopicPostDetail implements Serializable {
    @Expose
    public CommunityThreadDetails postDetails;
    @Expose
    public TopicPost topicPost;
}
