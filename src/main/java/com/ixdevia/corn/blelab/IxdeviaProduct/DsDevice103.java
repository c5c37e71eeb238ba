/*
 * Command table for devices whose product maps to base model 4004 in DsDevice.getDeviceInstance:
 * the constructor replaces the inherited defaults with two-digit numbered AT codes and sets to
 * null each command this model leaves without a string.
 */
package com.ixdevia.corn.blelab.IxdeviaProduct;

import android.content.Context;

public class DsDevice103 extends DsDevice {

    /**
     * Runs after DsDevice's field initializers, so every field reassigned here ends with this
     * value regardless of the base default.
     */
    protected DsDevice103(Context context, String productname, String productmac) {
        super(context, productname, productmac);

        // No two assigned codes repeat; a new code should not reuse one of these, so that each
        // code still names a single field.
        this.CMD_BOND                           = "AT08";
        // Null here replaces a base default, so code reading this field on the shared instance
        // must check for null before using it.
        this.CMD_BAND_USER                      = null;
        this.CMD_BAND_VERSION                   = "AT01";
        this.CMD_SYN_TIME                       = "AT02";
        this.CMD_SYN_TIME_ZONE                  = "AT48";
        this.CMD_SYN_TIME_FORMAT                = null;
        this.CMD_SET_CLOCK_ONE                  = "AT19";
        this.CMD_SET_CLOCK_TWO                  = "AT20";
        this.CMD_BATTERY                        = "AT21";
        this.CMD_STEP                           = "AT03";
        this.CMD_SIT_SETTINGS                   = "AT31";
        this.CMD_PHONE_CALL                     = "AT32";
        this.CMD_PUSH_CH                        = "AT33";
        this.CMD_SET_LAN                        = null;
        this.CMD_SETSPORT_AIM                   = "AT16";
        this.CMD_HANDUP                         = "AT23";
        this.CMD_SYN_TIMELY_STEPS               = "AT14";
        this.CMD_SET_SYN_FLAG                   = null;
        this.CMD_SYN_MUSICPLAY_STATE            = null;
        this.CMD_STATIC_HEART                   = null;
        this.CMD_STATIC_BLOOD                   = null;
        this.CMD_FIND_BAND                      = "AT36";
        this.CMD_CAMERA_FLAG                    = null;
        this.CMD_MUSIC                          = null;
        this.CMD_FIND_PHONE                     = null;
        this.CMD_SET_DISTANCE_UNITS             = null;
        this.CMD_REQUEST_DATA                   = "AT04";
        // The only field in this constructor that keeps the same string as the base default.
        this.TIMELY_STEPS_NOTIF                 = "NT+TOPACE";
        this.NOTIFY_BLOOD_PRESSURE              = null;
        this.CMD_BAND_PHOTO                     = null;
        // All four music strings are null for this model, as is the find-phone string below.
        this.BAND_MUSIC_CMD_PLAY                = null;
        this.BAND_MUSIC_CMD_PAUSE               = null;
        this.BAND_MUSIC_CMD_NEXT                = null;
        this.BAND_MUSIC_CMD_PRE                 = null;
        this.BAND_FIND_PHONE_CMD                = null;

        // Upgrade and restart use numbered AT codes here where the base defaults begin with BT+.
        this.CMD_BAND_OTA                       = "AT40";
        this.CMD_BAND_RESTART                   = "AT07";
        this.CMD_ANT_LOST                       = "AT49";
        this.CMD_START_RUN                      = null;
        this.CMD_AUTO_HEART_RATE                = null;
        this.CMD_BAND_STEPS_STORE               = "AT13";
        this.BAND_SPECIAL_SPORTS_HEART_RATE_NOFITY              = null;
        this.CMD_GSENSOR_DATA                   = null;
        this.CMD_ACTIVE                         = "AT09";
    }

}
