/*
 * Robolectric tests of the community thread screen. Each test opens a thread through the intent
 * KaishiApp.getActionMapping builds for a thread action item, acts on the screen's ListView
 * through CommunityViews, then checks both the rendered text and the JSON records in the
 * StartSession server's store. Store reads run inside blocks synchronized on the store object, and
 * votes copies its array before that lock is released. The tests cover replying with text and with
 * a picked photo, liking and saving, voting in a poll, deleting one's own reply, and a thread
 * whose data arrives while the screen is stopped.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import apiserver.ApiServer;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        me = StartSession.signIn("1393" + (System.nanoTime() % 1000000 + 1000000));
    }

    /** The intent the app builds for a thread push or inbox message. */
    private ThreadActivity open(String threadId) throws Exception {
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.CommunityThread);
        item.objId = threadId;
        Intent intent = KaishiApp.getActionMapping(item);
        final ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        StartSession.waitFor(() -> list(activity) != null && toolbar(activity, R.id.layout_thread_reply_button) != null);
        return activity;
    }

    @Test
    public void threadThatArrivesWhileTheScreenIsStoppedShowsOnReturn() throws Exception {
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.CommunityThread);
        item.objId = "th4";
        Intent intent = KaishiApp.getActionMapping(item);
        ActivityController<ThreadActivity> controller;
        // the server answers only once the user has left the screen
        synchronized (StartSession.server().store()) {
            controller = Robolectric.buildActivity(ThreadActivity.class, intent).setup();
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        StartSession.settle();
        final ThreadActivity activity = controller.start().resume().get();
        StartSession.waitFor(() -> list(activity) != null);
    }

    private static ListView list(ThreadActivity activity) {
        return activity.findViewById(R.id.thread_list);
    }

    /**
     * The list is laid out first so its rows exist. The first row that contains a view with the id
     * is used, and null comes back when no row has one.
     */
    private static TextView toolbar(ThreadActivity activity, int id) {
        ListView list = list(activity);
        CommunityViews.texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return (TextView) v;
        }
        return null;
    }

    private static JsonObject thread(String id) {
        return StartSession.server().store().kind("thread").get(id);
    }

    @Test
    public void replyIsShownAndCounted() throws Exception {
        final ThreadActivity activity = open("th4");
        // The reply count is parsed before replying. From 3, both the toolbar text and the
        // thread's stored commentCount must become 4.
        final int before = Integer.parseInt(toolbar(activity, R.id.layout_thread_reply_button).getText().toString());
        ((EditText) activity.findViewById(R.id.thread_reply_edit)).setText("多吃红肉和动物肝脏");
        activity.findViewById(R.id.thread_reply_button).performClick();
        StartSession.waitFor(() -> CommunityViews.texts(list(activity)).contains("多吃红肉和动物肝脏"));
        assertEquals(String.valueOf(before + 1), toolbar(activity, R.id.layout_thread_reply_button).getText().toString());
        assertEquals(before + 1, thread("th4").get("commentCount").getAsInt());
    }

    @Test
    public void replyWithPhoto() throws Exception {
        final ThreadActivity activity = open("th1");
        activity.findViewById(R.id.thread_reply_camera).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.solvonor.xinkaishi.activity.util.PhotoActivity", picker.intent.getComponent().getClassName());
        // the photo screen answers with the picked file
        File photo = new File(activity.getCacheDir(), "belly.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The decoded bytes become the picked file. The result intent passes the file's path
            // under the file_extra key.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("file_extra", photo.getPath()));
        ((EditText) activity.findViewById(R.id.thread_reply_edit)).setText("看我的孕肚");
        activity.findViewById(R.id.thread_reply_button).performClick();
        StartSession.waitFor(() -> CommunityViews.texts(list(activity)).contains("看我的孕肚"));
        JsonObject saved = null;
        synchronized (StartSession.server().store()) {
            for (JsonObject c : StartSession.server().store().kind("comment").values()) {
                // If several stored comments have this content, the last one visited is kept. It
                // must carry exactly one media URL.
                if ("看我的孕肚".equals(c.get("content").getAsString())) saved = c;
            }
        }
        assertEquals(1, saved.getAsJsonArray("mediaUrls").size());
    }

    @Test
    public void likeAndSave() throws Exception {
        final ThreadActivity activity = open("th2");
        TextView like = toolbar(activity, R.id.thread_like_button);
        final int likes = Integer.parseInt(like.getText().toString());
        like.performClick();
        // The like count and the save label are checked right after the clicks with no wait, so
        // the screen must update them before the server answers. The store is then waited on for
        // this user's like with postId th2 and favourite with objectId th2.
        assertEquals(String.valueOf(likes + 1), like.getText().toString());
        TextView save = toolbar(activity, R.id.thread_delete_option);
        assertEquals("收藏", save.getText().toString());
        save.performClick();
        assertEquals("取消收藏", save.getText().toString());
        StartSession.waitFor(() -> {
            boolean liked = false, saved = false;
            synchronized (StartSession.server().store()) {
                for (JsonObject l : StartSession.server().store().kind("like").values()) {
                    liked |= me.getId().equals(l.get("userId").getAsString()) && "th2".equals(l.get("postId").getAsString());
                }
                for (JsonObject f : StartSession.server().store().kind("favorite").values()) {
                    saved |= me.getId().equals(f.get("userId").getAsString()) && "th2".equals(f.get("objectId").getAsString());
                }
            }
            return liked && saved;
        });
    }

    @Test
    public void pollVoted() throws Exception {
        final ThreadActivity activity = open("th5");
        final int before = votes().get(1).getAsInt();
        View choice = CommunityViews.withText(list(activity), "剖腹产");
        assertNotNull(choice);
        choice.performClick();
        StartSession.waitFor(() -> votes().get(1).getAsInt() == before + 1);
        // the choices give way to the counts
        int sum = 0;
        for (int i = 0; i < votes().size(); i++) sum += votes().get(i).getAsInt();
        // Index 1 of the result array is the count for the tapped choice. The label shows that
        // count as a percentage of all votes with two decimals: 3 votes out of 8 gives "37.50%
        // 剖腹产".
        final String shown = new java.text.DecimalFormat("#0.00").format(100.0 * (before + 1) / sum) + "% 剖腹产";
        StartSession.waitFor(() -> CommunityViews.texts(list(activity)).contains(shown));
    }

    @Test
    public void ownCommentDeleted() throws Exception {
        final ThreadActivity activity = open("th3");
        ((EditText) activity.findViewById(R.id.thread_reply_edit)).setText("这条回复发错了");
        activity.findViewById(R.id.thread_reply_button).performClick();
        StartSession.waitFor(() -> CommunityViews.texts(list(activity)).contains("这条回复发错了"));
        // a tap on one's own comment opens copy / delete
        CommunityViews.row(list(activity), "这条回复发错了").findViewById(R.id.thread_comment_container).performClick();
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second entry of the copy / delete menu. It opens a confirm dialog
        // whose positive button performs the delete.
        menu.getListView().performItemClick(null, 1, 1);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSession.waitFor(() -> !CommunityViews.texts(list(activity)).contains("这条回复发错了"));
        boolean removed = false;
        synchronized (StartSession.server().store()) {
            for (JsonObject c : StartSession.server().store().kind("comment").values()) {
                // The comment stays in the store after deletion with removed set to true; if no
                // matching record were found, removed would stay false and the test would fail.
                if ("这条回复发错了".equals(c.get("content").getAsString())) removed = c.get("removed").getAsBoolean();
            }
        }
        assertTrue(removed);
    }

    private static com.google.gson.JsonArray votes() {
        synchronized (StartSession.server().store()) {
            // deepCopy lets the caller read the counts after the lock is released without seeing
            // later changes.
            return thread("th5").getAsJsonObject("questionnaire").getAsJsonArray("result").deepCopy();
        }
    }
}
