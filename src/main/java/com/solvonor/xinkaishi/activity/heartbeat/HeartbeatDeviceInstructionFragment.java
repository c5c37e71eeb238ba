/*
 * Shows the device instruction screen with help, scan and buy-now buttons, and forwards the help
 * and buy actions to the host through its listener. As soon as the view is created it asks the
 * host to open Bluetooth. The scan button first makes sure coarse location permission is granted,
 * requesting it if not, and only then asks the HeartbeatActivity to enable location services if
 * needed. The permission result callback resumes that same step once the user grants the
 * permission.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.ColorUtil;

public class HeartbeatDeviceInstructionFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    ImageView helpButton;
    TextView scanDeviceButton;
    TextView mBuyNowBtn;

    public HeartbeatDeviceInstructionFragment() {
    }

    /**
     * Takes no arguments, so no bundle is set.
     */
    public static HeartbeatDeviceInstructionFragment newInstance() {
        HeartbeatDeviceInstructionFragment fragment = new HeartbeatDeviceInstructionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_device_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        ColorUtil.highlightDefault(helpButton.getDrawable(), getActivity());

        // mListener is set in onAttach, which runs before the view is created, so the host is
        // asked to open Bluetooth each time this view is created.
        mListener.openBlueTooth();

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHelpButtonClicked();
                }
            }
        });

        scanDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the permission, the click only requests it and returns; request code 201
                // routes the answer to onRequestPermissionsResult, which continues the flow.
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions( new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            201);
                    return;
                }

                ((HeartbeatActivity)getActivity()).enableLocationServiceIfNeed();
            }
        });

        mBuyNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBuyNowBtnClicked();
                }
            }
        });

    }

    private void findViews(View view) {
        helpButton = (ImageView) view.findViewById(R.id.device_instruction_help);
        scanDeviceButton = (TextView) view.findViewById(R.id.btn_scan);
        mBuyNowBtn = (TextView) view.findViewById(R.id.button_buy_now);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, with a
        // ClassCastException naming the context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201: {
                // Continues only for request 201 when the first result is granted; an empty result
                // array does nothing. The permission is checked once more before the activity is
                // asked to enable location services.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        ((HeartbeatActivity) getActivity()).enableLocationServiceIfNeed();
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host activity: openBlueTooth is called on each view creation, and the
     * other two methods are called from button taps.
     */
    public interface OnFragmentInteractionListener {
        void onHelpButtonClicked();
        void onBuyNowBtnClicked();

        void openBlueTooth();
    }
}
