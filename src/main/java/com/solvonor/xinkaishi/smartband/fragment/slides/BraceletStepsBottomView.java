/*
 * Bottom panel of the band's main screen: shows distance and calories derived from a step count,
 * the daily step target, and buttons that forward to MainBandFragment. Both buttons log an
 * analytics event before delegating to the fragment. Tapping the target text opens
 * StepRulerFragment on top of the current screen. The hosting Context must be a KaishiActivity,
 * because rulerClicked casts it to reach the fragment manager.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.smartband.fragment.StepRulerFragment;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;

@SuppressLint("ViewConstructor")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BraceletStepsBottomView extends FrameLayout{

    private final Space space;
    private final TextView donateStepsBtn;
    private final TextView targetSteps;
    private final TextView distanceTv;
    private final TextView caloriesTv;
    private final TextView stepsDetailBtn;

    public BraceletStepsBottomView(Context context, final MainBandFragment fragment){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_steps_bottom, this, true);
        space = (Space) findViewById(R.id.space);
        donateStepsBtn = (TextView) findViewById(R.id.donate_steps);
        targetSteps = (TextView) findViewById(R.id.target_steps);
        this.distanceTv = (TextView) findViewById(R.id.left_distance);
        this.caloriesTv = (TextView) findViewById(R.id.right_calories);
        this.stepsDetailBtn = (TextView) findViewById(R.id.steps_detail);
        stepsDetailBtn.setOnClickListener(new ThrottleClickListener(){

            @Override
            public void click(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Band: Step Detail","Band: Step\u00a0Detail");
                fragment.onStepsDetailClicked();
            }
        });
        donateStepsBtn.setOnClickListener(new ThrottleClickListener(){

            @Override
            public void click(View v){
                KaishiApp.TrackerAllMixpanelEvent("Band: Step Donate","Band: Step Donate");
                fragment.onDonateSteps();
            }
        });
        // Reads the same "targetStep" setting as a float, wraps it into a HealthyDisplayInfo and
        // opens the ruler editor with it.
        targetSteps.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                rulerClicked(HealthyDisplayInfo.getStepInfo(getContext(),
                        SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo("targetStep"))));
            }
        });
        // Fills the target text right away, so the setting must already exist when the view is
        // built.
        setTargetSteps();
    }

    /**
     * The spacer follows the donate button's visibility, so hiding the button also removes the gap
     * beside it.
     */
    public void showsmileAction(boolean show) {
        donateStepsBtn.setVisibility(show? VISIBLE : GONE);
        if(show){
            space.setVisibility(VISIBLE);
        }
        else{
            space.setVisibility(GONE);
        }
    }

    /**
     * Height is truncated to int before the distance calculations; weight keeps its fraction.
     */
    public void updateSteps(int stepCount){
        int height = (int) BandUtil.getHeight();
        float weight = BandUtil.getWeight();
        if(stepCount > 0){
            // The formatted distance is for display only; the calorie below is computed from the
            // unformatted distance, so display rounding does not feed into it.
            float startDistance = BandUtil.getDistanceByStepFormatted(stepCount, height);
            distanceTv.setText(String.valueOf(startDistance));

            float distance = BandUtil.getDistanceByStep(stepCount, height);
            float calorie = BandUtil.getCalorieFormatted(weight, distance);
            caloriesTv.setText(String.valueOf(calorie));
        }
        else{
            // Zero or negative counts skip the BandUtil calculations and show fixed zero strings.
            distanceTv.setText("0.0");
            caloriesTv.setText("0.0");
        }
        // Re-reads the target each time, so a changed target shows up on the next step update.
        setTargetSteps();;
    }

    private void setTargetSteps(){
        // Parses the setting as an integer; a non-integer value makes Integer.valueOf throw
        // NumberFormatException.
        int targetStepCount = Integer.valueOf(Global.getWristStrapInfo().getSettingInfo("targetStep").value);
        targetSteps.setText( getResources().getString(R.string.target_step_display, targetStepCount) );
    }

    /**
     * Adds the ruler fragment over fragment_container instead of replacing it and pushes it onto
     * the back stack, so Back removes it; it is tagged with the class's simple name.
     */
    public void rulerClicked(HealthyDisplayInfo ruler){
        KaishiApp.TrackerAllMixpanelEvent("Band: StepTarget","Band: StepTarget");
        ((KaishiActivity)getContext()).getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container, StepRulerFragment.newInstance(ruler), StepRulerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }
}
