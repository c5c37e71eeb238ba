/*
 * Process-wide singleton that binds BluetoothLoaderService on the application context and turns
 * each UI action into a band command sent through that service. The binding completes
 * asynchronously. Until it does, the listener, the auto-connect setting and at most one connect
 * request are kept in fields. onServiceConnected then hands them to the service in that order and
 * reports SERVICE_ON_CREATE. Every command method reads the device's command table through
 * getDevice, picks one command string and passes it to send with a reply key and string arguments.
 * Without a service, both the table and the command are null and the command is only logged.
 */
package com.solvonor.xinkaishi.smartband;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdevia.corn.blelab.IxdeviaProduct.DsDevice;
import com.solvonor.xinkaishi.smartband.service.BluetoothLoaderService;
import com.solvonor.xinkaishi.util.Logging;

import ixdevia.desaysportspatternts.SedentaryReminder;

/**
 * 手环控制接口：绑定 BluetoothLoaderService，把界面的操作转成手环命令。
 */
public class BTControlInterface {

    private static final String TAG = "BTControlInterface";
    /**
     * Created lazily by the synchronized getInstance and never cleared, so the first binding lasts
     * for the whole process.
     */
    private static BTControlInterface instance;

    /**
     * Application context, so the singleton holds no activity and the binding is not tied to an
     * activity's lifetime.
     */
    private final Context mContext;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, and every forwarding
     * method checks it first.
     */
    private BluetoothLoaderService mService;
    /**
     * Kept here as well so it can be applied again to the service each time a binding is
     * established.
     */
    private BluetoothLoaderService.OnBTServiceCallBackListener mListener;
    /**
     * The last auto-connect setting is stored so it can be replayed on connection, because
     * setAutoConnect may be called before the service is bound.
     */
    private boolean mAutoConnect = false;
    private String mAutoConnectMac;
    /**
     * 服务绑定之前请求的连接，绑定后执行
     */
    private String mPendingName;
    /**
     * A non-null mac is what marks a request as pending. A second connect before binding
     * overwrites the first, so only the last request is carried out.
     */
    private String mPendingMac;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder type leaves mService null, so commands go on being logged instead
            // of sent.
            if (!(binder instanceof BluetoothLoaderService.LocalBinder)) {
                Logging.e(TAG, "band service not bound");
                return;
            }
            mService = ((BluetoothLoaderService.LocalBinder) binder).getService();
            // The listener and auto-connect are applied before the pending connect, so the state
            // callbacks of that connect, and any reconnect after it fails, already see them.
            mService.setOnBTServiceCallBackListener(mListener);
            mService.setAutoConnect(mAutoConnect, mAutoConnectMac);
            if (mPendingMac != null) {
                mService.connect(mPendingName, mPendingMac);
                // Cleared so that a later rebinding does not repeat the same connect.
                mPendingName = null;
                mPendingMac = null;
            }
            if (mListener != null) {
                // The listener learns the service is ready only after a parked connect has been
                // issued.
                mListener.OnServiceStateCallBack(BluetoothLoaderService.SERVICE_ON_CREATE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped. The stored listener and settings remain and are
            // applied again when the system re-establishes the binding.
            mService = null;
        }
    };

    private BTControlInterface(Context context) {
        mContext = context.getApplicationContext();
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
        // arrives later on the main thread, so mService is still null right after construction.
        mContext.bindService(new Intent(mContext, BluetoothLoaderService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and one binding. The context
     * passed on later calls is ignored.
     */
    public static synchronized BTControlInterface getInstance(Context context) {
        if (instance == null) {
            instance = new BTControlInterface(context);
        }
        return instance;
    }

    /**
     * Stored first so it also takes effect on a binding that happens later.
     */
    public void setOnBLECallBackListener(BluetoothLoaderService.OnBTServiceCallBackListener listener) {
        mListener = listener;
        if (mService != null) {
            mService.setOnBTServiceCallBackListener(listener);
        }
    }

    /**
     * Before binding, the request is parked rather than dropped and is carried out in
     * onServiceConnected.
     */
    public void connect(String name, String mac) {
        if (mService != null) {
            mService.connect(name, mac);
        } else {
            mPendingName = name;
            mPendingMac = mac;
        }
    }

    public void disconnect() {
        // Clears a parked request as well, so a disconnect before binding cancels a connect that
        // would otherwise run once the service binds.
        mPendingName = null;
        mPendingMac = null;
        if (mService != null) {
            mService.disconnect();
        }
    }

    /**
     * 断开后自动回连 mac 对应的手环
     */
    public void setAutoConnect(boolean autoConnect, String mac) {
        mAutoConnect = autoConnect;
        mAutoConnectMac = mac;
        if (mService != null) {
            mService.setAutoConnect(autoConnect, mac);
        }
    }

    /**
     * 请求绑定，手环上确认后回调 KEY_BAND_BIND
     */
    public void bindMyBand() {
        DsDevice device = getDevice();
        // The reply key tells the service which callback to fail when the command cannot go out,
        // while commands sent with KEY_NONE fail silently.
        send(BluetoothLoaderService.KEY_BAND_BIND, device == null ? null : device.CMD_BOND);
    }

    /**
     * 绑定成功后激活手环
     */
    public void pairSuccess() {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_ACTIVE);
    }

    /**
     * 请求同步手环中的运动、睡眠、心率数据
     */
    public void synData() {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_REQUEST_DATA);
    }

    /**
     * 同步时间，格式 yyyyMMddHHmmss
     */
    public void synBandTime(String time) {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_SYN_TIME, time);
    }

