/*
 * Hosts a ScoreFragment in its container and places a fresh one both at creation and on each new
 * intent. It also relays total score changes reported through ScoreTaskFragment's listener to that
 * fragment, found by its class-name tag.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;

public class ScoreDetailsActivity extends KaishiActivity implements ScoreTaskFragment.OnScoreChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_details);

        // Creation reuses the new-intent path, so both cases run the same fragment replacement.
        onNewIntent(getIntent());
    }

    @Override
    public void onTotalScoreChange(int score, int get, int max) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The lookup uses the same tag that onNewIntent passes to replace, so the two must stay in
        // step.
        ScoreFragment scoreFragment = (ScoreFragment) fragmentManager.findFragmentByTag(ScoreFragment.class.getSimpleName());
        // Updates are dropped while the fragment is missing or not yet attached.
        if (scoreFragment != null && scoreFragment.isAdded()){
            scoreFragment.updateTotalScore(score, get, max);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.score_fragment_container,
                ScoreFragment.newInstance(), ScoreFragment.class.getSimpleName());
        // commit is asynchronous, so the new fragment may not be findable by tag until the
        // transaction runs.
        fragmentTransaction.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
