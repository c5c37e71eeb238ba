/*
 * Keeps one Bluetooth LE link to a band and turns text commands and replies into callbacks on the
 * main thread. connect picks the model's command table, opens GATT, discovers the band service and
 * enables notifications on it, and only then reports STATE_CONNECTED. sendCommand splits each line
 * into packets that wait in writeQueue and go out one at a time, each after the previous write is
 * acknowledged. Notification bytes collect in received until a line is complete. Data-sync lines
 * fill the per-record lists until the announced count is reached; finishData then merges them and
 * hands them over. Every GATT event is reposted to the main handler and dropped if it comes from a
 * gatt object that has since been closed or replaced.
 */
package com.ixdevia.corn.blelab;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdevia.corn.blelab.DataBuiler.SleepBuilder;
import com.ixdevia.corn.blelab.DataBuiler.SportsBuilder;
import com.ixdevia.corn.blelab.IxdeviaProduct.DsDevice;

import ixdevia.desaysportspatternts.BleDataTime;
import ixdevia.desaysportspatternts.DataSleepChip;
import ixdevia.desaysportspatternts.DataSports;
import ixdevia.desaysportspatternts.DataSportsChips;
import ixdevia.desaysportspatternts.DataTime;
import ixdevia.desaysportspatternts.HeartRateData;
import ixdevia.desaysportspatternts.IxdeviaLog;
import ixdevia.desaysportspatternts.SleepChipsTime;
import ixdevia.desaysportspatternts.SleepData;
import ixdevia.desaysportspatternts.SportsData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 手环蓝牙连接器：通过 GATT 向手环发送 DsDevice 命令表中的命令，并解析手环的回复。
 *
 * 命令与回复都是以 "\r\n" 结尾的 UTF-8 文本行，按 20 字节分包：
 * 手机写入 "命令" 或 "命令=参数1,参数2"；手环通知 "命令:值1,值2" 或 "NT+xxx[:值]"。
 * 同步数据时手环先回复 "数据命令:总条数"，再逐条回复
 * "数据命令:S,开始时间,秒数,步数"、"数据命令:L,开始时间,睡眠类型"、"数据命令:H,时间,心率"，
 * 时间格式为 yyyyMMddHHmmss（本地时间）。
 * 所有回调都在主线程执行。
 */
public class DsBluetoothConnector {

    /**
     * Both the write and the notify characteristic must be found under this service, or the
     * connection attempt fails.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * 手机写入命令的特征值
     */
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * 手环通知回复的特征值
     */
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard client characteristic configuration descriptor; writing the enable value to it
     * turns on notifications on the band's side.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * STATE_CONNECT_FAIL is reported when an attempt ends before it completes, and
     * STATE_DISCONNECTED when an established link is lost or closed.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CONNECT_FAIL = 3;

    /**
     * The first value of a data record selects which list the record goes into.
     */
    public static final String DATA_TYPE_SPORTS = "S";
    public static final String DATA_TYPE_SLEEP = "L";
    public static final String DATA_TYPE_HEART_RATE = "H";

    /**
     * Each write carries at most 20 bytes, so a longer line is split into several queued packets.
     */
    private static final int PACKET_SIZE = 20;
    private static final String LINE_END = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    private static DsBluetoothConnector instance;

    private final Application context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean DEBUG = true;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private DsDevice device;
    private String deviceAddress;
    private int state = STATE_DISCONNECTED;

    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    private boolean writing = false;
    /**
     * Holds the bytes of a reply line whose "\r\n" has not arrived yet, across notifications.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * 数据同步：-1 表示没有进行中的同步
     */
    private int dataTotal = -1;
    /**
     * Counts the records received since the count line; the three lists collect one sync's records
     * and are replaced, not cleared, when the next sync starts.
     */
    private int dataNumber = 0;
    private List<DataSportsChips> sportsChips = new ArrayList<>();
    private List<DataSleepChip> sleepChips = new ArrayList<>();
    private List<HeartRateData> heartRates = new ArrayList<>();

    private OnConnectorCallBack mCallBack;

    private DsBluetoothConnector(Application context) {
        this.context = context;
    }

    /**
     * Only the Application from the first call is kept; the argument of later calls is ignored.
     */
    public static synchronized DsBluetoothConnector getInstance(Application context) {
        if (instance == null) {
            instance = new DsBluetoothConnector(context);
        }
        return instance;
    }

