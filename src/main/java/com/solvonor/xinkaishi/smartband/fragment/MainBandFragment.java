/*
 * Runs the smart-band dashboard: a three-page pager for steps, sleep and heart rate, whose top
 * views live in the pager and whose matching bottom view is swapped into a container underneath. A
 * sync starts from onResume, onConnected, onPairSuccess or pull-to-refresh through
 * syncDataFromBracelet, which takes a lock held by mListener and arms a timeout message.
 * OnDataNumberCallBack releases the lock once the band reports number reaching total, collects
 * unsynced local records into braceLetSyncData, and doUpload posts that batch, marking each record
 * synced on success. If no completion arrives in time, the handler's SYNC_DATA case frees the lock
 * instead. The fragment also handles binding, first-run height and weight prompts, banner loading
 * and QR scan results.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.DataSportsChips;
import com.ixdevia.desaypatterns.patterns.DataTime;
import com.ixdevia.desaypatterns.patterns.HeartRateDataOperator;
import com.ixdevia.desaypatterns.patterns.SleepDataOperator;
import com.ixdevia.desaypatterns.patterns.SportsChipsOperator;
import com.ixdevia.desaypatterns.patterns.SportsDataOperator;
import com.ixdevia.desaypatterns.patterns.SportsHistoryDataOperator;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.NoScrollViewPager;
import com.solvonor.xinkaishi.activity.base.view.CirclePageIndicator;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.healthycheck.RulerFragment;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.activity.zxing.SZxingScanActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.CouponGroupResult;
import com.solvonor.xinkaishi.bean.WristStrapActivity;
import com.solvonor.xinkaishi.bean.WristStrapActivitys;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.adapter.BandAdapter;
import com.solvonor.xinkaishi.smartband.bean.BandBg;
import com.solvonor.xinkaishi.smartband.bean.BraceLetSyncData;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.SleepInfo;
import com.solvonor.xinkaishi.smartband.bean.SleepInfoEachDay;
import com.solvonor.xinkaishi.smartband.bean.SportInfo;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.bean.WristStrapDetail;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletHeartbeatBottomView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletHeartbeatTopView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletSleepBottomView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletSleepTopView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletStepsBottomView;
import com.solvonor.xinkaishi.smartband.fragment.slides.BraceletStepsTopView;
import com.solvonor.xinkaishi.smartband.service.SyncBandService;
import com.solvonor.xinkaishi.smartband.util.BandModel;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.view.BraceletRefreshHeader;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Both annotations limit the class to API 18 and above, the level at which BluetoothManager, used
 * in showPregressBar, appears.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainBandFragment extends BandBaseFragment {

    private static final String TAG = "MainBandFragment";

    /**
     * Fill colour of the page indicator for each page, read by onPageSelected as
     * indicator_colors[position]; its length and order must match titles and the order in which
     * findViews fills topViews and bottomViews.
     */
    public static final int[] indicator_colors = {
            R.color.green_bracelet,
            R.color.purple_bracelet,
            R.color.pink_bracelet
    };

    /**
     * Title resource for each page; it is passed to BandAdapter and also read by setTitleText
     * whenever the page changes or the connection state changes.
     */
    public static final int[] titles = {
            R.string.bracelet_steps,
            R.string.bracelet_sleep,
            R.string.bracelet_heartbeat,
    };

    /**
     * These indices select from topViews, bottomViews, titles and indicator_colors, so they depend
     * on findViews adding the steps, sleep and heartbeat views in exactly this order.
     */
    public static final int INDEX_STEPS = 0;
    public static final int INDEX_SLEEP = 1;
    public static final int INDEX_HEARTBEAT = 2;

    /**
     * Message code for hiding the heart-rate failure view; it shares the handler's switch with
     * RECONNECT_TIMEOUT (0) and SYNC_DATA (2), so its value must stay different from both.
     */
    private static final int DISMISS_HEARTBEAT_FAILED = 1;


    /**
     * Delay in milliseconds, 2000 = 2 s, between showing the heart-rate failure view and the
     * DISMISS_HEARTBEAT_FAILED message that hides it.
     */
    public static final int DISMISS_TIMEOUT_LONG = 2000 ;
    /**
     * Message code for the sync timeout; syncDataFromBracelet schedules it, OnDataNumberCallBack
     * removes it, and the handler frees the sync lock if it ever runs.
     */
    public static final int SYNC_DATA = 2;
    /**
     * The handler accepts this code but takes no action for it; 180000 ms below is three minutes.
     */
    public static final int RECONNECT_TIMEOUT = 0;
    public static final int RECONNECT_TIMEOUT_LONG = 180000;

    /**
     * A pager whose swiping is turned off through setNoScroll while no band is bound.
     */
    private NoScrollViewPager viewPager;
    private BandAdapter adapter;
    private CirclePageIndicator pageIndicator;

    private TitleBar titleBar;
    private TextView mBindBand;
    private TextView mBuyBand;
    private ImageView mBgContainer;

    /**
     * bottomViews runs parallel to topViews, but only one of its entries is attached to
     * bottomContainer at any moment.
     */
    private LinearLayout bottomContainer;
    private ArrayList<View> bottomViews;
    private View bottomBar;
    private ArrayList<View> topViews;

    /**
     * Local database operators for the band's records, created in onViewCreated; every query below
     * passes the current user's id as the account.
     */
    private HeartRateDataOperator mHeartRateDataOperator;
    private SleepDataOperator mSleepDataOperator;
    private SportsChipsOperator mSportsChipsOperator;
    private SportsDataOperator mSportsDataOperator;
    private SportsHistoryDataOperator mSportsHistoryDataOperator;

    /**
     * Makes onResume start an automatic sync only on the first resume while connected;
     * onPairSuccess clears it so a later resume does not start a second sync.
     */
    private boolean firstTime = true;
    // 首次同步时先刷新一次今日数据，之后一直为false
    private boolean firstSync = true;

    /**
     * The batch being built and uploaded; it is replaced at each sync start, when the record count
     * overshoots, and for a single heart-rate reading, and doUpload sends whatever it holds at
     * that moment.
     */
    private BraceLetSyncData braceLetSyncData = new BraceLetSyncData();
    private PtrClassicFrameLayout ptrFrame;

    /**
     * Retrofit calls that onDestroy cancels; the list is handed to each KaishiCallback, and
     * showAlianRun also adds its call explicitly.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();

    /**
     * If OnDataNumberCallBack has not removed the SYNC_DATA message within this window, the
     * handler treats the sync as failed and releases the lock.
     */
    private long SyncTimeOut = 10*1000; //同步的超时时间是10秒钟

    /**
     * Takes no arguments; everything the fragment shows comes from Global, the local database and
     * the network.
     */
    public static MainBandFragment newInstance() {
        return new MainBandFragment();
    }

    /**
     * Kept from the activities response so a banner tap can report its activityName; while it is
     * null the tap reports an empty name.
     */
    private WristStrapActivity wristStrapActivityModel = null;//默认为null
    /**
     * Which setting the open ruler edits, "bmiHeight" or "bmiWeight"; onValueSelect uses it to
     * decide where the picked value is stored.
     */
    private String mSelectItem = "";
    private ImageView mImageSport;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_main_band, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The operators must exist before anything reads the database, such as updateTodayDatas or
        // the sync callbacks.
        mSportsChipsOperator = new SportsChipsOperator(getContext());
        mSportsDataOperator = new SportsDataOperator(getContext());
        mSportsHistoryDataOperator = new SportsHistoryDataOperator(getContext());
        mSleepDataOperator = new SleepDataOperator(getContext());
        mHeartRateDataOperator = new HeartRateDataOperator(getContext());
        findViews(view);
        showBg();
        showAlianRun();

        // The second left icon, which opens the QR scanner, is shown and wired only when
        // Global.hasMainBandStatus() is true; the result returns under request code 1600, which
        // onActivityResult checks.
        Util.displayView(titleBar.getLeftImageView2(), Global.hasMainBandStatus());
        if (Global.hasMainBandStatus()) {
            titleBar.getLeftImageView2().setOnClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    startActivityForResult(new Intent(getActivity(), SZxingScanActivity.class), 1600);
                }
            });
        }

        // A bound band (non-empty mac) that is not currently connected makes the fragment call
        // mListener.onOtaRetry().
        if (!isConnectBracelet() && !TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
            mListener.onOtaRetry();
        }

        // Starts SyncBandService with the sync_command extra set to true.
        checkSyncData(getContext());

        // Opens at most one ruler: height when it has not been set, otherwise weight when that has
        // not been set, each seeded with the stored value read through SettingInfo.getFloat.
        if (!Global.getWristStrapInfo().isSettingInfoInit("bmiHeight")) {
            mSelectItem = "bmiHeight";
            rulerClicked(HealthyDisplayInfo.getHeightInfo(getContext(), SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo("bmiHeight"))));
        } else if (!Global.getWristStrapInfo().isSettingInfoInit("bmiWeight")) {
            mSelectItem = "bmiWeight";
            rulerClicked(HealthyDisplayInfo.getWeightInfo(getContext(), SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo("bmiWeight"))));
        }
    }

    private void showBg() {
        // The empty dismissProgress means the request finishes without touching progress UI; the
        // background image loads only when the response carries a non-empty bgImg, so otherwise
        // the layout's default stays.
        Call<BandBg> call = KaishiApp.getApiService().getBandBg();
        call.enqueue(new KaishiCallback<BandBg>(callList, getActivity(), true) {
            @Override
            protected void dismissProgress() {
            }

            @Override
            protected void success(Response<BandBg> response) {
                BandBg bandBg = response.body();
                if (bandBg != null && !TextUtils.isEmpty(bandBg.bgImg)) {
                    KaishiApp.getPicasso().load(bandBg.bgImg).into(mBgContainer);
                }
            }
        });
    }


    //获取手环活动信息以及banner图的url
    private void showAlianRun() {
        // Fetches the band activity and the smile setting; enabled 0 hides the banner, enabled 1
        // shows it only inside the time window, and any other value leaves its visibility as it
        // was.
        Call<WristStrapActivitys> call = KaishiApp.getApiService().getWristStrapActivitys();
        call.enqueue(new KaishiCallback<WristStrapActivitys>(callList, getActivity(), true) {
            @Override
            protected void dismissProgress() {
            }

            @Override
            protected void success(Response<WristStrapActivitys> response) {
                //显示活动信息
                if (response.body() != null) {
                    WristStrapActivity activity = response.body().wristStrapActivity;
                    wristStrapActivityModel = response.body().wristStrapActivity;//保存数据，用于埋点

                    if (activity != null) {

                        if (activity.enabled == 0) {
                            Util.displayView(mImageSport, false);
                        } else if (activity.enabled == 1) {

                            // The window is exclusive and in epoch milliseconds: with startTime
                            // 1000 and endTime 2000, a time of 1500 shows the banner while 1000 or
                            // 2000 hides it.
                            long data = new Date().getTime();
                            //大于startTime并且数据小于endTime，那么才进行显示；否则不显示
                            Util.displayView(mImageSport, data > activity.startTime && data < activity.endTime);

                        }

                        // The image loads whenever a path is given, even while the banner is
                        // hidden.
                        if (!TextUtils.isEmpty(activity.imgPath)) {
                            KaishiApp.getPicasso().load(activity.imgPath).into(mImageSport);
                        }
                    }

                    // Matched without regard to case; "ON" and "on" both turn the smile action on,
                    // and any value other than on or off leaves the steps bottom view unchanged.
                    String smileAction = response.body().smileAction;
                    if (!TextUtils.isEmpty(smileAction)) {
                        if ("on".equalsIgnoreCase(smileAction)) {
                            showsmileAction(true);
                        } else if ("off".equalsIgnoreCase(smileAction)) {
                            showsmileAction(false);
                        }
                    }
                }
            }
        });
        // Added here so onDestroy can cancel the request if it is still pending.
        callList.add(call);
    }

    private void showsmileAction(boolean isSmile) {
        // Relies on findViews having filled bottomViews, and on the steps entry being a
        // BraceletStepsBottomView, or the cast fails.
        BraceletStepsBottomView braceletStepsBottomView = (BraceletStepsBottomView) bottomViews.get(INDEX_STEPS);
        braceletStepsBottomView.showsmileAction(isSmile);
    }

    private void findViews(View view) {
        mBgContainer = (ImageView) view.findViewById(R.id.bg_container);
        mImageSport = (ImageView) view.findViewById(R.id.mImageSport);
        mImageSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String activityName = "";
                if (wristStrapActivityModel != null && !TextUtils.isEmpty(wristStrapActivityModel.activityName)) {
                    activityName = wristStrapActivityModel.activityName;
                }
                HashMap<String, Object> strapParamsMap = MPHashMap.buildHashMap(new MPEntry<>("activityName", activityName));
                KaishiApp.TrackerAllMixpanelEvent("Band: Activity Click", strapParamsMap, "Band: Activity Click", strapParamsMap);
                if (mListener != null) {
                    mListener.onSportClick(ApiGateway.getSelectedEndpoint().share.replace("http", "https") + getString(R.string.anlianrank, Global.getMe().getId()), true);
                }
            }
        });

        titleBar = (TitleBar) view.findViewById(R.id.layout_header_bind);
        // The back icon hands control to the host activity's onBackPressed, so the back stack
        // decides what is shown next.
        titleBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Settings taps pass through a ThrottleClickListener constructed with 5000, unlike the
        // no-argument one used for the scan icon.
        titleBar.getRightSection().setOnClickListener(new ThrottleClickListener(5000) {
            @Override
            public void click(View v) {
                onSettingClicked();
            }
        });
        mBindBand = (TextView) view.findViewById(R.id.bind_band);
        mBuyBand = (TextView) view.findViewById(R.id.buy_band);
        mBuyBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString needs an attached fragment and throws otherwise, so the buy link is
                // only built while isAdded() is true.
                if (isAdded()) {
                    String url = ApiGateway.getSelectedEndpoint().mall + getString(R.string.buy_bracelet_url);
                    KaishiApp.TrackerAllMixpanelEvent("Band: Buy", "Band: Buy");
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url_extra", url);
                    intent.putExtra("extra_is_enable_header", true);
                    startActivity(intent);
                }
            }
        });
        mBindBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindDevieClicked();
            }
        });

        // The three bottom views and three top views are added in steps, sleep, heartbeat order,
        // which is the order the INDEX_ constants and titles assume.
        bottomContainer = (LinearLayout) view.findViewById(R.id.ble_detail_container);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        bottomViews = new ArrayList<>();

        bottomViews.add(new BraceletStepsBottomView(getContext(), this));
        bottomViews.add(new BraceletSleepBottomView(getContext(), this));
        bottomViews.add(new BraceletHeartbeatBottomView(getContext(), this));

        topViews = new ArrayList<>();
        topViews.add(new BraceletStepsTopView(getContext(), this));
        topViews.add(new BraceletSleepTopView(getContext(), this));
        topViews.add(new BraceletHeartbeatTopView(getContext(), this));

        // Only the top views go into the pager; the bottom views are switched by hand in
        // onPageSelected.
        adapter = new BandAdapter(getContext(), topViews, titles);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setPageColor(ContextCompat.getColor(getContext(), R.color.intro_color_normal));
        pageIndicator.setFillColor(ContextCompat.getColor(getContext(), R.color.green_bracelet));
        // The indicator dot radius is 3 dp, converted to pixels for the current screen density.
        pageIndicator.setRadius(Util.getPixelFromDp(getContext(), 3));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                traceBandEvent(position);
                // The container is emptied first because the bottom views are reused; going from
                // page 0 to page 2 detaches the steps view before the heartbeat view is attached,
                // and a view can have only one parent.
                bottomContainer.removeAllViews();
                bottomContainer.addView(bottomViews.get(position));

                setTitleText(titles[position]);
                int color = indicator_colors[position];
                pageIndicator.setFillColor(ContextCompat.getColor(getContext(), color));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page-change listener does not fire for the starting page, so page 0's event, bottom
        // view and title are set up here by hand.
        traceBandEvent(0);
        bottomContainer.addView(bottomViews.get(0));
        setTitleText(titles[0]);

        bottomBar = view.findViewById(R.id.bottom_bar);

        //ptr
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        // The header is registered both as the header view and as a UI handler so that it receives
        // the pull and refresh state callbacks.
        final BraceletRefreshHeader header = new BraceletRefreshHeader(getContext());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);

        // Pull resistance is 1.7, and a refresh triggers once the pull reaches 1.5 times the
        // header height; pull-to-refresh mode fires at that point without waiting for release, and
        // the header stays visible while refreshing.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.5f);
        ptrFrame.setPullToRefresh(true);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the band is connected and the ptr_scroll_view is
                // scrolled to its top.
                return isConnectBracelet() && PtrDefaultHandler.checkContentCanBePulledDown(frame, view.findViewById(R.id.ptr_scroll_view), header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                syncDataFromBracelet();
            }
        });

        // Called last because it uses bottomBar, viewPager, adapter and pageIndicator, all of
        // which are assigned above.
        bandOrUnBand();
    }

    private void traceBandEvent(int position) {
        // Maps the page to the "type" property: 0 gives Steps, 1 gives Sleep and 2 gives
        // HeartRate; any other position sends the event with an empty map.
        HashMap<String, Object> map = new HashMap<>();
        switch (position) {
            case 0:
                map.put("type", "Steps");
                break;
            case 1:
                map.put("type", "Sleep");
                break;
            case 2:
                map.put("type", "HeartRate");
                break;
        }
        KaishiApp.TrackerAllMixpanelEvent("Band: View", map, "Band: View", map);
    }

    public void bandOrUnBand() {
        // An empty mac means no band is bound; in that case the bind and buy bar is shown, swiping
        // is locked, and the pager returns to the steps page.
        if (!TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
            bottomBar.setVisibility(View.GONE);
            enableMainFunction(true);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            enableMainFunction(false);
            viewPager.setCurrentItem(0);
        }
        setBandViews();
    }

    private void setBandViews() {

        // The model comes from the bound device's name; B103 gets the B103 layout, and every other
        // name, including an empty one when nothing is bound, gets B521.
        if (BandModel.B103 == BandModel.getModel(Global.getWristStrapInfo().bindingDevice.name)) {
            adapter.setModle(BandModel.B103);
        } else {
            adapter.setModle(BandModel.B521);
        }

        // The indicator is refreshed after the adapter's model is set so it redraws its dots.
        pageIndicator.notifyDataSetChanged();
    }

    private void enableMainFunction(boolean enable) {
        // Enabling only unlocks swiping; the title for a bound band is set afterwards by
        // setTitleText.
        viewPager.setNoScroll(!enable);
        if (!enable)
            titleBar.setCenterText(R.string.band_setting_not_bind);
    }

    private void setTitleText(@StringRes int titleId) {
        // Checks are ordered so that an unbound band shows "not bound" and a bound but
        // disconnected band shows "not connected" before the page title is ever used.
        if (TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
            titleBar.setCenterText(R.string.band_setting_not_bind);
        } else if (!isConnectBracelet()) {
            titleBar.setCenterText(R.string.band_setting_not_connect);
        } else {
            titleBar.setCenterText(titleId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume while connected, the sync is posted to the handler so it runs after
        // the current message; a bound but disconnected band just shows the locally stored data.
        if (isConnectBracelet()) {
            if (firstTime) {
                firstTime = false;
                if (mListener != null) {
                    mListener.setPairSuccess(false);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncDataFromBracelet();
                    }
                });
            }
        } else if (!TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
            updateTodayDatas();
        }
        Logging.d(TAG, "onResume(), isConnectBracelet = " + isConnectBracelet());
        Logging.d(TAG, "onResume(), mac = " + Global.getWristStrapInfo().bindingDevice.mac);
        Logging.d(TAG, "onResume(), isBind = " + !TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac));
    }

    private void syncDataFromBracelet() {
        // Runs only while connected and while the shared lock is free, so overlapping callers do
        // nothing until the running sync finishes or times out.
        Logging.d(TAG, "mListener.getSyncLock = " + mListener.getSyncLock());
        if (isConnectBracelet() && !mListener.getSyncLock()) {

            // The lock is set before autoRefresh, so if autoRefresh leads to onRefreshBegin, that
            // nested call finds the lock taken and returns.
            mListener.setSyncLock(true); // 设置为加锁
            if (firstSync) {
                // On the first sync the page is filled from the local database before any band
                // data arrives.
                firstSync = false;
                updateTodayDatas();
            }

            ptrFrame.autoRefresh();
            // 每次同步的时候都需要重新new一个对象，以免数据无用
            braceLetSyncData = new BraceLetSyncData();
            // Sends the stored "heartRateAuto" setting to the band as a boolean, then asks for the
            // total step count, whose reply arrives in onGetBandTotalSteps.
            SettingInfo heartRateAutoTest = Global.getWristStrapInfo().getSettingInfo("heartRateAuto");
            mListener.autoHeartRateFunction(SettingInfo.getBoolean(heartRateAutoTest));
            mListener.getBandTotalSteps(true, 0);
            //同步超时处理
            handler.removeMessages(SYNC_DATA);
            handler.sendEmptyMessageDelayed(SYNC_DATA, SyncTimeOut);
        }
    }

    private boolean isConnectBracelet() {
        // The connection state comes from BandUtil for the current context, not from a field, so
        // each call reflects the latest state.
        return BandUtil.isConnected(getContext());
    }

    @Override
    public void onGetBandTotalSteps(int steps) {
        super.onGetBandTotalSteps(steps);
        // The step count is stored in the batch and saved to Global under today's date formatted
        // as yyyyMMdd; updateCurrentSteps then reads it back from there to draw.
        if (isAdded()) {
            braceLetSyncData.steps = steps;
            String date = DateUtil.getFormatDate(new Date(), "yyyyMMdd");
            SportInfoEachDay sportInfoEachDay = new SportInfoEachDay();
            sportInfoEachDay.step = steps;
            sportInfoEachDay.theDate = date;
            Global.setLocalSteps(sportInfoEachDay);
            updateCurrentSteps();
        }
    }

    public void updateStepsSlide(int steps) {
        // Both halves of the steps page are updated with the same value so the pager and the
        // bottom panel agree.
        BraceletStepsTopView braceletStepsTopView = (BraceletStepsTopView) topViews.get(INDEX_STEPS);
        BraceletStepsBottomView braceletStepsBottomView = (BraceletStepsBottomView) bottomViews.get(INDEX_STEPS);
        braceletStepsTopView.updateSteps(steps);
        braceletStepsBottomView.updateSteps(steps);
    }

    public void updateSleepSlide(SleepInfoEachDay sleepInfoEachDay) {
        // Sends the day's sleep summary to both the sleep top view and the sleep bottom view.
        BraceletSleepTopView braceletSleepTopView = (BraceletSleepTopView) topViews.get(INDEX_SLEEP);
        BraceletSleepBottomView braceletSleepBottomView = (BraceletSleepBottomView) bottomViews.get(INDEX_SLEEP);
        braceletSleepTopView.refresh(sleepInfoEachDay);
        braceletSleepBottomView.refresh(sleepInfoEachDay);
    }

    public void updateSleepTarget() {
        // Redraws the sleep top view's progress and the bottom view's target.
        BraceletSleepTopView braceletSleepTopView = (BraceletSleepTopView) topViews.get(INDEX_SLEEP);
        BraceletSleepBottomView braceletSleepBottomView = (BraceletSleepBottomView) bottomViews.get(INDEX_SLEEP);
        braceletSleepTopView.updateProgress();
        braceletSleepBottomView.setTargetSleep();
    }

    @Override
    public void onSportsDataCallback() {
        super.onSportsDataCallback();
    }

    public void onBindDevieClicked() {

        // 运行时权限申请
        if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 201);
            return;
        }

        KaishiApp.TrackerAllMixpanelEvent("Band: Bundled", "Band: Bundled");
        // BindFragment is added over this fragment rather than replacing it, and is placed on the
        // back stack so back returns here.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container,
                        BindFragment.newInstance(),
                        BindFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public void onSettingClicked() {
        // Settings handling is left entirely to mListener.
        mListener.onSettingClicked();
    }

    public void onStepsDetailClicked() {
        // Added on top with a back-stack entry, so this fragment keeps its state underneath while
        // the detail is shown.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container,
                        StepsDetailFragment.newInstance(),
                        StepsDetailFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public void onSleepDetailClicked() {
        // Sends an analytics event and then opens the sleep detail over this fragment on the back
        // stack.
        KaishiApp.TrackerAllMixpanelEvent("Band: Sleep Detail", "Band: Sleep Detail");
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container,
                        SleepDetailFragment.newInstance(),
                        SleepDetailFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onConnected() {
        // When the band connects, the title is updated for the current page and a sync is started,
        // which does nothing if one is already locked.
        super.onConnected();
        Logging.d("onConnected");
        setTitleText(titles[viewPager.getCurrentItem()]);
        syncDataFromBracelet();
    }

    public void setTitle() {
        // Lets other code refresh the title for the page currently shown, using the same rules as
        // setTitleText.
        setTitleText(titles[viewPager.getCurrentItem()]);
    }

    @Override
    public void OnDataNumberCallBack(final int number, final int total) {
        super.OnDataNumberCallBack(number, total);
        Logging.e(TAG, "number = " + number + " total = " + total);
        // Progress reports with number below total are ignored; for example 3 of 5 returns here,
        // while 5 of 5 goes on to release the lock and cancel the timeout.
        if (!isAdded() || number < total) {
            return;
        }
        mListener.setSyncLock(false); // 收到回调的时候，设置为false
        handler.removeMessages(SYNC_DATA);
        // The batch is built 3000 ms later on the title bar's queue, after the band has finished
        // reporting its records.
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Height as an int and weight as a float are passed into each SportInfo
                // conversion.
                int height = (int) BandUtil.getHeight();
                float weight = BandUtil.getWeight();
                // Only an exact match gathers records; an overshoot such as number 6 with total 5
                // uploads a fresh, empty batch instead.
                if (number == total) {//证明全部的存量数据已经完成了上传
                    updateTodayDatas();
                    String account = Global.getUserWrapper().user.getId();
                    // The raw sport records are kept alongside their converted forms so that
                    // doUpload can mark exactly these rows as synced once the upload succeeds.
                    braceLetSyncData.sportInfos = new ArrayList<>();
                    List<DataSportsChips> dataSportsChipses = mSportsChipsOperator.getUnSyncSports(account);
                    Logging.d(TAG, "UnSyncSportsChips size = " + dataSportsChipses.size());
                    braceLetSyncData.dataSportsChipses = dataSportsChipses;
                    if (dataSportsChipses != null && !dataSportsChipses.isEmpty()) {
                        for (DataSportsChips dataSportsChip : dataSportsChipses) {
                            Logging.d("sync", dataSportsChip.toString());
                            braceLetSyncData.sportInfos.add(SportInfo.getSportInfo(dataSportsChip, height, weight));
                        }
                    }

                    // Sleep follows the same pattern: unsynced rows are kept raw for marking later
                    // and converted with SleepInfo.getSleepInfo for upload.
                    braceLetSyncData.sleepInfos = new ArrayList<>();
                    List<DataSleep> listDataSleep = mSleepDataOperator.getUnSyncSleep(account);
                    braceLetSyncData.dataSleeps = listDataSleep;
                    if (listDataSleep != null && !listDataSleep.isEmpty()) {
                        for (DataSleep dataSleep : listDataSleep) {
                            Logging.d("sync", dataSleep.toString());
                            braceLetSyncData.sleepInfos.add(SleepInfo.getSleepInfo(dataSleep));
                        }
                    }

                    // Heart-rate rows are handled the same way, with each converted through
                    // HeartRate.getHeartRate.
                    List<DataHeartRate> listDataHeartRate = mHeartRateDataOperator.getUnSyncHeartRate(account);
                    Logging.d(TAG, "UnSyncHeartRate size = " + listDataHeartRate.size());
                    braceLetSyncData.dataHeartRates = listDataHeartRate;
                    braceLetSyncData.heartRates = new ArrayList<>();
                    if (listDataHeartRate != null && !listDataHeartRate.isEmpty()) {
                        for (DataHeartRate heartRate : listDataHeartRate) {
                            Logging.d("sync", heartRate.toString());
                            braceLetSyncData.heartRates.add(HeartRate.getHeartRate(heartRate));
                        }
                    }
                } else {
                    braceLetSyncData = new BraceLetSyncData();
                }
                // Uploads the batch, then asks the band for its battery level and its version.
                doUpload();
                if (mListener != null) {
                    mListener.getBattery();
                    mListener.getVersion();
                }
            }
        }, 3000);
    }

    private void doUpload() {
        Logging.e(TAG, "doUpload...");
        // Returns before any request is built when the fragment is detached or has no context.
        final Context context = getContext();

        if(!(isAdded()&&getContext()!=null)){
            return;
        }

        Call<WristStrapDetail> wristStrapDetailCall = KaishiApp.getApiService().saveData(braceLetSyncData);
        wristStrapDetailCall.enqueue(new KaishiCallback<WristStrapDetail>(callList, context, true) {
            @Override
            protected void dismissProgress() {
                // The pull-to-refresh header closes one second after the request finishes, on both
                // success and failure.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrame.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            protected void success(Response<WristStrapDetail> response) {
                // Each uploaded raw record is marked synced and saved, then the batch lists are
                // emptied so a later upload cannot send or mark the same rows again.
                WristStrapDetail wristStrapDetail = response.body();
                Logging.d(TAG, "refresh dataSportsChipses size = " + braceLetSyncData.dataSportsChipses.size());
                for (DataSportsChips dataSportsChip : braceLetSyncData.dataSportsChipses) {
                    if (dataSportsChip != null) {
                        dataSportsChip.setSync(true);
                        mSportsChipsOperator.updateSportsChip(dataSportsChip);
                    }
                }
                braceLetSyncData.sportInfos = new ArrayList<>();
                braceLetSyncData.dataSportsChipses = new ArrayList<>();
                for (DataSleep dataSleep : braceLetSyncData.dataSleeps) {
                    if (dataSleep != null) {
                        dataSleep.setIsSleepSyncServer(true);
                        mSleepDataOperator.updateSleepInfo(dataSleep);
                    }
                }
                braceLetSyncData.sleepInfos = new ArrayList<>();
                braceLetSyncData.dataSleeps = new ArrayList<>();

                Logging.d(TAG, "refresh dataHeartRates size = " + braceLetSyncData.dataHeartRates.size());
                for (DataHeartRate dataHeartRate : braceLetSyncData.dataHeartRates) {
                    if (dataHeartRate != null) {
                        dataHeartRate.setIsSyncServer(true);
                        mHeartRateDataOperator.updateHeartRateInfo(dataHeartRate);
                    }
                }
                braceLetSyncData.heartRates = new ArrayList<>();
                braceLetSyncData.dataHeartRates = new ArrayList<>();

                // After upload, today's heart rates are reloaded to update the maximum and
                // minimum, and only when the list is non-empty.
                List<DataHeartRate> dataHeartRates = mHeartRateDataOperator.getHeartRate(Global.getUserWrapper().user.getId(), new Date(), 201, false);
                List<HeartRate> heartRates = new ArrayList<>();
                for (DataHeartRate dataHeartRate : dataHeartRates) {
                    heartRates.add(HeartRate.getHeartRate(dataHeartRate));
                }

                BraceletHeartbeatBottomView bottomHeartbeat = (BraceletHeartbeatBottomView) bottomViews.get(INDEX_HEARTBEAT);
                BraceletHeartbeatTopView topHeartbeat = (BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT);
                if (!CollectionUtil.isEmpty(heartRates)) {
                    HeartRate max = BandUtil.findMaxHeartbeat(heartRates);
                    HeartRate min = BandUtil.findMinHeartbeat(heartRates);
                    bottomHeartbeat.updateMax(max);
                    bottomHeartbeat.updateMin(min);
                }
                // The latest reading is converted and updates the top view and the index only when
                // the conversion gives a non-null value.
                DataHeartRate dataHeartRate = mHeartRateDataOperator.getLastHeartRate(Global.getUserWrapper().user.getId(), new Date(), 202, true);
                HeartRate lastHeartbeat = HeartRate.getHeartRate(dataHeartRate);
                if (lastHeartbeat != null) {
                    topHeartbeat.refresh(lastHeartbeat);
                    bottomHeartbeat.updateIndex(lastHeartbeat);
                }
                // A score detail in the response is shown through the host, which must be a
                // KaishiActivity for the cast to succeed.
                if (wristStrapDetail.userScoreDetail != null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ((KaishiActivity)activity).showScorePrompt(wristStrapDetail.userScoreDetail, null);
                    }
                }
            }

            @Override
            public void fail() {
                Logging.e(TAG, "sync fail");
                traceSyncDataEvent(false);
            }
        });
    }

    public void updateCurrentSteps() {
        // Draws the step count stored in Global for the current time, and does nothing when the
        // fragment has no context.
        Context context = getContext();
        if (context != null) {
            String accountId = Global.getUserWrapper().user.getId();
            SportInfoEachDay sportInfo = Global.getLocalSteps(context, System.currentTimeMillis());
            updateStepsSlide(sportInfo.step);
        }
    }

    public void updateTodayDatas() {
        // Fills the pages from the local database for today: steps only when a history row exists,
        // sleep only when a sleep row exists, and heart rate always, even when no reading is
        // found.
        Context context = getContext();
        if (context != null) {
            String accountId = Global.getUserWrapper().user.getId();
            DataHistorySports todayDataHistorySports = mSportsHistoryDataOperator.getHistorySportsByDay(accountId, new Date());
            if (todayDataHistorySports != null) {
                updateStepsSlide(todayDataHistorySports.getTotalSportsSteps());
            }

            DataSleep lastestDataSleep = mSleepDataOperator.getSleep(accountId, new Date());
            Logging.d("sleep", "lastestDataSleep = " + lastestDataSleep);
            if (lastestDataSleep != null) {
                Logging.d("sleep", "find today");
                updateSleepSlide(SleepInfoEachDay.getSleepInfoEachDay(SleepInfo.getSleepInfo(lastestDataSleep)));
            }
            DataHeartRate lastHeartRate = mHeartRateDataOperator.getLastHeartRate(accountId, new Date(), 202, true);
            BraceletHeartbeatBottomView bottomHeartbeat = (BraceletHeartbeatBottomView) bottomViews.get(INDEX_HEARTBEAT);
            BraceletHeartbeatTopView topHeartbeat = (BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT);
            topHeartbeat.refresh(HeartRate.getHeartRate(lastHeartRate));
            bottomHeartbeat.updateIndex(HeartRate.getHeartRate(lastHeartRate));
        }
    }

    public void upDateSyncingStatus(boolean syncStatus) {
        // Passes the same syncing flag to all three top views.
        BraceletStepsTopView braceletStepsTopView = (BraceletStepsTopView) topViews.get(INDEX_STEPS);
        braceletStepsTopView.updateSyncingStatus(syncStatus);
        BraceletSleepTopView braceletSleepTopView = (BraceletSleepTopView) topViews.get(INDEX_SLEEP);
        braceletSleepTopView.updateSyncingStatus(syncStatus);
        BraceletHeartbeatTopView topHeartbeat = (BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT);
        topHeartbeat.updateSyncingStatus(syncStatus);
    }

    private void traceSyncDataEvent(boolean state) {
        // Sends the SyncData event with "state" set to "success" or "fail".
        HashMap<String, Object> map = MPHashMap.buildHashMap(new MPEntry<>("state", state ? "success" : "fail"));
        KaishiApp.TrackerAllMixpanelEvent("Band: SyncData", map, "Band: SyncData", map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request in callList, then frees the heartbeat top view's resources through
        // recycle.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
        BraceletHeartbeatTopView topHeartbeat = (BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT);
        topHeartbeat.recycle();
    }

    public void onPairSuccess() {
        // After pairing, the screen is switched to the bound layout; firstTime is cleared so the
        // next onResume does not start a second sync.
        bandOrUnBand();
        if (isConnectBracelet()) {
            setTitleText(titles[viewPager.getCurrentItem()]);
            firstTime = false;
            syncDataFromBracelet();
        }
    }

    public void startCheckHeartRate() {
        // Heart-rate measurement is started through mListener, and the result comes back in
        // onStartCheckHeartRate.
        mListener.startCheckHeartRate();
    }

    @Override
    public void onStartCheckHeartRate(int heartRate, boolean isRightData) {
        // Releases the shared lock as this result arrives, then stops the animation and, for a bad
        // reading, shows the failure view.
        setSyncLock(false); // 在此处回调的时候，设置为解锁
        stopHeartbeatCheck(isRightData);
        if (isRightData) {
            String accountId = Global.getUserWrapper().user.getId();
            // A valid reading is stored with the same time for start and end and then uploaded as
            // a new batch holding only this reading.
            long test_time = (System.currentTimeMillis());
            DataTime dataTime = new DataTime(new Date(test_time), new Date(test_time));
            DataHeartRate dataHeartRate = new DataHeartRate(accountId, dataTime, 202, heartRate, false);
            boolean insert = mHeartRateDataOperator.insertHeartRate(dataHeartRate);
            Logging.e("保存心率数据 test_time =" + dataTime.getStartTime() + ",heartRate = " + heartRate + ",保存结果 = " + insert);
            HeartRate hearrate = HeartRate.getHeartRate(dataHeartRate);
            BraceletHeartbeatTopView topHeartbeat = (BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT);
            BraceletHeartbeatBottomView bottomHeartbeat = (BraceletHeartbeatBottomView) bottomViews.get(INDEX_HEARTBEAT);
            topHeartbeat.refresh(hearrate);
            bottomHeartbeat.updateIndex(hearrate);
            braceLetSyncData = new BraceLetSyncData();
            braceLetSyncData.heartRates.add(hearrate);
            doUpload();
        }
    }

    private void stopHeartbeatCheck(boolean isRightData) {
        BraceletHeartbeatTopView topHeartbeat = (BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT);
        // A bad reading shows the failure view and queues DISMISS_HEARTBEAT_FAILED to hide it
        // after DISMISS_TIMEOUT_LONG, 2000 ms.
        topHeartbeat.stopAnim();
        if (!isRightData) {
            handler.sendEmptyMessageDelayed(DISMISS_HEARTBEAT_FAILED, DISMISS_TIMEOUT_LONG); // 2秒钟后消失
            topHeartbeat.showFailedView(true);
            KaishiApp.TrackerAllMixpanelEvent("Band: HeartRate Test fail", "Band: HeartRate Test fail");

        }
    }

    private void dismissHeartbeatFailedView() {
        ((BraceletHeartbeatTopView) topViews.get(INDEX_HEARTBEAT)).showFailedView(false);
    }

    public void onDonateSteps() {
        // Builds the donation page from the share endpoint with "http" turned into "https",
        // showing the header and turning off sharing.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url_extra",
                ApiGateway.getSelectedEndpoint().share.replace("http", "https") + getString(R.string.kaishi_donate_steps_url));
        intent.putExtra("extra_is_enable_header", true);
        intent.putExtra("extra_is_disable_share", true);
        getActivity().startActivity(intent);
    }

    public void onHeartbeatDetail() {
        // Sends an analytics event and then opens the heart-rate detail over this fragment on the
        // back stack.
        KaishiApp.TrackerAllMixpanelEvent("Band: HeartRate Detail", "Band: HeartRate Detail");
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container,
                        HeartbeatDetailFragment.newInstance(),
                        HeartbeatDetailFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    //同步锁由mListener持有
    public boolean getSyncLock() {
        // The handler's timeout and this fragment's own sync both read the lock through here.
        return mListener.getSyncLock();
    }

    public void setSyncLock(boolean flag) {
        // Writes the flag through mListener, which holds the lock.
        mListener.setSyncLock(flag);
    }

    public void refreshUnBand() {
        // Lets callers re-run the bound or unbound layout check.
        bandOrUnBand();
    }

    public void showPregressBar() {
        // A null adapter means the phone has no Bluetooth support, and a short toast says so.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            //代表不支持该手机
            Toast.makeText(getActivity(), getString(R.string.sdk_phone_not_support), Toast.LENGTH_SHORT).show();
        } else if (mBluetoothAdapter.isEnabled()) {//蓝牙已经打开
        }
    }

    private static void checkSyncData(Context context) {
        // Does nothing for a null context; otherwise starts SyncBandService with sync_command set
        // to true.
        if (context != null) {
            Intent serviceIntent = new Intent(context, SyncBandService.class);
            serviceIntent.putExtra("sync_command", true);
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan under request 1600 is read; a result with a non-empty url opens
        // the coupon dialog, and any other result shows a message with only a confirm button.
        if (requestCode == 1600 &&
                resultCode == Activity.RESULT_OK) {
            CouponGroupResult model = (CouponGroupResult) data.getSerializableExtra(SZxingScanActivity.ZXING_EXTRA);
            if (model != null) {
                // 如果扫码结果里面有url则跳转至优惠券界面
                if (!TextUtils.isEmpty(model.data.url)) {
                    showZxingResultCouponDialog(model);
                } else {
                    showZxingResultVipDialog(model);
                }
            }
        }
    }

    private void showZxingResultCouponDialog(final CouponGroupResult model) {
        // The coupon dialog's positive button opens the url in WebViewActivity and its negative
        // button only closes it; touches outside the dialog do not dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(model.retMsg)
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

    private void toUseCoupon(String url) {
        // Opens the given url in the in-app WebViewActivity with its header shown.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url_extra", url);
        intent.putExtra("extra_is_enable_header", true);
        startActivity(intent);
    }

    private void showZxingResultVipDialog(final CouponGroupResult model) {
        // Shows retMsg with a single confirm button that closes it; touches outside do not dismiss
        // it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(model.retMsg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onVersionQuery(String version) {

    }

    class MainBandFragmentHandler extends android.os.Handler {
        /**
         * The fragment is held weakly, and any message that arrives after it is collected or
         * detached is dropped.
         */
        private final WeakReference<MainBandFragment> weak;

        MainBandFragmentHandler(MainBandFragment fragment) {
            weak = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainBandFragment fragment = weak.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                case RECONNECT_TIMEOUT:
                    break;
                case SYNC_DATA:
                    // Acts only if the lock is still held, which means no completion callback
                    // arrived; it then frees the lock, records a failed sync, closes the header a
                    // second later, redraws from local data and asks for battery and version.
                    if (fragment.getSyncLock()) {
                        fragment.setSyncLock(false);
                        fragment.traceSyncDataEvent(false);
                        fragment.ptrFrame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.ptrFrame.refreshComplete();
                            }
                        }, 1000);
                        updateTodayDatas();
                        if (mListener != null) {
                            mListener.getBattery();
                            mListener.getVersion();
                        }
                    }
                    break;
                case DISMISS_HEARTBEAT_FAILED:
                    dismissHeartbeatFailedView();
                    break;
            }

        }
    }

    /**
     * Created along with the fragment, so its weak reference always points to this instance.
     */
    private final Handler handler = new MainBandFragmentHandler(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201: {
                // Retries binding only when the first result is granted and a fresh permission
                // check agrees; otherwise it shows a long toast and binding stays closed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    onBindDevieClicked();
                } else {
                    ToastUtil.showLong(getContext(), "定位权限失败，将无法使用手环");
                }
                break;
            }
        }
    }

    /**
     * 身高体重的value
     */
    public void onValueSelect(float value) {
        // Stores the ruler value as a string only while the chosen setting is still uninitialised
        // and exists, so 170.5f becomes "170.5"; it is saved through mListener when that is
        // present.
        SettingInfo wristStrapSettingInfo;
        if ("bmiHeight".equals(mSelectItem)) {
            wristStrapSettingInfo = Global.getWristStrapInfo().getSettingInfo("bmiHeight");

            if (!Global.getWristStrapInfo().isSettingInfoInit("bmiHeight") && wristStrapSettingInfo != null) {
                wristStrapSettingInfo.value = String.valueOf(value);
                if (mListener != null) {
                    mListener.saveSetting(wristStrapSettingInfo);
                }
            }

        } else if ("bmiWeight".equals(mSelectItem)) {
            wristStrapSettingInfo = Global.getWristStrapInfo().getSettingInfo("bmiWeight");
            if (!Global.getWristStrapInfo().isSettingInfoInit("bmiWeight") && wristStrapSettingInfo != null) {
                wristStrapSettingInfo.value = String.valueOf(value);
                if (mListener != null) {
                    mListener.saveSetting(wristStrapSettingInfo);
                }
            }

        }
    }

    /**
     * 初始化体重
     */
    public void checkWeightInit() {
        // Opens the weight ruler only when weight has not been set, seeding it with the stored
        // value and marking weight as the item the ruler edits.
        if (!Global.getWristStrapInfo().isSettingInfoInit("bmiWeight")) {
            mSelectItem = "bmiWeight";
            rulerClicked(HealthyDisplayInfo.getWeightInfo(getContext(), SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo("bmiWeight"))));
        }
    }

    /**
     * 尺子
     */
    public void rulerClicked(HealthyDisplayInfo info) {
        // Adds RulerFragment over this fragment on the back stack, so its result returns through
        // onValueSelect while this fragment stays in place.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(4097)
                .add(R.id.fragment_container,
                        RulerFragment.newInstance(info),
                        RulerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }


}
