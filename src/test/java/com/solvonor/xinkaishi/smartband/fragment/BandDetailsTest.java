package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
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

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import apphost.BandStandIn;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandDetailsTest {

    private static final String MAC = "C4:7F:51:0A:44:12";
    private Application app;
    private BandActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartSession.server();
        // The suffix is nanoTime modulo 900000 plus 100000, so a non-negative nanoTime gives six
        // digits from 100000 to 999999 and each run signs in as a new user.
        StartSession.signIn("13922" + (System.nanoTime() % 900000 + 100000));
        // Stores the signed-in user, fetched from the API, where app code reads it through Global.
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        BandStandIn band = BandStandIn.install(MAC);
        WristStrapInfo info = Global.getWristStrapInfo();
        info.bindingDevice = new BindingDevice(BandStandIn.NAME, MAC);
        info.getSettingInfos().put("bmiHeight", setting("bmiHeight", "162"));
        info.getSettingInfos().put("bmiWeight", setting("bmiWeight", "55"));
        Global.setWristStrapInfo(info);
        // what the band recorded: two walks after midnight and the night before
        band.addSteps(today(0, 5), 1200, 1800);
        band.addSteps(today(0, 40), 600, 1200);
        // Midnight minus 2 × 3600 × 1000 = 7,200,000 ms, so the first sleep chip falls at 22:00
        // the previous evening.
        long night = today(0, 0).getTime() - 2 * 3600 * 1000L;
        // Seventeen codes, one per chip, so the chips cover 16 ten-minute gaps.
        int[] phases = {11, 11, 12, 12, 11, 11, 12, 12, 11, 11, 11, 12, 11, 11, 11, 11, 1};
        for (int i = 0; i < phases.length; i++) {
            // Chip i starts i × 600,000 ms after 22:00, so the last chip (i = 16) is at 00:40.
            band.addSleepChip(new Date(night + i * 600 * 1000L), phases[i]);
        }
        // setup() drives the activity through create, start and resume, which triggers the app's
        // connection to the bound band.
        activity = Robolectric.buildActivity(BandActivity.class, new Intent(app, BandActivity.class)).setup().get();
        StartSession.waitFor(band::isConnected);
        StartSession.waitFor(() -> band.received.contains("AT+DATA"));
        // Advances the main looper's clock by four seconds so delayed posts run, and only then
        // waits for the version command.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StartSession.waitFor(() -> band.received.contains("BT+VER"));
        StartSession.settle();
    }

    private static SettingInfo setting(String key, String value) {
        SettingInfo s = new SettingInfo();
        s.key = key;
        s.value = value;
        return s;
    }

    /**
     * Uses the default time zone from Calendar.getInstance() and clears seconds and milliseconds,
     * so today(0, 0) is exactly local midnight.
     */
    private static Date today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private View page(Class<?> type) {
        // Returns null if no fragment was added under that tag, and then getView() throws, so call
        // this only after the page has been opened.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return f.getView();
    }

    private static String right(View row) {
        return ((TextView) row.findViewById(R.id.right_tv)).getText().toString();
    }

    @Test
    public void daysStepsAndWeeksTotal() throws Exception {
        // Each click is followed by settle() so the fragment transaction has finished before the
        // lookup.
        activity.findViewById(R.id.steps_detail).performClick();
        StartSession.settle();
        View detail = page(StepsDetailFragment.class);
        assertEquals("3000", ((TextView) detail.findViewById(R.id.steps_tv)).getText().toString());
        ViewGroup tabs = detail.findViewById(R.id.tab);
        // Selects the tab at index 2; its record rows must show the same 3000 as the day page,
        // with 30 in the duration row.
        tabs.getChildAt(2).performClick();
        StartSession.settle();
        assertEquals("3000", right(detail.findViewById(R.id.steps_record_steps)));
        assertEquals("30", right(detail.findViewById(R.id.steps_activity_duration)));
    }

    @Test
    public void nightsSleepPhases() throws Exception {
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switches the pager to the page that holds the sleep card before its detail button is
        // clicked.
        StartSession.settle();
        activity.findViewById(R.id.sleep_detail).performClick();
        StartSession.settle();
        View detail = page(SleepDetailFragment.class);
        // Each sleep row has two number fields, right_tv_1 and right_tv_2, and they are checked
        // separately.
        assertEquals("50", ((TextView) detail.findViewById(R.id.sleep_record_deep).findViewById(R.id.right_tv_2)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.sleep_record_light).findViewById(R.id.right_tv_1)).getText().toString());
        assertEquals("50", ((TextView) detail.findViewById(R.id.sleep_record_light).findViewById(R.id.right_tv_2)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.sleep_record_total).findViewById(R.id.right_tv_1)).getText().toString());
    }
}
