/*
 * Hosts the smart-band screens and bridges them to the band's Bluetooth service. Service callbacks
 * arrive through a listener that stores results and posts them to the main thread. Each result is
 * then forwarded to whichever band fragment is on top of the container. Fragments drive the band
 * back through the CommandInterface methods, which mostly forward to the BTControlInterface
 * singleton. The activity also runs BLE scans for binding and for firmware-update recovery,
 * mirrors bind, unbind and setting changes to the server, and handles coupon or heart-coin actions
 * passed in its launch intent.
 */
package com.solvonor.xinkaishi.smartband.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdevia.base.framework.bluetooth.ota.BleTools;
import com.ixdevia.base.framework.bluetooth.ota.BroadcastInfo;
import com.ixdevia.base.framework.bluetooth.ota.dialog.DeviceActivity;
import com.ixdevia.base.framework.bluetooth.ota.nordic.DfuActivity;
import com.ixdevia.corn.blelab.DsBluetoothConnector;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarDevice;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.UnsyncDevice;
import com.solvonor.xinkaishi.activity.healthycheck.RulerFragment;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.BindingDeviceBean;
import com.solvonor.xinkaishi.bean.CouponBindReq;
import com.solvonor.xinkaishi.bean.CouponGroupResult;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.BleDevice;
import com.solvonor.xinkaishi.smartband.bean.OtaFile;
import com.solvonor.xinkaishi.smartband.bean.OtaFileResult;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.fragment.BandBaseFragment;
import com.solvonor.xinkaishi.smartband.fragment.BindFragment;
import com.solvonor.xinkaishi.smartband.fragment.CommandInterface;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingBmiFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingSedentaryFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingSmartNotificationFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingUnBindFragment;
import com.solvonor.xinkaishi.smartband.fragment.SettingWearHabitFragment;
import com.solvonor.xinkaishi.smartband.service.BluetoothLoaderService;
import com.solvonor.xinkaishi.smartband.util.BandModel;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;

