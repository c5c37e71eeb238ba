package com.solvonor.xinkaishi.activity.tools;

import android.content.Intent;
import android.os.SystemClock;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
// The screen's clock (System.currentTimeMillis) follows the paused main looper's clock.
@Config(instrumentedPackages = "com.solvonor.xinkaishi.activity.tools")
public class ContractionsActivityTest {

    @Test
    public void twoContractionsTimedShowTheirIntervalAndAreSaved() throws Exception {
        StartSession.server();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        final String userId = StartSession.signIn("13800001101").getId();
        // Baby menu "contractions" (NavBar) starts the screen with a plain intent.
        final ContractionsActivity activity = Robolectric.buildActivity(ContractionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContractionsActivity.class)).setup().get();
        TextView core = (TextView) activity.findViewById(R.id.contractions_core);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.contractions_list);

        core.performClick();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        core.performClick();
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 2);

        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        core.performClick();
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        core.performClick();
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        // newest first: 25 s, 1:30 after the end of the first one
        assertEquals("25秒", text(list.getChildAt(1), R.id.contraction_item_continue_time));
        assertEquals("1:30", text(list.getChildAt(1), R.id.contraction_item_interval_time));
        assertEquals("30秒", text(list.getChildAt(2), R.id.contraction_item_continue_time));

        List<JsonObject> saved = new ArrayList<>();
        for (JsonObject c : StartSession.server().store().kind("contraction").values()) {
            if (userId.equals(c.get("userId").getAsString())) saved.add(c);
        }
        assertEquals(2, saved.size());
        assertEquals(90, saved.get(1).get("intervalTime").getAsInt());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
