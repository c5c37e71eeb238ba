/*
 * Bottom half of the sleep slide: shows the deep, light and awake durations for one day, each
 * split into an hour field and a minute field, plus the user's sleep target. Tapping the target
 * opens a SleepRulerFragment over the current activity, seeded from the stored target setting.
 * Tapping the detail control is passed to the MainBandFragment. Callers supply a day's data
 * through refresh and can call setTargetSleep again to redraw the target after the setting
 * changes.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.SleepInfoEachDay;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.smartband.fragment.SleepRulerFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

@SuppressLint("ViewConstructor")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BraceletSleepBottomView extends FrameLayout {
    /**
     * There is an hour field and a minute field for each of the three sleep phases, and refresh
     * fills all six together.
     */
    private TextView mSleepDeepTimeHour, mSleepDeepTimeMinute, mSleepLightTimeHour
            , mSleepLightTimeMinute, mSleepWakeTimeHour, mSleepWakeTimeMinute, mSleepDetail;
    private TextView targetSleep;

    public BraceletSleepBottomView(Context context, MainBandFragment fragment) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_sleep_bottom, this, true);
        targetSleep = (TextView) findViewById(R.id.target_sleep);
        targetSleep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored target setting is read at tap time, converted with
                // SettingInfo.getFloat, and turned into the display info that the ruler screen
                // starts from.
                rulerClicked(HealthyDisplayInfo.getSleepInfo(getContext(), SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo("targetSleep"))));
            }
        });


        mSleepDeepTimeHour = (TextView) findViewById(R.id.sleep_deep_time_hour);
        mSleepDeepTimeMinute = (TextView) findViewById(R.id.sleep_deep_time_minute);
        mSleepLightTimeHour = (TextView) findViewById(R.id.sleep_light_time_hour);
        mSleepLightTimeMinute = (TextView) findViewById(R.id.sleep_light_time_minute);
        mSleepWakeTimeHour = (TextView) findViewById(R.id.sleep_wake_time_hour);
        mSleepWakeTimeMinute = (TextView) findViewById(R.id.sleep_wake_time_minute);
        mSleepDetail = (TextView) findViewById(R.id.sleep_detail);
        mSleepDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onSleepDetailClicked();
            }
        });
        // This is called last so that targetSleep is already bound when its text is set.
        setTargetSleep();
    }

    public void setTargetSleep() {
        // The stored target must be a whole-number string, since Integer.valueOf throws
        // NumberFormatException for anything else, such as 7.5. The click handler above reads the
        // same setting as a float instead.
        int targetStep = Integer.valueOf(Global.getWristStrapInfo().getSettingInfo("targetSleep").value);
        targetSleep.setText(getResources().getString(R.string.target_sleep, BandUtil.fomartSleepTime(getResources(), targetStep)));
    }

    /**
     * Every field is overwritten on each call, and each phase duration goes through the same pair
     * of DateUtil calls for its hour and minute parts.
     */
    public void refresh(@NonNull SleepInfoEachDay sleepInfoEachDay) {
        mSleepDeepTimeHour.setText(DateUtil.getHourString(sleepInfoEachDay.deepTimes));
        mSleepDeepTimeMinute.setText(DateUtil.getMinuteSting(sleepInfoEachDay.deepTimes));
        mSleepLightTimeHour.setText(DateUtil.getHourString(sleepInfoEachDay.lightTimes));
        mSleepLightTimeMinute.setText(DateUtil.getMinuteSting(sleepInfoEachDay.lightTimes));
        mSleepWakeTimeHour.setText(DateUtil.getHourString(sleepInfoEachDay.wakeTimes));
        mSleepWakeTimeMinute.setText(DateUtil.getMinuteSting(sleepInfoEachDay.wakeTimes));
    }

    public void rulerClicked(HealthyDisplayInfo healthyDisplayInfo) {
        // getContext must return a KaishiActivity or the cast below throws ClassCastException. The
        // ruler fragment is added on top of fragment_container rather than replacing its content,
        // and the back stack entry lets Back remove it again.
        KaishiApp.TrackerAllMixpanelEvent("Band: SleepTarget", "Band: SleepTarget");
        ((KaishiActivity) getContext()).getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container, SleepRulerFragment.newInstance(healthyDisplayInfo), SleepRulerFragment.class.getSimpleName()).addToBackStack(null).commit();
    }

}
