/*
 * Wraps a Topic as a CommunityThreadDetails holding a new thread; the constructor leaves topicUser
 * null.
 */
package com.solvonor.xinkaishi.activity.community.topic.main.view;

import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.community.topic.TopicUser;

public class ViewObjTopic extends CommunityThreadDetails {
    public TopicUser topicUser;
    public Topic raw;

    public ViewObjTopic(Topic raw) {
        thread = new CommunityThread();
        // Each instance, and each ViewObjBanner, gets this same id.
        thread.setId(ViewObjTopic.class.getName());
        this.raw = raw;
    }
}
