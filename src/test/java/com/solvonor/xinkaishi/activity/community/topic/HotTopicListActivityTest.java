/*
 * Signs in a fresh user against the local session server, opens the hot topic list, waits for a
 * topic to appear and checks that tapping it starts TopicMainActivity. setUp calls
 * StartSession.server() before signIn, so every test runs as a newly signed-in user.
 */
package com.solvonor.xinkaishi.activity.community.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotTopicListActivityTest {

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        // nanoTime % 1000000 + 1000000 lies in 1000000..1999999 for a non-negative nanoTime, so a
        // clock ending in 234567 gives the eleven-digit phone "13981234567" and repeated runs
        // rarely reuse one.
        StartSession.signIn("1398" + (System.nanoTime() % 1000000 + 1000000));
    }

    @Test
    public void hotTopicsListedAndOpened() throws Exception {
        // the feed's "more hot topics" link
        final HotTopicListActivity page = Robolectric.buildActivity(HotTopicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotTopicListActivity.class)).setup().get();
        final RecyclerView list = page.findViewById(R.id.recycler_view);
        // The list fills after setup() returns, so the click waits until the topic's text is
        // shown; clicking earlier would find no row.
        StartSession.waitFor(() -> CommunityViews.texts(list).contains("待产包"));
        CommunityViews.withText(list, "待产包").performClick();
        // Robolectric records the started intent instead of launching the screen, so only its
        // target class is checked.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
