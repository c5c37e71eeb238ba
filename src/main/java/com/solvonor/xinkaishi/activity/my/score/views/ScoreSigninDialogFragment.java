/*
 * Shows a borderless dialog with the earned score. createInstance stores the number in the
 * argument bundle, and onCreateView reads it back into formatted text. onStart then clears the
 * window background so only the inflated layout is visible. Keeping the score in arguments rather
 * than a field lets it survive the fragment being recreated.
 */
package com.solvonor.xinkaishi.activity.my.score.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

/**
 * Shows the score the day's sign-in earned. ScoreActivity shows it after a successful sign-in and
 * dismisses it after a moment; a tap closes it sooner.
 */
public class ScoreSigninDialogFragment extends DialogFragment {
    private static final String ARG_SCORE_EARNED = "arg_score_earned";

    public static ScoreSigninDialogFragment createInstance(int scoreEarned) {
        ScoreSigninDialogFragment fragment = new ScoreSigninDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCORE_EARNED, scoreEarned);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be removed before the dialog's content is set, which is why it
        // happens here and not in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_score_signin, container, false);
        // Without arguments, as when the fragment is constructed directly, the text shows 0.
        int scoreEarned = getArguments() != null ? getArguments().getInt(ARG_SCORE_EARNED) : 0;
        TextView score = (TextView) view.findViewById(R.id.score_signin_score);
        score.setText(getString(R.string.score_signin_dialog_score, scoreEarned));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss keeps a tap that arrives after the host saved its state from
                // throwing.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist only after onCreateDialog, hence the checks; the
        // transparent background lets the layout's own shape show.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
