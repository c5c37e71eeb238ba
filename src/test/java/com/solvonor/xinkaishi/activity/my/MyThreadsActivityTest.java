/*
 * Before each test, signs in a fresh phone and posts a thread straight through the API service,
 * keeping the thread the server returns. The test opens MyThreadsActivity for that user and waits
 * for the thread's subject to appear in the list. It then builds the intent ThreadShareActivity is
 * given from the posted thread, taps delete and confirms in the alert dialog. The sheet must
 * finish with a deletion flag in its result, and the server's stored thread must still exist,
 * marked removed.
 */
package com.solvonor.xinkaishi.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.activity.share.ThreadShareActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import apphost.StartSession;
import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyThreadsActivityTest {

    private User me;
    private CommunityThread posted;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        // For a non-negative clock value, nanoTime % 1000000 lies in 0..999999, and adding 1000000
        // gives a seven-digit number, so "1396" plus it is an eleven-digit phone; a remainder of
        // 42 gives "13961000042".
        me = StartSession.signIn("1396" + (System.nanoTime() % 1000000 + 1000000));
        // a post sent the way the editor sends it
        CommunityThread thread = new CommunityThread();
        thread.setSubject("我的第一篇帖子");
        thread.setContent("记录一下孕期生活");
        thread.setCategoryId("cat1");
        // The thread travels as the json form part of a multipart body; execute() runs the call
        // synchronously, and body() is the stored thread whose id the deletion check uses later.
        posted = KaishiApp.getApiService().postThread(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", new Gson().toJson(thread)).build()).execute().body();
    }

    @Test
    public void myThreadIsListedThenDeletedFromTheShareScreen() throws Exception {
        // Me -> my threads
        Activity mine = Robolectric.buildActivity(MyThreadsActivity.class,
                MyThreadsActivity.getActionIntent(KaishiApp.context, me.getId())).setup().get();
        final RecyclerView list = mine.findViewById(R.id.recycler_view);
        StartSession.waitFor(() -> CommunityViews.texts(list).contains("我的第一篇帖子"));

        // the thread screen's share button: ThreadShareActivity.startMe
        CommunityThreadDetails details = new CommunityThreadDetails(posted);
        // The sheet is built from an intent here rather than from the thread screen, so it carries
        // the same posted thread the list just showed.
        Intent share = new Intent(mine, ThreadShareActivity.class)
                .putExtra("extra_share_obj", new ShareBean(ShareType.THREAD, posted.getSubject(), posted.getContent(), 0, "", null))
                .putExtra("extra_thread", details);
        final ThreadShareActivity sheet = Robolectric.buildActivity(ThreadShareActivity.class, share).setup().get();
        sheet.findViewById(R.id.thread_delete_option).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion goes through the server first, so the test waits for the sheet to close itself
        // before reading its result.
        StartSession.waitFor(() -> sheet.isFinishing());
        assertTrue(shadowOf(sheet).getResultIntent().getBooleanExtra("extra_thread_delete", false));
        // Reading the server's own store shows the deletion reached the server, not just the
        // screen's result intent.
        JsonObject t = StartSession.server().store().kind("thread").get(posted.getId());
        assertEquals(true, t.get("removed").getAsBoolean());
    }
}
