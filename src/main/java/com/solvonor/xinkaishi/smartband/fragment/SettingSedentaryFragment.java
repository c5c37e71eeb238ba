/*
 * Edits the band's sitting-reminder settings: an on/off switch, the reminder interval, and the
 * start and end times, all read from and written to the global wrist-strap settings. bindSettings
 * runs on start and on each connection change. It enables the items and attaches handlers only
 * while the band is connected, then refreshes every label from the stored values. Each handler
 * saves the changed setting through mListener and then calls setSedentary, which reads all four
 * stored values back and sends them to the band together, so the save has to come first. Times are
 * written as four-digit "HHmm" text.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerDialog;
import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerOkClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.HashMap;
import java.util.Locale;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SettingSedentaryFragment extends BandBaseFragment {
    private static final String TAG = "SettingSedentaryFragment";
    private ProfileMenuItem mSitNotificationEnable;
    private ProfileMenuItem mSitNotificationCycle;
    private ProfileMenuItem mSitNotificationStart;
    private ProfileMenuItem mSitNotificationEnd;
    private boolean isConnected;

    public static SettingSedentaryFragment newInstance() {
        return new SettingSedentaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_band_setting_sedentary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding on every start refreshes the labels and enabled state from the current global
        // settings.
        bindSettings();

    }

    private void findViews(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.layout_header_bind);
        // The title bar's left section acts like the system Back key.
        titleBar.getLeftSection().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                getActivity().onBackPressed();
            }
        });
        mSitNotificationEnable = (ProfileMenuItem) view.findViewById(R.id.sit_notification_enable);
        mSitNotificationCycle = (ProfileMenuItem) view.findViewById(R.id.sit_notification_cycle);
        mSitNotificationStart = (ProfileMenuItem) view.findViewById(R.id.sit_notification_start);
        mSitNotificationEnd = (ProfileMenuItem) view.findViewById(R.id.sit_notification_end);
    }

    /**
     * Handlers are attached only in the connected branch. The label refresh after it runs in both
     * cases, so the labels stay current while the items are disabled.
     */
    private void bindSettings() {
        isConnected = BandUtil.isConnected(getContext());
        Logging.d(TAG, "isConnected = " + isConnected);
        if (isConnected) {
            mSitNotificationEnable.setEnable(true);
            mSitNotificationCycle.setEnable(true);
            mSitNotificationStart.setEnable(true);
            mSitNotificationEnd.setEnable(true);
            mSitNotificationEnable.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Logs an analytics event with the new switch state before saving.
                    HashMap properties = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked));
                    KaishiApp.TrackerAllMixpanelEvent("Band: Setting SitNotification Switch", properties, "Band: Setting SitNotification Switch", properties);
                    if (mListener != null) {
                        SettingInfo features = Global.getWristStrapInfo().getSettingInfo("sedentarinessRemind");
                        // Saving comes before setSedentary, so the band receives the new enable
                        // flag along with the other three stored values.
                        mListener.saveSetting(features, isChecked);
                        setSedentary();
                    }
                }
            });
            mSitNotificationCycle.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    RemindDatePickerDialog.Builder builder = new RemindDatePickerDialog.Builder(getActivity());
                    SettingInfo cycle = Global.getWristStrapInfo().getSettingInfo("sedentarinessTime");
                    // Maps the stored minutes to the dialog's selected index: 30 to 1, 60 to 2 and
                    // 90 to 3. Any other value, such as 45, keeps the default of 1.
                    int time = SettingInfo.getInt(cycle);
                    int mSelectedIndex = 1;
                    if (time == 30) {
                        mSelectedIndex = 1;
                    } else if (time == 60) {
                        mSelectedIndex = 2;
                    } else if (time == 90) {
                        mSelectedIndex = 3;
                    }
                    RemindDatePickerDialog remindDatePickerDialog = builder.create(mSelectedIndex, R.array.sit_list);
                    remindDatePickerDialog.setOkClickListener(new RemindDatePickerOkClickListener() {
                        @Override
                        public void onSelected(int index) {
                            Logging.d(TAG, "onSelected index = " + index);
                            // Without a listener the picked interval is dropped: nothing is stored
                            // and the label stays unchanged.
                            if (mListener != null) {
                                SettingInfo cycleTime = Global.getWristStrapInfo().getSettingInfo("sedentarinessTime");
                                // Reverses the mapping above, so index 2 stores "60". An index
                                // outside 1 to 3 leaves the stored value as it was, but that value
                                // is still saved and sent to the band again.
                                if (index == 1) {
                                    cycleTime.value = "30";
                                } else if (index == 2) {
                                    cycleTime.value = "60";
                                } else if (index == 3) {
                                    cycleTime.value = "90";
                                }
                                mListener.saveSetting(cycleTime);
                                mSitNotificationCycle.setRightLabel(getString(R.string.x_minutes, Integer.valueOf(cycleTime.value)));
                                setSedentary();
                            }
                        }
                    });
                    remindDatePickerDialog.show();
                }
            });
            mSitNotificationStart.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    SettingInfo startTime = Global.getWristStrapInfo().getSettingInfo("sedentarinessStart");
                    TimePickerDialog startDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if (mListener != null) {
                                // Both parts are zero-padded to two digits, so the stored text is
                                // always four characters; 7:05 becomes "0705", which getHour and
                                // getMin split by position.
                                String hour = String.format(Locale.CHINA, "%02d", hourOfDay);
                                String min = String.format(Locale.CHINA, "%02d", minute);
                                SettingInfo startTime = Global.getWristStrapInfo().getSettingInfo("sedentarinessStart");
                                startTime.value = hour + min;
                                mListener.saveSetting(startTime);
                                mSitNotificationStart.setRightLabel(BandUtil.formartTime(startTime.value));
                                setSedentary();
                            }
                        }
                    }, getHour(startTime.value), getMin(startTime.value), true);
                    startDialog.show();
                }
            });
            mSitNotificationEnd.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    // Follows the same flow as the start time, but reads and writes
                    // "sedentarinessEnd".
                    SettingInfo endTime = Global.getWristStrapInfo().getSettingInfo("sedentarinessEnd");
                    TimePickerDialog startDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if (mListener != null) {
                                String hour = String.format(Locale.CHINA, "%02d", hourOfDay);
                                String min = String.format(Locale.CHINA, "%02d", minute);
                                SettingInfo endTime = Global.getWristStrapInfo().getSettingInfo("sedentarinessEnd");
                                endTime.value = hour + min;
                                mListener.saveSetting(endTime);
                                mSitNotificationEnd.setRightLabel(BandUtil.formartTime(endTime.value));
                                setSedentary();
                            }
                        }
                    }, getHour(endTime.value), getMin(endTime.value), true);
                    startDialog.show();
                }
            });
        } else {
            mSitNotificationEnable.setEnable(false);
            mSitNotificationCycle.setEnable(false);
            mSitNotificationStart.setEnable(false);
            mSitNotificationEnd.setEnable(false);
        }

        WristStrapInfo strapInfo = Global.getWristStrapInfo();
        SettingInfo moreSettings = strapInfo.getSettingInfo("sedentarinessRemind");
        // When connected, the listener attached above is already in place, so this setChecked
        // calls it if the stored value differs from the switch's current state.
        mSitNotificationEnable.getSwitchCompat().setChecked(SettingInfo.getBoolean(moreSettings));
        SettingInfo cycle = strapInfo.getSettingInfo("sedentarinessTime");
        Logging.d(TAG, "time = " + cycle.value);
        // Integer.valueOf throws NumberFormatException if the stored interval is not whole-number
        // text.
        mSitNotificationCycle.setRightLabel(getString(R.string.x_minutes, Integer.valueOf(cycle.value)));

        SettingInfo startSetting = strapInfo.getSettingInfo("sedentarinessStart");
        mSitNotificationStart.setRightLabel(BandUtil.formartTime(startSetting.value));

        SettingInfo endSetting = strapInfo.getSettingInfo("sedentarinessEnd");
        mSitNotificationEnd.setRightLabel(BandUtil.formartTime(endSetting.value));
    }


    /**
     * Returns the first two characters as the hour, so "0930" gives 9. Null, empty or
     * one-character text gives 0. So does text whose first two characters do not parse as an
     * integer, because the exception is caught.
     */
    private int getHour(String timeStr) {
        try {
            if (!TextUtils.isEmpty(timeStr) && timeStr.length() >= 2) {
                String hour = timeStr.substring(0, 2);
                Logging.d(TAG, "HOUR = " + hour);
                return Integer.valueOf(hour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the last two characters as the minute, so both "0930" and "930" give 30. Text
     * shorter than two characters, or text that does not parse, returns 0.
     */
    private int getMin(String timeStr) {
        try {
            if (!TextUtils.isEmpty(timeStr) && timeStr.length() >= 2) {
                String min = timeStr.substring(timeStr.length() - 2, timeStr.length());
                Logging.d(TAG, "MIN = " + min);
                return Integer.valueOf(min);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onConnected() {
        // Connection changes rebind, so the items are enabled or disabled to match the band.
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
     * Sends the interval, start, end and enable flag to the band in one call, all read from the
     * global settings, so callers must save their change first. The enable flag is the remind
     * setting read as an int. Nothing happens when no listener is attached.
     */
    private void setSedentary() {
        if (mListener != null) {
            WristStrapInfo strapInfo = Global.getWristStrapInfo();
            int _long = SettingInfo.getInt(strapInfo.getSettingInfo("sedentarinessTime"));
            String start = strapInfo.getSettingInfo("sedentarinessStart").value;
            String end = strapInfo.getSettingInfo("sedentarinessEnd").value;
            int enable = SettingInfo.getInt(strapInfo.getSettingInfo("sedentarinessRemind"));
            mListener.setSedentary(_long, start, end, enable);
        }
    }
}
