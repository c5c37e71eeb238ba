/*
 * Drives the new-thread editor the way a signed-in user does, against the in-process server that
 * StartSession starts, and checks what reaches that server's store. Each test opens
 * NewThreadActivity with a category extra, fills its fields, and taps the header's right-hand text
 * to post; myThread then looks up the signed-in user's thread in the store. The poll tests go
 * through the real InvestigationActivity: the editor's start-for-result intent is built into that
 * activity, and its result is fed back with receiveResult. addPoll is the shared path for that
 * round trip.
 */
package com.solvonor.xinkaishi.activity.community.thread.newpost;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.user.User;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewThreadActivityTest {

    /**
     * The user signed in for the current test; myThread matches threads by this user's id.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        // When nanoTime is non-negative the suffix runs from 1000000 to 1999999, so the number is
        // "1391" plus seven digits and usually differs between tests, which gives each test its
        // own account with no threads.
        me = StartSession.signIn("1391" + (System.nanoTime() % 1000000 + 1000000));
    }

    /** The intent MainActivity.onNewThreadClicked builds. */
    private NewThreadActivity open(CommunityCategory category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewThreadActivity.class).putExtra("extra_category", category);
        // setup() runs create, start and resume, so the views are inflated and clickable when this
        // returns.
        return Robolectric.buildActivity(NewThreadActivity.class, intent).setup().get();
    }

    private JsonObject myThread() {
        JsonObject mine = null;
        // The store is iterated while holding its monitor, so the scan lines up with any other
        // code that locks the same store object.
        synchronized (StartSession.server().store()) {
            for (JsonObject t : StartSession.server().store().kind("thread").values()) {
                // Keeps the last matching thread; with none the method returns null, which
                // emptyPostIsRefused asserts.
                if (me.getId().equals(t.get("userId").getAsString())) mine = t;
            }
        }
        return mine;
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        NewThreadActivity editor = open(new CommunityCategory("cat1", "孕期交流"));
        editor.findViewById(R.id.header_right_text).performClick();
        // Lets the queued work from the post attempt run before the latest dialog is read.
        StartSession.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帖子内容不能为空", shadowOf(dialog).getMessage().toString());
        // The refused post leaves the editor open and writes nothing to the store.
        assertFalse(editor.isFinishing());
        assertNull(myThread());
    }

    @Test
    public void pollIsPostedWithTheThread() throws Exception {
        final NewThreadActivity editor = open(new CommunityCategory("cat1", "孕期交流"));
        ((EditText) editor.findViewById(R.id.new_thread_title_edit)).setText("月子在哪里坐？");
        ((EditText) editor.findViewById(R.id.new_thread_content_edit)).setText("大家来投票");
        addPoll(editor);

        editor.findViewById(R.id.header_right_text).performClick();
        // The editor finishes only after its post has gone through, so waiting on isFinishing
        // makes the store read come after it.
        StartSession.waitFor(() -> editor.isFinishing());
        JsonObject q = myThread().getAsJsonObject("questionnaire");
        JsonArray choices = q.getAsJsonArray("choices");
        assertEquals("你选哪里？", q.get("content").getAsString());
        assertEquals("月子中心", choices.get(0).getAsString());
        assertEquals("在家", choices.get(1).getAsString());
    }

    /** Adds a two-choice poll through the poll editor, as the user does. */
    private void addPoll(NewThreadActivity editor) {
        editor.findViewById(R.id.new_thread_add_investigation).performClick();
        // The poll button's start-for-result intent is taken from the shadow and launched by hand,
        // because Robolectric does not start the next activity itself.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        InvestigationActivity poll = Robolectric.buildActivity(InvestigationActivity.class, started.intent).setup().get();
        ((EditText) poll.findViewById(R.id.investigation_title_edit)).setText("你选哪里？");
        RecyclerView items = poll.findViewById(R.id.investigation_recyclerview);
        // Called before the rows are read; the two lines below need at least two row views to
        // exist.
        CommunityViews.texts(items);
        ((EditText) items.getChildAt(0).findViewById(R.id.investigation_item_body)).setText("月子中心");
        ((EditText) items.getChildAt(1).findViewById(R.id.investigation_item_body)).setText("在家");
        poll.findViewById(R.id.header_right_text).performClick();
        // Delivers the poll's result code and intent to the editor as its activity result, matched
        // by the same request intent.
        shadowOf(editor).receiveResult(started.intent, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());
    }

    @Test
    public void pollOptionsKeepTheirTextsWhenRowsAreReused() throws Exception {
        NewThreadActivity editor = open(new CommunityCategory("cat1", "孕期交流"));
        editor.findViewById(R.id.new_thread_add_investigation).performClick();
        InvestigationActivity poll = Robolectric.buildActivity(InvestigationActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) poll.findViewById(R.id.investigation_title_edit)).setText("你选哪里？");
        RecyclerView items = poll.findViewById(R.id.investigation_recyclerview);
        CommunityViews.texts(items);
        ((EditText) items.getChildAt(0).findViewById(R.id.investigation_item_body)).setText("月子中心");
        ((EditText) items.getChildAt(1).findViewById(R.id.investigation_item_body)).setText("在家");
        // with the keyboard up one row shows: scrolling down and back binds rows to other options
        int row = items.getChildAt(0).getHeight();
        // Measuring at exactly one row's height leaves room for a single row, so scrolling forces
        // row views to be rebound to other options.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, row);
        // For i = 0 to 4 the list scrolls down by one row and for i = 5 to 9 it scrolls back up,
        // so it ends at the top after every visible row has been reused.
        for (int i = 0; i < 10; i++) items.scrollBy(0, i < 5 ? row : -row);

        poll.findViewById(R.id.header_right_text).performClick();
        // The two typed texts must come back at their own positions, followed by three empty
        // options, even after the rows were rebound.
        assertEquals(Arrays.asList("月子中心", "在家", "", "", ""), shadowOf(poll).getResultIntent()
                .getStringArrayListExtra(InvestigationFragment.INVESTIGATION_BODY_EXTRA));
    }

    @Test
    public void editedPollShowsOnceAndOutlivesRecreation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewThreadActivity.class)
                .putExtra("extra_category", new CommunityCategory("cat1", "孕期交流"));
        ActivityController<NewThreadActivity> controller = Robolectric.buildActivity(NewThreadActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.new_thread_title_edit)).setText("月子在哪里坐？");
        ((EditText) controller.get().findViewById(R.id.new_thread_content_edit)).setText("大家来投票");
        addPoll(controller.get());
        // A second poll is added through the same path, and the container must still hold a single
        // view, so the second result replaces the first.
        addPoll(controller.get());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.new_thread_add_investigation_container)).getChildCount());

        // recreate destroys and rebuilds the activity, and controller.get() then returns the new
        // instance; its container must still hold the one poll, and its post must still carry the
        // poll's title.
        controller.recreate();
        final NewThreadActivity editor = controller.get();
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.new_thread_add_investigation_container)).getChildCount());
        editor.findViewById(R.id.header_right_text).performClick();
        StartSession.waitFor(() -> editor.isFinishing());
        assertEquals("你选哪里？", myThread().getAsJsonObject("questionnaire").get("content").getAsString());
    }
}
