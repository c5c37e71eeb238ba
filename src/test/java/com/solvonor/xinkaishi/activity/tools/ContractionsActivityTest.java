/*
 * Tests the contractions timer screen after signing in. Each click on contractions_core starts or
 * ends a contraction, and waitMillis lets real wall-clock time pass between clicks. The first test
 * times two contractions and checks the list rows against the entries the server stored for that
 * user. The second stops the server before ending a contraction and expects the generic API error
 * toast.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContractionsActivityTest {

    @Test
    public void twoContractionsTimedShowTheirIntervalAndAreSaved() throws Exception {
        StartSession.server();
        final String userId = StartSession.signIn("13800001101").getId();
        // Baby menu "contractions" (NavBar) starts the screen with a plain intent.
        final ContractionsActivity activity = Robolectric.buildActivity(ContractionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContractionsActivity.class)).setup().get();
        TextView core = (TextView) activity.findViewById(R.id.contractions_core);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.contractions_list);

        // the screen times with the wall clock; contractions shorter than a second are not kept
        core.performClick();
        waitMillis(1100);
        core.performClick();
        // The adapter holds one more item than there are contractions timed: 2 after the first, 3
        // after the second.
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // This gap between the end of the first and the start of the second becomes the second
        // contraction's interval.
        waitMillis(1100);
        core.performClick();
        waitMillis(1100);
        core.performClick();
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Laid out by hand at 480×2000 so getChildAt returns all three rows; the newest
        // contraction is child 1 and the first is child 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        List<JsonObject> saved = new ArrayList<>();
        // Only entries with this sign-in's userId are counted, since the contraction store is not
        // limited to this user.
        for (JsonObject c : StartSession.server().store().kind("contraction").values()) {
            if (userId.equals(c.get("userId").getAsString())) saved.add(c);
        }
        assertEquals(2, saved.size());
        // the second one: its interval from the end of the first, shown as m:ss; the first has none ("--")
        int interval = saved.get(1).get("intervalTime").getAsInt();
        // With a 1.1 s gap the interval is kept in the 1–4 s range, so one digit fits the "0:0"
        // prefix; for example 1 is shown as "0:01".
        assertTrue(interval >= 1 && interval < 5);
        assertEquals("0:0" + interval, text(list.getChildAt(1), R.id.contraction_item_interval_time));
        assertEquals(saved.get(1).get("continueTime").getAsInt() + "秒", text(list.getChildAt(1), R.id.contraction_item_continue_time));
        assertEquals("--", text(list.getChildAt(2), R.id.contraction_item_interval_time));
    }

    @Test
    public void aContractionTheServerNeverGetsIsReported() throws Exception {
        StartSession.server();
        StartSession.signIn("13800001102");
        final ContractionsActivity activity = Robolectric.buildActivity(ContractionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContractionsActivity.class)).setup().get();
        TextView core = (TextView) activity.findViewById(R.id.contractions_core);
        // Settled while the server is still up, so the failure the toast reports comes from the
        // timed contraction.
        StartSession.settle();

        // the save does not reach the server
        StartSession.server().stop();
        try {
            core.performClick();
            waitMillis(1100);
            core.performClick();
            StartSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Runs whether or not the toast appears, so StartSession.server() is called again even
            // when the wait fails.
            StartSession.server();
        }
        // startsWith allows any text after the generic error message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_api_call_generic_msg)));
    }

    /**
     * The deadline is taken once from the wall clock and polled through StartSession.waitFor; 1100
     * ms keeps each timed contraction over one second.
     */
    private static void waitMillis(long ms) throws Exception {
        final long until = System.currentTimeMillis() + ms;
        StartSession.waitFor(() -> System.currentTimeMillis() >= until);
    }

    /**
     * The view under id is cast to TextView, so id must name one inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
