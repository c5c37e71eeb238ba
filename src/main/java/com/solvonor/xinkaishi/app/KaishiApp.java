/*
 * Application entry point that wires up logging, push, analytics, crash reporting, API endpoints,
 * repositories, map SDK and smart-band Bluetooth in onCreate, then exposes lazily built
 * process-wide singletons through static getters. Those getters read the static context, so they
 * work only after onCreate has assigned it. An activity lifecycle callback counts started
 * activities to keep IS_FOREGROUND current and fire an "appActive" event on each return from
 * background. When BLE is present, setBandConnection registers a service listener whose state
 * callback drives setConnection to reconnect the bound wrist device.
 */
package com.solvonor.xinkaishi.app;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.analytics.EventTracker;
import com.solvonor.xinkaishi.app.analytics.KSEventTracker;
import com.solvonor.xinkaishi.app.analytics.MixpanelEventTracker;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.domain.LocationDomain;
import com.solvonor.xinkaishi.domain.TrackUserDomain;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.ApiService;
import com.solvonor.xinkaishi.repo.InboxRepository;
import com.solvonor.xinkaishi.repo.Repository;
import com.solvonor.xinkaishi.repo.WeatherRepository;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.bindInterface.OnBTServiceCallBackListenerImpl;
import com.solvonor.xinkaishi.smartband.service.BluetoothLoaderService;
import com.solvonor.xinkaishi.smartband.service.NotificationMonitor;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ReflectionHelpers;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.log.AndroidLogAdapter;
import com.solvonor.xinkaishi.util.log.FormatStrategy;
import com.solvonor.xinkaishi.util.log.Logger;
import com.solvonor.xinkaishi.util.log.PrettyFormatStrategy;
import com.pgyersdk.crash.PgyCrashManager;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.tangyi.widget.NotificationManagerService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KaishiApp extends MultiDexApplication {

    public static final String PLATFORM = "ANDROID";
    public static final String FONT_PATH = "fonts/SYFZLTKHJW.TTF";
    public static final String FLAVOR_MIAOZHEN = "miaozhen";

    /**
     * Assigned at the start of onCreate; every lazy getter and clear() read it, so they must not
     * run before that.
     */
    public static KaishiApp context = null;
    /**
     * Written from the lifecycle callbacks: true while at least one activity is started, false
     * once the count drops to zero.
     */
    public static boolean IS_FOREGROUND = false;

    private static ApiService sApiService;
    private static ApiService sDownloadApiService;
    private static EventTracker sEventTracker;
    private static KSEventTracker sKaishiEventTracker;
    private static IWXAPI sWXApi;
    private static Picasso sPicasso;
    private static Cache picassoDiskCache;
    private static Tencent sTencent;
    private static Object sCrashTracker;
    public static TrackUserDomain trackUserDomain;
    public static InboxRepository inboxRepository;
    /**
     * Filled in onCreate with the inbox and weather repositories; clear() empties each of them in
     * that order.
     */
    private List<Repository> repositories = new ArrayList<>();
    private static WeatherRepository weatherRepository;
    private static LocationDomain locationDomain;
    /**
     * Number of started but not yet stopped activities; a start seen at zero marks the app
     * becoming active.
     */
    public int startOrStopCount;
    private BluetoothLoaderService.OnBTServiceCallBackListener mOnBTServiceCallBackListener = new OnBTServiceCallBackListenerImpl() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void OnServiceStateCallBack(int state) {
            // Only state 11 acts, re-running setConnection; every other state is ignored.
            switch (state) {
                case 11:
                    setConnection();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays null unless setBandConnection found BLE support and an adapter; setConnection does
     * nothing while it is null.
     */
    private BTControlInterface mBTControlInterface;


    public static LocationDomain getLocationDomain() {
        return locationDomain;
    }

    public static WeatherRepository getWeatherRepository() {
        return weatherRepository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede the calls below, since getEventTracker and the other lazy getters build
        // their objects from this static context.
        context = this;
        initLog();
        initJiGuangPush();
        getEventTracker().trackEvent("appOpened");
        getCrashTracker();
        ApiGateway.initEndpoints(this);
        try {
            // Runs after ApiGateway setup and the event tracker exist; a missing package entry is
            // swallowed so startup continues.
            trackPipelineInfo();
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Set by any activity start. A stop clears it only when no started activity
                // remains, so the order of start and stop in a transition does not matter.
                IS_FOREGROUND = true;
                Logging.d("App is go to foreground");
                // Fires the active events only on the 0 to 1 transition; for example A starts
                // (0→1, events sent), B starts (2), A stops (1), so switching between screens
                // sends nothing.
                if (startOrStopCount == 0) {
                    Logging.d("App is active now");
                    KaishiApp.getEventTracker().trackEvent("appActive");
                    KaishiApp.TrackerAllMixpanelEvent("Global: App Opened", "Global: App Opened");
                }
                startOrStopCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Any pause, including moving between own activities, clears notifications held by
                // the widget service for that activity.
                NotificationManagerService.getInstance().clearNotifications(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going negative if a stop arrives without a
                // matching counted start.
                if (startOrStopCount > 0)
                    startOrStopCount--;
                IS_FOREGROUND = startOrStopCount > 0;
                Logging.d("App is go to background");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        Log.v("channel", "KaishiApp application created. marketName = "+ ChannelInfo.getMarketName(this)+", channelKey = "+ChannelInfo.getChannelKey(this));

        // Created after the lifecycle hooks and held both in static fields and in the list that
        // clear() walks.
        inboxRepository = new InboxRepository();
        weatherRepository = new WeatherRepository();
        repositories.add(inboxRepository);
        repositories.add(weatherRepository);
        trackUserDomain = new TrackUserDomain();
        locationDomain = new LocationDomain();

        // Band support needs the BLE API level guarded here; older devices skip all Bluetooth
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setBandConnection();
        }

        // 若存在剪贴板UI管理类，则通过反射用应用上下文初始化它
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method mInstance_mothod = clazz.getDeclaredMethod("getInstance", Context.class);
            mInstance_mothod.setAccessible(true);
            mInstance_mothod.invoke(null, this);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
        // Map SDK initialization failures are swallowed so they cannot stop application startup.
        try{
            SDKInitializer.initialize(this);
        }catch (Exception e){
        }
    }

    private void initLog() {
        // Clearing adapters first means repeated calls never register duplicate outputs.
        Logger.clearLogAdapters();

        // Log lines omit the thread and show one stack frame, skipping two frames so the logger's
        // own wrapper calls are not reported as the caller.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(2)
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    private void initBaidu() {
        StatService.setDebugOn(true);
        StatService.autoTrace(this, true, true);
    }

    private void initJiGuangPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initIflytek() {
        // 设置应用appid
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.iflytek_id));
        // 关闭语音云SDK日志打印
        Setting.setShowLog(false);
    }

    /**
     * 注册崩溃收集
     */
    private void getCrashTracker() {
        // Registration is skipped when an object was already supplied through setCrash before
        // onCreate reached this point.
        if (sCrashTracker == null) {
            PgyCrashManager.register(this);
        }
    }

    private void trackPipelineInfo() throws PackageManager.NameNotFoundException {
        String pipeline = ChannelInfo.getMarketName(this);
        String currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        // Stored value is market name joined with version name, e.g. market "store" and version
        // "2.1" give "store2.1".
        String currentPipelineInfo = pipeline + currentVersionName;

        String pipelineInfo = Global.getInstallPipelineInfo();
        // Only an empty stored value triggers the install events, so they fire once until that
        // stored value is cleared.
        if (TextUtils.isEmpty(pipelineInfo)) {
            HashMap<String, Object> trackProperties = new HashMap<>();
            trackProperties.put("pipeline", pipeline);
            getEventTracker().trackEvent("installPipeline", trackProperties);
            Global.setInstallPipelineInfo(currentPipelineInfo);
            TrackerAllMixpanelEvent("Global: First Time", "Global: First Time");
        }
    }

    public static EventTracker getEventTracker() {
        // Double-checked creation under the same class lock that setEventTracker uses, so a
        // replacement and a lazy build cannot interleave.
        if (sEventTracker == null) {
            synchronized (MixpanelEventTracker.class) {
                if (sEventTracker == null) {
                    sEventTracker = new MixpanelEventTracker(context);
                }
            }
        }
        return sEventTracker;
    }

    public static EventTracker getKaishiEventTracker() {
        if (sKaishiEventTracker == null) {
            synchronized (KSEventTracker.class) {
                if (sKaishiEventTracker == null) {
                    sKaishiEventTracker = new KSEventTracker(context);
                }
            }
        }
        return sKaishiEventTracker;
    }

    /**
     * 同时上报到mixpanel和kaishi事件统计，不带属性
     *
     * @param nameMixpanel
     * @param nameKaishiMixpanel
     */
    public static void TrackerAllMixpanelEvent(String nameMixpanel, String nameKaishiMixpanel) {
        // Passes null properties to both trackers.
        TrackerAllMixpanelEvent(nameMixpanel, null, nameKaishiMixpanel, null);
    }

    /**
     * 同时上报到mixpanel和kaishi事件统计，两者使用相同的属性
     *
     * @param nameMixpanel
     * @param nameKaishiMixpanel
     * @param propertiesKaishiMixpanel
     */
    public static void TrackerAllMixpanelEvent(String nameMixpanel, String nameKaishiMixpanel, HashMap<String, Object> propertiesKaishiMixpanel) {
        TrackerAllMixpanelEvent(nameMixpanel, propertiesKaishiMixpanel, nameKaishiMixpanel, propertiesKaishiMixpanel);
    }

    /**
     * Sends to the primary tracker first, then the second tracker; each getter builds its tracker
     * on first use.
     */
    public static void TrackerAllMixpanelEvent(String nameMixpanel, HashMap<String, Object> propertiesMixpanel, String nameKaishiMixpanel, HashMap<String, Object> propertiesKaishiMixpanel) {
        getEventTracker().trackEvent(nameMixpanel, propertiesMixpanel);
        getKaishiEventTracker().trackEvent(nameKaishiMixpanel, propertiesKaishiMixpanel);
    }

    public static void setEventTracker(EventTracker eventTracker) {
        synchronized (MixpanelEventTracker.class) {
            sEventTracker = eventTracker;
        }
    }

    public static ApiService getApiService() {
        if (sApiService == null) {
            // Shares the ApiGateway class lock with getDownloadApiService, so the two services are
            // never built concurrently.
            synchronized (ApiGateway.class) {
                if (sApiService == null) {
                    sApiService = ApiGateway.getApiService(context);
                }
            }
        }
        return sApiService;
    }

    public static ApiService getDownloadApiService() {
        if (sDownloadApiService == null) {
            synchronized (ApiGateway.class) {
                if (sDownloadApiService == null) {
                    sDownloadApiService = ApiGateway.getDownloadApiService(context);
                }
            }
        }
        return sDownloadApiService;
    }

    public static void setDownloadApiService(ApiService _downloadApiService) {
        sDownloadApiService = _downloadApiService;
    }


    /**
     * Unsynchronized replacement; later getApiService calls return this object instead of building
     * one.
     */
    public static void setApiService(ApiService apiService) {
        sApiService = apiService;
    }

    public static void setWXApi(IWXAPI apiService) {
        sWXApi = apiService;
    }

    public static Picasso getPicasso() {
        if (sPicasso == null) {
            synchronized (Picasso.class) {
                if (sPicasso == null) {
                    OkHttpDownloader okHttpDownloader = new OkHttpDownloader(context);
                    // 通过反射取出下载器内部的client，以获得其磁盘缓存
                    OkHttpClient client = (OkHttpClient) ReflectionHelpers.getField(okHttpDownloader, "client");
                    // May be null if the client has no cache; getPicassoDiskCache then returns
                    // null too.
                    picassoDiskCache = client.getCache();
                    sPicasso = new Picasso.Builder(context).downloader(okHttpDownloader)
                            .build();
                    sPicasso.setIndicatorsEnabled(false);
                }
            }
        }
        return sPicasso;
    }

    /**
     * Replaces the instance without touching picassoDiskCache, which keeps whatever cache was
     * captured earlier.
     */
    public static void setPicasso(Picasso picasso) {
        sPicasso = picasso;
    }

    public static IWXAPI getWXApi() {
        if (sWXApi == null) {
            synchronized (IWXAPI.class) {
                if (sWXApi == null) {
                    // The app id comes from a string resource, so context must already be set.
                    sWXApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id));
                }
            }
        }
        return sWXApi;
    }

    public static Tencent getTencent() {
        if (sTencent == null) {
            synchronized (Tencent.class) {
                if (sTencent == null) {
                    sTencent = Tencent.createInstance(context.getString(R.string.tencent_app_id), context);
                }
            }
        }
        return sTencent;
    }

    public static void setTencent(Tencent sTencent) {
        KaishiApp.sTencent = sTencent;
    }

    public static boolean shouldOnlyShareOrganic() {
        // True only when neither the WX API reports its app installed nor the QQ package is
        // present.
        return !getWXApi().isWXAppInstalled() && !Util.isPackageInstalled(KaishiConstant.QQ_PACKAGENAME);
    }

    public static Intent getActionMapping(ActionItem actionItem) {
        // A new ActionDomain is built per call, so no mapping state is kept between calls.
        return new ActionDomain().getActionMapping(context, actionItem);
    }

    public static Cache getPicassoDiskCache() {
        // Building Picasso fills the cache field as a side effect, so this forces the lookup on
        // first call.
        if (picassoDiskCache == null) {
            getPicasso();
        }
        return picassoDiskCache;
    }

    public static void setPicassoDiskCache(Cache _picassoDiskCache) {
        picassoDiskCache = _picassoDiskCache;
    }

    public static void setCrash(Object crash) {
        sCrashTracker = crash;
    }

    public static void clear() {
        // Uses the instance list through the static context, so it depends on onCreate having run.
        CollectionUtil.loopList(context.repositories, new CollectionUtil.Func<Repository>() {
            @Override
            public void every(Repository repository) {
                repository.clear();
            }
        });
    }

    /**
     * 初始化蓝牙
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setBandConnection() {

        // Without BLE hardware the listener is never registered and mBTControlInterface stays
        // null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            //检测是否支持BLE
            return;
        }

        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        // A null adapter means no Bluetooth radio; setup stops silently in that case.
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {

            // Runs before the band interface is obtained and the listener attached.
            toggleNotificationListenerService();
            mBTControlInterface = BTControlInterface.getInstance(getApplicationContext());
            mBTControlInterface.setOnBLECallBackListener(mOnBTServiceCallBackListener);

        }
    }

    /**
     * 切换通知访问监听服务的启用、禁用状态：先禁用再启用
     */
    private void toggleNotificationListenerService() {

        PackageManager pm = getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component is disabled and
        // enabled in turn.
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setConnection() {
        if (mBTControlInterface != null) {//蓝牙监听
            // Assumes the stored info and its bindingDevice are non-null.
            WristStrapInfo info = Global.getWristStrapInfo();
            // Auto-connect is pushed only when enabled and a MAC is stored; a disabled flag is
            // never sent to the interface.
            if (info.bindingDevice.autoConnect && !TextUtils.isEmpty(info.bindingDevice.mac)) {
                mBTControlInterface.setAutoConnect(info.bindingDevice.autoConnect, info.bindingDevice.mac);
            }
            // Reconnects whenever the band is not connected and a MAC exists, regardless of the
            // auto-connect flag.
            if ((!BandUtil.isConnected(this)) && !TextUtils.isEmpty(info.bindingDevice.mac)) {//不在连接状态
                mBTControlInterface.connect(info.bindingDevice.name, info.bindingDevice.mac);// 回连上次绑定的设备
            }
        }
    }

}
