/*
 * Plain holder pairing a Topic with a text and an int start.
 */
package com.solvonor.xinkaishi.activity.community.topic.main.view;

import com.solvonor.xinkaishi.bean.community.topic.Topic;

public class ViewTopicInfo {
    public Topic raw;
    public String text;
    public int start;
}
