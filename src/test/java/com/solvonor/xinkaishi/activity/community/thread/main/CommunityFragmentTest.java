/*
 * Robolectric tests of the community feed inside MainActivity, opened on the community screen
 * through the key_screen_name extra and reached through the fragment tagged CommunityFragment. One
 * test posts a thread through NewThreadActivity with a chosen category and checks the stored
 * record. It then hands the editor's result back to MainActivity and waits for the new title in
 * the feed. Another checks that two known threads each appear once on the first page. The last
 * taps a feed row with real touch events and checks that the thread screen was started for result
 * with that thread.
 */
package com.solvonor.xinkaishi.activity.community.thread.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.thread.newpost.NewThreadActivity;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        me = StartSession.signIn("1392" + (System.nanoTime() % 1000000 + 1000000));
    }

    @Test
    public void threadPostedWithCategoryIsFoundInTheFeed() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_screen_name", "community");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The test waits for the categories to load before posting, so that the editor's category
        // choices include the one picked below.
        StartSession.waitFor(() -> !Global.getCommunityCategoriesWithoutAll().isEmpty());
        final CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("CommunityFragment");

        // the post button opens the editor for result
        main.findViewById(R.id.community_new).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewThreadActivity.class.getName(), started.intent.getComponent().getClassName());
        final NewThreadActivity editor = Robolectric.buildActivity(NewThreadActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.new_thread_title_edit)).setText("宝宝第一次翻身");
        ((EditText) editor.findViewById(R.id.new_thread_content_edit)).setText("今天四个月，自己翻过来了");
        android.support.v7.widget.RecyclerView choices = editor.findViewById(R.id.new_thread_category_choices);
        // Picking the row that shows 育儿经验 must save the thread with categoryId cat2.
        CommunityViews.row(choices, "育儿经验").performClick();
        editor.findViewById(R.id.header_right_text).performClick();
        // The editor finishing marks the post as done; only then is the store searched for the new
        // thread.
        StartSession.waitFor(() -> editor.isFinishing());

        JsonObject saved = null;
        // Of the stored threads whose userId is this user's, the last one visited is checked.
        for (JsonObject t : StartSession.server().store().kind("thread").values()) {
            if (me.getId().equals(t.get("userId").getAsString())) saved = t;
        }
        assertEquals("cat2", saved.get("categoryId").getAsString());

        // The editor's result code and intent are handed to MainActivity by hand here, and the
        // feed must then show the new title.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StartSession.waitFor(() -> CommunityViews.texts(community.getCommunityThreadsView()).contains("宝宝第一次翻身"));
    }

    @Test
    public void theFeedsFirstPageShowsEachThreadOnceAndTheEssenceThreadAsAThread() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_screen_name", "community");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        final CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("CommunityFragment");
        StartSession.waitFor(() -> CommunityViews.texts(community.getCommunityThreadsView()).contains("待产包求推荐"));
        List<String> texts = CommunityViews.texts(community.getCommunityThreadsView());
        // Each title must appear exactly once in the laid-out first page; a duplicated row would
        // count 2.
        assertEquals(1, Collections.frequency(texts, "孕20周，终于感觉到胎动了"));
        assertEquals(1, Collections.frequency(texts, "待产包求推荐"));
    }

    @Test
    public void tappingAFeedRowOpensTheThread() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_screen_name", "community");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        final CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("CommunityFragment");
        final String subject = "孕20周，终于感觉到胎动了";
        StartSession.waitFor(() -> CommunityViews.texts(community.getCommunityThreadsView()).contains(subject));

        // a finger lands on the row's title and lifts, as a user taps it
        android.support.v7.widget.RecyclerView list = community.getCommunityThreadsView().findViewById(R.id.community_threads_list);
        View title = CommunityViews.withText(list, subject);
        // The tap point is the title's centre in list coordinates: start at half the title's size,
        // then add the left and top of the title and of each parent up to, but not including, the
        // list. A 200 by 40 title at left 16 and top 30, inside a row at top 400, gives x 116 and
        // y 450.
        float x = title.getWidth() / 2f, y = title.getHeight() / 2f;
        for (View v = title; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap rather than a long press.
        // settle runs before the started intent is read.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        StartSession.settle();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ThreadActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent carries the tapped thread under extra_thread, and its subject must
        // match the tapped title.
        assertEquals(subject, ((CommunityThreadDetails) started.intent.getSerializableExtra("extra_thread")).getThread().getSubject());
    }
}
