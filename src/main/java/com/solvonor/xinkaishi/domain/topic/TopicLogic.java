/*
 * Topic tags are linked in two steps on the same TextView: findTopic records where each topic's
 * tag occurs in the current text, and setupTopic puts a coloured click span over each recorded
 * range. The offsets are only valid for the text they were found in, so setupTopic skips any range
 * that no longer fits.
 */
package com.solvonor.xinkaishi.domain.topic;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewTopicInfo;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.util.ForegroundClickSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns the topics a post belongs to into links in its text: every "#name#" of one of the topics
 * is coloured and opens that topic's page.
 */
public class TopicLogic {

    private static final String MARK = "#";

    /**
     * Where the topics' tags stand in the TextView's current text, in text order.
     */
    public ArrayList<ViewTopicInfo> findTopic(TextView textView, List<Topic> topics) {
        ArrayList<ViewTopicInfo> result = new ArrayList<>();
        CharSequence text = textView.getText();
        if (topics == null || TextUtils.isEmpty(text)) {
            return result;
        }
        String content = text.toString();
        for (Topic topic : topics) {
            if (topic == null || TextUtils.isEmpty(topic.name)) continue;
            // Names already wrapped in marks are used as they are, others are wrapped: "baby"
            // becomes "#baby#". The length check makes a name that is only "#" become "###".
            String tag = topic.name.startsWith(MARK) && topic.name.endsWith(MARK) && topic.name.length() > 1
                    ? topic.name : MARK + topic.name + MARK;
            int start = content.indexOf(tag);
            while (start >= 0) {
                ViewTopicInfo info = new ViewTopicInfo();
                info.raw = topic;
                info.text = tag;
                info.start = start;
                result.add(info);
                // Searching again from the end of the match skips overlaps: in "#a#a#" the tag
                // "#a#" is found only at 0, since the search from 3 finds nothing.
                start = content.indexOf(tag, start + tag.length());
            }
        }
        // The loop collects matches topic by topic, so this sort puts them in text order;
        // subtracting the offsets cannot overflow because both are non-negative.
        Collections.sort(result, new Comparator<ViewTopicInfo>() {
            @Override
            public int compare(ViewTopicInfo a, ViewTopicInfo b) {
                return a.start - b.start;
            }
        });
        return result;
    }

    /**
     * Makes the found tags clickable, keeping the spans the text already has (links).
     */
    public void setupTopic(final TextView textView, List<ViewTopicInfo> topicInfos) {
        if (topicInfos == null || topicInfos.isEmpty()) return;
        CharSequence text = textView.getText();
        // Copying the CharSequence keeps its existing spans, such as links, beside the new ones.
        SpannableString spannable = new SpannableString(text);
        int color = ContextCompat.getColor(textView.getContext(), R.color.default_theme_pink);
        for (final ViewTopicInfo info : topicInfos) {
            int end = info.start + info.text.length();
            // Skips ranges from stale offsets that would fall outside the current text.
            if (info.start < 0 || end > spannable.length()) continue;
            spannable.setSpan(new ForegroundClickSpan(color) {
                @Override
                public void onClick(View widget) {
                    TopicMainActivity.startMe(widget.getContext(), info.raw);
                }
            }, info.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        MovementMethod movementMethod = textView.getMovementMethod();
        // Taps reach the click spans only through a LinkMovementMethod; one already set is kept
        // rather than replaced.
        if (!(movementMethod instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
