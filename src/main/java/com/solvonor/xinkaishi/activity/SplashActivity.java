package com.solvonor.xinkaishi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvonor.xinkaishi.activity.ad.FullscreenAdActivity;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.introduction.IntroActivity;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.IntentExtra;

/**
 * Launcher: the intro on first run, else the cached splash ad, else the first page that
 * ActionDomain picks. Extras of a cold-start push travel on to the next screen. It stays at the
 * root of the task: the login success and the exit paths come back to it with CLEAR_TOP, and
 * started with extra_exit_flag it only closes, ending the task. When the screen above it closes
 * by itself (the life-stage chooser once the stage is saved), it opens the first page again.
 */
public class SplashActivity extends KaishiActivity {

    public static boolean STARTED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the exit flag it closes at once and clears STARTED; nothing else is started.
        if (getIntent().getBooleanExtra(IntentExtra.EXTRA_EXIT_FLAG, false)) {
            STARTED = false;
            finish();
            return;
        }
        STARTED = true;

        Intent next;
        // A read intro version of 0 means the intro has not been read yet.
        if (Global.getReadIntroVersionCode() == 0) {
            next = new Intent(this, IntroActivity.class);
        } else if (ActivityInfo.getValidInfo(Global.getAds().fullScreen) != null) {
            next = new Intent(this, FullscreenAdActivity.class);
        } else {
            next = ActionDomain.getFirstPageAction(this);
        }
        // Extras, such as those of a cold-start push, travel on to whichever screen comes next.
        if (getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time this screen comes back from stopped, so the first page opens again.
        startActivity(ActionDomain.getFirstPageAction(this));
    }
}
