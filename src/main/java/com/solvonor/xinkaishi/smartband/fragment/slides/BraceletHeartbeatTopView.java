/*
 * Top half of the heart-rate slide: shows the latest measured rate with its time and lets the user
 * start a new measurement on the band. A tap on the check button passes two gates, band connection
 * and the fragment's sync lock, before it asks the fragment to measure and plays a GIF animation.
 * The other public methods let a caller stop the animation, show a result or a failure, free the
 * GIF, and drive the syncing indicator through SyncingStatus.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.io.IOException;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("ViewConstructor")
@RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BraceletHeartbeatTopView extends LinearLayout implements SyncingStatus {

    private TextView checkBtn;
    private TextView lastTimeSync;
    private TextView heartbeatRecord;
    private GifImageView heartbeatAnim;
    /**
     * Decoded lazily on the first check and kept for reuse; it becomes null again after recycle.
     */
    private GifDrawable animDrawable;
    private View heartbeatFailed;

    private final MainBandFragment fragment;

    public BraceletHeartbeatTopView(Context context, MainBandFragment fragment) {
        super(context);
        this.fragment = fragment;
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_heartbeat_top, this, true);
        bindViews();
    }

    private void bindViews() {
        heartbeatRecord = (TextView) findViewById(R.id.heartbeat_record);
        lastTimeSync = (TextView) findViewById(R.id.heartbeat_last_sync);
        checkBtn = (TextView) findViewById(R.id.heartbeat_check_button);
        heartbeatAnim = (GifImageView) findViewById(R.id.heartbeat_check_anim);
        heartbeatFailed = findViewById(R.id.heartbeat_check_failed);

        checkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Band: HeartRate Test", "Band: HeartRate Test");
                if (BandUtil.isConnected(getContext())) {
                    // The lock lives in the fragment and is set before startCheckHeartRate, so a
                    // second tap while it is held gets the toast below instead of starting another
                    // check.
                    if (!fragment.getSyncLock()) {
                        fragment.setSyncLock(true);
                        fragment.startCheckHeartRate();
                    } else {
                        ToastUtil.show(getContext(), R.string.error_sync_lock, Toast.LENGTH_LONG);
                        // Returning here skips startAnim, so the animation plays only when this
                        // tap actually started a check.
                        return;
                    }
                    startAnim();
                } else {
                    ToastUtil.show(getContext(), R.string.band_setting_not_connect, Toast.LENGTH_LONG);
                }
            }
        });
    }


    private void startAnim() {
        if (animDrawable == null) {
            try {
                animDrawable = new GifDrawable(getResources(), R.drawable.heartbeat_check);
            } catch (IOException e) {
                // On a decode failure the error is only logged and the field stays null, so no
                // animation is shown this time and decoding is tried again on the next tap.
                Logging.e(e.getMessage());
            }
        }
        if (animDrawable != null) {
            heartbeatAnim.setImageDrawable(animDrawable);
            heartbeatAnim.setVisibility(VISIBLE);
            animDrawable.start();
        }
    }

    public void stopAnim() {
        if (animDrawable != null) {
            animDrawable.stop();
            heartbeatAnim.setVisibility(GONE);
        }
    }

    public void recycle() {
        if (animDrawable != null) {
            // The drawable is detached from the image view before it is recycled, and the field is
            // cleared so the next startAnim decodes a fresh copy.
            heartbeatAnim.setImageDrawable(null);
            animDrawable.recycle();
            animDrawable = null;
        }
    }

    public void refresh(HeartRate heartRate) {
        // A reading with a time of zero or less counts as empty and leaves the previous text in
        // place. Otherwise the time is read as epoch milliseconds and shown as a 24-hour hour and
        // minute, for example 14:05.
        if (heartRate.time > 0) {
            heartbeatRecord.setText(String.valueOf(heartRate.rate));
            String lastTimeSyncVal = DateUtil.getFormatDate(new Date(heartRate.time), "HH:mm");
            lastTimeSync.setText(getContext().getString(R.string.last_time_sync, lastTimeSyncVal));
        }
    }

    public void showFailedView(boolean visible) {
        Util.displayView(heartbeatFailed, visible);
    }


    @Override
    public void updateSyncingStatus(boolean isSyncing) {
        // The syncing view is looked up on every call rather than cached. It must exist in the
        // inflated layout, because findViewById returns null otherwise and setIsSyncing would
        // throw.
        BraceletSyncingView braceletSyncingView = (BraceletSyncingView) findViewById(R.id.syncing_view);
        braceletSyncingView.setIsSyncing(isSyncing);
    }
}
