/*
 * Shows and edits the paired wristband's settings screen, reading each stored setting from
 * Global.getWristStrapInfo() and writing user changes back through the base-class mListener.
 * bindSettings rebuilds the whole screen from that shared info and the static
 * BandActivity.mBattery and BandActivity.mVersionCode values; it runs when the view is created and
 * again on every connect, disconnect or auto-connect callback. Rows are enabled and given handlers
 * only while the band is connected, and some rows are hidden for the B103 model. checkOtaVersion
 * asks the API service for the latest firmware of the bound model, compares it with the band's
 * version string and, on a mismatch, offers an update that opens the DFU screen for that model.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixdevia.base.framework.bluetooth.ota.dialog.DeviceActivity;
import com.ixdevia.base.framework.bluetooth.ota.nordic.DfuActivity;
import com.ixdevia.corn.blelab.BLEContentProvider;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.smartband.activity.RemoteCameraActivity;
import com.solvonor.xinkaishi.smartband.bean.OtaFile;
import com.solvonor.xinkaishi.smartband.bean.OtaFileResult;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.smartband.util.BandModel;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.smartband.util.NotificationListenerUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Firmware-update checks, switch handlers and screen rebinding all live here, so any row added to
 * the layout needs a field, a lookup in findViews and handling in both connection branches of
 * bindSettings.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SettingFragment extends BandBaseFragment {
    private static final String TAG = "SettingFragment";
    /**
     * Holds the OTA version request most recently started by checkOtaVersion, which cancels it
     * before starting a new one so only one check runs from here at a time.
     */
    private Call<OtaFileResult> mOtaCall = null;
    /**
     * Every OTA call enqueued by this fragment is added here and also handed to KaishiCallback;
     * onDetach cancels each entry.
     */
    protected ArrayList<Call<?>> mCallList = new ArrayList<>();

    /**
     * Set to true just before the user is sent to the system notification-listener settings from
     * the SMS dialog; onStart reads it once and clears it, so the SMS switch is resynced only
     * after that trip.
     */
    private boolean checkNotification;
    /**
     * Connection state captured by the latest bindSettings; onBatteryQuery and onVersionQuery
     * update their labels only while it is true.
     */
    private boolean isConnected;

    /**
     * Menu rows looked up in findViews; they are non-null only after onViewCreated, so
     * bindSettings must not run before that.
     */
    private ProfileMenuItem mAimNotification;
    private ProfileMenuItem mBmi;
    private ProfileMenuItem mIncommingNotification;
    private ProfileMenuItem mFindPhone;
    private ProfileMenuItem mPhotograph;
    private ProfileMenuItem mMac;
    private ProfileMenuItem mUnbind;
    private ProfileMenuItem mMomNotification;
    private ProfileMenuItem mSitNotification;
    private ProfileMenuItem mWearHabit;
    private ProfileMenuItem mSmsNotification;
    private ProfileMenuItem smart_notification;
    private ProfileMenuItem mConnectionStatus;
    private ProfileMenuItem mBattery;
    private ProfileMenuItem mOta;


    /**
     * Takes no arguments; everything shown is read from Global and BandActivity when the view is
     * bound.
     */
    public static SettingFragment newInstance () {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the rows are wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_band_setting, container, false);
    }

    @Override
    public void onStart() {
        Logging.d(TAG, "onStart");
        super.onStart();
        // On return from the notification-listener settings, the SMS switch is set on only if
        // access was granted and the stored msgRemind value is true. If the switch already has a
        // listener, changing its state here runs that listener too, which saves the new value.
        if (checkNotification) {
            checkNotification = false;
            SettingInfo msgRemind = Global.getWristStrapInfo().getSettingInfo("msgRemind");
            boolean isMsgPremissonEnable = NotificationListenerUtil.isEnabled(getContext());
            boolean isMsgSettingEnable = SettingInfo.getBoolean(msgRemind);

            if (isMsgPremissonEnable && isMsgSettingEnable) {
                mSmsNotification.getSwitchCompat().setChecked(true);
            } else {
                mSmsNotification.getSwitchCompat().setChecked(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logging.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // findViews must come first because bindSettings dereferences every row field.
        findViews(view);

        bindSettings();

        // Silent check: passing false means an update dialog appears only when
        // Global.getBandVersionAlert allows it, and no prompt is shown when up to date or on low
        // battery.
        if (BandUtil.isConnected(getContext())) {
            checkOtaVersion(false);
        }
    }

    private void findViews (View view) {
        TitleBar titleBar = view.findViewById(R.id.layout_header_bind);
        // The back arrow simply forwards to the host activity's back handling, which pops this or
        // a stacked settings fragment.
        titleBar.getLeftSection().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                getActivity().onBackPressed();
            }
        });

        mConnectionStatus = view.findViewById(R.id.connection_status);
        mBattery = view.findViewById(R.id.battery);
        mMomNotification = view.findViewById(R.id.mom_notification);
        mBmi = view.findViewById(R.id.bmi);
        mAimNotification = view.findViewById(R.id.aim_notification);
        mIncommingNotification = view.findViewById(R.id.incomming_notification);
        mSmsNotification = view.findViewById(R.id.sms_notification);

        mFindPhone = view.findViewById(R.id.find_phone);
        mPhotograph = view.findViewById(R.id.photograph);

        smart_notification = view.findViewById(R.id.smart_notification);
        mSitNotification = view.findViewById(R.id.sit_notification);
        mWearHabit = view.findViewById(R.id.wear_habit);
        mOta = view.findViewById(R.id.ota);
        mMac = view.findViewById(R.id.mac);
        mUnbind = view.findViewById(R.id.unbind);
    }

    /**
     * Rebuilds the screen from stored settings in four steps: switch states and summary labels
     * from the wrist strap info, then enabling and handlers or disabling and blank labels
     * depending on connection, then the MAC and unbind rows, then model-specific visibility. It is
     * public and called repeatedly, so every handler is attached again on each call.
     */
    public void bindSettings() {
        isConnected = BandUtil.isConnected(getContext());
        Logging.d(TAG, "isConnected = " + isConnected);
        // The BMI label is set regardless of connection; only its clickability depends on it.
        mBmi.setRightLabel(SettingInfo.getBmi());

        WristStrapInfo info = Global.getWristStrapInfo();
        SettingInfo targetRemind = info.getSettingInfo("targetRemind");
        mAimNotification.getSwitchCompat().setChecked(SettingInfo.getBoolean(targetRemind));
        SettingInfo telRemind = info.getSettingInfo("telRemind");
        mIncommingNotification.getSwitchCompat().setChecked(SettingInfo.getBoolean(telRemind));
        SettingInfo msgRemind = info.getSettingInfo("msgRemind");
        boolean isMsgPremissonEnable = NotificationListenerUtil.isEnabled(getContext());
        boolean isMsgSettingEnable = SettingInfo.getBoolean(msgRemind);
        // The switch shows on only when both the stored setting and system notification access
        // agree; a stored true without access still shows off.
        if (isMsgPremissonEnable && isMsgSettingEnable) {
            mSmsNotification.getSwitchCompat().setChecked(true);
        } else {
            mSmsNotification.getSwitchCompat().setChecked(false);
        }
        SettingInfo findPhone = info.getSettingInfo("findPhone");
        mFindPhone.getSwitchCompat().setChecked(SettingInfo.getBoolean(findPhone));

        SettingInfo sedentarinessRemind = info.getSettingInfo("sedentarinessRemind");
        Logging.d(TAG, "sedentarinessRemind = " + sedentarinessRemind.value);
        // When enabled the label is the reminder window, for example start and end values
        // formatted by BandUtil.formartTime and joined as "start-end"; otherwise the "close"
        // string.
        mSitNotification.setRightLabel(SettingInfo.getBoolean(sedentarinessRemind) ? getSitEnableString(info) : getResources().getString(R.string.close));

        SettingInfo wechatRemind = info.getSettingInfo("msgWechatRemind");
        SettingInfo qqRemind = info.getSettingInfo("msgQQRemind");

        // Smart notifications count as open if either the WeChat or QQ reminder is stored true,
        // and only if notification access is also granted.
        boolean smartRemindEnable = (SettingInfo.getBoolean(wechatRemind) || SettingInfo.getBoolean(qqRemind)) && isMsgPremissonEnable;

        smart_notification.setRightLabel(smartRemindEnable ? getResources().getString(R.string.open) : getResources().getString(R.string.close));

        SettingInfo liftWrist = info.getSettingInfo("liftWrist");
        // When lift-wrist is on the label names the chosen hand via getWearHabitString, which can
        // be empty for an unknown hand value.
        mWearHabit.setRightLabel(SettingInfo.getBoolean(liftWrist) ? getWearHabitString(info) : getResources().getString(R.string.close));


        if (isConnected) {
            // Connected: the connection-status row is hidden and the battery row shown; the
            // disconnected branch does the reverse.
            Util.displayView(mConnectionStatus, false);
            Util.displayView(mBattery, true);

            mMomNotification.setEnable(true);
            mBmi.setEnable(true);
            mAimNotification.setEnable(true);
            mIncommingNotification.setEnable(true);
            mSmsNotification.setEnable(true);
            mFindPhone.setEnable(true);
            mPhotograph.setEnable(true);

            smart_notification.setEnable(true);
            mSitNotification.setEnable(true);

            mWearHabit.setEnable(true);
            mMac.setEnable(true);

            mOta.setEnable(true);
            // Example: BandActivity.mVersionCode "21.3.0" gives "21" from getDisplayVersionCode,
            // which formartVersion shows as "2.1".
            mOta.setRightLabel(formartVersion(getDisplayVersionCode(BandActivity.mVersionCode)));

            // Example: a stored battery of 85 shows "85%".
            mBattery.setRightLabel(BandActivity.mBattery + "%");
            mBmi.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    onSettingBmiClicked();
                }
            });
            // Turning the goal reminder on saves it and sends the stored targetStep value as the
            // goal; turning it off saves it and sends a goal of 0.
            mAimNotification.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked));
                    // The same event name and property map are passed for both analytics targets
                    // of TrackerAllMixpanelEvent; the same pattern repeats for the other switches.
                    KaishiApp.TrackerAllMixpanelEvent("Band: Setting Target Switch", hashMap, "Band: Setting Target Switch", hashMap);

                    if (mListener != null) {
                        WristStrapInfo info = Global.getWristStrapInfo();
                        SettingInfo targetRemind = info.getSettingInfo("targetRemind");
                        mListener.saveSetting(targetRemind, isChecked);
                        if (isChecked) {
                            SettingInfo targetStep = info.getSettingInfo("targetStep");
                            int target = SettingInfo.getInt(targetStep);
                            mListener.setAim(target);
                        } else {
                            mListener.setAim(0);
                        }
                    }
                }
            });
            // Saves the call-reminder state first, then, when switched on, asks for READ_CONTACTS
            // if it is not yet granted; the save does not wait for or depend on the permission
            // result.
            mIncommingNotification.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked));
                    KaishiApp.TrackerAllMixpanelEvent("Band: Setting Call Switch", hashMap, "Band: Setting Call Switch", hashMap);

                    if (mListener != null) {
                        SettingInfo telRemind = Global.getWristStrapInfo().getSettingInfo("telRemind");
                        mListener.saveSetting(telRemind, isChecked);
                    }

                    if(isChecked){
                        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.READ_CONTACTS);

                        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                            // The request goes through the activity, so the permission result is
                            // delivered to the activity rather than to this fragment.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    210);
                        }
                    }
                }
            });
            // Turning SMS reminders on without notification access shows a dialog, but msgRemind
            // is still saved as true right away while the dialog is open. OK leaves for the system
            // settings and lets onStart resync the switch; Cancel turns the switch off, which runs
            // this listener again and saves false.
            mSmsNotification.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked));
                    KaishiApp.TrackerAllMixpanelEvent("Band: Setting Sms Switch", hashMap, "Band: Setting Sms Switch", hashMap);

                    if (mListener != null) {
                        if (isChecked && !NotificationListenerUtil.isEnabled(getContext())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.band_setting_sms_notification_alert)
                                    .setTitle(R.string.prompt)
                                    .setIconAttribute(android.R.attr.alertDialogIcon)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Must be set before leaving so onStart knows to
                                            // re-read notification access when the user comes
                                            // back.
                                            checkNotification = true;
                                            // Launched from the fragment's context by action
                                            // string, so it only succeeds where the platform
                                            // provides the notification-listener settings screen.
                                            getContext().startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mSmsNotification.getSwitchCompat().setChecked(false);
                                        }
                                    }).create().show();
                        }

                        SettingInfo msgRemind = Global.getWristStrapInfo().getSettingInfo("msgRemind");
                        mListener.saveSetting(msgRemind, isChecked);
                    }
                }
            });
            mFindPhone.getSwitchCompat().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<>("state", isChecked));
                    KaishiApp.TrackerAllMixpanelEvent("Band: Setting FindPhone Switch", hashMap, "Band: Setting FindPhone Switch", hashMap);

                    if (mListener != null) {
                        // The band-side function is toggled before the setting is stored.
                        mListener.enableFindPhoneFunction(isChecked);
                        SettingInfo findPhone = Global.getWristStrapInfo().getSettingInfo("findPhone");
                        mListener.saveSetting(findPhone, isChecked);
                    }
                }
            });
            mPhotograph.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    if (mListener != null) {
                        // Only asks the listener to start photo mode; the camera itself is opened
                        // by onPhotographPrepare.
                        mListener.setPhotograph(true);
                    }
                }
            });
            smart_notification.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    onSmartNotificationClicked();
                }
            });
            mSitNotification.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    onSettingSedentaryClicked();
                }
            });
            mWearHabit.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    onSettingWearHabitClicked();
                }
            });
            mUnbind.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {

                }
            });
            // A manual check passes true, so the user always gets feedback: a low-battery prompt,
            // the update dialog, or an up-to-date prompt.
            mOta.setOnItemClickListener(new ThrottleClickListener() {

                @Override
                public void click(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Band: Settings BandUpgrade", "Band: Settings BandUpgrade");

                    checkOtaVersion(true);
                }

            });
        } else {
            // Disconnected: rows are disabled and the version and battery labels cleared; stored
            // switch states above stay visible.
            Util.displayView(mConnectionStatus, true);
            Util.displayView(mBattery, false);

            mMomNotification.setEnable(false);
            mBmi.setEnable(false);
            mFindPhone.setEnable(false);
            mPhotograph.setEnable(false);

            mAimNotification.setEnable(false);
            mIncommingNotification.setEnable(false);
            mSmsNotification.setEnable(false);

            smart_notification.setEnable(false);
            mSitNotification.setEnable(false);

            mWearHabit.setEnable(false);
            mMac.setEnable(false);

            mOta.setEnable(false);
            mOta.setRightLabel("");

            mBattery.setRightLabel("");
        }

        // Asks the band for fresh battery and version values; the labels are refreshed by
        // onBatteryQuery and onVersionQuery, which read the static BandActivity fields.
        if (isConnected) {
            mListener.getBattery();
            mListener.getVersion();
        }

        // The unbind row is usable only when a MAC is stored for the bound device, and its handler
        // here replaces the one set in the connected branch. This line reads bindingDevice without
        // a null check, so bindSettings needs a bound device record.
        if (!TextUtils.isEmpty(info.bindingDevice.mac)) {
            mMac.setRightLabel("" + info.bindingDevice.mac);

            mUnbind.setEnable(true);
            mUnbind.setOnItemClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    onSettingUnBindClicked();
                }
            });
        } else {
            mUnbind.setEnable(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mSmsNotification.setVisibility(View.VISIBLE);
        } else {
            mSmsNotification.setVisibility(View.GONE);
        }

        // The B103 model hides sedentary reminders, wear habit, find-phone and remote photo; any
        // other model, including an unrecognised name, shows them.
        BandModel model = BandModel.getModel(info.bindingDevice.name);
        if (BandModel.B103 == model) {
            mSitNotification.setVisibility(View.GONE);
            mWearHabit.setVisibility(View.GONE);
            mFindPhone.setVisibility(View.GONE);
            mPhotograph.setVisibility(View.GONE);
        } else {
            mSitNotification.setVisibility(View.VISIBLE);
            mWearHabit.setVisibility(View.VISIBLE);
            mFindPhone.setVisibility(View.VISIBLE);
            mPhotograph.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label is built from BandActivity.mBattery rather than the argument, and only while the
     * last bind saw a connection.
     */
    @Override
    public void onBatteryQuery(int mBattery) {
        if (isConnected) {
            this.mBattery.setRightLabel(BandActivity.mBattery + "%");
        }
    }

    @Override
    public void onVersionQuery(String version) {
        if (isConnected) {
            mOta.setRightLabel(formartVersion(getDisplayVersionCode(BandActivity.mVersionCode)));
        }
    }

    @Override
    public void onConnected() {
        Logging.d(TAG, "onConnected");
        // Every connection change rebuilds the screen so enabled rows and handlers match the new
        // state.
        bindSettings();
    }

    @Override
    public void onDisConnected() {
        Logging.d(TAG, "onDisConnected");
        bindSettings();
    }

    @Override
    public void onAutoConnecting() {
        Logging.d(TAG, "onAutoConnecting");
        bindSettings();
    }

    /**
     * Opens RemoteCameraActivity with the absolute path of a new image file under "key_file_path".
     * Nothing happens if no activity resolves the intent, and if creating the file throws, the
     * error is logged and the camera is not opened.
     */
    @Override
    public void onPhotographPrepare () {
        Logging.d(TAG, "onPhotographPrepare");
        File photoFile = null;
        Intent takePictureIntent = new Intent(getActivity(), RemoteCameraActivity.class);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = Util.createImageFile(getContext());
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            // Continue only if the File was successfully created
            takePictureIntent.putExtra("key_file_path", photoFile.getAbsolutePath());
            startActivityForResult(takePictureIntent, 125);
        }
    }

    /**
     * Each of these navigation methods adds its sub-screen over R.id.fragment_container instead of
     * replacing this one, and puts it on the back stack so Back returns here with the same
     * animations reversed.
     */
    public void onSmartNotificationClicked() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container, SettingSmartNotificationFragment.newInstance(), SettingSmartNotificationFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public void onSettingSedentaryClicked() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container, SettingSedentaryFragment.newInstance(), SettingSedentaryFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public void onSettingWearHabitClicked() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container, SettingWearHabitFragment.newInstance(), SettingWearHabitFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public void onSettingBmiClicked() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container, SettingBmiFragment.newInstance(), SettingBmiFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public void onSettingUnBindClicked() {
        // The analytics event is sent before the unbind screen opens, so it counts taps rather
        // than completed unbinds.
        KaishiApp.TrackerAllMixpanelEvent("Band: Settings Unbundled", "Band: Settings Unbundled");

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.fragment_container, SettingUnBindFragment.newInstance(), SettingUnBindFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns "" for null info; otherwise the stored start and end values, each formatted by
     * BandUtil.formartTime, joined by "-".
     */
    private String getSitEnableString(WristStrapInfo info) {
        String result = "";
        if (info != null) {
            SettingInfo startSettingInfo = info.getSettingInfo("sedentarinessStart");
            SettingInfo endSettingInfo = info.getSettingInfo("sedentarinessEnd");

            String start = BandUtil.formartTime(startSettingInfo.value);
            String end = BandUtil.formartTime(endSettingInfo.value);
            result = start + "-" + end;
        }

        return result;
    }

    /**
     * Maps the stored hand value to the left or right label; any other value yields an empty
     * string.
     */
    private String getWearHabitString (WristStrapInfo info) {
        SettingInfo liftWristHand = info.getSettingInfo("liftWristHand");
        int value = SettingInfo.getInt(liftWristHand);

        String result = "";
        if (value == BLEContentProvider.HANDUP_LEFT) {
            result = getResources().getString(R.string.band_setting_wear_habit_hand_left);
        } else if (value == BLEContentProvider.HANDUP_RIGHT) {
            result = getResources().getString(R.string.band_setting_wear_habit_hand_right);
        }

        return result;
    }

    /**
     * Firmware check: needs a known band version and a bound device name, picks the API endpoint
     * by model, and on success compares the middle part of both version strings. A mismatch stores
     * the OtaFile in Global and either prompts about low battery or offers the update; a match
     * reports up to date only when toast is true.
     */
    private void checkOtaVersion(final boolean toast) {
        final String version = BandActivity.mVersionCode;
        // No version read from the band yet, so there is nothing to compare and no request is
        // made.
        if (TextUtils.isEmpty(version)) {
            return;
        }

        WristStrapInfo info = Global.getWristStrapInfo();
        if (info.bindingDevice == null || TextUtils.isEmpty(info.bindingDevice.name)) {
            return;
        }

        if (mOtaCall != null) {
            // A check still in flight is cancelled so its result cannot show a second dialog.
            mOtaCall.cancel();
        }
        mOtaCall = null;

        final BandModel model = BandModel.getModel(info.bindingDevice.name);
        // B521 uses the getOtaVersionHigh endpoint and B103 the getOtaVersionLow one; for any
        // other model mOtaCall stays null and no request is sent.
        if (model == BandModel.B521 ) {
            mOtaCall = KaishiApp.getApiService().getOtaVersionHigh();
        } else if (model == BandModel.B103) {
            mOtaCall = KaishiApp.getApiService().getOtaVersionLow();
        }

        Logging.d(TAG, "call = " + mOtaCall);

        if (mOtaCall != null) {
            mOtaCall.enqueue(new KaishiCallback<OtaFileResult>(mCallList, getContext(), true) {
                @Override
                protected void success(Response<OtaFileResult> response) {
                    final Activity activity = getActivity();
                    // A null activity means the fragment was detached before the response arrived,
                    // so nothing is shown.
                    if (activity == null || TextUtils.isEmpty(version)) {
                        return;
                    }

                    Logging.d(TAG, "version = " + version);

                    // Uses the middle part of the version, for example "12.3.4" gives "3"; a
                    // version without exactly three parts gives "0".
                    final String versionCode = getVersionCode(version, 1);
                    if (TextUtils.isEmpty(versionCode)) {
                        return;
                    }

                    final OtaFileResult result = response.body();
                    if (result == null || result.data == null) {
                        return;
                    }

                    final OtaFile otaFile = result.data;
                    String latestVersion = getVersionCode(otaFile.currentVersionStr, 1);

                    Logging.d(TAG, "versionCode = " + versionCode);
                    Logging.d(TAG, "latestVersion = " + latestVersion);

                    // Only inequality is tested, so any difference triggers the update path.
                    // Example: band "12.3.4" and server "12.4.0" give "3" and "4", which differ.
                    if (!latestVersion.equals(versionCode)) {
                        Global.setOtaFile(otaFile);
                        // Below 30 percent the update is not offered; a manual check says the
                        // battery is too low and a silent check stays quiet. Example: 25 blocks
                        // the update, 30 allows it.
                        if(BandActivity.mBattery < 30){
                            if(toast){
                                ((BandActivity) getActivity()).showPrompt(getString(R.string.band_setting_ota_battery_low),  null, "");
                            }
                        }else{
                            // A silent check shows the dialog only when Global.getBandVersionAlert
                            // returns true for this latest version; a manual check always shows
                            // it.
                            if (toast || Global.getBandVersionAlert(latestVersion)) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(getString(R.string.band_version_title, otaFile.currentVersionStr))
                                        .setMessage(getString(R.string.band_setting_ota_update_alert_body, otaFile.message))
                                        .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                KaishiApp.TrackerAllMixpanelEvent("Band: Settings BandUpgrade Sure", "Band: Settings BandUpgrade Sure");

                                                // B521 updates through DfuActivity and B103 through
                                                // DeviceActivity; both get the bound device name,
                                                // MAC and the update URL from the server result.
                                                if (BandModel.B521 == model) {
                                                    WristStrapInfo info = Global.getWristStrapInfo();
                                                    Intent intent = new Intent(getActivity(), DfuActivity.class);
                                                    intent.putExtra("device_name", info.bindingDevice.name);
                                                    intent.putExtra("device_mac", info.bindingDevice.mac);
                                                    intent.putExtra("download_url", otaFile.updateUrl);
                                                    startActivityForResult(intent, 124);
                                                } else if (BandModel.B103 == model) {
                                                    WristStrapInfo info = Global.getWristStrapInfo();
                                                    Intent intent = new Intent(activity, DeviceActivity.class);
                                                    intent.putExtra("device_name", info.bindingDevice.name);
                                                    intent.putExtra("device_mac", info.bindingDevice.mac);
                                                    intent.putExtra("download_url", otaFile.updateUrl);
                                                    startActivityForResult(intent, 124);
                                                } else {
                                                    if (toast) {
                                                        ((BandActivity) activity).showPrompt(getString(R.string.band_setting_ota_up_to_date), null, "");
                                                    }
                                                }
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining records the offered version with
                                        // Global.setBandVersionAlert, the same key later passed to
                                        // getBandVersionAlert before a silent prompt.
                                        Global.setBandVersionAlert(latestVersion);
                                    }
                                }).create().show();
                            }
                        }
                    } else {
                        if (toast) {
                            ((BandActivity) activity).showPrompt(getString(R.string.band_setting_ota_up_to_date), null, "");
                        }
                    }
                }

                @Override
                protected void dismissProgress() {

                }
            });
            // Tracked so onDetach can cancel it if the screen goes away first.
            mCallList.add(mOtaCall);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every tracked request when the fragment leaves its activity.
        for (Call<?> call : mCallList) {
            call.cancel();
        }
    }

    /**
     * Returns the dot-separated part at index only when the string has exactly three parts,
     * otherwise "0". Example: "1.5.0" with index 1 gives "5"; "1.5" or an empty string gives "0",
     * and any exception also leaves "0".
     */
    private String getVersionCode (String version, int index) {
        String versionCode = "0";
        try {
            if (!TextUtils.isEmpty(version)) {
                // split takes a regex, so the dot has to be escaped to split on literal dots.
                String[] splitVersion = version.split("\\.");
                Logging.d(TAG, "SIZE = " + splitVersion.length);
                for (String s : splitVersion) {
                    Logging.d(TAG, "S = " + s);
                }

                if (splitVersion != null && splitVersion.length == 3) {
                    versionCode = splitVersion[index];
                }
            }
        } catch (Exception e) {

        }

        return versionCode;
    }

    /**
     * Returns the first dot-separated part of a three-part version, for example "21.3.0" gives
     * "21"; other shapes or an empty string give "".
     */
    private String getDisplayVersionCode (String version) {
        String versionCode = "";
        try {
            if (!TextUtils.isEmpty(version)) {
                String[] splitVersion = version.split("\\.");
                Logging.d(TAG, "SIZE = " + splitVersion.length);
                for (String s : splitVersion) {
                    Logging.d(TAG, "S = " + s);
                }

                if (splitVersion != null && splitVersion.length == 3) {
                    versionCode = splitVersion[0];
                }
            }
        } catch (Exception e) {

        }

        return versionCode;
    }

    /**
     * Puts a dot between every character, for example "21" becomes "2.1" and "123" becomes
     * "1.2.3"; null or empty input gives "".
     */
    private String formartVersion (String version) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(version)) {
            for (int i = 0; i < version.length(); i++) {
                if (i != 0) {
                    sb.append(".");
                }
                sb.append(version.charAt(i));
            }
        }

        return sb.toString();
    }
}
