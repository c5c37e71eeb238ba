/*
 * A bound service whose LocalBinder returns the instance itself, so callers in the same process
 * call its methods directly. One shared connector, obtained in onCreate, sends commands out. It
 * delivers connection states, parsed replies and batches of sports, sleep and heart-rate data back
 * through mConnectorCallBack. That callback stores the batches through the data operators and
 * relays each event to the single registered listener. Auto-reconnect is a Runnable on a Handler.
 * It is scheduled after a drop or a failed connect and when the adapter turns on. It is cancelled
 * by connect, disconnect, switching auto-connect off, the adapter turning off and onDestroy.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixdevia.corn.blelab.DsBluetoothConnector;
import com.ixdevia.corn.blelab.IxdeviaProduct.DsDevice;
import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.DataSports;
import com.ixdevia.desaypatterns.patterns.DataSportsChips;
import com.ixdevia.desaypatterns.patterns.DataTime;
import com.ixdevia.desaypatterns.patterns.HeartRateDataOperator;
import com.ixdevia.desaypatterns.patterns.SleepContent;
import com.ixdevia.desaypatterns.patterns.SleepDataOperator;
import com.ixdevia.desaypatterns.patterns.SportsChipsOperator;
import com.ixdevia.desaypatterns.patterns.SportsDataOperator;
import com.ixdevia.desaypatterns.patterns.SportsHistoryDataOperator;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import ixdevia.desaysportspatternts.HeartRateData;
import ixdevia.desaysportspatternts.IxdeviaTimeZone;
import ixdevia.desaysportspatternts.SleepData;
import ixdevia.desaysportspatternts.SportsData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 手环蓝牙服务：持有与手环的 GATT 连接（DsBluetoothConnector），负责自动回连，
 * 把同步到的运动、睡眠、心率数据存入本地数据库，并通过 OnBTServiceCallBackListener 报告状态。
 */
public class BluetoothLoaderService extends Service {

    private static final String TAG = "BluetoothLoaderService";

    /** OnServiceStateCallBack：服务已就绪（已绑定） */
    public static final int SERVICE_ON_CREATE = 11;
    /** OnServiceStateCallBack：服务销毁 */
    public static final int SERVICE_ON_DESTROY = 12;
    /** OnBluetoothAdapterStateCallBack：蓝牙打开 */
    public static final int BLUETOOTH_STATE_ON = 13;
    /** OnBluetoothAdapterStateCallBack：蓝牙关闭 */
    public static final int BLUETOOTH_STATE_OFF = 14;

    /** OnConnectCallBack 的连接状态 */
    public static final int CONNECT_STATE_DISCONNECTED = DsBluetoothConnector.STATE_DISCONNECTED;
    public static final int CONNECT_STATE_CONNECTING = DsBluetoothConnector.STATE_CONNECTING;
    public static final int CONNECT_STATE_CONNECTED = DsBluetoothConnector.STATE_CONNECTED;
    public static final int CONNECT_STATE_FAIL = DsBluetoothConnector.STATE_CONNECT_FAIL;
    /**
     * Not a connector state. Only this service emits it, right before an automatic reconnect
     * attempt.
     */
    public static final int CONNECT_STATE_AUTO_CONNECTING = 4;

    /** 回调事件码；KEY_NONE 表示不等待回复的命令 */
    public static final int KEY_NONE = 0;
    /**
     * Event code that accompanies every connection-state callback.
     */
    public static final int KEY_CONNECT = 1001;
    public static final int KEY_BAND_VERSION = 1003;
    public static final int KEY_BAND_BIND = 1004;
    public static final int KEY_BAND_BATTERY = 1008;
    public static final int KEY_BAND_STEPS = 1009;
    public static final int KEY_FIND_PHONE = 1013;
    public static final int KEY_STATIC_HEART_RATE = 1018;
    public static final int KEY_CAMERA = 1020;
    /**
     * Reported when the band sends CMD_BAND_PHOTO, which is forwarded through
     * OnCameraShotCallBack.
     */
    public static final int KEY_CAMERA_SHOT = 1021;
    public static final int KEY_MUSIC = 1022;
    public static final int KEY_AUTO_HEART_RATE = 1031;
    public static final int KEY_SPORTS_DATA = 1040;
    public static final int KEY_SLEEP_DATA = 1041;
    public static final int KEY_HEART_RATE_DATA = 1042;