import ixdevia.desaysportspatternts.SleepData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Needs API 18 because it calls BluetoothAdapter.startLeScan/stopLeScan and BluetoothManager. It
 * implements CommandInterface so its band fragments can send commands, and RulerFragment's
 * listener so ruler picks come back here to be saved.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BandActivity extends KaishiActivity implements CommandInterface, RulerFragment.OnFragmentInteractionListener {

    private static final String TAG = "BandActivity";
    /**
     * Last firmware version string reported by the band. It is set on the main thread when a
     * version reply with a true result arrives, and stays "" until then.
     */
    public static String mVersionCode = "";
    /**
     * Last battery value reported by the band. It is set only on a successful battery reply and is
     * 0 before the first one.
     */
    public static int mBattery;

    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult finishes the activity
     * on cancel and connects on OK.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;
    private boolean mNeedSync = true;
    /**
     * postDelayed takes milliseconds, so each scan (binding or OTA) is stopped after 100 seconds.
     */
    private static final long SCAN_PERIOD = 100 * 1000;
    private DsBluetoothConnector mDsBluetoothConnector;
    public BTControlInterface mBTControlInterface;
    /**
     * Latest connection state pushed by the service. It is written in OnConnectCallBack and read
     * later in connectHandler, so the handler always acts on the most recent value, even if
     * several changes arrived before it ran.
     */
    private int ConnectState = 0;
    private Handler mHandler = new Handler();
    /**
     * Guards mScannedDevices, which the LE scan callback fills while notifyDeviceListChanged reads
     * it from a posted runnable.
     */
    private Object mLock = new Object();
    /**
     * Scan results keyed by device address, so repeated advertisements from one band replace its
     * entry instead of adding a new one.
     */
    private HashMap<String, BleDevice> mScannedDevices = new HashMap<>();
    /**
     * Device chosen for binding in connectDevice (mode 0). saveBandInfo persists it after pairing
     * succeeds and then clears it, so it is non-null only between connect and pair.
     */
    private BindingDevice mBindBandinfo;
    private boolean pairSuccess = false;
    /**
     * Read and written only through the synchronized setSyncLock/getSyncLock. While true,
     * onSettingClicked refuses to open the settings page.
     */
    private boolean syncLock;
    private IntentFilter mIntentFilter = new IntentFilter();

    /**
     * Handles the three band actions that onCreate registers, and forwards each one to the main
     * band fragment if it is attached. Refresh reloads today's data, syncing passes the boolean
     * extra (default false) to the sync indicator, and get-info re-checks the bound or unbound
     * state.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase("action_refresh_band")) {
                    MainBandFragment mainBandFragment = getMainBandFragment();
                    if (mainBandFragment != null) {
                        mainBandFragment.updateTodayDatas();
                    }
                } else if (intent.getAction().equalsIgnoreCase("action_syncing_band_data")) {
                    boolean isSyncing = intent.getBooleanExtra("action_syncing_band_data_extra", false);
                    Logging.d(TAG, "isSyncing = " + isSyncing);
                    MainBandFragment mainBandFragment = getMainBandFragment();
                    if (mainBandFragment != null) {
                        mainBandFragment.upDateSyncingStatus(isSyncing);
                    }
                } else if (intent.getAction().equalsIgnoreCase("action_band_get_info")) {
                    Logging.d(TAG, "action = action_band_get_info");
                    MainBandFragment mainBandFragment = getMainBandFragment();
                    if (mainBandFragment != null) {
                        mainBandFragment.bandOrUnBand();
                    }
                }
            }
        }
    };

    /**
     * Receives every event from the band service. Work that touches fragments is posted to
     * mHandler or connectHandler, so fragment methods are called on the main thread. Event codes
     * are matched as plain ints; the fragment method each code leads to is the only meaning this
     * class gives them.
     */
    private BluetoothLoaderService.OnBTServiceCallBackListener mOnBTServiceCallBackListener = new BluetoothLoaderService.OnBTServiceCallBackListener() {
        @Override
        public void OnBluetoothAdapterStateCallBack(final int cmd) {
            // Only the two codes logged as STATE_ON and STATE_OFF are handled. The off case also
            // refreshes the main title, because the title reflects the connection.
            switch (cmd) {
                case 13:
                    Logging.d("onReceive---------STATE_ON");
                    BandBaseFragment bandBaseFragment = getCurrentFragment();
                    if (bandBaseFragment != null) {
                        bandBaseFragment.onBluetoothOn();
                    }
                    break;
                case 14:
                    Logging.d("onReceive---------STATE_OFF");
                    BandBaseFragment bandfragment = getCurrentFragment();
                    if (bandfragment != null) {
                        bandfragment.onBluetoothOff();
                    }
                    setMainTitle();
                    break;
            }
        }


        @Override
        public void OnServiceStateCallBack(int event) {
            // Code 11 sets auto-connect and connects to the bound band if one is saved. Code 12 is
            // only logged.
            switch (event) {
                case 11:
                    Logging.d("mBTControlInterface = " + mBTControlInterface + "setAutoConnect start");
                    setAutoConnectAndConnectDevice();
                    break;
                case 12:
                    Logging.d("SERVICE_ON_DESTROY ");
                    break;
            }
        }

        @Override
        public void OnConnectCallBack(int event, int connect_state, String DeviceAddress) {
            Logging.e("connect_state status =  " + connect_state + " DeviceAddress = " + DeviceAddress);
            ConnectState = connect_state;
            connectHandler.sendEmptyMessage(0);
        }

        @Override
        public void OnSleepChipsDataCallBack(List<SleepData> list) {

        }

        @Override
        public void OnSleepDataCallBack(int event) {
            Logging.d("OnSleepDataCallBack = " + event);
        }

        @Override
        public void OnCameraShotCallBack(int event) {
            // the band's shutter button: RemoteCameraActivity takes the picture
            sendBroadcast(new Intent("action_take_picture").setPackage(getPackageName()));
        }

        @Override
        public void OnMusicCtrolCallBack(int event, int cmd) {

        }

        @Override
        public void OnFindPhoneCallBack(int event) {

        }

        @Override
        public void OnHeartRateDataCallBack(int event) {
            Logging.d("OnHeartRateDataCallBack = " + event);
        }

        // Posted so that the fragment is looked up and called on the main thread.
        @Override
        public void OnSportsDataCallBack(int event) {
            Logging.d("OnSportsDataCallBack = " + event);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BandBaseFragment bandBaseFragment = getCurrentFragment();
                    if (getCurrentFragment() != null) {
                        bandBaseFragment.onSportsDataCallback();
                    }
                }
            });
        }

        @Override
        public void OnDataNumberCallBack(final int number, final int total) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BandBaseFragment bandBaseFragment = getCurrentFragment();
                    if (getCurrentFragment() != null) {
                        bandBaseFragment.OnDataNumberCallBack(number, total);
                    }
                }
            });
        }

        @Override
        public void OnCallBack(int event, boolean result, String value) {
            // String-valued replies. Code 1003 (version) is handled only on success and also
            // updates mVersionCode. Code 1004 forwards the pair result to the current fragment
            // whether it is true or false.
            switch (event) {
                case 1003:
                    if (result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mVersionCode = value;
                                BandBaseFragment bandBaseFragment = getCurrentFragment();
                                if (bandBaseFragment != null) {
                                    bandBaseFragment.onVersionQuery("" + value);
                                }
                            }
                        });
                    }
                    break;
                case 1004:
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onPairResult(result);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void OnCallBack(int event, boolean result, final int value) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        // A steps reply triggers a full data sync only once per mNeedSync arming,
                        // and only if the main fragment is attached. For example, after
                        // getBandTotalSteps(true, ...) the first successful reply calls synData
                        // and clears the flag, so later replies only update the step count.
                        case 1009:
                            Logging.d("devuser", "KEY_BAND_STEPS...." + value);
                            if (result) {
                                MainBandFragment mainBandFragment = getMainBandFragment();
                                if (mainBandFragment != null) {
                                    mainBandFragment.onGetBandTotalSteps(value);
                                    if (mNeedSync) {
                                        mNeedSync = false;
                                        synData();
                                    }
                                }
                            } else {
                                Logging.d("get band steps failed!");
                            }
                            break;
                        case 1008:
                            if (result) {
                                mBattery = value;
                                BandBaseFragment bandBaseFragment = getCurrentFragment();
                                if (bandBaseFragment != null) {
                                    bandBaseFragment.onBatteryQuery(value);
                                }
                            }
                            break;
                        // Heart-rate check and auto heart-rate replies are passed on with their
                        // value and result even when result is false, so the fragment can show the
                        // failure.
                        case 1018:
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onStartCheckHeartRate(value, result);
                            }
                            break;
                        case 1031:
                            bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onAutoHeartRateFunction(value, result);
                            }
                            break;
                        case 1020:
                            // The photograph-prepare callback fires only when the reply succeeds
                            // and its value is exactly 1. Any other value is ignored.
                            if (result && value == 1) {
                                bandBaseFragment = getCurrentFragment();
                                if (bandBaseFragment != null)
                                    bandBaseFragment.onPhotographPrepare();
                            }
                            break;
                    }
                }
            });
        }
    };

    // Dispatches connection state changes reported by the band service on the main thread
    Handler connectHandler = new Handler() {
        // Dispatches only message 0 and reads ConnectState when the message is handled rather than
        // when it was sent.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logging.d("ConnectState = " + ConnectState);
                    switch (ConnectState) {
                        // State 0 notifies the fragment of the disconnect and refreshes the main
                        // title.
                        case 0: {
                            Logging.e(TAG, "disconnected");
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onDisConnected();
                            }
                            setMainTitle();
                            break;
                        }
                        case 1: {
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onConnecting(mBindBandinfo);
                            }
                            break;
                        }
                        // On state 2 it first stops the OTA recovery scan, because the band is
                        // reachable again. It then pushes the stored settings, notifies the
                        // fragment, and, when a band is bound, starts a data sync. mNeedSync is
                        // cleared so the next steps reply does not sync a second time.
                        case 2: {
                            mBluetoothAdapter.stopLeScan(mOtaLeScanCallback);
                            SyncBandSetting();
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onConnected();
                            }
                            if (!TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
                                setMainTitle();
                                setMainTitle();
                                MainBandFragment mainBandFragment = getMainBandFragment();
                                if (mainBandFragment != null) {
                                    mNeedSync = false;
                                    synData();
                                    mainBandFragment.updateTodayDatas();
                                }
                            }
                            break;
                        }
                        case 3: {
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onConnectedFail();
                            }
                            break;
                        }
                        // State 4 (auto-connecting) also refreshes the title so the main page
                        // shows the reconnect.
                        case 4: {
                            BandBaseFragment bandBaseFragment = getCurrentFragment();
                            if (bandBaseFragment != null) {
                                bandBaseFragment.onAutoConnecting();
                            }
                            setMainTitle();
                            break;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionItem actionItem = (ActionItem) getIntent().getSerializableExtra("action_item");
        if (actionItem != null) {
            if (actionItem.getType() == ActionTypeEnum.HeartCoin) {
                showHeartCoinDialog("", actionItem.alter);
            } else if (actionItem.getType() == ActionTypeEnum.Coupon) {
                if (!TextUtils.isEmpty(actionItem.couponId)) {
                    getcouponBind(actionItem.couponId);
                }
            }
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.sdk_phone_not_support), Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so the adapter lookup below still runs on
            // phones without BLE.
            finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getString(R.string.sdk_phone_not_support), Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // The system enable prompt is shown only when Bluetooth is off and a band MAC is
            // saved, so a user who has never bound a band is not asked.
            if (!mBluetoothAdapter.isEnabled() && !TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            // getInstance is called with the Application, so the control object outlives this
            // activity. Setting the listener routes all band events into
            // mOnBTServiceCallBackListener.
            mBTControlInterface = BTControlInterface.getInstance(getApplication());
            mBTControlInterface.setOnBLECallBackListener(mOnBTServiceCallBackListener);

            setContentView(R.layout.activity_band);

            // The main fragment is tagged with its simple class name, which getMainBandFragment
            // and the other by-tag lookups rely on. It is also put on the back stack, so
            // onBackPressed sees it as the current fragment and finishes the activity.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MainBandFragment.newInstance(), MainBandFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();

            mIntentFilter.addAction("action_refresh_band");
            mIntentFilter.addAction("action_syncing_band_data");
            mIntentFilter.addAction("action_band_get_info");
            // Registered only when an adapter exists. onDestroy wraps unregisterReceiver in a
            // try/catch because on the other path it was never registered, and unregistering it
            // would then throw.
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, so a dropped connection to the bound band
        // is retried on return.
        reConnect();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pushes the auto-connect flag first, then connects directly to the saved band if BandUtil
     * reports no connection and a MAC is stored. It is used when the service reports code 11 and
     * after the user enables Bluetooth.
     */
    private void setAutoConnectAndConnectDevice() {
        Logging.d("mBTControlInterface = " + mBTControlInterface + "setAutoConnect start");
        setAutoConnect();
        if (!BandUtil.isConnected(BandActivity.this)) {
            WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
            if (!TextUtils.isEmpty(wristStrapInfo.bindingDevice.mac)) {
                mBTControlInterface.connect(wristStrapInfo.bindingDevice.name, wristStrapInfo.bindingDevice.mac);
            }
        }
    }

    /**
     * Looks up the main fragment by tag rather than as the current fragment, so the title is
     * refreshed even while a settings page covers it.
     */
    private void setMainTitle() {
        Fragment mainfragment = getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (mainfragment != null && mainfragment instanceof MainBandFragment) {
            MainBandFragment mainBandFragment = (MainBandFragment) mainfragment;
            mainBandFragment.setTitle();
        }
    }

    /**
     * With true, it schedules the stop timer, empties the previous results under the lock, tells
     * the fragment and starts scanning with mLeScanCallback. With false, it stops that scan
     * immediately.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            synchronized (mLock) {
                mScannedDevices.clear();
            }
            BandBaseFragment bandBaseFragment = getCurrentFragment();
            if (bandBaseFragment != null) {
                bandBaseFragment.onStartScan();
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            BandBaseFragment bandBaseFragment = getCurrentFragment();
            if (bandBaseFragment != null) {
                bandBaseFragment.onStopScan();
            }
            // This removes every pending runnable and message on mHandler, not just the scan
            // timer. Fragment updates already posted there are dropped, and so is an OTA scan stop
            // timer.
            mHandler.removeCallbacksAndMessages(null);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            try {
                if (device != null) {
                    // Weak advertisements at or below BandUtil.RSSI_Threshold are ignored. So are
                    // devices whose parsed name or address is empty.
                    if (rssi > BandUtil.RSSI_Threshold) {
                        Logging.d(TAG, "device = " + device.getAddress());
                        BroadcastInfo info = BleTools.analysisBroadcastData(device, scanRecord, rssi);
                        if (!TextUtils.isEmpty(info.getDeviceName()) && !TextUtils.isEmpty(info.getDeviceAddress())) {
                            int oldSize;
                            int newSize;
                            synchronized (mLock) {
                                oldSize = mScannedDevices.size();
                                mScannedDevices.put(info.getDeviceAddress(), new BleDevice(info, rssi, scanRecord));
                                newSize = mScannedDevices.size();
                            }
                            // The list is pushed to the UI only when the map grew, meaning a new
                            // address was seen. A new advertisement from an address already listed
                            // replaces its entry without a refresh.
                            if (oldSize != newSize) {
                                notifyDeviceListChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Catching everything keeps a malformed advertisement from breaking the scan
                // callback. The failure is only printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Scans for the bound band advertising in device mode 1, the same mode that connectDevice
     * sends to the OTA download. A match restarts the update through startOtaRetry. The scan is
     * started by onOtaRetry and stopped by its timer, on connection, by startOtaRetry or in
     * onDestroy.
     */
    private BluetoothAdapter.LeScanCallback mOtaLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (device != null) {
                Logging.i(TAG, "device.getName = " + device.getName() + "     device.getAddress = " + device.getAddress());
                BroadcastInfo info = BleTools.analysisBroadcastData(device, scanRecord, rssi);
                if (info != null) {
                    Logging.i(TAG, "mOtaLeScanCallback MAC = " + info.getDeviceAddress());
                    try {
                        String mac = Global.getWristStrapInfo().bindingDevice.mac;
                        if (info.getDeviceMode() == 1) {
                            Logging.i(TAG, "ota mac = " + info.getDeviceAddress());
                            // The advertised address must equal the saved MAC exactly, as a
                            // case-sensitive String.equals. If no band is bound, nothing happens.
                            if (!TextUtils.isEmpty(mac) && mac.equals(info.getDeviceAddress())) {
                                startOtaRetry();
                            }
                        }
                    } catch (Exception e) {
                        Logging.e("e  = " + e);
                    }
                }
            }
        }
    };

    /**
     * Builds the device list under the lock on the main thread and hands it to the current
     * fragment. Only the first element is ordered. For example, with entries visited at RSSI -70,
     * -50 and -80, it adds -70 when -50 takes the lead, adds -80, and then inserts -50 at index 0,
     * giving [-50, -70, -80]. On equal RSSI the later entry takes the lead.
     */
    private void notifyDeviceListChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BleDevice> list = new ArrayList<>();
                synchronized (mLock) {
                    // the strongest signal seen ends up at the head of the list
                    BleDevice maxRSSIDevice = null;
                    for (final Map.Entry<String, BleDevice> entry : mScannedDevices.entrySet()) {
                        if (maxRSSIDevice == null) {
                            maxRSSIDevice = entry.getValue();
                        } else if (maxRSSIDevice.rssi > entry.getValue().rssi) {
                            list.add(entry.getValue());
                        } else {
                            list.add(maxRSSIDevice);
                            maxRSSIDevice = entry.getValue();
                        }
                    }
                    if (maxRSSIDevice != null) {
                        list.add(0, maxRSSIDevice);
                    }
                    Logging.d(TAG, "list.size = " + list.size());
                }
                BandBaseFragment bandBaseFragment = getCurrentFragment();
                if (getCurrentFragment() != null) {
                    bandBaseFragment.onDeviceChanged(list);
                }
            }
        });
    }

    /**
     * Returns the fragment the manager reports for the container, but only if it is attached and
     * is a BandBaseFragment. Otherwise it returns null, so every caller null-checks before
     * dispatching.
     */
    private BandBaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.isAdded() && fragment instanceof BandBaseFragment) {
            fragment = (BandBaseFragment) fragment;
        } else {
            fragment = null;
        }
        return (BandBaseFragment) fragment;
    }

    /**
     * Same checks as getCurrentFragment, but it finds the main fragment by its tag even when
     * another page is on top.
     */
    private MainBandFragment getMainBandFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded() && fragment instanceof MainBandFragment) {
            fragment = (MainBandFragment) fragment;
        } else {
            fragment = null;
        }
        return (MainBandFragment) fragment;
    }

    @Override
    public void startScan() {
        scanLeDevice(true);
    }

    @Override
    public void stopScan() {
        scanLeDevice(false);
    }

    @Override
    public void bindBand() {
        mBTControlInterface.bindMyBand();
        BandBaseFragment bandBaseFragment = getCurrentFragment();
        if (getCurrentFragment() != null) {
            bandBaseFragment.onPairing();
        }
    }

    @Override
    public void pairSuccess() {
        pairSuccess = true;
        mBTControlInterface.pairSuccess();
        saveBandInfo();        
        SyncBandSetting();
        setAutoConnect();
        onBackPressed();
        MainBandFragment mainBandFragment = (MainBandFragment) getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (mainBandFragment != null && mainBandFragment.isAdded()) {
            mainBandFragment.onPairSuccess();
        }
    }

    /**
     * Does nothing unless connectDevice stored a pending device. It saves the device as the
     * binding, adds toolbar entry 102 the first time and caches the binding as unsynced, and
     * uploads the binding. A successful upload clears that cache and may show a score prompt.
     */
    private void saveBandInfo() {
        if (mBindBandinfo != null) {
            WristStrapInfo info = Global.getWristStrapInfo();
            info.bindingDevice = mBindBandinfo;
            Global.setWristStrapInfo(info);
            if (!ToolbarDevice.hasBinded(102L)) {
                ToolbarDevice.insertLocalDevice(102L);
                ToolBar.updateToolbarList(this, mCallList, ToolBar.moveTofirst(102L));
                UnsyncDevice unsyncDevices = Global.getUnsyncDevices();
                unsyncDevices.cacheBindingDevice = info.bindingDevice;
                Global.setUnsyncDevices(unsyncDevices);
            }
            Call<BindingDeviceBean> call = KaishiApp.getApiService().bindingBand(info.bindingDevice);
            call.enqueue(new KaishiCallback<BindingDeviceBean>(mCallList, this) {
                @Override
                protected void success(Response<BindingDeviceBean> response) {
                    if (response.isSuccessful() && response.body().success) {
                        if (response.body().data != null && response.body().data.userScoreDetail != null) {
                            // The score prompt is shown only when the rule name is non-empty and
                            // the earned score is above zero.
                            if (!TextUtils.isEmpty(response.body().data.userScoreDetail.scoreRuleName) && response.body().data.userScoreDetail.scoreEarned > 0) {
                                String scoreUpdateStr = getString(R.string.score_update_success, response.body().data.userScoreDetail.scoreRuleName, String.valueOf(response.body().data.userScoreDetail.scoreEarned));
                                showPrompt(scoreUpdateStr, null);
                            }
                        }                                             
                        UnsyncDevice unsyncDevices = Global.getUnsyncDevices();
                        unsyncDevices.cacheBindingDevice = null;
                        Global.setUnsyncDevices(unsyncDevices);
                    }
                }

                @Override
                protected void dismissProgress() {
                }
            });
            // Cleared right after the upload is queued, not when it finishes. The callback uses
            // the saved info object instead.
            mBindBandinfo = null;
        }
    }

    /**
     * Only ever enables auto-connect, and only when the saved binding asks for it and has a MAC.
     * Disabling happens in unBindDevice.
     */
    private void setAutoConnect() {
        WristStrapInfo wriststrapinfo = Global.getWristStrapInfo();
        if (wriststrapinfo.bindingDevice.autoConnect && !TextUtils.isEmpty(wriststrapinfo.bindingDevice.mac)) {
            mBTControlInterface.setAutoConnect(wriststrapinfo.bindingDevice.autoConnect, wriststrapinfo.bindingDevice.mac);
        }
    }

    /**
     * Pushes every stored band setting in a fixed order: clock first, then step goal, sedentary
     * reminder, wrist-lift hand, height and weight, and find-phone. It runs after pairing and on
     * every connection.
     */
    private void SyncBandSetting() {
        syncBandTime();
        WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
        // targetremind
        SettingInfo targetRemindSettingInfo = wristStrapInfo.getSettingInfo("targetRemind");
        // With the goal reminder off the band is sent an aim of 0, not the stored step target.
        if (SettingInfo.getBoolean(targetRemindSettingInfo)) {
            // targetstep
            SettingInfo targetstepSettingInfo = wristStrapInfo.getSettingInfo("targetStep");
            int targetstepInt = SettingInfo.getInt(targetstepSettingInfo);
            setAim(targetstepInt);
        } else {
            setAim(0);
        }
        // sedentariness
        int longtime = SettingInfo.getInt(wristStrapInfo.getSettingInfo("sedentarinessTime"));
        String starttime = wristStrapInfo.getSettingInfo("sedentarinessStart").value;
        String endtime = wristStrapInfo.getSettingInfo("sedentarinessEnd").value;
        int enable = SettingInfo.getInt(wristStrapInfo.getSettingInfo("sedentarinessRemind"));
        setSedentary(longtime, starttime, endtime, enable);
        // liftwristHand
        SettingInfo liftwristHandSettingInfo = wristStrapInfo.getSettingInfo("liftWristHand");
        int hand = SettingInfo.getInt(liftwristHandSettingInfo);
        setBandHand(hand);
        // height and weight, stored as float text by the rulers ("163.5"), sent rounded
        int height = Math.round(SettingInfo.getFloat(wristStrapInfo.getSettingInfo("bmiHeight")));
        int veight = Math.round(SettingInfo.getFloat(wristStrapInfo.getSettingInfo("bmiWeight")));
        setBandWeightAndHeight(height, veight);
        // findPhone
        SettingInfo findPhoneInfo = wristStrapInfo.getSettingInfo("findPhone");
        enableFindPhoneFunction(SettingInfo.getBoolean(findPhoneInfo));
    }

    @Override
    public void syncBandTime() {
        // The pattern gives a 14-digit local time string: four-digit year, then two digits each
        // for month, day, 24-hour hour, minute and second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        mBTControlInterface.synBandTime(str);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed entirely until both height and weight have been set, so the user
        // cannot leave before giving them.
        if (!Global.getWristStrapInfo().isSettingInfoInit("bmiHeight") || !Global.getWristStrapInfo().isSettingInfoInit("bmiWeight")) {
            return;
        }
        BandBaseFragment bandBaseFragment = getCurrentFragment();
        if (bandBaseFragment != null) {
            if (bandBaseFragment instanceof BindFragment) {
                // The bind page can veto leaving, for example while pairing is under way.
                if (!bandBaseFragment.enableBackPress()) {
                    return;
                }
            }
            // refresh the settings page when leaving one of its sub pages
            if (bandBaseFragment instanceof SettingBmiFragment || bandBaseFragment instanceof SettingSedentaryFragment
                    || bandBaseFragment instanceof SettingWearHabitFragment || bandBaseFragment instanceof SettingUnBindFragment
                    || bandBaseFragment instanceof SettingSmartNotificationFragment) {
                SettingFragment settingfragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
                if (settingfragment != null && settingfragment.isAdded()) {
                    settingfragment.bindSettings();
                }
            }
            // Leaving the main page ends the activity. super.onBackPressed still runs afterwards.
            if (bandBaseFragment instanceof MainBandFragment) {
                finish();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void reConnect() {
        // Connects only when a binding with both name and MAC exists. Any running binding scan is
        // stopped whenever a binding object exists, even if it is empty.
        if (!BandUtil.isConnected(BandActivity.this)) {
            WristStrapInfo wriststrapinfo = Global.getWristStrapInfo();
            if (wriststrapinfo != null && wriststrapinfo.bindingDevice != null) {
                if (!TextUtils.isEmpty(wriststrapinfo.bindingDevice.name) && !TextUtils.isEmpty(wriststrapinfo.bindingDevice.mac)) {
                    mBTControlInterface.connect(wriststrapinfo.bindingDevice.name, wriststrapinfo.bindingDevice.mac);
                }
                scanLeDevice(false);
            }
        }
    }

    @Override
    public void onSportClick(String url, boolean mIsEnableHeader) {
        // The web view is opened with the header flag the caller passes and with the
        // extra_is_anlianrun flag always true.
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("url_extra", url);
        gotoWebView.putExtra("extra_is_enable_header", mIsEnableHeader);
        gotoWebView.putExtra("extra_is_anlianrun", true);
        startActivity(gotoWebView);
    }

    @Override
    public void connectDevice(final BroadcastInfo deviceInfo, final byte[] scanRecord) {
        Logging.d(TAG, "connectDevice... = " + deviceInfo.getDeviceName());
        if (mDsBluetoothConnector == null) {
            mDsBluetoothConnector = DsBluetoothConnector.getInstance(getApplication());
            mDsBluetoothConnector.setDEBUG(false);
        }
        if (mBTControlInterface == null) {
            mBTControlInterface = BTControlInterface.getInstance(getApplication());
        }
        if (deviceInfo.getDeviceMode() == 0) {
            mBindBandinfo = new BindingDevice(deviceInfo.getDeviceName(), deviceInfo.getDeviceAddress());
            mBTControlInterface.connect(deviceInfo.getDeviceName(), deviceInfo.getDeviceAddress());
        } else if (deviceInfo.getDeviceMode() == 1) {
            Call<OtaFileResult> call = null;
            BandModel model = BandModel.getModel(deviceInfo.getDeviceName());
            if (model == BandModel.B521) {
                call = KaishiApp.getApiService().getOtaVersionHigh();
            } else if (model == BandModel.B103) {
                call = KaishiApp.getApiService().getOtaVersionLow();
            }
            Logging.d(TAG, "call = " + call);
            if (call != null) {
                call.enqueue(new KaishiCallback<OtaFileResult>(mCallList, this, true) {
                    @Override
                    protected void success(Response<OtaFileResult> response) {
                        OtaFileResult otaFileResult = response.body();
                        if (otaFileResult != null && otaFileResult.data != null) {
                            OtaFile otaFile = otaFileResult.data;
                            // The current page is left before the update activity starts, and only
                            // when the server returned a file.
                            onBackPressed();
                            startOta(deviceInfo, otaFile);
                        }
                    }

                    @Override
                    protected void dismissProgress() {
                    }
                });
            }
            scanLeDevice(false);
        }
    }

    @Override
    public void synData() {
        if (mBTControlInterface != null) {
            mBTControlInterface.synData();
        }
    }

    @Override
    public void getBandTotalSteps(boolean sync, int isInital) {
        if (mBTControlInterface != null) {
            mNeedSync = sync;
            mBTControlInterface.getBandTotalSteps(isInital);
        }
    }

    @Override
    public int getConnectedStatus() {
        // Returns the raw state most recently written by OnConnectCallBack (0 to 4 are the states
        // connectHandler handles), or 0 before any callback.
        return ConnectState;
    }

    @Override
    public boolean getPairSuccess() {
        return pairSuccess;
    }

    @Override
    public void setAim(int aim) {
        mBTControlInterface.setBandSportsAim(aim);
    }

    @Override
    public void setSedentary(int longtime, String starttime, String endtime, int enable) {
        mBTControlInterface.setSedentary(longtime, starttime, endtime, enable);
    }

    @Override
    public void onSettingClicked() {
        KaishiApp.TrackerAllMixpanelEvent(
                "Band: Settings", "Band: Settings");
        // Settings open only when a band is bound and no sync holds the lock. Otherwise a toast
        // explains why.
        if (TextUtils.isEmpty(Global.getWristStrapInfo().bindingDevice.mac)) {
            ToastUtil.show(this, R.string.band_setting_not_bind, Toast.LENGTH_LONG);
        } else {
            if (getSyncLock()) {
                ToastUtil.show(this, R.string.error_sync_lock, Toast.LENGTH_LONG);
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, SettingFragment.newInstance(), SettingFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public void saveSetting(SettingInfo info, boolean mode) {
        Logging.d(TAG, "saveSetting info = " + info);
        if (info != null) {
            SettingInfo.setBoolean(info, mode);
            Call<EmptyEntity> call = KaishiApp.getApiService().setSetting(info);
            call.enqueue(new KaishiCallback<EmptyEntity>(mCallList, this, true) {
                @Override
                protected void success(Response<EmptyEntity> response) {
                }

                @Override
                protected void dismissProgress() {
                }
            });
        }
    }

    @Override
    public void saveSetting(SettingInfo info) {
        Logging.d(TAG, "saveSetting info = " + info);
        if (info != null) {
            WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
            wristStrapInfo.getSettingInfos().put(info.key, info);
            Global.setWristStrapInfo(wristStrapInfo);
            Call<EmptyEntity> call = KaishiApp.getApiService().setSetting(info);
            call.enqueue(new KaishiCallback<EmptyEntity>(mCallList, this, true) {
                @Override
                protected void success(Response<EmptyEntity> response) {
                }

                @Override
                protected void dismissProgress() {
                }
            });
        }
    }

    @Override
    public void getBattery() {
        mBTControlInterface.checkBandBattry();
    }

    @Override
    public void getVersion() {
        mBTControlInterface.checkBandVersion();
    }

    @Override
    public void setBandHand(int hand) {
        if (mBTControlInterface != null) {
            mBTControlInterface.setBandHandUpParam(hand);
        }
    }

    @Override
    public void setBandWeightAndHeight(int height, int weight) {
        if (mBTControlInterface != null) {
            mBTControlInterface.synUserInfo(height, weight);
        }
    }

    @Override
    public void disConnect() {
        if (mBTControlInterface != null) {
            mBTControlInterface.disconnect();
        }
    }

    @Override
    public void setPhotograph(boolean statr) {
        if (mBTControlInterface != null) {
            mBTControlInterface.showBandPhotoView(statr);
        }
    }

    @Override
    public void enableFindPhoneFunction(boolean enable) {
        if (mBTControlInterface != null) {
            mBTControlInterface.enableFindPhoneFunction(enable);
        }
    }

    @Override
    public void unBindDevice() {
        final WristStrapInfo info = Global.getWristStrapInfo();
        final ProgressDialog mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getString(R.string.band_setting_unbinding));
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.show();
        Call<EmptyEntity> call = KaishiApp.getApiService().unBinding(info.bindingDevice);
        call.enqueue(new KaishiCallback<EmptyEntity>(mCallList, this) {
            @Override
            protected void success(Response<EmptyEntity> response) {
                traceSettingsUnbundledSureEvent(true);
                // The name and MAC are blanked rather than the binding being removed, so later
                // isEmpty checks treat the band as unbound. Auto-connect is then turned off with
                // that empty MAC before disconnecting.
                info.bindingDevice.name = "";
                info.bindingDevice.mac = "";
                Global.setWristStrapInfo(info);
                mBTControlInterface.setAutoConnect(false, Global.getWristStrapInfo().bindingDevice.mac);
                disConnect();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingUnBindFragment.class.getSimpleName());
                if (fragment != null && fragment instanceof SettingUnBindFragment) {
                    SettingUnBindFragment settingUnBindFragment = (SettingUnBindFragment) fragment;
                    settingUnBindFragment.onUnBindSuccess();
                }
                refreshMainFragment();
            }

            @Override
            protected void dismissProgress() {
                mWaitingDialog.cancel();
            }

            @Override
            public void failed() {
                traceSettingsUnbundledSureEvent(false);
                showPrompt(getString(R.string.unbind_fail_alert), null, "");
            }
        });

    }

    /**
     * Sends the same event name and property map to both tracker slots, with state set to
     * "success" or "fail".
     */
    private void traceSettingsUnbundledSureEvent(boolean success) {
        HashMap entity = MPHashMap.buildHashMap(
                new MPEntry<>("state", success ? "success" : "fail"));

        KaishiApp.TrackerAllMixpanelEvent(
                "Band: Settings Unbundled Sure",
                entity,
                "Band: Settings Unbundled Sure",
                entity
        );
    }

    /**
     * Tells the main fragment to show the unbound layout. It is found by tag because the unbind
     * page is on top.
     */
    private void refreshMainFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof MainBandFragment) {
            MainBandFragment mainBandFragment = (MainBandFragment) fragment;
            mainBandFragment.refreshUnBand();
        }
    }

    @Override
    public void startCheckHeartRate() {
        mBTControlInterface.startCheckHeartRate();
    }

    @Override
    public void autoHeartRateFunction(boolean start) {
        mBTControlInterface.autoHeartRateFunction(start);
    }

    @Override
    public synchronized void setSyncLock(boolean lock) {
        syncLock = lock;
    }

    @Override
    public synchronized boolean getSyncLock() {
        return syncLock;
    }

    @Override
    public void setPairSuccess(boolean success) {
        pairSuccess = success;
    }

    @Override
    public void onOtaPre(String version) {
    }

    @Override
    public void onOtaRetry() {
        Logging.d(TAG, "onOtaRetry...");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mOtaLeScanCallback);
            }
        }, SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(mOtaLeScanCallback);
    }

    /**
     * Set when an update activity is launched. While it is true, startOtaRetry does nothing, so
     * scan hits cannot start a second update.
     */
    private boolean isStartingOta = false;

    /**
     * Starts the updater that matches the scanned device's model: DfuActivity for B521,
     * DeviceActivity for B103. Both get the same name, MAC and download URL extras and request
     * code 124. mNeedSync is armed so the next steps reply after the update triggers a sync. Other
     * models start nothing.
     */
    private void startOta(BroadcastInfo info, OtaFile otaFile) {
        Logging.d(TAG, " startOta....  ");
        Logging.d(TAG, " otaFile = " + otaFile);
        if (otaFile != null) {
            BandModel bandModel = BandModel.getModel(info.getDeviceName());
            if (BandModel.B521 == bandModel) {
                isStartingOta = true;
                mNeedSync = true;
                Intent intent = new Intent(this, DfuActivity.class);
                intent.putExtra("device_name", info.getDeviceName());
                intent.putExtra("device_mac", info.getDeviceAddress());
                intent.putExtra("download_url", otaFile.updateUrl);
                startActivityForResult(intent, 124);
            } else if (BandModel.B103 == bandModel) {
                isStartingOta = true;
                mNeedSync = true;
                Intent intent = new Intent(this, DeviceActivity.class);
                intent.putExtra("device_name", info.getDeviceName());
                intent.putExtra("device_mac", info.getDeviceAddress());
                intent.putExtra("download_url", otaFile.updateUrl);
                startActivityForResult(intent, 124);
            }

        }
    }

    /**
     * Same model choice as startOta, but it uses the saved firmware file from Global and the saved
     * binding instead of scan data. The OTA scan is stopped before launching, so further
     * advertisements do not retrigger it. If no file was saved, the scan keeps running.
     */
    private void startOtaRetry() {
        if (!isStartingOta) {
            Logging.d(TAG, " startOtaRetry....  ");
            WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
            OtaFile otaFile = Global.getOtaFile();
            Logging.d(TAG, " otaFile = " + otaFile);
            if (otaFile != null) {
                mBluetoothAdapter.stopLeScan(mOtaLeScanCallback);

                BandModel bandModel = BandModel.getModel(wristStrapInfo.bindingDevice.name);
                if (BandModel.B521 == bandModel) {
                    isStartingOta = true;
                    mNeedSync = true;
                    Intent intent = new Intent(this, DfuActivity.class);
                    intent.putExtra("device_name", wristStrapInfo.bindingDevice.name);
                    intent.putExtra("device_mac", wristStrapInfo.bindingDevice.mac);
                    intent.putExtra("download_url", otaFile.updateUrl);
                    startActivityForResult(intent, 124);
                } else if (BandModel.B103 == bandModel) {
                    isStartingOta = true;
                    mNeedSync = true;
                    Intent intent = new Intent(this, DeviceActivity.class);
                    intent.putExtra("device_name", wristStrapInfo.bindingDevice.name);
                    intent.putExtra("device_mac", wristStrapInfo.bindingDevice.mac);
                    intent.putExtra("download_url", otaFile.updateUrl);
                    startActivityForResult(intent, 124);
                }
            }
        }
    }

    /**
     * The ruler value is given to both the BMI page and the main page, if they are attached,
     * before the ruler is popped. The main page checks whether weight is set only after the pop.
     */
    @Override
    public void onValueSelect(float value) {
        SettingBmiFragment settingBmiFragment = (SettingBmiFragment) getSupportFragmentManager().findFragmentByTag(SettingBmiFragment.class.getSimpleName());
        if (settingBmiFragment != null && settingBmiFragment.isAdded()) {
            settingBmiFragment.onValueSelect(value);
        }
        MainBandFragment mainBandFragment = (MainBandFragment) getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (mainBandFragment != null && mainBandFragment.isAdded()) {
            mainBandFragment.onValueSelect(value);
        }
        getSupportFragmentManager().popBackStack();

        if (mainBandFragment != null && mainBandFragment.isAdded()) {
            mainBandFragment.checkWeightInit();

        }
    }

    /**
     * The band's aim is updated only if the goal reminder is on, which matches SyncBandSetting.
     * The value is truncated, not rounded: 8000.9 is stored as "8000". The step slider is then
     * refreshed from today's local steps.
     */
    @Override
    public void onStepSelect(float value) {
        KaishiApp.TrackerAllMixpanelEvent
                ("Band: StepTarget: Success", "Band: StepTarget: Success");
        WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
        SettingInfo stepInfo = wristStrapInfo.getSettingInfo("targetStep");
        SettingInfo mTargetRemindSettingInfo = wristStrapInfo.getSettingInfo("targetRemind");
        if (SettingInfo.getBoolean(mTargetRemindSettingInfo)) {
            setAim((int) value);
        }

        stepInfo.value = String.valueOf((int) value);
        saveSetting(stepInfo);
        wristStrapInfo.getSettingInfos().put("targetStep", stepInfo);
        Global.setWristStrapInfo(wristStrapInfo);

        MainBandFragment mainBandFragment = (MainBandFragment) getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (mainBandFragment != null && mainBandFragment.isAdded()) {
            SportInfoEachDay sportInfoEachDay = Global.getLocalSteps(this, System.currentTimeMillis());
            mainBandFragment.updateStepsSlide(sportInfoEachDay.step);
        }
        onBackPressed();
    }

    /**
     * The sleep target is only stored and uploaded, never sent to the band. The value is truncated
     * like the step target, and the main page's sleep target is refreshed before going back.
     */
    @Override
    public void onSleepSelect(float value) {
        KaishiApp.TrackerAllMixpanelEvent(
    "Band: SleepTarget: Success", "Band: SleepTarget: Success");
        WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
        SettingInfo sleepInfo = wristStrapInfo.getSettingInfo("targetSleep");
        sleepInfo.value = String.valueOf((int) value);
        wristStrapInfo.getSettingInfos().put("targetSleep", sleepInfo);
        saveSetting(sleepInfo);
        Global.setWristStrapInfo(wristStrapInfo);
        MainBandFragment mainBandFragment = (MainBandFragment) getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
        if (mainBandFragment != null && mainBandFragment.isAdded()) {
            mainBandFragment.updateSleepTarget();
        }
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both scan callbacks are stopped, because either scan may still be running on its
        // 100-second timer.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.stopLeScan(mOtaLeScanCallback);
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 124 (an update activity) is excluded from the enable-Bluetooth handling.
        // Declining Bluetooth ends the activity, and accepting it shows the main progress bar and
        // connects.
        if (requestCode != 124) {
            if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
                MainBandFragment mainfragment = (MainBandFragment) getSupportFragmentManager().findFragmentByTag(MainBandFragment.class.getSimpleName());
                if (mainfragment != null && mainfragment.isAdded()) {
                    mainfragment.showPregressBar();
                }
                setAutoConnectAndConnectDevice();
            }
        }
        // Request code 125 turns the band's photo view off again.
        if (requestCode == 125) {
            setPhotograph(false);
        }
    }

    /**
     * Binds the coupon id through the server behind a progress view that dismissProgress closes.
     * Error and failure both show the same scan network error text. If the result has a URL, the
     * coupon dialog is shown; otherwise the VIP dialog is shown. The call is also added to
     * mCallList.
     */
    private void getcouponBind(String url) {
        showProgressView(R.string.zxing_scan_progress);
        Call<CouponGroupResult> call = KaishiApp.getApiService().couponBind(new CouponBindReq(url));
        KaishiCallback<CouponGroupResult> couponBindRespose = new KaishiCallback<CouponGroupResult>(mCallList, this, false) {
            @Override
            protected void success(Response<CouponGroupResult> response) {
                if (response.isSuccessful() && response.body().success) {
                    if (response.body().data != null) {
                        CouponGroupResult model = response.body();
                        if (model != null) {
                            if (!TextUtils.isEmpty(model.data.url)) {
                                showZxingResultCouponDialog(model);
                            } else {
                                showZxingResultVipDialog(model);
                            }
                        }
                    }
                } else {
                    // This branch also runs for an unsuccessful HTTP response and reads retMsg
                    // from its body.
                    ToastUtil.showLong(BandActivity.this, response.body().retMsg);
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
        couponBindRespose.setErrorStrId(R.string.zxing_scan_network_error);
        couponBindRespose.setFailureStrId(R.string.zxing_scan_network_error);
        call.enqueue(couponBindRespose);
        mCallList.add(call);
    }

    /**
     * Shows the server message. The use button opens the coupon URL in the web view, and the close
     * button only dismisses the dialog.
     */
    private void showZxingResultCouponDialog(final CouponGroupResult model) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(model.retMsg)
                .setPositiveButton(R.string.to_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toUseCoupon(model.data.url);
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        // Outside touches cannot dismiss the dialog, so it closes only through its buttons or
        // back.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void toUseCoupon(String url) {
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("url_extra", url);
        // Unlike onSportClick, the header is always enabled here and the anlianrun flag is not
        // set.
        gotoWebView.putExtra("extra_is_enable_header", true);
        startActivity(gotoWebView);
    }

    /**
     * Shows the server message with a single confirm button, for bind results that have no coupon
     * URL.
     */
    private void showZxingResultVipDialog(final CouponGroupResult model) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(model.retMsg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void showHeartCoinDialog(String title, String message) {
        // A null or empty title or message becomes "", so the builder is never given null text.
        String titleStr = TextUtils.isEmpty(title) ? "" : title;
        String message1 = TextUtils.isEmpty(message) ? "" : message;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(titleStr)
                .setMessage(message1)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

}
