/*
 * Drives the band home flows against BandStandIn. The tests cover finding, pairing and binding a
 * new band, syncing steps and sleep onto the home screen, and forwarding phone notifications to
 * the band according to a per-app setting. They also cover reconnecting a bound band on start and
 * sending rounded height and weight. setUp signs in with a varying number, stores the user
 * details, installs the band at a fixed MAC, grants coarse location and saves height and weight.
 * Tests that need a bound band call bound first. setting and bound each read the stored
 * WristStrapInfo, change one part and save it back, so their effects stack.
 */
package com.solvonor.xinkaishi.smartband.activity;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.service.NotificationMonitor;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import apphost.BandStandIn;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandHomeTest {

    private static final String MAC = "C4:7F:51:0A:23:9E";
    /**
     * The signed-in user; its id keys the server's "band" record that the binding and sync tests
     * poll.
     */
    private User me;
    private BandStandIn band;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSession.server();
        // "13920" plus a suffix from 100000 to 999999 (for a non-negative nanoTime) gives an
        // 11-digit number that differs between runs.
        me = StartSession.signIn("13920" + (System.nanoTime() % 900000 + 100000));
        // the user details MainActivity fetches at start
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        band = BandStandIn.install(MAC);
        // Android requires a location permission for Bluetooth LE scans; it is granted here,
        // before any test opens the band screens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // height and weight were entered before (the band home asks for them first)
        setting("bmiHeight", "162");
        setting("bmiWeight", "55");
    }

    /**
     * Puts the value under key, replacing any earlier entry with that key, and saves the whole
     * WristStrapInfo back, so earlier settings and the binding are kept.
     */
    static void setting(String key, String value) {
        WristStrapInfo info = Global.getWristStrapInfo();
        SettingInfo s = new SettingInfo();
        s.key = key;
        s.value = value;
        info.getSettingInfos().put(key, s);
        Global.setWristStrapInfo(info);
    }

    /**
     * Records the band at mac as the bound device and leaves the stored settings as they are.
     */
    static void bound(String mac) {
        WristStrapInfo info = Global.getWristStrapInfo();
        info.bindingDevice = new BindingDevice(BandStandIn.NAME, mac);
        Global.setWristStrapInfo(info);
    }

    /**
     * Returns today's date at hour:minute in the default time zone, with seconds and milliseconds
     * zeroed; for example, today(0, 40) is 00:40 today.
     */
    private static Date today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void bandFoundPairedAndBound() throws Exception {
        BandActivity activity = Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup().get();
        StartSession.settle();
        activity.findViewById(R.id.bind_band).performClick();
        StartSession.settle();
        band.advertise();
        StartSession.settle();
        RecyclerView list = activity.findViewById(R.id.device_recyclerview);
        // Measuring at 720 by 1280 and laying out by hand gives the RecyclerView its child rows,
        // so getChildAt(0) returns the first device found.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(BandStandIn.NAME, ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.device_content).performClick();
        // Pairing is awaited on the band's bonded flag; two seconds of main-looper time then let
        // delayed steps run before the server is polled.
        StartSession.waitFor(() -> band.bonded);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Binding is confirmed on the server: the user's "band" record must name this MAC in
        // bindingDevice, and the has("mac") check avoids reading an absent field.
        StartSession.waitFor(() -> {
            JsonObject b = StartSession.server().store().kind("band").get(me.getId());
            return b != null && b.getAsJsonObject("bindingDevice").has("mac")
                    && MAC.equals(b.getAsJsonObject("bindingDevice").get("mac").getAsString());
        });
        assertTrue(band.isConnected());
        assertEquals(MAC, Global.getWristStrapInfo().bindingDevice.mac);
    }

    @Test
    public void syncBringsStepsAndSleepHome() throws Exception {
        bound(MAC);
        // The expected 3000 steps equal 1800 + 1200, the last arguments of these two records, both
        // of which fall after today's midnight.
        band.addSteps(today(0, 5), 1200, 1800);
        band.addSteps(today(0, 40), 600, 1200);
        // Sleep starts at 22:00 yesterday, two hours before today's midnight; the 17 chips are ten
        // minutes apart, so the last lands at 00:40 today, 160 minutes after the first.
        Date night = new Date(today(0, 0).getTime() - 2 * 3600 * 1000L);
        int[] phases = {11, 11, 12, 12, 11, 11, 12, 12, 11, 11, 11, 12, 11, 11, 11, 11, 1};
        for (int i = 0; i < phases.length; i++) {
            band.addSleepChip(new Date(night.getTime() + i * 600 * 1000L), phases[i]);
        }
        BandActivity activity = Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup().get();
        StartSession.waitFor(band::isConnected);
        // The home values are checked only after AT+DATA reached the band, four seconds of
        // main-looper time passed, and the server's record gained sport entries.
        StartSession.waitFor(() -> band.received.contains("AT+DATA"));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StartSession.waitFor(() -> {
            JsonObject b = StartSession.server().store().kind("band").get(me.getId());
            return b != null && b.getAsJsonArray("sportInfos").size() > 0;
        });
        assertEquals("3000", ((TextView) activity.findViewById(R.id.steps_record_steps)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.sleep_hour_time)).getText().toString());
    }

    @Test
    public void wechatNotificationForwardedToBand() throws Exception {
        bound(MAC);
        // A value of "1" for msgWechatRemind turns on forwarding for the package that posts below.
        setting("msgWechatRemind", "1");
        StartSession.waitFor(band::isConnected);
        Notification n = new Notification();
        n.extras.putString(Notification.EXTRA_TITLE, "妈妈");
        n.extras.putCharSequence(Notification.EXTRA_TEXT, "今晚早点回家");
        // Robolectric builds and creates the listener service, and StatusBarNotifications are
        // handed to it directly, as the system would post them.
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        monitor.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
                10001, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        StartSession.waitFor(() -> !band.pushed.isEmpty());
        // The pushed text joins title and text with a colon after a "1,1," prefix.
        assertEquals("1,1,妈妈:今晚早点回家", band.pushed.get(0));
        // a title posted as styled text
        Notification styled = new Notification();
        // A SpannableString title must arrive as its plain characters, in the same format as a
        // String title.
        styled.extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("爸爸"));
        styled.extras.putCharSequence(Notification.EXTRA_TEXT, "到家了");
        monitor.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 2, null,
                10001, 0, styled, Process.myUserHandle(), null, System.currentTimeMillis()));
        StartSession.waitFor(() -> band.pushed.size() > 1);
        assertEquals("1,1,爸爸:到家了", band.pushed.get(1));
    }

    @Test
    public void notificationOfAppNotChosenStaysOnPhone() throws Exception {
        bound(MAC);
        StartSession.waitFor(band::isConnected);
        Notification n = new Notification();
        n.extras.putString(Notification.EXTRA_TITLE, "小王");
        n.extras.putCharSequence(Notification.EXTRA_TEXT, "在吗");
        // No setting was stored for this package, so its notification must not reach the band.
        Robolectric.buildService(NotificationMonitor.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.tencent.mobileqq", "com.tencent.mobileqq", 1, null, 10002, 0, n, Process.myUserHandle(), null, 0L));
        // There is no condition to wait for here: the test settles and then checks that nothing
        // was pushed.
        StartSession.settle();
        assertTrue(band.pushed.isEmpty());
    }

    @Test
    public void startFromLauncherReconnectsBoundBand() throws Exception {
        bound(MAC);
        Global.setReadIntroVersionCode();
        // Starting from the splash screen with the intro marked read must reconnect the band that
        // bound() recorded.
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartSession.waitFor(band::isConnected);
        assertTrue(BandUtil.isConnected(app));
    }

    @Test
    public void appConnectsNothingWithoutBoundBand() throws Exception {
        // Without bound(), no device is recorded, so after settling neither the band nor BandUtil
        // reports a connection.
        StartSession.settle();
        assertFalse(band.isConnected());
        assertFalse(BandUtil.isConnected(app));
    }

    @Test
    public void heightAndWeightFromRulersSentToBandOnConnect() throws Exception {
        bound(MAC);
        // the rulers store float text
        setting("bmiHeight", "163.5");
        setting("bmiWeight", "55.0");
        Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup();
        StartSession.waitFor(() -> band.settings.containsKey("AT+USER"));
        assertEquals("164,55", band.settings.get("AT+USER"));
    }
}
