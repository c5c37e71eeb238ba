/*
 * Groups one topic with its posts, each paired with its topic link, and a topic-user link.
 */
package com.solvonor.xinkaishi.bean.community.topic;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TopicDetails {
    @Expose
    public Topic topic;
    @Expose
    public List<TopicPostDetail> topicPosts = new ArrayList<>();
    @Expose
    public TopicUser topicUser;
}
