/*
 * Drives a fetal-heartbeat recorder that talks to a Bluetooth LE device and swaps fragments in one
 * container. connect scans for a device advertising the name KAISHI, mHandler binds or reuses
 * BluetoothLeService, and KaishiServiceCallback reacts to connection, service discovery and each
 * ADC notification. Each notified value is saved raw and fed, with the playback backlog, to a
 * native processor that writes into processedBytes; dataReady saves processed bytes from that
 * buffer and hands them to the player fragment. Navigation requested while the activity is stopped
 * is stored in boolean flags and carried out in onResume.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarDevice;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.UnsyncDevice;
import com.solvonor.xinkaishi.activity.heartbeat.tutorials.HeartbeatTutorialFragment;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.UserFetalHeartBean;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the listener interface of each heartbeat fragment, so fragments call back here for
 * navigation, connection and recording; the JELLY_BEAN_MR2 target matches the API 18 check in
 * onCreate, below which the activity finishes.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HeartbeatActivity extends KaishiActivity
        implements HeartbeatBetaSplashFragment.OnFragmentInteractionListener,
        HeartbeatBetaSuccessFragment.OnFragmentInteractionListener,
        HeartbeatDeviceInstructionFragment.OnFragmentInteractionListener,
        HeartbeatDeviceDetectionFragment.OnFragmentInteractionListener,
        HeartbeatLogFragment.OnFragmentInteractionListener,
        HeartbeatPlayerFragment.OnFragmentInteractionListener,
        HeartbeatTutorialFragment.OnFragmentInteractionListener {

    // Native Methods
    public native long createDataProcessor(ByteBuffer fetalHeartRawData);

    public native double[] getHeartbeatIndices(long instance);

    /**
     * Called once per ADC notification with the processor handle, the raw notified value and
     * dataLeft, the amount written to the player but not yet played.
     */
    public native void processData(long instance, int endianIndex, int dataLeftToPlay);

    /**
     * Callers reset mDataProcessorImpl to 0 right after this, since 0 is the no-processor marker
     * checked before every create and delete.
     */
    public native long deleteDataProcessor(long instance);

    private static final String TAG = "HeartbeatActivity";

    /**
     * These names live in the public Music directory; createOutputFiles deletes compressed.m4a and
     * recreates audiodata (processed bytes, via dos) and raw_data (raw notified values, via fos)
     * at the start of each listening session.
     */
    public static final String INTERMEDIATE_RAW_FILE_NAME = "audiodata";
    public static final String SLICED_INTERMEDIATE_RAW_FILE_NAME = "sliced_temp_data.raw";
    public static final String UNPROCESSED_DATA_RAW_FILE_NAME = "raw_data";
    public static final String COMPRESSED_AUDIO_FILE_NAME = "compressed.m4a";


    public static final int ACTION_DEFAULT = 1;
    /**
     * Used when the close button is pressed while recording is in progress.
     */
    public static final int ACTION_CLOSE_BUTTON = 2;
    /**
     * Passed to the player fragment's exit dialog when back is pressed during recording, just as
     * ACTION_CLOSE_BUTTON is for the header close button.
     */
    public static final int ACTION_BACK_BUTTON = 3;


    /**
     * Processed output: receives size*2 bytes of processedBytes on each dataReady call.
     */
    private DataOutputStream dos;
    /**
     * Raw output: receives two bytes, low then high, of each ADC notification.
     */
    private DataOutputStream fos;

    /**
     * Scan timeout in milliseconds: if no device has matched 15 s after scanning starts, the scan
     * stops and the instruction screen returns.
     */
    private static final long SCAN_PERIOD = 15000;

    /**
     * Service matched in onServicesDiscovered; only characteristics under this service are
     * examined.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("4d04b140-191c-11e5-91ca-0002a5d5c51b");
    /**
     * Status characteristic, read after discovery and again when the detection page opens.
     */
    public static final UUID UUID_STATUS = UUID.fromString("4d04b141-191c-11e5-91ca-0002a5d5c51b");
    /**
     * Streaming characteristic; its notifications are switched on by startListening and off by
     * stopListening or when the log opens.
     */
    public static final UUID UUID_ADC = UUID.fromString("4d04b142-191c-11e5-91ca-0002a5d5c51b");

    /**
     * Request code for the enable-Bluetooth prompt; cancelling that prompt finishes the activity.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Message sent from the scan callback to mHandler once a matching device is seen.
     */
    private static final int SCAN_DONE = 1001;
    private static final String KEY_DEVICE_CONNECTED = "deviceConnected";
    /**
     * Request code for the location settings screen opened by enableLocationServiceIfNeed.
     */
    private static final int REQUEST_ENABLE_LOCATION_SERVICE = 11;


    /**
     * Assigned only in openBlueTooth; scanLeDevice does nothing while it is null or the radio is
     * not in STATE_ON.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by the scan callback to a matching device and cleared on disconnect or dialog cancel;
     * the scan timeout treats null as nothing found.
     */
    private BluetoothDevice mDevice;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothLeService mBluetoothLeService;
    private boolean mIsConnected;
    private BluetoothGattCharacteristic mADCCharacteristic;
    private BluetoothGattCharacteristic mStatusCharacteristic;
    private boolean mServiceConnected;
    /**
     * Native processor handle, 0 meaning none. Created lazily on the first ADC notification and
     * deleted in startListening, on disconnect, on dialog cancel and in onDestroy.
     */
    private long mDataProcessorImpl;
    private ProgressDialog mConnectDialog;
    private ImageView headerBackButton;
    private TextView headerRightButton;
    private ImageView logAction;
    /**
     * Playback backlog handed to processData: dataWritten minus the player's head position, e.g.
     * 5000 written with the head at 4200 gives 800. Keeps its last value while no player is
     * attached.
     */
    private int dataLeft;
    private int dataWritten;
    private TextView txtTitle;
    /**
     * Direct 24000-byte buffer handed to the native processor when it is created; dataReady reads
     * processed output from its start.
     */
    public ByteBuffer processedBytes;
    /**
     * Cached player fragment, looked up again by tag in dataReady when it is null or not added.
     */
    private HeartbeatPlayerFragment frag;
    /**
     * Set when dataReady first launches the player; a commit is applied asynchronously, so later
     * dataReady calls may not find the fragment yet, and this flag stops a second launch.
     */
    private boolean playerFragmentLaunched;
    /**
     * True between onStop and the next onResume; navigation requested in that window sets the
     * flags below instead of committing transactions.
     */
    private boolean activityStopped;
    public String heartbeatSessionId, showShareText = "";

    /**
     * Deferred navigation, replayed by onResume in the order instruction, pop, log, detection;
     * only the first set flag is acted on per resume.
     */
    private boolean launchHeartbeatDeviceInstructionFragment, launchHeartbeatLogFragment, launchHeartbeatDeviceDetectionFragment, popBackStack;
    public int scoreEarned;
    /**
     * Read from the extra_journal_prompt intent extra and passed on to the detection fragment.
     */
    private boolean isFromDashboard;


    /**
     * Bound only from the SCAN_DONE handler when no service instance exists yet; mServiceConnected
     * records that connect was issued and gates the disconnect and unbind in onDestroy.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logging.e("onServiceConnected, BluetoothLeService connected!");
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Logging.e("onServiceConnected, Unable to initialize Bluetooth");
                finish();
            }
            if (mDevice == null) {
                Logging.e("onServiceConnected, Device is null, nothing to connect to.");
            } else {
                mBluetoothLeService.connect(mDevice.getAddress());
                mBluetoothLeService.setServiceCallback(new KaishiServiceCallback());
                mServiceConnected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logging.e("onServiceDisconnected, BluetoothLeService disconnected!");
            // Clearing both makes the next SCAN_DONE bind again and keeps onDestroy from
            // unbinding.
            mBluetoothLeService = null;
            mServiceConnected = false;
        }

    };

    /**
     * Created on the main thread during construction, so SCAN_DONE posted from the scan callback
     * and the scan timeout runnable both run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_DONE:
                    mBluetoothAdapter.stopLeScan(scanCallback);
                    // Binding starts the first connection; onServiceConnected connects to mDevice, so
                    // mDevice must be set before this message is sent.
                    if (mBluetoothLeService != null && mDevice != null) {
                        // A service from an earlier bind is still held: connect directly and
                        // install a fresh callback without binding again.
                        mBluetoothLeService.connect(mDevice.getAddress());
                        mBluetoothLeService.setServiceCallback(new KaishiServiceCallback());
                        mServiceConnected = true;
                    } else {
                        bindService(new Intent(HeartbeatActivity.this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
                    }
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartbeat);

        findViews();

        // Finishes on devices without BLE or below API 18, the level needed for the LE scan calls
        // used here.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || Build.VERSION.SDK_INT < 18) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only records the device and posts SCAN_DONE to mHandler, so stopping the scan and
        // connecting run on the main thread.
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Only devices advertising the KAISHI name are accepted
                boolean kaishiDevice = "KAISHI".equalsIgnoreCase(device.getName());
                if (kaishiDevice) {
                    Logging.w(TAG, "onLeScan, " + device.getName() + " - " + device.getAddress() + " | " + rssi + "dBm");
                    // Each match overwrites mDevice and posts another SCAN_DONE; the scan timeout
                    // only checks whether mDevice is non-null.
                    mDevice = device;
                    mHandler.sendEmptyMessage(SCAN_DONE);
                }
            }
        };

        if (getIntent() != null) {
            // A missing extra defaults to false, i.e. not opened from the dashboard.
            isFromDashboard = getIntent().getBooleanExtra("extra_journal_prompt", false);
        }

        // Launched from the dashboard: report RESULT_OK back to it.
        if (isFromDashboard) setResult(RESULT_OK);

        // Hidden at start; when shown, a click starts the same scan flow as connect.
        headerRightButton.setVisibility(View.GONE);
        headerRightButton.setText(R.string.connect);
        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        txtTitle.setText(R.string.baby_heartbeat);

        logAction.setImageResource(R.drawable.button_tracker);
        logAction.setVisibility(View.VISIBLE);
        logAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeartbeatLogFragment frag = (HeartbeatLogFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatLogFragment.class.getSimpleName());
                HeartbeatPlayerFragment fragment = (HeartbeatPlayerFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatPlayerFragment.class.getSimpleName());
                // Works as a toggle: when the log fragment is showing, the icon returns to the
                // tracker image and back navigation leaves the log; otherwise the log opens.
                if (frag != null && frag.isAdded()) {
                    logAction.setImageResource(R.drawable.button_tracker);
                    onBackPressed();
                } else {
                    onLogButtonClicked();
                }
            }
        });

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeartbeatPlayerFragment playerFrag = (HeartbeatPlayerFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatPlayerFragment.class.getSimpleName());
                // During recording the header close button asks for confirmation through the
                // player's exit dialog instead of finishing directly.
                if (playerFrag != null && playerFrag.isAdded() && playerFrag.isInRecordingMode()) {
                    playerFrag.showExitDialog(ACTION_CLOSE_BUTTON);
                } else {
                    finish();
                }
            }
        });

        mConnectDialog = new ProgressDialog(this);
        mConnectDialog.setIndeterminate(true);
        mConnectDialog.setMessage(getString(R.string.trying_to_connect_to_device));
        // Cancelling the connect dialog drops the device and the native processor so the next
        // connect starts from scratch.
        mConnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mIsConnected = false;
                mDevice = null;
                if (mDataProcessorImpl != 0) {
                    deleteDataProcessor(mDataProcessorImpl);
                    mDataProcessorImpl = 0;
                }
            }

        });

        // Device owners and beta members go straight to device instructions; everyone else sees
        // the beta splash.
        if (Global.isDeviceOwned() || Global.isBetaJoined()) {
            launchHeartbeatDeviceInstructionFragment();
        } else {
            launchHeartbeatBetaFragment();
        }

        // Storage is requested first; audio is requested here only when storage is already
        // granted, otherwise it is chained from case 203 in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    203);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    204);
        }

    }

    private void findViews() {
        headerBackButton = (ImageView) findViewById(R.id.header_left_image);
        txtTitle = (TextView) findViewById(R.id.main_title);
        headerRightButton = (TextView) findViewById(R.id.header_right_text);
        logAction = (ImageView) findViewById(R.id.header_right_image);
    }


    public boolean isConnected() {
        return mIsConnected;
    }

    public void onLogButtonClicked() {
        launchHeartbeatLogFragment();
    }

    /**
     * Runs only once discovery has found the status characteristic; the sleep blocks the calling
     * thread for 300 ms before the read is issued.
     */
    @Override
    public void onDetectionPageOpened() {
        if (mBluetoothLeService != null && mStatusCharacteristic != null) {
            try {
                /** Short delay before reading the status characteristic */
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothLeService.readCharacteristic(mStatusCharacteristic);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from location settings: connect on OK, and on cancel still connect if GPS was
        // switched on in the meantime.
        if (requestCode == REQUEST_ENABLE_LOCATION_SERVICE) {
            if (resultCode == RESULT_OK) {
                connect();
            } else if (resultCode == RESULT_CANCELED) {
                if(Util.isGPSEnabled(this)){
                    connect();
                }
            }

        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();

        } else if (requestCode == 2) {
            HeartbeatBetaFormFragment betaFormFragment = (HeartbeatBetaFormFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatBetaFormFragment.class.getSimpleName());
            if (betaFormFragment != null && betaFormFragment.isAdded()) {
                betaFormFragment.onActivityResult(resultCode,data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops an active scan; the pending timeout runnable stays queued and still fires if no
        // device has matched.
        scanLeDevice(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays at most one navigation request that arrived while stopped, checking the flags in
        // this fixed order.
        if (activityStopped) {
            activityStopped = false;
            if (launchHeartbeatDeviceInstructionFragment) {
                launchHeartbeatDeviceInstructionFragment = false;
                launchHeartbeatDeviceInstructionFragment();
            } else if (popBackStack) {
                popBackStack = false;
                popBackStack();
            } else if (launchHeartbeatLogFragment) {
                launchHeartbeatLogFragment = false;
                launchHeartbeatLogFragment();
            } else if (launchHeartbeatDeviceDetectionFragment) {
                launchHeartbeatDeviceDetectionFragment = false;
                launchHeartbeatDeviceDetectionFragment();
            }
        }

        Util.cancelNotification(this, 101);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.activityStopped = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityStopped = false;
        // Disconnects and unbinds only when connect was issued by onServiceConnected or the
        // handler, which is what mServiceConnected records.
        if (mServiceConnected && mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }

        // Drops a pending SCAN_DONE or scan timeout so neither runs after destroy.
        mHandler.removeCallbacksAndMessages(null);

        closeOutputFiles();

        if (mDataProcessorImpl != 0) {
            deleteDataProcessor(mDataProcessorImpl);
            mDataProcessorImpl = 0;
        }
    }

    /**
     * With enable true it first queues the SCAN_PERIOD timeout, then starts scanning; with false
     * it just stops. Both paths require openBlueTooth to have set an adapter that is on.
     */
    public void scanLeDevice(final boolean enable) {

        if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            if (enable) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Timeout path: nothing matched within 15 s; if a device did match, this
                        // runnable does nothing.
                        if (mDevice == null) {
                            mBluetoothAdapter.stopLeScan(scanCallback);
                            hideConnectDialog();
                            Toast.makeText(HeartbeatActivity.this,
                                    R.string.failed_to_connect_to_device,
                                    Toast.LENGTH_SHORT).show();

                            HeartbeatDeviceInstructionFragment instructionFrag = (HeartbeatDeviceInstructionFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatDeviceInstructionFragment.class.getSimpleName());
                            if (instructionFrag != null && instructionFrag.isAdded()) {
                                //Do nothing. Instruction fragment is already added
                            } else {
                                // While stopped the instruction screen is only flagged, and
                                // onResume launches it later.
                                if (activityStopped) {
                                    launchHeartbeatDeviceInstructionFragment = true;
                                } else {
                                    launchHeartbeatDeviceInstructionFragment();
                                }
                            }
                        }
                    }
                }, SCAN_PERIOD);



                mBluetoothAdapter.startLeScan(scanCallback);


                Logging.d("DeviceScanFragment, ------------------------------------------ Scan Started... ------------------------------------------");
            } else {
                mBluetoothAdapter.stopLeScan(scanCallback);
            }
        }
    }


    /**
     * The player fragment reports how much it has written; onCharacteristicChanged subtracts the
     * playback head from this to get dataLeft.
     */
    @Override
    public void onAudioPlayed(int dataWritten) {
        this.dataWritten = dataWritten;
    }

    @Override
    public void onRecordingCanceled() {
        popBackStack();
    }

    @Override
    public void onShareClicked(ShareType type, String description, Bitmap icon, String shareUrl) {
        // Only the type, description and link reach the share screen; the icon is not passed on.
        ShareBean shareBean = new ShareBean(type, null, description, 0, shareUrl, null);

        ShareActivity.startMe(this, shareBean);
    }

    /**
     * Starts a session: resets the launch flag and write counter, drops any old processor so the
     * next notification creates a fresh one, recreates the output files, then turns ADC
     * notifications on. The files are opened first because every notification writes to fos.
     */
    public void startListening() {
        playerFragmentLaunched = false;
        dataWritten = 0;

        if (mDataProcessorImpl != 0) {
            deleteDataProcessor(mDataProcessorImpl);
            mDataProcessorImpl = 0;
        }

        createOutputFiles();

        if (mBluetoothLeService != null && mADCCharacteristic != null) {
            mBluetoothLeService.setCharacteristicNotification(mADCCharacteristic, true);
        }
    }

    /**
     * Turns ADC notifications off; the output files and the processor are left as they are.
     */
    public void stopListening() {
        if (mBluetoothLeService != null && mADCCharacteristic != null) {
            mBluetoothLeService.setCharacteristicNotification(mADCCharacteristic, false);
        }
    }

    /**
     * The dialog is shown on the UI thread; it is dismissed after service discovery or when the
     * scan times out.
     */
    public void connect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConnectDialog != null && !mConnectDialog.isShowing()) {
                    mConnectDialog.show();
                }
            }
        });

        scanLeDevice(true);
    }



    public void hideConnectDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConnectDialog.isShowing()) {
                    mConnectDialog.dismiss();
                }
            }
        });
    }

    /**
     * From Android M on, LE scanning needs location turned on, so the settings screen is opened
     * first and connect resumes from onActivityResult.
     */
    public void enableLocationServiceIfNeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.isGPSEnabled(this)) {
                //Need Location Service on
                Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(enableLocationIntent, REQUEST_ENABLE_LOCATION_SERVICE);
            } else {
                connect();
            }
        } else {
            connect();
        }
    }

    @Override
    public void onHeartbeatLogClicked(String heartbeatSessionId, String heartBeatAudioUrl, int heartRate, long heartbeatRecordingTime) {
        launchHeartbeatPlayerFragment(heartbeatSessionId, heartBeatAudioUrl, heartRate, heartbeatRecordingTime);
    }

    /**
     * Writes the first size*2 bytes of processedBytes to dos, streams them to an attached player,
     * then on the UI thread updates the player or opens it. Example: size 100 writes buffer bytes
     * 0 to 199. Thread priority is raised to urgent audio for whichever thread calls this.
     */
    public void dataReady(final int size, final int heartRate) {

        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);


        for (int i = 0; i < size * 2; i++) {
            try {
                // Absolute get(i) leaves the buffer position unchanged, so the same buffer can be
                // passed as is to the player below.
                dos.writeByte(processedBytes.get(i));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (Util.IS_LOGGING_HEARTBEAT) {
            Util.appendLogs(Util.CALLBACKS, Long.toString(System.currentTimeMillis()), ",", Integer.toString(size), ",", Integer.toString(dataLeft), "\n");
        }

        if (frag != null && frag.isAdded()) {
            frag.streamAudio(processedBytes, size);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                headerRightButton.setVisibility(View.GONE);
                // A zero size still hides the connect button but neither updates nor opens the
                // player.
                if (size > 0) {

                    if (frag == null || !frag.isAdded()) {
                        frag = (HeartbeatPlayerFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatPlayerFragment.class.getSimpleName());
                    }

                    if (frag != null && frag.isAdded()) {
                        frag.updateUI(heartRate, processedBytes, size);
                    } else {

                        // Without this flag every batch arriving before the commit lands would
                        // launch another player.
                        if (!playerFragmentLaunched) {
                            playerFragmentLaunched = true;
                            launchHeartbeatPlayerFragment(null, null, 0, 0);
                        }
                    }

                }
            }
        });
    }

    public void dataProcessProgress(int progress) {

    }

    /**
     * Only when heartbeat logging is on: flag 1 goes to the short-process log, any other value to
     * the long-process log.
     */
    public void dataLog(int processFlag, double startTime, double endTime) {
        if (Util.IS_LOGGING_HEARTBEAT) {
            if (processFlag == 1) {
                Util.appendLogs(Util.PROCESS_SHORT, Double.toString(startTime), ",", Double.toString(endTime), "\n");
            } else {
                Util.appendLogs(Util.PROCESS_LONG, Double.toString(startTime), ",", Double.toString(endTime), "\n");
            }
        }
    }

    /**
     * Closes the previous streams before reopening, creates the Music directory if needed, and
     * deletes stale files so each session starts empty.
     */
    private void createOutputFiles() {

        closeOutputFiles();

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File intermediateZippedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), COMPRESSED_AUDIO_FILE_NAME);
        if (intermediateZippedFile.exists()) {
            intermediateZippedFile.delete();
        }


        File intermediateRawFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), INTERMEDIATE_RAW_FILE_NAME);
        if (intermediateRawFile.exists()) {
            intermediateRawFile.delete();
        }

        try {
            // Append mode on a file just deleted, so writing starts from an empty file.
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(intermediateRawFile, true)));

        } catch (IOException e) {
            e.printStackTrace();
        }


        File rawFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), UNPROCESSED_DATA_RAW_FILE_NAME);
        if (rawFile.exists()) {
            rawFile.delete();
        }

        try {
            fos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawFile, true)));

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Closing flushes the buffered streams; each close has its own try so a failure on one still
     * closes the other.
     */
    private void closeOutputFiles() {
        try {
            if (dos != null) dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (fos != null) fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container with no back-stack entry and uses commitAllowingStateLoss, so it can
     * be called from callbacks and the scan timeout even after state is saved.
     */
    private void launchHeartbeatDeviceInstructionFragment() {

        headerRightButton.setVisibility(View.GONE);
        logAction.setImageResource(R.drawable.button_tracker);
        logAction.setVisibility(View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.heartbeattracker_fragment_container, HeartbeatDeviceInstructionFragment.newInstance(),
                        HeartbeatDeviceInstructionFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Header changes are posted to the UI thread because KaishiServiceCallback is among the
     * callers; the detection page is added to the back stack.
     */
    private void launchHeartbeatDeviceDetectionFragment() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAction.setImageResource(R.drawable.button_tracker);
                logAction.setVisibility(View.VISIBLE);
                headerRightButton.setVisibility(View.GONE);
            }
        });

        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.heartbeattracker_fragment_container, HeartbeatDeviceDetectionFragment.newInstance(isFromDashboard),
                        HeartbeatDeviceDetectionFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

    }

    /**
     * dataReady opens it with null ids and zeros; a log entry opens it with that session's id,
     * audio URL, heart rate and time.
     */
    private void launchHeartbeatPlayerFragment(String heartbeatSessionId, String heartbeatUrl, int heartRate, long heartbeatRecordingTime) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAction.setVisibility(View.INVISIBLE);
                headerRightButton.setVisibility(View.GONE);
            }
        });


        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.heartbeattracker_fragment_container, HeartbeatPlayerFragment.newInstance(heartbeatSessionId, heartbeatUrl, heartRate, heartbeatRecordingTime),
                        HeartbeatPlayerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

    }

    /**
     * Deferred while stopped; otherwise ADC notifications are switched off, the icon changes to
     * the device image that the log toggle later resets, and the log slides in on the back stack.
     */
    private void launchHeartbeatLogFragment() {
        if (activityStopped) {
            this.launchHeartbeatLogFragment = true;
        } else {
            if (mBluetoothLeService != null && mADCCharacteristic != null) {
                mBluetoothLeService.setCharacteristicNotification(mADCCharacteristic, false);
            }

            logAction.setImageResource(R.drawable.button_device);

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                    .replace(R.id.heartbeattracker_fragment_container, HeartbeatLogFragment.newInstance(),
                            HeartbeatLogFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();

            KaishiApp.getEventTracker().trackEvent("babyHeartbeatLogView");
            KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Log","Heartbeat: Log");
        }
    }

    /**
     * The splash replaces the container with no back-stack entry, and both header actions are
     * hidden.
     */
    private void launchHeartbeatBetaFragment() {
        headerRightButton.setVisibility(View.INVISIBLE);
        logAction.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.heartbeattracker_fragment_container, HeartbeatBetaSplashFragment.newInstance(),
                        HeartbeatBetaSplashFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Opens the purchase page in WebViewActivity: the URL is the selected endpoint's mall base
     * followed by a string resource, with the header enabled; the fragments do not change.
     */
    private void launchHeartbeatBetaFormFragment() {

        KaishiApp.getEventTracker().trackEvent("heartbeatDevicebuyclick");
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Buy Now","Heartbeat: Buy Now");
        // go to the purchase page
        Intent gotoBuyNowPage = new Intent(this, WebViewActivity.class);
        gotoBuyNowPage.putExtra("url_extra", ApiGateway.getSelectedEndpoint().mall
                + getString(R.string.kaishi_mall_url_Allianz));
        gotoBuyNowPage.putExtra("extra_is_enable_header", true);

        startActivity(gotoBuyNowPage);

    }

    /**
     * Records beta membership, so later onCreate and back handling go to device instructions
     * instead of the splash.
     */
    public void launchHeartbeatBetaSuccessFragment() {
        Global.setBetaJoined(true);
        headerRightButton.setVisibility(View.INVISIBLE);
        logAction.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.heartbeattracker_fragment_container, HeartbeatBetaSuccessFragment.newInstance(),
                        HeartbeatBetaSuccessFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onOwnedButtonClicked() {
        launchHeartbeatDeviceInstructionFragment();
    }

    /**
     * The tutorial is added on top of the current fragment rather than replacing it, so
     * onBackPressed can simply remove it and show what was underneath.
     */
    @Override
    public void onHelpButtonClicked() {
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Tutorial","Heartbeat: Tutorial");
        //open the tutor page
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.heartbeattracker_fragment_container, HeartbeatTutorialFragment.newInstance(),
                        HeartbeatTutorialFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onBuyNowBtnClicked() {
        launchHeartbeatBetaFormFragment();
    }

    /**
     * Sets mBluetoothAdapter, which scanLeDevice needs; with no adapter the screen finishes, and a
     * disabled adapter brings up the system enable prompt.
     */
    @Override
    public void openBlueTooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    public void onFinishButtonClicked() {
        launchHeartbeatDeviceInstructionFragment();
    }

    @Override
    public void onTutorialClosed() {
        onBackPressed();
    }

    /**
     * Fragments are checked in priority order, tutorial, beta form, recording player, log,
     * detection, and the first one attached decides what back does.
     */
    @Override
    public void onBackPressed() {
        HeartbeatDeviceDetectionFragment detectFrag = (HeartbeatDeviceDetectionFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatDeviceDetectionFragment.class.getSimpleName());
        HeartbeatLogFragment logFrag = (HeartbeatLogFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatLogFragment.class.getSimpleName());
        HeartbeatPlayerFragment playerFrag = (HeartbeatPlayerFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatPlayerFragment.class.getSimpleName());
        HeartbeatBetaFormFragment betaFormFragment = (HeartbeatBetaFormFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatBetaFormFragment.class.getSimpleName());
        HeartbeatTutorialFragment tutorialFragment = (HeartbeatTutorialFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatTutorialFragment.class.getSimpleName());

        if (tutorialFragment != null && tutorialFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commit();
        } else if (betaFormFragment != null && betaFormFragment.isAdded()) {
            if (Global.isBetaJoined() || Global.isDeviceOwned()) {
                launchHeartbeatDeviceInstructionFragment();
            } else {
                launchHeartbeatBetaFragment();
            }
        } else if (playerFrag != null && playerFrag.isAdded() && playerFrag.isInRecordingMode()) {
            playerFrag.showExitDialog(ACTION_BACK_BUTTON);
        } else if (logFrag != null && logFrag.isAdded()) {

            // Clears the whole back stack, then shows the screen that matches the connection
            // state: detection when connected, instructions otherwise.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


            if (mIsConnected) {
                launchHeartbeatDeviceDetectionFragment();
            } else {
                launchHeartbeatDeviceInstructionFragment();

            }
        } else if (detectFrag != null && detectFrag.isAdded()) {
            // Back from the detection page leaves the activity instead of returning to the
            // instructions.
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 203 is storage and 204 is audio, matching the requests in onCreate; denying either finishes
     * the screen, and a storage grant chains the audio request if it is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 203: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, R.string.heartbeat_requires_write_permission, Toast.LENGTH_LONG).show();
                    finish();
                } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            204);
                }
                break;
            }

            case 204: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, R.string.heartbeat_requires_audio_permission, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }


    /**
     * Runs the default back behavior and bypasses this class's onBackPressed checks, or defers it
     * to onResume while stopped.
     */
    public void popBackStack() {
        if (activityStopped) {
            popBackStack = true;
        } else {
            super.onBackPressed();
        }

    }

    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }

    public ImageView getLogButton() {
        return logAction;
    }

    public long getDataProcessorInstance() {
        return mDataProcessorImpl;
    }


    // logically bind a fetal heart after connected device
    private void toBindFetalHeart() {

        // Skips when there is no device or id 101 is already bound locally; otherwise it registers
        // the device locally and moves its toolbar entry to the front.
        if (mDevice == null || ToolbarDevice.hasBinded(101L))
            return;

        ToolbarDevice.insertLocalDevice(101L);
        final ToolbarInfo info = ToolBar.moveTofirst(101L);

        // The bean is cached as unsynced before the request and cleared only on success, so a
        // failed request leaves it cached in Global.
        UserFetalHeartBean userFetalHeartBean = new UserFetalHeartBean(mDevice.getAddress(), Global.getUserWrapper().user.getId());
        UnsyncDevice unsyncDevice = Global.getUnsyncDevices();
        unsyncDevice.cacheUserFetalHeartBean = userFetalHeartBean;
        Global.setUnsyncDevices(unsyncDevice);

        Call<EmptyEntity> call = KaishiApp.getApiService().bindFetalHeart(
                new UserFetalHeartBean(mDevice.getAddress(), Global.getUserWrapper().user.getId()));
        // The call is tracked in mCallList through KaishiCallback; on success the toolbar list is
        // refreshed with the moved entry.
        call.enqueue(new KaishiCallback<EmptyEntity>(mCallList, this, true) {

            @Override
            protected void success(Response<EmptyEntity> response) {
                Logging.d(TAG, "bindFetalHeart success");
                UnsyncDevice unsyncDevice = Global.getUnsyncDevices();
                unsyncDevice.cacheUserFetalHeartBean = null;
                Global.setUnsyncDevices(unsyncDevice);
                ToolBar.updateToolbarList(HeartbeatActivity.this, HeartbeatActivity.this.mCallList, info);
            }

        });
    }

    /**
     * Receives BluetoothLeService events; window and view changes are posted with runOnUiThread.
     */
    private class KaishiServiceCallback implements BluetoothLeService.BLEServiceCallback {

        @Override
        public void onDeviceConnected() {
            // Global flags and device binding run before the isFinishing check, so they happen
            // even while the screen is closing.
            Global.setHasConnectedDevice(true);
            KaishiApp.getEventTracker().setHasConnectedDevice(true);
            toBindFetalHeart();
            if (isFinishing()) {
                return;
            }

            Logging.w("onDeviceConnected, Device Connected");
            mIsConnected = true;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            });

            HeartbeatDeviceDetectionFragment detectFrag = (HeartbeatDeviceDetectionFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatDeviceDetectionFragment.class.getSimpleName());
            // Opens detection only if it is not already showing, deferring it while stopped.
            if (detectFrag != null && detectFrag.isAdded()) {
                //Do nothing, Connected already
            } else {
                //Open detection fragment
                if (activityStopped) {
                    launchHeartbeatDeviceDetectionFragment = true;
                } else {
                    launchHeartbeatDeviceDetectionFragment();
                }
            }

            KaishiApp.getEventTracker().trackEvent("babyHeartbeatDeviceConnect");
            KaishiApp.getEventTracker().addUserAttribute(KEY_DEVICE_CONNECTED, true);
            KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Device Connected","Heartbeat: Device Connected");
        }

        @Override
        public void onDeviceDisconnected() {
            // Forget the device and release the native data processor.

            Logging.w("onDeviceDisconnected, Device Disconnected");
            // Device and processor are released before the isFinishing check, so they are freed
            // even during shutdown.
            mIsConnected = false;
            mDevice = null;

            if (mDataProcessorImpl != 0) {
                deleteDataProcessor(mDataProcessorImpl);
                mDataProcessorImpl = 0;
            }

            if (isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            });

            // A log or non-recording player stays put, a recording player is popped, and anything
            // else returns to instructions; while stopped the same choice is only stored as a
            // flag.
            if (activityStopped) {

                HeartbeatLogFragment logFrag = (HeartbeatLogFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatLogFragment.class.getSimpleName());
                HeartbeatPlayerFragment playerFrag = (HeartbeatPlayerFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatPlayerFragment.class.getSimpleName());
                if ((logFrag != null && logFrag.isAdded()) || (playerFrag != null && playerFrag.isAdded() && !playerFrag.isInRecordingMode())) {
                    //Do nothing, log or a non-recording player is showing
                } else {
                    if (playerFrag != null && playerFrag.isAdded()) {
                        popBackStack = true;
                    } else {
                        launchHeartbeatDeviceInstructionFragment = true;
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HeartbeatLogFragment logFrag = (HeartbeatLogFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatLogFragment.class.getSimpleName());
                        HeartbeatPlayerFragment playerFrag = (HeartbeatPlayerFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatPlayerFragment.class.getSimpleName());
                        if ((logFrag != null && logFrag.isAdded()) || (playerFrag != null && playerFrag.isAdded() && !playerFrag.isInRecordingMode())) {
                            //Do nothing, log or a non-recording player is showing
                        } else {
                            if (playerFrag != null && playerFrag.isAdded()) {
                                popBackStack();
                            } else {
                                launchHeartbeatDeviceInstructionFragment();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered() {
            // Look up the ADC and status characteristics of the heartbeat service.
            List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices();
            if (gattServices == null) {
                return;
            }

            // Only the heartbeat service is examined; ADC is read once with notifications kept off
            // until startListening, and status is read for its current value.
            for (BluetoothGattService gattService : gattServices) {

                UUID serviceUUID = gattService.getUuid();
                if (UUID_SERVICE.equals(serviceUUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    // Loops through available Characteristics.
                    for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        UUID characteristicUUID = gattCharacteristic.getUuid();
                        if (UUID_ADC.equals(characteristicUUID)) {
                            mADCCharacteristic = gattCharacteristic;
                            mBluetoothLeService.readCharacteristic(mADCCharacteristic);
                            mBluetoothLeService.setCharacteristicNotification(mADCCharacteristic, false);
                        }

                        if (UUID_STATUS.equals(characteristicUUID)) {
                            mStatusCharacteristic = gattCharacteristic;
                            mBluetoothLeService.readCharacteristic(mStatusCharacteristic);
                        }
                    }
                }
            }
            // The dialog closes after discovery even when neither characteristic was found.
            hideConnectDialog();
        }

        /**
         * Each notification carries one value, saved as two bytes with the low byte first: 0x1234
         * writes 0x34 then 0x12.
         */
        @Override
        public void onCharacteristicChanged(int data) {
            try {
                fos.writeByte(data & 0xFF);
                fos.writeByte((data >> 8) & 0xFF);


            } catch (IOException e) {
                e.printStackTrace();
            }


            // The processor and its buffer are created on the first value after startListening, a
            // disconnect or a cancel has cleared the handle.
            if (mDataProcessorImpl == 0) {
                processedBytes = ByteBuffer.allocateDirect(24000);
                mDataProcessorImpl = createDataProcessor(processedBytes);
            }

            try {
                if (frag != null && frag.isAdded()) {
                    // Recomputed only while a player is attached; otherwise the previous backlog
                    // is reused.
                    dataLeft = dataWritten - frag.getPlaybackHeadPosition();
                }
                processData(mDataProcessorImpl, data, dataLeft);

            } catch (Exception exc) {
                if (exc.getMessage() == null)
                    Logging.d("Exception message found null");
                else Logging.d(exc.getMessage());
            }
        }

        /**
         * Hands the first status byte to the detection fragment's battery display on the UI
         * thread, only when that page is attached.
         */
        @Override
        public void onStatusCharacteristicRead(final byte[] value) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HeartbeatDeviceDetectionFragment frag = (HeartbeatDeviceDetectionFragment) getSupportFragmentManager().findFragmentByTag(HeartbeatDeviceDetectionFragment.class.getSimpleName());
                    if (frag != null && frag.isAdded()) {
                        frag.updateBattery(((int) value[0] << 6) >> 6);
                    }

                }

            });
        }

    }

}
