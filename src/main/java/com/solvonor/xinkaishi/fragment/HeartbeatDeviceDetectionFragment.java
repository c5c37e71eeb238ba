/*
 * Drives the heartbeat device detection screen: a tappable core image, a rotating spinner and a
 * three-bar battery indicator. On view creation it reads the from-dashboard flag. Then it either
 * asks the hosting HeartbeatActivity to connect, or, if already connected, tells the host listener
 * that the page opened. Tapping the core image while the label shows the start text either
 * connects or calls startListening, which spins the spinner, shows the detecting text and hands
 * off to the activity. The host must be a HeartbeatActivity that implements
 * OnFragmentInteractionListener, and it reports the battery through updateBattery.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class HeartbeatDeviceDetectionFragment extends RoboFragment {

    @InjectView(R.id.heartbeat_device_detection_text)
    TextView mDeviceDetectionAlertText;

    @InjectView(R.id.heartbeat_device_detection_core)
    ImageView mDeviceDetectionCoreImage;

    @InjectView(R.id.heartbeat_device_detection_spinner)
    ImageView mDeviceDetectionSpinner;

    @InjectView(R.id.heartbeat_device_battery_status)
    TextView mDeviceBatteryStatus;

    @InjectView(R.id.heartbeat_device_battery_high)
    View mDeviceBatteryHigh;

    @InjectView(R.id.heartbeat_device_battery_medium)
    View mDeviceBatteryMedium;

    @InjectView(R.id.heartbeat_device_battery_low)
    View mDeviceBatteryLow;

    /**
     * Argument key written by newInstance; onViewCreated reads it back with false as the default
     * when the key is absent.
     */
    public static final String KEY_FROM_DASHBOARD = "key_from_dashboard";
    private boolean isFromDashboard;

    private OnFragmentInteractionListener mListener;

    /**
     * Puts the flag in the arguments bundle rather than a field, so it survives the framework
     * recreating the fragment through the no-argument constructor.
     */
    public static HeartbeatDeviceDetectionFragment newInstance(boolean isFromDashboard) {
        HeartbeatDeviceDetectionFragment fragment = new HeartbeatDeviceDetectionFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_DASHBOARD, isFromDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to re-instantiate the fragment;
     * callers should go through newInstance so the flag is set.
     */
    public HeartbeatDeviceDetectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_device_detector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This cast throws ClassCastException under any other activity type; the captured
        // reference is reused inside the click listener below.
        final HeartbeatActivity activity = (HeartbeatActivity) getActivity();

        if (getArguments() != null) {
            isFromDashboard = getArguments().getBoolean(KEY_FROM_DASHBOARD, false);
        }

        // Start listening when the core image is tapped
        mDeviceDetectionCoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as state: a tap acts only while it reads the start
                // string, so taps during detection do nothing. When not connected the tap only
                // calls connect, and the user must tap again once connected.
                if (mDeviceDetectionAlertText.getText().toString().equalsIgnoreCase(getString(R.string.start))) {
                    if (!activity.isConnected()) {
                        activity.connect();
                    } else {
                        startListening();

                        // Log start button clicked event
                        ((KaishiActivity) getActivity()).getEventTracker().trackEvent("babyHeartbeatStart");
                        ((KaishiActivity) getActivity()).getEventTracker().timeEvent("babyHeartbeatFinish");
                    }
                }
            }
        });

        // Exactly one of the two happens: connect when disconnected, otherwise notify the host;
        // the null check covers a listener cleared by onDetach.
        if (!activity.isConnected()) {
            activity.connect();
        } else {
            if (mListener != null) {
                mListener.onDetectionPageOpened();
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from a non-UI thread; getActivity() must still be
     * non-null, so the fragment has to be attached when this is called.
     */
    public void startListening() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAnimation();
                mDeviceDetectionSpinner.setVisibility(View.VISIBLE);
                mDeviceDetectionAlertText.setText(R.string.detecting);
                ((HeartbeatActivity) getActivity()).startListening();
            }
        });
    }

    /**
     * Rotates the spinner one full turn every 1000 ms about its own centre (0.5, 0.5 relative to
     * itself). The linear interpolator keeps the speed constant, and the infinite repeat count
     * keeps it turning until the animation is cleared elsewhere.
     */
    private void startAnimation() {
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f,
                                                   Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        mDeviceDetectionSpinner.setAnimation(anim);
        mDeviceDetectionSpinner.startAnimation(anim);
    }

    /**
     * Bars fill cumulatively: 0 shows only low, 1 shows low and medium, 2 shows all three, each
     * with its matching status text. For example, updateBattery(1) hides the high bar and sets the
     * medium_battery text. Any other value leaves the bars and text as they were.
     */
    public void updateBattery(int batteryLevel) {

        switch(batteryLevel) {
            case 0:
                mDeviceBatteryLow.setVisibility(View.VISIBLE);
                mDeviceBatteryMedium.setVisibility(View.INVISIBLE);
                mDeviceBatteryHigh.setVisibility(View.INVISIBLE);

                mDeviceBatteryStatus.setText(R.string.low_battery);
                break;
            case 1:
                mDeviceBatteryLow.setVisibility(View.VISIBLE);
                mDeviceBatteryMedium.setVisibility(View.VISIBLE);
                mDeviceBatteryHigh.setVisibility(View.INVISIBLE);

                mDeviceBatteryStatus.setText(R.string.medium_battery);
                break;
            case 2:
                mDeviceBatteryLow.setVisibility(View.VISIBLE);
                mDeviceBatteryMedium.setVisibility(View.VISIBLE);
                mDeviceBatteryHigh.setVisibility(View.VISIBLE);

                mDeviceBatteryStatus.setText(R.string.high_battery);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast enforces the listener contract at attach time, and any failure is rethrown
            // as a ClassCastException that names the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                                                 + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity; every use checks
        // for null.
        mListener = null;
    }

    /**
     * The host implements this to learn that the detection page opened while the device was
     * already connected.
     */
    public interface OnFragmentInteractionListener {
        void onDetectionPageOpened();
    }

}
