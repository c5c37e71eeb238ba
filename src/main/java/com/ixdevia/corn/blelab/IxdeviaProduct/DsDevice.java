/*
 * Holds a device's product name, productmac string and the command strings used for it, plus a
 * static factory that picks a model-specific subclass. getDeviceInstance asks Producter for a base
 * model code, builds the matching subclass, stores it in one static field shared by every caller
 * and returns it. Each subclass constructor runs after this class's field initializers load the
 * defaults, then overwrites the fields with its own values, using null for commands that model
 * leaves unset.
 */
package com.ixdevia.corn.blelab.IxdeviaProduct;

import android.content.Context;

import ixdevia.desaysportspatternts.Producter;

public abstract class DsDevice {
    Context context;
    /**
     * Static, so one device object is shared by all callers; it starts null, so a first call whose
     * code matches no case returns null.
     */
    private static DsDevice instance ;

    protected String productname;
    protected String productmac;

    /**
     * Defaults that every subclass constructor overwrites, since field initializers run before the
     * subclass body; being public and non-final, they can also be changed by any code holding the
     * shared instance.
     */
    public String CMD_BOND                        = "AT+BOND";
    public String CMD_BAND_USER                   = "AT+USER";
    public String CMD_BAND_VERSION                = "BT+VER";
    public String CMD_SYN_TIME                    = "AT+DT";
    public String CMD_SYN_TIME_ZONE               = "AT+TIMEZONE";
    public String CMD_SYN_TIME_FORMAT             = "AT+TIMEFORMAT";
    public String CMD_SET_CLOCK_ONE               = "AT+ALARM";
    public String CMD_SET_CLOCK_TWO               = "AT+ALARM2";
    public String CMD_BATTERY                     = "AT+BATT";
    public String CMD_STEP                        = "AT+PACE";
    public String CMD_SIT_SETTINGS                = "AT+SIT";
    public String CMD_PHONE_CALL                  = "AT+PUSH";
    public String CMD_PUSH_CH                     = "AT+ZI";
    public String CMD_SET_LAN                     = "AT+LAN";
    public String CMD_SETSPORT_AIM                = "AT+DEST";
    public String CMD_HANDUP                      = "AT+HANDSUP";
    public String CMD_SYN_TIMELY_STEPS            = "AT+TOPACE";
    public String CMD_SET_SYN_FLAG                = "AT+SYN";
    public String CMD_SYN_MUSICPLAY_STATE         = "AT+MUSICPLY";
    public String CMD_STATIC_HEART                = "AT+HEART";
    public String CMD_STATIC_BLOOD                = "AT+BP";

    public String CMD_FIND_BAND                   = "AT+FINDBT";
    public String CMD_CAMERA_FLAG                 = "AT+CAMERA";

    public String CMD_MUSIC                       = "AT+MUSIC";
    public String CMD_FIND_PHONE                  = "AT+FINDPHONE";
    public String CMD_SET_DISTANCE_UNITS          = "AT+UNITS";
    public String CMD_REQUEST_DATA                = "AT+DATA";
    public String TIMELY_STEPS_NOTIF              = "NT+TOPACE";
    public String NOTIFY_BLOOD_PRESSURE           = "NT+BP";
    public String CMD_BAND_PHOTO                  = "NT+CAMERA";
    public String BAND_MUSIC_CMD_PLAY             = "NT+MUSICON";
    public String BAND_MUSIC_CMD_PAUSE            = "NT+MUSICPAUSE";
    public String BAND_MUSIC_CMD_NEXT             = "NT+MUSICNEXT";
    public String BAND_MUSIC_CMD_PRE              = "NT+MUSICPRE";
    public String BAND_FIND_PHONE_CMD             = "NT+BEEP";

    public String CMD_BAND_OTA                    = "BT+UPGB";
    public String CMD_BAND_RESTART                = "BT+RESET";
    public String CMD_ANT_LOST                    = "AT+ANTI_LOST";
    public String CMD_START_RUN                   = "AT+RUN";
    public String CMD_AUTO_HEART_RATE             = "AT+HRMONITOR";
    public String CMD_BAND_STEPS_STORE            = "AT+STEPSTORE";
    public String BAND_SPECIAL_SPORTS_HEART_RATE_NOFITY         = "NT+HEART";
    public String CMD_GSENSOR_DATA                = "AT+GSENSOR";
    public String CMD_ACTIVE                      = "AT+ACT";


    /**
     * Only stores the three arguments; the command fields already hold their defaults when this
     * body runs.
     */
    protected DsDevice(Context context, String productname, String productmac){
        this.context = context;
        this.productname = productname;
        this.productmac = productmac;
    }

    // Unknown base models leave the previously created instance in place.
    public static DsDevice getDeviceInstance(Context context, String product, String mac){
        // Each recognised code builds a fresh object and replaces the shared field, so references
        // handed out earlier still point at the old device.
        int base = Producter.getDeviceBaseModel(product);
        // For example, a product mapping to 4003 yields a DsDevice522 carrying that product and
        // mac.
        switch (base){
            case 4001:
                instance = new DsDevice502(context, product,mac);
                break;
            case 4002:
                instance = new DsDevice521(context, product,mac);
                break;
            case 4003:
                instance = new DsDevice522(context, product,mac);
                break;
            case 4004:
                instance = new DsDevice103(context,product,mac);
                break;
        }
        return instance;
    }


}
