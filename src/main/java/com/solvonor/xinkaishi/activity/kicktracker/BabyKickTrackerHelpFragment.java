/*
 * Shows the kick tracker's help layout as a dialog: onCreateView removes the dialog's title bar
 * before inflating, and onViewCreated wires the close button to dismiss it.
 */
package com.solvonor.xinkaishi.activity.kicktracker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solvonor.xinkaishi.R;

/**
 * Explains how to count the baby's kicks; shown as a dialog over the kick tracker and closed by
 * its button.
 */
public class BabyKickTrackerHelpFragment extends DialogFragment {

    public static BabyKickTrackerHelpFragment newInstance() {
        return new BabyKickTrackerHelpFragment();
    }

    /**
     * Kept public and empty because the framework recreates fragments through the no-argument
     * constructor.
     */
    public BabyKickTrackerHelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is added as a plain view instead of being shown as
        // a dialog.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.fragment_kicktracker_help_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.kicktracker_help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
