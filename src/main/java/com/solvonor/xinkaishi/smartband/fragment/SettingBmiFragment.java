/*
 * Shows the stored height, weight and computed BMI from the global wrist-strap settings, and lets
 * the user change height or weight on a ruler screen while the band is connected. bindSettings
 * runs on every start and on each connection change: it enables or disables the two items and
 * refreshes the labels. A click records the key being edited in mSelectItem and then opens the
 * ruler. onValueSelect later uses that key to store the picked value, push both numbers to the
 * band through mListener and redraw the BMI.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.healthycheck.RulerFragment;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SettingBmiFragment extends BandBaseFragment {
    private static final String TAG = "SettingBmiFragment";
    private TextView mBmiValue;
    private ProfileMenuItem mBmiHeight;
    private ProfileMenuItem mBmiWeight;
    /**
     * Key of the item being edited, "bmiHeight" or "bmiWeight". It is set on click before the
     * ruler opens, and onValueSelect reads it to decide which setting gets the value. It stays
     * null until the first click.
     */
    private String mSelectItem;
    /**
     * Connection state captured by the latest bindSettings call.
     */
    private boolean isConnected;

    public static SettingBmiFragment newInstance() {
        return new SettingBmiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_band_setting_bmi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding on each start refreshes the labels and enabled state from the current global
        // settings.
        bindSettings();
    }

    private void findViews(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header_bind);
        titleBar.getLeftSection().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                getActivity().onBackPressed();
            }
        });
        mBmiValue = (TextView) view.findViewById(R.id.bmi_value);
        mBmiHeight = (ProfileMenuItem) view.findViewById(R.id.bmi_height);
        mBmiWeight = (ProfileMenuItem) view.findViewById(R.id.bmi_weight);
    }

    /**
     * Click handlers are attached only in the connected branch. The label and BMI refresh after
     * the branch runs in both cases, so the values stay visible while the items are disabled.
     */
    public void bindSettings() {
        isConnected = BandUtil.isConnected(getContext());
        Logging.d(TAG, "isConnected = " + isConnected);
        if (isConnected) {
            mBmiHeight.setEnable(true);
            mBmiWeight.setEnable(true);

            mBmiHeight.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    mSelectItem = "bmiHeight";
                    // The stored height is parsed as a float and passed, with the context, to
                    // build the ruler's display info.
                    rulerClicked(HealthyDisplayInfo.getHeightInfo(getContext(), SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo(mSelectItem))));
                }
            });
            mBmiWeight.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    mSelectItem = "bmiWeight";
                    rulerClicked(HealthyDisplayInfo.getWeightInfo(getContext(), SettingInfo.getFloat(Global.getWristStrapInfo().getSettingInfo(mSelectItem))));
                }
            });
        } else {
            mBmiHeight.setEnable(false);
            mBmiWeight.setEnable(false);
        }
        // Labels show the stored text unchanged with the unit string appended, so a stored "163.5"
        // reads as 163.5 followed by the centimetre unit.
        mBmiValue.setText(SettingInfo.getBmi());
        WristStrapInfo strapInfo = Global.getWristStrapInfo();
        SettingInfo heightInfo = strapInfo.getSettingInfo("bmiHeight");
        mBmiHeight.setRightLabel(heightInfo.value + getString(R.string.unit_cm_ch));
        SettingInfo weightInfo = strapInfo.getSettingInfo("bmiWeight");
        mBmiWeight.setRightLabel(weightInfo.value + getString(R.string.unit_kg_ch));
    }

    /**
     * Receives the value picked on the ruler. It updates the matching label, stores the new value
     * and saves it, pushes height and weight to the band, then redraws the BMI. If mSelectItem
     * matches neither key, nothing is saved.
     */
    public void onValueSelect(float value) {
        SettingInfo settingInfo = null;
        if ("bmiHeight".equals(mSelectItem)) {
            settingInfo = Global.getWristStrapInfo().getSettingInfo("bmiHeight");
            // The label shows the float as Java prints it, so 170 picked on the ruler reads as
            // 170.0.
            mBmiHeight.setRightLabel(value + getString(R.string.unit_cm_ch));
        } else if ("bmiWeight".equals(mSelectItem)) {
            settingInfo = Global.getWristStrapInfo().getSettingInfo("bmiWeight");
            mBmiWeight.setRightLabel(value + getString(R.string.unit_kg_ch));

        }
        if (settingInfo != null) {
            settingInfo.value = String.valueOf(value);
            if (mListener != null) {
                mListener.saveSetting(settingInfo);
            }
            // syncWeightAndHeight reads both values from the global settings, so it runs once the
            // new value is saved there.
            syncWeightAndHeight();
            mBmiValue.setText(SettingInfo.getBmi());
        }
    }

    /**
     * Sends both values to the band as whole numbers, rounded from the stored float text (for
     * example "163.5"). It does nothing when no listener is attached.
     */
    private void syncWeightAndHeight() {
        if (mListener != null) {
            Logging.d(TAG, "syncWeightAndHeight");
            WristStrapInfo strapInfo = Global.getWristStrapInfo();
            // Math.round on the parsed floats turns "163.5" into 164 and "62.4" into 62.
            int _height = Math.round(SettingInfo.getFloat(strapInfo.getSettingInfo("bmiHeight")));
            int _weight = Math.round(SettingInfo.getFloat(strapInfo.getSettingInfo("bmiWeight")));
            mListener.setBandWeightAndHeight(_height, _weight);
        }
    }

    /**
     * Adds the ruler screen over fragment_container instead of replacing this one. The transaction
     * goes on the back stack, so Back removes the ruler and this screen shows again.
     */
    public void rulerClicked(HealthyDisplayInfo healthyDisplayInfo) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container, RulerFragment
                        .newInstance(healthyDisplayInfo), RulerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onConnected() {
        // Each connection callback rebinds, so the items' enabled state follows the band.
        bindSettings();
    }

    @Override
    public void onDisConnected() {
        bindSettings();

    }

    @Override
    public void onAutoConnecting() {
        bindSettings();
    }
}
