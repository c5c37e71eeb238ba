/*
 * Holds the band's persisted state: an initialized flag, the bound device and a map of setting
 * records keyed by name, all marked for Gson exposure and Java serialization. Readers call
 * getSettingInfo and always get a record back, with a built-in default when the map has no usable
 * value. isSettingInfoInit tells whether a real value is stored.
 */
package com.solvonor.xinkaishi.smartband.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WristStrapInfo implements Serializable {

    @Expose
    public boolean isInitialized = false;

    @Expose
    public BindingDevice bindingDevice = new BindingDevice();

    @Expose
    Map<String,SettingInfo> settingInfos;

    public WristStrapInfo() {
        // Created in the constructor so lookups on a newly built object do not hit a null map.
        settingInfos = new HashMap<>();
    }

    /**
     * A missing record and one with an empty value are treated alike. The fallback is a new object
     * that is not put into the map, so changes to it are lost unless saved elsewhere. For example,
     * a missing targetStep yields a fresh record with value 5000, and
     * isSettingInfoInit("targetStep") still reports false.
     */
    public SettingInfo getSettingInfo(String key) {
        SettingInfo info = settingInfos.get(key);
        if (info==null||TextUtils.isEmpty(info.value)) {
            //set default
            info = new SettingInfo();
            info.key = key;
            if ("targetRemind".equals(key)) {
                info.value = "1";
            } else if ("targetStep".equals(key)) {
                info.value = "5000";
            } else if ("bmiHeight".equals(key)) {
                info.value = "160";
            } else if ("bmiWeight".equals(key)) {
                info.value = "50";
            } else if ("sedentarinessRemind".equals(key)) {
                info.value = "0";
            } else if ("sedentarinessTime".equals(key)) {
                info.value = "60";
            } else if ("sedentarinessStart".equals(key)) {
                info.value = "0830";
            } else if ("sedentarinessEnd".equals(key)) {
                info.value = "2200";
            } else if ("liftWrist".equals(key)) {
                info.value = "1";
            } else if ("liftWristHand".equals(key)) {
                info.value = "2";
            } else if ("telRemind".equals(key)) {
                info.value = "0";
            } else if ("msgRemind".equals(key)) {
                info.value = "0";
            } else if ("msgWechatRemind".equals(key)) {
                info.value = "0";
            } else if ("msgQQRemind".equals(key)) {
                info.value = "0";
            } else if ("findPhone".equals(key)) {
                info.value = "0";
            } else if("targetSleep".equals(key)){
                info.value = "480";
            } else if ("heartRateAuto".equals(key)){
                info.value = "1";
            }else {
                info.value = "0";
            }
        }
        return info;
    }

    /**
     * Returns the live map, so a caller's edits change this object directly.
     */
    public Map<String, SettingInfo> getSettingInfos() {
        return settingInfos;
    }

    public boolean isSettingInfoInit(String key) {
        SettingInfo info = settingInfos.get(key);
        return info != null && !TextUtils.isEmpty(info.value);
    }
}
