package com.solvonor.xinkaishi.activity.heartbeat;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.heartbeat.tutorials.HeartbeatTutorialFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.util.GifFramesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import apphost.DopplerStandIn;
import apphost.StartSession;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The heartbeat screen, as the device list and the dashboard open it, with the doppler beside the phone
 * (its native signal library is stood in for by apphost.HeartbeatSignalStandIn, see robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatActivityTest {
    /**
     * Static, so it keeps counting across the tests of the class within one run and gives each
     * test its own sign-in number.
     */
    private static int phones;
    private Application app;
    private DopplerStandIn doppler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSession.server();
        // The first test signs in as 13800001410, the next as 13800001411, and so on.
        StartSession.signIn("1380000141" + phones++);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Installed fresh for each test; openAndConnect makes it advertise, and the tests read its
        // connected and streaming state and feed it audio with play.
        doppler = DopplerStandIn.install("00:11:22:33:44:55");
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of simulated time; one call stands
        // in for one short pause in the UI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(HeartbeatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The fragment now in the activity's container, used to tell which page is on screen.
     */
    private static Fragment shown(HeartbeatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.heartbeattracker_fragment_container);
    }

    /** First visit: "I have the device", then the scan button; the doppler answers the scan. */
    private HeartbeatActivity openAndConnect() throws Exception {
        final HeartbeatActivity a = Robolectric.buildActivity(HeartbeatActivity.class,
                new Intent(app, HeartbeatActivity.class)).setup().get();
        // Each click is followed by idle() so the page change it posts has run before the next
        // view is looked up.
        a.findViewById(R.id.beta_owned_button).performClick();
        idle();
        a.findViewById(R.id.btn_scan).performClick();
        idle();
        doppler.advertise();
        StartSession.waitFor(() -> {
            idle();
            return shown(a) instanceof HeartbeatDeviceDetectionFragment && a.isConnected();
        });
        return a;
    }

    /** Back from the saved recording to the detection page, then its log button. */
    private static RecyclerView openLog(HeartbeatActivity a) throws Exception {
        // Back leaves the saved recording's page; the log button is asserted visible before the
        // click, so a missing button fails here rather than as a timeout.
        a.onBackPressed();
        idle();
        View logButton = a.findViewById(R.id.header_right_image);
        assertEquals(View.VISIBLE, logButton.getVisibility());
        logButton.performClick();
        // A one-element array lets the lambda hand out the list it finds, since a captured local
        // must be effectively final.
        final RecyclerView[] list = new RecyclerView[1];
        StartSession.waitFor(() -> {
            idle();
            list[0] = a.findViewById(R.id.heartbeat_log_list);
            // The view is absent until the log fragment is attached, hence the null check; one
            // child means the single saved recording has been bound.
            return list[0] != null && list[0].getChildCount() == 1;
        });
        return list[0];
    }

    @Test
    public void theDopplerIsFoundConnectedAndBound() throws Exception {
        HeartbeatActivity a = openAndConnect();

        assertTrue(doppler.isConnected());
        // Battery status and binding arrive asynchronously, so both are awaited rather than
        // asserted once.
        StartSession.waitFor(() -> text(a, R.id.heartbeat_device_battery_status).equals(app.getString(R.string.high_battery)));
        // Binding is checked on the server side: the device toolbar list the API returns must come
        // to contain 101.
        StartSession.waitFor(() -> KaishiApp.getApiService().getDeviceToolbar().execute().body().contains(101L));
    }

    @Test
    public void aRecordingIsMadeSavedAndListedInTheLog() throws Exception {
        final HeartbeatActivity a = openAndConnect();
        a.findViewById(R.id.heartbeat_device_detection_core).performClick();
        idle();
        assertTrue(doppler.isStreaming());
        // The test waits for the screen to switch to the player page after this first stretch of
        // doppler audio.
        doppler.play(2000);
        StartSession.waitFor(() -> {
            idle();
            return shown(a) instanceof HeartbeatPlayerFragment;
        });
        doppler.play(1000);
        idle();
        // The rate is read only after another stretch of audio has been fed and idled through.
        assertEquals("140", text(a, R.id.heartbeat_player_rate));
        // the live player is dated today
        assertTrue(text(a, R.id.heartbeat_player_date).contains(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())));

        a.findViewById(R.id.heartbeat_player_record).performClick();
        doppler.play(3000);
        // Recording is toggled on and off around play(3000), and the stored durationSeconds below
        // is 3, which matches those 3000 ms.
        a.findViewById(R.id.heartbeat_player_record).performClick();
        StartSession.waitFor(() -> text(a, R.id.heartbeat_player_status).equals(a.getString(R.string.heartbeat_player_saved)));
        // Read back through the API client, so the count and rate are what the server stored, not
        // what the screen shows.
        List<HeartbeatSession> saved = KaishiApp.getApiService().getHeartbeatSessions().execute().body().getSessionList();
        assertEquals(1, saved.size());
        assertEquals(140, saved.get(0).getHeartbeatRate());
        // The raw store entry is read under the store's monitor, keyed by the session id that the
        // API returned.
        synchronized (StartSession.server().store()) {
            // its length, from the recording the app uploaded
            assertEquals(3, StartSession.server().store().kind("heartbeat").get(saved.get(0).getSessionId()).get("durationSeconds").getAsInt());
        }

        // The log's single row must show the same rate.
        final RecyclerView list = openLog(a);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.heartbeat_session_rate)).getText().toString().contains("140"));
    }

    @Test
    public void aSavedRecordingIsInTheJournalAndOpensItsPlayer() throws Exception {
        // a recording saved earlier (a 1 s WAV), uploaded as the player uploads it
        byte[] wav = Okio.buffer(Okio.source(app.getResources().openRawResource(R.raw.sample))).readByteArray();
        // A form part named "file" with an audio/wav body, built as the player builds its upload.
        MultipartBody.Part clip = MultipartBody.Part.createFormData("file", "heartbeat.wav",
                RequestBody.create(MediaType.parse("audio/wav"), wav));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every PCM buffer written to any AudioTrack, so the played audio can be compared
        // with the uploaded file.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        // The third argument, 142, is the rate the standalone player must later show.
        KaishiApp.getApiService().saveHeartbeat(clip, null, 142).execute();

        // the journal lists the recording: its row leads to the player
        com.solvonor.xinkaishi.bean.dashboard.ActionItem item = new com.solvonor.xinkaishi.bean.dashboard.ActionItem();
        item.setType(com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum.Journal);
        // The journal is opened with the intent the app maps a Journal action item to.
        final com.solvonor.xinkaishi.activity.journal.JournalActivity journal = Robolectric.buildActivity(
                com.solvonor.xinkaishi.activity.journal.JournalActivity.class, KaishiApp.getActionMapping(item)).setup().get();
        final RecyclerView timeline = journal.findViewById(R.id.baby_journal_list);
        StartSession.waitFor(() -> {
            // Measuring and laying out the list at 1080 by 4000 on each check makes the
            // RecyclerView bind its rows, so the recording's row can be found once the data
            // arrives.
            timeline.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            timeline.layout(0, 0, 1080, 4000);
            return timeline.findViewById(R.id.lijhb) != null;
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        timeline.findViewById(R.id.lijhb).performClick();
        StartSession.settle();
        // The player fragment is found by the tag equal to its class's simple name.
        final View player = journal.getSupportFragmentManager().findFragmentByTag(
                HeartbeatPlayerStandaloneFragment.class.getSimpleName()).getView();
        StartSession.waitFor(() -> "142".equals(((TextView) player.findViewById(R.id.standalone_heartbeat_rate)).getText().toString()));
        // it plays to its end: the track got the recording's PCM (after the 44-byte header), the button shows play again
        StartSession.waitFor(() -> player.findViewById(R.id.standalone_device_detection_spinner).getVisibility() == View.GONE);
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), played.toByteArray());
        // Once playback has ended, the image is back to the play button drawable.
        assertEquals(R.drawable.button_play_heartbeat, shadowOf(((ImageView) player.findViewById(R.id.standalone_heartbeat_play_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecordingSwipedAwayInTheLogIsDeleted() throws Exception {
        // a recording saved earlier, uploaded as the player uploads it
        MultipartBody.Part clip = MultipartBody.Part.createFormData("file", "heartbeat.wav",
                RequestBody.create(MediaType.parse("audio/wav"), new byte[]{'R', 'I', 'F', 'F'}));
        // Four bytes are enough for the log to list a row; isSuccessful confirms the recording was
        // stored before the screen opens.
        assertTrue(KaishiApp.getApiService().saveHeartbeat(clip, null, 138).execute().isSuccessful());
        HeartbeatActivity a = Robolectric.buildActivity(HeartbeatActivity.class,
                new Intent(app, HeartbeatActivity.class)).setup().get();
        a.findViewById(R.id.beta_owned_button).performClick();
        idle();

        // The log needs no connection, so the header button is used right after the first page.
        a.findViewById(R.id.header_right_image).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        StartSession.waitFor(() -> {
            idle();
            list[0] = a.findViewById(R.id.heartbeat_log_list);
            return list[0] != null && list[0].getChildCount() == 1;
        });
        // The row's delete view is clicked directly, without swiping the row open first.
        list[0].getChildAt(0).findViewById(R.id.delete).performClick();

        // The adapter drops the row at once, while the server-side deletion is awaited separately.
        assertEquals(0, list[0].getAdapter().getItemCount());
        StartSession.waitFor(() -> KaishiApp.getApiService().getHeartbeatSessions().execute().body().getSessionList().isEmpty());
    }

    @Test
    public void recordingsAYearApartArePlottedOnTheirOwnDays() throws Exception {
        MultipartBody.Part clip = MultipartBody.Part.createFormData("file", "heartbeat.wav",
                RequestBody.create(MediaType.parse("audio/wav"), new byte[]{'R', 'I', 'F', 'F'}));
        // The first session's id is kept so its record time can be changed in the store.
        String old = KaishiApp.getApiService().saveHeartbeat(clip, null, 120).execute().body().getSessionId();
        assertTrue(KaishiApp.getApiService().saveHeartbeat(clip, null, 138).execute().isSuccessful());
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        synchronized (StartSession.server().store()) {
            // Moves that session's recordTime back by one calendar year, while the second session
            // stays at the present time.
            StartSession.server().store().kind("heartbeat").get(old).addProperty("recordTime", yearAgo.getTimeInMillis());
        }
        final HeartbeatActivity a = Robolectric.buildActivity(HeartbeatActivity.class,
                new Intent(app, HeartbeatActivity.class)).setup().get();
        a.findViewById(R.id.beta_owned_button).performClick();
        idle();
        a.findViewById(R.id.header_right_image).performClick();
        StartSession.waitFor(() -> {
            idle();
            LineChart chart = a.findViewById(R.id.heartbeat_log_chart);
            return chart != null && chart.getData() != null;
        });
        LineData data = ((LineChart) a.findViewById(R.id.heartbeat_log_chart)).getData();
        // the labels carry no year, so both days read alike; each recording stays on its own day
        assertEquals(data.getXVals().get(0), data.getXVals().get(data.getXValCount() - 1));
        // Although both ends of the axis carry the same label, the older entry must sit at x index
        // 0 and the newer one at the last index, so the two days stay apart.
        assertEquals(0, data.getDataSetByIndex(0).getEntryForIndex(0).getXIndex());
        assertEquals(data.getXValCount() - 1, data.getDataSetByIndex(0).getEntryForIndex(1).getXIndex());
    }

    @Test
    public void theTutorialPagesPlayTheirFrames() throws Exception {
        final HeartbeatActivity a = Robolectric.buildActivity(HeartbeatActivity.class,
                new Intent(app, HeartbeatActivity.class)).setup().get();
        // first the splash, whose preview plays its 1 s sample (8000 frames) to the end
        a.findViewById(R.id.beta_play_button).performClick();
        // The play button reappears once the preview has finished.
        StartSession.waitFor(() -> a.findViewById(R.id.beta_play_button).getVisibility() == View.VISIBLE);
        // The fragment's private audioTrack field is read by reflection; a playback head at 8000
        // frames means the whole 1 s sample was played.
        assertEquals(8000, ((AudioTrack) ReflectionHelpers.getField(shown(a), "audioTrack")).getPlaybackHeadPosition());
        a.findViewById(R.id.beta_owned_button).performClick();
        idle();
        a.findViewById(R.id.device_instruction_help).performClick();
        idle();
        HeartbeatTutorialFragment tutorial = (HeartbeatTutorialFragment) a.getSupportFragmentManager()
                .findFragmentByTag(HeartbeatTutorialFragment.class.getSimpleName());
        ViewPager pager = tutorial.getView().findViewById(R.id.heartbeat_tutorial_viewpager);
        // Jumps to page 1 without a smooth scroll; idle then lets the pager create and select that
        // page.
        pager.setCurrentItem(1, false);
        idle();

        View page = null;
        for (Fragment f : tutorial.getChildFragmentManager().getFragments()) {
            // Picks the child fragment whose step argument is 1; the default of -1 skips fragments
            // that lack the key.
            if (f.getArguments() != null && f.getArguments().getInt("key_tutorial_step", -1) == 1) page = f.getView();
        }
        ImageView image = page.findViewById(R.id.heartbeat_tutorial_image);
        // the selected page plays its frames, one each interval
        List<Integer> frames = new java.util.ArrayList<>();
        // The step-1 frames in their playing order, so positions in this list show whether the
        // image moved forward.
        for (int id : GifFramesStore.HEARTBEAT_TUTORIAL_STEP_1_FRAMES) frames.add(id);
        int first = shadowOf(image.getDrawable()).getCreatedFromResId();
        assertTrue(frames.contains(first));
        // Three intervals of simulated time pass, after which the shown frame must lie further
        // along the list than the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GifFramesStore.HEARTBEAT_TUTORIAL_STEP_1_INTERVAL * 3));
        int later = shadowOf(image.getDrawable()).getCreatedFromResId();
        assertTrue(frames.contains(later));
        assertTrue(frames.indexOf(later) > frames.indexOf(first));
    }
}