    /**
     * 同步身高（厘米）和体重（千克）
     */
    public void synUserInfo(int height, int weight) {
        DsDevice device = getDevice();
        // Both numbers are sent as decimal strings in the order height, weight.
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_BAND_USER,
                String.valueOf(height), String.valueOf(weight));
    }

    /**
     * 推送来电或消息提醒
     */
    public void synCallerInfo(int type, String content, int flag) {
        DsDevice device = getDevice();
        // The arguments go out as type, flag, content, which differs from the parameter order.
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_PHONE_CALL,
                String.valueOf(type), String.valueOf(flag), content);
    }

    /**
     * 查询手环当前总步数，回调 KEY_BAND_STEPS
     */
    public void getBandTotalSteps(int isInital) {
        DsDevice device = getDevice();
        // The flag is sent as its decimal string, and the step count comes back through
        // KEY_BAND_STEPS.
        send(BluetoothLoaderService.KEY_BAND_STEPS, device == null ? null : device.CMD_STEP, String.valueOf(isInital));
    }

    public void checkBandBattry() {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_BAND_BATTERY, device == null ? null : device.CMD_BATTERY);
    }

    public void checkBandVersion() {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_BAND_VERSION, device == null ? null : device.CMD_BAND_VERSION);
    }

    /**
     * 让手环进入升级模式
     */
    public void checkDeviceOTAPre() {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_BAND_OTA);
    }

    /**
     * 运动目标步数，0 为关闭目标提醒
     */
    public void setBandSportsAim(int aim) {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_SETSPORT_AIM, String.valueOf(aim));
    }

    /**
     * 久坐提醒：时长（分钟）、开始和结束时间（HHmm）、是否开启（1 开启）
     */
    public void setSedentary(int longtime, String starttime, String endtime, int enable) {
        DsDevice device = getDevice();
        // The reminder is encoded into a single string argument, and only enable == 1 switches it
        // on, so any other value turns it off.
        String sedentary = SedentaryReminder.getStringFromSedentary(new SedentaryReminder(enable == 1, longtime, starttime, endtime));
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_SIT_SETTINGS, sedentary);
    }

    /**
     * 抬手亮屏：BLEContentProvider.HANDUP_CLOSE / HANDUP_LEFT / HANDUP_RIGHT
     */
    public void setBandHandUpParam(int hand) {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_HANDUP, String.valueOf(hand));
    }

    /**
     * 手环上的拍照界面，回调 KEY_CAMERA
     */
    public void showBandPhotoView(boolean show) {
        DsDevice device = getDevice();
        // Boolean switches travel to the band as "1" or "0".
        send(BluetoothLoaderService.KEY_CAMERA, device == null ? null : device.CMD_CAMERA_FLAG, show ? "1" : "0");
    }

    public void enableFindPhoneFunction(boolean enable) {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_FIND_PHONE, enable ? "1" : "0");
    }

    /**
     * 跑步模式：开启后手环持续上报运动心率
     */
    public void enableSpecialCampaign(boolean enable) {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_NONE, device == null ? null : device.CMD_START_RUN, enable ? "1" : "0");
    }

    /**
     * 测一次心率，回调 KEY_STATIC_HEART_RATE
     */
    public void startCheckHeartRate() {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_STATIC_HEART_RATE, device == null ? null : device.CMD_STATIC_HEART);
    }

    /**
     * 自动测心率开关，回调 KEY_AUTO_HEART_RATE
     */
    public void autoHeartRateFunction(boolean start) {
        DsDevice device = getDevice();
        send(BluetoothLoaderService.KEY_AUTO_HEART_RATE, device == null ? null : device.CMD_AUTO_HEART_RATE, start ? "1" : "0");
    }

    /**
     * Returns null when unbound or when the service has no device table, and every command method
     * turns that into a null command.
     */
    private DsDevice getDevice() {
        return mService == null ? null : mService.getDevice();
    }

    /**
     * args are passed through unchanged. Without a service nothing is queued, unlike connect, so
     * the command is lost.
     */
    private void send(int key, String cmd, String... args) {
        if (mService != null) {
            mService.sendCommand(key, cmd, args);
        } else {
            Logging.d(TAG, "band service not bound, cmd = " + cmd);
        }
    }
}
