/*
 * Drives the screen that finds and binds a band. On start it checks that Bluetooth exists and is
 * on, then asks the host to scan; results arrive through onDeviceChanged and fill the list, and
 * tapping a row asks the host to connect. Connection and pairing callbacks then move a
 * BindAlertView through numbered states, and a successful pairing is reported to the host after a
 * short delay. A single Handler carries both the scan timeout and that delayed report, and onStop
 * and onPairResult clear it.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.BleDevice;
import com.solvonor.xinkaishi.smartband.view.BindAlertView;
import com.solvonor.xinkaishi.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Requires API 18, the level that added BluetoothManager and Bluetooth LE.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BindFragment extends BandBaseFragment {

    private static final String TAG = "BindFragment";

    public static BindFragment newInstance() {
        return new BindFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_band, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    /**
     * Request code that onActivityResult matches to recognise the answer from the enable-Bluetooth
     * dialog.
     */
    private static final int REQUEST_ENABLE_BT = 1;


    /**
     * Runs on every start, so returning to the screen scans again. With no adapter the phone has
     * no Bluetooth, so a toast is shown and this fragment is popped. A disabled adapter opens the
     * system enable dialog, whose answer arrives in onActivityResult; only an adapter that is
     * already on starts scanning here.
     */
    @Override
    public void onStart() {
        super.onStart();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // Initializes Bluetooth adapter.
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), getString(R.string.sdk_phone_not_support), Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            scan();
        }
    }

    /**
     * Does nothing while detached. Otherwise it starts the host's scan and schedules a check after
     * scanTime (10000 ms). If the list is still empty then and the fragment is still added to its
     * activity, a timeout toast is shown. The check only reports; it does not stop the scan.
     */
    private void scan() {
        if (mListener != null) {
            mListener.startScan();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceAdapter != null) {
                        if (mDeviceAdapter.getItemCount() == 0) {
                            if (getActivity() != null && isAdded()) {
                                ToastUtil.showShort(getActivity(), R.string.band_scan_time_out);
                            }
                        }
                    }
                }
            }, scanTime);
        }
    }

    /**
     * Scan timeout in milliseconds.
     */
    final private long scanTime = 10000;
    /**
     * Bound to the looper of the thread that constructs the fragment; onStop and onPairResult
     * remove all of its pending work.
     */
    private Handler mHandler = new Handler();

    /**
     * Cancelling the enable dialog leaves the screen, and accepting it starts the scan. Other
     * request codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            //pop this fragment
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            //permitted bluetooth open or already on.
            scan();
        }
    }


    /**
     * Stopping the scan and removing every pending runnable keeps the timeout toast and a delayed
     * pairSuccess from firing after the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mListener != null) {
            //stop auto connect and scan action
            mListener.stopScan();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private TextView mBinddingText;
    private ImageView mBinddingProgress;
    private RecyclerView mDeviceRecyclerview;

    /**
     * Must run before any status callback reaches this fragment, because onStartScan, onStopScan
     * and the alert callbacks use the fields set here without null checks.
     */
    private void findViews(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header_bind);
        titleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mBinddingProgress = (ImageView) view.findViewById(R.id.bindding_progress);
        mBinddingText = (TextView) view.findViewById(R.id.bindding_text);
        mDeviceRecyclerview = (RecyclerView) view.findViewById(R.id.device_recyclerview);

        mDeviceAdapter = new DeviceAdapter(getContext());
        mDeviceRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mDeviceRecyclerview.setHasFixedSize(true);//to improve performance
        mDeviceRecyclerview.setAdapter(mDeviceAdapter);

        mBindAlertView = (BindAlertView) view.findViewById(R.id.bind_alert_view);

    }

    /**
     * Fills its rows from the BleDevice items held by the base adapter; onDeviceChanged replaces
     * them all at once.
     */
    private class DeviceAdapter extends KaishiRecyclerAdapter<BleDevice> {

        private Context mContext;

        public DeviceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the root layout parameters in the row XML are not
            // applied.
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_band_device, null), parent.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.init(getItem(position), position);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView mac;
        private final View content;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            content = itemView.findViewById(R.id.device_content);
            name = (TextView) itemView.findViewById(R.id.device_name);
            mac = (TextView) itemView.findViewById(R.id.device_mac);
        }

        /**
         * Binds the name and address from the scan's broadcast info. On a tap it stops scanning
         * and drops any current connection before connecting to the tapped device with its scan
         * record.
         */
        private void init(final BleDevice item, final int position) {
            name.setText(item.info.getDeviceName());
            mac.setText(item.info.getDeviceAddress());
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.stopScan();
                        mListener.disConnect();
                        mListener.connectDevice(item.info, item.scanRecord);
                    }
                }
            });

        }
    }

    private DeviceAdapter mDeviceAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private HashMap<String, BleDevice> mScannedDevices = new HashMap<>();

    /**
     * The list from the service replaces the adapter content, so the rows show the latest list
     * instead of adding to earlier results.
     */
    @Override
    public void onDeviceChanged(List<BleDevice> list) {
        mDeviceAdapter.replaceAll(list);
    }

    /**
     * Shows the progress image with its animation and the searching text.
     */
    @Override
    public void onStartScan() {
        //show animation
        mBinddingProgress.setVisibility(View.VISIBLE);
        mBinddingProgress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bind_band_anim));
        mBinddingText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the layout keeps the space of both views.
     */
    @Override
    public void onStopScan() {
        //hide animation
        mBinddingProgress.setVisibility(View.INVISIBLE);
        mBinddingText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDisConnected() {
    }

    /**
     * Shows the same alert state, 2, as a failed pairing.
     */
    @Override
    public void onConnectedFail() {
        mBindAlertView.show(2);
    }

    private BindAlertView mBindAlertView;

    /**
     * Gives the alert view the device first, then shows state 0.
     */
    @Override
    public void onConnecting(BindingDevice device) {
        mBindAlertView.setBleDevice(device);
        mBindAlertView.show(0);
    }

    /**
     * Once connected, the host is asked to bind the band.
     */
    @Override
    public void onConnected() {
        //now we need binding.
        if (mListener != null) {
            mListener.bindBand();
        }
    }

    @Override
    public void onPairing() {
        mBindAlertView.show(3);
    }

    /**
     * Records the result for analytics, then clears pending runnables, which also cancels the scan
     * timeout toast. On success, state 1 is shown and pairSuccess is called 1500 ms later if the
     * fragment is still attached; on failure, state 2 is shown.
     */
    @Override
    public void onPairResult(boolean success) {
        //track
        traceBundledResultEvent(success);
        mHandler.removeCallbacksAndMessages(null);
        if (success) {
            mBindAlertView.show(1);
            //arrange callbacks
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.pairSuccess();
                    }
                }
            }, 1500);
        } else {
            mBindAlertView.show(2);
        }
    }

    /**
     * Sends one analytics event whose state is success or fail, passing the same name and map for
     * both argument pairs of KaishiApp.TrackerAllMixpanelEvent.
     */
    private void traceBundledResultEvent(boolean success) {
        HashMap<String, Object> mixpanelMap = MPHashMap.buildHashMap(
                new MPEntry<String, Object>("state", success ? "success" : "fail"));
        KaishiApp.TrackerAllMixpanelEvent("Band: Bundled Result", mixpanelMap, "Band: Bundled Result", mixpanelMap);
    }

    /**
     * While the alert view is visible or invisible (anything but GONE), it decides whether the
     * back press may proceed; otherwise the base default applies.
     */
    @Override
    public boolean enableBackPress() {
        if (mBindAlertView.getVisibility() == View.GONE) {
            return super.enableBackPress();
        } else {
            return mBindAlertView.enableBackPress();
        }
    }
}