    public void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public void setOnConnectorCallBack(OnConnectorCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 当前设备的命令表，未连接过时为 null
     */
    public DsDevice getDevice() {
        return device;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public void connect(String name, String address) {
        log("connect name = " + name + ",address = " + address);
        // A repeated connect to the same address (case-insensitive) while connecting or connected
        // is ignored; any other call tears down the old link first.
        if (gatt != null && address != null && address.equalsIgnoreCase(deviceAddress)
                && (state == STATE_CONNECTING || state == STATE_CONNECTED)) {
            return;
        }
        closeGatt();
        // The address is stored before any failure check, so the failure callback still carries
        // it.
        deviceAddress = address;
        device = DsDevice.getDeviceInstance(context, name, address);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (device == null || adapter == null || !adapter.isEnabled()) {
            setState(STATE_CONNECT_FAIL);
            return;
        }
        BluetoothDevice remote;
        try {
            // getRemoteDevice throws IllegalArgumentException on a malformed address, which is
            // reported as a failed connection.
            remote = adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            setState(STATE_CONNECT_FAIL);
            return;
        }
        setState(STATE_CONNECTING);
        // autoConnect is false, so this is a direct connection attempt; its events arrive through
        // mGattCallback.
        gatt = remote.connectGatt(context, false, mGattCallback);
        if (gatt == null) {
            setState(STATE_CONNECT_FAIL);
        }
    }

    public void disconnect() {
        if (gatt != null) {
            closeGatt();
            setState(STATE_DISCONNECTED);
        }
    }

    /**
     * 发送一条命令；命令为 null（该型号不支持）或未连接时返回 false
     */
    public synchronized boolean sendCommand(String cmd, String... args) {
        // A null command means the current model has no such command; nothing is queued unless the
        // link is fully connected.
        if (cmd == null || state != STATE_CONNECTED || writeCharacteristic == null) {
            log("sendCommand failed cmd = " + cmd + ",state = " + state);
            return false;
        }
        // For example, sendCommand("CMD", "1", "2") builds "CMD=1,2" and sendCommand("CMD") builds
        // "CMD"; "\r\n" is added after logging so the log shows the bare line.
        StringBuilder line = new StringBuilder(cmd);
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "=" : ",").append(args[i]);
        }
        log("sendCommand " + line);
        line.append(LINE_END);
        byte[] bytes = line.toString().getBytes(UTF_8);
        // A 45-byte line becomes packets of 20, 20 and 5 bytes, queued in order.
        for (int start = 0; start < bytes.length; start += PACKET_SIZE) {
            int end = Math.min(bytes.length, start + PACKET_SIZE);
            byte[] packet = new byte[end - start];
            System.arraycopy(bytes, start, packet, 0, packet.length);
            writeQueue.add(packet);
        }
        // Starts writing only if no write is pending; otherwise these packets wait for
        // onCharacteristicWrite.
        writeNext();
        return true;
    }

