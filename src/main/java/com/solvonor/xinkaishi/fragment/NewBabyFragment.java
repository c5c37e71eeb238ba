/*
 * Shows a full-screen prompt asking whether a new baby has arrived and reports the user's answer
 * to the hosting activity through OnFragmentInteractionListener. The listener is taken from the
 * context in onAttach and cleared in onDetach. Each click handler checks it for null before
 * calling it. Dismissing with close or "not yet" stores tomorrow's date through
 * Global.setDateToShowCongrats. Answering yes stores no date and asks the host to close this
 * fragment and open the add-baby screen.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * A simple {@link RoboFragment} subclass.
 * Use the {@link NewBabyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewBabyFragment extends RoboFragment {

    /**
     * This is the host callback. It is set in onAttach, cleared in onDetach, and null while the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    @InjectView(R.id.new_baby_tint)
    View mBackground;
    @InjectView(R.id.new_baby_close)
    View mCloseButton;
    @InjectView(R.id.new_baby_yes)
    View mYesButton;
    @InjectView(R.id.new_baby_not_yet)
    View mNotYetButton;

    public NewBabyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewBabyFragment.
     */
    public static NewBabyFragment newInstance() {
        return new NewBabyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_baby, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Catch outside fragment clicks to make sure none are propagated to underlying views
        mBackground.setOnClickListener(null);

        // Close and "not yet" behave the same way. Each records tomorrow's date before closing.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is written before the listener check, so it is stored even when no
                // listener is attached.
                Global.setDateToShowCongrats(DateUtil.getTomorrow());
                if (mListener != null) {
                    mListener.closeNewBabyFragment();
                }
            }
        });

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yes path records no date. It only asks the host to switch to adding a baby.
                if (mListener != null) {
                    mListener.closeNewBabyFragmentAndOpenAddBabyFragment();
                }
            }
        });

        mNotYetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setDateToShowCongrats(DateUtil.getTomorrow());
                if (mListener != null) {
                    mListener.closeNewBabyFragment();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host context that does not implement the listener fails here with a
            // ClassCastException that names the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the click handlers skip the host calls.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void closeNewBabyFragment();
        void closeNewBabyFragmentAndOpenAddBabyFragment();
    }
}
