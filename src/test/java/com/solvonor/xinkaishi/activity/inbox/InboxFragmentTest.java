/*
 * Robolectric tests drive MainActivity's inbox against the local API server that StartSession
 * starts, signing in with a new phone number before each test. Each test either creates inbox data
 * through the API first (a reply to the user's own thread, a new fan) or relies on system messages
 * the server already lists, then opens the inbox, finds a row by its title and taps it. Results
 * are checked on both sides: the activity or fragment the tap opens in the app, and the read or
 * deleted state read back from the server with serverInbox. Rows are found in two steps, because
 * row needs the RecyclerView that list picks out for one page type.
 */
package com.solvonor.xinkaishi.activity.inbox;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.community.CommunityComment;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import apphost.StartSession;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox, opened as a push without an action item opens it (ActionDomain.handleAction). */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {
    /**
     * Counter shared by all tests of the class; each setUp takes the next value, so the first test
     * signs in as 13800001950, the next as 13800001951, and their inboxes stay apart on the shared
     * server.
     */
    private static int phones;
    private String phone;
    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        phone = "1380000195" + phones++;
        // Kept so tests can ask the server for this user's inbox by id even after signing in as
        // someone else and back.
        me = StartSession.signIn(phone);
        Global.setReadIntroVersionCode();
    }

    /** The list of the inbox page loading this type: 1 = interactions, 0 = system messages. */
    private static RecyclerView list(MainActivity main, int type) {
        // The fragment is looked up by its simple class name as tag, so it must already be added
        // by the time the activity setup has finished.
        InboxFragment inbox = (InboxFragment) main.getSupportFragmentManager().findFragmentByTag(InboxFragment.class.getSimpleName());
        ViewPager pager = inbox.getView().findViewById(R.id.inbox_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            InboxPageView page = (InboxPageView) pager.getChildAt(i);
            // The pager's pages are scanned rather than indexed, so the result does not depend on
            // the order in which the pages were added; a missing page fails the test through the
            // AssertionError below.
            if (page.loadType == type) return page.findViewById(R.id.message_list);
        }
        throw new AssertionError("no inbox page of type " + type);
    }

    private static MainActivity openInbox() {
        // The extra asks MainActivity to show the inbox screen on launch; setup() then runs
        // create, start and resume so the fragment and its pages exist when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("key_screen_name", "inbox");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The row of the list whose title is the text, once the list has it laid out. */
    private static View row(final RecyclerView list, final String title) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals but must
        // hand the row back.
        final View[] found = new View[1];
        StartSession.waitFor(() -> {
            // Each poll first lets 50 ms of queued main-thread work run, so server responses that
            // arrive meanwhile reach the adapter before the list is laid out again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // the list as a phone screen lays it out
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // Without an explicit measure and layout the RecyclerView creates no child views under
            // Robolectric; only rows that fit in 1920 px are created, so a row further down would
            // never be found.
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.message_title);
                // The loop keeps going after a match, so if two rows share the title the last one
                // laid out is returned.
                if (t != null && title.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static List<InboxMessage> serverInbox(String userId) throws Exception {
        return serverInbox(userId, 1);
    }

    private static List<InboxMessage> serverInbox(String userId, int type) throws Exception {
        // Reads the inbox straight from the server, not from the screen, with the fixed arguments
        // 0 and 20; a failed call gives a null body and a NullPointerException here.
        return KaishiApp.getApiService().getInboxMessages(userId, type, 0, 20).execute().body().getMessageList();
    }

    @Test
    public void aReplyToMyThreadAppearsIsOpenedAndMarkedRead() throws Exception {
        // The thread is posted as the signed-in user, so the later reply becomes an interaction
        // message in that user's inbox.
        JsonObject post = new JsonObject();
        post.addProperty("subject", "第一次感觉到胎动");
        post.addProperty("content", "大家都是几周感觉到的？");
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", post.toString()).build();
        CommunityThread thread = KaishiApp.getApiService().postThread(form).execute().body();

        // another mother replies, as the thread screen sends a reply
        StartSession.signIn("13800001902");
        // The reply is sent by a second account, since the server puts it in the thread author's
        // inbox.
        CommunityComment reply = new CommunityComment().setPostId(thread.getId()).setContent("我是18周");
        assertTrue(KaishiApp.getApiService().replyToThread(RequestBody.create(MediaType.parse("octet/stream"),
                new com.google.gson.Gson().toJson(reply)), null).execute().isSuccessful());
        // Signing back in before opening the inbox makes the app load the thread author's
        // messages.
        StartSession.signIn(phone);

        MainActivity main = openInbox();
        View row = row(list(main, InboxPageView.TYPE_PRIVATE), "第一次感觉到胎动");
        row.findViewById(R.id.message_container).performClick();

        // The row starts the thread screen for a result, so the intent is taken from the
        // started-for-result queue, not the plain started-activity queue.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ThreadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(thread.getId(), ((CommunityThreadDetails) opened.getSerializableExtra("extra_thread")).getThread().getId());
        // Assumes the reply is the first message of the page; the read flag is set on the server
        // asynchronously after the tap, hence the polling.
        StartSession.waitFor(() -> serverInbox(me.getId()).get(0).isRead());
    }

    @Test
    public void aMessageSwipedAwayIsDeletedOnTheServer() throws Exception {
        // a new fan's message
        StartSession.signIn("13800001903");
        // A fan action by another account is what puts exactly one message in this user's
        // interaction inbox, as the next assertion checks.
        assertTrue(KaishiApp.getApiService().fan(me.getId()).execute().isSuccessful());
        StartSession.signIn(phone);
        assertEquals(1, serverInbox(me.getId()).size());

        MainActivity main = openInbox();
        RecyclerView list = list(main, InboxPageView.TYPE_PRIVATE);
        View row = row(list, RuntimeEnvironment.getApplication().getString(R.string.inbox_msg_fans));
        // The delete control is clicked directly, so the swipe gesture itself is not exercised,
        // only its delete action.
        row.findViewById(R.id.delete).performClick();

        // Checked without waiting: the row leaves the adapter at once, while the server deletion
        // below is only awaited afterwards.
        assertEquals(0, list.getAdapter().getItemCount());
        StartSession.waitFor(() -> serverInbox(me.getId()).isEmpty());
    }

    @Test
    public void aSystemMessageOpensInTheMessageScreen() throws Exception {
        MainActivity main = openInbox();
        View row = row(list(main, InboxPageView.TYPE_PUBLIC), "欢迎来到新开始");
        row.findViewById(R.id.message_container).performClick();
        // Half a second of main-looper time lets the fragment transaction started by the tap
        // commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        InboxMessageFragment message = (InboxMessageFragment) main.getSupportFragmentManager()
                .findFragmentByTag(InboxMessageFragment.class.getSimpleName());
        assertEquals("欢迎来到新开始", ((TextView) message.getView().findViewById(R.id.promotion_title)).getText().toString());
        assertEquals("在这里记录孕期和育儿的每一天。", ((TextView) message.getView().findViewById(R.id.promotion_body)).getText().toString());
        StartSession.waitFor(() -> {
            // System messages are type 0, and the message with id sys1 is the one that must become
            // read; until it appears at all the poll keeps returning false.
            for (InboxMessage m : serverInbox(me.getId(), 0)) if ("sys1".equals(m.getId())) return m.isRead();
            return false;
        });
    }

    @Test
    public void aTextMessageOpensInTheTextMessageScreen() throws Exception {
        MainActivity main = openInbox();
        View row = row(list(main, InboxPageView.TYPE_PUBLIC), "产检时间提醒");
        row.findViewById(R.id.message_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The text screen is looked up under the same tag as the message screen, and the cast
        // fails if another fragment class holds that tag.
        InboxTextMessageFragment message = (InboxTextMessageFragment) main.getSupportFragmentManager()
                .findFragmentByTag(InboxMessageFragment.class.getSimpleName());
        assertEquals("孕12周前后建档，孕20至24周做大排畸，孕24至28周做糖耐量检查，记得提前预约。",
                ((TextView) message.getView().findViewById(R.id.text)).getText().toString());
    }
}