    /**
     * Sends the head of the queue and marks a write as pending; if the write cannot start, the
     * whole queue is dropped and the next sendCommand starts from an empty queue.
     */
    private synchronized void writeNext() {
        if (writing || writeQueue.isEmpty() || gatt == null || writeCharacteristic == null) {
            return;
        }
        byte[] packet = writeQueue.poll();
        writing = true;
        writeCharacteristic.setValue(packet);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            log("writeCharacteristic failed");
            writing = false;
            writeQueue.clear();
        }
    }

    /**
     * Resets all per-connection state: pending packets, partial input, and any sync in progress
     * (dataTotal -1), which then ends without callbacks.
     */
    private synchronized void closeGatt() {
        writeQueue.clear();
        writing = false;
        writeCharacteristic = null;
        received.reset();
        dataTotal = -1;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Notifies the callback on every call, even when the state is unchanged.
     */
    private void setState(int newState) {
        state = newState;
        if (mCallBack != null) {
            mCallBack.onConnectStateChanged(newState, deviceAddress);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Events from a gatt that was closed or replaced by a newer connect are
                    // ignored.
                    if (g != gatt) {
                        return;
                    }
                    log("onConnectionStateChange status = " + status + ",newState = " + newState);
                    // A successful connection only starts service discovery; STATE_CONNECTED waits
                    // for notifications to be set up.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!g.discoverServices()) {
                            closeGatt();
                            setState(STATE_CONNECT_FAIL);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        // During discovery the state is still STATE_CONNECTING, so a drop then is
                        // reported as a failure rather than a disconnect.
                        boolean wasConnected = state == STATE_CONNECTED;
                        closeGatt();
                        setState(wasConnected ? STATE_DISCONNECTED : STATE_CONNECT_FAIL);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                    BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
                    if (status != BluetoothGatt.GATT_SUCCESS || notify == null || write == null) {
                        log("band service not found");
                        closeGatt();
                        setState(STATE_CONNECT_FAIL);
                        return;
                    }
                    // Stored before notifications are enabled; sendCommand still refuses until the
                    // state becomes STATE_CONNECTED.
                    writeCharacteristic = write;
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    // Without the descriptor, or if its write cannot start, the connection is
                    // reported at once with notifications enabled only on the phone's side.
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (g.writeDescriptor(descriptor)) {
                            // 连接完成在 onDescriptorWrite 中报告
                            return;
                        }
                    }
                    setState(STATE_CONNECTED);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The state check lets only the first descriptor write finish the connection;
                    // its status is not looked at.
                    if (g == gatt && state == STATE_CONNECTING) {
                        setState(STATE_CONNECTED);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared under the same lock that sendCommand and writeNext hold, then the
                    // next queued packet is sent.
                    synchronized (DsBluetoothConnector.this) {
                        writing = false;
                    }
                    writeNext();
                }
            });
        }

        // Older Android versions call this overload and the value is read from the characteristic;
        // newer ones call the overload below with the value passed in.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onReceived(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onReceived(g, characteristic, value);
        }
    };

    private void onReceived(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || !NOTIFY_UUID.equals(characteristic.getUuid())) {
            return;
        }
        // Copied so the posted task works on its own bytes, whatever later happens to the
        // characteristic's value.
        final byte[] data = value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g != gatt) {
                    return;
                }
                // Lines are cut on the raw bytes before decoding, so a multi-byte UTF-8 character
                // split across packets is decoded whole; for example "A:1\r\nB:" parses "A:1" and
                // keeps "B:" for the next notification.
                received.write(data, 0, data.length);
                byte[] all = received.toByteArray();
                int lineStart = 0;
                for (int i = 0; i + 1 < all.length; i++) {
                    if (all[i] == '\r' && all[i + 1] == '\n') {
                        String line = new String(all, lineStart, i - lineStart, UTF_8);
                        lineStart = i + 2;
                        // Skips the '\n' of the pair just found.
                        i++;
                        if (line.length() > 0) {
                            parseLine(line);
                        }
                    }
                }
                // Only the bytes after the last complete line stay in the buffer.
                received.reset();
                received.write(all, lineStart, all.length - lineStart);
            }
        });
    }

    /**
     * Splits at the first ':' into command and comma-separated values; "CMD:1,2" gives "CMD" and
     * ["1","2"], while a line without ':' such as "NT+xxx" keeps the whole line as command with no
     * values.
     */
    private void parseLine(String line) {
        log("receive " + line);
        String cmd = line;
        String[] values = new String[0];
        int index = line.indexOf(':');
        if (index >= 0) {
            cmd = line.substring(0, index);
            values = line.substring(index + 1).split(",");
        }
        if (device != null && cmd.equals(device.CMD_REQUEST_DATA)) {
            parseData(values);
        } else if (mCallBack != null) {
            mCallBack.onReply(cmd, values);
        }
    }

    /**
     * A record with one value is the count line and starts a new sync; with a count of zero or
     * less the sync finishes at once with empty lists.
     */
    private void parseData(String[] values) {
        try {
            if (values.length == 1) {
                dataTotal = Integer.parseInt(values[0].trim());
                dataNumber = 0;
                sportsChips = new ArrayList<>();
                sleepChips = new ArrayList<>();
                heartRates = new ArrayList<>();
                if (dataTotal <= 0) {
                    finishData();
                }
                return;
            }
            // Records that arrive while no sync is open are dropped without being counted.
            if (dataTotal < 0) {
                return;
            }
            // The time is read in the phone's default time zone, matching the band's local-time
            // format.
            Date time = new SimpleDateFormat(TIME_FORMAT).parse(values[1]);
            if (DATA_TYPE_SPORTS.equals(values[0])) {
                int seconds = Integer.parseInt(values[2]);
                // A sports record of 60 seconds gives a span from its start to start plus 60000 ms
                // with the record's steps; a record of zero seconds is skipped but still counted.
                if (seconds > 0) {
                    DataTime dataTime = new DataTime(time, new Date(time.getTime() + seconds * 1000L));
                    sportsChips.add(new DataSportsChips(deviceAddress, dataTime, Integer.parseInt(values[3])));
                }
            } else if (DATA_TYPE_SLEEP.equals(values[0])) {
                sleepChips.add(new DataSleepChip(deviceAddress, new SleepChipsTime(time), Integer.parseInt(values[2])));
            } else if (DATA_TYPE_HEART_RATE.equals(values[0])) {
                heartRates.add(new HeartRateData(new BleDataTime(DATA_TIME_ATTRI_HEART_RATE, time), Integer.parseInt(values[2])));
            }
        } catch (ParseException | RuntimeException e) {
            log("bad data " + e);
        }
        // A record that fails to parse is logged but still counted, so the sync cannot stall on
        // it; with a total of 3 the callback sees (1,3) and (2,3), and the third record calls
        // finishData.
        dataNumber++;
        if (dataNumber >= dataTotal) {
            finishData();
        } else if (mCallBack != null) {
            mCallBack.onDataNumber(dataNumber, dataTotal);
        }
    }

    /**
     * 心率数据时间的属性
     */
    private static final int DATA_TIME_ATTRI_HEART_RATE = 1;

    /**
     * 全部数据收到后：运动碎片整合为运动段，睡眠碎片整合为睡眠，再依次回调
     */
    private void finishData() {
        // dataTotal is reset first so stray records after the end are ignored.
        int total = dataTotal;
        dataTotal = -1;

        // The builders get the fragments in start-time order, since records need not arrive in
        // order.
        Collections.sort(sportsChips, new Comparator<DataSportsChips>() {
            @Override
            public int compare(DataSportsChips a, DataSportsChips b) {
                return a.getTime().getStartTime().compareTo(b.getTime().getStartTime());
            }
        });
        List<SportsData> sportsList = new ArrayList<>();
        for (DataSports sports : SportsBuilder.buildSportsData(sportsChips)) {
            // A run stays a run; every other kind is reported as walking.
            int attri = sports.getSportAttri() == DataSports.SPORTS_TYPE_RUN
                    ? DataSportsChips.SPORTS_TYPE_RUN : DataSportsChips.SPORTS_TYPE_WALK;
            SportsData data = new SportsData(new BleDataTime(attri, sports.getTime().getStartTime()), sports.getSteps());
            // The span length is divided by 1000, giving seconds from its millisecond length.
            data.sportsLong = (int) (sports.getTime().getDataLong() / 1000);
            sportsList.add(data);
        }

        Collections.sort(sleepChips, new Comparator<DataSleepChip>() {
            @Override
            public int compare(DataSleepChip a, DataSleepChip b) {
                return a.getTime().getStartTime().compareTo(b.getTime().getStartTime());
            }
        });
        List<SleepData> sleepList = new ArrayList<>();
        // Each built string is comma-separated: the first field is the start in milliseconds, each
        // middle field is the sleep type of one chip, and the last field is not used here;
        // "T,a,b,x" gives chips at T and T plus SLEEP_CHIP_LONG seconds.
        for (String sleep : SleepBuilder.buildSleepData(sleepChips)) {
            String[] detail = sleep.split(",");
            long start = Long.parseLong(detail[0]);
            for (int i = 1; i < detail.length - 1; i++) {
                long chipStart = start + (i - 1) * SleepData.SLEEP_CHIP_LONG * 1000L;
                int type = Integer.parseInt(detail[i]);
                sleepList.add(new SleepData(new BleDataTime(type, new Date(chipStart)), type, SleepData.SLEEP_CHIP_LONG));
            }
        }

        // Delivered in this order, and onDataNumber(total, total) comes last to mark the end; a
        // count of zero or less is reported as (0, 0).
        if (mCallBack != null) {
            mCallBack.onSportsData(sportsList);
            mCallBack.onSleepData(sleepList);
            mCallBack.onHeartRateData(heartRates);
            mCallBack.onDataNumber(Math.max(total, 0), Math.max(total, 0));
        }
    }

    private void log(String msg) {
        if (DEBUG) {
            IxdeviaLog.d(msg);
        }
    }

    /**
     * 连接器回调，均在主线程执行
     */
    public interface OnConnectorCallBack {
        /**
         * @param state STATE_DISCONNECTED / STATE_CONNECTING / STATE_CONNECTED / STATE_CONNECT_FAIL
         */
        void onConnectStateChanged(int state, String address);

        /**
         * 命令回复或手环主动通知（数据同步命令除外）
         */
        void onReply(String cmd, String[] values);

        void onSportsData(List<SportsData> list);

        void onSleepData(List<SleepData> list);

        void onHeartRateData(List<HeartRateData> list);

        /**
         * 同步进度；number == total 时全部数据已回调
         */
        void onDataNumber(int number, int total);
    }
}
