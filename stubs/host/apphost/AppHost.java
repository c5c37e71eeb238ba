/*
 * The host program: Robolectric stands in for the Android device. This class is not a test; the
 * README's start command runs it (mvn test -Dtest=AppHost). It starts the API server stand-in,
 * launches the app's launcher activity, follows the screens the app starts by itself (on a first
 * run it taps the intro's "enter" button, as a user would; on the main screen it closes the pop-up
 * ad and taps the first-use tips away, as a new user does), and writes
 * what the last screen shows under target/start/: its visible texts (screen.txt) and a PNG drawn
 * in NATIVE graphics mode (screen.png). With -Dstart.phone=<phone> it first signs that phone in on
 * the server with an SMS code, as the login screen does, so the start goes past the login; with
 * -Dstart.week=<week> as well, that user is pregnant in that week and the start reaches the main
 * screen.
 */
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.introduction.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            String phone = System.getProperty("start.phone", "");
            if (!phone.isEmpty()) {
                com.solvonor.xinkaishi.bean.user.User me = StartSession.signIn(phone);
                String week = System.getProperty("start.week", "");
                if (!week.isEmpty()) {
                    // pregnant in that week, saved as the due-date screen saves it
                    me.getUserInfo().setDueDate(System.currentTimeMillis()
                            + (280 - Integer.parseInt(week) * 7) * 24L * 3600 * 1000);
                    me.procreateStatus = com.solvonor.xinkaishi.bean.user.ProcreateStatus.pregnant;
                    com.solvonor.xinkaishi.app.KaishiApp.getApiService().updateProfile(me).execute();
                    com.solvonor.xinkaishi.util.Global.setMe(
                            com.solvonor.xinkaishi.app.KaishiApp.getApiService().me().execute().body());
                }
            }
            Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int hop = 0; hop < 6; hop++) {
                StartSession.settle();
                Intent next = Shadows.shadowOf(current).getNextStartedActivity();
                if (next == null && current instanceof IntroActivity) {
                    // the intro waits for the user: swipe to its last page and tap "enter"
                    pressIntroEnter((IntroActivity) current);
                    next = Shadows.shadowOf(current).getNextStartedActivity();
                }
                if (next == null || next.getComponent() == null) {
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
            }
            StartSession.settle();
            if (current instanceof com.solvonor.xinkaishi.activity.MainActivity) {
                dismissFirstUseLayers(current);
            }
            write(current);
        } finally {
            server.stop();
        }
    }

    private static void pressIntroEnter(IntroActivity intro) throws Exception {
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        StartSession.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.intro_enter);
            if (enter != null && enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
                StartSession.settle();
                return;
            }
        }
    }

    /** As a new user does before reading the dashboard: closes the pop-up ad and taps the first-use tips away. */
    private static void dismissFirstUseLayers(Activity main) throws Exception {
        ViewGroup pop = main.findViewById(R.id.main_pop_ad_layout);
        if (pop.getVisibility() == View.VISIBLE && pop.getChildCount() > 1) {
            pop.getChildAt(1).performClick(); // its close button
        }
        ViewGroup content = main.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        if (content.getChildCount() > 1 && top.isClickable()) {
            top.performClick(); // the tips mask, over the whole window
        }
        StartSession.settle();
    }

    private static void write(Activity activity) throws Exception {
        File dir = new File(System.getProperty("start.dir", "target/start"));
        dir.mkdirs();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        try (PrintWriter w = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            w.println("screen: " + activity.getClass().getName());
            for (String t : texts) {
                w.println(t);
            }
        }
        System.out.println("start: " + activity.getClass().getName() + " -> " + dir.getAbsolutePath());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (h != null && h.length() > 0) {
                out.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
