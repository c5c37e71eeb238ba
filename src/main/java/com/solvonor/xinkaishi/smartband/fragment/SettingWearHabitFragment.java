/*
 * Shows the band's lift-wrist setting as an on/off switch and a left/right hand row, and sends
 * changes to the band through mListener. bindSettings runs on onStart and again on every connect,
 * disconnect and auto-connect callback, so the rows' enabled state follows the live connection.
 * Both rows read and write the shared SettingInfo entries "liftWrist" and "liftWristHand" held by
 * Global.getWristStrapInfo(). Each user change ends with tractEvent reporting the resulting state.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixdevia.corn.blelab.BLEContentProvider;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerDialog;
import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerOkClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.HashMap;

@RequiresApi(api = 18)
public class SettingWearHabitFragment extends BandBaseFragment {

    private static final String TAG = "WearHabitFragment";

    private ProfileMenuItem mWearHabitEnable;
    private ProfileMenuItem mWearHabitHand;

    /**
     * Connection state captured at the last bindSettings call, used later in that call to decide
     * whether the hand row may be enabled.
     */
    private boolean isConnected;

    public static SettingWearHabitFragment newInstance() {
        return new SettingWearHabitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_band_setting_wear_habit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        bindSettings();
    }


    /**
     * Must run before bindSettings, which dereferences both rows; onViewCreated comes before
     * onStart in the fragment lifecycle, so that order holds.
     */
    private void findViews(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header_bind);
        titleBar.getLeftSection().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                getActivity().onBackPressed();
            }
        });

        mWearHabitEnable = (ProfileMenuItem) view.findViewById(R.id.wear_habit_enable);
        mWearHabitHand = (ProfileMenuItem) view.findViewById(R.id.wear_habit_hand);
    }

    /**
     * Listeners are installed only while connected. The switch state and hand label are refreshed
     * from the stored settings in either case.
     */
    private void bindSettings() {
        isConnected = BandUtil.isConnected(getContext());
        Logging.d(TAG, "isConnected = " + isConnected);
        if (isConnected) {
            mWearHabitEnable.setEnable(true);
            mWearHabitHand.setEnable(true);

            // Replaces any listener set by an earlier bindSettings call, so repeated rebinding
            // does not stack handlers.
            mWearHabitEnable.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // With no listener, nothing is saved or sent to the band, but tractEvent below
                    // still runs and reports the stored values.
                    if (mListener != null) {

                        WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
                        SettingInfo info = wristStrapInfo.getSettingInfo("liftWrist");

                        //保存设置
                        mListener.saveSetting(info, isChecked);

                        // Turning on resends the stored hand so the band detects on that side
                        // again. Turning off sends HANDUP_CLOSE instead and leaves the stored hand
                        // as it was.
                        if (isChecked) {
                            SettingInfo habitInfo = wristStrapInfo.getSettingInfo("liftWristHand");//手环主动检测习惯
                            mListener.setBandHand(SettingInfo.getInt(habitInfo));
                        } else {
                            mListener.setBandHand(BLEContentProvider.HANDUP_CLOSE);
                        }

                        //置灰习惯行
                        mWearHabitHand.setEnable(isChecked);
                    }

                    tractEvent();
                }
            });


            mWearHabitHand.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    SettingInfo settingInfo = Global.getWristStrapInfo().getSettingInfo("liftWristHand");
                    int hand = SettingInfo.getInt(settingInfo);
                    // Maps the stored hand to a dialog position: HANDUP_LEFT gives 1, HANDUP_RIGHT
                    // gives 2, and any other value falls back to 1.
                    int selectType = 1;
                    if (hand == BLEContentProvider.HANDUP_LEFT) {
                        selectType = 1;
                    } else if (hand == BLEContentProvider.HANDUP_RIGHT) {
                        selectType = 2;
                    }
                    RemindDatePickerDialog dialog = new RemindDatePickerDialog.Builder(getActivity()).create(selectType, R.array.habit_list);
                    dialog.setOkClickListener(new RemindDatePickerOkClickListener() {
                        @Override
                        public void onSelected(int index) {
                            Logging.d(TAG, "onSelected index = " + index);
                            if (mListener != null) {
                                SettingInfo info = Global.getWristStrapInfo().getSettingInfo("liftWristHand");
                                // Index 1 writes HANDUP_LEFT and index 2 writes HANDUP_RIGHT. Any
                                // other index leaves info.value unchanged, but it is still saved
                                // and resent below.
                                if (index == 1) {
                                    info.value = String.valueOf(BLEContentProvider.HANDUP_LEFT);
                                } else if (index == 2) {
                                    info.value = String.valueOf(BLEContentProvider.HANDUP_RIGHT);
                                }
                                // The shared SettingInfo is mutated before it is read back, so the
                                // band receives the hand just chosen.
                                mListener.saveSetting(info);
                                mListener.setBandHand(SettingInfo.getInt(info));

                                int hand = SettingInfo.getInt(info);
                                //刷新控件
                                if (hand == BLEContentProvider.HANDUP_LEFT) {
                                    mWearHabitHand.setRightLabel(getResources().getString(R.string.band_setting_wear_habit_hand_left));
                                } else if (hand == BLEContentProvider.HANDUP_RIGHT) {
                                    mWearHabitHand.setRightLabel(getResources().getString(R.string.band_setting_wear_habit_hand_right));
                                }
                                tractEvent();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            mWearHabitEnable.setEnable(false);
            mWearHabitHand.setEnable(false);
        }

        //设置UI
        WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
        SettingInfo info = wristStrapInfo.getSettingInfo("liftWrist");
        boolean isChecked = SettingInfo.getBoolean(info);
        // Once a listener has been installed, setChecked calls it whenever the stored value
        // differs from the switch's current state, which saves, sends to the band and tracks as if
        // the user had toggled it.
        mWearHabitEnable.getSwitchCompat().setChecked(isChecked);

        // The hand row is enabled only while the band is connected and the switch is on.
        mWearHabitHand.setEnable(isConnected && isChecked);

        SettingInfo settingInfo = wristStrapInfo.getSettingInfo("liftWristHand");
        int hand = SettingInfo.getInt(settingInfo);
        // Only left and right update the label; any other stored value keeps whatever label the
        // row already shows.
        if (hand == BLEContentProvider.HANDUP_LEFT) {
            mWearHabitHand.setRightLabel(getResources().getString(R.string.band_setting_wear_habit_hand_left));
        } else if (hand == BLEContentProvider.HANDUP_RIGHT) {
            mWearHabitHand.setRightLabel(getResources().getString(R.string.band_setting_wear_habit_hand_right));
        }

    }

    /**
     * Each connection callback rebinds so the rows' enabled state and listeners match the new
     * connection state.
     */
    @Override
    public void onConnected() {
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

    /**
     * Sends one analytics event with "state" set to the stored switch value and "type" set to left
     * or right; a hand value that is neither omits "type". It reads the settings back from Global
     * instead of taking them as arguments, so it reports whatever the shared objects hold when
     * called.
     */
    private void tractEvent() {
        HashMap<String, Object> hashMap = MPHashMap.buildHashMap();
        SettingInfo info = Global.getWristStrapInfo().getSettingInfo("liftWrist");
        hashMap.put("state", SettingInfo.getBoolean(info));

        SettingInfo settingInfo = Global.getWristStrapInfo().getSettingInfo("liftWristHand");
        int hand = SettingInfo.getInt(settingInfo);
        Logging.d(TAG, "hand = " + hand);
        if (hand == BLEContentProvider.HANDUP_LEFT) {
            hashMap.put("type", "left");
        } else if (hand == BLEContentProvider.HANDUP_RIGHT) {
            hashMap.put("type", "right");
        }
        KaishiApp.TrackerAllMixpanelEvent("Band: Setting WearHabitHand Switch","Band: Setting WearHabitHand Switch",hashMap);

    }

}
