/*
 * Shows the pre-pairing instructions screen with a help icon, a join-beta button and a scan
 * button. Help and join clicks go to the host's OnFragmentInteractionListener. Scan first checks
 * location permission: if neither fine nor coarse location is granted it requests both with
 * request code 201, otherwise it asks the HeartbeatActivity to connect. A denied result only shows
 * a toast, and a granted result does not connect by itself, so the user taps scan again.
 */
package com.solvonor.xinkaishi.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.util.ColorUtil;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class HeartbeatDeviceInstructionFragment extends RoboFragment {

    @InjectView(R.id.device_instruction_help)
    ImageView helpButton;

    @InjectView(R.id.btn_beta)
    TextView joinBetaButton;

    @InjectView(R.id.btn_scan)
    TextView scanDeviceButton;

    /**
     * Set in onAttach and cleared in onDetach; click handlers check it for null before forwarding.
     */
    private OnFragmentInteractionListener mListener;

    public static HeartbeatDeviceInstructionFragment newInstance() {
        return new HeartbeatDeviceInstructionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_device_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the injected views exist, and before the listeners are wired.
        ColorUtil.highlightDefault(helpButton.getDrawable(), getActivity());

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
                // The request fires only when both permissions are missing; holding either one
                // alone is enough to go straight to connect.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Calling the fragment's own requestPermissions, not the activity's, routes
                    // the answer to this fragment's onRequestPermissionsResult, where it is
                    // matched by the same code 201.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                       201);
                } else {
                    ((HeartbeatActivity) getActivity()).connect();
                }
            }
        });

        joinBetaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onJoinButtonClicked();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * The host implements both callbacks; the fragment only reports the click and leaves the
     * navigation to the host.
     */
    public interface OnFragmentInteractionListener {
        void onHelpButtonClicked();
        void onJoinButtonClicked();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 201 is handled; results for any other code pass through the super call
        // and are otherwise ignored.
        switch (requestCode) {
            case 201: {
                // Only the first entry, fine location (the first permission requested), decides
                // the outcome, so fine denied with coarse granted still shows the toast. An empty
                // array, as from an interrupted request, also counts as denied.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), R.string.heartbeat_requires_location_permission, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
