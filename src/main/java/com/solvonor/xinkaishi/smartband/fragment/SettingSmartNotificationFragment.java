/*
 * Shows two message-reminder switches, stored under "msgWechatRemind" and "msgQQRemind" in the
 * global wrist-strap settings, and saves each toggle through mListener. The switches depend on the
 * app having notification-listener access. When access is missing, onViewCreated asks for it with
 * a dialog whose confirm button opens the system settings screen and sets checkNotification. When
 * the fragment starts again with that flag set, onStart clears it and leaves the screen if access
 * is still off. Cancelling the dialog leaves at once. bindSettings, called from onViewCreated,
 * enables the switches only while the band is connected.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.util.NotificationListenerUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;

import java.util.HashMap;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SettingSmartNotificationFragment extends BandBaseFragment {
    public static final String TAG = "SettingSmartNotificationFragment";
    ProfileMenuItem wechat_notification_enable;
    ProfileMenuItem qq_notification_enable;
    /**
     * True only between a successful launch of the settings screen and the next onStart, which
     * consumes it.
     */
    private boolean checkNotification;
    private boolean isConnected;

    public static SettingSmartNotificationFragment newInstance() {

        return new SettingSmartNotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_band_setting_smart_notification, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        bindSettings();
        // The permission check runs after bindSettings, so the switches are already filled in
        // behind the dialog.
        final boolean isMsgPremissonEnable = NotificationListenerUtil.isEnabled(getContext());
        if (!isMsgPremissonEnable) {
            // The dialog is cancelable, so dismissing it with Back closes only the dialog. The
            // screen stays open and checkNotification stays unset.
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.band_setting_sms_notification_alert)
                    .setTitle(R.string.prompt)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setCancelable(true)
                    .setPositiveButton(R.string.confirm_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // If starting the settings activity throws, the catch keeps
                                    // the flag false and a toast reports the failure instead.
                                    try {
                                        getContext().startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                        checkNotification = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        checkNotification = false;
                                        ToastUtil.showLong(getContext(), R.string.open_fail);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining closes the screen, which matches onStart leaving
                                    // when access is still missing.
                                    getActivity().onBackPressed();
                                }
                            }
                    )
                    .create()
                    .show();
        }
    }

    private void findViews(View view) {
        wechat_notification_enable = (ProfileMenuItem) view.findViewById(R.id.wechat_notification_enable);
        qq_notification_enable = (ProfileMenuItem) view.findViewById(R.id.qq_notification_enable);

    }

    @Override
    public void onStart() {
        Logging.d(TAG, "onStart");
        super.onStart();
        // Runs only on the first start after the settings screen was opened from the dialog. The
        // flag is reset first, so later starts skip the check.
        if (checkNotification) {
            checkNotification = false;
            final boolean isMsgPremissonEnable = NotificationListenerUtil.isEnabled(getContext());
            if (!isMsgPremissonEnable) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Sets each switch from its stored value and enables both only while connected. It then
     * attaches listeners that log an analytics event and save the new state.
     */
    public void bindSettings() {
        isConnected = BandUtil.isConnected(getContext());
        Logging.d(TAG, "isConnected = " + isConnected);
        WristStrapInfo strapInfo = Global.getWristStrapInfo();
        SettingInfo wechatSettings = strapInfo.getSettingInfo("msgWechatRemind");
        wechat_notification_enable.getSwitchCompat().setChecked(SettingInfo.getBoolean(wechatSettings));

        SettingInfo qqSettings = strapInfo.getSettingInfo("msgQQRemind");
        qq_notification_enable.getSwitchCompat().setChecked(SettingInfo.getBoolean(qqSettings));

        if (isConnected) {
            wechat_notification_enable.setEnable(true);
            qq_notification_enable.setEnable(true);
        } else {
            wechat_notification_enable.setEnable(false);
            qq_notification_enable.setEnable(false);
        }

        wechat_notification_enable.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap properties = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked), new MPEntry<>("type", "Wechat"));
                KaishiApp.TrackerAllMixpanelEvent("Band: Setting Notification Switch", properties, "Band: Setting Notification Switch", properties);
                // Without a listener the toggle is logged but not saved.
                if (mListener != null) {
                    SettingInfo wechatSettings = Global.getWristStrapInfo().getSettingInfo("msgWechatRemind");
                    // The setting is fetched again at toggle time and saved with the new state.
                    // Nothing else is sent to the band from here.
                    mListener.saveSetting(wechatSettings, isChecked);
                }
            }
        });
        qq_notification_enable.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap properties = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked), new MPEntry<>("type", "QQ"));
                KaishiApp.TrackerAllMixpanelEvent("Band: Setting Notification Switch", properties, "Band: Setting Notification Switch", properties);
                if (mListener != null) {
                    // Follows the same flow as the switch above, but for "msgQQRemind".
                    SettingInfo qqSettings = Global.getWristStrapInfo().getSettingInfo("msgQQRemind");
                    mListener.saveSetting(qqSettings, isChecked);
                }
            }
        });
    }
}
