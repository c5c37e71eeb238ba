/*
 * Runs a Bluetooth LE scan through the legacy BluetoothAdapter.startLeScan API as a single shared
 * instance. It reports scan state codes and every parsed advertisement to one registered listener,
 * and can hand a chosen device off for connection. scanLeDevice checks readiness and adapter
 * state, arms the timeout runnable on mHandler, then starts the scan; the runnable reports time
 * out or connect failure and stops the scan. connectDevice stores a target MAC; when the scan
 * callback sees a matching advertisement, it either reports OTA mode or posts a message to
 * mScannerHandle, which calls BTControlInterface.connect, and then stops the scan. The scanning,
 * isTimeoutClockRun and connectDeviceMac fields are shared across these paths, and stopScan clears
 * the target MAC.
 */
package com.solvonor.xinkaishi.smartband.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixdevia.base.framework.bluetooth.ota.BleTools;
import com.ixdevia.base.framework.bluetooth.ota.BroadcastInfo;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.util.Logging;

/**
 * 手环扫描类
 * Android4.3+
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BtScanner {
    /**
     * Only one listener is held, so setting another replaces it; while it is null, every callback
     * helper drops its event.
     */
    private OnScannerCallBackListener listener;
    private static BtScanner Instance;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Holds the result of initialize; when false, scanLeDevice reports
     * SCANNER_STATE_ERROR_NOT_INIT and connectDevice does nothing.
     */
    private Boolean isReadyToScan = false;
    private boolean isBluetoothAdapterEnable = false;
    private boolean isGPSEnable = false;
    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that builds
     * the instance, and the timeout runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Overwritten on every scanLeDevice call with the clamped period, so it holds the last period
     * used and is never below 10000 ms after the first call.
     */
    public static long SCAN_PERIOD = 30000;  // ms
    /**
     * Set in startLeScan and cleared in stopScan; the timeout acts only while it is true, and
     * stopLeScan is called only while it is true.
     */
    private boolean scanning = false;
    /**
     * True while mRunnable is posted on mHandler, so the stop path removes the callback only when
     * one is pending.
     */
    private boolean isTimeoutClockRun = false;


    /**
     * Fires SCAN_PERIOD ms after a scan starts or is extended. It reports connect failure when a
     * target MAC is still set (no match was seen) and time out otherwise, then stopScan reports
     * IDLE. If the scan has already stopped, it does nothing.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                Logging.e("time out");
                if (connectDeviceMac != null) {
                    OnScanStateCallback(SCANNER_STATE_CONNECT_FAIL);
                } else {
                    OnScanStateCallback(SCANNER_STATE_TIME_OUT);
                }
                isTimeoutClockRun = false;
                stopScan();
            }
        }
    };

    private Context mContext;

    /**
     * A non-null value puts the scan into connect mode, which the scan callback checks for each
     * advertisement; stopScan resets it to null.
     */
    private String connectDeviceMac = null;

    public static final int SCANNER_STATE_IDLE = 2001;//空闲

    public static final int SCANNER_STATE_SCANNING = 2002;//扫描中

    /***
     * 扫描函数尚未初始化需要初始化
     */
    public static final int SCANNER_STATE_ERROR_NOT_INIT = 2003;

    /***
     * Bluetooth disable
     */
    public static final int SCANNER_STATE_ERROR_ADAPTER_DISABLE = 2004;
    /***
     * GPS 未开启，注意6.0以上系统需要打开权限
     * <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />
     */
    public static final int SCANNER_STATE_ERROR_GPS_DISABLE = 2005;
    /**
     * 尝试只默认连接的过程中连接失败
     */
    public static final int SCANNER_STATE_CONNECT_FAIL = 2006;

    /**
     * 扫描超时
     */
    public static final int SCANNER_STATE_TIME_OUT = 2007;

    /**
     * OTA模式
     */
    public static final int SCANNER_CONNECT_STATE_OTA_MODE = 2008;

    /**
     * 设置开启扫描和停止扫描的监听函数
     *
     * @param listener 监听函数
     */
    public void setOnScannerCallBackListener(OnScannerCallBackListener listener) {
        this.listener = listener;
    }

    /**
     * 开启/停止 扫描的回调接口
     */
    public interface OnScannerCallBackListener {
        void onScanStateCallback(int scanState);

        void onScanDeviceInfoCallback(BroadcastInfo device);

        void onScanConnectCallback(int connectState, BroadcastInfo device);
    }

    /**
     * Each of these three helpers forwards to the listener only when one is set.
     */
    private void OnScanDeviceInfoCallback(BroadcastInfo device) {
        if (listener != null) {
            listener.onScanDeviceInfoCallback(device);
        }
    }

    private void OnScanStateCallback(int scanState) {
        if (listener != null) {
            listener.onScanStateCallback(scanState);
        }
    }

    private void onScanConnectCallback(int scanState, BroadcastInfo device) {
        if (listener != null) {
            listener.onScanConnectCallback(scanState, device);
        }
    }

    /**
     * The context from the first call is kept for the life of the instance, and contexts passed
     * later are ignored.
     */
    public static BtScanner getInstance(Context context) {
        if (Instance == null) {
            Instance = new BtScanner(context);
        }
        return Instance;
    }

    private BtScanner(Context context) {
        mContext = context;
        isReadyToScan = initialize(context);
        if (!isReadyToScan) {
            Instance = null;
        }
    }

    /**
     * Fetches the system BluetoothManager and its adapter. It returns false when either one is
     * unavailable, and mBluetoothAdapter then stays null.
     */
    private boolean initialize(Context mContext) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logging.e("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Logging.e("Unable to obtain a BluetoothAdapter.");
            return false;
        } else {
            return true;
        }
    }

    /***
     * 扫描
     *
     * @param scan true 打开扫描，false 停止扫描
     */
    public void scanLeDevice(boolean scan, long periodTime) {
        // Clamps the period to at least 10 s: for example, 5000 becomes 10000, while 30000 stays
        // 30000.
        SCAN_PERIOD = periodTime < 10000 ? 10000 : periodTime;
        // A scan request while a scan is already running does not start a second scan. It restarts
        // the timeout window from now and reports SCANNING again, so connectDevice during a plain
        // scan extends it with the new target.
        if (scanning && scan) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);
            isTimeoutClockRun = true;
            OnScanStateCallback(SCANNER_STATE_SCANNING);
            return;
        }
        if (!isReadyToScan || mBluetoothAdapter == null) {
            Logging.e("scanLeDevice you must initialize BluetoothManager. isReadyToScan = " + isReadyToScan);
            OnScanStateCallback(SCANNER_STATE_ERROR_NOT_INIT);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Logging.e("scanLeDevice BluetoothAdapter is not enable!");
            OnScanStateCallback(SCANNER_STATE_ERROR_ADAPTER_DISABLE);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Logging.e("scanLeDevice BluetoothAdapter is not enable!");
            OnScanStateCallback(SCANNER_STATE_ERROR_ADAPTER_DISABLE);
            return;
        }
        // The GPS check only reports SCANNER_STATE_ERROR_GPS_DISABLE; the scan still starts.
        checkGps(mContext);
        if (scan) {
            //开始扫描
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);
            isTimeoutClockRun = true;
            startLeScan();
        } else {
            // The pending timeout is removed before stopping, so it cannot later report a time out
            // for a scan that is already finished.
            if (isTimeoutClockRun) {
                mHandler.removeCallbacks(mRunnable);
                isTimeoutClockRun = false;
            }
            stopScan();
        }
    }

    /**
     * 开始扫描
     */
    private void startLeScan() {
        Logging.e("startLeScan mBluetoothAdapter = " + mBluetoothAdapter);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            Logging.e("mBluetoothAdapter.startLeScan(mLeScanCallback) ");
            // Set only after startLeScan is called, so the timeout and stopScan treat the scan as
            // active from this point.
            scanning = true;
            OnScanStateCallback(SCANNER_STATE_SCANNING);
        }
    }

    /**
     * 结束扫描
     */
    private void stopScan() {
        if (mBluetoothAdapter != null) {
            // stopScan reports IDLE whenever the adapter exists, even if no scan was running.
            if (scanning) mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // Clearing the target here means the next scan is a plain scan unless connectDevice is
            // called again.
            connectDeviceMac = null;
            scanning = false;
            OnScanStateCallback(SCANNER_STATE_IDLE);
        }
    }

    /**
     * 检测GPS
     *
     * @param mContext Context
     */
    private void checkGps(Context mContext) {
        // Only on API 23 and above, where LE scan results depend on location being enabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, so a device with just network location enabled
            // still gets the GPS-disabled state.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnScanStateCallback(SCANNER_STATE_ERROR_GPS_DISABLE);
            }
        }
    }

    /**
     * Asks for coarse and then fine location on API 23 and above, but only when coarse location
     * has not been granted. Both requests use request code 1, so their results cannot be told
     * apart by code.
     */
    public static void GPSPermissionRequest(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // 判断是否具有权限
            int checkPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    /**
     * 扫描回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Each advertisement is parsed by BleTools. Null parses are dropped, and every parsed
        // device is sent to the listener, whether or not a target is set.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                BroadcastInfo deviceInfo = BleTools.analysisBroadcastData(device, scanRecord, rssi);
                if (deviceInfo != null) {
                    OnScanDeviceInfoCallback(deviceInfo);
                    try {
                        if (connectDeviceMac != null) {
                            Logging.e("connectDeviceMac = " + connectDeviceMac
                                    + ",info.getDeviceAddress() = " + deviceInfo.getDeviceAddress());
                            // The MAC match uses exact string equality, so the stored MAC must use
                            // the same letter case and format as getDeviceAddress.
                            if (connectDeviceMac.equals(deviceInfo.getDeviceAddress())) {
                                Logging.e("scanner mContext = " + mContext);
                                if (mContext != null) {
                                    Logging.e("scanner 连接开始");
                                    // 设备处于OTA模式
                                    if (deviceInfo.getDeviceMode() == 1) {
                                        onScanConnectCallback(SCANNER_CONNECT_STATE_OTA_MODE, deviceInfo);
                                    } else {
                                        //连接，通过hander
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString(CONNECT_DEVICE_BUNDLE_ADDRESS, deviceInfo.getDeviceAddress());
                                        mBundle.putString(CONNECT_DEVICE_BUNDLE_NAME, deviceInfo.getDeviceName());
                                        Message mMessage = new Message();
                                        mMessage.setData(mBundle);
                                        mMessage.what = CONNECT_DEVICE_MSG;
                                        mScannerHandle.sendMessage(mMessage);
                                    }
                                    // Stops the scan, cancels the timeout and clears the target
                                    // MAC, so only the first matching advertisement leads to a
                                    // connect or an OTA report.
                                    scanLeDevice(false, SCAN_PERIOD);
                                }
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
     * Stores the target MAC and then starts or extends a scan. If the scanner is not ready, the
     * MAC is still stored but no scan runs.
     */
    public void connectDevice(String deviceMac, long periodTime) {
        Logging.e("scanner deviceMac = " + deviceMac);
        if (periodTime < 10000) {
            periodTime = 10000;
        }
        connectDeviceMac = deviceMac;
        if (isReadyToScan) scanLeDevice(true, periodTime);
    }

    private static final String CONNECT_DEVICE_BUNDLE_ADDRESS = "connect_device_address";
    private static final String CONNECT_DEVICE_BUNDLE_NAME = "connect_device_name";
    private static final int CONNECT_DEVICE_MSG = 1100;

    /**
     * Bound to the looper of the constructing thread and handles only CONNECT_DEVICE_MSG. The
     * connect is skipped when either the name or the address is missing, such as for an
     * advertisement with no device name.
     */
    private Handler mScannerHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_DEVICE_MSG:
                    Bundle mBundle = msg.getData();
                    String address = mBundle.getString(CONNECT_DEVICE_BUNDLE_ADDRESS, null);
                    String name = mBundle.getString(CONNECT_DEVICE_BUNDLE_NAME, null);
                    Logging.e("CONNECT_DEVICE_MSG name = " + name + ",address = " + address);
                    if (name != null && address != null)
                        BTControlInterface.getInstance(mContext).connect(name, address);
                    break;
                default:
                    break;
            }
        }
    };

}
