package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdevia.base.framework.bluetooth.ota.nordic.DfuActivity;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import apiserver.Firmware;

import apphost.BandStandIn;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandFirmwareTest {

    private static final String MAC = "C4:7F:51:0A:52:6B";
    private Application app;
    private BandActivity activity;
    private BandStandIn band;

    /** A bound band with this firmware, its home synced, then the settings page opened. */
    private void openSettings(String firmware) throws Exception {
        // Every step below repeats BandDetailsTest's setup, except that the version is set and the
        // settings page is opened at the end.
        app = RuntimeEnvironment.getApplication();
        StartSession.server();
        StartSession.signIn("13924" + (System.nanoTime() % 900000 + 100000));
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        band = BandStandIn.install(MAC);
        // Set before the activity is built, so the version the app reads from the band on connect
        // is this one.
        band.version = firmware;
        WristStrapInfo info = Global.getWristStrapInfo();
        info.bindingDevice = new BindingDevice(BandStandIn.NAME, MAC);
        info.getSettingInfos().put("bmiHeight", setting("bmiHeight", "162"));
        info.getSettingInfos().put("bmiWeight", setting("bmiWeight", "55"));
        Global.setWristStrapInfo(info);
        activity = Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup().get();
        StartSession.waitFor(band::isConnected);
        StartSession.waitFor(() -> band.received.contains("AT+DATA"));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Waits on BandActivity's static mVersionCode, where the app keeps the version it read.
        // Both tests depend on it being the version given here before the check runs.
        StartSession.waitFor(() -> firmware.equals(BandActivity.mVersionCode));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StartSession.settle();
        // Settings open from the right section of the title bar on the band home fragment.
        TitleBar title = fragment(MainBandFragment.class).getView().findViewById(R.id.layout_header_bind);
        title.getRightSection().performClick();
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

    /** Whether a text view under view holds the text (the prompt shows it, then slides away). */
    private static boolean shows(View view, String text) {
        // Matches a substring with contains, so the prompt may carry other text around the
        // searched phrase.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Depth-first search over the children that stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Reached for a view that is neither a matching TextView nor a group with a match, for
        // example an ImageView.
        return false;
    }

    @Test
    public void newerFirmwareFoundAndSentToTheBand() throws Exception {
        // 103.1.0 is below the 200.2.0 that the offer dialog is expected to name.
        openSettings("103.1.0");
        fragment(SettingFragment.class).getView().findViewById(R.id.ota).findViewById(R.id.container).performClick();
        // Polls until Robolectric has recorded a dialog and that dialog is showing, because the
        // check completes asynchronously.
        StartSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getTitle().toString().contains("200.2.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSession.settle();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and checked by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DfuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAC, next.getStringExtra("device_mac"));
        assertTrue(next.getStringExtra("download_url").endsWith("files/ota/band-high.img"));

        // the update screen downloads the image, finds the band by its address and sends the image
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Builds the update screen from the recorded intent, so it receives the same device_mac
        // and download_url extras.
        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, next).setup().get();
        // Each poll advances the main looper by 100 ms until the update screen has registered an
        // LE scan callback.
        StartSession.waitFor(() -> {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
        });
        // Advertises only after the scan is registered, so the scan callback can see the band.
        band.advertise();
        // Waits for the completion text anywhere under the update screen's content view.
        StartSession.waitFor(() -> shows(dfu.findViewById(android.R.id.content), "固件升级成功"));
        byte[] sent = band.image.toByteArray();
        // The band received one byte more than the image, and its first IMAGE_SIZE bytes must
        // match Firmware.image() exactly.
        assertEquals(Firmware.IMAGE_SIZE + 1, sent.length);
        assertTrue(Arrays.equals(Firmware.image(), Arrays.copyOf(sent, Firmware.IMAGE_SIZE)));
        assertTrue(band.rebooted);
    }

    @Test
    public void bandAlreadyUpToDate() throws Exception {
        // The band reports the same version that the server offers, so the test waits for the
        // up-to-date message and not for a dialog.
        openSettings("200.2.0");
        fragment(SettingFragment.class).getView().findViewById(R.id.ota).findViewById(R.id.container).performClick();
        StartSession.waitFor(() -> shows(activity.findViewById(android.R.id.content), "手环固件已是最新版本"));
    }
}
