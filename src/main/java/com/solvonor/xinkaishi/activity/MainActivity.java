/*
 * Hosts the main screen: a nav bar drives one main fragment container, while a top container and
 * an image preview container stack detail fragments over it. On creation it schedules local
 * notifications, fetches the current user and, on most outcomes, builds the first fragment, or
 * defers that to onResume if the activity was stopped meanwhile; it also binds a media-play
 * service. Fragment and view callbacks arrive through the implemented listener interfaces and
 * either start activities, often for results handled in onActivityResult, or reach fragments
 * looked up by their class-simple-name tag. Retrofit calls are collected so onDestroy can cancel
 * them, and the last added, updated or deleted thread fields hold one-slot results that community
 * screens read back.
 */
package com.solvonor.xinkaishi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.ad.AdvertiseLayout;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiAlertDialog;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.NavBar;
import com.solvonor.xinkaishi.activity.base.view.PopAdLayout;
import com.solvonor.xinkaishi.activity.base.view.listener.OnAdStatusChangeListener;
import com.solvonor.xinkaishi.activity.base.view.listener.OnWebIntentClickListener;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.thread.main.CommunityFragment;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendLayout;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendListActivity;
import com.solvonor.xinkaishi.activity.community.thread.newpost.NewThreadActivity;
import com.solvonor.xinkaishi.activity.dashboard.DashboardFragment;
import com.solvonor.xinkaishi.activity.dashboard.ModuleFragment;
import com.solvonor.xinkaishi.activity.dashboard.module.ActionBtnModule;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.activity.inbox.InboxFragment;
import com.solvonor.xinkaishi.activity.inbox.InboxMessageFragment;
import com.solvonor.xinkaishi.activity.inbox.InboxPageView;
import com.solvonor.xinkaishi.activity.inbox.InboxTextMessageFragment;
import com.solvonor.xinkaishi.activity.journal.JournalActivity;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;
import com.solvonor.xinkaishi.activity.login.LoginActivity;
import com.solvonor.xinkaishi.activity.mall.MallFragment;
import com.solvonor.xinkaishi.activity.my.duedate.DueDateActivity;
import com.solvonor.xinkaishi.activity.my.main.ProfileFragment;
import com.solvonor.xinkaishi.activity.my.procreate.BabyGenderSelectorActivity;
import com.solvonor.xinkaishi.activity.my.procreate.FromScreenEnum;
import com.solvonor.xinkaishi.activity.my.profile.NewBabyFragment;
import com.solvonor.xinkaishi.activity.my.profile.ProfileBabyDetailsFragment;
import com.solvonor.xinkaishi.activity.my.profile.ProfileBabyFragment;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailsPhonePwdAtcivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileSettingsAboutUsFragment;
import com.solvonor.xinkaishi.activity.my.profile.ProfileSettingsFragment;
import com.solvonor.xinkaishi.activity.my.save.ProfileSavesFragment;
import com.solvonor.xinkaishi.activity.my.save.ProfileSavesThreadsView;
import com.solvonor.xinkaishi.activity.my.score.ScoreActivity;
import com.solvonor.xinkaishi.activity.my.score.ScoreDetailsActivity;
import com.solvonor.xinkaishi.activity.nutrition.AdviceDetailsFragment;
import com.solvonor.xinkaishi.activity.nutrition.AdviceFragment;
import com.solvonor.xinkaishi.activity.nutrition.AdviceListFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutrientDetailActivity;
import com.solvonor.xinkaishi.activity.nutrition.NutritionAdviceDetailsFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutritionAdviceFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutritionFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutritionNutrientFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.activity.nutrition.NutritionSearchFragment;
import com.solvonor.xinkaishi.activity.nutrition.RecipeActivity;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.app.market.MarketPreferences;
import com.solvonor.xinkaishi.app.market.MarketUtil;
import com.solvonor.xinkaishi.app.service.MediaPlayService;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.CouponBindReq;
import com.solvonor.xinkaishi.bean.CouponGroupResult;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.ShareAppBean;
import com.solvonor.xinkaishi.bean.WeeklyNotificationResponse;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfoList;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryAlike;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryAll;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryList;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.AppUpdate;
import com.solvonor.xinkaishi.domain.LocationDomain;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.domain.push.JiGuangUtil;
import com.solvonor.xinkaishi.net.DownloadUtil;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.util.AdUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.ExifUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the listener interfaces of the fragments and views it hosts, so their callbacks land
 * here. Changing a method signature in any of those interfaces requires the matching override
 * below. Most overrides find their target fragment with findFragmentByTag and the class simple
 * name, which works because every transaction here registers fragments under exactly that tag.
 */
public class MainActivity extends KaishiActivity implements ActionBtnModule.ActionListener, CommunityFragment.OnFragmentInteractionListener, CommunityThreadsView.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener, ProfileBabyFragment.OnFragmentInteractionListener, ProfileBabyDetailsFragment.OnFragmentInteractionListener, ProfileSavesThreadsView.OnFragmentInteractionListener, ProfileSettingsFragment.OnFragmentInteractionListener, InboxPageView.OnFragmentInteractionListener, InboxMessageFragment.OnFragmentInteractionListener, NutritionRecommendationFragment.OnFragmentInteractionListener, NutritionNutrientFragment.OnFragmentInteractionListener, NutritionAdviceFragment.OnFragmentInteractionListener, NutritionFragment.OnFragmentInteractionListener, NutritionSearchFragment.OnFragmentInteractionListener, NewBabyFragment.OnFragmentInteractionListener, AdviceListFragment.OnFragmentInteractionListener, AdviceDetailsFragment.OnFragmentInteractionShareListener, ImageFragment.OnFragmentInteractionListener, OnAdStatusChangeListener, AdvertiseLayout.AdsClickListener, RecommendLayout.OnRecommendListClickListener, OnWebIntentClickListener, CommunityThreadsView.OnThreadScrollListener, MallFragment.OnFragmentInteractionListener, DashboardFragment.DashBoardDayChangeListener {

    private static final String TAG = "MainActivity";
    /**
     * Bundle key written by onSaveInstanceState only while callRecreate is true, and read by start
     * on a restored launch to set nav index 5 instead of leaving the restored state alone.
     */
    private static final String RECREATE_KEY = "recreate_key";
    /**
     * Public so other code can set it before the activity is recreated; it has no effect unless
     * onSaveInstanceState runs while it is true.
     */
    public boolean callRecreate = false;

    /**
     * Public so hosted fragments can reach the nav bar; setActive, getActive and
     * revertToLastActive on it are how this class tracks which tab goes with the fragment in the
     * main container.
     */
    public NavBar mNavBar;

    /**
     * Full-screen background image behind the fragments; swapped only through setBackground.
     */
    private ImageView mBackground;

    /**
     * Pop-up ad overlay; it is filled by setPopAd, hidden by back presses and by onBindPhoneClick,
     * and its attach and detach callbacks show or hide the suspension ad.
     */
    private PopAdLayout mPopAdLayout;
    /**
     * Floating suspension ad; it is shown only when the main fragment is the dashboard or profile,
     * and it is hidden and shown with animation while lists scroll.
     */
    private AdvertiseLayout mSuspension;

    /**
     * Cached by the getters below so the same instance is pushed again when the tab is revisited;
     * the nutrition fragment is not cached and is rebuilt on each request.
     */
    private DashboardFragment mDashboardFragment;
    private ProfileFragment mProfileFragment;
    private CommunityFragment mCommunityFragment;
    /**
     * Every Retrofit call this class enqueues directly is appended here and cancelled in
     * onDestroy, so responses cannot reach fragments after the activity is gone.
     */
    private ArrayList<Call<?>> callsList = new ArrayList<>();
    /**
     * Progress dialog for the belly picture upload; it is created when that result arrives and
     * dismissed in the upload response callback.
     */
    private ProgressDialog dialog;

    /**
     * The three last-thread fields form one slot: each setter below stores its thread and nulls
     * the other two, so at most one of them is non-null at a time.
     */
    private CommunityThreadDetails mLastAddedThread;
    private CommunityThreadDetails mLastUpdatedThread;
    private CommunityThreadDetails mLastDeletedThread;

    /**
     * Kept separately from the one-slot thread fields; setting these never clears the added,
     * updated or deleted thread.
     */
    private CommunityThreadDetails mLastUnsavedThread;
    private Recipe mLastUnsavedRecipe;

    /**
     * Makes getAds request ads only once per activity instance even though onAdLoad can call it
     * repeatedly.
     */
    private boolean hasShowAd;

    /**
     * While this dialog is showing, onBackPressed does nothing; a successful phone validation
     * result with request code 111 cancels it.
     */
    private KaishiAlertDialog mBindPhoneNumberAlertDialog;

    /**
     * Set when the user response arrives after onStop, so onResume runs start with savedBundle
     * instead of committing fragments while the activity is stopped.
     */
    private boolean launchFragments;
    /**
     * Set in onStop and cleared in onResume or by the user callback, which consumes it to decide
     * whether to defer start.
     */
    private boolean activityStopped;
    private Bundle savedBundle;
    /**
     * Built once with the application context in onCreate.
     */
    private Toast locationFailToast;
    private Toast locationNotOpenToast;

    /**
     * Assigned when the MediaPlayService connection comes up and nulled on disconnect; callers
     * check for null before calling stopPlay.
     */
    public MediaPlayService.MediaPlayBinder mMediaPlayBinder;

    /**
     * 位置变化监听
     */
    private BroadcastReceiver locationBroadcastReceiver;
    /**
     * Lazily created by getMallFragment and reused for later pushes.
     */
    private MallFragment mMallFragment;

