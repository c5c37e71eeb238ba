/*
 * Collects the constants that screens use to talk to each other: string keys for Intent extras,
 * action strings, integer request codes for activity results and permission requests, custom
 * result codes and notification ids. Both sides of an exchange must use the same constant, since
 * extras and actions match by exact string and results by exact number.
 */
package com.solvonor.xinkaishi.util;

public class IntentExtra {
    /**
     * Extra keys: the value that is put and the value that is read must be the same constant,
     * because a lookup under any other string finds nothing.
     */
    public final static String THREAD_EXTRA = "extra_thread";
    public final static String THREAD_SAVE_EXTRA = "extra_thread_save";
    public final static String THREAD_REFRESH_EXTRA = "extra_thread_refresh";
    public final static String THREAD_CONTENT_EXTRA = "extra_thread_content";
    public final static String USER_EXTRA = "extra_user";
    public final static String USER_DETAIL_EXTRA = "extra_user_detail";
    public final static String PATH_EXTRA = "extra_path";
    public final static String FILE_EXTRA = "file_extra";
    public final static String TYPE = "extra_type";
    public final static String URL_EXTRA = "url_extra";
    public final static String IS_SAVED_EXTRA = "extra_is_saved";
    public final static String IS_AVATAR_EXTRA = "extra_is_avatar";
    public final static String IS_LOGIN_EXTRA = "extra_is_login";
    public final static String IS_SETTING_EXTRA = "extra_is_setting";
    /**
     * The key string is spelled differently from the constant's name, so code must refer to the
     * constant rather than retype the string.
     */
    public static final String IS_ALIANRUN = "extra_is_anlianrun";
    public final static String CATEGORY_EXTRA = "extra_category";
    public final static String TOPIC_EXTRA = "extra_topic";
    public final static String RECIPE_EXTRA = "extra_recipe";
    public final static String RECIPE_SAVED_EXTRA = "extra_recipe_save";
    public final static String HEALTHY_CATEGORY_DETAIL_EXTRA = "extra_healthy_category_detail";
    public final static String JOURNAL_PROMPT_EXTRA = "extra_journal_prompt";
    public final static String BABY_EXTRA = "extra_baby";
    public final static String BABY_BIRTHDAY_EXTRA = "extra_baby_birthday";
    public final static String PREX_EXTRA = "extra_prex";

    public final static String USER_ID_EXTRA = "extra_user_id";
    public final static String THREAD_ID_EXTRA = "extra_thread_id";
    public final static String COMMENT_ID_EXTRA = "extra_comment_id";
    public final static String EXTRA_HEALTHY_EACH_DATE_BEAN = "extra_healthy_each_date_bean";

    public final static String TIMESTAMP_EXTRA = "extra_timestamp";

    public final static String IS_ENABLE_HEADER_EXTRA = "extra_is_enable_header";
    public final static String SHARE_OBJ_EXTRA = "extra_share_obj";
    public final static String USER_SCORE_EXTRA = "extra_user_score";
    public final static String THREAD_DETAIL_EXTRA = "extra_thread_detail";
    public final static String THREAD_DELETE_EXTRA = "extra_thread_delete";
    public final static String THREAD_IS_NEW_EXTRA = "extra_thread_is_new";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. 100 to 126 are each
     * used once, and a new code must avoid every value already taken here, including 1500, 1501,
     * 1600 and 1610.
     */
    public final static int PHOTO_REQUEST_CODE = 100;
    public final static int CAMERA_REQUEST_CODE = 101;

    public final static int VIDEO_REQUEST_CODE = 102;

    public final static int AUDIO_REQUEST_CODE = 103;

    public final static int BELLY_REQUEST_CODE = 104;

    public final static int THREAD_REQUEST_CODE = 105;
    public final static int NEW_THREAD_REQUEST_CODE = 106;
    public final static int JOURNAL_PROMPT_REQUEST_CODE = 107;
    public final static int RECIPE_REQUEST_CODE = 108;
    public final static int BABY_PHOTO_REQUEST_CODE = 109;
    public final static int INVESTIGATION_REQUEST_CODE = 110;
    public final static int CHANGE_AND_VAILIDATE_PHONE_CODE = 111;
    public static final int CHANGE_PASSWORD_CODE = 112;
    public final static int SHARE_REQUEST_CODE = 113;
    public final static int DUE_DATE_INIT_REQUEST_CODE = 114;
    public final static int DUE_DATE_MODIFY_REQUEST_CODE = 115;
    public final static int RECOMMEND_LIST_REQUEST_CODE = 116;
    public final static int PROFILE_DETAIL_REQUEST_CODE = 117;
    public final static int BEAR_TOOLS_REQUEST_CODE = 118;
    public static final int NUMBER_PICKER_REQUEST_CODE = 119;
    public static final int PREX_REQUEST_CODE = 120;
    public static final int BABY_BIRTHDAY_REQUEST_CODE = 121;
    public static final int BABY_GENDER_REQUEST_CODE = 122;
    public static final int CITY_REQUEST_CODE = 123;
    public static final int BAND_OTA_REQUEST_CODE = 124;
    public static final int TAKE_PHOTO_REQUEST_CODE = 125;
    public static final int TOOLBAR_REQUEST_CODE = 126;
    public static final int ZXING_REQUEST_CODE = 1600;
    public static final int SPORT_SETTING_GPS = 1610;
    /**
     * As with IS_ALIANRUN, the stored string differs from the constant's name.
     */
    public static final String SPORTS_HISTORY_RUNINFO = "sports_history_runnfo";
    public static final String SPORTS_FINISH_FROM_RUN  = "sports_finish_from_run";
    public static final String EXTRA_EXIT_FLAG  = "extra_exit_flag";
    /**
     * Custom result codes are negative, so they cannot equal RESULT_OK (-1), RESULT_CANCELED (0)
     * or the platform's user codes starting at RESULT_FIRST_USER (1).
     */
    public final static int RESULT_CODE_CAN_EAT = -100;
    public final static int RESULT_CODE_KICKTRACKER = -101;


