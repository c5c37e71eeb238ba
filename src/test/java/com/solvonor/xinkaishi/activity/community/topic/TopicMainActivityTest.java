/*
 * Drives the topic page the way the app opens it from an action item. One test follows a topic,
 * polls the server's store until the follow record exists, then opens the followed-topics list and
 * expects the topic there. The other test writes a post from the topic's floating button, hands
 * the editor's result back to the topic page and expects the new title in its list. Each test
 * signs in its own freshly numbered user in setUp.
 */
package com.solvonor.xinkaishi.activity.community.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.activity.community.thread.newpost.NewThreadActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicMainActivityTest {

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        // Same numbering scheme as the hot-topic test but with prefix 1395, so users of the two
        // classes do not collide.
        StartSession.signIn("1395" + (System.nanoTime() % 1000000 + 1000000));
    }

    @Test
    public void followedTopicIsListed() throws Exception {
        // the intent the app builds for a topic push or ad
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.Topic);
        item.objId = "tp3";
        // getActionMapping turns a Topic item with objId "tp3" into the same intent a push or ad
        // would launch, so the page loads topic tp3.
        final TopicMainActivity topic = Robolectric.buildActivity(TopicMainActivity.class,
                KaishiApp.getActionMapping(item)).setup().get();
        final RecyclerView page = topic.findViewById(R.id.recycler_view);
        StartSession.waitFor(() -> CommunityViews.texts(page).contains("辅食日记"));
        CommunityViews.texts(page);
        // Row 0 of the laid-out list is the topic header that holds the follow button.
        page.getChildAt(0).findViewById(R.id.follow_topic_btn).performClick();
        StartSession.waitFor(() -> {
            // The store is read while holding its own monitor, so the scan does not interleave
            // with any writer that locks the same object.
            synchronized (StartSession.server().store()) {
                // The follow counts as saved once any topicUser record names topicId "tp3"; the
                // lambda returns false until then and waitFor keeps polling.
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
        // The followed list prefixes each topic with its rank, so the followed topic is expected
        // as entry "1. ".
        StartSession.waitFor(() -> CommunityViews.texts(list).contains("1. 辅食日记"));
    }

    @Test
    public void postWrittenFromTheTopicShowsOnIt() throws Exception {
        // the categories MainActivity keeps at start, which the editor offers
        Global.setCommunityCategories(KaishiApp.getApiService().getCommunityCategories().execute().body().getCategoryList());
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.Topic);
        item.objId = "tp1";
        final TopicMainActivity topic = Robolectric.buildActivity(TopicMainActivity.class,
                KaishiApp.getActionMapping(item)).setup().get();
        final RecyclerView page = topic.findViewById(R.id.recycler_view);
        StartSession.waitFor(() -> CommunityViews.texts(page).contains("晒晒孕肚"));

        // the page's floating "new post" button
        find(topic.getWindow().getDecorView(), android.support.design.widget.FloatingActionButton.class).performClick();
        // The request is kept so its intent can be paired with the editor's result at the end of
        // the test.
        ShadowActivity.IntentForResult started = shadowOf(topic).getNextStartedActivityForResult();
        final NewThreadActivity editor = Robolectric.buildActivity(NewThreadActivity.class, started.intent).setup().get();
        EditText content = editor.findViewById(R.id.new_thread_content_edit);
        // The editor opens with the topic's name already in the content box, and the test appends
        // to that text instead of replacing it.
        assertEquals("晒晒孕肚", content.getText().toString());
        ((EditText) editor.findViewById(R.id.new_thread_title_edit)).setText("孕24周的肚子");
        content.append("，孕24周了，肚子圆圆的");
        RecyclerView categories = editor.findViewById(R.id.new_thread_category_choices);
        CommunityViews.texts(categories);
        categories.getChildAt(0).performClick();
        editor.findViewById(R.id.header_right_text).performClick();
        // Posting finishes the editor, so its result code and intent are set once isFinishing
        // turns true.
        StartSession.waitFor(editor::isFinishing);

        // Feeding the editor's result to the topic page makes it reload, after which the new
        // post's title shows in the list.
        shadowOf(topic).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StartSession.waitFor(() -> CommunityViews.texts(page).contains("孕24周的肚子"));
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in that order, or null when nothing in the tree is an instance of type.
     */
    private static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
