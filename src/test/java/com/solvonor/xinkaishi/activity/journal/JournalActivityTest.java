/*
 * Robolectric tests cover the baby journal screen end to end against the local API server, each
 * signing in a new user and opening JournalActivity with the intent the app builds for a Journal
 * action item. Entries are made through the real editor, with the photo pickers run in their own
 * activities on a gallery that the nested Gallery provider serves and their result intents handed
 * back to the journal activity. Each test then checks two things: the entry saved in the server
 * store, read by entries, and the row shown in the timeline, found by searching its view tree for
 * a text. The timeline must be measured and laid out by timeline before searching, since
 * Robolectric creates no RecyclerView children otherwise.
 */
package com.solvonor.xinkaishi.activity.journal;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.activity.util.MultiPhotoActivity;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.activity.base.view.MultiPhotoRowView;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatPlayerStandaloneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.MultipartBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JournalActivityTest {

    /**
     * Static so each setUp takes a new number: the first test signs in as 13912001000, the next as
     * 13912001001, keeping each test's journal apart on the shared server.
     */
    private static int phones;
    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        me = StartSession.signIn("1391200" + (1000 + phones++));
    }

    /** The intent the app builds for a Journal action item (push, inbox, score task). */
    private static JournalActivity open() throws Exception {
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.Journal);
        final JournalActivity activity = Robolectric.buildActivity(JournalActivity.class,
                KaishiApp.getActionMapping(item)).setup().get();
        // The spinner is hidden once the first load of entries has finished, so waiting for GONE
        // keeps callers from searching a timeline that is still empty.
        StartSession.waitFor(() -> activity.findViewById(R.id.baby_journal_spinner).getVisibility() == View.GONE);
        return activity;
    }

    private List<JsonObject> entries() {
        List<JsonObject> out = new ArrayList<>();
        // Locked on the store because the server's threads may change it while the test iterates;
        // without the lock iteration could fail with a concurrent modification.
        synchronized (StartSession.server().store()) {
            for (JsonObject e : StartSession.server().store().kind("journal").values()) {
                // Only this user's entries are kept; tests take get(0) on the assumption that the
                // user has a single entry at that point.
                if (me.getId().equals(e.get("userId").getAsString())) out.add(e);
            }
        }
        return out;
    }

    private static File photo(String name) throws Exception {
        File f = new File(KaishiApp.context.getCacheDir(), name);
        // A small 40 by 30 bitmap written as a JPEG at quality 90 gives the pickers a real,
        // decodable image file.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The phone's gallery: the photos that MediaStore lists. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared by every picker run; each helper clears it first so photos from an
         * earlier test never show up.
         */
        static final List<String> PHOTOS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has a single DATA column with one row per path in PHOTOS, whatever URI,
            // projection, selection or sort order is asked for.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String p : PHOTOS) c.addRow(new Object[]{p});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are stubs: the pickers only need to read the gallery.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the photo picker the editor started on a gallery of three photos, ticks the first n, done. */
    private static Intent pickPhotos(Intent picker, int n) throws Exception {
        assertEquals(MultiPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // The gallery is filled and the provider registered before the picker is built, because
        // the picker reads MediaStore when it is set up.
        Gallery.PHOTOS.clear();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) Gallery.PHOTOS.add(photo(name).getPath());
        // Registering under MediaStore.AUTHORITY routes the picker's MediaStore queries to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granting storage access up front keeps the picker from stopping to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MultiPhotoActivity photos = Robolectric.buildActivity(MultiPhotoActivity.class, picker).setup().get();
        GridView grid = photos.findViewById(R.id.multi_photo_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A 4000 px tall grid leaves room for every cell, so all three photos get views that can
        // be ticked.
        grid.layout(0, 0, 1080, 4000);
        int ticked = 0;
        for (int i = 0; i < grid.getChildCount() && ticked < n; i++) {
            View tick = grid.getChildAt(i).findViewById(R.id.grid_image_selection);
            // Only cells whose selection tick is visible are tickable; with n = 2 the first two
            // such cells are ticked and the loop stops.
            if (tick.getVisibility() == View.VISIBLE) {
                tick.performClick();
                ticked++;
            }
        }
        // The counter label must show the number ticked, for example "2" after two ticks.
        assertEquals(String.valueOf(n), ((TextView) photos.findViewById(R.id.multi_photo_count)).getText().toString());
        photos.findViewById(R.id.multi_photo_done_container).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        return shadowOf(photos).getResultIntent();
    }

    /** Runs the single-photo picker the prompt started: picks the gallery's photo and confirms the crop. */
    private static Intent pickAndCrop(Intent picker) throws Exception {
        assertEquals(PhotoActivity.class.getName(), picker.getComponent().getClassName());
        Gallery.PHOTOS.clear();
        Gallery.PHOTOS.add(photo("belly.jpg").getPath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, picker).setup().get();
        GridView grid = photos.findViewById(R.id.photo_grid);
        // The last adapter position is clicked, with the same value passed as position and id;
        // with one gallery photo and a count of N this is position N - 1.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        // One second of main-looper time lets the crop step that follows the pick appear before it
        // is confirmed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        photos.findViewById(R.id.header_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        return shadowOf(photos).getResultIntent();
    }

    private static NewJournalFragment editor(JournalActivity activity) {
        return (NewJournalFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(NewJournalFragment.class.getSimpleName());
    }

    private static RecyclerView timeline(JournalActivity activity) {
        RecyclerView list = activity.findViewById(R.id.baby_journal_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // A 20000 px tall layout makes the RecyclerView create a view for every row, so searches
        // cover the whole timeline rather than one screen.
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View rowWith(JournalActivity activity, String text) {
        // Lays the list out again on each call, so rows added since the last call are included;
        // returns null when no row holds the text.
        RecyclerView list = timeline(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // Exact match on a TextView's text, searched depth first through the row's whole view
        // tree.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void publish(JournalActivity activity) {
        // The editor's header right text is its publish action.
        editor(activity).getView().findViewById(R.id.header_right_text).performClick();
    }

    private static void newEntry(JournalActivity activity) throws Exception {
        activity.findViewById(R.id.baby_journal_start_button).performClick();
        // Settling lets the editor fragment be added, so editor can find it afterwards.
        StartSession.settle();
    }

    @Test
    public void textEntryWithTwoPickedPhotosIsSavedAndShownInTheTimeline() throws Exception {
        final JournalActivity activity = open();
        newEntry(activity);
        NewJournalFragment editor = editor(activity);
        ((EditText) editor.getView().findViewById(R.id.journal_edit_content_edit)).setText("今天去产检了");
        editor.getView().findViewById(R.id.add_media_add_photo).performClick();
        // The photo button starts the multi-photo picker for a result; its intent is handed to
        // pickPhotos, and receiveResult then delivers the picker's result intent back to the
        // journal activity.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickPhotos(picker, 2));
        publish(activity);

        StartSession.waitFor(() -> rowWith(activity, "今天去产检了") != null);
        JsonObject saved = entries().get(0);
        // Two picked photos make the server store the entry as IMAGE with one media URL per photo.
        assertEquals("IMAGE", saved.get("contentType").getAsString());
        assertEquals(2, saved.getAsJsonArray("mediaUrls").size());

        // a tap on the second photo opens the viewer at it
        ViewGroup photos = (ViewGroup) find(rowWith(activity, "今天去产检了"), MultiPhotoRowView.class);
        assertEquals(2, photos.getChildCount());
        // Index 1 is the second photo, so the viewer must open with page 1 current.
        photos.getChildAt(1).performClick();
        StartSession.settle();
        ImageViewerFragment viewer = (ImageViewerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImageViewerFragment.class.getSimpleName());
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.image_viewpager)).getCurrentItem());
    }

    private static View find(View v, Class<?> type) {
        // Returns the first view of the class in depth-first order, the given view itself
        // included, or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void weightEntryIsSavedAndShown() throws Exception {
        final JournalActivity activity = open();
        newEntry(activity);
        activity.findViewById(R.id.add_media_add_weight).performClick();
        // Without this idle the scale has no layout and scrolling it would not change the weight.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // lets the scale be laid out
        // Scrolling the scale 300 px changes the weight it shows; the shown text is read
        // afterwards, so the test does not depend on the scale's step size.
        activity.findViewById(R.id.weight_scroller).scrollTo(300, 0);
        String weight = ((TextView) activity.findViewById(R.id.weight_text)).getText().toString();
        activity.findViewById(R.id.weight_done).performClick();
        StartSession.settle();
        assertEquals(weight, ((TextView) activity.findViewById(R.id.add_media_weight_text)).getText().toString());
        publish(activity);

        // Waits for both the server entry and the timeline row, since the row appears only after
        // the saved entry comes back.
        StartSession.waitFor(() -> !entries().isEmpty() && rowWith(activity, weight) != null);
        JsonObject saved = entries().get(0);
        assertEquals("BABY_SIZE", saved.get("contentType").getAsString());
        // A 0.05 tolerance allows for the rounding between the weight shown as text and the value
        // the server stores.
        assertEquals(Double.parseDouble(weight), saved.get("weight").getAsDouble(), 0.05);
    }

    /** Picks an item of the row's action menu (share, edit, delete). */
    private static void rowAction(JournalActivity activity, String text, int item) {
        rowWith(activity, text).findViewById(R.id.lijb_action).performClick();
        // Items are indexed in menu order, so 1 is edit and 2 would be delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void entryEditedThenDeleted() throws Exception {
        JournalEntry old = new JournalEntry(JournalEntry.ContentType.TEXT);
        old.setContent("第一次胎动");
        // Uploaded through the API before the activity opens, so the entry is already in the
        // timeline's first load.
        KaishiApp.getApiService().uploadEntry(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", new Gson().toJson(old)).build()).execute();
        final JournalActivity activity = open();

        rowAction(activity, "第一次胎动", 1);
        StartSession.settle();
        ((EditText) activity.findViewById(R.id.journal_edit_content_edit)).setText("第一次胎动，好开心");
        publish(activity);
        StartSession.waitFor(() -> rowWith(activity, "第一次胎动，好开心") != null);
        // The edited text must reach the server as the content of the user's entry.
        assertEquals("第一次胎动，好开心", entries().get(0).get("content").getAsString());

        rowAction(activity, "第一次胎动，好开心", 1);
        StartSession.settle();
        activity.findViewById(R.id.journal_edit_delete_button).performClick();
        // The delete button asks for confirmation; the entry is removed only after the positive
        // button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSession.waitFor(() -> entries().isEmpty());
        // Settling after the server deletion lets the timeline refresh before the row and the
        // empty view are checked.
        StartSession.settle();
        assertEquals(null, rowWith(activity, "第一次胎动，好开心"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.baby_journal_empty).getVisibility());
    }

    @Test
    public void bellyPhotoEntryFromThePrompt() throws Exception {
        me.procreateStatus = ProcreateStatus.pregnant;
        // The due date is 100 days ahead; the 100L makes the product a long, since 100 * 24 * 3600
        // * 1000 = 8,640,000,000 is larger than the int maximum of 2,147,483,647.
        me.getUserInfo().setDueDate(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);
        // Storing the updated user before the activity opens means the belly-photo prompt is
        // decided from a pregnant user.
        Global.setMe(me);
        final JournalActivity activity = open();
        View prompt = activity.findViewById(R.id.baby_journal_belly_photo_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickAndCrop(picker));

        // The prompt hides once the belly photo entry is saved, so both conditions are polled
        // together.
        StartSession.waitFor(() -> !entries().isEmpty() && prompt.getVisibility() == View.GONE);
        JsonObject saved = entries().get(0);
        assertEquals("BELLY_PICTURE", saved.get("contentType").getAsString());
        assertEquals(1, saved.getAsJsonArray("mediaUrls").size());
        // A single timeline item shows that the new photo was added as one entry.
        assertEquals(1, timeline(activity).getAdapter().getItemCount());
    }

    @Test
    public void emptyEntryIsNotPublished() throws Exception {
        JournalActivity activity = open();
        newEntry(activity);
        // Publishing with no text and no media must stop in the app with a dialog, so nothing is
        // sent to the server.
        publish(activity);
        StartSession.settle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(entries().isEmpty());
    }
}
