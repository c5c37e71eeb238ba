/*
 * Robolectric tests of the dashboard tab that start MainActivity through
 * MainActivityTest.startMain with a phone and a day count, then poll the dashboard's texts until
 * the server's data shows. They cover switching days, commenting on a card, editing the shortcut
 * bar, decoding a coupon QR from a photo or a live camera frame, audio playback, the due-date
 * prompt, the device list and the weather dial. Results of started screens are passed back by hand
 * with receiveResult, so each flow is: click, read the recorded intent, build that activity, act,
 * then return its result. Native graphics mode is set, which lets Bitmap pixels from the QR
 * encoder be read and written.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.MainActivityTest;
import com.solvonor.xinkaishi.activity.base.view.progress.CircleProgressViewV2;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.recycleview.ToolBarActivity;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.activity.my.procreate.BabyGenderSelectorActivity;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.activity.my.profile.NewBabyFragment;
import com.solvonor.xinkaishi.activity.zxing.SQRCodeEncoder;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.activity.zxing.SZxingScanActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.service.MediaPlayService;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import apphost.StartSession;

import static com.solvonor.xinkaishi.activity.MainActivityTest.current;
import static com.solvonor.xinkaishi.activity.MainActivityTest.startMain;
import static com.solvonor.xinkaishi.activity.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard tab: the day's cards, a card's comments, the shortcut bar and the QR scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardFragmentTest {

    /**
     * Card texts the first test uses to tell day 97 from day 98: each wait checks for one text
     * and, when switching, for the absence of the other.
     */
    private static final String DAY_97 = "孕早期每天补充0.4毫克叶酸，饮食清淡，少量多餐可以缓解孕吐。";
    private static final String DAY_98 = "孕中期可以每天散步30分钟，或在指导下做孕妇瑜伽。";

    @Test
    public void showsTheDaysCardsAndAnotherDaysAfterSwitching() throws Exception {
        // 183 days to the due date: pregnancy day 97, the last day of the first card
        final MainActivity main = startMain("13900000008", 183);
        final View dash = current(main).getView();
        StartSession.waitFor(() -> texts(dash).contains(DAY_97));
        assertTrue(texts(dash).contains("距离预产期还有183天"));

        dash.findViewById(R.id.two_way_right_bt).performClick();
        // Waiting for DAY_98 alone could pass while the old card is still laid out, so the wait
        // also requires DAY_97 to be gone.
        StartSession.waitFor(() -> texts(dash).contains(DAY_98) && !texts(dash).contains(DAY_97));
        // another day than today offers the way back
        assertEquals(View.VISIBLE, dash.findViewById(R.id.btnToday).getVisibility());
        // Tapping the today button must bring back day 97.
        dash.findViewById(R.id.btnToday).performClick();
        StartSession.waitFor(() -> texts(dash).contains(DAY_97));
    }

    @Test
    public void commentAddedToACardIsShown() throws Exception {
        final MainActivity main = startMain("13900000108", 100);
        View dash = current(main).getView();
        // Tapping the card's image adds ModuleFragment under its simple class name as tag, which
        // is how it is looked up next.
        dash.findViewById(R.id.module_image_container).performClick();
        // Two waits are needed: first for the fragment to be added, then for its view to exist
        // before fields inside it are set.
        StartSession.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ModuleFragment.class.getSimpleName()) != null);
        final Fragment module = main.getSupportFragmentManager().findFragmentByTag(ModuleFragment.class.getSimpleName());
        StartSession.waitFor(() -> module.getView() != null);
        ((EditText) module.getView().findViewById(R.id.module_reply_edit)).setText("散步真的有用，我每天都走");
        module.getView().findViewById(R.id.module_reply_button).performClick();
        // the list is laid out on the next frames
        StartSession.waitFor(() -> {
            // Each poll advances the main looper 50 ms, so queued layout passes get to run between
            // checks.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return texts(module.getView()).contains("散步真的有用，我每天都走");
        });

        // the card's comment count on the dashboard follows
        main.onBackPressed();
        StartSession.waitFor(() -> texts(current(main).getView()).contains("1条评论"));
    }

    @Test
    public void shortcutBarEditedAndSaved() throws Exception {
        final MainActivity main = startMain("13900000208", 100);
        View dash = current(main).getView();
        // The kick-counter entry's label marks that the bar has loaded.
        StartSession.waitFor(() -> texts(dash).contains("胎动"));
        // the server's default bar: kicks, eat-or-not, recipes and the health check
        assertTrue(texts(dash).containsAll(Arrays.asList("能不能吃", "食谱", "健康检查")));
        dash.findViewById(R.id.shortcut_modify).performClick();
        // The request is kept so RESULT_OK can be delivered against its intent once the editor has
        // saved.
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ToolBarActivity.class.getName(), edit.intent.getComponent().getClassName());

        final ToolBarActivity bar = Robolectric.buildActivity(ToolBarActivity.class, edit.intent).setup().get();
        RecyclerView list = bar.findViewById(R.id.recyclerView);
        // The RecyclerView is measured and laid out by hand at 720×1280; without this it has no
        // child views and getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // "reset" puts back the pregnancy defaults; then save
        list.getChildAt(0).findViewById(R.id.reset).performClick();
        ((TitleBar) bar.findViewById(R.id.layout_header)).getRightSection().performClick();
        assertTrue(bar.isFinishing());
        // the defaults offer the kick counter among the tools to add
        assertTrue(Global.getToolbar().unSelectToolbars.contains(ToolBar.Kick));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(bar).getResultCode());

        // Polls the server's stored toolbar through a synchronous call until its selected ids are
        // exactly 4, 11, 3 and 101 in that order, since List.equals compares order as well as
        // contents.
        StartSession.waitFor(() -> {
            ToolbarInfo saved = KaishiApp.getApiService().getToolbar().execute().body();
            return saved.selectToolbars.equals(Arrays.asList(4L, 11L, 3L, 101L));
        });
        // The result carries no data; receiving it makes the dashboard reload the bar, which then
        // shows the tool whose label the wait checks for.
        Shadows.shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        StartSession.waitFor(() -> texts(current(main).getView()).contains("出门指南"));
    }

    @Test
    public void qrImageWithCouponCodeBindsTheCoupon() throws Exception {
        final MainActivity main = startMain("13900000308", 100);
        current(main).getView().findViewById(R.id.mZxingImage).performClick();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(main).getNextStartedActivityForResult();
        final SZxingScanActivity scanner = Robolectric.buildActivity(SZxingScanActivity.class, scan.intent).setup().get();

        // pick a photo holding the coupon's QR code
        scanner.findViewById(R.id.mPhotoImage).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(scanner).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "coupon.png");
        // A 400-pixel QR image of the coupon address is written as a PNG to the cache directory,
        // and its path goes back under the "file_extra" key, as the picker would return it.
        Bitmap code = SQRCodeEncoder.syncEncodeQRCode("https://api.solvonor.com/trade/coupon?id=1&sign=abc", 400);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("file_extra", photo.getPath()));
        // The scanner decodes the file, binds the coupon and finishes with RESULT_OK.
        StartSession.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        // Exactly one coupon must now be listed for this user, the one the scan bound.
        assertEquals(1, KaishiApp.getApiService().getCoupons(false, false, false, 0, 10).execute().body().size());

        // back on the dashboard the bound coupon is announced
        Shadows.shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("领取成功"));
        // the coupon's "去使用" opens its mall page
        android.widget.Button use = ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
        assertEquals("去使用", use.getText().toString());
        use.performClick();
        // Other screens can be started before the mall page, so recorded intents are skipped until
        // one targets WebViewActivity; those with no component are skipped too.
        StartSession.settle();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        while (page.getComponent() == null || !WebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = Shadows.shadowOf(main).getNextStartedActivity();
        }
        // The page address comes from the "url_extra" extra and is fetched from the test server to
        // check the coupon's offer text.
        assertTrue(fetch(page.getStringExtra("url_extra")).contains("母婴用品满100减20"));
    }

    @Test
    public void liveScanGoesOnAfterAForeignCode() throws Exception {
        final MainActivity main = startMain("13900000309", 100);
        current(main).getView().findViewById(R.id.mZxingImage).performClick();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // Camera permission is granted before the scanner is built, so the live preview and its
        // camera object are set up.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final SZxingScanActivity scanner = Robolectric.buildActivity(SZxingScanActivity.class, scan.intent).setup().get();

        // a code of another site is refused, then the coupon's code held up next is taken
        showCode(scanner, "https://example.com/coupon?id=1");
        StartSession.waitFor(() -> "无法识别".equals(ShadowToast.getTextOfLatestToast()));
        showCode(scanner, "https://api.solvonor.com/trade/coupon?id=1&sign=abc");
        StartSession.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
    }

    /** Hands the scanner's camera one preview frame (NV21) showing a QR code of the text. */
    private static void showCode(SZxingScanActivity scanner, String text) {
        // The camera is read from the scanner view's private field by reflection, since the frame
        // is delivered through that Camera's shadow.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mQRCodeView"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR side is the shorter preview side, so the whole code fits inside the frame.
        Bitmap code = SQRCodeEncoder.syncEncodeQRCode(text, Math.min(size.width, size.height));
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter
        // resolution; for a 640×480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; only the luma bytes are overwritten below, so the frame is
        // grey-scale.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // getPixel & 0xFF takes the blue channel; a black QR module gives 0 < 128 and
                // becomes luma 0, while everything else, including pixels outside the code,
                // becomes 255.
                boolean dark = x < code.getWidth() && y < code.getHeight() && (code.getPixel(x, y) & 0xFF) < 128;
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Robolectric hands the frame to the preview callback the scanner registered, as a real
        // camera would.
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The text the server answers at the URL. */
    public static String fetch(String url) throws Exception {
        // The response is closed by try-with-resources after the status is checked as 200 and the
        // body read as a string.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    @Test
    public void babySizeOfAnyWeekAndTheDaysNewsWithAnAudioCardThatPlays() throws Exception {
        // pregnancy day 180: week 25, between the sizes data.json lists for weeks 24 and 28
        final MainActivity main = startMain("13900000608", 100);
        final View dash = current(main).getView();
        StartSession.waitFor(() -> texts(dash).contains("胎教音乐：摇篮曲"));
        assertEquals("体重700.0克/身长31.9厘米", ((TextView) dash.findViewById(R.id.top_module_weight_and_height)).getText().toString());
        assertEquals("孕25周5天", ((TextView) dash.findViewById(R.id.top_module_week_and_day)).getText().toString());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.top_module_week_and_day).getVisibility());
        assertTrue(texts(dash).contains("孕中期怎么吃"));
        // the day's audio card plays the server's 2 s lullaby.wav through the MediaPlayService that MainActivity bound
        dash.findViewById(R.id.module_audio_progress_bt).performClick();
        // One second into the 2 s clip the player is PLAYING, the times read 00:01 of 00:02 and
        // the seek bar stands at 1/2 = 50.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MediaPlayService.PlayStatus.PLAYING, main.mMediaPlayBinder.getStatus());
        assertEquals("00:01", ((TextView) dash.findViewById(R.id.module_audio_progress_time_current)).getText().toString());
        assertEquals("00:02", ((TextView) dash.findViewById(R.id.module_audio_progress_time_total)).getText().toString());
        assertEquals(50, ((SeekBar) dash.findViewById(R.id.module_audio_progress_seekbar)).getProgress());
        // at its end the card resets
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MediaPlayService.PlayStatus.IDLE, main.mMediaPlayBinder.getStatus());
        assertEquals("00:00", ((TextView) dash.findViewById(R.id.module_audio_progress_time_total)).getText().toString());
        assertEquals(0, ((SeekBar) dash.findViewById(R.id.module_audio_progress_seekbar)).getProgress());
    }

    @Test
    public void dueDateReachedAsksWhetherTheBabyHasArrived() throws Exception {
        // the due date was yesterday and no baby is recorded
        final MainActivity main = startMain("13900000408", -1);
        StartSession.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(NewBabyFragment.class.getSimpleName()) != null);
        View prompt = main.getSupportFragmentManager().findFragmentByTag(NewBabyFragment.class.getSimpleName()).getView();
        assertTrue(texts(prompt).contains("预产期到了，宝宝出生了吗？"));
        prompt.findViewById(R.id.new_baby_yes).performClick();
        // Answering yes starts the baby gender selector.
        assertEquals(BabyGenderSelectorActivity.class.getName(), MainActivityTest.nextStarted(main));
    }

    @Test
    public void addDeviceOffersTheDopplerAndTheBand() throws Exception {
        final MainActivity main = startMain("13900000508", 100);
        // The add button starts the device list, which is built from the recorded intent without
        // checking its target.
        current(main).getView().findViewById(R.id.shortcut_add).performClick();
        Intent list = Shadows.shadowOf(main).getNextStartedActivity();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        devices.findViewById(R.id.shell_device_heart).performClick();
        // Each click records one intent, and getNextStartedActivity consumes them in order, so
        // each check sees the intent of the click just before it.
        assertEquals(HeartbeatActivity.class.getName(), Shadows.shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
        devices.findViewById(R.id.shell_device_band).performClick();
        assertEquals(BandActivity.class.getName(), Shadows.shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherOfTheDefaultCityWhenNoLocationFixComes() throws Exception {
        // These permissions let the dashboard ask for a location at all; both providers are then
        // enabled but no location is ever set on them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final MainActivity main = startMain("13900000708", 100);
        final View dial = current(main).getView().findViewById(R.id.weather_score);
        // Six seconds of main-looper time pass with no fix, so any wait for one runs out and the
        // default city is used.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the default city's (上海市) travel index of the day
        StartSession.waitFor(() -> {
            // The dial's private bean is read by reflection; it stays null until weather data
            // arrives, hence the null check before the progress value.
            CircleProgressViewV2.CircleBean shown = ReflectionHelpers.getField(dial, "mCircleBean");
            return shown != null && shown.progress == 80;
        });
    }
}