    /**
     * Order matters here: views must be found before the user callback can call start, which reads
     * mNavBar, and executeIntentAction runs after all requests are enqueued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout that supplies the main, top and image preview fragment containers
        // used by every transaction in this class.
        setContentView(R.layout.activity_main);

        findViews();

        // Schedules two community notifications with delays from Util.calculateTimeDifference(3)
        // and (1); the trailing numbers are the ids they are scheduled under, so rescheduling with
        // the same id replaces rather than duplicates.
        Util.scheduleCommunityNotification(KaishiApp.context, Util.calculateTimeDifference(3), 303);
        Util.scheduleCommunityNotification(KaishiApp.context, Util.calculateTimeDifference(1), 404);
        // Requests the content for the weekly notification; the alarm itself is set only when that
        // request succeeds.
        scheduleWeeklyNotification();

        //cancel the previous notification of pregnancy
        Util.cancelPregnancy(KaishiApp.context);
        // Cancelling first, then scheduling, leaves a single pending pregnancy notification on
        // every launch.
        Util.schedulePregnancyNotification(KaishiApp.context);
        // A last-accessed time of 0 means the journal and nutrition screens were never opened, so
        // reminders are set: 7 × 86,400,000 ms = 604,800,000 ms for the journal and 5 days =
        // 432,000,000 ms for nutrition.
        if (Global.getJournalLastAccessedTime() == 0) {Util.scheduleJournalNotification(KaishiApp.context, 7 * AlarmManager.INTERVAL_DAY);}
        if (Global.getNutritionLastAccessedTime() == 0) {Util.scheduleNutritionNotification(KaishiApp.context, 5 * AlarmManager.INTERVAL_DAY);}

        // Fetches the current user; the response decides between sending the user to login and
        // building the main screen.
        Call<UserDetails> meCall = KaishiApp.getApiService().me();

        /**
         * get Me info
         */
        meCall.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                if (response.isSuccessful()) {
                    // A successful response with a null user is handled like a 401: stored cookie,
                    // token and user are cleared and the login screen replaces this activity.
                    final UserDetails wrapper = response.body();
                    final User user = wrapper.user;
                    if (user == null) {
                        Global.clearUcnCookie();
                        Global.clearOAuthToken();
                        Global.deleteMe();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    } else {
                        // Stores the user before start runs so fragments created next can read it
                        // from Global.
                        Global.setMe(wrapper);

                        KaishiApp.getEventTracker().trackUser(wrapper);

                        // Enables push delivery and registers the user id as the push alias and
                        // tags.
                        JiGuangUtil.setPushEnable(getApplication());
                        JiGuangUtil.setAliasAndTags(MainActivity.this, user.getId());

                        // If onStop ran before this response arrived, committing fragments now
                        // could happen while stopped, so the bundle is saved and onResume calls
                        // start later.
                        if (activityStopped) {
                            activityStopped = false;
                            launchFragments = true;
                            savedBundle = savedInstanceState;
                        } else start(savedInstanceState);

                        // Prompts only when the stored phone is empty and the server asks for
                        // binding with needBindPhone == 1; the dialog is not cancelable, so only
                        // its button or a result with code 111 closes it.
                        if (TextUtils.isEmpty(user.getUserPrivateInfo().getPhone()) && wrapper.needBindPhone == 1) {
                            KaishiAlertDialog.Builder builder = new KaishiAlertDialog.Builder(MainActivity.this);
                            mBindPhoneNumberAlertDialog = builder
                                    .create()
                                    .setBody(R.string.bind_phone_number_alert_text)
                                    .setPositiveButton(R.string.bind_phone_number_alert_ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onBindPhoneClick();
                                        }
                                    }, false);
                            mBindPhoneNumberAlertDialog.setCancelable(false);
                            mBindPhoneNumberAlertDialog.show();
                        }

