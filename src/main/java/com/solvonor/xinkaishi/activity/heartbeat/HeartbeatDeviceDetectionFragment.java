/*
 * Shows the screen where heartbeat detection is started on a connected device, and shows the
 * device's battery level. When the view is created it asks the hosting HeartbeatActivity to
 * connect if it is not connected; if it is already connected, it tells the listener that the page
 * is open. Tapping the core image while its label reads the start string either connects or begins
 * listening. startListening switches the UI to a spinning indicator and a detecting label, then
 * hands off to the activity's own startListening. The host context must implement both this
 * fragment's listener and HeartbeatPlayerFragment's listener, and the activity must be a
 * HeartbeatActivity.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;

public class HeartbeatDeviceDetectionFragment extends Fragment {

    /**
     * Argument key under which newInstance stores whether the fragment was opened from the
     * dashboard.
     */
    public static final String KEY_FROM_DASHBOARD = "key_from_dashboard";
    private OnFragmentInteractionListener mListener;

    /**
     * Set from the same host context as mListener in onAttach and cleared in onDetach.
     */
    private HeartbeatPlayerFragment.OnFragmentInteractionListener mPlayerListener;

    ImageView mDeviceDetectionCoreImage;

    TextView mDeviceDetectionAlertText;

    ImageView mDeviceDetectionSpinner;

    View mDeviceBatteryLow;

    View mDeviceBatteryMedium;

    View mDeviceBatteryHigh;

    TextView mDeviceBatteryStatus;

    public HeartbeatDeviceDetectionFragment() {
    }

    /**
     * Puts the dashboard flag in the argument bundle rather than a field, so the flag is kept when
     * the system re-creates the fragment through its empty constructor.
     */
    public static HeartbeatDeviceDetectionFragment newInstance(boolean isFromDashboard) {
        HeartbeatDeviceDetectionFragment fragment = new HeartbeatDeviceDetectionFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_DASHBOARD, isFromDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_device_detector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // The cast throws ClassCastException if the host is not a HeartbeatActivity; the log
        // button is made visible each time this view is created.
        final HeartbeatActivity activity = (HeartbeatActivity) getActivity();
        activity.getLogButton().setVisibility(View.VISIBLE);
        mDeviceDetectionCoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text acts as the state: a tap does anything only when the label equals
                // the start string, ignoring case. Once startListening sets the label to
                // detecting, further taps do nothing.
                if (mDeviceDetectionAlertText.getText().toString().equalsIgnoreCase(getString(R.string.start))) {
                    // When not connected, the tap only starts connecting, so a second tap is
                    // needed to begin listening.
                    if (!activity.isConnected()) {
                        activity.connect();
                    } else {
                        startListening();
                        // These tracking calls run only on the listening path, never when a tap
                        // just starts a connection.
                        KaishiApp.getEventTracker().trackEvent("babyHeartbeatStart");
                        KaishiApp.getEventTracker().timeEvent("babyHeartbeatFinish");
                        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Start", "Heartbeat: Start");
                    }
                }
            }
        });
        // A connection is attempted on every view creation if needed; onDetectionPageOpened is
        // called only when the activity is already connected at that moment.
        if (!activity.isConnected()) {
            activity.connect();
        } else {
            if (mListener != null) {
                mListener.onDetectionPageOpened();
            }
        }
    }

    private void findViews(View view) {
        mDeviceDetectionCoreImage = (ImageView) view.findViewById(R.id.heartbeat_device_detection_core);
        mDeviceDetectionAlertText = (TextView) view.findViewById(R.id.heartbeat_device_detection_text);
        mDeviceDetectionSpinner = (ImageView) view.findViewById(R.id.heartbeat_device_detection_spinner);
        mDeviceBatteryLow = (View) view.findViewById(R.id.heartbeat_device_battery_low);
        mDeviceBatteryMedium = (View) view.findViewById(R.id.heartbeat_device_battery_medium);
        mDeviceBatteryHigh = (View) view.findViewById(R.id.heartbeat_device_battery_high);
        mDeviceBatteryStatus = (TextView) view.findViewById(R.id.heartbeat_device_battery_status);
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread; on the UI thread the
     * Runnable runs at once. The order is: start the spin, show the spinner, set the label to
     * detecting (which also blocks further start taps), then ask the activity to listen.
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

    private void startAnimation() {
        // One full turn around the view's centre (0.5 of its own width and height) at constant
        // speed, taking 1000 ms per turn and repeating without end.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        mDeviceDetectionSpinner.setAnimation(anim);
        mDeviceDetectionSpinner.startAnimation(anim);
    }

    /**
     * Maps a level of 0, 1 or 2 to one, two or three visible bars plus a status string; for
     * example, 1 shows the low and medium bars and hides the high one. Any other value leaves the
     * display as it was. Touches views directly, so call it on the UI thread after onViewCreated.
     */
    public void updateBattery(int battery) {
        switch (battery) {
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
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts are checked at attach time, so a host missing either interface fails here
        // instead of on first use.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        try {
            mPlayerListener = (HeartbeatPlayerFragment.OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement HeartbeatPlayerFragment.OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mPlayerListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDeviceDetectionCoreImage.setImageDrawable(null);
    }

    /**
     * Implemented by the host; its method is called from onViewCreated only when the activity is
     * already connected.
     */
    public interface OnFragmentInteractionListener {

        void onDetectionPageOpened();
    }
}