    /** OnMusicCtrolCallBack 的命令 */
    public static final int MUSIC_PLAY = 0;
    public static final int MUSIC_PAUSE = 1;
    public static final int MUSIC_NEXT = 2;
    public static final int MUSIC_PRE = 3;

    /** 心率类型：被动（自动）测量、主动测量、运动中 */
    public static final int HEART_RATE_TYPE_PASSIVE = 201;
    public static final int HEART_RATE_TYPE_INITIATE = 202;
    public static final int HEART_RATE_TYPE_SPORTS = 203;

    /** 自动回连的间隔 */
    private static final long AUTO_CONNECT_DELAY = 5000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Created on the thread that instantiates the service, the main thread, so the reconnect
     * runnable runs there too.
     */
    private final Handler mHandler = new Handler();
    /**
     * A shared instance. onDestroy detaches this service's callback from it and disconnects it.
     */
    private DsBluetoothConnector mConnector;
    /**
     * There is only one listener, so setting another replaces it, and null silences every
     * callback.
     */
    private OnBTServiceCallBackListener mListener;
    private SoundPoolServer mSoundPoolServer;

    private SportsChipsOperator mSportsChipsOperator;
    private SportsDataOperator mSportsDataOperator;
    private SportsHistoryDataOperator mSportsHistoryDataOperator;
    private SleepDataOperator mSleepDataOperator;
    private HeartRateDataOperator mHeartRateDataOperator;

    /**
     * The user's auto-connect choice, applied only while mAutoConnectMac equals mDeviceMac,
     * ignoring case.
     */
    private boolean mAutoConnect = false;
    private String mAutoConnectMac;
    private String mDeviceName;
    /**
     * Together with mDeviceName, this is the last connect request, which automatic reconnects
     * reuse.
     */
    private String mDeviceMac;

    public class LocalBinder extends Binder {
        public BluetoothLoaderService getService() {
            return BluetoothLoaderService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConnector = DsBluetoothConnector.getInstance(getApplication());
        mConnector.setOnConnectorCallBack(mConnectorCallBack);
        mSportsChipsOperator = new SportsChipsOperator(this);
        mSportsDataOperator = new SportsDataOperator(this);
        mSportsHistoryDataOperator = new SportsHistoryDataOperator(this);
        mSleepDataOperator = new SleepDataOperator(this);
        mHeartRateDataOperator = new HeartRateDataOperator(this);
        mSoundPoolServer = new SoundPoolServer(this);
        mSoundPoolServer.start();
        // Listens to adapter state for the whole life of the service and is unregistered in
        // onDestroy.
        registerReceiver(mAdapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending reconnect attempts are dropped first so none runs after teardown.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mAdapterReceiver);
        mSoundPoolServer.stop();
        // Detached before disconnecting, so the resulting disconnected state neither reaches the
        // listener nor schedules a reconnect.
        mConnector.setOnConnectorCallBack(null);
        mConnector.disconnect();
        if (mListener != null) {
            mListener.OnServiceStateCallBack(SERVICE_ON_DESTROY);
        }
    }

    public void setOnBTServiceCallBackListener(OnBTServiceCallBackListener listener) {
        mListener = listener;
    }

    public void connect(String name, String mac) {
        // A manual connect cancels a scheduled automatic attempt so that the two do not overlap.
        mHandler.removeCallbacks(mAutoConnectRunnable);
        mDeviceName = name;
        mDeviceMac = mac;
        mConnector.connect(name, mac);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mAutoConnectRunnable);
        // Clearing the mac makes shouldAutoConnect false, so the disconnected state that follows
        // does not schedule a reconnect. The name is kept.
        mDeviceMac = null;
        mConnector.disconnect();
    }