                        // Band info is fetched only until one successful response has been stored,
                        // because success marks the stored copy as initialized.
                        WristStrapInfo info = Global.getWristStrapInfo();
                        if(!info.isInitialized){
                            Call<WristStrapInfo> WristStrapInfoCall = KaishiApp.getApiService().getWristStrapInfo();
                            WristStrapInfoCall.enqueue(new KaishiCallback<WristStrapInfo>(mCallList, MainActivity.this,true) {
                                @Override
                                protected void success(Response<WristStrapInfo> response) {
                                    if (response.isSuccessful()) {
                                        WristStrapInfo info=response.body();
                                        // Setting isInitialized before storing is what stops later
                                        // launches from repeating this request.
                                        info.isInitialized=true;
                                        Global.setWristStrapInfo(info);
                                        // Broadcast to tell any listening band screen that fresh
                                        // info is stored.
                                        Intent intent=new Intent("action_band_get_info");
                                        sendBroadcast(intent);
                                        // setConnection is guarded to API 18 (JELLY_BEAN_MR2) and
                                        // above on both branches, since Bluetooth LE needs that
                                        // level.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                            KaishiApp.context.setConnection();
                                        }
                                    }
                                }

                                // Left empty because these background calls never show a progress
                                // view.
                                @Override
                                protected void dismissProgress() {

                                }
                            });
                        }else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                KaishiApp.context.setConnection();
                            }
                        }
                        // Stores the share configuration for later share screens; failures leave
                        // the previous stored value in place.
                        KaishiApp.getApiService().getShareMap().enqueue(new KaishiCallback<ShareAppBean>(mCallList,MainActivity.this,true) {
                            @Override
                            protected void success(Response<ShareAppBean> response) {
                                if(response.isSuccessful()){
                                    Global.setShareAppBean(response.body());
                                }
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }
                } else if (response.code() == 401) {
                    Global.clearUcnCookie();
                    Global.clearOAuthToken();
                    Global.deleteMe();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    if (activityStopped) {
                        activityStopped = false;
                        launchFragments = true;
                        savedBundle = savedInstanceState;
                    } else start(savedInstanceState);
                }
            }

            // Only logs; the first fragment can still appear because executeIntentAction, called
            // from onCreate, ends with start(null).
            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                Logging.e(t.getMessage());
            }
        });

        callsList.add(meCall);

        // Categories are fetched only when the cache is empty; the server list is framed with an
        // "all" entry first and an "alike" entry last, so [A, B] is stored as [All, A, B, Alike].
        if (Global.getCommunityCategoriesWithoutSort().isEmpty()) {
            Call<CommunityCategoryList> getCommunityCategoriesCall = KaishiApp.getApiService().getCommunityCategories();
            getCommunityCategoriesCall.enqueue(new Callback<CommunityCategoryList>() {
                @Override
                public void onResponse(Call<CommunityCategoryList> call, Response<CommunityCategoryList> response) {
                    if (response.isSuccessful()) {
                        CommunityCategoryList categories = response.body();
                        if (null != categories && null != categories.getCategoryList()) {
                            categories.getCategoryList().add(0, new CommunityCategoryAll());
                            categories.getCategoryList().add(new CommunityCategoryAlike());
                            Global.setCommunityCategories(categories.getCategoryList());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommunityCategoryList> call, Throwable t) {
                }
            });
            callsList.add(getCommunityCategoriesCall);
        }

        // The version check runs only on a fresh launch, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            AppUpdate appUpdate = AppUpdate.getNewInstance(this);
            appUpdate.checkAppVersion(callsList);
        }

        locationFailToast = Toast.makeText(KaishiApp.context, R.string.msg_fail_location, Toast.LENGTH_LONG);
        locationNotOpenToast = Toast.makeText(KaishiApp.context, R.string.msg_enable_location, Toast.LENGTH_LONG);

        // Handles the launch intent; later intents delivered to this instance go through
        // onNewIntent to the same method.
        executeIntentAction(getIntent());

        // BIND_AUTO_CREATE starts the service if it is not running; the binder becomes available
        // only once onServiceConnected runs, so mMediaPlayBinder can be null until then.
        Intent intent = new Intent(this, MediaPlayService.class);
        ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mMediaPlayBinder = (MediaPlayService.MediaPlayBinder) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mMediaPlayBinder = null;
            }
        };
        bindService(intent, sc, BIND_AUTO_CREATE);

        // Created here but registered in onStart and unregistered in onStop, so weather updates
        // reach the dashboard only while the activity is visible.
        locationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // Reads the location under the "LOCATION_EXTRA" key; the dashboard weather update
               // is applied only if that tab is current.
               LocationDomain.LocationBean locationBean= (LocationDomain.LocationBean) intent.getSerializableExtra("LOCATION_EXTRA");
                updateFragWeather(locationBean);
            }
        };

    }

    /**
     * Must run before anything touches mNavBar, mSuspension or mPopAdLayout.
     */
    private void findViews() {
        mBackground = (ImageView) findViewById(R.id.main_activity_bg);
        mNavBar = (NavBar) findViewById(R.id.main_nav_bar);
        mSuspension = (AdvertiseLayout) findViewById(R.id.main_suspension_ad);
        mPopAdLayout = (PopAdLayout) findViewById(R.id.main_pop_ad_layout);
    }

    private void start(Bundle savedInstanceState) {

        // On a restored launch the fragment manager brings back the fragments itself, so this only
        // sets nav index 5 when the recreate flag was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(RECREATE_KEY, false)) {
                mNavBar.setActive(5);
            }
        } else {
            // On a fresh launch key_screen_name picks the first fragment and nav index; with no
            // key nothing is pushed here, leaving that to executeIntentAction.
            if (getIntent() != null && getIntent().getStringExtra("key_screen_name") != null) {
                if ("community".equalsIgnoreCase(getIntent().getStringExtra("key_screen_name"))) {
                    // The optional sub screen name is forwarded to the cached community fragment;
                    // null keeps whatever sub screen it already had.
                    String subScreen = getIntent().getStringExtra("KEY_SUB_SCREEN_NAME");
                    pushMainFragment(getCommunityFragment(subScreen));
                    mNavBar.setActive(4);
                } else if ("nutrition".equalsIgnoreCase(getIntent().getStringExtra("key_screen_name"))) {
                    // tab_pos is forwarded only when present; otherwise the nutrition fragment
                    // receives a null tab position.
                    Integer subScreen = null;
                    if (getIntent().hasExtra("tab_pos")) {
                        subScreen = getIntent().getIntExtra("tab_pos", 0);
                    }
                    pushMainFragment(getNutritionFragment(subScreen));
                    mNavBar.setActive(2);
                } else if ("inbox".equalsIgnoreCase(getIntent().getStringExtra("key_screen_name"))) {
                    // The inbox case puts the dashboard in the main container first, so closing
                    // the inbox overlay reveals the dashboard.
                    KaishiApp.getEventTracker().trackEvent("notificationOpened");
                    pushMainFragment(getDashBoardFragment());
                    mNavBar.setActive(1);
                    onInboxClicked();
                } else {
                    pushMainFragment(getDashBoardFragment());
                    mNavBar.setActive(1);
                }
            }
            // Independent of the screen choice; it only records that a pregnancy notification
            // opened the app.
            if(getIntent() != null && getIntent().getStringExtra("key_pregnancy") != null){
                KaishiApp.getEventTracker().trackEvent("PregnancyAndBornNotificationOpened");
            }
        }
    }

    /**
     * Lazy singleton per activity, so pushes reuse the same dashboard and its needRefresh flag
     * survives between pushes.
     */
    public DashboardFragment getDashBoardFragment() {
        if (mDashboardFragment == null) mDashboardFragment = DashboardFragment.newInstance();
        return mDashboardFragment;
    }

    public ProfileFragment getProfileFragment() {
        if (mProfileFragment == null) mProfileFragment = ProfileFragment.newInstance(true);
        return mProfileFragment;
    }

    /**
     * Always builds a new fragment; the Integer may be null, in which case the Intent carries a
     * null tab_pos.
     */
    public NutritionFragment getNutritionFragment(Integer subScreen) {
        Intent intent = new Intent();
        intent.putExtra("tab_pos", subScreen);
        return NutritionFragment.newInstance(intent);
    }

    public NutritionFragment getNutritionFragment() {
        return NutritionFragment.newInstance();
    }

    /**
     * The cached fragment keeps its previous sub screen unless a non-null one is passed.
     */
    private CommunityFragment getCommunityFragment(String subScreen) {
        if (mCommunityFragment == null) mCommunityFragment = CommunityFragment.newInstance();
        if (subScreen != null) {
            mCommunityFragment.setSubScreen(subScreen);
        }
        return mCommunityFragment;
    }

    public CommunityFragment getCommunityFragment() {
        return getCommunityFragment(null);
    }

    /**
     * 跳转到fragment
     */
    public void pushMainFragment(Fragment fragment) {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack, so
        // detail and overlay fragments from the previous tab do not survive the switch.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The tag is the class simple name, which the many findFragmentByTag lookups rely on;
        // commitAllowingStateLoss lets this run from network callbacks after state is saved, at
        // the cost of the change not being restored.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void setBackground(int resId) {
        mBackground.setImageResource(resId);
    }

    /**
     * setIntent comes first because executeIntentAction and start read extras such as tab_pos and
     * extra_baby through getIntent rather than the argument.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        executeIntentAction(intent);
    }

    /**
     * Reads the serialized action_item extra; the first six types return early and skip
     * start(null), while the remaining types and the no-item path fall through to it.
     */
    private void executeIntentAction(Intent intent) {
        if (null != intent) {

            ActionItem actionItem = (ActionItem) intent.getSerializableExtra("action_item");

            if (null != actionItem) {
                if (ActionTypeEnum.EatOrNot == actionItem.getType()) {
                    showEatOrNot();
                    return;
                }
                // Community and NewThread both land on nav index 4; NewThread also opens the post
                // editor for result 106 with no category.
                if (ActionTypeEnum.Community == actionItem.getType()) {
                    pushMainFragment(getCommunityFragment());
                    mNavBar.setActive(4);
                    return;
                }
                if (ActionTypeEnum.NewThread == actionItem.getType()) {
                    pushMainFragment(getCommunityFragment());
                    mNavBar.setActive(4);
                    onNewThreadClicked(null);
                    return;
                }
                if (ActionTypeEnum.RecipeRecommend == actionItem.getType()) {
                    Integer subScreen = null;
                    if (getIntent().hasExtra("tab_pos")) {
                        subScreen = getIntent().getIntExtra("tab_pos", 0);
                    }
                    pushMainFragment(getNutritionFragment(subScreen));
                    mNavBar.setActive(2);
                    return;
                }
                // Refreshes or flags the dashboard with the baby taken from extra_baby; it changes
                // no tab or fragment.
                if (ActionTypeEnum.RefreshAddBaby == actionItem.getType()) {
                    Baby baby = (Baby) getIntent().getSerializableExtra("extra_baby");
                    onBabyAdded(baby);
                    return;
                }
                if (ActionTypeEnum.Mall == actionItem.getType()) {
                    pushMainFragment(getMallFragment());
                    mNavBar.setActive(6);
                    return;
                }
                // For the following types a band-bound user, as reported by
                // Global.hasMainBandStatus, goes to the mall tab, index 6, while others go to the
                // dashboard, index 1; changeUserStatus runs before setActive on every such switch.
                if(ActionTypeEnum.ToHomeFirstMenu == actionItem.getType()){
                    if(!Global.hasMainBandStatus()){
                        pushMainFragment(getDashBoardFragment());
                        mNavBar.changeUserStatus();
                        mNavBar.setActive(1);
                    } else {
                        onBandClicked();
                        pushMainFragment(getMallFragment());
                        mNavBar.changeUserStatus();
                        mNavBar.setActive(6);
                    }
                }else if(ActionTypeEnum.Coupon == actionItem.getType()){
                    if(!Global.hasMainBandStatus()){
                        pushMainFragment(getDashBoardFragment());
                        mNavBar.changeUserStatus();
                        mNavBar.setActive(1);
                        if(!TextUtils.isEmpty(actionItem.couponId)){
                            getcouponBind(actionItem.couponId);
                        }
                    } else {
                        startActivity(new Intent(this,BandActivity.class).putExtra("action_item",actionItem));
                        pushMainFragment(getMallFragment());
                        mNavBar.changeUserStatus();
                        mNavBar.setActive(6);
                    }
                }else if(ActionTypeEnum.text == actionItem.getType()){
                    pushMainFragment(getDashBoardFragment());
                    mNavBar.changeUserStatus();
                    mNavBar.setActive(1);
                    onInboxClicked();
                }else if(ActionTypeEnum.HeartCoin == actionItem.getType()){
                    if(!Global.hasMainBandStatus()){
                        pushMainFragment(getDashBoardFragment());
                        mNavBar.changeUserStatus();
                        mNavBar.setActive(1);
                        showHeartCoinDialog("",actionItem.alter);
                    } else {
                        startActivity(new Intent(this,BandActivity.class).putExtra("action_item",actionItem));
                        pushMainFragment(getMallFragment());
                        mNavBar.changeUserStatus();
                        mNavBar.setActive(6);
                    }
                }
            }else if(getIntent()!=null && getIntent().getStringExtra("key_screen_name")==null){
                if(!Global.hasMainBandStatus()){
                    pushMainFragment(getDashBoardFragment());
                    mNavBar.changeUserStatus();
                    mNavBar.setActive(1);
                } else {
                    onBandClicked();
                    pushMainFragment(getMallFragment());
                    mNavBar.changeUserStatus();
                    mNavBar.setActive(6);
                }

            }
        }
        // Passing null means the recreate flag is never consulted from here, only the intent
        // extras.
        start(null);
    }

    /**
     * Switches the tab in place when the nutrition tab is active and its fragment is showing;
     * otherwise it pushes a new nutrition fragment opened at tab 2. The two methods below follow
     * the same pattern with tabs 1 and 0.
     */
    public void showEatOrNot() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (mNavBar.getActive() == 2 && currentFragment instanceof NutritionFragment) {
            NutritionFragment _fragment = (NutritionFragment) currentFragment;
            _fragment.selectTab(2);
        } else {
            Intent intent = new Intent();
            intent.putExtra("tab_pos", 2);
            pushMainFragment(NutritionFragment.newInstance(intent));
            mNavBar.setActive(2);
        }
    }

    public void showNutrients() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (mNavBar.getActive() == 2 && currentFragment instanceof NutritionFragment) {
            NutritionFragment _fragment = (NutritionFragment) currentFragment;
            _fragment.selectTab(1);
        } else {
            Intent intent = new Intent();
            intent.putExtra("tab_pos", 1);
            pushMainFragment(NutritionFragment.newInstance(intent));
            mNavBar.setActive(2);
        }
    }

    public void showRecommendations() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (mNavBar.getActive() == 2 && currentFragment instanceof NutritionFragment) {
            NutritionFragment _fragment = (NutritionFragment) currentFragment;
            _fragment.selectTab(0);
        } else {
            Intent intent = new Intent();
            intent.putExtra("tab_pos", 0);
            pushMainFragment(NutritionFragment.newInstance(intent));
            mNavBar.setActive(2);
        }
    }

    /**
     * Uses the cached dashboard rather than a tag lookup, so a dashboard not attached right now is
     * flagged to refresh when it is next shown instead of being skipped.
     */
    private void onDueDateUpdated() {
        DashboardFragment dashboard = mDashboardFragment;
        if (null != dashboard && dashboard.isAdded()) {
            dashboard.refreshView();
        } else if (null != dashboard) {
            dashboard.setNeedRefresh(true);
        }
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager()
                .findFragmentByTag(ProfileFragment.class.getSimpleName());
        if (null != profileFragment && profileFragment.isAdded()) {
            profileFragment.updateDueDay();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first so the fragment state is saved; the flag is added only when true, and
        // start reads it with a default of false.
        super.onSaveInstanceState(outState);
        if (callRecreate) {
            outState.putBoolean(RECREATE_KEY, true);
        }
    }

    public void scheduleWeeklyNotification() {
        /**
         * 7 days later than today
         */
        int day = DateUtil.getPregnancyDays(System.currentTimeMillis()) + 7;
        Call<WeeklyNotificationResponse> weeklyNotificationCall = KaishiApp.getApiService().getWeeklyNotification(day);
        weeklyNotificationCall.enqueue(new Callback<WeeklyNotificationResponse>() {
            @Override
            public void onResponse(Call<WeeklyNotificationResponse> call, Response<WeeklyNotificationResponse> response) {
                if (response.isSuccessful()) {
                    WeeklyNotificationResponse notificationResponse = response.body();
                    if (null != notificationResponse) {
                        // Cancelling id 202 before scheduling leaves a single weekly notification,
                        // due 7 × 86,400,000 ms after now.
                        Util.cancelNotification(KaishiApp.context, 202);
                        Util.scheduleWeeklyNotification(KaishiApp.context, AlarmManager.INTERVAL_DAY * 7,
                                notificationResponse.getContent(), notificationResponse.getAction(),202);
                    }

                }
            }

            @Override
            public void onFailure(Call<WeeklyNotificationResponse> call, Throwable t) {
            }
        });

        callsList.add(weeklyNotificationCall);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Outcomes are split by result code: the first chain handles RESULT_OK, then specific
        // non-OK codes; the two blocks after the chain run for request 105 regardless of how the
        // chain matched.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Result of ProfileDetailActivity from onDetailsClicked: the updated user is pushed
            // into an attached profile fragment, due dates are refreshed and any score change is
            // prompted.
            if (requestCode == 117) {
                User user = (User) data.getSerializableExtra("extra_user");
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (frag != null && frag instanceof ProfileFragment && frag.isAdded()) {
                    ((ProfileFragment) frag).profileBirthdayPrompt(user);
                    ((ProfileFragment) frag).onUpdateSuccess(user);
                }
                onDueDateUpdated();
                showScorePrompt(user.getUserScoreDetail(), null);
            } else if (requestCode == 114) {
                DashboardFragment dashboard = (DashboardFragment) getSupportFragmentManager().
                        findFragmentByTag(DashboardFragment.class.getSimpleName());
                if (null != dashboard && dashboard.isAdded()) {
                    dashboard.refreshView();
                } else {
                    pushMainFragment(getDashBoardFragment());
                }
            } else if (requestCode == 115) {
                ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager()
                        .findFragmentByTag(ProfileFragment.class.getSimpleName());
                if (null != profileFragment && profileFragment.isAdded()) {
                    profileFragment.updateDueDay();
                }
            } else if (requestCode == 100) {
                String photoPath = data.getStringExtra("file_extra");

                Fragment fragment = getCurrentMainFragment();
                if (fragment != null && fragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) fragment;
                    profileFragment.updateProfileImage(new File(photoPath));
                }
            } else if (requestCode == 109) {
                String photoPath = data.getStringExtra("file_extra");
                ProfileBabyDetailsFragment profileBabyDetailsFragment =
                        (ProfileBabyDetailsFragment) getSupportFragmentManager().findFragmentByTag(ProfileBabyDetailsFragment
                                .class.getSimpleName());
                if (null != profileBabyDetailsFragment && profileBabyDetailsFragment.isAdded()) {
                    profileBabyDetailsFragment.updateProfileImage(photoPath);
                }
            } else if (requestCode == 106) {
                CommunityThreadDetails details = (CommunityThreadDetails) data.getSerializableExtra("extra_thread");
                setLastAddedThread(details);
                showScorePrompt(details.getThread().getUserScoreDetail(), null);
                CommunityFragment communityFragment =
                        (CommunityFragment) getSupportFragmentManager().findFragmentByTag(CommunityFragment.class.getSimpleName());

                if (null != communityFragment && communityFragment.isAdded()) {
                    communityFragment.newThreadPostResult((CommunityCategory) data.getSerializableExtra("extra_category"));
                }
                // The market rating dialog opens only when MarketPreferences.setPostNewThread()
                // returns true.
                if (MarketPreferences.setPostNewThread()) {
                    MarketUtil.startMarketDialog(this);
                }
            } else if (requestCode == 105) {
                setLastUpdatedThread((CommunityThreadDetails) data.getSerializableExtra("extra_thread"));
            } else if (requestCode == 104) {
                String photoPath = data.getStringExtra("file_extra");
                dialog = new ProgressDialog(this);
                dialog.setIndeterminate(true);
                dialog.setMessage(getString(R.string.lbl_uploading_picture));
                dialog.show();
                JournalEntry entry = new JournalEntry(JournalEntry.ContentType.BELLY_PICTURE);
                //compress the image
                final int IMAGE_MAX_SIZE = 1000;
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds the first decode returns no pixels but fills outWidth
                // and outHeight, so the size is known without loading the full image.
                bmOptions.inJustDecodeBounds = true;//获取原始图片的宽高
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;
                int scaleFactor = 1;
                // The scale comes from the shorter side over 1000, rounded: a 4000x3000 photo
                // gives 3000/1000 = 3, while 1200x800 gives 0.8, rounded to 1, so no subsampling
                // occurs.
                if ((photoW > IMAGE_MAX_SIZE) || (photoH > IMAGE_MAX_SIZE)) {
                    if (photoW > photoH) {
                        scaleFactor = Math.round((float) photoH / IMAGE_MAX_SIZE);
                    } else {
                        scaleFactor = Math.round((float) photoW / IMAGE_MAX_SIZE);
                    }
                }
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;

                // Second decode with bounds-only off and inSampleSize set produces the reduced
                // bitmap; rotateBitmap then applies the orientation stored in the file's EXIF
                // data.
                Bitmap resized = BitmapFactory.decodeFile(photoPath, bmOptions);
                //fix photo rotation
                resized = ExifUtil.rotateBitmap(photoPath, resized);

                FileOutputStream out = null;
                try {
                    // Overwrites the original file with a quality-90 JPEG, so the upload below
                    // sends the reduced image rather than the camera original.
                    out = new FileOutputStream(photoPath);
                    resized.compress(Bitmap.CompressFormat.JPEG, 90, out );
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //compress over

                MediaType type = MediaType.parse("image/jpeg");
                Gson gson = new Gson();

                // The multipart form has a "json" part holding the Gson-serialized entry and a
                // "file" part holding the image as image/jpeg.
                MultipartBody.Part inputJson = MultipartBody.Part.createFormData("json", gson.toJson(entry));

                File file = new File(photoPath);
                MultipartBody.Part image = MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(type, file));
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addPart(inputJson);
                builder.addPart(image);
                MultipartBody multipartBody = builder.build();

                Call<JournalEntry> uploadEntryCall = KaishiApp.getApiService().uploadEntry(multipartBody);
                uploadEntryCall.enqueue(new Callback<JournalEntry>() {
                    @Override
                    public void onResponse(Call<JournalEntry> call, Response<JournalEntry> response) {
                        // Dismisses the progress dialog on any HTTP response; a score prompt is
                        // shown only when the returned entry earned more than 0 points.
                        dialog.dismiss();
                        JournalEntry journalEntry = response.body();
                        if (null != journalEntry && null != journalEntry.getUserScoreDetail()
                                && journalEntry.getUserScoreDetail().getScoreEarned() > 0) {
                            showScorePrompt(journalEntry.getUserScoreDetail(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<JournalEntry> call, Throwable t) {
                    }
                });
                callsList.add(uploadEntryCall);

                // An attached dashboard is told to log the journal id right after the upload is
                // enqueued, without waiting for the response.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (frag != null && frag instanceof DashboardFragment && frag.isAdded()) {
                    ((DashboardFragment) frag).logJournalId();
                }
            } else if (requestCode == 107) {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (frag != null && frag instanceof DashboardFragment && frag.isAdded()) {
                    ((DashboardFragment) frag).logJournalId();
                }

            } else if (requestCode == 111) {
                if (mBindPhoneNumberAlertDialog != null && mBindPhoneNumberAlertDialog.isShowing()) {
                    mBindPhoneNumberAlertDialog.cancel();
                }
            }
        } else if (resultCode == 0 && null != data && requestCode == 108) {
            updateRecipeCommentsAndLikesCount((Recipe) data.getSerializableExtra("extra_recipe"),
                    data.getBooleanExtra("extra_recipe_save", false));
        } else if (resultCode == 3 && null != data && requestCode == 105) {
            setLastDeletedThread((CommunityThreadDetails) data.getSerializableExtra("extra_thread"));
        } else if (resultCode == 4 && null != data && requestCode == 105) {
            setLastUnsavedThread((CommunityThreadDetails) data.getSerializableExtra("extra_thread"));
        }
        else if (requestCode == 116){
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (frag != null && frag instanceof CommunityFragment && frag.isAdded()) {
                ((CommunityFragment) frag).recommendChanged();
            }
        }else if(requestCode == 118){
            if(resultCode == -100){
                pushMainFragment(getNutritionFragment());
                mNavBar.setActive(2);
            }else if(resultCode == -101){
                startActivity(new Intent(this, KicktrackerActivity.class));
            }
        }
        // Result code 2 from a thread screen also records the thread as updated, separately from
        // the RESULT_OK case above.
        if (requestCode == 105 && resultCode == 2) {
            CommunityThreadDetails threadDetails = (CommunityThreadDetails) data.getSerializableExtra("extra_thread");
            setLastUpdatedThread(threadDetails);
        }

        // Any return from a thread screen started with 105 while the dashboard tab is current
        // switches to the community tab, so opening a thread from the inbox over the dashboard
        // lands on community.
        if(requestCode == 105){
            Fragment currentFragment = getCurrentMainFragment();
            if(mNavBar.getActive() == 1 && getCurrentMainFragment() instanceof DashboardFragment){
                pushMainFragment(getCommunityFragment());
                mNavBar.setActive(4);
            }
        }

    }

    /**
     * Returns null when the container is empty or its fragment is detached, which lets callers use
     * a plain instanceof check.
     */
    @Nullable
    private Fragment getCurrentMainFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (frag != null && frag.isAdded()) {
            return frag;
        }
        return null;
    }

    /**
     * The dashboard gets the new counts whenever attached; then either an attached saves fragment
     * reloads its saved recipes or, failing that, a current nutrition fragment updates the
     * recipe's counts. isSaved is only logged.
     */
    private void updateRecipeCommentsAndLikesCount(Recipe recipe, boolean isSaved) {
        Logging.d(TAG, "updateRecipeCommentsAndLikesCount");
        DashboardFragment dashboardFrag = (DashboardFragment) getSupportFragmentManager()
                .findFragmentByTag(DashboardFragment.class.getSimpleName());
        if (null != dashboardFrag && dashboardFrag.isAdded()) {
            dashboardFrag.updateRecipeLikesAndCommentsData(recipe);
        }
        ProfileSavesFragment profileSavesFrag = (ProfileSavesFragment) getSupportFragmentManager()
                .findFragmentByTag(ProfileSavesFragment.class.getSimpleName());
        Logging.d(TAG, "isSaved = " + isSaved);
        if (null != profileSavesFrag && profileSavesFrag.isAdded()) {
            profileSavesFrag.profileSavesRecipesView.loadSavedRecipes();
        } else {
            Fragment nutritionFrag =
                    getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (null != nutritionFrag && nutritionFrag instanceof NutritionFragment && nutritionFrag.isAdded()) {
                ((NutritionFragment) nutritionFrag).updateCommentLikeCount(recipe);
            }
        }
    }

    /**
     * Goes through onBackPressed, whose NewBabyFragment branch sets the congratulations date to
     * tomorrow before popping.
     */
    @Override
    public void closeNewBabyFragment() {
        onBackPressed();
    }

    /**
     * Pops the new-baby overlay first, then opens the gender selector marked as coming from the
     * dashboard.
     */
    @Override
    public void closeNewBabyFragmentAndOpenAddBabyFragment() {
        onBackPressed();
        startActivity(BabyGenderSelectorActivity.getStartMeIntent(this, FromScreenEnum.fromDashboard));
    }

    public void onKicktrackerClicked() {
        startActivity(new Intent(this, KicktrackerActivity.class));
    }

    public void onBandClicked() {
        Log.e(TAG, "onBandClicked: " );
        // Records the band event under the same name in both tracker slots before opening
        // BandActivity.
        KaishiApp.TrackerAllMixpanelEvent("Baby Button: Band", "Baby Button: Band");
        startActivity(new Intent(this,BandActivity.class));
    }

    public void onJournalClicked() {
        startActivity(new Intent(this, JournalActivity.class));
    }

    public void onHeartbeatClicked() {
        startActivity(new Intent(this, HeartbeatActivity.class));
    }

    @Override
    public void onInboxClicked() {
        KaishiApp.TrackerAllMixpanelEvent("Dashboard: Inbox", "Dashboard: Inbox");

        // Inbox opens in the top container with addToBackStack, so a back press pops it and
        // reveals the main fragment unchanged.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
				.add(R.id.main_top_fragment_container, InboxFragment.newInstance(), InboxFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Refreshes only when the dashboard is the attached main fragment; otherwise the call does
     * nothing.
     */
    @Override
    public void refreshDashboardView() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (frag != null && frag instanceof DashboardFragment && frag.isAdded()) {
            ((DashboardFragment) frag).refreshView();
        }
    }

    @Override
    public void onJournalPromptClicked() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "JournalPrompt");
        KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);
    }


    /**
     * A non-empty link URL opens the web view; otherwise a non-empty description opens a
     * ModuleFragment overlay; with neither, only the content-item event is recorded and
     * dashboardItemClick is not.
     */
    @Override
    public void onModuleClicked(DashboardItemV2 item) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title", item.getCategory()));
        KaishiApp.TrackerAllMixpanelEvent("Global: Content Item", params, "Global: Content Item", params);

        if (!TextUtils.isEmpty(item.getExtras().getLinkUrl())) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", item.getCategory().name());
            KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);

            Intent webPageIntent = new Intent(this, WebViewActivity.class);
            webPageIntent.putExtra("url_extra", item.getExtras().getLinkUrl());
            startActivity(webPageIntent);
        } else if (!TextUtils.isEmpty(item.getExtras().getDescription())) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", item.getCategory().name());
            KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                    .add(R.id.main_top_fragment_container, ModuleFragment.newInstance(item, null, DashboardItemV2.ContentType.pregnancy.name()),
                            ModuleFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Tag lookup finds the dashboard even when it is not the current main fragment, but the update
     * applies only while it is attached.
     */
    @Override
    public void onModuleUpdated() {
        DashboardFragment frag = (DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName());
        if (null != frag && frag.isAdded()) {
            frag.updateModuleLikesAndCommentsData();
        }
    }

    @Override
    public void onAdviceListItemUpdated(DashboardItemV2 item) {
        AdviceFragment adviceFragment = (AdviceFragment) getSupportFragmentManager().findFragmentByTag(AdviceFragment.class.getSimpleName());
        if (null != adviceFragment && adviceFragment.isAdded()) {
            adviceFragment.updateItem(item);
        }
    }

    /**
     * ModuleFragment wins when both detail overlays exist; AdviceDetailsFragment is tried only
     * when no attached ModuleFragment is found. The three comment handlers below use the same
     * order.
     */
    @Override
    public void onTopicReplyClicked() {
        ModuleFragment fragment = (ModuleFragment) getSupportFragmentManager().findFragmentByTag(ModuleFragment.class.getSimpleName());
        if (null != fragment && fragment.isAdded()) {
            fragment.onTopicReplyClicked();
        } else {
            AdviceDetailsFragment adviceDetailsFragment = (AdviceDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(AdviceDetailsFragment.class.getSimpleName());
            if (null != adviceDetailsFragment && adviceDetailsFragment.isAdded()) {
                adviceDetailsFragment.onTopicReplyClicked();
            }
        }
    }

    /**
     * Opens advice details in the top container with the advice content type; each call adds a new
     * overlay on the back stack.
     */
    @Override
    public void onAdviceClicked(DashboardItemV2 item) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title", "ExpertAdvice"));
        KaishiApp.TrackerAllMixpanelEvent("Global: Content Item", params, "Global: Content Item", params);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .add(R.id.main_top_fragment_container, AdviceDetailsFragment.newInstance(item,
                        DashboardItemV2.ContentType.advice.name()), AdviceDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * When advice details is on top, it is removed and the back stack popped, and then the advice
     * list is added only if none is attached, so returning from details reuses an existing list
     * instead of stacking a second one.
     */
    @Override
    public void showAdviceList() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_top_fragment_container);
        if (frag instanceof AdviceDetailsFragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .remove(frag)
                    .commit();

            // popBackStack is asynchronous, so the tag lookup right after can still see the state
            // from before the pop.
            getSupportFragmentManager().popBackStack();

            AdviceFragment adviceFragment = (AdviceFragment) getSupportFragmentManager().
                    findFragmentByTag(AdviceFragment.class.getSimpleName());
            if (null == adviceFragment || !adviceFragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                        .add(R.id.main_top_fragment_container, AdviceFragment.newInstance(),
                                AdviceFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                    .add(R.id.main_top_fragment_container, AdviceFragment.newInstance(), AdviceFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onCommentReplyClicked(ModuleComment comment) {
        ModuleFragment fragment = (ModuleFragment) getSupportFragmentManager().findFragmentByTag(ModuleFragment.class.getSimpleName());
        if (null != fragment && fragment.isAdded()) {
            fragment.onCommentReplyClicked(comment);
        } else {
            AdviceDetailsFragment adviceDetailsFragment = (AdviceDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(AdviceDetailsFragment.class.getSimpleName());
            if (null != adviceDetailsFragment && adviceDetailsFragment.isAdded()) {
                adviceDetailsFragment.onCommentReplyClicked(comment);
            }
        }
    }

    @Override
    public void onCommentDeleted(ModuleComment comment) {
        ModuleFragment fragment = (ModuleFragment) getSupportFragmentManager()
                .findFragmentByTag(ModuleFragment.class.getSimpleName());
        if (null != fragment && fragment.isAdded()) {
            fragment.onCommentDeleted(comment);
        } else {
            AdviceDetailsFragment adviceDetailsFragment = (AdviceDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(AdviceDetailsFragment.class.getSimpleName());
            if (null != adviceDetailsFragment && adviceDetailsFragment.isAdded()) {
                adviceDetailsFragment.onCommentDeleted(comment);
            }
        }
    }

    @Override
    public void onReplyDeleted(ModuleComment comment) {
        ModuleFragment fragment = (ModuleFragment) getSupportFragmentManager().findFragmentByTag(ModuleFragment.class.getSimpleName());
        if (null != fragment && fragment.isAdded()) {
            fragment.onReplyDeleted(comment);
        } else {
            AdviceDetailsFragment adviceDetailsFragment = (AdviceDetailsFragment) getSupportFragmentManager()
                    .findFragmentByTag(AdviceDetailsFragment.class.getSimpleName());
            if (null != adviceDetailsFragment && adviceDetailsFragment.isAdded()) {
                adviceDetailsFragment.onReplyDeleted(comment);
            }
        }
    }

    /**
     * Questionnaires and surveys both open a ModuleFragment with the questionnaire content type
     * and the permanent record, after recording the same two events.
     */
    @Override
    public void onQuestionnaireClicked(DashboardItemV2 item, DashboardPermanentRecord permanentRecord) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title", item.getCategory()));
        KaishiApp.TrackerAllMixpanelEvent("Global: Content Item", params, "Global: Content Item", params);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", item.getCategory().name());
        KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .add(R.id.main_top_fragment_container, ModuleFragment.newInstance(item, permanentRecord,
                        DashboardItemV2.ContentType.questionnaire.name()), ModuleFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSurveyClicked(DashboardItemV2 item, DashboardPermanentRecord permanentRecord) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title", item.getCategory()));
        KaishiApp.TrackerAllMixpanelEvent("Global: Content Item", params, "Global: Content Item", params);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", item.getCategory().name());
        KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .add(R.id.main_top_fragment_container, ModuleFragment.newInstance(item, permanentRecord,
                        DashboardItemV2.ContentType.questionnaire.name()), ModuleFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Started with plain startActivity, not for result, so none of the request-105 handling in
     * onActivityResult runs when the user returns.
     */
    @Override
    public void onCommunityThreadClicked(CommunityThread thread) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "PopularDiscussion");
        KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);
        startActivity(new Intent(this, ThreadActivity.class)
                .putExtra("extra_thread", new CommunityThreadDetails(thread)));
    }

    @Override
    public void onSurveyAnswered() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "Survey");
        KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);
    }

    @Override
    public void onQuestionnaireAnswered() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "Questionnaire");
        KaishiApp.getEventTracker().trackEvent("dashboardItemClick", map);
    }

    /**
     * Added over the main container on the back stack, so back returns to the nutrition fragment
     * and a later pushMainFragment clears it.
     */
    @Override
    public void onAdviceSelected(IngredientDetails ingredientDetails) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.main_fragment_container, NutritionAdviceDetailsFragment.newInstance(ingredientDetails), NutritionAdviceDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onNutrientSelected(NutrientDetails nutrient) {
        NutrientDetailActivity.startMe(this, nutrient);
    }

    /**
     * Added rather than replaced, so the nutrition fragment stays underneath and back returns to
     * it with its state.
     */
    @Override
    public void onSearchClicked() {
        KaishiApp.TrackerAllMixpanelEvent("Nutrition: Search", "Nutrition: Search");

        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.main_fragment_container, NutritionSearchFragment.newInstance(), NutritionSearchFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The three load-more callbacks forward the limit to the search fragment only when it is
     * attached.
     */
    @Override
    public void onRecipeLoadMoreSelected(int limit) {
        NutritionSearchFragment frag = (NutritionSearchFragment) getSupportFragmentManager()
                .findFragmentByTag(NutritionSearchFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.loadMoreRecipes(limit);
        }
    }

    @Override
    public void onNutrientLoadMoreSelected(int limit) {
        NutritionSearchFragment frag = (NutritionSearchFragment) getSupportFragmentManager()
                .findFragmentByTag(NutritionSearchFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.loadMoreNutrients(limit);
        }
    }

    @Override
    public void onIngredientLoadMoreSelected(int limit) {
        NutritionSearchFragment frag = (NutritionSearchFragment) getSupportFragmentManager()
                .findFragmentByTag(NutritionSearchFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.loadMoreIngredients(limit);
        }
    }

    /**
     * The category may be null, as when NewThread arrives from executeIntentAction; the result
     * comes back as request 106.
     */
    @Override
    public void onNewThreadClicked(CommunityCategory category) {
        KaishiApp.TrackerAllMixpanelEvent("Community: New Post", "Community: New Post");
        startActivityForResult(new Intent(this, NewThreadActivity.class).putExtra("extra_category", category),
                106);
    }

    /**
     * Stores the selected tab position only when the community fragment is attached, so a stale
     * selection is not saved.
     */
    @Override
    public void onCategorySelected(CommunityCategory category) {
        CommunityFragment frag = (CommunityFragment) getSupportFragmentManager().findFragmentByTag(CommunityFragment.class.getSimpleName());
        if (null != frag && frag.isAdded()) {
            frag.onCategorySelected(category);
            Global.setCommunityTabPosition(category);
        }
    }

    /**
     * Null details are ignored; otherwise the thread screen returns through request 105 with codes
     * 2, 3, 4 or OK.
     */
    @Override
    public void onThreadClicked(CommunityThreadDetails threadDetails) {
        if (null != threadDetails) {
            startActivityForResult(new Intent(this, ThreadActivity.class).
                    putExtra("extra_thread", threadDetails), 105);
        }
    }

    /**
     * Uses the separate preview container, which shouldGoToDashboard checks so back closes the
     * preview instead of switching tabs; the viewer always gets false as its third argument.
     */
    @Override
    public void onImageClicked(ArrayList<String> imgUrls, int selectedImageIndex, boolean deleteFlag) {
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.image_preview_container, ImageViewerFragment.newInstance(imgUrls, selectedImageIndex, false), ImageViewerFragment
                        .class
                        .getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onContentDeleted() {
        // OnFragmentInteractionListener method, do nothing here
    }

    /**
     * Overload used both by the thread callback below and by inbox fans and invite messages; only
     * the user details travel in the extra.
     */
    public void onAuthorClicked(UserDetails userDetails){
        Intent intent=new Intent(this,PeopleHomepageActivity.class);
        intent.putExtra("extra_user_detail",userDetails);
        startActivity(intent);
    }

    @Override
    public void onAuthorClicked(CommunityThreadDetails item) {
        // Writes into userDetails.user straight after construction, so it relies on the
        // UserDetails constructor creating its user object.
        UserDetails userDetails=new UserDetails();
        userDetails.user.setUserInfo(item.getThread().getUserInfo());
        userDetails.user.setId(item.getThread().getUserId());
        userDetails.userScore=item.getUserScore();
        userDetails.user.setRole(item.getUserRole());
        onAuthorClicked(userDetails);
    }

    @Override
    public void onRecipeClicked(Recipe recipe, boolean isSaved) {
        // Hides the soft keyboard before leaving, since this can be triggered from the search
        // screen; results come back as 108.
        Util.hideKeyboard(this, findViewById(android.R.id.content));
        startActivityForResult(new Intent(this, RecipeActivity.class)
                .putExtra("extra_recipe", recipe)
                .putExtra("extra_is_saved", isSaved), 108);
    }

    @Override
    public void onDetailsClicked() {
        KaishiApp.getEventTracker().trackEvent("profileDetailsView");
        startActivityForResult(new Intent(this, ProfileDetailActivity.class), 117);
    }

    @Override
    public void onDuedayClicked() {
        Intent intent = new Intent(this, DueDateActivity.class);
        // key_form 1 is passed as is to the due date screen; its result returns as request 115.
        intent.putExtra("key_form", 1);
        startActivityForResult(intent, 115);
    }

    @Override
    public void onBabyClicked() {
        // Uses replace rather than add in the main container, with back stack entries, so back
        // restores the previous profile screen; the profile screens below do the same.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_fragment_container, ProfileBabyFragment.newInstance(), ProfileBabyFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSignInClicked() {
        Intent intent=new Intent(this,ScoreActivity.class);
        startActivity(intent);
    }

    @Override
    public void onScoreClicked() {
        Intent intent=new Intent(this,ScoreDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAddBabyClicked(boolean isFromDashboard) {
        // An empty Baby with true as the second flag opens the details screen for a new baby;
        // isFromDashboard is passed through as given.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_fragment_container, ProfileBabyDetailsFragment.newInstance(new Baby(), true, isFromDashboard),
                        ProfileBabyDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBabyItemClicked(Baby baby) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_fragment_container, ProfileBabyDetailsFragment.newInstance(baby, false, false),
                        ProfileBabyDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Mirrors onDueDateUpdated: an attached dashboard refreshes now, a detached cached one is
     * flagged to refresh later, and an uncreated one needs nothing.
     */
    @Override
    public void onBabyAdded(Baby baby) {
        if (null != mDashboardFragment && mDashboardFragment.isAdded()) {
            mDashboardFragment.refreshView();
        } else if (null != mDashboardFragment) {
            mDashboardFragment.setNeedRefresh(true);
        }
    }

    /**
     * Only flags the dashboard, since the profile screens are current when a baby is deleted or
     * edited.
     */
    @Override
    public void onBabyItemDelete() {
        if (null != mDashboardFragment) {
            mDashboardFragment.setNeedRefresh(true);
        }
    }

    @Override
    public void onBabyUpdated() {
        if (null != mDashboardFragment) {
            mDashboardFragment.setNeedRefresh(true);
        }
        KaishiApp.getEventTracker().trackEvent("profileBabyUpdated");
    }

    @Override
    public void onSavesClicked() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_fragment_container, ProfileSavesFragment.newInstance(), ProfileSavesFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSettingsClicked() {
        KaishiApp.getEventTracker().trackEvent("profileSettingsView");
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.main_fragment_container, ProfileSettingsFragment.newInstance(), ProfileSettingsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }


    /**
     * Scroll offsets reach the community fragment only when it is the attached main fragment.
     */
    @Override
    public void onScroll(int y, int dy) {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (frag != null && frag instanceof CommunityFragment && frag.isAdded()) {
            ((CommunityFragment) frag).onScroll(y, dy);
        }
    }

    @Override
    public void onAboutUsClicked() {
        KaishiApp.getEventTracker().trackEvent("profileSettingsAboutUsView");
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.main_fragment_container, ProfileSettingsAboutUsFragment.newInstance(),
                        ProfileSettingsAboutUsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDebugClicked() {
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.main_fragment_container, DebugFragment.newInstance(), DebugFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The first switch only picks the analytics title: promotion uses the data subject, community
     * types use the thread subject, and all others send an empty title.
     */
    @Override
    public void onMessageClicked(InboxMessage inboxMessage) {
        Log.e("inbox_debug", "onMessageClicked: 消息点击");
        String title = "";
        switch (inboxMessage.getMessageType()) {
            case promotion:
                title = inboxMessage.getData().getSubject();
                break;
            case community:
            case community_comment:
                title = inboxMessage.getThread().getSubject();
                break;
            default:
                title = "";
        }
        KaishiApp.TrackerAllMixpanelEvent("Dashboard: Inbox: Message", "Dashboard: Inbox: Message",
                MPHashMap.buildHashMap(new MPEntry<>("Title", title)));
        switch (inboxMessage.getMessageType()) {
            case promotion:
            case admin:
                // Promotion and admin messages prefer linkUrl, then url, and only without either
                // open the message fragment as an overlay.
                if (!TextUtils.isEmpty(inboxMessage.getData().getLinkUrl())) {
                    onLinkClicked(inboxMessage.getData().getLinkUrl());
                } else if (!TextUtils.isEmpty(inboxMessage.getData().getUrl())) {
                    onLinkClicked(inboxMessage.getData().getUrl());
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                            .add(R.id.main_top_fragment_container, InboxMessageFragment.newInstance(inboxMessage.getData()),
                                    InboxMessageFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case community_comment:
            case community:
                // Community messages open the thread scrolled to the given comment id; results
                // come back through request 105.
                Intent intent = new Intent(this, ThreadActivity.class);
                intent.putExtra("extra_thread", new CommunityThreadDetails(inboxMessage.getThread()));
                intent.putExtra("extra_comment_id", inboxMessage.getThreadCommentId());
                startActivityForResult(intent, 105);
                break;
            case journal:
                Intent newJournal = new Intent(this, JournalActivity.class);
                newJournal.putExtra("extra_journal_prompt", true);
                startActivity(newJournal);
                break;
            case kick:
                Intent kickIntent = new Intent(this, KicktrackerActivity.class);
                startActivity(kickIntent);
                break;
            case heartbeat:
                Intent heartIntent = new Intent(this, HeartbeatActivity.class);
                startActivity(heartIntent);
                break;
            case web:
                if (!TextUtils.isEmpty(inboxMessage.getData().getUrl())) {
                    Intent gotoWebView = new Intent(this, WebViewActivity.class);
                    gotoWebView.putExtra("url_extra", inboxMessage.getData().getUrl());
                    gotoWebView.putExtra("extra_is_enable_header", true);
                    startActivity(gotoWebView);
                }
                break;
            case post:
                Intent postIntent = new Intent(this, ThreadActivity.class);
                // Post messages pass only the post id, leaving the thread screen to load the
                // details.
                postIntent.putExtra("extra_thread_id", inboxMessage.getData().getPostId());
                startActivityForResult(postIntent, 105);
                break;
            case fans:
                // Fans messages pass the data id as the user id, while invite messages pass the
                // post id as the user id.
                UserDetails userDetails=new UserDetails();
                userDetails.user.setId(inboxMessage.getData().getId());
                onAuthorClicked(userDetails);
                break;
            case invite:
                UserDetails userDetails1=new UserDetails();
                userDetails1.user.setId(inboxMessage.getData().getPostId());
                onAuthorClicked(userDetails1);
                break;
            case heartCoin:
                showHeartCoinDialog(inboxMessage.getData().getTitle(),inboxMessage.getData().getSubject());
                break;
            case text:
                // The text message fragment is registered under InboxMessageFragment's tag, so
                // lookups for that tag find it too.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                        .add(R.id.main_top_fragment_container, InboxTextMessageFragment.newInstance(inboxMessage.getData()),
                                InboxMessageFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
                break;
            // Coupon messages claim the coupon only when the id is non-empty; empty ids do
            // nothing.
            case coupon:
                String couponId = inboxMessage.getData().getCouponId();
                if(!TextUtils.isEmpty(couponId)){
                    getcouponBind(couponId);
                }
                break;
        }
    }

    @Override
    public void onLinkClicked(String linkUrl) {
        Intent webPageIntent = new Intent(this, WebViewActivity.class);
        webPageIntent.putExtra("url_extra", linkUrl);
        startActivity(webPageIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 202: {
                // The photo screen opens only if the first result is granted and the camera
                // permission also checks as granted; its picture returns as request 104.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, PhotoActivity.class).putExtra("title_extra", getString(R.string.journal)),
                            104);
                }
                break;
            }
            case 201: {
                // The location domain is told the outcome either way, so whatever waits on it
                // always gets an answer; grant needs both the first result and all its
                // permissions.
                LocationDomain locationDomain = KaishiApp.getLocationDomain();
                if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED && locationDomain.hasAllPermission(this)) {
                    locationDomain.handlePermissionResponse(true);
                } else {
                    locationDomain.handlePermissionResponse(false);
                }
                break;
            }
        }
    }

    //advertisement

    public void getAds() {
        // Listeners are set on every call, but the fetch runs once per activity; cached ads are
        // displayed first, and the fresh list is stored and redisplayed only when it differs from
        // the cached one.
        mSuspension.setAdsClickListener(this);
        mPopAdLayout.setAdsClickListener(this);
        if (!hasShowAd) {
            hasShowAd = true;
            final ActivityInfoList oldlist = Global.getAds();

            displayAd(oldlist);
            Call<ActivityInfoList> requestAdCall = KaishiApp.getApiService().getActivityKv();
            Callback<ActivityInfoList> requestAdCallback = new Callback<ActivityInfoList>() {
                @Override
                public void onResponse(Call<ActivityInfoList> call, Response<ActivityInfoList> response) {
                    if (response.isSuccessful()) {
                        ActivityInfoList list = response.body();
                        Global.setAds(list);
                        if(!oldlist.equals(list)) {
                            Logging.d("ads update ...");
                            displayAd(list);
                       }
                    }
                }
                @Override
                public void onFailure(Call<ActivityInfoList> call, Throwable t) {
                }
            };
            requestAdCall.enqueue(requestAdCallback);
            callsList.add(requestAdCall);
        }
    }

    private void displayAd(ActivityInfoList list) {
        // getValidInfo picks a usable entry; an image not yet on disk is downloaded and shown on
        // success, and a cached file is used at once. A download failure leaves the ad hidden.
        final ActivityInfo suspension = ActivityInfo.getValidInfo(list.suspension);
        if (suspension != null) {
            if (DownloadUtil.needDownload(this, suspension.imgUrl)) {
                Call<ResponseBody> downloadCall = DownloadUtil.downloadFile(this, suspension, new DownloadUtil.DownLoadCallBack() {
                    @Override
                    public void DownLoadSuccess(File file) {
                        setSuspensionAd(suspension, file);
                    }
                    @Override
                    public void DownLoadFail() {
                    }
                });
                callsList.add(downloadCall);
            } else {
                setSuspensionAd(suspension, 
                DownloadUtil.getFilePath(this, suspension.imgUrl));
            }

        }
        final ActivityInfo popup = ActivityInfo.getValidInfo(list.popup);
        if (popup != null) {
            if (DownloadUtil.needDownload(this, popup.imgUrl)) {
                Call<ResponseBody> downloadCall = DownloadUtil.downloadFile(this, popup, new DownloadUtil.DownLoadCallBack() {
                    @Override
                    public void DownLoadSuccess(File file) {
                        setPopAd(popup, file);

                    }

                    @Override
                    public void DownLoadFail() {

                    }
                });

                callsList.add(downloadCall);
            } else {
                setPopAd(popup,DownloadUtil.getFilePath(this, popup.imgUrl));
            }
        }
        // 预下载 fullScreen
        final ActivityInfo fullScreen = ActivityInfo.getValidInfo(list.fullScreen);
        if(fullScreen != null && DownloadUtil.needDownload(this, fullScreen.imgUrl)) {
            Call<ResponseBody> downloadCall = DownloadUtil.downloadFile(this, fullScreen, null);
            callsList.add(downloadCall);
        }
    }

    @Override
    public void onAdsClick(ActivityInfo activityInfo) {
        // Records the click before navigating; AdUtil may return no intent, in which case nothing
        // opens.
        if (null != activityInfo) {
            KaishiApp.trackUserDomain.trackAdClick(activityInfo);
            Intent intent = AdUtil.getAdIntent(this, activityInfo);
            if (null != intent) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onWebIntentClick(String title, String url) {
        // Empty URLs are ignored; the title goes into center_text and the header is enabled.
        if (!TextUtils.isEmpty(url)) {
            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("center_text", title);
            webIntent.putExtra("url_extra", url);
            webIntent.putExtra("extra_is_enable_header", true);
            startActivity(webIntent);
        }
    }

    private void setSuspensionAd( ActivityInfo info, File file) {
        // The local file path is stored on the info so the view loads the downloaded image;
        // showing waits until the main fragment is the dashboard or profile.
        info.nativeImgUrl = file.getAbsolutePath();
        mSuspension.setActivityInfo(info);
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (frag != null && (frag instanceof DashboardFragment || frag instanceof ProfileFragment) && frag.isAdded()) {
            mSuspension.show();
        }
    }

    private void setPopAd(ActivityInfo info, File file) {
        // The pop-up is shown as soon as its image is ready, whatever the current tab.
        info.nativeImgUrl=file.getAbsolutePath();
        mPopAdLayout.setActivityInfo(info);
        mPopAdLayout.show();
    }

    @Override
    public void onPopAttach() {
        // isPrepare guards every suspension show and hide, so these callbacks do nothing until an
        // ad has been set.
        if (mSuspension.isPrepare()) {
            mSuspension.show();
        }
    }

    @Override
    public void onPopDetach() {
        if (mSuspension.isPrepare()) {
            mSuspension.hidden();
        }

    }

    @Override
    public void onAdLoad() {
        // The ad view's load callback is what triggers getAds; the hasShowAd flag keeps repeated
        // calls from fetching again.
        getAds();
    }

    @Override
    public void onScrollStart(MotionEvent motionEvent) {
        // The suspension ad animates away while a scroll is in progress and back in when it stops.
        if (mSuspension.isPrepare()) {
            mSuspension.hiddenAnimation();
        }
    }

    @Override
    public void onScrollStop(MotionEvent motionEvent) {
        if (mSuspension.isPrepare()) {
            mSuspension.showAnimation();
        }

    }


    @Override
    public void onBackPressed() {

        // While the bind-phone dialog shows, back is swallowed. Otherwise the first match wins:
        // close the new-baby overlay, hide the pop ad, close the baby menu, jump to the dashboard
        // tab, pop the back stack, and only when nothing pops, exit.
        if (null == mBindPhoneNumberAlertDialog || !mBindPhoneNumberAlertDialog.isShowing()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_top_fragment_container);
            if (fragment instanceof NewBabyFragment && fragment.isAdded()) {
                Global.setDateToShowCongrats(DateUtil.getTomorrow());
                super.onBackPressed();
            } else if (mPopAdLayout.getVisibility() == View.VISIBLE) {
                mPopAdLayout.setVisibility(View.GONE);
            } else if (mNavBar.isBabyMenuVisible()) {
                mNavBar.hideBabyMenu();
                mNavBar.revertToLastActive();
            } else if (shouldGoToDashboard()) {
                mNavBar.goToDashboard();
            } else if (!getSupportFragmentManager().popBackStackImmediate()) {
                exitApp();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNavBar != null) {
            // Restores the nav highlight to the last active tab, then runs a start that was
            // deferred because the user response arrived while stopped.
            mNavBar.revertToLastActive();
        }
        if (launchFragments) {
            launchFragments = false;
            start(savedBundle);
        }
        if (activityStopped) {
            activityStopped = false;
        }
    }

    /**
     * True only when no image preview is open, the main fragment is profile, community or
     * nutrition, and the user is not band-bound; other main fragments fall through to back stack
     * popping.
     */
    private boolean shouldGoToDashboard() {
        Fragment imagePreviewFragment = getSupportFragmentManager().findFragmentById(R.id.image_preview_container);
        boolean isImagePreviewFragmentClosed = null == imagePreviewFragment || !imagePreviewFragment.isAdded();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        boolean isMainFragment = fragment instanceof ProfileFragment ||
                fragment instanceof CommunityFragment
                || fragment instanceof NutritionFragment;
        //绑定手环的用户不返回首页
        boolean isBindUser = Global.hasMainBandStatus();
        return isImagePreviewFragmentClosed && isMainFragment && !isBindUser;
    }

    public boolean isBabyMenuVisible() {
        return mNavBar.isBabyMenuVisible();
    }

    public void setNavActive(int active) {
        mNavBar.setActive(active);
    }

    public CommunityThreadDetails getLastAddedThread() {
        return mLastAddedThread;
    }

    /**
     * Setting one thread slot clears the other two, so a reader sees only the most recent kind of
     * change.
     */
    public void setLastAddedThread(CommunityThreadDetails thread) {
        this.mLastAddedThread = thread;
        mLastUpdatedThread = null;
        mLastDeletedThread = null;
    }

    public CommunityThreadDetails getLastUpdatedThread() {
        return mLastUpdatedThread;
    }

    public void setLastUpdatedThread(CommunityThreadDetails thread) {
        mLastAddedThread = null;
        mLastUpdatedThread = thread;
        mLastDeletedThread = null;
    }

    public CommunityThreadDetails getLastDeletedThread() {
        return mLastDeletedThread;
    }


    public void setLastDeletedThread(CommunityThreadDetails thread) {
        mLastAddedThread = null;
        mLastUpdatedThread = null;
        mLastDeletedThread = thread;
    }

    public CommunityThreadDetails getLastUnsavedThread() {
        return mLastUnsavedThread;
    }

    public void setLastUnsavedThread(CommunityThreadDetails thread) {
        this.mLastUnsavedThread = thread;
    }

    public Recipe getLastUnsavedRecipe() {
        return mLastUnsavedRecipe;
    }

    public void setLastUnsavedRecipe(Recipe recipe) {
        this.mLastUnsavedRecipe = recipe;
    }

    @Override
    protected void onStop() {
        // Unregistered here to match the registration in onStart, before super so no broadcast
        // arrives once stopped; the flag lets a late user response defer start.
        unregisterReceiver(locationBroadcastReceiver);
        super.onStop();
        activityStopped = true;
    }

    @Override
    protected void onDestroy() {
        // Cancels every recorded call so callbacks do not touch a destroyed activity, then stops
        // media playback if the service is bound.
        super.onDestroy();
        for (Call<?> call : callsList) {
            call.cancel();
        }
        if (null != mMediaPlayBinder) {
            mMediaPlayBinder.stopPlay();
        }
    }

    @Override
    public void onShareClicked(ShareType type, String description, Bitmap icon, String shareUrl) {
        // Builds the share bean from type, description and URL, with null or zero for the other
        // fields; the icon bitmap is not passed on.
        ShareBean shareBean=new ShareBean(type,null,description,0,shareUrl,null);
        ShareActivity.startMe(this,shareBean);
    }

    @Override
    public void onMarketScoreClicked() {
        MarketUtil.startMarketDialog(this);
    }

    @Override
    public void onAction(ActionItem actionItem) {
        // Actions with a null item or null type are ignored; ActionDomain handles the rest with
        // this activity as context.
        if (null != actionItem && null != actionItem.getType()) {
            new ActionDomain().handleAction(this, actionItem);
        }
    }

    @Override
    public void onRecommendListClick(CommunityThreadDetails details) {
        Intent intent=new Intent(this,RecommendListActivity.class);
        intent.putExtra("key_idolpost",details);
        // Sends the recommended post under key_idolpost; returning always reaches request 116
        // handling when the result is not OK.
        startActivityForResult(intent,116);
    }

    @Override
    public void dashBoardDayChange() {
        // Changing the dashboard day stops any playback so audio from the previous day does not
        // continue.
        if (null != mMediaPlayBinder) {
            mMediaPlayBinder.stopPlay();
        }
    }

    public void onBindPhoneClick() {
        // Hides the pop ad so it does not cover the validation screen; the result code 111 lets
        // onActivityResult close the bind-phone dialog.
        mPopAdLayout.hidden();
        Intent intent = new Intent(this, ProfileDetailsPhonePwdAtcivity.class);
        intent.putExtra("key_fragment", 1);
        intent.putExtra("key_title", R.string.title_validate_phone_num);
        startActivityForResult(intent, 111);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Applies any location already known before registering for updates, so the dashboard
        // weather is current on return to the foreground.
        LocationDomain locationDomain = KaishiApp.getLocationDomain();
        if(locationDomain.locationBean != null){
            updateFragWeather(locationDomain.locationBean);
        }
        IntentFilter intentFilter = new IntentFilter(LocationDomain.ACTION);
        registerReceiver(locationBroadcastReceiver,intentFilter);
    }

    /**
     * Weather goes only to the dashboard when it is both the active tab and the attached main
     * fragment.
     */
    private void updateFragWeather(LocationDomain.LocationBean locationBean){
        Fragment currentFragment = getCurrentMainFragment();
        if(mNavBar.getActive() == 1 && getCurrentMainFragment() instanceof DashboardFragment){
            DashboardFragment _frag = (DashboardFragment) currentFragment;
            _frag.updateWeather(locationBean);
        }
    }

    @Override
    public void onMallXinbiClick() {
        Intent intent=new Intent(this,ScoreDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMallHotProductClick(String url,boolean enableHeader) {
        // The three mall callbacks open the same web view, with the header flag taken from the
        // caller.
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("url_extra", url);
        gotoWebView.putExtra("extra_is_enable_header", enableHeader);
        startActivity(gotoWebView);
    }

    @Override
    public void onMallTagsClick(String url,boolean enableHeader) {
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("url_extra", url);
        gotoWebView.putExtra("extra_is_enable_header", enableHeader);
        startActivity(gotoWebView);
    }

    @Override
    public void onMallShopCatClick(String url, boolean enableHeader) {
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("url_extra", url);
        gotoWebView.putExtra("extra_is_enable_header", enableHeader);
        startActivity(gotoWebView);
    }

    public Fragment getMallFragment(){
        // Lazily created and reused, so the mall tab keeps one instance for this activity.
        if(null == mMallFragment)mMallFragment = MallFragment.newInstance();

        return mMallFragment;
    }

    /*
      领取优惠券
     */
    private void getcouponBind(String data){
        // Shows a progress view that only dismissProgress removes; the call is recorded so
        // onDestroy cancels it.
        showProgressView(R.string.zxing_scan_progress);
        Call<CouponGroupResult> call = KaishiApp.getApiService().couponBind(new CouponBindReq(data));
        KaishiCallback<CouponGroupResult> kaishiCallback = new KaishiCallback<CouponGroupResult>(callsList,this,false){
            @Override
            protected void success(Response<CouponGroupResult> response) {
                // A successful response whose body reports success with data opens the coupon
                // dialog when data.url is non-empty, otherwise the membership dialog; any other
                // outcome shows the body's retMsg as a toast.
                if(response.isSuccessful() && response.body().success){
                    if(response.body().data!=null){
                        CouponGroupResult model = response.body();
                        if(model!=null){
                            if(!TextUtils.isEmpty(model.data.url)){
                                showZxingResultCouponDialog(model);
                            }else{
                                showZxingResultVipDialog(model);
                            }
                        }
                    }
                }else{
                    ToastUtil.showLong(MainActivity.this,response.body().retMsg);
                }
            }

            @Override
            public void failed() {
                super.failed();
            }

            @Override
            protected void dismissProgress() {
                dismissProgressView();
            }
        };
        // Both the error and failure paths show the same network error string.
        kaishiCallback.setErrorStrId(R.string.zxing_scan_network_error);
        kaishiCallback.setFailureStrId(R.string.zxing_scan_network_error);
        call.enqueue(kaishiCallback);
        callsList.add(call);
    }

    /**
     * 优惠券有link的显示
     */
    private void showZxingResultCouponDialog(final CouponGroupResult model) {
        // Shows the server's retMsg; the positive button opens the coupon URL in the web view and
        // the negative one only closes it.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setMessage(model.retMsg)
                .setPositiveButton(R.string.to_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toUseCoupon(model.data.url);
                    }
                }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
    // 跳转H5
    private void toUseCoupon(String url){
        // Always enables the web view header for coupon pages.
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("url_extra", url);
        gotoWebView.putExtra("extra_is_enable_header", true);
        startActivity(gotoWebView);
    }
    /**
     * 优惠券返回会员信息
     */
    private void showZxingResultVipDialog(final CouponGroupResult model) {
        // Shows the server's retMsg with a single confirm button that only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setMessage(model.retMsg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showHeartCoinDialog(String title,String subject){
        // Null or empty title and subject become empty strings before building the dialog; touches
        // outside do not dismiss it.
        title = TextUtils.isEmpty(title)?"":title;
        subject = TextUtils.isEmpty(subject)?"":subject;
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(title)
                .setMessage(subject)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

}
