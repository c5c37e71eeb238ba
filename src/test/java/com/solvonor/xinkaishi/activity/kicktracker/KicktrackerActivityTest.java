/*
 * Exercises the kick tracker under Robolectric with the in-process server, checking the "kick"
 * entries it saves and what its history list and chart show. open builds the activity from the
 * intent the app maps a KickTracker action item to. The first tap on the core starts a session,
 * and each later tap records a kick. Because a kick counts only after enough time has passed,
 * sixMinutesPass advances the main looper and moves the stored last-kick time six minutes back.
 * historyList waits for the log fragment and the expected row count, then lays the list out so its
 * rows exist.
 */
package com.solvonor.xinkaishi.activity.kicktracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.journal.JournalActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.daimajia.swipe.SwipeLayout;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KicktrackerActivityTest {

    /**
     * Static, so the tests get 13913001000, then 13913001001, and so on.
     */
    private static int phones;
    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        me = StartSession.signIn("1391300" + (1000 + phones++));
    }

    /** The intent the app builds for a KickTracker action item (push, banner, score task). */
    private KicktrackerActivity open() {
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.KickTracker);
        // getActionMapping turns the item into the launch intent, so the tests also cover that
        // mapping.
        Intent intent = KaishiApp.getActionMapping(item);
        return Robolectric.buildActivity(KicktrackerActivity.class, intent).setup().get();
    }

    private List<JsonObject> savedKicks() {
        List<JsonObject> out = new ArrayList<>();
        // The store is held while its kick entries are iterated, and only this user's entries are
        // collected.
        synchronized (StartSession.server().store()) {
            for (JsonObject k : StartSession.server().store().kind("kick").values()) {
                if (me.getId().equals(k.get("userId").getAsString())) out.add(k);
            }
        }
        return out;
    }

    /** Kicks count only 5 minutes apart; the tracker reads the wall clock for that, the timer the looper. */
    private static void sixMinutesPass(KicktrackerActivity activity) {
        // The six minutes let the tracker's looper-driven timer advance.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Reads -1 when no kick has been recorded yet, and the check below then skips the rewrite,
        // so the call only moves the looper.
        long last = prefs.getLong("pref_kicktracker_last_record_time", -1);
        if (last > 0) {
            // Shifts the stored last-kick time back six minutes, so the wall-clock gap the tracker
            // measures passes five minutes although real time has barely moved.
            prefs.edit().putLong("pref_kicktracker_last_record_time", last - TimeUnit.MINUTES.toMillis(6)).apply();
        }
    }

    @Test
    public void fifthKickEndsSessionSavesItAndShowsItInHistory() throws Exception {
        final KicktrackerActivity activity = open();
        TextView core = activity.findViewById(R.id.kicktracker_core);
        core.performClick(); // starts the session
        // MAX_KICK_COUNT kicks six minutes apart; the asserts below expect this to be five, with
        // the last kick ending the session and saving it.
        for (int i = 0; i < BabyKicktrackerFragment.MAX_KICK_COUNT; i++) {
            sixMinutesPass(activity);
            core.performClick();
        }
        RecyclerView list = historyList(activity, 1);
        TextView count = list.getChildAt(0).findViewById(R.id.kick_session_count);
        assertEquals("5", count.getText().toString());
        // Exactly one store entry, holding cnt 5.
        assertEquals(1, savedKicks().size());
        assertEquals(5, savedKicks().get(0).get("cnt").getAsInt());
    }

    private static RecyclerView historyList(final KicktrackerActivity activity, final int rows) throws Exception {
        StartSession.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(BabyKicktrackerLogFragment.class.getSimpleName()) != null);
        final RecyclerView list = activity.findViewById(R.id.kicktracker_log_list);
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == rows);
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout then gives the list 1000 by
        // 2000, so its rows are created and getChildAt works.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void stopOnAFinishedSessionLetsTheNextOneBeSaved() throws Exception {
        KicktrackerActivity activity = open();
        for (int session = 1; session <= 2; session++) {
            // Looked up again on each pass, after the previous pass went back from the history.
            TextView core = activity.findViewById(R.id.kicktracker_core);
            core.performClick();
            for (int i = 0; i < BabyKicktrackerFragment.MAX_KICK_COUNT; i++) {
                sixMinutesPass(activity);
                core.performClick();
            }
            // the finished session still shows its count and the stop button: the user taps it
            activity.findViewById(R.id.kicktracker_stop).performClick();
            // The history must hold one row after the first session and two after the second.
            historyList(activity, session);
            // Back returns from the history to the tracker, and settle lets that transaction
            // finish before the next session starts.
            activity.onBackPressed();
            StartSession.settle();
        }
        assertEquals(2, savedKicks().size());
    }

    @Test
    public void sessionEndsWhenItsHourRunsOutAndIsSaved() throws Exception {
        final KicktrackerActivity activity = open();
        TextView core = activity.findViewById(R.id.kicktracker_core);
        core.performClick();
        sixMinutesPass(activity);
        core.performClick();
        // No time has passed since the previous tap, so the count stays at 1.
        core.performClick(); // too soon after the last kick: not counted
        // Advancing by ALLOTTED_TIME lets the session's timer run out, which ends the session and
        // saves it with its single kick.
        ShadowLooper.idleMainLooper(BabyKicktrackerFragment.ALLOTTED_TIME, TimeUnit.MILLISECONDS);

        RecyclerView list = historyList(activity, 1);
        TextView count = list.getChildAt(0).findViewById(R.id.kick_session_count);
        assertEquals("1", count.getText().toString());
        assertEquals(1, savedKicks().get(0).get("cnt").getAsInt());
    }

    @Test
    public void stoppedSessionIsNotSaved() throws Exception {
        KicktrackerActivity activity = open();
        TextView core = activity.findViewById(R.id.kicktracker_core);
        core.performClick();
        sixMinutesPass(activity);
        core.performClick();
        // Stopping before the session has finished discards it, so nothing is stored and no log
        // fragment is shown.
        activity.findViewById(R.id.kicktracker_stop).performClick();
        StartSession.settle();

        assertEquals(0, savedKicks().size());
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag(BabyKicktrackerLogFragment.class.getSimpleName()));
    }

    @Test
    public void sessionDeletedBySwipeInHistory() throws Exception {
        long now = System.currentTimeMillis();
        // Saved through the API before the screen opens, so the history shows one row without any
        // tapping.
        KaishiApp.getApiService().saveKickSession(new KickSession(3, now - 3600000L, now)).execute();
        KicktrackerActivity activity = open();
        activity.findViewById(R.id.header_right_image).performClick(); // the log button

        RecyclerView list = historyList(activity, 1);
        View row = list.getChildAt(0);
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        // The swipe layout was opened without animation just above, which exposes this delete
        // view.
        row.findViewById(R.id.delete).performClick();
        // The store is polled until the deletion reaches the server; the adapter is then expected
        // to be empty as well.
        StartSession.waitFor(() -> savedKicks().isEmpty());

        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void sessionsAYearApartArePlottedOnTheirOwnDays() throws Exception {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        long now = System.currentTimeMillis();
        // One session dated a year ago and one ending now, both saved before the screen opens.
        KaishiApp.getApiService().saveKickSession(new KickSession(3, yearAgo.getTimeInMillis(), yearAgo.getTimeInMillis() + 60000L)).execute();
        KaishiApp.getApiService().saveKickSession(new KickSession(5, now - 60000L, now)).execute();
        KicktrackerActivity activity = open();
        activity.findViewById(R.id.header_right_image).performClick(); // the log button

        historyList(activity, 2);
        LineData data = ((LineChart) activity.findViewById(R.id.kicktracker_log_chart)).getData();
        // The older session sits at x index 0 and the newer one at the last index, so a year apart
        // is not folded into the same day.
        assertEquals(0, data.getDataSetByIndex(0).getEntryForIndex(0).getXIndex());
        assertEquals(data.getXValCount() - 1, data.getDataSetByIndex(0).getEntryForIndex(1).getXIndex());
    }

    @Test
    public void runningSessionShowsTheFloatingCounterOnOtherScreens() throws Exception {
        KicktrackerActivity tracker = open();
        tracker.findViewById(R.id.kicktracker_core).performClick(); // starts the session
        // The session started above keeps running after the tracker is finished.
        tracker.finish();

        JournalActivity other = Robolectric.buildActivity(JournalActivity.class).setup().get();
        other.findViewById(R.id.kick_float_button).performClick();

        // Clicking the floating counter on another screen starts the tracker again.
        assertEquals(KicktrackerActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