    public void setAutoConnect(boolean autoConnect, String mac) {
        mAutoConnect = autoConnect;
        mAutoConnectMac = mac;
        // Switching it off cancels a pending attempt. Switching it on schedules nothing until the
        // next drop or adapter-on event.
        if (!autoConnect) {
            mHandler.removeCallbacks(mAutoConnectRunnable);
        }
    }

    /**
     * 当前设备的命令表
     */
    public DsDevice getDevice() {
        return mConnector.getDevice();
    }

    /**
     * 发送命令；发送不出去（未连接或该型号不支持）时以失败结果回调 key（KEY_NONE 除外）
     */
    public void sendCommand(int key, String cmd, String... args) {
        // A false return means the command did not go out. A caller waiting on a key then gets a
        // failure instead of no answer at all.
        if (!mConnector.sendCommand(cmd, args)) {
            Logging.d(TAG, "sendCommand failed key = " + key + ",cmd = " + cmd);
            if (key != KEY_NONE && mListener != null) {
                // These two keys carry string results and get "" through the String overload.
                // Every other key gets the int overload with 0.
                if (key == KEY_BAND_VERSION || key == KEY_BAND_BIND) {
                    mListener.OnCallBack(key, false, "");
                } else {
                    mListener.OnCallBack(key, false, 0);
                }
            }
        }
    }

    private boolean shouldAutoConnect() {
        // All conditions must hold. For example, chosen mac AA:BB:CC:DD:EE:FF with last request
        // aa:bb:cc:dd:ee:ff and a name gives true, but after disconnect() the null mDeviceMac
        // gives false.
        return mAutoConnect && !TextUtils.isEmpty(mAutoConnectMac) && mAutoConnectMac.equalsIgnoreCase(mDeviceMac)
                && !TextUtils.isEmpty(mDeviceName);
    }

