/*
 * A list row that carries the hot topics in raw; its thread gets the class name as id, which sets
 * it apart from real threads.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.list;

import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.topic.Topic;

import java.util.List;

public class ViewObjHotTopic extends CommunityThreadDetails{
    public List<Topic> raw;
    public ViewObjHotTopic(List<Topic> hotTopics) {
        this.thread = new CommunityThread();
        this.thread.setId(ViewObjHotTopic.class.getName());
        this.raw = hotTopics;
    }

}
