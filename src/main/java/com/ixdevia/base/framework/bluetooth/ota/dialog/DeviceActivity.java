/*
 * Downloads a firmware image from the URL in the launching intent, then scans for the BLE device
 * whose advertised address matches the "device_mac" extra, connects to it and runs an over-the-air
 * update through bluetoothManager. Control flows from onCreate to prepareDownload. A successful
 * download sets downloaded and calls scan(). A matching advertisement posts SCAN_MSG_FOUND_TARGET
 * to mHandler, which calls doConnect. The connect task stores the BluetoothGatt in
 * BluetoothGattSingleton. When initMainScreen is invoked, it queues device-info reads and then
 * beginToOTA broadcasts step 1. The three registered receivers turn the "BluetoothGattUpdate",
 * "ProgressUpdate" and "ConnectionState" broadcasts into manager steps, progress-bar updates and
 * GATT closing. Scan state is shared through scanning, isTimeoutClockRun and the mRunnable
 * timeout.
 */
package com.ixdevia.base.framework.bluetooth.ota.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixdevia.base.framework.bluetooth.ota.BleTools;
import com.ixdevia.base.framework.bluetooth.ota.BroadcastInfo;
import com.ixdevia.base.framework.bluetooth.ota.dialog.async.DeviceConnectTask;
import com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth.BluetoothGattSingleton;
import com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth.BluetoothManager;
import com.ixdevia.base.framework.bluetooth.ota.dialog.bluetooth.SuotaManager;
import com.ixdevia.base.framework.bluetooth.ota.dialog.data.Statics;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.net.DownloadUtil;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.smartband.view.BlueToothUpdateView;
import com.solvonor.xinkaishi.util.Logging;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceActivity extends SuotaActivity implements View.OnClickListener {
    static final String TAG = "DeviceActivity";
    /**
     * Created in onCreate as a SuotaManager. It receives every update-step intent through
     * processStep and holds the device, firmware file, memory type and GPIO settings used by the
     * update.
     */
    public BluetoothManager bluetoothManager;
    BroadcastReceiver bluetoothGattReceiver;
    BroadcastReceiver progressUpdateReceiver;
    BroadcastReceiver connectionStateReceiver;
    DeviceConnectTask connectTask;
    /**
     * Last value applied through setMemoryType.
     */
    int memoryType;
    /**
     * Set only after a non-empty file is downloaded. Until then scan() returns at once, so
     * onResume cannot start scanning early.
     */
    private boolean downloaded = false;

    /**
     * Only SCAN_MSG_FOUND_TARGET and SCAN_MSG_TIMEOUT are handled by mHandler; the other codes
     * fall to the default branch.
     */
    private final int SCAN_MSG_FOUND_TARGET = 901;
    private final int SCAN_MSG_TIMEOUT = 902;
    private final int OTA_ERROR = 903;
    private final int DOWNLOAD_BAND_VERSION_SUCCESS = 904;
    private final int ALEARD_LATEST_VERSION = 905;
    /**
     * Static, so scanLeDevice overwrites it for every instance. It always holds the last clamped
     * period in milliseconds.
     */
    public static long SCAN_PERIOD = 30000L;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so scan
     * results and timeouts are handled on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_MSG_FOUND_TARGET:
                    Logging.d(TAG, "dialog 开始OTA doConnect");
                    // Drops a timeout message the runnable may already have queued, so a found
                    // device is not also reported as FAILED.
                    mHandler.removeMessages(SCAN_MSG_TIMEOUT);
                    if (connect_device != null) {
                        doConnect(connect_device);
                    } else {
                        Logging.d(TAG, "SCAN_MSG_FOUND_TARGET connect_device = " + connect_device);
                        mBlueToothUpdateView.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.FAILED);
                    }
                    break;
                case SCAN_MSG_TIMEOUT:
                    Logging.d(TAG, "扫描超时 scan timeout");
                    mBlueToothUpdateView.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.FAILED);
                    break;
                default:
                    break;
            }
        }
    };
    private BluetoothAdapter mBluetoothAdapter;
    private android.bluetooth.BluetoothManager mBluetoothManager;
    private String device_address = null;
    private String device_name = null;
    private String filePath = null;
    private BluetoothDevice connect_device = null;
    private boolean scanning = false;
    /**
     * True only while mRunnable is posted, so stopping a scan removes the callback only when one
     * is pending.
     */
    private boolean isTimeoutClockRun = false;
    /**
     * Scan timeout posted for SCAN_PERIOD ms. It acts only if a scan is still running: it shows
     * FAILED through SCAN_MSG_TIMEOUT and stops the scan.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (scanning) {
                isTimeoutClockRun = false;
                mHandler.sendEmptyMessage(SCAN_MSG_TIMEOUT);
                stopScan();
            }
        }
    };
    /**
     * Called for each advertisement seen during the scan. BleTools parses the scan record, and the
     * advertised address is compared with device_address using String.equals.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (device == null) {
                return;
            }
            try {
                BroadcastInfo broadcastinfo = BleTools.analysisBroadcastData(device, scanRecord, rssi);
                Logging.e(TAG, "要连接的地址：" + device_address + ",扫描到的地址=" + broadcastinfo.getDeviceAddress());
                if (broadcastinfo != null && device_address.equals(broadcastinfo.getDeviceAddress())) {
                    // Replaces the intent address with the BluetoothDevice's own address.
                    device_address = broadcastinfo.getDevice().getAddress();
                    connect_device = broadcastinfo.getDevice();
                    mHandler.sendEmptyMessage(SCAN_MSG_FOUND_TARGET);
                    // stop and cancel timeout message
                    DeviceActivity.this.scanLeDevice(false, SCAN_PERIOD);
                    return;
                }
            } catch (Exception e) {
                // A parse failure is only logged; that advertisement is skipped and scanning
                // continues.
                Log.e(TAG, "e  = " + e);
            }
        }
    };
    public BlueToothUpdateView mBlueToothUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_update_high);
        mBlueToothUpdateView = (BlueToothUpdateView) this.findViewById(R.id.update_view);
        bluetoothManager = new SuotaManager(DeviceActivity.this);
        device_name = getIntent().getStringExtra("device_name");
        filePath = getIntent().getStringExtra("filepath");
        device_address = getIntent().getStringExtra("device_mac");
        String url = getIntent().getStringExtra("download_url");
        Logging.d(TAG, "103 ota 传过来的地址 device_address = " + device_address + ",device_name = " + device_name);
        // A failed initialize only shows a toast. The adapter check below is what ends the
        // activity.
        if (!initialize(this)) {
            Toast.makeText(this, "can not initialize Bluetooth! ", Toast.LENGTH_LONG).show();
        }
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "Bluetooth Not Opened", Toast.LENGTH_LONG).show();
            // finish() does not return from onCreate, so the receivers below are still registered
            // and onDestroy still unregisters them.
            finish();
        }

        if (Statics.fileDirectoriesCreated(this)) {
        }
        Statics.setFileDirectoriesCreated(this);

        // Forwards every "BluetoothGattUpdate" intent to the manager's step machine, including the
        // step-1 broadcast sent by startUpdate.
        bluetoothGattReceiver = new BluetoothGattReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                bluetoothManager.processStep(intent);
            }
        };
        progressUpdateReceiver = new BluetoothGattReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // Senders must use this exact "progess" key. A missing extra sets progress to 0.
                int progess = intent.getIntExtra("progess", 0);
                mBlueToothUpdateView.setProgress(progess);
            }
        };
        connectionStateReceiver = new BluetoothGattReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // A missing extra yields 0, which connectionStateChanged treats as a disconnect
                // and closes the GATT.
                int state = intent.getIntExtra("state", 0);
                connectionStateChanged(state);
            }
        };
        registerReceiver(bluetoothGattReceiver, new IntentFilter("BluetoothGattUpdate"));
        registerReceiver(progressUpdateReceiver, new IntentFilter("ProgressUpdate"));
        registerReceiver(connectionStateReceiver, new IntentFilter("ConnectionState"));
        // Starts the download. Scanning and the update cannot begin until DownLoadSuccess runs.
        prepareDownload(url);
    }

    /**
     * With an empty or null URL it only logs. Then downloaded stays false, so no scan or update
     * ever starts.
     */
    private void prepareDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The Retrofit call is kept in mCallList, a list inherited from the base activity.
            Call<ResponseBody> call = DownloadUtil.downloadFileForceDelete(this, url, new DownloadUtil.DownLoadCallBack() {
                @Override
                public void DownLoadSuccess(File file) {
                    Logging.d(TAG, "DownLoadSuccess");
                    // A null, missing or zero-length file is shown as a network error instead of
                    // starting the update.
                    if (file != null && file.exists() && file.length() > 0) {
                        downloaded = true;
                        filePath = file.getAbsolutePath();
                        BTControlInterface.getInstance(getApplication()).checkDeviceOTAPre();
                        mBlueToothUpdateView.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.UPDATE);
                        // Starts scanning here because onResume has usually already run, and
                        // returned early, before the download finished.
                        scan();
                    } else {
                        mBlueToothUpdateView.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.NETWORK_ERROR);
                    }
                }

                @Override
                public void DownLoadFail() {
                    mBlueToothUpdateView.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.NETWORK_ERROR);
                }
            });
            mCallList.add(call);
        } else {
            Logging.d(TAG, "file not exsit");
        }

    }


    /**
     * Reuses an existing system BluetoothManager but fetches the adapter on every call. Returns
     * false if either the service or the adapter is unavailable.
     */
    private boolean initialize(Context mContext) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume tries to scan again; scan() returns unless the file is downloaded and no
        // scan is running.
        scan();
    }

    private void scan() {
        if (!downloaded || scanning) {
            return;
        }
        // The scan starts 200 ms after the call, not immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceActivity.this.scanLeDevice(true, SCAN_PERIOD);
            }
        }, 200);
    }

    public void scanLeDevice(final boolean enable, long scan_period) {
        // Clamps the period to at least 10 s. For example, 5000 becomes 10000, while the default
        // 30000 is kept.
        SCAN_PERIOD = scan_period < 10000 ? 10000 : scan_period;
        // If a scan is already running, the request only restarts the timeout from now and does
        // not start a second scan.
        if (scanning && enable) {
            // 如果是在执行设备搜索，更新时间
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);
            isTimeoutClockRun = true;
            return;
        }
        // Can call finish() when GPS is off. Execution still continues into the scan branch below.
        checkGps(this);
        if (enable) {
            // 如果准备执行设备搜索，更新时间
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);

            isTimeoutClockRun = true;
            startLeScan();

        } else {
            // Removes the timeout only when one is pending; in every case the scan is then
            // stopped.
            if (isTimeoutClockRun) {
                mHandler.removeCallbacks(mRunnable);
                isTimeoutClockRun = false;
            }
            stopScan();
        }
    }

    /**
     * scanning becomes true only when an adapter exists. The boolean returned by startLeScan is
     * not checked.
     */
    private void startLeScan() {
        Log.e(TAG, "startLeScan mBluetoothAdapter = " + mBluetoothAdapter);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            Log.e(TAG, "mBluetoothAdapter.startLeScan(mLeScanCallback) ");
            scanning = true;

        }
    }

    private void stopScan() {
        if (mBluetoothAdapter != null) {
            // Calls stopLeScan only if a scan was started, but always clears the flag while an
            // adapter exists.
            if (scanning) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            scanning = false;
        }
    }

    /**
     * From API 23 on, the GPS location provider must be enabled; otherwise a toast is shown and
     * the activity finishes. Older versions skip the check.
     */
    private void checkGps(Context mContext) {
        int chk_version = Build.VERSION.SDK_INT;
        if (chk_version >= 23) {
            // 判断是否已打开GPS模块，Android系统版本大于等于6.0时
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, "android 6.0 , GPS Not Opened", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; here it is caught and printed.
        try {
            unregisterReceiver(bluetoothGattReceiver);
            unregisterReceiver(progressUpdateReceiver);
            unregisterReceiver(connectionStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the manager reports the update finished, so the user cannot leave
        // halfway through the update.
        if (bluetoothManager.isFinished()) {
            super.onBackPressed();
        }
    }

    // connection to the device
    private void doConnect(BluetoothDevice device) {
        // Hands the device to the manager first, because the connect task reads it back through
        // bluetoothManager.getDevice().
        if (device != null && bluetoothManager != null) {
            bluetoothManager.setDevice(device);

            connectTask = new DeviceConnectTask(this, bluetoothManager.getDevice(), bluetoothManager) {
                @Override
                protected void onProgressUpdate(final BluetoothGatt... progress) {
                    // Publishes the connected GATT into the singleton, where initMainScreenItems
                    // and connectionStateChanged read it.
                    BluetoothGattSingleton.setGatt(progress[0]);
                }
            };
            connectTask.execute();
        } else {
            Logging.d(TAG, "device = " + device + ",bluetoothManager = " + bluetoothManager);
        }
    }

    /**
     * 1、设备的MANUFACTURER_NAME_STRING,
     * 2、MODEL_NUMBER_STRING,
     * 3、FIRMWARE_REVISION_STRING
     * 4、 SPOTA_MEM_INFO
     */
    public void initMainScreen() {
        // The characteristic reads are queued and started first; the firmware update is then
        // started right away.
        initMainScreenItems();
        beginToOTA();
    }

    //自动开始强制升级
    private void beginToOTA() {
        // With no firmware path there is nothing to flash, so the activity finishes.
        if (filePath == null) {
            Logging.e(TAG, "beginToOTA filePath = null");
            finish();
            return;
        }
        String fileName = filePath;
        Logging.e(TAG, "beginToOTA filePath =" + filePath);
        bluetoothManager.setFileName(fileName);
        try {
            // If loading the file throws IOException, the trace is printed and
            // initParameterSettings is skipped, but startUpdate below still runs.
            bluetoothManager.setFile(com.ixdevia.base.framework.bluetooth.ota.dialog.data.File.getByFileName(fileName));
            initParameterSettings();
        } catch (IOException e) {
            e.printStackTrace();
        }
        startUpdate();
    }

    private void initMainScreenItems() {
        Logging.e(TAG, "initMainScreenItems");
        // Needs the GATT already stored in BluetoothGattSingleton with services discovered.
        List<BluetoothGattService> Services = BluetoothGattSingleton.getGatt().getServices();
        for (BluetoothGattService Service : Services) {
            List<BluetoothGattCharacteristic> cs = Service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : cs) {
                if (characteristic.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
                    // Manufacturer name, model number, firmware revision and software revision
                    // characteristics are queued for reading in discovery order.
                    bluetoothManager.characteristicsQueue.add(characteristic);
                } else if (characteristic.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
                    bluetoothManager.characteristicsQueue.add(characteristic);
                } else if (characteristic.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
                    bluetoothManager.characteristicsQueue.add(characteristic);
                } else if (characteristic.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
                    bluetoothManager.characteristicsQueue.add(characteristic);
                } else if (characteristic.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID)) {
                    // The memory-info characteristic is not queued; it is stored in the singleton
                    // for later use.
                    BluetoothGattSingleton.setSpotaMemInfoCharacteristic(characteristic);
                }
            }
        }
        // Starts reading the first queued characteristic.
        bluetoothManager.readNextCharacteristic();
    }

    //init save data from sharepreference
    private void initParameterSettings() {
        int memoryType = 0;
        // The memory type is kept in preference slot 101 when type is 2 and slot 100 otherwise.
        // The stored text must parse as an integer.
        if (bluetoothManager.type == 2) {
            memoryType = Integer.parseInt(Statics.getPreviousInput(this, 101));
        } else {
            memoryType = Integer.parseInt(Statics.getPreviousInput(this, 100));
        }
        if (memoryType > 0) {
            setMemoryType(memoryType);
        } else {
            Logging.e(TAG, "Set default memory type to SPI MEMORY_TYPE_SPI");
            // A stored value of 0 or less falls back to memory type 3.
            setMemoryType(3);
        }

        /********* get GPIO value ********************************/
        doInitParam("P0_5", 1);
        doInitParam("P0_6", 2);
        doInitParam("P0_3", 3);
        doInitParam("P0_0", 4);
        doInitParam("P0_2", 5);
        doInitParam("P0_3", 6);
        doInitParam("1", 7);
    }

    /**
     * Converts the pin string with gpioStringToInt, saves the string under slot prevMem and routes
     * the number to the matching setter. A slot outside 1 to 7 is only saved.
     */
    private void doInitParam(String defValue, int prevMem) {
        String prevMemValue = defValue;
        int value = Statics.gpioStringToInt(prevMemValue);
        Statics.setPreviousInput(this, prevMem, prevMemValue);
        switch (prevMem) {
            case 1:
                bluetoothManager.setMISO_GPIO(value);
                break;
            case 2:
                bluetoothManager.setMOSI_GPIO(value);
                break;
            case 3:
                bluetoothManager.setCS_GPIO(value);
                break;
            case 4:
                bluetoothManager.setSCK_GPIO(value);
                break;
            case 5:
                bluetoothManager.setSCL_GPIO(value);
                break;
            case 6:
                bluetoothManager.setSDA_GPIO(value);
                break;
            case 7:
                bluetoothManager.setImageBank(value);
                break;
        }
    }

    //相当于点击updata按钮
    private void startUpdate() {
        Intent intent = new Intent();
        // Block size is 240 for manager type 1 and 1 for any other type.
        int fileBlockSize = 1;
        if (bluetoothManager.type == 1) {
            fileBlockSize = Integer.parseInt("240");
        }
        // getFile() must already hold the firmware loaded in beginToOTA.
        bluetoothManager.getFile().setFileBlockSize(fileBlockSize);
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        // This step-1 broadcast reaches bluetoothGattReceiver, which passes it to processStep to
        // start the update sequence.
        this.sendBroadcast(intent);
    }

    /**
     * @param memoryType 内存类型
     */
    private void setMemoryType(int memoryType) {
        // The value is stored on the activity, on the manager and in the same preference slot that
        // initParameterSettings reads, so it is reused on the next run.
        this.memoryType = memoryType;
        bluetoothManager.setMemoryType(memoryType);
        if (bluetoothManager.type == 2) {
            Statics.setPreviousInput(this, 101, String.valueOf(memoryType));
        } else {
            Statics.setPreviousInput(this, 100, String.valueOf(memoryType));
        }
        switch (memoryType) {
            case 3:
                if (bluetoothManager.type == 2) {
                }
                break;
            case 4:
                if (bluetoothManager.type == 2) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听蓝牙状态变化
     */
    private void connectionStateChanged(int state) {
        // State 0 closes the stored GATT if one exists. The singleton still holds the closed
        // object afterwards.
        if (state == 0 && BluetoothGattSingleton.getGatt() != null) {
            BluetoothGattSingleton.getGatt().close();
        }
    }

    /**
     * Bits 16 to 23 give the patch count and the low 8 bits give the byte count; words are bytes
     * divided by 4, rounded up. For example, 0x00030009 gives 3 patches of 9 bytes, and ceil(2.25)
     * = 3 words.
     */
    public void logMemInfoValue(int memInfo) {
        String memInfoText = "Patch Memory Info:\n";
        int numberOfPatches = (memInfo >> 16) & 0xff;
        int bytesOfPatches = memInfo & 0xff;
        int sizeOfPatches = (int) Math.ceil(((bytesOfPatches * 1.0) / 4));

        memInfoText += "	Number of patches = " + numberOfPatches + "\n";
        memInfoText += "	Size of patches = " + sizeOfPatches
                + " words (" + bytesOfPatches + " bytes)";
    }

    //spota
    public void success(int success) {
        // Shows SUCCESS and returns result code 100 to the calling activity.
        mBlueToothUpdateView.setBluetoothUpdateStatus(BlueToothUpdateView.BluetoothUpdateStatus.SUCCESS);
        setResult(100);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Cancels any running connect task before finishing. This also covers the finish() calls
        // made from onCreate, checkGps and beginToOTA.
        if (connectTask != null) {
            connectTask.cancel();
        }
        super.finish();

    }

    @Override
    public void onClick(View v) {
    }
}
