package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.rulerview.RulerWheel;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apphost.BandStandIn;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

    private static final String MAC = "C4:7F:51:0A:31:07";
    private User me;
    private BandStandIn band;
    private Application app;
    private BandActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSession.server();
        // The returned user is kept because its id is the key for the server store lookups.
        me = StartSession.signIn("13921" + (System.nanoTime() % 900000 + 100000));
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        band = BandStandIn.install(MAC);
        // a band bound before, with height and weight entered
        KaishiApp.getApiService().bindingBand(new BindingDevice(BandStandIn.NAME, MAC)).execute();
        // The local copy holds the same address as the server binding above, along with the height
        // (162) and weight (55) that the height test starts from.
        WristStrapInfo info = Global.getWristStrapInfo();
        info.bindingDevice = new BindingDevice(BandStandIn.NAME, MAC);
        info.getSettingInfos().put("bmiHeight", setting("bmiHeight", "162"));
        info.getSettingInfos().put("bmiWeight", setting("bmiWeight", "55"));
        Global.setWristStrapInfo(info);
        // Set before the activity is built, so the first data sync reads this count.
        band.todaySteps = 2400;
        activity = Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup().get();
        StartSession.waitFor(band::isConnected);
        StartSession.waitFor(() -> band.received.contains("AT+DATA"));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StartSession.waitFor(() -> band.received.contains("BT+VER"));
        // Unlike the details test, this also advances two more seconds after the version command,
        // so work queued after the version reply has run.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StartSession.settle();
    }

    private static SettingInfo setting(String key, String value) {
        SettingInfo s = new SettingInfo();
        s.key = key;
        s.value = value;
        return s;
    }

    private Fragment fragment(Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private String serverSetting(String key) {
        // Expects the user to have a band record with a settingInfos object. A key that is missing
        // returns null, which no expected string equals, so waitFor keeps polling.
        JsonObject settings = StartSession.server().store().kind("band").get(me.getId()).getAsJsonObject("settingInfos");
        return settings.has(key) ? settings.getAsJsonObject(key).get("value").getAsString() : null;
    }

    private void openSettings() throws Exception {
        TitleBar title = fragment(MainBandFragment.class).getView().findViewById(R.id.layout_header_bind);
        title.getRightSection().performClick();
        StartSession.settle();
    }

    @Test
    public void stepGoalChangedOnRulerIsSentToBand() throws Exception {
        fragment(MainBandFragment.class).getView().findViewById(R.id.target_steps).performClick();
        StartSession.settle();
        RulerWheel ruler = fragment(StepRulerFragment.class).getView().findViewById(R.id.ruler_view);
        // One ruler tick is 10 dp converted to pixels. At density 1.0 that is 10 px, so the
        // 30-tick drag below is 300 px.
        float tick = 10 * app.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // drag 30 ticks to the left: 5000 → 8000 steps
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 50, 0));
        // MOVE and UP land at the same x, one and two seconds after DOWN, so the wheel ends 30
        // ticks left of where it started.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 600 - 30 * tick, 50, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 600 - 30 * tick, 50, 0));
        fragment(StepRulerFragment.class).getView().findViewById(R.id.ruler_done).performClick();
        // The server setting is awaited first because the app saves it asynchronously. Once it
        // arrives, the band's AT+DEST value and the home label are checked.
        StartSession.waitFor(() -> "8000".equals(serverSetting("targetStep")));
        assertEquals("8000", band.settings.get("AT+DEST"));
        assertTrue(((TextView) activity.findViewById(R.id.target_steps)).getText().toString().contains("8000"));
    }

    @Test
    public void heartRateMeasuredAndShown() throws Exception {
        band.heartRate = 88;
        // the heart-rate page of the band home
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        StartSession.settle();
        // The result must reach both the page label and the server, which ends with exactly one
        // stored heart rate.
        activity.findViewById(R.id.heartbeat_check_button).performClick();
        StartSession.waitFor(() -> "88".equals(((TextView) activity.findViewById(R.id.heartbeat_record)).getText().toString()));
        StartSession.waitFor(() -> StartSession.server().store().kind("band").get(me.getId()).getAsJsonArray("heartRates").size() == 1);
    }

    @Test
    public void sedentaryReminderSetOnBand() throws Exception {
        openSettings();
        // Each settings row is clicked through its inner container view, as with the ota and
        // unbind rows.
        fragment(SettingFragment.class).getView().findViewById(R.id.sit_notification).findViewById(R.id.container).performClick();
        StartSession.settle();
        ProfileMenuItem enable = fragment(SettingSedentaryFragment.class).getView().findViewById(R.id.sit_notification_enable);
        // Turning the switch on alone sends the reminder, with no other confirmation.
        enable.getSwitchCompat().setChecked(true);
        StartSession.waitFor(() -> "1".equals(serverSetting("sedentarinessRemind")));
        // The exact comma-separated value the band received for AT+SIT once the reminder was
        // enabled.
        assertEquals("1,60,0830,2200", band.settings.get("AT+SIT"));
    }

    @Test
    public void unbindingOnBandAndServer() throws Exception {
        openSettings();
        fragment(SettingFragment.class).getView().findViewById(R.id.unbind).findViewById(R.id.container).performClick();
        StartSession.settle();
        // The unbind page must show the address of the bound band before confirming.
        assertEquals(MAC, ((TextView) fragment(SettingUnBindFragment.class).getView().findViewById(R.id.unbind_device_mac)).getText().toString());
        fragment(SettingUnBindFragment.class).getView().findViewById(R.id.unbind_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server's bindingDevice has no mac field, then settles so the local
        // result has taken effect.
        StartSession.waitFor(() -> !StartSession.server().store().kind("band").get(me.getId()).getAsJsonObject("bindingDevice").has("mac"));
        StartSession.settle();
        // After unbinding the band is disconnected and the local mac is an empty string, not null.
        // The home fragment is shown again with its bind button visible.
        assertFalse(band.isConnected());
        assertEquals("", Global.getWristStrapInfo().bindingDevice.mac);
        assertTrue(fragment(MainBandFragment.class).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bind_band).getVisibility());
    }

    @Test
    public void heightChangedOnRulerIsSentToBand() throws Exception {
        openSettings();
        fragment(SettingFragment.class).getView().findViewById(R.id.bmi).findViewById(R.id.container).performClick();
        StartSession.settle();
        fragment(SettingBmiFragment.class).getView().findViewById(R.id.bmi_height).findViewById(R.id.container).performClick();
        StartSession.settle();
        // This ruler is looked up by the literal tag "RulerFragment", not by a class's simple name
        // like the other fragments.
        Fragment rulerFragment = activity.getSupportFragmentManager().findFragmentByTag("RulerFragment");
        RulerWheel ruler = rulerFragment.getView().findViewById(R.id.ruler_view);
        float tick = 10 * app.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // drag 15 ticks to the left: 162 → 163.5 cm
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 50, 0));
        // Half of the 30-tick drag: 15 ticks move the height from 162 to 163.5.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 600 - 15 * tick, 50, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 600 - 15 * tick, 50, 0));
        rulerFragment.getView().findViewById(R.id.ruler_done).performClick();
        // The server stores the decimal value as the string "163.5".
        StartSession.waitFor(() -> "163.5".equals(serverSetting("bmiHeight")));
        // the new height, not the one before, rounded as the band takes whole centimetres
        assertEquals("164,55", band.settings.get("AT+USER"));
    }
}
