/*
 * Hosts the kick tracker fragment and, on demand, the log fragment in one container. The header's
 * right image toggles between them. Opening the log pushes a back-stack transaction and switches
 * the icon to the foot image, while back or a second tap pops it and restores the tracker icon. A
 * log request made while the activity is stopped is not committed then. It is recorded in a flag
 * and replayed in onResume. The intent's "extra_journal_prompt" flag is passed on to the tracker
 * fragment.
 */
package com.solvonor.xinkaishi.activity.kicktracker;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.KickSession;

public class KicktrackerActivity extends KaishiActivity implements BabyKicktrackerFragment.OnFragmentInteractionListener {
    private TextView headerLeftButton;
    private ImageView headerBackButton;
    private TextView headerRightButton;
    private ImageView logAction;

    private boolean isFromDashboard;
    /**
     * Set in onStop and cleared in onResume, and it marks when fragment transactions are held
     * back.
     */
    private boolean activityStopped;
    /**
     * Records a log request that arrived while stopped, so onResume can open the log.
     */
    private boolean launchKickTrackerLogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kicktracker);

        findViews();

        if (getIntent() != null) {
            isFromDashboard = getIntent().getBooleanExtra("extra_journal_prompt", false);
        }

        headerRightButton.setVisibility(View.GONE);
        logAction.setImageResource(R.drawable.button_tracker);
        logAction.setVisibility(View.VISIBLE);
        logAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyKicktrackerLogFragment frag = (BabyKicktrackerLogFragment) getSupportFragmentManager()
                        .findFragmentByTag(BabyKicktrackerLogFragment.class.getSimpleName());

                // With the log showing, a tap acts as back, which restores the icon and pops the
                // log transaction.
                if (frag != null && frag.isAdded()) {
                    logAction.setImageResource(R.drawable.button_tracker);
                    KicktrackerActivity.this.onBackPressed();
                } else {
                    // A null session opens the log without a score prompt.
                    onLogClicked(null);
                }
            }
        });

        // The left header shows a text close button that finishes the activity whichever fragment
        // is showing.
        headerLeftButton.setVisibility(View.VISIBLE);
        headerBackButton.setVisibility(View.GONE);
        headerLeftButton.setText(R.string.close);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN. The tracker fragment is added without
        // a back-stack entry, so back from it closes the activity. A recreated activity keeps the
        // restored fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setTransitionStyle(4097)
                    .replace(R.id.kicktracker_fragment_container, BabyKicktrackerFragment.newInstance(isFromDashboard), BabyKicktrackerFragment.class.getSimpleName())
                    .commit();
        }
    }

    private void findViews() {
        headerLeftButton = (TextView) findViewById(R.id.header_left_text);
        headerBackButton = (ImageView) findViewById(R.id.header_left_image);
        headerRightButton = (TextView) findViewById(R.id.header_right_text);
        logAction = (ImageView) findViewById(R.id.header_right_image);
    }

    @Override
    public void onHelpClicked() {
        KaishiApp.TrackerAllMixpanelEvent("Kick Tracker: Tutorial", "Kick Tracker: Tutorial");
        KaishiApp.getEventTracker().trackEvent("babyKicktrackerHelpView");
        BabyKickTrackerHelpFragment.newInstance().show(getSupportFragmentManager(), BabyKickTrackerHelpFragment.class.getSimpleName());
    }

    @Override
    public void onLogClicked(KickSession kickSession) {
        // Commits after onStop can fail because the state is already saved, so the request waits.
        // It is replayed with a null session, so a deferred request loses its score prompt.
        if (activityStopped) {
            launchKickTrackerLogFragment = true;
        } else {
            logAction.setImageResource(R.drawable.button_foot);
            KaishiApp.getEventTracker().trackEvent("babyKicktrackerLogView");
            // The four animations are for enter, exit, pop enter and pop exit. addToBackStack lets
            // back bring the tracker fragment back.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
                    .replace(R.id.kicktracker_fragment_container, BabyKicktrackerLogFragment.newInstance(kickSession), BabyKicktrackerLogFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        BabyKicktrackerLogFragment logFrag = (BabyKicktrackerLogFragment) getSupportFragmentManager()
                .findFragmentByTag(BabyKicktrackerLogFragment.class.getSimpleName());
        // The icon is reset before super pops the log, so it matches the tracker fragment. Without
        // the log showing, super closes the activity.
        if (logFrag != null && logFrag.isAdded()) {
            logAction.setImageResource(R.drawable.button_tracker);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A log request is only replayed after a stop, and both flags are cleared before the
        // replay.
        if (activityStopped) {
            activityStopped = false;

            if (launchKickTrackerLogFragment) {
                launchKickTrackerLogFragment = false;
                onLogClicked(null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStopped = true;
    }
}
