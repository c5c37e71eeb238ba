/*
 * Runs the live running screen: a Baidu map of the track, a seconds timer, distance, calorie, pace
 * and heart-rate readouts, and start, long-press pause, continue and stop controls. Run state is
 * shared through Global as a status string ("0" shows the start button, "1" running, "2" paused)
 * plus stored totals, so onResume and the click handlers all branch on it. LocationService
 * broadcasts each position; the receiver recenters the map and, while running, redraws the whole
 * track from the RunLatLngRecored table, where a (0,0) row written on pause splits it into
 * segments. A one-second Timer feeds a main-thread Handler that shows elapsed time. Stopping
 * either discards the run or packs it into a RunInfo, stores it locally with an upload flag, posts
 * it and opens the finish screen.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.HeartRateDataOperator;
import com.ixdevia.desaypatterns.patterns.TimeInterval;
import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.AnimationListenerImpl;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.RetBean;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.bean.RunLocation;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.smartband.activity.SportsFinishActivity;
import com.solvonor.xinkaishi.smartband.activity.SportsRunActivity;
import com.solvonor.xinkaishi.smartband.bean.RunHeartRate;
import com.solvonor.xinkaishi.smartband.service.LocationService;
import com.solvonor.xinkaishi.smartband.service.UpdateRunHistoryService;
import com.solvonor.xinkaishi.smartband.sqlites.dao.RunLatLngRecoredDao;
import com.solvonor.xinkaishi.smartband.sqlites.dao.UploadRunRecoredDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.RunLatLngRecored;
import com.solvonor.xinkaishi.smartband.sqlites.model.UploadRunRecored;
import com.solvonor.xinkaishi.smartband.util.BandModel;
import com.solvonor.xinkaishi.smartband.view.RoundProgressBar;
import com.solvonor.xinkaishi.smartband.view.RunPrepareView;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SportsRunFragment extends Fragment {
    /**
     * Log tag takes the hosting activity's simple name, so this fragment's log lines appear under
     * that tag.
     */
    private static final String TAG = SportsRunActivity.class.getSimpleName();
    private View rootView;

    private Activity instance;
    /**
     * In-flight Retrofit calls; the list is also handed to each KaishiCallback, and onDestroy
     * cancels every call left in it before clearing it.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();
    /**
     * Default model until getBandMode reads the bound device; showDetailLayout picks the 521
     * layout only for B521 and the 103 layout for every other model.
     */
    private BandModel mBandModel = BandModel.B103;
    private TitleBar mTitleBar;

    private MapView mMapView;
    private TextView mSpeed, mSpeed_2, mSpeed_3, mHeart, mTextView1, mTextView1_2, mTextView1_3, mTextView3, mTextView3_2, mTextView4, mTextView4_2;

    private Intent intent;
    private BaiduMap mBaiduMap;
    /**
     * Bottom map padding in pixels with the detail layout expanded, measured once after the map
     * loads as run info height plus 10dp; 0 means not yet measured.
     */
    private float paddingUp = 0f;
    /**
     * Bottom map padding in the compact layout; stays 0 until the first pull-down measures it, and
     * later toggles reuse the stored value.
     */
    private float paddingDown = 0f;
    public static boolean flagOverlay = true;
    private BroadcastReceiver locationBroadcastReceiver;
    private double x = 0;
    /**
     * Elapsed run seconds; the timer task adds 1 per tick only while pause is false, and the value
     * becomes RunInfo.duration and the stored current time on pause.
     */
    private int count = 0;
    private Timer timer1;
    /**
     * Read on the Timer thread and written on the main thread; true freezes count while the timer
     * keeps ticking.
     */
    private boolean pause;
    LatLng p;
    private boolean isFirst = true;
    /**
     * Created at most once per fragment so repeated init cannot stack GPS prompts.
     */
    private AlertDialog comfirmDialog = null;
    private BTControlInterface mBTControlInterface;
    private HeartRateDataOperator mHeartRateDataOperator;
    private List<LatLng> latLngPolygon = new ArrayList();
    /**
     * Wall-clock millis carried by the last heart-rate broadcast; hand1 compares it with now to
     * blank a stale reading.
     */
    private long heartTime = 0;
    public static List<LatLng> points = new ArrayList<LatLng>(); //标记点数组

    /**
     * True while the detail area is collapsed to the short layout; also drives the arrow image's
     * selected state.
     */
    private boolean mPullDown = false;
    private ImageView mPullDownImage;
    private RoundProgressBar mLongPressProgress;
    private TextView mLongPressChose;
    /**
     * Tracks the finger on the long-press button; the progress loops in doOnActionDown and
     * doOnActionUp check it on every step to know which direction to keep going.
     */
    private boolean mLongPressDown = false;
    /**
     * Message codes for the local handler: DOWN drains the long-press ring, UP fills it.
     */
    private final int PROGRESS_DOWN = 0;
    private final int PROGRESS_UP = 1;
    private TextView mContinueSport, mStopSport, mStartSport;
    private RunPrepareView mRunCountdown;

    private ViewGroup mToplayout, mLong521Layout, mLong103Layout, mShortLayout;
    ViewGroup mRunInfoLayout;
    private RunLatLngRecoredDao runLatLngRecoredDao = new RunLatLngRecoredDao();
    private UploadRunRecoredDao uploadRunRecoredDao = new UploadRunRecoredDao();

    //region lifecycle

    public static SportsRunFragment newInstance() {
        // Takes no arguments; all run state comes from Global and the services rather than from a
        // bundle.
        SportsRunFragment fragment = new SportsRunFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and initialises only once; later onCreateView calls reuse the same view tree,
        // so listeners, receivers and services are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sports_run, container, false);
            initAll(rootView);
        }
        // A reused root may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Order matters here: instance must be set before anything touches the context, the band model
     * must be known before showDetailLayout, and initView must bind mMapView before
     * initBaiduLocation uses it.
     */
    private void initAll(View view) {
        instance = getActivity();
        getBandMode();
        mBTControlInterface = BTControlInterface.getInstance(instance.getApplication());
        mHeartRateDataOperator = new HeartRateDataOperator(instance);
        initView(view);
        initBaiduLocation();
        intent = new Intent(instance, LocationService.class);
        // LocationService sends LocationService.ACTION broadcasts, which the receiver registered
        // in initBaiduLocation turns into map updates.
        instance.startService(intent);
        registBroadCast();
        // Every open of this screen starts from status "0" with totals reset and all stored track
        // points deleted, so a previous run's path is never redrawn.
        Global.setSportCurrentStatus("0");
        clearSportsData();
        instance.startService(new Intent(instance, UpdateRunHistoryService.class));
        LocationManager locationManager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not suppress the
        // prompt.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (comfirmDialog == null) {
                comfirmDialog = new AlertDialog.Builder(instance).setMessage(R.string.band_sport_open_gps_tip)
                        .setPositiveButton(R.string.profile_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings screen; the dialog is left
                                // showing since only the cancel button dismisses it.
                                startActivityForResult(intent, 1610);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                comfirmDialog.dismiss();
                            }
                        }).create();
                comfirmDialog.show();
                // Outside taps cannot close the prompt, so the user must pick settings or cancel.
                comfirmDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            if (comfirmDialog != null) {
                comfirmDialog.dismiss();
            }
        }
        // Starts with the full readout layout; the pull-down image toggles it later.
        showDetailLayout(true);

        KaishiApp.TrackerAllMixpanelEvent("Band: Run View", "Band: Run View");
    }


    @Override
    public void onResume() {
        // Restores the controls from the shared status rather than fragment fields, so the screen
        // matches the run even if it was left and reopened.
        if (Global.getSportCurrentStatus().equals("0")) {
            Util.displayView(mStartSport, true);
            Util.displayView(mLongPressChose, false);
            disableSpecialCampaign();
        } else if (Global.getSportCurrentStatus().equals("1")) {//进行中，包括还原
            Util.displayView(mStartSport, false);
            Util.displayView(mLongPressChose, true);
            // The stored totals are strings and must parse as floats, otherwise Float.valueOf
            // throws here; clearSportsData sets them to "0" for that reason.
            mTextView3.setText("" + getFloat2(Float.valueOf(Global.getSportCurrentKm())));
            mTextView3_2.setText("" + getFloat2(Float.valueOf(Global.getSportCurrentKm())));
            mTextView4.setText("" + getFloat2(Float.valueOf(Global.getSportCurrentKli())));
            mTextView4_2.setText("" + getFloat2(Float.valueOf(Global.getSportCurrentKli())));
            // A running timer is kept; a new one is made only when none exists, so two timers
            // never both advance count.
            if (timer1 == null) {
                runTimer();
            }
            pause = false;
            enableSpecialCampaign();
        } else if (Global.getSportCurrentStatus().equals("2")) {//暂停
            Util.displayView(mStartSport, false);
            Util.displayView(mLongPressChose, false);
        }
        // The Baidu MapView needs its onResume, onPause and onDestroy forwarded from the host
        // lifecycle.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Tears down in one pass: stops the timer, map and location service, unregisters both
     * receivers, resets the shared run state and cancels pending network calls.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        if (timer1 != null) {
            timer1.cancel();
        }
        flagOverlay = false;
        // Turns the location layer off before the map view is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        if (locationBroadcastReceiver != null) {
            instance.unregisterReceiver(locationBroadcastReceiver);
        }
        unRegistBroadCast();
        instance.stopService(new Intent(instance, LocationService.class));
        // Leaving the screen always resets the status to "0" and wipes the stored totals and
        // track, whatever state the run was in.
        Global.setSportCurrentStatus("0");
        clearSportsData();
        disableSpecialCampaign();
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
        callList.clear();
        super.onDestroy();
    }
    //endregion

    //region main method

    private void getBandMode() {
        // Requires a bound device in Global's wrist-strap info; a missing bindingDevice would
        // throw here during initAll.
        mBandModel = BandModel.getModel(Global.getWristStrapInfo().bindingDevice.name);
    }

    private void initView(View view) {
        mTitleBar = (TitleBar) view.findViewById(R.id.layout_header);
        Util.displayView(mTitleBar.getRightTextView(), true);
        mTitleBar.getRightTextView().setTextColor(instance.getResources().getColor(R.color.top_module_top_body_color));
        mTitleBar.setLeftSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Back while a run is active or paused goes through the finish dialogs instead of
                // closing straight away.
                if (!Global.getSportCurrentStatus().equals("0")) {
                    finishSport();
                } else {
                    instance.finish();
                }
            }
        });
        mTitleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the history list with slide animations and a back-stack entry, so back
                // returns here; commitAllowingStateLoss lets the commit go through even after
                // state has been saved.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .replace(R.id.mContainer, SportsRunHistoryFragment.newInstance(), SportsRunHistoryFragment.class.getSimpleName())
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        });

        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mSpeed = (TextView) view.findViewById(R.id.mSpeed);
        mSpeed_2 = (TextView) view.findViewById(R.id.mSpeed_2);
        mSpeed_3 = (TextView) view.findViewById(R.id.mSpeed_3);

        mHeart = (TextView) view.findViewById(R.id.mHeart);

        mTextView1 = (TextView) view.findViewById(R.id.mTextView1);
        // All three time readouts start at transformTime(0) until the first non-zero tick reaches
        // hand1.
        mTextView1.setText(DateUtil.transformTime(0));
        mTextView1_2 = (TextView) view.findViewById(R.id.mTextView1_2);
        mTextView1_2.setText(DateUtil.transformTime(0));
        mTextView1_3 = (TextView) view.findViewById(R.id.mTextView1_3);
        mTextView1_3.setText(DateUtil.transformTime(0));

        mTextView3 = (TextView) view.findViewById(R.id.mTextView3);
        mTextView3_2 = (TextView) view.findViewById(R.id.mTextView3_2);

        mTextView4 = (TextView) view.findViewById(R.id.mTextView4);
        mTextView4_2 = (TextView) view.findViewById(R.id.mTextView4_2);

        mPullDownImage = (ImageView) view.findViewById(R.id.mPullDownImage);
        mLongPressProgress = (RoundProgressBar) view.findViewById(R.id.mLongPressProgress);
        mLongPressChose = (TextView) view.findViewById(R.id.mLongPressChose);
        mContinueSport = (TextView) view.findViewById(R.id.mContinueSport);
        mStopSport = (TextView) view.findViewById(R.id.mStopSport);
        mStartSport = (TextView) view.findViewById(R.id.mStartSport);

        // The distance, calorie and pace readouts start as "0.00" via getFloat2.
        mTextView3.setText("" + getFloat2(Float.valueOf(0)));
        mTextView3_2.setText("" + getFloat2(Float.valueOf(0)));

        mTextView4.setText("" + getFloat2(Float.valueOf(0)));
        mTextView4_2.setText("" + getFloat2(Float.valueOf(0)));

        mSpeed.setText("" + getFloat2(Float.valueOf(0)));
        mSpeed_2.setText("" + getFloat2(Float.valueOf(0)));
        mSpeed_3.setText("" + getFloat2(Float.valueOf(0)));

        mStartSport.setOnClickListener(new ThrottleClickListener(2000) {
            @Override
            public void click(View v) {
                // The run itself only starts when the countdown view's animation ends, so status,
                // timer and start time are set after the countdown, not on the tap.
                mRunCountdown.startAnimation(new AnimationListenerImpl() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startRun();
                        KaishiApp.TrackerAllMixpanelEvent("Band: Run Start", "Band: Run Start");
                    }
                });
            }
        });

        mLongPressChose.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press starts filling the ring and release starts draining it; returning false
                // lets the view keep its own touch handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLongPressDown = true;
                        mLongPressProgress.setVisibility(View.VISIBLE);
                        doOnActionDown();
                        break;
                    case MotionEvent.ACTION_UP:
                        mLongPressDown = false;
                        doOnActionUp();
                        break;
                }
                return false;
            }
        });

        mRunCountdown = (RunPrepareView) view.findViewById(R.id.run_countdown);

        mContinueSport.setOnClickListener(new ThrottleClickListener(2000) {
            @Override
            public void click(View v) {
                doContinue();
                KaishiApp.TrackerAllMixpanelEvent("Band: Run Continue", "Band: Run Continue");
            }
        });

        mStopSport.setOnClickListener(new ThrottleClickListener(2000) {
            @Override
            public void click(View v) {
                finishSport();
                KaishiApp.TrackerAllMixpanelEvent("Band: Run Finish", "Band: Run Finish");
            }
        });

        // Toggles between the full and the compact readout layout and moves the map's bottom
        // padding to match, so the map centre stays clear of the overlay.
        mPullDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPullDown) {
                    mPullDown = false;
                    mPullDownImage.setSelected(mPullDown);

                    mMapView.getMap().setPadding(0, 0, 0, (int) paddingUp);
                    showDetailLayout(true);
                } else {
                    mPullDown = true;
                    mPullDownImage.setSelected(mPullDown);
                    showDetailLayout(false);

                    // The compact layout's height is only known after the next layout pass, so the
                    // first collapse waits for a global layout callback and removes it after one
                    // use.
                    if (paddingDown == 0f) {
                        mRunInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Example: a run info layout 300 px tall at density 3 (10dp = 30
                                // px) gives paddingDown 330.
                                paddingDown = mRunInfoLayout.getHeight() + Util.getPixelFromDp(instance, 10);
                                Log.e("layoutdebug", "onGlobalLayout: paddingDown=" + paddingDown);
                                mMapView.getMap().setPadding(0, 0, 0, (int) paddingDown);
                                mRunInfoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    } else {
                        mMapView.getMap().setPadding(0, 0, 0, (int) paddingDown);
                    }
                }
            }
        });

        mToplayout = (ViewGroup) view.findViewById(R.id.distance_layout);
        mLong521Layout = (ViewGroup) view.findViewById(R.id.long_521_layout);
        mLong103Layout = (ViewGroup) view.findViewById(R.id.long_103_layout);
        mShortLayout = (ViewGroup) view.findViewById(R.id.short_layout);
        mRunInfoLayout = (ViewGroup) view.findViewById(R.id.mRunInfoLayout);
    }

    /**
     * Chooses which readout blocks are visible; full shows the top distance block plus the model's
     * long layout, compact shows only the short layout.
     */
    private void showDetailLayout(boolean full) {
        if (mBandModel == BandModel.B521) {
            if (full) {
                mToplayout.setVisibility(View.VISIBLE);
                mLong521Layout.setVisibility(View.VISIBLE);
                mLong103Layout.setVisibility(View.GONE);
                mShortLayout.setVisibility(View.GONE);
            } else {
                mToplayout.setVisibility(View.GONE);
                mLong521Layout.setVisibility(View.GONE);
                mLong103Layout.setVisibility(View.GONE);
                mShortLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (full) {
                mToplayout.setVisibility(View.VISIBLE);
                mLong521Layout.setVisibility(View.GONE);
                mLong103Layout.setVisibility(View.VISIBLE);
                mShortLayout.setVisibility(View.GONE);
            } else {
                mToplayout.setVisibility(View.GONE);
                mLong521Layout.setVisibility(View.GONE);
                mShortLayout.setVisibility(View.VISIBLE);
                mLong103Layout.setVisibility(View.GONE);
            }
        }

    }

    private IntentFilter mIntentFilter = new IntentFilter("action_sports_heartrate");

    /**
     * Missing extras default to 0, so a broadcast without a time leaves heartTime at 0 and hand1
     * will blank the reading on its next tick.
     */
    private BroadcastReceiver mHeartRateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("action_sports_heartrate")) {
                int heartRate = intent.getIntExtra("action_sports_heartrate_rate_extra", 0);
                long time = intent.getLongExtra("action_sports_heartrate_time_extra", 0);
                heartTime = time;
                Logging.d(TAG, "heartRate = " + heartRate + " time = " + time);
                updateSportHeartRate(heartRate, time);
            }
        }
    };

    /**
     * Must be paired with unRegistBroadCast; onDestroy calls it once, matching the single
     * registration in initAll.
     */
    private void registBroadCast() {
        instance.registerReceiver(mHeartRateBroadcastReceiver, mIntentFilter);
    }

    private void unRegistBroadCast() {
        instance.unregisterReceiver(mHeartRateBroadcastReceiver);
    }

    /**
     * Readings that arrive while idle or paused are dropped rather than shown.
     */
    private void updateSportHeartRate(int heartRate, long time) {
        if (Global.getSportCurrentStatus().equals("1")) {
            mHeart.setText(String.valueOf(heartRate));
        }
    }

    /**
     * Resets the shared time, pause time, calorie and distance strings to "0" and deletes all
     * stored track rows; called on open, on start, on finish and on destroy.
     */
    private void clearSportsData() {
        Global.setSportCurrentTime("0");
        Global.setSportPauseTime("0");
        Global.setSportCurrentKli("0");
        Global.setSportCurrentKm("0");
        runLatLngRecoredDao.Delete();
    }

    /**
     * Sets up the map appearance, registers the location receiver and arranges for paddingUp to be
     * measured once the map has loaded.
     */
    private void initBaiduLocation() {
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);// 缩放
        mMapView.showScaleControl(false);//比例尺
        // Removes map child views by index; after the first removal the children shift, so these
        // two calls remove the original children at positions 1 and 3.
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        // Zoom level 18 is set once here; later updates only move the centre.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));

        locationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is read, but updateMapCenter takes its coordinates and totals from
                // static fields of LocationService.LocationBean.
                LocationService.LocationBean model = (LocationService.LocationBean) intent.getSerializableExtra("LOCATION_EXTRA");
                updateMapCenter(model);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationService.ACTION);
        instance.registerReceiver(locationBroadcastReceiver, intentFilter);


        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Log.e(TAG, "onMapLoaded: 地图加载完成");
                // The padding is measured in a one-shot layout listener because the run info
                // layout may not have a height yet when the map finishes loading.
                mRunInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        paddingUp = mRunInfoLayout.getHeight() + Util.getPixelFromDp(instance, 10);
                        Log.e("layoutdebug", "onGlobalLayout: paddingUp=" + paddingUp);
                        mMapView.getMap().setPadding(0, 0, 0, (int) paddingUp);
                        mRunInfoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        });
    }

    /**
     * Recenters the map and location marker on every broadcast; only while running does it also
     * redraw the track and refresh distance, calorie and pace from LocationBean.
     */
    private void updateMapCenter(LocationService.LocationBean model) {
        double lat = LocationService.LocationBean.latitude;
        double lon = LocationService.LocationBean.longitude;

        Log.e(TAG, "updateMapCenter: " + lat + "," + lon);
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder().accuracy(0).latitude(lat).longitude(lon).build();
        mBaiduMap.setMyLocationData(locData);
        p = new LatLng(lat, lon);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p);
        mBaiduMap.animateMapStatus(u);

        if (Global.getSportCurrentStatus().equals("1")) {
            latLngPolygon.clear();
            List<RunLatLngRecored> pathSqlModelList = runLatLngRecoredDao.GetAll();
            // Needs at least two stored rows; with one row or none nothing is drawn this pass.
            if (pathSqlModelList.size() > 1) {
                ArrayList<List<PathEntity>> PathEntities = new ArrayList<List<PathEntity>>();
                List<PathEntity> PathEntitie = new ArrayList<>();
                for (RunLatLngRecored pathSqlModel : pathSqlModelList) {
                    Log.e(TAG, "数据库: " + pathSqlModel.getX() + "," + pathSqlModel.getY());
                    // (0,0) marks a pause and splits the track into segments
                    if (pathSqlModel.getX() == 0 && pathSqlModel.getY() == 0) {
                        // Consecutive pause markers, or a marker at the start, produce no empty
                        // segment because only segments with at least one point are kept.
                        if (PathEntitie != null && PathEntitie.size() >= 1) {
                            PathEntities.add(PathEntitie);
                        }
                        PathEntitie = new ArrayList<>();
                    } else {
                        PathEntity pathEntity = new PathEntity();
                        pathEntity.setLat(pathSqlModel.getX());
                        pathEntity.setLng(pathSqlModel.getY());
                        PathEntitie.add(pathEntity);
                    }
                }

                // The trailing segment has no marker after it, so it is added after the loop.
                if (PathEntitie != null && PathEntitie.size() >= 1) {
                    PathEntities.add(PathEntitie);
                }
                // Example: rows A, B, (0,0), C, D give segments [A,B] and [C,D]; normal lines A-B
                // and C-D are drawn, then a pause line B-C.
                if (PathEntities.size() > 0) {
                    for (List<PathEntity> PathEntitie1 : PathEntities) {
                        for (PathEntity pathEntity : PathEntitie1) {
                            LatLng latLng = converterToBaidu(pathEntity.getLat(), pathEntity.getLng());
                            latLngPolygon.add(latLng);
                        }
                        // drawLine skips lists shorter than two points, so a one-point segment
                        // draws nothing but still anchors a pause line.
                        drawLine(latLngPolygon, R.color.color_sports_map_line_normal);
                        latLngPolygon.clear();
                    }

                    // One pause connector per gap: from the last point of each segment to the
                    // first point of the next.
                    for (int i = 0; i < PathEntities.size() - 1; i++) {
                        Log.e(TAG, "画暂停线");
                        List<PathEntity> PathEntitie1 = PathEntities.get(i);
                        List<PathEntity> PathEntitie2 = PathEntities.get(i + 1);
                        LatLng latLng1 = converterToBaidu(PathEntitie1.get(PathEntitie1.size() - 1).getLat(), PathEntitie1.get(PathEntitie1.size() - 1).getLng());
                        Log.e(TAG, "暂停线1: " + PathEntitie1.get(PathEntitie1.size() - 1).getLat() + "," + PathEntitie1.get(PathEntitie1.size() - 1).getLng());
                        LatLng latLng2 = converterToBaidu(PathEntitie2.get(0).getLat(), PathEntitie2.get(0).getLng());
                        latLngPolygon.add(latLng1);
                        latLngPolygon.add(latLng2);
                        drawLine(latLngPolygon, R.color.color_sports_map_line_pause);
                        latLngPolygon.clear();
                    }
                }
            }

            // Totals come from the service's static fields, which are expected to hold values
            // Float.valueOf can box.
            mTextView3.setText("" + getFloat2(Float.valueOf(LocationService.LocationBean.km)));
            mTextView3_2.setText("" + getFloat2(Float.valueOf(LocationService.LocationBean.km)));

            mTextView4.setText("" + getFloat2(Float.valueOf(LocationService.LocationBean.kli)));
            mTextView4_2.setText("" + getFloat2(Float.valueOf(LocationService.LocationBean.kli)));

            mSpeed.setText(getFloat2(Float.valueOf(LocationService.LocationBean.peisu)));
            mSpeed_2.setText(getFloat2(Float.valueOf(LocationService.LocationBean.peisu)));
            mSpeed_3.setText(getFloat2(Float.valueOf(LocationService.LocationBean.peisu)));
        }
    }

    /**
     * Ends the run without leaving the screen itself: turns the band mode off, resets the shared
     * state, stops the timer and stops LocationService.
     */
    private void sportFinish() {
        disableSpecialCampaign();
        Global.setSportCurrentStatus("0");
        clearSportsData();
        if (timer1 != null) {
            timer1.cancel();
        }
        intent = new Intent(instance, LocationService.class);
        instance.stopService(intent);
    }

    /**
     * Ticks every 1000 ms on the Timer's own thread starting immediately, and posts count as the
     * message code so the UI is updated on the main thread.
     */
    private void runTimer() {
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            public void run() {
                if (!pause) {
                    count++;
                }
                hand1.sendEmptyMessage(count);
            }
        }, 0, 1000);
    }

    /**
     * Main-thread side of the timer; a message code of 0 means no second has counted yet and is
     * ignored.
     */
    final Handler hand1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) return;
            mTextView1.setText(DateUtil.transformTime(msg.what));
            mTextView1_2.setText(DateUtil.transformTime(msg.what));
            mTextView1_3.setText(DateUtil.transformTime(msg.what));
            Date curDate = new Date();
            // Heart reading is reset to "0" when the last broadcast is more than 5 s old during a
            // run; with heartTime still 0 the gap is huge, so "0" shows until the first reading.
            long diff = (curDate.getTime() - heartTime) / 1000;
            if (diff > 5 && Global.getSportCurrentStatus().equals("1")) {
                mHeart.setText("0");
            }
        }
    };


    /**
     * Formats to exactly two decimals, truncating toward negative infinity, e.g. 3.459 gives
     * "3.45"; a null argument makes format throw and the method returns "0.00".
     */
    public static String getFloat2(Float f) {
        String s = "0.00";
        try {
            DecimalFormat df = new DecimalFormat("######0.00");
            df.setRoundingMode(RoundingMode.FLOOR);
            s = df.format(f);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Same truncation with six decimals, e.g. 1.2345678 gives "1.234567"; on failure it returns
     * "0.00", not a six-digit string.
     */
    public static String getDecimal6(Double d) {
        String s = "0.00";
        try {
            DecimalFormat df = new DecimalFormat("######0.000000");
            df.setRoundingMode(RoundingMode.FLOOR);
            s = df.format(d);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Formats in the device's default time zone with no zone suffix in the pattern.
     */
    public static String getStringFromLong(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }


    /**
     * One track point used only to group stored rows into segments for drawing; lat holds the
     * row's x and lng its y.
     */
    public static class PathEntity implements Serializable {
        private double lng;
        private double lat;
        private String pm;

        public String getPm() {
            return pm;
        }

        public void setPm(String pm) {
            this.pm = pm;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }


        public double getLat() {
            return lat;
        }

    }
    //endregion

    //region on action method
    /**
     * 停止运动
     */
    public void finishSport() {
        // Threshold is 100 metres from the stored km string: "0.12" gives 120 and offers to save,
        // "0.08" gives 80 and offers only to leave without a record.
        if (Double.valueOf(Global.getSportCurrentKm()) * 1000 > 100) {
            // The run is paused before the dialog so time stops and a pause marker is stored while
            // the user decides.
            sportPause();
            AlertDialog dialog = new AlertDialog.Builder(instance).setMessage(R.string.band_alter_sport_finish_title)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRunInfo();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel resumes only when the continue and stop buttons are hidden,
                            // i.e. the pause came from this dialog; a pause made by long-press
                            // stays paused.
                            if (mStopSport.getVisibility() != View.VISIBLE) {
                                sportContinue();
                            }
                            dialog.dismiss();
                        }

                    }).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        } else {
            sportPause();
            AlertDialog dialog = new AlertDialog.Builder(instance).setMessage(R.string.band_alter_sport_finish_not_recored)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discard path: nothing is saved or uploaded; state is reset and the
                            // activity closes.
                            sportFinish();
                            instance.finish();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mStopSport.getVisibility() != View.VISIBLE) {
                                sportContinue();
                            }
                            dialog.dismiss();
                        }
                    }).create();
            // This dialog cannot be dismissed by back or outside touch, so one of the two buttons
            // must be chosen.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 开始跑步
     */
    private void startRun() {
        // Status must be "1" before the timer runs so updateMapCenter and the heart receiver start
        // recording and showing data.
        Global.setSportCurrentStatus("1");
        clearSportsData();
        if (timer1 == null) {
            runTimer();
        }
        // Start time in epoch millis as a string; saveRunInfo parses it back with Long.parseLong
        // for the heart-rate window.
        Global.setSportStartTime("" + new Date().getTime());
        pause = false;
        Util.displayView(mStartSport, false);
        Util.displayView(mLongPressChose, true);
        enableSpecialCampaign();
        mTitleBar.setCenterText(R.string.band_sport_title_running);
    }

    /**
     * Switches the band's special mode on through the Bluetooth control interface, doing nothing
     * if that interface was not obtained.
     */
    private void enableSpecialCampaign() {
        if (mBTControlInterface != null) {
            mBTControlInterface.enableSpecialCampaign(true);
        }
    }

    private void disableSpecialCampaign() {
        if (mBTControlInterface != null) {
            mBTControlInterface.enableSpecialCampaign(false);
        }
    }

    //长按暂停
    private void doOnActionDown() {
        if (mLongPressDown) {
            handler.sendEmptyMessageDelayed(PROGRESS_UP, 8);
        }
    }

    /**
     * Drains the ring by 2 every 8 ms after release until it reaches 0 and is hidden.
     */
    private void doOnActionUp() {
        if (!mLongPressDown) {
            handler.sendEmptyMessageDelayed(PROGRESS_DOWN, 8);
        }
    }

    /**
     * Reached when the ring hits 100: pauses the run and slides the stop button in from the right
     * and continue from the left over 500 ms.
     */
    private void gotoChoose() {
        KaishiApp.TrackerAllMixpanelEvent("Band: Run Pause", "Band: Run Pause");
        // Makes sure a timer exists so the paused state still has ticks; count stays frozen
        // because sportPause sets pause.
        if (timer1 == null) {
            runTimer();
        }
        sportPause();
        TranslateAnimation taleft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        TranslateAnimation taright = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        taleft.setDuration(500);
        taright.setDuration(500);

        mStopSport.setVisibility(View.VISIBLE);
        mContinueSport.setVisibility(View.VISIBLE);
        mLongPressChose.setVisibility(View.GONE);
        mLongPressProgress.setVisibility(View.GONE);
        mStopSport.startAnimation(taleft);
        mContinueSport.startAnimation(taright);
    }

    /**
     * Resumes the run and slides both buttons back out while fading them; the long-press button
     * returns only when the left animation ends.
     */
    private void doContinue() {
        sportContinue();
        AnimationSet setLeft = new AnimationSet(false);
        AnimationSet setRight = new AnimationSet(false);
        TranslateAnimation taleft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        TranslateAnimation taright = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0.0f);
        taleft.setDuration(500);
        taright.setDuration(500);
        aa.setDuration(500);
        aa1.setDuration(500);
        setLeft.addAnimation(taleft);
        setLeft.addAnimation(aa);
        setRight.addAnimation(taright);
        setRight.addAnimation(aa1);
        mStopSport.startAnimation(setLeft);
        mContinueSport.startAnimation(setRight);
        taleft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mStopSport.setVisibility(View.GONE);
                mContinueSport.setVisibility(View.GONE);
                mLongPressChose.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 继续跑步
     */
    private void sportContinue() {
        pause = false;
        Global.setSportCurrentStatus("1");
        enableSpecialCampaign();
        mTitleBar.setCenterText(R.string.band_sport_title_running);
    }

    /**
     * 暂停跑步
     */
    private void sportPause() {
        pause = true;
        Global.setSportCurrentStatus("2");
        Global.setSportCurrentTime("" + count);
        mTitleBar.setCenterText(R.string.band_sport_title_pause);

        List<RunLatLngRecored> list = runLatLngRecoredDao.GetAll();
        if (list != null && list.size() > 0) {
            // A last row with either coordinate 0 counts as an existing marker, so repeated pauses
            // do not stack markers; with no rows at all nothing is appended.
            if (list.get(list.size() - 1).getX() == 0 || list.get(list.size() - 1).getY() == 0) {

            } else {
                RunLatLngRecored model = new RunLatLngRecored();
                model.setX(0);
                model.setY(0);
                model.setTime(new Date().getTime());
                runLatLngRecoredDao.Add(model);
            }
        }
    }

    /**
     * Converts a COMMON-type coordinate to Baidu's system, taking x as latitude and y as
     * longitude.
     */
    private LatLng converterToBaidu(double x, double y) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(new LatLng(x, y));
        return converter.convert();
    }
    //endregion

    //region net method

    private List<RunHeartRate> getSportsHeartRates(TimeInterval mTimeInterval) {
        String account = Global.getUserWrapper().user.getId();
        List<DataHeartRate> list = mHeartRateDataOperator.getHeartRate(account, mTimeInterval, 203, false);
        List<RunHeartRate> uploadList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (DataHeartRate dataHeartRate : list) {
                uploadList.add(RunHeartRate.getRunHeartRate(dataHeartRate));
            }
        }
        return uploadList;
    }

    /**
     * Builds the run record, stores it locally as unuploaded JSON, posts it, and opens the finish
     * screen from the callback's dismissProgress.
     */
    private RunInfo saveRunInfo() {
        List<RunInfo> runInfos = new ArrayList<>();
        final RunInfo runInfo = new RunInfo();
        final long startTime = Long.parseLong(Global.getSportStartTime());
        final long endTime = new Date().getTime();
        final List<RunHeartRate> runHeartRates = getSportsHeartRates(new TimeInterval(startTime, endTime));
        int sumHeartRates = 0;
        int avgHeartRates = 0;
        if (runHeartRates != null && runHeartRates.size() > 0) {
            for (RunHeartRate item : runHeartRates) {
                sumHeartRates += item.rate;
            }
            // Integer average that truncates: 150, 151 and 153 sum to 454, and 454 / 3 gives 151;
            // with no samples it stays 0.
            avgHeartRates = sumHeartRates / runHeartRates.size();
        }
        runInfo.avgHeartRate = avgHeartRates;
        runInfo.runHeartRates = runHeartRates;
        runInfo.startTime = startTime;
        runInfo.endTime = endTime;
        // Distance and calorie are both the stored string values multiplied by 1000.
        runInfo.distance = Double.valueOf(Global.getSportCurrentKm()) * 1000;
        runInfo.calorie = Double.valueOf(Global.getSportCurrentKli()) * 1000;
        runInfo.userId = Global.getMe().getId();
        runInfo.duration = count;

        // Every stored row is sent, including the (0,0) pause markers, each stamped with the
        // current user id.
        List<RunLatLngRecored> runLatLngRecoreds = runLatLngRecoredDao.GetAll();
        List<RunLocation> runLocations = new ArrayList<>();
        if (runLatLngRecoreds != null && runLatLngRecoreds.size() > 0) {
            for (RunLatLngRecored item : runLatLngRecoreds) {
                RunLocation model = new RunLocation();
                model.x = item.getX();
                model.y = item.getY();
                model.time = item.getTime();
                model.userId = Global.getMe().getId();
                runLocations.add(model);
            }
        }
        runInfo.runLocations = runLocations;
        runInfos.add(runInfo);
        UUID.randomUUID().toString();
        final String result = ApiGateway.getGson().toJson(runInfo);
        //先创建一个记录 联网成功时，更改状态
        final UploadRunRecored model = new UploadRunRecored(result, "0", runInfo.endTime);
        // The record is saved with flag "0" before the request, so a failed upload still leaves a
        // local copy keyed by the run's end time.
        uploadRunRecoredDao.Add(model);
        Log.e(TAG, "跑步数据上传前数据 ：" + new Gson().toJson(uploadRunRecoredDao.GetAll()));
        Call<RetBean> call = KaishiApp.getApiService().saveRunData(runInfos);
        call.enqueue(new KaishiCallback<RetBean>(callList, instance, false) {
            @Override
            protected void success(Response<RetBean> response) {
                // On success only the row whose date equals this run's end time is flipped to "1";
                // a response with success false leaves it at "0".
                if (response.body().success) {
                    //更新记录状态
                    uploadRunRecoredDao.Update("flag", "1", "date", "" + runInfo.endTime);
                    Log.e(TAG, "跑步数据上传success:上传后数据 " + new Gson().toJson(uploadRunRecoredDao.GetAll()));
                }
            }

            @Override
            protected void dismissProgress() {
                // Navigation to the finish screen happens here rather than in success, so a failed
                // success check does not block leaving the screen.
                toFinisActivity(runInfo);
            }
        });
        return runInfo;
    }

    /**
     * Resets all run state, then hands the RunInfo to the finish activity with a flag marking it
     * as coming from a live run, and closes this activity.
     */
    private void toFinisActivity(RunInfo runInfo) {
        sportFinish();
        Intent intent = new Intent(instance, SportsFinishActivity.class);
        intent.putExtra("sports_history_runnfo", runInfo);
        intent.putExtra("sports_finish_from_run", true);
        startActivity(intent);
        instance.finish();
    }

    /**
     * 上传归档数据
     */
    private void uplodeHistoryRunInfo() {
        List<UploadRunRecored> list = uploadRunRecoredDao.GetList("flag", "0");
        Log.e(TAG, TAG + ":上传前数据 " + new Gson().toJson(list));
        if (list != null && list.size() > 0) {
            List<RunInfo> runInfos = new ArrayList<>();
            for (final UploadRunRecored item : list) {
                RunInfo runInfo = ApiGateway.getGson().fromJson(item.getResult(), RunInfo.class);
                runInfos.add(runInfo);
            }

            Call<RetBean> call = KaishiApp.getApiService().saveRunData(runInfos);
            callList.add(call);
            call.enqueue(new KaishiCallback<RetBean>(callList, instance, false) {
                @Override
                protected void success(Response<RetBean> response) {
                    // On success every row still flagged "0" is set to "1" in one update, covering
                    // the whole batch that was just sent.
                    if (response.body().success) {
                        //更新记录状态
                        uploadRunRecoredDao.Update("flag", "1", "flag", "0");
                        Log.e(TAG, "离线数据上传success:上传后数据 " + new Gson().toJson(uploadRunRecoredDao.GetAll()));
                    }
                }

                @Override
                protected void dismissProgress() {

                }
            });
        }
    }
    //endregion

    private void drawLine(List<LatLng> latLngPolygon, int resColor) {
        // A polyline needs at least two points, so shorter lists are skipped; each call adds a new
        // overlay 12 wide in the given color.
        if (latLngPolygon.size() >= 2) {
            OverlayOptions ooPolyline = new PolylineOptions().width(12).color(getResources().getColor(resColor)).points(latLngPolygon);
            mBaiduMap.addOverlay(ooPolyline);
        }
    }

    /**
     * Drives the long-press ring by re-posting itself through doOnActionDown and doOnActionUp,
     * which stop re-posting once the press state no longer matches.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_DOWN:
                    int p = mLongPressProgress.getProgress();
                    // Draining only continues strictly between 0 and 100; at 0 the ring is hidden,
                    // and a ring left at 100 after a completed press is reset to 0.
                    if (p > 0 && p < 100) {
                        mLongPressProgress.setProgress(p - 2);
                        doOnActionUp();
                    } else if (p == 0) {
                        mLongPressProgress.setVisibility(View.GONE);
                    } else if (p == 100) {
                        mLongPressProgress.setProgress(0);
                    }
                    break;
                case PROGRESS_UP:
                    int progress = mLongPressProgress.getProgress();
                    // Below 100 the ring grows by 2 and schedules the next step; at exactly 100
                    // the pause choice is shown, and steps of 2 from 0 land on 100 exactly.
                    if (progress < 100) {
                        mLongPressProgress.setProgress(progress + 2);
                        doOnActionDown();
                    } else if (progress == 100) {
                        gotoChoose();
                    }
                    break;
            }
        }
    };

}
