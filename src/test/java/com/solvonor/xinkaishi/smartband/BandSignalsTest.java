/*
 * Checks two signals that the band sends to the phone. A shutter press must take a picture in
 * RemoteCameraActivity, and a find-phone request must play the alarm sound. setUp signs in with a
 * varying phone number, stores the user details, and installs BandStandIn at a fixed MAC. It also
 * records that device as bound along with height and weight settings, then waits until the band
 * reports a connection, so both tests start with a connected band. The camera test walks from
 * BandActivity's main fragment to the settings fragment's photograph row, which must make the band
 * receive AT+CAMERA set to "1" before RemoteCameraActivity starts.
 */
package com.solvonor.xinkaishi.smartband;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.smartband.activity.RemoteCameraActivity;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingFragment;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import apphost.BandStandIn;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band's own signals reaching what the user sees or hears (the run heart rate: OutdoorRunTest). */
@RunWith(RobolectricTestRunner.class)
public class BandSignalsTest {

    private static final String MAC = "C4:7F:51:0A:44:1D";
    private Application app;
    private BandStandIn band;

    /** A bound band, which the app reconnects once its band service is bound. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSession.server();
        // "13926" plus a suffix from 100000 to 999999 (for a non-negative nanoTime) gives an
        // 11-digit number that changes from run to run.
        StartSession.signIn("13926" + (System.nanoTime() % 900000 + 100000));
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        band = BandStandIn.install(MAC);
        // The stored WristStrapInfo is read, changed and saved back through setWristStrapInfo in
        // one step.
        WristStrapInfo info = Global.getWristStrapInfo();
        info.bindingDevice = new BindingDevice(BandStandIn.NAME, MAC);
        info.getSettingInfos().put("bmiHeight", setting("bmiHeight", "162"));
        info.getSettingInfos().put("bmiWeight", setting("bmiWeight", "55"));
        Global.setWristStrapInfo(info);
        StartSession.waitFor(band::isConnected);
    }

    /**
     * Builds a SettingInfo whose key matches the map key it is stored under in setUp.
     */
    private static SettingInfo setting(String key, String value) {
        SettingInfo s = new SettingInfo();
        s.key = key;
        s.value = value;
        return s;
    }

    @Test
    public void bandShutterTakesThePictureInTheRemoteCamera() throws Exception {
        BandActivity home = Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup().get();
        // Waits for the band to receive AT+DATA, then advances the main looper four seconds so
        // tasks posted with delays up to that long run before the UI is clicked.
        StartSession.waitFor(() -> band.received.contains("AT+DATA"));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StartSession.settle();
        TitleBar title = home.getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName())
                .getView().findViewById(R.id.layout_header_bind);
        // The header's right section in MainBandFragment leads to SettingFragment, which is then
        // looked up by its class's simple name as tag.
        title.getRightSection().performClick();
        StartSession.settle();
        home.getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName())
                .getView().findViewById(R.id.photograph).findViewById(R.id.container).performClick();
        // The band's AT+CAMERA setting reading "1" shows the app sent that command before the
        // camera screen opened.
        StartSession.waitFor(() -> "1".equals(band.settings.get("AT+CAMERA")));
        StartSession.settle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteCameraActivity.class.getName(), next.getComponent().getClassName());
        // RemoteCameraActivity is built from the very intent BandActivity started, so it gets the
        // extras the app passed.
        RemoteCameraActivity camera = Robolectric.buildActivity(RemoteCameraActivity.class, next).setup().get();

        band.pressShutter();
        // Success means RESULT_OK with the saved file's path under KEY_FILE_PATH, and the file
        // must exist.
        StartSession.waitFor(() -> shadowOf(camera).getResultCode() == Activity.RESULT_OK);
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra(RemoteCameraActivity.KEY_FILE_PATH)).isFile());
        assertEquals(app.getString(R.string.remote_camera_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPhoneOnTheBandRingsThePhone() throws Exception {
        band.findPhone();
        StartSession.settle();
        // the beep of the band service's sound pool
        Object service = ReflectionHelpers.getField(BTControlInterface.getInstance(app), "mService");
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mSoundPoolServer"), "soundPool");
        // The shadow records played resources, so this checks that alarm1 was played at least
        // once.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm1));
    }
}
