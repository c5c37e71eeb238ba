/*
 * Covers the pregnancy check-up list and its details screen for a user made pregnant at week 12
 * through ToolsTestUser. The list activity is built directly, its RecyclerView is laid out by the
 * local layout helper, and rows are read as PregnancyCheckItem views. One test ticks the second
 * check-up and changes its date; the other changes its reminder on a wheel. Results are read two
 * ways. status asks the app's API for the user's list, while prex reads the raw record of kind
 * prex from the StartSession server's store, matched by userId and prexItemId.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.WheelView;
import com.solvonor.xinkaishi.activity.tools.view.PregnancyCheckItem;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrexInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PregnancyCheckActivityTest {

    @Test
    public void aCheckUpIsMarkedDoneAndItsDateChanged() throws Exception {
        final String userId = ToolsTestUser.pregnantAtWeek("13800001141", 12).getId();
        PregnancyCheckActivity a = Robolectric.buildActivity(PregnancyCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PregnancyCheckActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.pregnancy_check_recyclerview);
        // Twelve items is the full schedule the list is expected to hold. The layout follows
        // because getChildAt finds nothing before a layout pass.
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 12);
        layout(list);

        // week 12: the first check-up (weeks 6-8) is overdue, the second (11-13) is the next one due
        PregnancyCheckItem first = (PregnancyCheckItem) list.getChildAt(0);
        assertTrue(first.mCheckBody.getText().toString().endsWith("（已过期）"));
        PregnancyCheckItem second = (PregnancyCheckItem) list.getChildAt(1);
        assertEquals("第2次产检", second.mCheckNumber.getText().toString());
        assertEquals("孕11-13周", second.mCheckTitle.getText().toString());
        // For item 2 the server reports status 3 before the tick and 1 after it.
        assertEquals(3, status(userId, 2));

        second.mCheckChecked.performClick();
        final PregnancyCheckActivity.PregnancyCheckAdapter rows = (PregnancyCheckActivity.PregnancyCheckAdapter) list.getAdapter();
        // The adapter's own data set is checked rather than the view, so the condition holds once
        // the click's result is written back into the PrexInfo at index 1.
        StartSession.waitFor(() -> rows.getDataSet().get(1).prexStatus == 1);
        assertEquals(1, status(userId, 2));
        // The list is laid out and the row fetched again because the adapter may rebind or replace
        // child views after the status change, which would leave the earlier reference stale.
        layout(list);
        second = (PregnancyCheckItem) list.getChildAt(1);

        second.mContent.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        // The details intent carries the PrexInfo as refreshed by the tick, with status 1 rather
        // than the earlier 3.
        assertEquals(1, ((PrexInfo) details.getSerializableExtra("extra_prex")).prexStatus);
        PregnancyCheckDetailsActivity d = Robolectric.buildActivity(PregnancyCheckDetailsActivity.class, details).setup().get();
        final TextView date = (TextView) d.findViewById(R.id.pregnancy_check_details_select_time);

        d.findViewById(R.id.pregnancy_check_details_select_layout).performClick();
        // Targets a date five days from today. For example, from the 28th of a 30-day month,
        // Calendar.add rolls over to the 3rd of the next month. The picker is then set from the
        // YEAR, MONTH and DAY_OF_MONTH of that rolled value.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 5);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_date_picker))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The expected label uses the same zero-padded year, month and day pattern. startsWith
        // leaves room for anything the screen appends after the date.
        final String shown = String.format(java.util.Locale.CHINA, "%1$tY年%1$tm月%1$td日", c);
        StartSession.waitFor(() -> date.getText().toString().startsWith(shown));
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(prex(userId, 2).get("prexDate").getAsLong());
        // Only the day of year is compared, so the stored time of day may differ from the test's
        // clock. The OK result code shows the details screen reports the change to its caller.
        assertEquals(c.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void aCheckUpsReminderIsPickedOnTheWheel() throws Exception {
        final String userId = ToolsTestUser.pregnantAtWeek("13800001142", 12).getId();
        PregnancyCheckActivity a = Robolectric.buildActivity(PregnancyCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PregnancyCheckActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.pregnancy_check_recyclerview);
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 12);
        layout(list);
        ((PregnancyCheckItem) list.getChildAt(1)).mContent.performClick();
        PregnancyCheckDetailsActivity d = Robolectric.buildActivity(PregnancyCheckDetailsActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        final TextView remind = (TextView) d.findViewById(R.id.pregnancy_check_details_select_remind_time);
        assertEquals("提前1天", remind.getText().toString());

        d.findViewById(R.id.pregnancy_check_details_select_remind_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StartSession.settle();
        // the user turns the wheel three rows down to "提前1周" and lets go
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wheelview);
        // Scrolls by three row heights, taking the height from the first row inside the wheel's
        // first child. The ACTION_UP that follows lets the wheel settle on that row.
        wheel.scrollTo(0, 3 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Advances the main looper by 500 ms so that delayed work the wheel posts after the touch
        // runs before OK is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.findViewById(R.id.dialog_ok).performClick();

        StartSession.waitFor(() -> "提前1周".equals(remind.getText().toString()));
        // The wheel choice 提前1周 is expected to be stored on the server as prexRemind 4 for item 2.
        assertEquals(4, prex(userId, 2).get("prexRemind").getAsLong());
    }

    /**
     * Measures and lays out at a fixed 480 by 4000 pixels so the RecyclerView creates enough
     * children for the first rows to be read by index.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /**
     * Returns null when no stored record matches, in which case the tests' get calls on the result
     * would throw.
     */
    private static JsonObject prex(String userId, long itemId) {
        for (JsonObject r : StartSession.server().store().kind("prex").values()) {
            if (userId.equals(r.get("userId").getAsString()) && r.get("prexItemId").getAsLong() == itemId) return r;
        }
        return null;
    }

    /** The status the server now lists for this user's check-up item. */
    private static int status(String userId, long itemId) throws Exception {
        // Scans the list the app's API returns for this user. It returns -1 when the item is
        // absent, a value that fails every status assertion.
        for (PrexInfo p : com.solvonor.xinkaishi.app.KaishiApp.getApiService().prexList().execute().body()) {
            if (p.prexItemId == itemId) return p.prexStatus;
        }
        return -1;
    }
}
