/*
 * Robolectric tests of MainActivity. Each test signs in through StartSession, updates the profile
 * with synchronous Retrofit execute calls, and builds MainActivity from the intent that
 * ActionDomain.getFirstPageAction returns. Because network replies and fragment changes land
 * asynchronously, checks poll with StartSession.waitFor. Started screens are read from
 * Robolectric's queues of started intents, and the shown tab from the fragment in
 * main_fragment_container. The static helpers cover sign-in, reading visible texts, clicking by
 * text, and routing one ActionItem.
 */
package com.solvonor.xinkaishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.dashboard.DashboardFragment;
import com.solvonor.xinkaishi.activity.community.thread.main.CommunityFragment;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.activity.journal.JournalActivity;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;
import com.solvonor.xinkaishi.activity.mall.MallFragment;
import com.solvonor.xinkaishi.activity.my.main.ProfileFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutritionFragment;
import com.solvonor.xinkaishi.activity.tools.ContractionsActivity;
import com.solvonor.xinkaishi.activity.tools.PregnancyCheckActivity;
import com.solvonor.xinkaishi.activity.tools.SexDetectionMainActivity;
import com.solvonor.xinkaishi.activity.tools.ToolBPDActivity;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.activity.healthycheck.HealthyCheckActivity;
import com.solvonor.xinkaishi.activity.inbox.InboxFragment;
import com.solvonor.xinkaishi.activity.my.score.ScoreActivity;
import com.solvonor.xinkaishi.activity.webview.AdWebViewActivity;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.advertisement.AdType;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailsPhonePwdAtcivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import apphost.StartSession;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main shell: launcher to MainActivity, its tabs, the baby menu and the action-item routing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Signs the phone in and saves a due date daysToDue days ahead, as DueDateActivity does. */
    public static void pregnantUser(String phone, int daysToDue) throws Exception {
        // The server call comes first, then the sign-in, because the profile update below needs a
        // signed-in user.
        StartSession.server();
        StartSession.signIn(phone);
        User user = Global.getMe();
        // 24L makes the product a long. For 100 days it is 8,640,000,000 ms, which would overflow
        // int arithmetic.
        user.getUserInfo().setDueDate(System.currentTimeMillis() + daysToDue * 24L * 3600 * 1000);
        // Clearing the current baby alongside setting pregnant makes the saved profile a pregnancy
        // without a child.
        user.setCurrentBaby(null);
        user.procreateStatus = ProcreateStatus.pregnant;
        Response<User> r = KaishiApp.getApiService().updateProfile(user).execute();
        assertTrue(r.isSuccessful());
        // Global keeps the server's copy of the user, so later reads match what was stored.
        Global.setMe(r.body());
    }

    @Test
    public void launcherTakesPregnantUserToDashboard() throws Exception {
        pregnantUser("13800000024", 100);
        // With the intro marked as read, the splash screen goes straight to MainActivity, as the
        // assertion below checks.
        Global.setReadIntroVersionCode();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the splash screen's own intent, so it gets the same extras.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The dashboard is attached asynchronously, so this polls until it is the fragment in the
        // container.
        StartSession.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof DashboardFragment);
        final Fragment dash = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // pregnancy day 180: the card of days 98-195, and 100 days to go
        StartSession.waitFor(() -> texts(dash.getView()).contains("孕中期可以每天散步30分钟，或在指导下做孕妇瑜伽。"));
        // The countdown shows the 100 days given to pregnantUser.
        assertTrue(texts(dash.getView()).contains("距离预产期还有100天"));
    }

    /** MainActivity as ActionDomain.getFirstPageAction starts it, once the dashboard is shown. */
    public static MainActivity startMain(String phone, int daysToDue) throws Exception {
        pregnantUser(phone, daysToDue);
        Intent intent = ActionDomain.getFirstPageAction(RuntimeEnvironment.getApplication());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Both the fragment and its view must exist; settle then lets pending work finish before
        // the caller makes its checks.
        StartSession.waitFor(() -> current(main) instanceof DashboardFragment && current(main).getView() != null);
        StartSession.settle();
        return main;
    }

    @Test
    public void newUsersPopupAdOpensItsPage() throws Exception {
        final MainActivity main = startMain("13800000524", 100);
        final ViewGroup pop = main.findViewById(R.id.main_pop_ad_layout);
        // The popup ad for a new user appears only after its data arrives, so this waits until it
        // is visible.
        StartSession.waitFor(() -> pop.getVisibility() == View.VISIBLE);
        // the ad's picture
        pop.getChildAt(0).performClick();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        // Skips other started intents, including implicit ones without a component, until the ad
        // page appears.
        while (page.getComponent() == null || !AdWebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = Shadows.shadowOf(main).getNextStartedActivity();
        }
        // The ad page's URL is fetched, and its content must belong to the new-user offer.
        assertTrue(com.solvonor.xinkaishi.activity.dashboard.DashboardFragmentTest.fetch(page.getStringExtra("url_extra")).contains("新用户专享礼包"));

        // a product ad with a link opens the product's page
        ActivityInfo product = new ActivityInfo();
        product.type = AdType.Product;
        product.activityLinkUrl = "http://127.0.0.1:18080/static/welcome.html";
        // Calls the ad handler directly with a hand-built product ad, without any server data.
        main.onAdsClick(product);
        page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(product.activityLinkUrl, page.getStringExtra("url_extra"));
    }

    @Test
    public void bandUserStartsOnMallWithTheBandScreen() throws Exception {
        StartSession.server();
        StartSession.signIn("13800000424");
        // the band choice of the life-stage chooser (ProCreateStatusChooseActivity.onChooseALP)
        User user = Global.getMe();
        // Sets the band flag that the life-stage chooser would set, and saves it so the first-page
        // action reflects it.
        user.isAllianzUser = 1;
        Response<User> r = KaishiApp.getApiService().updateProfile(user).execute();
        Global.setMe(r.body());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                ActionDomain.getFirstPageAction(RuntimeEnvironment.getApplication())).setup().get();
        // The band screen starts during setup, before the mall tab is checked.
        assertEquals(BandActivity.class.getName(), nextStarted(main));
        StartSession.waitFor(() -> current(main) instanceof MallFragment && current(main).isResumed());
        // In this mode the health entry replaces the dashboard entry in the bottom bar, and
        // clicking it opens the band screen again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_health).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_dashboard).getVisibility());
        main.findViewById(R.id.nav_health).performClick();
        assertEquals(BandActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void userWithoutPhoneIsAskedToBindOne() throws Exception {
        StartSession.server();
        // a QQ sign-up has no phone
        Response<User> qq = KaishiApp.getApiService().registerByQQ(
                new LoginRequest("qq-openid-0024", "qq-token", LoginRequest.AccountType.QQ)).execute();
        // A QQ registration gives an account without a phone. Token, cookie and user are then
        // stored in the same order as the WeChat login does.
        Global.setOAuthToken(qq.body().getUserPrivateInfo().getToken());
        Global.storeUcnCookie(qq);
        Global.setMe(qq.body());
        User user = Global.getMe();
        // 100L keeps the arithmetic in long: 8,640,000,000 ms, or 100 days.
        user.getUserInfo().setDueDate(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);
        user.procreateStatus = ProcreateStatus.pregnant;
        Global.setMe(KaishiApp.getApiService().updateProfile(user).execute().body());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                ActionDomain.getFirstPageAction(RuntimeEnvironment.getApplication())).setup().get();
        // (the version check's update offer may show too)
        final View[] dialog = new View[1];
        StartSession.waitFor(() -> {
            // Other dialogs that may be open are passed over; only a showing dialog with the
            // bind-phone text is taken.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("为了账号安全，请先绑定手机号")) dialog[0] = d.getWindow().getDecorView();
            }
            return dialog[0] != null;
        });
        clickText(dialog[0], "去绑定");
        assertEquals(ProfileDetailsPhonePwdAtcivity.class.getName(), nextStarted(main));
    }

    /**
     * Depth-first search for a TextView with exactly this text, using contentEquals so styled text
     * matches too. If a match's performClick returns false, the search goes on to later views.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    public static String nextStarted(MainActivity main) {
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started since the last read of the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        final MainActivity main = startMain("13800000124", 100);
        // Pairs each bottom-bar id with the fragment its tab should show; the dashboard comes
        // last, so the run ends on the starting tab.
        Object[][] tabs = {
                {R.id.nav_mall, MallFragment.class},
                {R.id.nav_community, CommunityFragment.class},
                {R.id.nav_profile, ProfileFragment.class},
                {R.id.nav_dashboard, DashboardFragment.class},
        };
        for (final Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            // The lambda reads the loop's final tab; the tab must be both shown and resumed.
            StartSession.waitFor(() -> ((Class<?>) tab[1]).isInstance(current(main)) && current(main).isResumed());
        }
    }

    @Test
    public void babyMenuOpensEachTool() throws Exception {
        final MainActivity main = startMain("13800000224", 100);
        // Pairs each button of the baby menu with the screen it must start.
        Object[][] tools = {
                {R.id.baby_menu_band_button, BandActivity.class},
                {R.id.baby_menu_journal_button, JournalActivity.class},
                {R.id.baby_menu_heartbeat_button, HeartbeatActivity.class},
                {R.id.contractions_button, ContractionsActivity.class},
                {R.id.sex_determination_button, SexDetectionMainActivity.class},
                {R.id.b_ultrasonic_button, ToolBPDActivity.class},
                {R.id.kicktracker_button, KicktrackerActivity.class},
                {R.id.pregnancy_check_button, PregnancyCheckActivity.class},
        };
        View menu = main.findViewById(R.id.baby_menu_buttons);
        for (Object[] tool : tools) {
            // The menu is opened again before every tool, because each click closes it.
            main.findViewById(R.id.nav_baby).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            main.findViewById((Integer) tool[0]).performClick();
            assertEquals(((Class<?>) tool[1]).getName(), nextStarted(main));
            // Lets main-looper work up to one second ahead run, so that the hide can be checked.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, menu.getVisibility());
        }
        // the nutrition tools open the nutrition screen on their tab: recipes 0, nutrients 1, can-eat 2
        int[] nutrition = {R.id.recipes_button, R.id.nutrition_button, R.id.caneat_button};
        // The loop index is also the pager page expected for that button.
        for (int tab = 0; tab < nutrition.length; tab++) {
            main.findViewById(R.id.nav_baby).performClick();
            main.findViewById(nutrition[tab]).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StartSession.waitFor(() -> current(main) instanceof NutritionFragment && current(main).isResumed());
            assertEquals(tab, ((ViewPager) current(main).getView().findViewById(R.id.nutrient_view_pager)).getCurrentItem());
        }
    }

    /** The intent ActionDomain.handleAction starts for an item of this type while the app runs. */
    static Intent routed(ActionItem item) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Draining the application's queue first ensures that the intent read after handleAction
        // is the one it started.
        while (app.getNextStartedActivity() != null) {
            // what the screens started before
        }
        new ActionDomain().handleAction(RuntimeEnvironment.getApplication(), item);
        // Null when handleAction starts no screen for the item.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ActionItem item(ActionTypeEnum type) {
        ActionItem item = new ActionItem();
        item.setType(type);
        return item;
    }

    @Test
    public void everyMappedActionItemOpensItsScreen() throws Exception {
        ActivityController<MainActivity> controller;
        StartSession.server();
        pregnantUser("13800000324", 100);
        controller = Robolectric.buildActivity(MainActivity.class,
                ActionDomain.getFirstPageAction(RuntimeEnvironment.getApplication())).setup();
        final MainActivity main = controller.get();
        // Marks the app as running, which the routing for tab types needs in order to send its
        // intents to MainActivity.
        SplashActivity.STARTED = true;

        Map<ActionTypeEnum, Class<?>> screens = new LinkedHashMap<>();
        screens.put(ActionTypeEnum.Journal, JournalActivity.class);
        screens.put(ActionTypeEnum.WriteJournal, JournalActivity.class);
        screens.put(ActionTypeEnum.KickTracker, KicktrackerActivity.class);
        screens.put(ActionTypeEnum.Heartbeat, HeartbeatActivity.class);
        screens.put(ActionTypeEnum.CommunityThread, ThreadActivity.class);
        screens.put(ActionTypeEnum.Fans, PeopleHomepageActivity.class);
        screens.put(ActionTypeEnum.Invite, PeopleHomepageActivity.class);
        screens.put(ActionTypeEnum.Score, ScoreActivity.class);
        screens.put(ActionTypeEnum.BornHealthyCheck, HealthyCheckActivity.class);
        screens.put(ActionTypeEnum.BabyHealthyCheck, HealthyCheckActivity.class);
        screens.put(ActionTypeEnum.PregnancyHealthyCheck, HealthyCheckActivity.class);
        screens.put(ActionTypeEnum.PrenatalExamination, PregnancyCheckActivity.class);
        screens.put(ActionTypeEnum.Topic, TopicMainActivity.class);
        screens.put(ActionTypeEnum.URL, WebViewActivity.class);
        screens.put(ActionTypeEnum.Product, WebViewActivity.class);
        // these are shown inside MainActivity
        Map<ActionTypeEnum, Class<?>> tabs = new LinkedHashMap<>();
        tabs.put(ActionTypeEnum.EatOrNot, NutritionFragment.class);
        tabs.put(ActionTypeEnum.Community, CommunityFragment.class);
        tabs.put(ActionTypeEnum.RecipeRecommend, NutritionFragment.class);
        tabs.put(ActionTypeEnum.Mall, MallFragment.class);
        tabs.put(ActionTypeEnum.ToHomeFirstMenu, DashboardFragment.class);
        tabs.put(ActionTypeEnum.HeartCoin, DashboardFragment.class);
        tabs.put(ActionTypeEnum.Coupon, DashboardFragment.class);
        tabs.put(ActionTypeEnum.text, DashboardFragment.class);

        // Every enum value is checked. A type listed in neither map must start nothing, so a newly
        // added type fails until it is listed.
        for (ActionTypeEnum type : ActionTypeEnum.values()) {
            ActionItem item = item(type);
            // Each item carries an id, a URL, a coupon id and an alert text, so any type that
            // needs one of these has it.
            item.objId = "1";
            item.setUrl("http://127.0.0.1:18080/static/page.html");
            item.couponId = "1";
            item.alter = "恭喜获得心币";
            Intent intent = routed(item);
            if (screens.containsKey(type)) {
                assertEquals(type.name(), screens.get(type).getName(), intent.getComponent().getClassName());
            } else if (tabs.containsKey(type)) {
                assertEquals(type.name(), MainActivity.class.getName(), intent.getComponent().getClassName());
                // newIntent delivers the routed intent to the running MainActivity, as onNewIntent
                // would, and the test then waits for the tab to change.
                controller.newIntent(intent);
                final Class<?> tab = tabs.get(type);
                StartSession.waitFor(() -> tab.isInstance(current(main)) && current(main).isResumed());
            } else {
                // Tools, NoneLink, NewThread, RefreshDueDate, RefreshAddBaby: no screen
                assertNull(type.name(), intent);
            }
        }
        // the coupon push bound coupon group 1 for the user; the text push opened the inbox
        assertEquals(1, KaishiApp.getApiService().getCoupons(false, false, false, 0, 10).execute().body().size());
        // The inbox is looked up by its class's simple name, used as the fragment tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(InboxFragment.class.getSimpleName()));
    }

    /** The texts a user sees under the view. */
    public static List<String> texts(View v) {
        // Texts are collected depth-first, in child order.
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree; the parents of
        // the starting view are not checked.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only texts a user could read.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
