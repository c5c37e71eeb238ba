package com.solvonor.xinkaishi.smartband.fragment;

import com.ixdevia.base.framework.bluetooth.ota.BroadcastInfo;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;

/**
 * send cmd to bracelet through this interface<br>
 */
public interface CommandInterface {
    boolean getPairSuccess();
    void setPairSuccess(boolean success);
    void startScan();// start search bracelet
    void stopScan();// stop search bracelet

    /**
     * The scan record is passed with the broadcast info from the scan result.
     */
    void connectDevice(BroadcastInfo info,byte[] scanRecord);// connect to bracelet
    void reConnect();
    void disConnect();
    void bindBand();
    void unBindDevice();
    void synData();
    void autoHeartRateFunction(boolean switchValue);
    /**
     * The synInBackground overload controls whether syncing runs in the background.
     */
    void saveSetting(SettingInfo setting);
    void saveSetting(SettingInfo setting, final boolean synInBackground);
    int getConnectedStatus();
    void pairSuccess();
    /**
     * Sync lock flag shared through the host; callers set and read it around synchronisation.
     */
    boolean getSyncLock();
    void setSyncLock(boolean lock);


    void enableFindPhoneFunction(boolean boo);
    /**
     * begin and end presumably follow the four-digit time format of the stored defaults.
     */
    void setSedentary(int sedent, String begin, String end, int during);
    void setBandWeightAndHeight(int wight, int height);
    void setBandHand(int hand);
    void setPhotograph(boolean isReady);
    void setAim(int stepAim);
    void syncBandTime();
    void startCheckHeartRate();
    void getBandTotalSteps(boolean now,int hour);
    void onSportClick(String type, boolean open);
    void getBattery();        // ask the band how much power it has for display
    void getVersion();
    void onOtaPre(String versionCode);
    void onOtaRetry();

    //enter setting step by step.
    void onSettingClicked();

}
