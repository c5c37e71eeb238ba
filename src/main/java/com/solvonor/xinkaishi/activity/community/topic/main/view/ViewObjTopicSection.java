/*
 * Adds nothing to ViewObjHotTopic; it only passes the topic list to that constructor, under
 * another type.
 */
package com.solvonor.xinkaishi.activity.community.topic.main.view;

import com.solvonor.xinkaishi.activity.community.thread.main.list.ViewObjHotTopic;
import com.solvonor.xinkaishi.bean.community.topic.Topic;

import java.util.List;

public class ViewObjTopicSection extends ViewObjHotTopic {
    public ViewObjTopicSection(List<Topic> topicList) {
        super(topicList);
    }
}
