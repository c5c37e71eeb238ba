/*
 * Shows that joining the beta succeeded. Its only action, the finish button, goes to the hosting
 * activity through OnFragmentInteractionListener; a host that does not implement it fails as soon
 * as the fragment attaches.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;

/**
 * Confirms that the user joined the heartbeat beta; the finish button goes on to the device
 * instructions.
 */
public class HeartbeatBetaSuccessFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the click checks it, so a tap after detach does
     * nothing.
     */
    private OnFragmentInteractionListener mListener;

    public static HeartbeatBetaSuccessFragment newInstance() {
        return new HeartbeatBetaSuccessFragment();
    }

    public HeartbeatBetaSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_beta_success_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.heartbeat_beta_success_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFinishButtonClicked();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any cast failure is rethrown as a ClassCastException that names the host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * The host decides what screen follows the finish button.
         */
        void onFinishButtonClicked();
    }
}
