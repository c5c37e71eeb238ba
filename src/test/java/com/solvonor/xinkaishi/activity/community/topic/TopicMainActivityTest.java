package com.solvonor.xinkaishi.activity.community.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.StartSession;

@RunWith(RobolectricTestRunner.class)
public class TopicMainActivityTest {

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        StartSession.signIn("1395" + (System.nanoTime() % 1000000 + 1000000));
    }

    @Test
    public void followedTopicIsListed() throws Exception {
        // the intent the app builds for a topic push or ad
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.Topic);
        item.objId = "tp3";
        final TopicMainActivity topic = Robolectric.buildActivity(TopicMainActivity.class,
                KaishiApp.getActionMapping(item)).setup().get();
        final RecyclerView page = topic.findViewById(R.id.recycler_view);
        StartSession.waitFor(() -> CommunityViews.texts(page).contains("辅食日记"));
        CommunityViews.texts(page);
        page.getChildAt(0).findViewById(R.id.follow_topic_btn).performClick();
        StartSession.waitFor(() -> {
            synchronized (StartSession.server().store()) {
                for (com.google.gson.JsonObject tu : StartSession.server().store().kind("topicUser").values()) {
                    if ("tp3".equals(tu.get("topicId").getAsString())) return true;
                }
            }
            return false;
        });

        // the community feed's "my followed topics" entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowedTopicsActivity.class);
        final MyFollowedTopicsActivity mine = Robolectric.buildActivity(MyFollowedTopicsActivity.class, intent).setup().get();
        final RecyclerView list = mine.findViewById(R.id.recycler_view);
        StartSession.waitFor(() -> CommunityViews.texts(list).contains("1. 辅食日记"));
    }
}