    private final Runnable mAutoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again at run time, because settings or the connection may have changed
            // during the delay.
            if (shouldAutoConnect() && !mConnector.isConnected()) {
                if (mListener != null) {
                    // The synthetic auto-connecting state is reported before the connector emits
                    // its own states.
                    mListener.OnConnectCallBack(KEY_CONNECT, CONNECT_STATE_AUTO_CONNECTING, mDeviceMac);
                }
                mConnector.connect(mDeviceName, mDeviceMac);
            }
        }
    };

    private final BroadcastReceiver mAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ERROR default, used when the extra is missing, matches neither branch. The
            // turning-on and turning-off states are ignored too.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                if (mListener != null) {
                    mListener.OnBluetoothAdapterStateCallBack(BLUETOOTH_STATE_ON);
                }
                if (shouldAutoConnect()) {
                    mHandler.removeCallbacks(mAutoConnectRunnable);
                    // Runs immediately instead of after the delay, replacing any pending attempt.
                    mHandler.post(mAutoConnectRunnable);
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                mHandler.removeCallbacks(mAutoConnectRunnable);
                // Disconnects explicitly. The disconnected state that follows schedules nothing,
                // because the adapter is no longer enabled.
                mConnector.disconnect();
                if (mListener != null) {
                    mListener.OnBluetoothAdapterStateCallBack(BLUETOOTH_STATE_OFF);
                }
            }
        }
    };

    private final DsBluetoothConnector.OnConnectorCallBack mConnectorCallBack = new DsBluetoothConnector.OnConnectorCallBack() {
        @Override
        public void onConnectStateChanged(int state, String address) {
            if (mListener != null) {
                // Every state, including connector-specific ones, is forwarded before the
                // reconnect check.
                mListener.OnConnectCallBack(KEY_CONNECT, state, address);
            }
            // 非主动断开或连接失败时，自动回连绑定的手环
            if ((state == CONNECT_STATE_DISCONNECTED || state == CONNECT_STATE_FAIL) && shouldAutoConnect()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Nothing is scheduled while Bluetooth is off, and the adapter-on broadcast starts
                // the next attempt instead.
                if (adapter != null && adapter.isEnabled()) {
                    mHandler.removeCallbacks(mAutoConnectRunnable);
                    // A drop at t=0 triggers an attempt at t=5 s. If that attempt reports FAIL,
                    // the next follows 5 s later, and this repeats until connected or cancelled.
                    mHandler.postDelayed(mAutoConnectRunnable, AUTO_CONNECT_DELAY);
                }
            }
        }

        @Override
        public void onReply(String cmd, String[] values) {
            DsDevice device = mConnector.getDevice();
            // This return comes first, so without a listener even the find-phone sound is not
            // played. It also lets the helpers below use mListener unchecked.
            if (device == null || mListener == null) {
                return;
            }
            // Only the first value is read, after trimming. An empty array gives "", which the int
            // helpers report as a failure.
            String value = values.length > 0 ? values[0].trim() : "";
            if (cmd.equals(device.CMD_BAND_VERSION)) {
                mListener.OnCallBack(KEY_BAND_VERSION, !TextUtils.isEmpty(value), value);
            } else if (cmd.equals(device.CMD_BOND)) {
                // Binding counts as successful for "1" or for "OK" in any letter case.
                mListener.OnCallBack(KEY_BAND_BIND, "1".equals(value) || "OK".equalsIgnoreCase(value), value);
            } else if (cmd.equals(device.CMD_BATTERY)) {
                callBackInt(KEY_BAND_BATTERY, value);
            } else if (cmd.equals(device.CMD_STEP)) {
                callBackInt(KEY_BAND_STEPS, value);
            } else if (cmd.equals(device.CMD_STATIC_HEART)) {
                int rate = parseInt(value);
                // A rate of 0, which unparsable text also produces, counts as a failed
                // measurement.
                mListener.OnCallBack(KEY_STATIC_HEART_RATE, rate > 0, rate);
            } else if (cmd.equals(device.CMD_CAMERA_FLAG)) {
                callBackInt(KEY_CAMERA, value);
            } else if (cmd.equals(device.CMD_AUTO_HEART_RATE)) {
                callBackInt(KEY_AUTO_HEART_RATE, value);
            } else if (cmd.equals(device.CMD_BAND_PHOTO)) {
                mListener.OnCameraShotCallBack(KEY_CAMERA_SHOT);
            } else if (cmd.equals(device.BAND_FIND_PHONE_CMD)) {
                // Plays the find-phone sound before notifying the listener.
                SoundPoolServer.play(BluetoothLoaderService.this);
                mListener.OnFindPhoneCallBack(KEY_FIND_PHONE);
            } else if (cmd.equals(device.BAND_MUSIC_CMD_PLAY)) {
                mListener.OnMusicCtrolCallBack(KEY_MUSIC, MUSIC_PLAY);
            } else if (cmd.equals(device.BAND_MUSIC_CMD_PAUSE)) {
                mListener.OnMusicCtrolCallBack(KEY_MUSIC, MUSIC_PAUSE);
            } else if (cmd.equals(device.BAND_MUSIC_CMD_NEXT)) {
                mListener.OnMusicCtrolCallBack(KEY_MUSIC, MUSIC_NEXT);
            } else if (cmd.equals(device.BAND_MUSIC_CMD_PRE)) {
                mListener.OnMusicCtrolCallBack(KEY_MUSIC, MUSIC_PRE);
            } else if (cmd.equals(device.BAND_SPECIAL_SPORTS_HEART_RATE_NOFITY)) {
                // Unparsable text becomes 0, which is broadcast but not stored.
                onSportsHeartRate(parseInt(value));
            } else {
                Logging.d(TAG, "unhandled reply " + cmd);
            }
        }

        @Override
        public void onSportsData(List<SportsData> list) {
            // Stored before the listener is told, so it can read the new rows.
            saveSports(list);
            if (mListener != null) {
                mListener.OnSportsDataCallBack(KEY_SPORTS_DATA);
            }
        }

        @Override
        public void onSleepData(List<SleepData> list) {
            saveSleep(list);
            if (mListener != null) {
                // The raw segments are passed on even when there is no account and saveSleep
                // stored nothing.
                mListener.OnSleepChipsDataCallBack(list);
                mListener.OnSleepDataCallBack(KEY_SLEEP_DATA);
            }
        }

        @Override
        public void onHeartRateData(List<HeartRateData> list) {
            String account = getAccount();
            if (!TextUtils.isEmpty(account)) {
                for (HeartRateData data : list) {
                    // Test_Time and the offset are added as seconds, then multiplied by 1000 to
                    // give the Date's milliseconds.
                    Date time = new Date((data.Test_Time + IxdeviaTimeZone.TimeZoneOffset) * 1000);
                    mHeartRateDataOperator.insertHeartRate(new DataHeartRate(account, new DataTime(time, time),
                            HEART_RATE_TYPE_PASSIVE, data.Heart_Rate, false));
                }
            }
            // The listener is notified even when no reading was stored.
            if (mListener != null) {
                mListener.OnHeartRateDataCallBack(KEY_HEART_RATE_DATA);
            }
        }

        @Override
        public void onDataNumber(int number, int total) {
            if (mListener != null) {
                mListener.OnDataNumberCallBack(number, total);
            }
        }
    };

    private void callBackInt(int key, String value) {
        try {
            // Empty, non-numeric or out-of-int-range text reports failure with 0.
            mListener.OnCallBack(key, true, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            mListener.OnCallBack(key, false, 0);
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getAccount() {
        UserDetails wrapper = Global.getUserWrapper();
        // Null when no user is available, and every save path then stores nothing.
        return wrapper != null && wrapper.user != null ? wrapper.user.getId() : null;
    }

    /**
     * 运动中心率：存为运动心率并广播给跑步页面
     */
    private void onSportsHeartRate(int rate) {
        long time = System.currentTimeMillis();
        String account = getAccount();
        // A missing account or a rate of 0 or below skips storage, yet the broadcast below still
        // carries the rate.
        if (rate > 0 && !TextUtils.isEmpty(account)) {
            Date date = new Date(time);
            mHeartRateDataOperator.insertHeartRate(new DataHeartRate(account, new DataTime(date, date),
                    HEART_RATE_TYPE_SPORTS, rate, false));
        }
        // Receivers match on this action string and read the rate and timestamp extras by these
        // names.
        Intent intent = new Intent("action_sports_heartrate");
        intent.putExtra("action_sports_heartrate_rate_extra", rate);
        intent.putExtra("action_sports_heartrate_time_extra", time);
        sendBroadcast(intent);
    }

    /**
     * 存入运动段（作为待上传的运动碎片和运动数据），再重算涉及日期的当日汇总
     */
    private void saveSports(List<SportsData> list) {
        String account = getAccount();
        if (TextUtils.isEmpty(account) || list.isEmpty()) {
            return;
        }
        // days holds the distinct day keys. dates holds, for each day, the end time of its first
        // segment, which is the value getSports is queried with.
        List<Long> days = new ArrayList<>();
        List<Date> dates = new ArrayList<>();
        for (SportsData data : list) {
            Date start = new Date(data.startTime);
            // startTime is in milliseconds and sportsLong in seconds. For example, 1000 ms and 120
            // s give an end at 121000 ms.
            DataTime dataTime = new DataTime(start, new Date(data.startTime + data.sportsLong * 1000L));
            mSportsChipsOperator.insertSportsChipsWithOutAdd(new DataSportsChips(account, dataTime, data.steps, false));
            // 运动碎片类型 走(2)/跑(3) 对应运动数据类型 走(1)/跑(2)
            mSportsDataOperator.insertSports(new DataSports(account, dataTime, data.steps, data.sport_attri - 1, false));
            // contains compares boxed Longs with equals, so each day is summarized once.
            if (!days.contains(dataTime.getDay())) {
                days.add(dataTime.getDay());
                dates.add(dataTime.getEndTime());
            }
        }
        for (Date date : dates) {
            int walkSteps = 0;
            int walkLong = 0;
            int runSteps = 0;
            int runLong = 0;
            int aerobicSteps = 0;
            int aerobicLong = 0;
            int totalSteps = 0;
            int totalLong = 0;
            // The totals come from the records getSports returns for that account and date, not
            // from the incoming list.
            for (DataSports sports : mSportsDataOperator.getSports(account, date)) {
                // Minutes are truncated, so a 119 s segment adds 1 minute.
                int minutes = (int) (sports.getTime().getDataLong() / 1000 / 60);
                if (sports.getSportAttri() == DataSports.SPORTS_TYPE_RUN) {
                    runSteps += sports.getSteps();
                    runLong += minutes;
                } else {
                    walkSteps += sports.getSteps();
                    walkLong += minutes;
                }
                long seconds = sports.getTime().getDataLong() / 1000;
                // 每秒少于 3 步算有氧运动
                if (seconds > 0 && sports.getSteps() < 3 * seconds) {
                    // For example, 300 steps over 120 s passes because 300 < 360, while
                    // zero-length segments never count.
                    aerobicSteps += sports.getSteps();
                    aerobicLong += minutes;
                }
                totalSteps += sports.getSteps();
                totalLong += minutes;
            }
            // Writes one summary row per distinct day.
            mSportsHistoryDataOperator.insertHistorySports(new DataHistorySports(account, date, false,
                    aerobicSteps, aerobicLong, walkSteps, walkLong, runSteps, runLong, totalSteps, totalLong));
        }
    }

    /**
     * 把一段睡眠存为当天的睡眠记录，时长以分钟计
     */
    private void saveSleep(List<SleepData> list) {
        String account = getAccount();
        if (TextUtils.isEmpty(account) || list.isEmpty()) {
            return;
        }
        int light = 0;
        int deep = 0;
        int wake = 0;
        StringBuilder detail = new StringBuilder();
        for (SleepData data : list) {
            // Integer division truncates, so 90 s adds 1 minute.
            int minutes = data.Sleep_Long / 60;
            if (data.Sleep_Type == SleepData.SLEEP_TYPE_LIGHT_SLEEP) {
                light += minutes;
            } else if (data.Sleep_Type == SleepData.SLEEP_TYPE_DEEP_SLEEP) {
                deep += minutes;
            } else {
                // Any type other than light or deep sleep is counted as awake time.
                wake += minutes;
            }
            if (detail.length() > 0) {
                detail.append(",");
            }
            // Every segment's type code is recorded in order, separated by commas.
            detail.append(data.Sleep_Type);
        }
        // The list must be in time order. The first start and the last segment's end bound the
        // stored record.
        Date start = list.get(0).Start_Time;
        SleepData last = list.get(list.size() - 1);
        Date end = new Date(last.Start_Time.getTime() + last.Sleep_Long * 1000L);
        // The last argument is light plus deep and leaves out wake time. For example, 200 light,
        // 90 deep and 20 wake minutes give 290.
        DataSleep dataSleep = new DataSleep(account, new SleepContent(start, detail.toString(), end),
                new DataTime(start, end), false, light, deep, wake, light + deep);
        mSleepDataOperator.insertSleep(dataSleep);
    }

    /**
     * 服务状态、连接状态和手环数据的回调
     */
    public interface OnBTServiceCallBackListener {
        void OnServiceStateCallBack(int state);

        /**
         * String results, used for KEY_BAND_VERSION and KEY_BAND_BIND. A failed send passes "".
         */
        void OnCallBack(int event, boolean result, String value);

        void OnBluetoothAdapterStateCallBack(int state);

        /**
         * connectState is a CONNECT_STATE_* value, and address is the mac the connector or a
         * reconnect reported.
         */
        void OnConnectCallBack(int event, int connectState, String address);

        void OnSleepChipsDataCallBack(List<SleepData> list);

        /**
         * Integer results for the other keys. A failure passes false with 0.
         */
        void OnCallBack(int event, boolean result, int value);

        void OnSleepDataCallBack(int event);

        void OnHeartRateDataCallBack(int event);

        void OnSportsDataCallBack(int event);

        void OnCameraShotCallBack(int event);

        void OnMusicCtrolCallBack(int event, int cmd);

        void OnFindPhoneCallBack(int event);

        void OnDataNumberCallBack(int number, int total);
    }
}
