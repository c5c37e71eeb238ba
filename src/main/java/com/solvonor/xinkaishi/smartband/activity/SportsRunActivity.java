package com.solvonor.xinkaishi.smartband.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.smartband.fragment.SportsRunFragment;
import com.solvonor.xinkaishi.util.Global;

/**
 * Outdoor run screen: hosts SportsRunFragment in mContainer, where the fragment also swaps in the
 * run history.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SportsRunActivity extends KaishiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_run);
        // Only on first creation. After recreation the FragmentManager restores the fragment under
        // the same tag, and replacing it again would drop the restored fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mContainer, SportsRunFragment.newInstance(), SportsRunFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Back leaves the run history first; during a run (sport status other than "0") it asks, as the
     * title bar's back does, whether to stop and save the run.
     */
    @Override
    public void onBackPressed() {
        // Back stack entries are the run history the fragment swapped in, so those are popped
        // before asking about the run.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Found by the tag given in onCreate; the two must stay the same.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SportsRunFragment.class.getSimpleName());
        if (fragment instanceof SportsRunFragment && fragment.isAdded() && !"0".equals(Global.getSportCurrentStatus())) {
            ((SportsRunFragment) fragment).finishSport();
        } else {
            super.onBackPressed();
        }
    }
}
