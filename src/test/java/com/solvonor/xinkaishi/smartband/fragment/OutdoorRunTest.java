/*
 * Robolectric tests for an outdoor run and for its summary screen. The first test connects a bound
 * band without a band screen and opens the run screen. It creates the location service by hand
 * from the recorded service starts, then starts the run and pushes band heart rates and simulated
 * GPS fixes. After a long-press pause, stop and confirmation, it checks the run stored on the
 * server and the finish screen built from the intent the run screen started. The second test opens
 * the finish screen directly with a run that has no locations.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.smartband.activity.SportsFinishActivity;
import com.solvonor.xinkaishi.smartband.activity.SportsRunActivity;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.service.LocationService;
import com.solvonor.xinkaishi.smartband.sqlites.DatabaseHelper;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import apphost.BandStandIn;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutdoorRunTest {

    /**
     * Each fix has 5 m accuracy and carries the current wall time and elapsed-realtime stamp, so
     * it reads as a new fix when it is delivered.
     */
    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void runOverGivenLocationsIsFinishedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets DatabaseHelper's static instance to null so the next use creates a new helper for
        // this test's application.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        StartSession.server();
        User me = StartSession.signIn("13925" + (System.nanoTime() % 900000 + 100000));
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled before the run screen and location service exist, so they find the
        // provider on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a bound band, which the app reconnects at start
        BandStandIn device = BandStandIn.install("C4:7F:51:0A:61:2C");
        WristStrapInfo info = Global.getWristStrapInfo();
        info.bindingDevice = new BindingDevice(BandStandIn.NAME, "C4:7F:51:0A:61:2C");
        Global.setWristStrapInfo(info);
        // Only the global binding is set here, and the connection is awaited without any band
        // screen.
        StartSession.waitFor(device::isConnected);

        SportsRunActivity screen = Robolectric.buildActivity(SportsRunActivity.class, new Intent(app, SportsRunActivity.class)).setup().get();
        // Robolectric records started services without running them. The loop drains every
        // recorded start, but only LocationService is created and given a start command, with
        // flags 0 and start id 1.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (LocationService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            }
        }
        StartSession.settle();
        screen.findViewById(R.id.mStartSport).performClick();
        // Six seconds of looper time let the start sequence finish before the run status is read
        // as "1".
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("1", Global.getSportCurrentStatus());
        // the heart rates the band measures during the run
        device.sendRunHeartRate(134);
        // Each heart rate is awaited on screen before the next is sent, so the run collects both
        // readings, 134 and 141.
        StartSession.waitFor(() -> "134".equals(((TextView) screen.findViewById(R.id.mHeart)).getText().toString()));
        device.sendRunHeartRate(141);
        StartSession.waitFor(() -> "141".equals(((TextView) screen.findViewById(R.id.mHeart)).getText().toString()));

        // the start, then 12 fixes about 11 m apart to the north; the service counts a step only
        // when it is under 12 m per second of wall time, so each fix waits a little over a second
        shadowOf(lm).simulateLocation(at(31.2304, 121.4737));
        // Each step adds 0.0001° of latitude, about 11.1 m, so 12 steps come to about 133 m.
        for (int i = 1; i <= 12; i++) {
            final long last = System.currentTimeMillis();
            // Waits on real wall time, not looper time, because the speed limit is measured
            // against System.currentTimeMillis().
            StartSession.waitFor(() -> System.currentTimeMillis() - last > 1100);
            // Three seconds of looper time let the previous fix be handled before the next one is
            // simulated.
            shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shadowOf(lm).simulateLocation(at(31.2304 + i * 0.0001, 121.4737));
        }
        // 0.13 km is below the roughly 0.133 km of the 12 steps. getSportCurrentKm is parsed as a
        // double.
        StartSession.waitFor(() -> Double.valueOf(Global.getSportCurrentKm()) > 0.13);

        // hold to pause, then stop and confirm saving
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and no UP, so the press stays held. The two seconds that follow
        // give the long press time to take effect.
        screen.findViewById(R.id.mLongPressChose).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.mStopSport).performClick();
        StartSession.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSession.waitFor(() -> {
            JsonObject band = StartSession.server().store().kind("band").get(me.getId());
            // Null-checked because the user has no band record until the first upload creates it.
            return band != null && band.getAsJsonArray("runs").size() == 1;
        });
        StartSession.settle();
        JsonArray runs = StartSession.server().store().kind("band").get(me.getId()).getAsJsonArray("runs");
        double meters = runs.get(0).getAsJsonObject().get("distance").getAsDouble();
        // About 12 × 11.1 m ≈ 133 m, so the bounds 130 to 135 allow for rounding in the distance
        // calculation.
        assertTrue("distance " + meters, meters > 130 && meters < 135);
        assertTrue(runs.get(0).getAsJsonObject().get("duration").getAsInt() >= 1);
        // their average, (134 + 141) / 2
        assertEquals(137, runs.get(0).getAsJsonObject().get("avgHeartRate").getAsInt());
        // Confirming the save starts the finish screen, and that intent is replayed to build it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SportsFinishActivity.class.getName(), next.getComponent().getClassName());
        SportsFinishActivity finish = Robolectric.buildActivity(SportsFinishActivity.class, next).setup().get();
        StartSession.settle();
        // 133 m shown as kilometres with two decimals is "0.13".
        assertEquals("0.13", ((TextView) finish.findViewById(R.id.mKm)).getText().toString());
        // The heart-rate block is shown because the run has heart rates, and it holds their
        // average, 137.
        assertEquals(View.VISIBLE, finish.findViewById(R.id.mXinlvLayout).getVisibility());
        assertEquals("137", ((TextView) finish.findViewById(R.id.mHeart)).getText().toString());
    }

    @Test
    public void runWithoutLocationsOpensItsSummary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSession.server();
        User me = StartSession.signIn("13926" + (System.nanoTime() % 900000 + 100000));
        // a run with no GPS fix, as kept when the phone found no location
        RunInfo run = new RunInfo();
        // The run has an empty runLocations list and not null, with a distance of 1500 m over 600
        // s.
        run.userId = me.getId();
        run.startTime = System.currentTimeMillis() - 10 * 60 * 1000L;
        run.endTime = System.currentTimeMillis();
        run.duration = 600;
        run.distance = 1500;
        run.runLocations = new ArrayList<>();
        // The extra key is spelled exactly as "sports_history_runnfo".
        Intent open = new Intent(app, SportsFinishActivity.class).putExtra("sports_history_runnfo", run);
        SportsFinishActivity finish = Robolectric.buildActivity(SportsFinishActivity.class, open).setup().get();
        StartSession.settle();
        // 1500 m shows as "1.50", always with two decimals.
        assertEquals("1.50", ((TextView) finish.findViewById(R.id.mKm)).getText().toString());
    }
}
