/*
 * Command table for devices whose product maps to base model 4003. Its constructor matches the
 * DsDevice defaults except for four fields set to null: CMD_STATIC_HEART, CMD_STATIC_BLOOD,
 * NOTIFY_BLOOD_PRESSURE and CMD_AUTO_HEART_RATE.
 */
package com.ixdevia.corn.blelab.IxdeviaProduct;

import android.content.Context;

public class DsDevice522 extends DsDevice {

    /**
     * The assignments run after the base initializers, so each one here overrides the default; any
     * field omitted from this list would keep its base value instead.
     */
    protected DsDevice522(Context context, String productname, String productmac) {
        super(context, productname, productmac);

        this.CMD_BOND                           = "AT+BOND";
        this.CMD_BAND_USER                      = "AT+USER";
        this.CMD_BAND_VERSION                   = "BT+VER";
        this.CMD_SYN_TIME                       = "AT+DT";
        this.CMD_SYN_TIME_ZONE                  = "AT+TIMEZONE";
        this.CMD_SYN_TIME_FORMAT                = "AT+TIMEFORMAT";
        this.CMD_SET_CLOCK_ONE                  = "AT+ALARM";
        this.CMD_SET_CLOCK_TWO                  = "AT+ALARM2";
        this.CMD_BATTERY                        = "AT+BATT";
        this.CMD_STEP                           = "AT+PACE";
        this.CMD_SIT_SETTINGS                   = "AT+SIT";
        this.CMD_PHONE_CALL                     = "AT+PUSH";
        this.CMD_PUSH_CH                        = "AT+ZI";
        this.CMD_SET_LAN                        = "AT+LAN";
        this.CMD_SETSPORT_AIM                   = "AT+DEST";
        this.CMD_HANDUP                         = "AT+HANDSUP";
        this.CMD_SYN_TIMELY_STEPS               = "AT+TOPACE";
        this.CMD_SET_SYN_FLAG                   = "AT+SYN";
        this.CMD_SYN_MUSICPLAY_STATE            = "AT+MUSICPLY";
        // Both CMD_STATIC_HEART and CMD_STATIC_BLOOD are null here, so code reading either from
        // the shared instance must handle null; DsDevice502 nulls only the heart one.
        this.CMD_STATIC_HEART                   = null;
        this.CMD_STATIC_BLOOD                   = null;
        this.CMD_FIND_BAND                      = "AT+FINDBT";
        this.CMD_CAMERA_FLAG                    = "AT+CAMERA";
        this.CMD_MUSIC                          = "AT+MUSIC";
        this.CMD_FIND_PHONE                     = "AT+FINDPHONE";
        this.CMD_SET_DISTANCE_UNITS             = "AT+UNITS";
        this.CMD_REQUEST_DATA                   = "AT+DATA";
        this.TIMELY_STEPS_NOTIF                 = "NT+TOPACE";
        // Null along with CMD_STATIC_BLOOD above; DsDevice502 and DsDevice521 keep NT+BP.
        this.NOTIFY_BLOOD_PRESSURE              = null;
        this.CMD_BAND_PHOTO                     = "NT+CAMERA";
        this.BAND_MUSIC_CMD_PLAY                = "NT+MUSICON";
        this.BAND_MUSIC_CMD_PAUSE               = "NT+MUSICPAUSE";
        this.BAND_MUSIC_CMD_NEXT                = "NT+MUSICNEXT";
        this.BAND_MUSIC_CMD_PRE                 = "NT+MUSICPRE";
        this.BAND_FIND_PHONE_CMD                = "NT+BEEP";

        this.CMD_BAND_OTA                       = "BT+UPGB";
        this.CMD_BAND_RESTART                   = "BT+RESET";
        this.CMD_ANT_LOST                       = "AT+ANTI_LOST";
        this.CMD_START_RUN                      = "AT+RUN";
        // Null, as in DsDevice502 and DsDevice103; only DsDevice521 keeps AT+HRMONITOR.
        this.CMD_AUTO_HEART_RATE                = null;
        this.CMD_BAND_STEPS_STORE               = "AT+STEPSTORE";
        // NT+HEART stays set even though every heart command in this constructor is null.
        this.BAND_SPECIAL_SPORTS_HEART_RATE_NOFITY              = "NT+HEART";
        this.CMD_GSENSOR_DATA                   = "AT+GSENSOR";
        this.CMD_ACTIVE                         = "AT+ACT";
    }
}
