/*
 * Shows the header above the sleep pages for one SleepInfoEachDay: the start and end clock times,
 * total sleep split into hours and minutes, and the time of the last sync. refresh fills those
 * texts and then calls updateProgress. updateSyncingStatus passes the syncing flag on to a child
 * view. Views are found once in the constructor, so refresh can be called right after
 * construction.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.progress.BraceletProgressView;
import com.solvonor.xinkaishi.smartband.bean.SleepInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.util.DateUtil;

import java.util.Date;

/**
 * showing the top part of viewPager
 */
public class BraceletSleepTopView extends LinearLayout implements SyncingStatus {
    private BraceletProgressView mBraceletProgressView;
    private TextView mSleepSyncTime, mSleepHourTime, mSleepMinuteTime, mSleepStartTime, mSleepEndTime;
    /**
     * Last non-null value passed to refresh; a null call leaves both this field and the texts
     * unchanged.
     */
    private SleepInfoEachDay mSleepInfoEachDay;
    private final MainBandFragment fragment;

    public BraceletSleepTopView(Context context, MainBandFragment fragment) {
        super(context);
        this.fragment = fragment;
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_sleep_top, this, true);
        findViews();
    }

    public void findViews() {
        mBraceletProgressView = (BraceletProgressView) findViewById(R.id.steps_record_circle);

        mSleepSyncTime = (TextView) findViewById(R.id.sleep_sync_time);
        mSleepHourTime = (TextView) findViewById(R.id.sleep_hour_time);
        mSleepMinuteTime = (TextView) findViewById(R.id.sleep_minute_time);
        mSleepStartTime = (TextView) findViewById(R.id.sleep_start_time);
        mSleepEndTime = (TextView) findViewById(R.id.sleep_end_time);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Binding to Views
    //////////////////////////////////////////////////////////////////////////
    public void refresh(SleepInfoEachDay sleepInfoEachDay) {
        if (sleepInfoEachDay != null) {
            mSleepInfoEachDay = sleepInfoEachDay;
            // A begin or end time of 0 counts as unknown and is shown as "--:--" in the same text
            // template.
            if (sleepInfoEachDay.beginTime != 0) {
                String start = DateUtil.getFormatDate(new Date(sleepInfoEachDay.beginTime), "HH:mm");
                mSleepStartTime.setText(getResources().getString(R.string.sleep_top_start_time, start));
            } else {
                mSleepStartTime.setText(getResources().getString(R.string.sleep_top_start_time, "--:--"));
            }
            if (sleepInfoEachDay.endTime != 0) {
                String end = DateUtil.getFormatDate(new Date(sleepInfoEachDay.endTime), "HH:mm");
                mSleepEndTime.setText(getResources().getString(R.string.sleep_top_end_time, end));
            } else {
                mSleepEndTime.setText(getResources().getString(R.string.sleep_top_end_time, "--:--"));
            }
            // DateUtil splits the total minutes into the hour and minute numbers shown in the two
            // fields.
            int totalHour = DateUtil.getHour(sleepInfoEachDay.totleTimes);
            int totalMinute = DateUtil.getMinute(sleepInfoEachDay.totleTimes);
            mSleepHourTime.setText(String.valueOf(totalHour));
            mSleepMinuteTime.setText(String.valueOf(totalMinute));
            // The sync label shows the clock time when refresh runs, not a time taken from the
            // data.
            mSleepSyncTime.setText(getResources().getString(R.string.last_time_sync,  DateUtil.getFormatDate(new Date(), "HH:mm")));
            updateProgress();
        }
    }

    /**
     * Its body is empty here; refresh calls it after every non-null update.
     */
    public void updateProgress() {
    }

    @Override
    public void updateSyncingStatus(boolean isSyncing) {
        // Looks up the syncing view on every call; the layout must contain R.id.syncing_view as a
        // BraceletSyncingView, or this cast fails.
        BraceletSyncingView braceletSyncingView = (BraceletSyncingView) findViewById(R.id.syncing_view);
        braceletSyncingView.setIsSyncing(isSyncing);
    }
}
