/*
 * Header that shows today's step count against the stored step target as a percentage, in text and
 * on a progress ring. It also holds an icon that opens the running screen and a syncing indicator.
 * updateSteps stores the count and then recomputes the percentage; updateProgress can be called
 * alone to re-read the target after it changes.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.progress.BraceletProgressView;
import com.solvonor.xinkaishi.smartband.activity.SportsRunActivity;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.util.Global;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BraceletStepsTopView extends LinearLayout implements SyncingStatus {
    private final BraceletProgressView stepsRecordCircle;
    private final TextView stepsRecordTv;
    private final TextView stepsRecordProgressTv;
    private final ImageView running;
    private int steps;
    private final MainBandFragment fragment;

    public BraceletStepsTopView(final Context context, MainBandFragment fragment) {
        super(context);
        this.fragment = fragment;
        LayoutInflater.from(context)
                .inflate(R.layout.view_bracelet_steps_top, this, true);

        stepsRecordCircle = (BraceletProgressView) findViewById(R.id.steps_record_circle);
        stepsRecordTv = (TextView) findViewById(R.id.steps_record_steps);
        stepsRecordProgressTv = (TextView) findViewById(R.id.steps_record_progress);
        running = (ImageView) findViewById(R.id.running);
        running.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Tapping the running icon starts SportsRunActivity from the given context.
                context.startActivity(new Intent(context, SportsRunActivity.class));
            }
        });
    }

    public void updateSteps(int steps) {
        this.steps = steps;
        stepsRecordTv.setText(String.valueOf(steps));

        updateProgress();
    }

    public void updateProgress() {
        // The target is read from the targetStep setting on every call and parsed as an integer,
        // so a non-numeric value throws NumberFormatException.
        int targetSteps = Integer.valueOf(Global.getWristStrapInfo().getSettingInfo("targetStep").value);
        // The percentage is truncated toward zero: 4,567 of 10,000 gives 45, and counts past the
        // target go above 100, e.g. 12,000 gives 120.
        int progress = (int)((float)this.steps / (float)targetSteps * 100);
        stepsRecordProgressTv.setText(getContext().getString(R.string.steps_record_progress, progress));
        stepsRecordCircle.setValue(progress);
    }

    @Override
    public void updateSyncingStatus(boolean isSyncing) {
        // The syncing view is looked up in the inflated layout on each call rather than kept in a
        // field.
        BraceletSyncingView braceletSyncingView = (BraceletSyncingView) findViewById(R.id.syncing_view);
        braceletSyncingView.setIsSyncing(isSyncing);
    }
}
