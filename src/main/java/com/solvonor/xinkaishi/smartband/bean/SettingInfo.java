/*
 * Key/value setting record for the wristband, together with the key constants it uses and static
 * helpers that read value as an int, boolean or float and write booleans back. Reads never throw:
 * a null info, an empty value or unparsable text yields that helper's default. setBoolean and
 * getBmi both work on the WristStrapInfo fetched from Global, and setBoolean hands the updated
 * object back through Global.setWristStrapInfo.
 */
package com.solvonor.xinkaishi.smartband.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.util.Global;

import java.io.Serializable;
import java.math.BigDecimal;

public class SettingInfo implements Serializable {
    public static final String FINDPHONE = "findPhone";
    public static final String HEARTRATEAUTO = "heartRateAuto";
    public static final String MSGREMIND = "msgRemind";
    public static final String QQREMIND = "msgQQRemind";
    public static final String WECHATREMIND = "msgWechatRemind";
    public static final String INSPECTIONREMIND = "inspectionRemind";
    public static final String LIFTWRIST = "liftWrist";
    public static final String LIFTWRISTHAND = "liftWristHand";
    public static final String SEDENTARINESSREMIND = "sedentarinessRemind";
    public static final String SEDENTARINESSSTART = "sedentarinessStart";
    public static final String SEDENTARINESSEND = "sedentarinessEnd";
    public static final String SEDENTARINESSTIME = "sedentarinessTime";
    public static final String TARGETREMIND = "targetRemind";
    public static final String TELREMIND = "telRemind";
    public static final String VITAMINREMIND = "vitaminRemind";

    public static final String HEALTHSLEEP = "healthSleep";
    public static final String HEALTHSTEP = "healthStep";
    public static final String HEALTHHEARTRATE = "healthHeartRate";

    public static final String TARGETSLEEP = "targetSleep";
    public static final String TARGETSTEP = "targetStep";

    public static final String BMIHEIGHT = "bmiHeight";
    public static final String BMIWEIGHT = "bmiWeight";

    @Expose
    public String userId;
    @Expose
    public String key;
    @Expose
    public String value;

    /**
     * Returns -1 when info is null or its value is empty or not an integer, so a stored -1 cannot
     * be told apart from a missing value.
     */
    public static int getInt(SettingInfo info) {
        int data = -1;
        try {
            if (info != null && !TextUtils.isEmpty(info.value)) {
                data = Integer.parseInt(info.value);
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Booleans are stored as "1" or "0"; only the integer 1 reads true, so "2" reads false and
     * "true" fails parsing and reads false.
     */
    public static boolean getBoolean(SettingInfo info) {
        boolean data = false;
        try {
            if (info != null && !TextUtils.isEmpty(info.value)) {
                data = Integer.parseInt(info.value) == 1;
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Returns 0 on any missing or bad value; getBmi treats that 0 as unset.
     */
    public static float getFloat(SettingInfo info) {
        float data = 0;
        try {
            if (info != null && !TextUtils.isEmpty(info.value)) {
                data = Float.valueOf(info.value);
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Puts the entry under info.key, replacing any entry with the same key, then writes the whole
     * WristStrapInfo back; a null info changes nothing.
     */
    public static void setBoolean(SettingInfo info, boolean b) {
        if (info != null) {
            info.value = b ? "1" : "0";
            WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
            wristStrapInfo.settingInfos.put(info.key, info);
            Global.setWristStrapInfo(wristStrapInfo);
        }
    }

    /**
     * Height is in centimetres (divided by 100 to get metres) and weight in kilograms, defaulting
     * to 160 and 50 when unset; e.g. 170 and 65 give 65 / (1.7 × 1.7) ≈ 22.49, returned as "22.5",
     * and the defaults give "19.5".
     */
    public static String getBmi(){
        WristStrapInfo wristStrapInfo = Global.getWristStrapInfo();
        SettingInfo heightInfo = wristStrapInfo.getSettingInfo(SettingInfo.BMIHEIGHT);
        SettingInfo weightInfo = wristStrapInfo.getSettingInfo(SettingInfo.BMIWEIGHT);
        float height = SettingInfo.getFloat(heightInfo);
        if (height == 0){
            height = 160;
        }
        float weight = SettingInfo.getFloat(weightInfo);
        if (weight == 0){
            weight = 50;
        }
        double bmi = weight / ((height / 100) * (height / 100));
        // BigDecimal rounds half-up to one decimal place before the float is turned into text.
        return String.valueOf (new BigDecimal(bmi).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

    }

}