    //Score
    public final static int SCORETASKFRAGMENT_PROFILEDETAILACTIVITY_REQUEST_CODE = 1500;
    /**
     * The score-task codes sit at 1500 and 1501, apart from the 100 to 126 run, so both sets can
     * be handled in one onActivityResult.
     */
    public final static int SCORETASKFRAGMENT_NEWTHREAD_REQUEST_CODE = 1501;

    //Screen name
    public final static String FROM_SCREEN_EXTRA = "extra_from_screen";
    public final static String KEY_ACCESSTOKEN = "extra_key_AccessToken";
    public final static String KEY_OPENID = "extra_key_openid";
    public final static String IS_ENABLE_JS = "extra_is_enable_js";

    //Permissions
    public final static int PERMISSION_REQUEST_BLUETOOTH = 200;
    /**
     * Permission request codes run from 200 to 210 and are matched in onRequestPermissionsResult.
     * 200 is also the value of SCORE_SIGN_IN_NOTIFICATION_ON_CLICK_REQUEST_CODE, so the two cannot
     * be told apart by number alone.
     */
    public final static int PERMISSION_REQUEST_LOCATION = 201;
    public final static int PERMISSION_REQUEST_CAMERA = 202;
    public final static int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 203;
    public final static int PERMISSION_REQUEST_RECORD_AUDIO = 204;
    public final static int PERMISSION_REQUEST_VIDEO_JOURNAL_ACCESS_CAMERA = 205;
    public final static int PERMISSION_REQUEST_IMAGE_JOURNAL_ACCESS_STORAGE = 206;
    public final static int PERMISSION_REQUEST_IMAGE_JOURNAL_ACCESS_CAMERA = 207;
    public final static int PERMISSION_REQUEST_VIDEO_JOURNAL_ACCESS_STORAGE = 208;
    public final static int PERMISSION_REQUEST_AUDIO_JOURNAL_RECORD = 209;
    public final static int PERMISSION_READ_CONTACTS = 210;
    public final static String IS_DISABLE_SHARE ="extra_is_disable_share";
    /**
     * Action strings are compared by exact value, so each must differ from every other action the
     * app sends or filters on.
     */
    public static final String ACTION_TAKE_PICTURE ="action_take_picture";
    public static final String ACTION_SPORTS_HEARTRATE ="action_sports_heartrate";
    public static final String ACTION_SPORTS_HEARTRATE_RATE_EXTRA ="action_sports_heartrate_rate_extra";
    public static final String ACTION_SPORTS_HEARTRATE_TIME_EXTRA ="action_sports_heartrate_time_extra";
    public static final String TAB_POS = "tab_pos";
    public static final String ACTION_REFRESH_BAND = "action_refresh_band";
    public static final String ACTION_ITEM = "action_item";
    public static final String ACTION_SYNCING_BAND_DATA = "action_syncing_band_data";
    public static final String ACTION_SYNCING_BAND_DATA_EXTRA = "action_syncing_band_data_extra";
    public static final String ACTION_BAND_GET_INFO ="action_band_get_info";

    public static final String CENTER_TEXT ="center_text";

    public static final String IS_HIDE_WEBVIEW_HEADER = "extra_is_hide_webview_header";

    /**
     * Notification ids for NotificationManager; posting again under an id replaces the
     * notification already shown under it. Ids and request codes are separate spaces on the
     * platform, so sharing 100 and 101 with PHOTO_REQUEST_CODE and CAMERA_REQUEST_CODE does not
     * collide.
     */
    public static final int NOTIFICATION_ID_COMMENTS = 100;
    public static final int NOTIFICATION_ID_REPLIES = 101;
    public static final int NOTIFICATION_ACTION_ON_CLICK_REQUEST_CODE = 2000;

    /**
     * 1999 serves as a notification id, while 199 and 200 are request codes.
     */
    public static final int NOTIFICATION_SCORE_SIGN_IN = 1999;
    public static final int SCORE_SIGN_IN_REQUEST_CODE = 199;
    public static final int SCORE_SIGN_IN_NOTIFICATION_ON_CLICK_REQUEST_CODE = 200;
}
