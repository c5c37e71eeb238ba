/*
 * Hosts the kick tracker in one container, starting with BabyKicktrackerFragment and replacing it
 * with the help or log fragment on the back stack. The header is configured here: the left text
 * closes the activity, and the right image toggles the log. That image shows button_foot while the
 * log is open and button_tracker otherwise. Both the header toggle and the back key leave the log
 * through onBackPressed, which restores the icon before popping.
 */
package com.solvonor.xinkaishi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.fragment.BabyKicktrackerFragment;
import com.solvonor.xinkaishi.fragment.BabyKicktrackerHelpFragment;
import com.solvonor.xinkaishi.fragment.BabyKicktrackerLogFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_kicktracker)
public class KicktrackerActivity extends KaishiActivity implements BabyKicktrackerFragment.OnFragmentInteractionListener,
        BabyKicktrackerHelpFragment.OnFragmentInteractionListener {

    /**
     * Read from extra_journal_prompt and passed to the first BabyKicktrackerFragment only.
     */
    private boolean isFromDashboard;

    @InjectView(R.id.header_left_text)
    TextView headerLeftButton;
    @InjectView(R.id.header_right_text)
    TextView headerRightButton;
    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.header_right_image)
    ImageView logAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            isFromDashboard = getIntent().getBooleanExtra("extra_journal_prompt", false);
        }

        headerRightButton.setVisibility(View.GONE);
        txtTitle.setText(R.string.kicktracker);

        logAction.setImageResource(R.drawable.button_tracker);
        logAction.setVisibility(View.VISIBLE);
        // Acts as a toggle. If the log fragment is attached, back pops it; otherwise the log is
        // opened.
        logAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyKicktrackerLogFragment frag
                        = (BabyKicktrackerLogFragment) KicktrackerActivity.this
                        .getSupportFragmentManager().findFragmentByTag(BabyKicktrackerLogFragment.class.getSimpleName());

                if (frag != null && frag.isAdded()) {
                    logAction.setImageResource(R.drawable.button_tracker);
                    onBackPressed();
                } else {
                    onLogClicked();
                }
            }
        });

        headerBackButton.setVisibility(View.GONE);
        headerLeftButton.setVisibility(View.VISIBLE);
        headerLeftButton.setText(R.string.close);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity directly, whatever fragments are on the back stack.
                finish();
            }
        });

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragments and back stack, so adding here would stack a second tracker.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.kicktracker_fragment_container, BabyKicktrackerFragment.newInstance(isFromDashboard), BabyKicktrackerFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onHelpClicked() {
        getEventTracker().trackEvent("babyKicktrackerHelpView");
        // Replace removes the tracker while help is shown. addToBackStack lets back or
        // onCloseClicked bring it back.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.kicktracker_fragment_container, BabyKicktrackerHelpFragment.newInstance(), BabyKicktrackerHelpFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLogClicked() {
        // The icon switches to button_foot before the transaction, so the next tap on it closes
        // the log.
        logAction.setImageResource(R.drawable.button_foot);
        getEventTracker().trackEvent("babyKicktrackerLogView");
        // Slides vertically, unlike the horizontal help transition.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                .replace(R.id.kicktracker_fragment_container, BabyKicktrackerLogFragment.newInstance(), BabyKicktrackerLogFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCloseClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        BabyKicktrackerLogFragment logFrag = (BabyKicktrackerLogFragment) getSupportFragmentManager().findFragmentByTag(BabyKicktrackerLogFragment.class.getSimpleName());
        // Restores the icon whenever back is pressed while the log is attached, so it matches the
        // tracker screen the pop returns to.
        if (logFrag != null && logFrag.isAdded()) {
            logAction.setImageResource(R.drawable.button_tracker);
        }
        super.onBackPressed();
    }
}
