/*
 * Keeps the app's saved settings and cached account data in Android SharedPreferences, with a
 * static getter and setter for each value. Two stores are used. The default preferences file holds
 * app-wide values such as the OAuth token, the ucn cookie, the signed-in user JSON, ads and
 * tutorial flags. Most feature values go to a private file named by the id that getMe() returns,
 * so each account keeps its own copy. Objects are saved as Gson JSON strings and rebuilt on read,
 * and most getters fall back to a new empty object when nothing is stored. getMe() and
 * getUserWrapper() share two static caches filled by setMe(), so setMe() must run before per-user
 * values are read or written; otherwise those values land in the file named by a freshly built
 * User's id.
 */
package com.solvonor.xinkaishi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarDevice;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.UnsyncDevice;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.ShareAppAcquiesceBean;
import com.solvonor.xinkaishi.bean.ShareAppBean;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfoList;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryAll;
import com.solvonor.xinkaishi.bean.dashboard.DashboardDailyRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardWeeklyRecord;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.LocationDomain;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.bean.OtaFile;
import com.solvonor.xinkaishi.smartband.bean.SportInfo;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class Global {

    //Preference key
    public static final String PREF_KEY_OAUTH_TOKEN = "pref_key_oauth_token";
    /**
     * Each key lives in one of two stores. Keys read and written through
     * PreferenceManager.getDefaultSharedPreferences are app-wide; the rest live in the per-user
     * file. Only the accessor shows which store a key uses, not its name.
     */
    private static final String PREF_KEY_APP_ACTIVATED = "pref_key_app_activated";
    private static final String PREF_KEY_INSTALL_PIPELINE = "pref_key_install_pipeline";
    public static final String PREF_KEY_UCN_HEADER = "pref_ucn_header";
    public static final String PREF_KEY_USER = "pref_user";
    private static final String PREF_KEY_USER_WRAPPER = "pref_key_user_wrapper";
    public static final String PREF_KEY_SELECTED_NUTRITION_TAB = "pref_csel_nutrition_tab";
    public static final String PREF_KEY_LAST_JOURNAL_TIME = "pref_key_last_journal_time";
    public static final String PREF_KEY_LAST_NUTRITION_TIME = "pref_key_last_nutrition_time";
    public static final String PREF_KEY_LAST_INBOX_TIME = "pref_key_last_inbox_time";
    public static final String PREF_KEY_PUSH_NOTIFICATIONS_STATE = "pref_push_notifications_state";
    public static final String PREF_KEY_DEVICE_OWNED = "pref_device_owned";
    public static final String PREF_KEY_HAS_CONNECTED_DEVICE = "pref_has_connected_device";
    public static final String PREF_KEY_BETA_JOINED = "pref_beta_joined";
    public static final String PREF_DEFAULT_THEME = "pref_default_theme";
    public static final String PREF_KEY_COMMUNITY_CATEGORY = "pref_community_category_string";
    public static final String PREF_KEY_COMMUNITY_CATEGORIES = "pref_community_categories_2";
    public static final String PREF_KEY_COMMUNITY_FILTER = "pref_community_filter";
    public static final String PREF_KEY_DASHBOARD_LAST_SEEN_DATE = "pref_dashboard_last_seen_date";
    public static final String PREF_KEY_DASHBOARD_DAILY_RECORD = "pref_dashboard_daily_record";
    public static final String PREF_KEY_DASHBOARD_WEEKLY_RECORD = "pref_dashboard_weekly_record";
    public static final String PREF_KEY_DASHBOARD_PERMANENT_RECORD = "pref_dashboard_permanent_record";
    public static final String PREF_KEY_DATE_TO_SHOW_CONGRATS = "pref_date_to_show_congrats";
    private static final String PREF_KEY_APP_UPDATE_NOTIFY_DATE = "pref_key_app_update_notify_date";
    private static final String PREF_KEY_DOWNLOAD_ID_APP_UPDATE = "pref_key_download_id_app_update";
    public static final String PREF_KEY_PROFILE_PHONENUM_VIEWED = "pref_profile_phonenum_viewed";
    public static final String PREF_KEY_KICKTRACKER_KICKS = "pref_kicktracker_kicks";
    public static final String PREF_KEY_KICKTRACKER_STARTED = "pref_kicktracker_started";
    public static final String PREF_KEY_KICKTRACKER_END_TIME = "pref_kicktracker_end_time";
    private static final String PREF_KEY_ALIANRUN_RANK_INTRODUCTION_VISITED = "pref_key_alianrun_rank_introduction_visited";
    public static final String PREF_KEY_KICKTRACKER_LAST_RECORD_TIME = "pref_kicktracker_last_record_time";
    public static final String PREF_KEY_AD_LIST = "pref_key_ad_list";
    public static final String PREF_KEY_READ_INTRO_VERSION_CODE = "pref_key_read_intro_version_code";
    private static final String PREF_KEY_SCORE_SIGN_IN_DATA_STRING = "pref_key_score_sign_in_data_string";
    private static final String PREF_KEY_SCORE_SIGN_IN_NOTIFICATION = "pref_key_score_sign_in_notification";
    private static final String PREF_KEY_BABY_HEALTHY_CHECK_USED = "pref_key_baby_healthy_check_used";
    private static final String PREF_KEY_BORN_HEALTHY_CHECK_USED = "pref_key_born_healthy_check_used";
    private static final String PREF_KEY_PREGNANCY_HEALTHY_CHECK_USED = "pref_key_pregnancy_healthy_check_used";
    /**
     * This is only a prefix. hasShownTutorial and setShownTutorial append a fixed marker string
     * and the caller's keyId to it, so each tutorial gets its own boolean.
     */
    private static final String PREF_KEY_TUTORIAL_PREFIX = "pref_key_tutorial_";
    private static final String PREF_KEY_DEVICE_ID = "pref_key_device_id";
    private static final String PREF_KEY_BAND_INFO = "pref_key_band_info";
    private static final String PREF_KEY_TODAY_STEPS = "pref_key_today_steps";
    private static final String PREF_KEY_LAST_PIC_PATH = "pref_key_last_pic_path";
    private static final String PREF_KEY_HEARTBEAT_LAST_TIME_SYNC = "pref_key_heartbeat_last_time_sync";
    private static final String PREF_KEY_UNSYNC_DEVICES = "pref_key_unsync_devices";
    private static final String PREF_KEY_SHARE_APP = "pref_key_share_app";
    private static final String PREF_KEY_BAND_VERSION = "pref_key_band_version";
    private static final String PREF_KEY_BIND_WECHAT = "pref_key_bind_wechat";
    private static final String PREF_KEY_BAND_OTA_FILE = "pref_key_band_ota_file";
    private static final String PREF_KEY_BAND_DATA_SYNC = "pref_key_band_data_sync";
    /**
     * This is also a prefix. The band firmware version string is appended with no separator, so
     * each version gets its own alert flag in the per-user file.
     */
    private static final String PREF_KEY_BAND_VERSION_ALERT = "pref_key_band_version_alert";
    private static final String PREF_KEY_LOCATION_DEFAULT_CITY = "pref_key_location_default_city";
    private static final String PREF_KEY_LOCATION_DEFAULT_PROVINCE = "pref_key_location_default_province";
    private static final String PREF_KEY_BRACELET_STEPS = "pref_key_bracelet_steps";//pref_key_bracelet_steps 获取各天的校正数据
    private static final String PREF_KEY_BRACELET_HEART_RATE = "pref_key_bracelet_heart_rate";//计时检测的心率数据
    private static final String PREF_KEY_BRACELET_SLEEPS = "pref_key_bracelet_sleeps";
    private static final String PREF_KEY_TOOLBAR_LIST = "pref_key_toolbar_list";
    private static final String PREF_KEY_TOOLBAR_DEVICE_LIST = "pref_key_toolbar_device_list";
    public static final String PREF_KEY_API_ENDPOINT_SELECTED = "pref_api_endpoint_selected";

    /**
     * The main-band flag is written per user by setMainBandStatus.
     */
    public static final String PREF_KEY_MAIN_BAND = "pref_main_band";//是否主手环

    private static final String PREF_KEY_BAND_MODE = "pref_key_band_mode"; //手环处于什么模式
    private static final String PREF_KEY_BAND_SPORT_KM = "pref_key_band_sport_km"; //当前的公里数
    private static final String PREF_KEY_BAND_SPORT_TIME = "pref_key_band_sport_time"; //当前的时间
    private static final String PREF_KEY_BAND_SPORT_KLI = "pref_key_band_sport_kli"; //当前的卡路里
    private static final String PREF_KEY_BAND_SPORT_START_TIME = "pref_key_band_sport_start_time"; //开始的时间
    private static final String PREF_KEY_BAND_SPORT_PAUSE_TIME = "pref_key_band_sport_pause_time"; //暂停运动的时间
    private static final String PREF_KEY_BAND_SPORT_STATUS = "pref_key_band_sport_status"; //跑步记录状态
    private static final String PREF_KEY_BAND_SPORT_PEISU = "pref_key_band_sport_peisu"; //当前的配速
    private static final String PREF_KEY_BAND_SPORT_HISTORY_CALORIE = "pref_key_band_sport_history_calorie"; //历史卡路里
    private static final String PREF_KEY_BAND_SPORT_HISTORY_FREQUENCY = "pref_key_band_sport_history_frequency"; //历史的frequency
    private static final String PREF_KEY_BAND_SPORT_HISTORY_DISTANCE = "pref_key_band_sport_history_distance";//历史的distance
    private static final String PREF_KEY_BAND_WRISTSTRAP_INFO = "pref_key_wriststrap_info"; //关于手环的设置信息

    /**
     * MIME type strings kept alongside the preference keys for callers that build uploads and
     * requests.
     */
    public static final String MIMETYPE_IMAGE_JPEG = "image/jpeg";
    public static final String MIMETYPE_AUDIO_MP4 = "audio/mp4";
    public static final String MIMETYPE_STREAM = "octet/stream";
    public static final String MIMETYPE_WEB = "application/x-www-form-urlencoded";

    /**
     * In-memory copies of the signed-in user and of the details wrapper around it. When both are
     * loaded, the code keeps cacheUserWrapper.user pointing at the same object as cacheUserMe, so
     * an edit made through one is seen through the other. getMe() and getUserWrapper() return
     * these before looking at the stored JSON, so once filled they stay in use until setMe() or
     * deleteMe() replaces them.
     */
    private static User cacheUserMe;
    private static UserDetails cacheUserWrapper;

    //store the cookie which is returned by the server
    public static void storeUcnCookie(Response response) {
        // Scans the Set-Cookie values of a Retrofit response and stores the first one starting
        // with "ucn=" as the ucn header, as the whole string including any attributes after the
        // value. The loop stops at the first match, so a later ucn cookie in the same response is
        // ignored. If the map has no entry under this exact key, or no value matches, the
        // previously stored header is left unchanged.
        List<String> cookies = response.headers().toMultimap().get("Set-Cookie");
        if (null != cookies) {
            for (String cookie : cookies) {
                if (cookie.startsWith("ucn=")) {
                    setUcnHeader(cookie);
                    break;
                }
            }
        }
    }

    public static String getDeviceId() {
        // Returns an empty string when setDeviceId has never run. The id is kept app-wide, so it
        // stays the same when the signed-in user changes.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(PREF_KEY_DEVICE_ID, "");
    }

    public static void setDeviceId(String id) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putString(PREF_KEY_DEVICE_ID, id)
                .apply();
    }

    //设置是主手环或不是主手环
    public static void setMainBandStatus(boolean isCheck) {
        // Written to the file named by the current user's id, so each account keeps its own
        // main-band flag. getMe() must return the intended user before this is called.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_MAIN_BAND, isCheck)
                .apply();
    }

    public static boolean hasUcnCookie() {
        // Only the presence of a value is tested. Any non-empty stored string counts, whatever it
        // contains, and clearUcnCookie makes this false again.
        String ucnCookie = PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(PREF_KEY_UCN_HEADER, "");
        return !TextUtils.isEmpty(ucnCookie);
    }

    public static void setUcnHeader(String ucnHeader) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putString(PREF_KEY_UCN_HEADER, ucnHeader)
                .apply();
    }

    public static void clearUcnCookie() {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .remove(PREF_KEY_UCN_HEADER)
                .apply();
    }

    public static boolean hasOAuthToken() {
        // Uses the same presence test as hasUcnCookie, applied to the OAuth token in the app-wide
        // store.
        String token = PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(PREF_KEY_OAUTH_TOKEN, "");
        return !TextUtils.isEmpty(token);
    }

    public static void setOAuthToken(String value) {
        // Storing an empty string makes hasOAuthToken return false, the same as clearOAuthToken.
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putString(PREF_KEY_OAUTH_TOKEN, value)
                .apply();
    }

    public static void clearOAuthToken() {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .remove(PREF_KEY_OAUTH_TOKEN)
                .apply();
    }

    public static int getTheme() {
        // Falls back to the style resource R.style.AppTheme_Default when this user has never
        // called setTheme. The stored int is a style resource id and is passed on as is.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getInt(PREF_DEFAULT_THEME, R.style.AppTheme_Default);
    }

    public static void setTheme(int theme) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putInt(PREF_DEFAULT_THEME, theme)
                .apply();
    }

    public static CommunityCategory getCommunityTabPosition() {
        Gson gson = new Gson();
        CommunityCategory category;
        final String categoryString = KaishiApp.context
                .getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_COMMUNITY_CATEGORY, "");
        // When no category is saved, the result is a CommunityCategoryAll. Saved JSON is always
        // parsed as the base CommunityCategory class, so a saved subclass comes back as a plain
        // CommunityCategory with the same fields.
        if (TextUtils.isEmpty(categoryString)) {
            category = new CommunityCategoryAll();
        } else {
            category = gson.fromJson(categoryString, CommunityCategory.class);
        }
        return category;
    }

    public static void setCommunityTabPosition(CommunityCategory position) {
        // The whole category object is saved as JSON, so getCommunityTabPosition later returns a
        // new object built from it, not the instance passed here.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_COMMUNITY_CATEGORY, new Gson().toJson(position))
                .apply();
    }

    public static List<CommunityCategory> getCommunityCategoriesWithoutSort() {
        final String jsonString = KaishiApp.context
                .getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_COMMUNITY_CATEGORIES, "");
        Gson gson = new Gson();
        // Gson returns null for the empty default string and for the stored text null. The next
        // check turns both into an empty list, so callers get a list they can iterate unless the
        // JSON fails to parse.
        List<CommunityCategory> categories = gson.fromJson(jsonString, new TypeToken<List<CommunityCategory>>(){}.getType());
        if(null == categories) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    public static List<CommunityCategory> getCommunityCategories() {
        // Returns exactly what getCommunityCategoriesWithoutSort gives, in the stored order.
        List<CommunityCategory> result = getCommunityCategoriesWithoutSort();
        return result;
    }

    public static List<CommunityCategory> getCommunityCategoriesWithoutAll() {
        List<CommunityCategory> categories = getCommunityCategoriesWithoutSort();
        ArrayList<CommunityCategory> result = new ArrayList<>();
        for(CommunityCategory category : categories) {
            // Entries whose id is null or empty are dropped and the rest keep their order. For
            // example, a stored list whose ids are empty, a and b yields two entries, a and b.
            if(!TextUtils.isEmpty(category.id)) {
                result.add(category);
            }
        }
        return result;
    }

    public static void setCommunityCategories(List<CommunityCategory> categories) {
        Gson gson = new Gson();
        // Gson writes the list as a JSON array. Passing null stores the text null, which the
        // getter then reads back as an empty list.
        String jsonString = gson.toJson(categories);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_COMMUNITY_CATEGORIES, jsonString).apply();
    }

    public static DashboardDailyRecord getDashboardDailyRecord() {
        final String dashboardDailyRecordString = KaishiApp.context
                .getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_DASHBOARD_DAILY_RECORD, null);
        // Unlike most getters here, a missing record gives null rather than a new object, so
        // callers must check the result.
        if (dashboardDailyRecordString == null) {
            return null;
        } else {
            return new Gson().fromJson(dashboardDailyRecordString, DashboardDailyRecord.class);
        }
    }

    public static void setDashboardDailyRecord(DashboardDailyRecord dashboardDailyRecord) {
        if (dashboardDailyRecord == null) {
            return;
        }
        // Only a record for the current pregnancy day is kept. DateUtil.getPregnancyDays gives
        // today's day number, and the record's getDay() must equal it. If today is day 120, a
        // record for day 120 replaces the stored one, while a record for day 119 is dropped and
        // the earlier stored record stays. A null record is ignored the same way.
        final int currentDay = DateUtil.getPregnancyDays(System.currentTimeMillis());
        final int day = dashboardDailyRecord.getDay();
        if (day == currentDay) {
          KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                  .putString(PREF_KEY_DASHBOARD_DAILY_RECORD, new Gson().toJson(dashboardDailyRecord))
                  .apply();
        }
    }

    public static DashboardWeeklyRecord getDashboardWeeklyRecord() {
        final String dashboardWeeklyRecordString = KaishiApp.context
                .getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_DASHBOARD_WEEKLY_RECORD, null);
        // Returns null when nothing is stored, as the daily record getter does.
        if (dashboardWeeklyRecordString == null) {
            return null;
        } else {
            return new Gson().fromJson(dashboardWeeklyRecordString, DashboardWeeklyRecord.class);
        }
    }

    public static void setDashboardWeeklyRecord(DashboardWeeklyRecord dashboardWeeklyRecord) {
        if (dashboardWeeklyRecord == null) {
            return;
        }
        // Follows the same rule as the daily record, keyed on the gestational week. If
        // DateUtil.getGestationalAge returns 20 for now, only a record whose getWeek() is 20 is
        // saved; any other week is dropped without a write.
        final int currentWeek = DateUtil.getGestationalAge(System.currentTimeMillis());
        final int week = dashboardWeeklyRecord.getWeek();
        if (week == currentWeek) {
            KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                    .putString(PREF_KEY_DASHBOARD_WEEKLY_RECORD, new Gson().toJson(dashboardWeeklyRecord))
                    .apply();
        }
    }

    public static DashboardPermanentRecord getDashboardPermanentRecord() {
        final String dashboardPermanentRecordString = KaishiApp.context
                .getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_DASHBOARD_PERMANENT_RECORD, null);
        // A missing permanent record also gives null.
        if (dashboardPermanentRecordString == null) {
            return null;
        } else {
            return new Gson().fromJson(dashboardPermanentRecordString, DashboardPermanentRecord.class);
        }
    }

    public static void setDashboardPermanentRecord(DashboardPermanentRecord dashboardPermanentRecord) {
        if (dashboardPermanentRecord == null) {
            return;
        }
        // There is no date check here, so any non-null permanent record overwrites the stored one.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_DASHBOARD_PERMANENT_RECORD,
                        new Gson().toJson(dashboardPermanentRecord))
                .apply();
    }

    public static User getMe() {
        // Loads lazily. The first call after process start, or after deleteMe, parses the stored
        // JSON into cacheUserMe. When nothing is stored, each call returns a new empty User
        // without caching it, so edits to that object are not kept and later calls read the
        // preference again.
        if (cacheUserMe == null) {
            String userString = PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                    .getString(PREF_KEY_USER, "");
            if (TextUtils.isEmpty(userString)) {
                return new User();
            } else {
                cacheUserMe = new Gson().fromJson(userString, User.class);
                // If the wrapper was loaded first, its user is pointed at the freshly parsed
                // object so that both caches share one User.
                if (null != cacheUserWrapper) {
                    cacheUserWrapper.user = cacheUserMe;
                }
            }
        }
        return cacheUserMe;
    }

    public static void setMe(UserDetails wrapperUser) {
        // Both caches are replaced before the writes, so callers see the new user right away even
        // though apply() saves to disk later. wrapperUser must not be null, because its user field
        // is read immediately.
        cacheUserWrapper = wrapperUser;
        cacheUserMe = wrapperUser.user;
        // The user and the wrapper are saved under separate keys in two edits. getMe reads the
        // user JSON and getUserWrapper reads the wrapper JSON.
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putString(PREF_KEY_USER, new Gson().toJson(wrapperUser.user))
                .apply();
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putString(PREF_KEY_USER_WRAPPER, new Gson().toJson(wrapperUser))
                .apply();
    }

    public static void setMe(User user) {
        // An already cached wrapper is pointed at the new user. Only the user key is written, so
        // the stored wrapper JSON still holds the previous user. getUserWrapper replaces that
        // stored user with cacheUserMe whenever cacheUserMe is already loaded.
        if (null != cacheUserWrapper) {
            cacheUserWrapper.user = user;
        }
        cacheUserMe = user;
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putString(PREF_KEY_USER, new Gson().toJson(user))
                .apply();
    }

    public static UserDetails getUserWrapper() {
        // Uses the same lazy pattern as getMe. An empty store gives a new UserDetails on each
        // call, and it is not cached.
        if (null == cacheUserWrapper) {
            String userWrapperString = PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                    .getString(PREF_KEY_USER_WRAPPER, "");
            if (TextUtils.isEmpty(userWrapperString)) {
                return new UserDetails();
            } else {
                cacheUserWrapper = new Gson().fromJson(userWrapperString, UserDetails.class);
                // If getMe has already loaded a user, that object takes the place of the user
                // inside the wrapper JSON. Otherwise the wrapper's user becomes cacheUserMe, and
                // getMe then skips its own parse.
                if (null != cacheUserMe) {
                    cacheUserWrapper.user = cacheUserMe;
                } else {
                    cacheUserMe = cacheUserWrapper.user;
                }
            }
        }
        return cacheUserWrapper;
    }

    /**
     * The stored user and wrapper JSON are removed and both caches are cleared, so getMe() and
     * getUserWrapper() no longer return the removed user.
     */
    public static void deleteMe() {
        // Both keys are removed in one edit. Per-user files named by the removed user's id are not
        // touched here.
        cacheUserMe = null;
        cacheUserWrapper = null;
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .remove(PREF_KEY_USER)
                .remove(PREF_KEY_USER_WRAPPER)
                .apply();
    }

    public static boolean isNetworkAvailable() {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission. The result is true when
        // an active network exists and is connected or still connecting, so a link that is still
        // coming up already counts as available.
        ConnectivityManager cm = (ConnectivityManager) KaishiApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static long getLastDashboardLastSeenDate() {
        return -1;
    }

    // whether the user has viewed the profile phone number
    public static boolean hasViewedProfilePhoneNum() {
        // if the phone number is not empty, then it means have viewed
        String phone = getMe().getUserPrivateInfo().getPhone();
        // A non-empty phone number on the cached user, or the per-user viewed flag, makes this
        // true. The phone check runs first, so setting the flag to false has no effect while a
        // number is on file.
        return !TextUtils.isEmpty(phone) || KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getBoolean(PREF_KEY_PROFILE_PHONENUM_VIEWED, false);
    }

    public static void setViewedProfilePhoneNum(boolean viewed) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_PROFILE_PHONENUM_VIEWED, viewed).apply();
    }

    public static long getLastInboxTime() {
        // Returns 0 when never set, so any real timestamp compares as newer.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getLong(PREF_KEY_LAST_INBOX_TIME, 0);
    }

    public static void setLastInboxTime(long time) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putLong(PREF_KEY_LAST_INBOX_TIME, time).apply();
    }

    public static int getSelectedNutrientTabPosition() {
        // Defaults to position 0, the first nutrition tab, for a user who never chose one.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getInt(PREF_KEY_SELECTED_NUTRITION_TAB, 0);
    }

    public static void setSelectedNutrientTabPosition(int position) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putInt(PREF_KEY_SELECTED_NUTRITION_TAB, position).apply();
    }

    public static boolean getPushNotificationsEnable() {
        // With no user id the result is false whatever is stored. With a user id it is the
        // per-user state, which defaults to true.
        String userId = getMe().getId();
        if(TextUtils.isEmpty(userId)) {
            return false;
        } else {
            return getPushNotificationsState();
        }
    }

    public static boolean getPushNotificationsState() {
        // Reads the stored flag with no user-id check; getPushNotificationsEnable adds that check.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_PUSH_NOTIFICATIONS_STATE, true);
    }

    public static void setPushNotificationsState(boolean checked) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_PUSH_NOTIFICATIONS_STATE, checked)
                .apply();
    }

    public static boolean isDeviceOwned() {
        // Defaults to false for a user who has never been marked as owning a device.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_DEVICE_OWNED, false);
    }

    public static void setDeviceOwned(boolean deviceOwned) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_DEVICE_OWNED, deviceOwned)
                .apply();
    }

    /**
     * 标记是否曾经连接上设备
     */
    public static boolean hasConnectedDevice() {
        // Stays true once set until setHasConnectedDevice(false) runs; each user starts at false.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_HAS_CONNECTED_DEVICE, false);
    }

    public static void setHasConnectedDevice(boolean hasConnected) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_HAS_CONNECTED_DEVICE, hasConnected)
                .apply();
    }

    public static boolean isBetaJoined() {
        // Defaults to false; the flag is kept per user.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_BETA_JOINED, false);
    }

    public static void setBetaJoined(boolean isBetaJoined) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_BETA_JOINED, isBetaJoined)
                .apply();
    }

    public static long getDateToShowCongrats() {
        // Until a date is saved, the default is the user's due date from getUserInfo().
        // removeDateToShowCongrats brings that default back.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getLong(PREF_KEY_DATE_TO_SHOW_CONGRATS, getMe().getUserInfo().getDueDate());
    }

    public static void setDateToShowCongrats(long date) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putLong(PREF_KEY_DATE_TO_SHOW_CONGRATS,date)
                .apply();
    }

    public static void removeDateToShowCongrats() {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .remove(PREF_KEY_DATE_TO_SHOW_CONGRATS)
                .apply();
    }


    public static long getJournalLastAccessedTime() {
        // Returns 0 when this user has never opened the journal, so any later timestamp counts as
        // newer.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getLong(PREF_KEY_LAST_JOURNAL_TIME, 0);
    }

    public static void setJournalLastAccessedTime(long time) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putLong(PREF_KEY_LAST_JOURNAL_TIME, time).apply();
    }

    public static long getNutritionLastAccessedTime() {
        // Uses the same rule as the journal time, with 0 meaning never opened.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getLong(PREF_KEY_LAST_NUTRITION_TIME, 0);
    }

    public static void setNutritionLastAccessedTime(long time) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putLong(PREF_KEY_LAST_NUTRITION_TIME, time).apply();
    }

    public static boolean getHadBaby(long due) {
        return UserDomain.getBabyIsBorn();
    }

    public static void setAds(ActivityInfoList data) {
        // Ads are stored app-wide as one JSON object, so all accounts on the device share them.
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit().putString(PREF_KEY_AD_LIST, new Gson().toJson(data)).apply();
    }

    public static void deleteAds() {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit().remove(PREF_KEY_AD_LIST).apply();
    }

    public static ActivityInfoList getAds() {

        String adString = PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).getString(PREF_KEY_AD_LIST, "");
        // An empty store gives a new empty ActivityInfoList rather than null.
        if(TextUtils.isEmpty(adString)) {
            return new ActivityInfoList();
        } else {
            return new Gson().fromJson(adString, ActivityInfoList.class);
        }

    }

    public static void clearKickTrackerSession() {
        // Removes the started flag, the end time and the kick count in three separate edits. The
        // last-record time key is not removed here, so it remains after the session is cleared.
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .remove(PREF_KEY_KICKTRACKER_STARTED)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .remove(PREF_KEY_KICKTRACKER_END_TIME)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .remove(PREF_KEY_KICKTRACKER_KICKS)
                .apply();
    }

    public static void setReadIntroVersionCode() {
        int versionCode = 4000100;
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .putInt(PREF_KEY_READ_INTRO_VERSION_CODE, versionCode)
                .apply();
    }

    //版本号
    public static int getReadIntroVersionCode() {
        // Returns 0 when setReadIntroVersionCode has never run.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getInt(PREF_KEY_READ_INTRO_VERSION_CODE, 0);
    }

    //签到日期
    public static String getSignInDate() {
        // The default uses the same slash format as a stored date, so a user who has never signed
        // in compares as signed in long ago rather than getting null.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_SCORE_SIGN_IN_DATA_STRING, "1970/01/01");
    }

    public static void setSignInDate(String scoreSignInDateString) {
        // The caller's string is stored as is; getSignInDate compares correctly only if every
        // caller uses the same format.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_SCORE_SIGN_IN_DATA_STRING, scoreSignInDateString)
                .apply();
    }

    //签到提示标记
    public static boolean getScoreSignInNotification() {
        // App-wide flag that defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).getBoolean(PREF_KEY_SCORE_SIGN_IN_NOTIFICATION, false);
    }

    public static void setScoreSignInNotification(boolean isSignTody) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putBoolean(PREF_KEY_SCORE_SIGN_IN_NOTIFICATION, isSignTody)
                .apply();
    }


    public static String getInstallPipelineInfo() {
        // Returns an empty string when no install info was saved.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(PREF_KEY_INSTALL_PIPELINE, "");
    }


    public static void setInstallPipelineInfo(String pipelineInfo) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .putString(PREF_KEY_INSTALL_PIPELINE, pipelineInfo).apply();
    }


    public static void setAppActivated(boolean isActivated) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .putBoolean(PREF_KEY_APP_ACTIVATED, isActivated).apply();

    }

    public static boolean isAppActivated() {
        // False until setAppActivated(true) runs. It is kept app-wide, so all accounts share it.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getBoolean(PREF_KEY_APP_ACTIVATED, false);
    }

    //获取应用更新的日期
    public static String getAppUpdateNotifyDate() {
        // Returns an empty string until setAppUpdateNotifyDate stores a day string, so a
        // comparison with today's string differs on the first check.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(PREF_KEY_APP_UPDATE_NOTIFY_DATE, "");
    }

    //存储应用更新的日期
    public static void setAppUpdateNotifyDate(String today) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .putString(PREF_KEY_APP_UPDATE_NOTIFY_DATE, today).apply();
    }

    //存储更新下载ID
    public static void setDownloadIdAppUpdate(long downloadId) {
        // The id is kept app-wide so the finished download can be matched after a restart.
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .putLong(PREF_KEY_DOWNLOAD_ID_APP_UPDATE, downloadId).apply();
    }

    public static long getDownloadIdAppUpdate() {
        // -1 means that no download id has been saved.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getLong(PREF_KEY_DOWNLOAD_ID_APP_UPDATE, -1);
    }

    //todo:如果有多个环境，在这里用代码进行选择
    public static int getEndpointSelected() {
        return 2;
    }

    public static void putEndpointObj(int position) {
        // Stores the chosen endpoint index in the app-wide store.
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context).edit()
                .putInt(PREF_KEY_API_ENDPOINT_SELECTED, position).apply();
    }

    public static void setBabyHealthyCheckUsed(String date) {
        // The three health-check dates are strings kept per user, and their getters fall back to
        // the same default as getSignInDate.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_BABY_HEALTHY_CHECK_USED, date)
                .apply();
    }

    public static String getBabyHealthyCheckUsed() {
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BABY_HEALTHY_CHECK_USED, "1970/01/01");
    }

    public static void setBornHealthyCheckUsed(String date) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_BORN_HEALTHY_CHECK_USED, date)
                .apply();
    }

    public static String getBornHealthyCheckUsed() {
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BORN_HEALTHY_CHECK_USED, "1970/01/01");
    }

    public static void setPregnancyHealthyCheckUsed(String date) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_PREGNANCY_HEALTHY_CHECK_USED, date)
                .apply();
    }

    public static String getPregnancyHealthyCheckUsed() {
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_PREGNANCY_HEALTHY_CHECK_USED, "1970/01/01");
    }


    public static boolean hasShownTutorial(String keyId) {
        // The key joins the prefix, a fixed marker and keyId with no separators. Changing the
        // marker makes every tutorial look unseen again, and an unknown keyId returns false.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getBoolean(PREF_KEY_TUTORIAL_PREFIX + "4.0.1" + keyId, false);
    }

    public static void setShownTutorial(String keyId, boolean isShown) {
        PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .edit()
                .putBoolean(PREF_KEY_TUTORIAL_PREFIX + "4.0.1" + keyId, isShown)
                .apply();
    }

    public static LocationDomain.LocationBean getDefaultLocation(){
        // City and province are read separately, each with its own default from
        // LocationDomain.LocationBean, so a missing province still comes back filled.
        String city = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_LOCATION_DEFAULT_CITY, LocationDomain.LocationBean.DEFAULT_CITY);
        String prov = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_LOCATION_DEFAULT_PROVINCE, LocationDomain.LocationBean.DEFAULT_PROVINCE);
        LocationDomain.LocationBean locationBean = new LocationDomain.LocationBean();
        locationBean.city = city;
        locationBean.province = prov;
        return locationBean;
    }

    public static void setDefaultLocation(LocationDomain.LocationBean locationBean) {
        // The two values are saved in two separate edits, so a read that happens between them
        // could see the new city with the old province.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_LOCATION_DEFAULT_CITY, locationBean.city)
                .apply();
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_LOCATION_DEFAULT_PROVINCE, locationBean.province)
                .apply();
    }

    public static List<SportInfo> getWalkData() {
        String walkData = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getString(PREF_KEY_BRACELET_STEPS, "");
        // An empty store gives an empty ArrayList. Otherwise Gson builds a List<SportInfo> from
        // the TypeToken type.
        if (TextUtils.isEmpty(walkData)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(walkData, new TypeToken<List<SportInfo>>() {
        }.getType());
    }

    public static void setWalkData(List<SportInfo> sportInfoList) {
        // The list is serialized with ApiGateway's Gson, while getWalkData parses with a default
        // Gson, so SportInfo fields need to round-trip under both settings.
        String walkData = ApiGateway.getGson().toJson(sportInfoList);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_BRACELET_STEPS, walkData).apply();
    }

    /***
     * 获取指定日期的手环步数
     *
     * @param context
     */
    @NonNull
    public static SportInfoEachDay getLocalSteps(Context context, long timeInMills) {
        // Only one day's record is kept. The requested time is formatted as yyyyMMdd and compared
        // with the stored theDate. A missing store, a record without theDate, or a record for
        // another day all give a fresh SportInfoEachDay, so on a new day the steps start again
        // from an empty object.
        String todayStr = DateUtil.getFormatDate(new Date(timeInMills), "yyyyMMdd");
        String todaySteps = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getString(PREF_KEY_TODAY_STEPS, "");
        SportInfoEachDay sportInfo;
        if (TextUtils.isEmpty(todaySteps)) {
            sportInfo = new SportInfoEachDay();
        } else {
            sportInfo = ApiGateway.getGson().fromJson(todaySteps, SportInfoEachDay.class);
            if (sportInfo.theDate == null) {
                // 说明存储的东西不正确了
                sportInfo = new SportInfoEachDay();
            } else if (!todayStr.equals(sportInfo.theDate)) {
                // 存储的不是该日期的数据，新建一个对象，旧的丢掉
                sportInfo = new SportInfoEachDay();
            }
        }

        return sportInfo;
    }

    public static void setLocalSteps(SportInfoEachDay todaySteps) {
        // The record is stored as is. getLocalSteps returns it only while its theDate matches the
        // requested day in yyyyMMdd form, so theDate must be set before saving.
        Gson g = new Gson();
        String todayStepsJson = g.toJson(todaySteps);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_TODAY_STEPS, todayStepsJson).apply();
    }


    /***
     * 获取手环的设置信息
     */
    public static WristStrapInfo getWristStrapInfo() {
        // An empty store gives a default WristStrapInfo instead of null.
        String info = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getString(PREF_KEY_BAND_WRISTSTRAP_INFO, "");
        if (TextUtils.isEmpty(info)) {
            return new WristStrapInfo();
        }
        return new Gson().fromJson(info, WristStrapInfo.class);
    }

    public static void setWristStrapInfo(WristStrapInfo wristStrapInfo) {
        Gson g = new Gson();
        String wristStrapInfoJson = g.toJson(wristStrapInfo);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_BAND_WRISTSTRAP_INFO, wristStrapInfoJson).apply();
    }


    public static HeartRate getLastSyncHeartbeatRate() {
        // An empty store gives a new HeartRate rather than null.
        String json = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getString(PREF_KEY_HEARTBEAT_LAST_TIME_SYNC, "");
        if (TextUtils.isEmpty(json)) {
            return new HeartRate();
        }
        return new Gson().fromJson(json, HeartRate.class);
    }

    public static void setLastSyncHeartbeatRate(HeartRate lastSyncHeartbeatRate) {
        String lastSyncHeartbeatRateJson = ApiGateway.getGson().toJson(lastSyncHeartbeatRate);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_HEARTBEAT_LAST_TIME_SYNC, lastSyncHeartbeatRateJson).apply();

    }

    public static List<HeartRate> getHeartRateData() {
        // Follows the same list pattern as getWalkData, but both reading and writing here go
        // through ApiGateway's Gson.
        String heartRateData = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getString(PREF_KEY_BRACELET_HEART_RATE, "");
        if (TextUtils.isEmpty(heartRateData)) {
            return new ArrayList<>();
        }
        return ApiGateway.getGson().fromJson(heartRateData, new TypeToken<List<HeartRate>>() {
        }.getType());
    }

    public static void setHeartRateData(List<HeartRate> savedHeartRateList) {
        String sportInfoListJson = ApiGateway.getGson().toJson(savedHeartRateList);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_BRACELET_HEART_RATE, sportInfoListJson).apply();

    }

    public static void setShareAppBean(ShareAppBean bean) {
        String beanStr = ApiGateway.getGson().toJson(bean);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().putString(PREF_KEY_SHARE_APP, beanStr).apply();
    }

    public static ShareAppBean getShareAppBean() {
        String beanStr = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).getString(PREF_KEY_SHARE_APP, "");
        ShareAppBean bean;
        // When nothing is stored, a default is built. The five per-channel entries get empty
        // ShareAppAcquiesceBean objects, and the acquiesce entry gets placeholder title and
        // content, so callers can read those channels without a null check.
        if (TextUtils.isEmpty(beanStr)) {
            bean = new ShareAppBean();
            ShareAppAcquiesceBean bean1 = new ShareAppAcquiesceBean();
            bean.weibo = bean1;
            bean1 = new ShareAppAcquiesceBean();
            bean.wechat = bean1;
            bean1 = new ShareAppAcquiesceBean();
            bean.qq = bean1;
            bean1 = new ShareAppAcquiesceBean();
            bean.qzone = bean1;
            bean1 = new ShareAppAcquiesceBean();
            bean.moments = bean1;
            ShareAppAcquiesceBean bean2 = new ShareAppAcquiesceBean();
            bean2.title ="示例应用";
            bean2.content ="示例应用";
            bean.acquiesce = bean2;
        }else{
            // Once a bean is saved, the stored JSON is used as it is; channels missing from it are
            // not filled with defaults.
            bean = ApiGateway.getGson().fromJson(beanStr, ShareAppBean.class);
        }
        return bean;
    }

    /**
     * 手环版本信息
     */
    public static void setBandVersionAlert(String version){
        // Always writes false under the version-specific key, which marks the alert for that
        // version as handled. Nothing in this class sets it back to true.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_BAND_VERSION_ALERT + version, false)
                .apply();
    }
    public static boolean getBandVersionAlert(String version){
        // Defaults to true, so each new version string raises its alert until setBandVersionAlert
        // is called with that version.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_BAND_VERSION_ALERT + version,true);
    }
    public static void setBandMode(int mode){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putInt(PREF_KEY_BAND_MODE,mode)
                .apply();
    }

    /**
     * 获得手环的模式
     */
    public static int getBandMode(){
        // Defaults to 0 when no mode has been stored for this user.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getInt(PREF_KEY_BAND_MODE,0);
    }

    /**
     * 存储手环的升级信息
     */
    public static void setOtaFile(OtaFile file) {
        // The JSON is logged at error level before it is saved.
        String otaJson = new Gson().toJson(file);
        Logging.e("ota","set otajson = " + otaJson);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().
                putString(PREF_KEY_BAND_OTA_FILE, otaJson).apply();
    }
    public static OtaFile getOtaFile(){
        String otaJson = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_OTA_FILE, "");
        Logging.e("ota","get otajson = " + otaJson);
        // Returns null, not an empty object, when no OTA file was saved, so callers must check the
        // result.
        if(TextUtils.isEmpty(otaJson))
            return null;
        return new Gson().fromJson(otaJson,OtaFile.class);
    }

    public static boolean hasMainBandStatus() {
        // Comes from the cached user's isAllianzUser field and is true only when that field is 1.
        return getMe().isAllianzUser == 1;
    }

    /**
     * 历史数据同步
     */
    public static boolean isBandHistorySync() {
        // False until setBandHistorySync(true) runs; the flag is kept per user.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_BAND_DATA_SYNC, false);
    }


    public static void setBandHistorySync(boolean sync) {
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_BAND_DATA_SYNC, sync)
                .apply();
    }

    public static void setAlianrunRankIntroductionVisited(boolean visited) {
        // Kept per user, so each account sees the ranking introduction once.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_KEY_ALIANRUN_RANK_INTRODUCTION_VISITED, visited)
                .apply();
    }

    public static boolean getAlianrunRankIntroductionVisited() {
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_ALIANRUN_RANK_INTRODUCTION_VISITED, false);
    }



    /**
     * 设置运动开始的时间
     * @param startTime
     */
    public static void setSportStartTime(String startTime){
        // The running values in this group are stored as strings per user. Their getters return
        // string defaults, "0" or "0.00", which callers parse themselves.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_START_TIME,startTime)
                .apply();
    }
    public static String getSportStartTime(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_START_TIME, "0");
    }

    /**
     * 设置当前的公里数
     * @param kms
     */
    public static void setSportCurrentKm(String kms){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_KM, kms)
                .apply();
    }
    public static String getSportCurrentKm(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_KM, "0");
    }

    /**
     * 设置当前的卡路里
     */
    public static void setSportCurrentKli(String klis){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_KLI, klis)
                .apply();
    }
    public static String getSportCurrentKli(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_KLI, "0");
    }

    /**
     * 设置当前运动的时间
     */
    public static void setSportCurrentTime(String times){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_TIME, times)
                .apply();
    }
    public static String getSportCurrentTime(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_TIME, "0");
    }

    /**
     * 设置当前的暂停时间
     */
    public static void setSportPauseTime(String pTimes){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_PAUSE_TIME, pTimes)
                .apply();
    }
    public static String getSportPauseTime(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_PAUSE_TIME, "0");
    }

    /**
     * 设置运动当前状态
     */
    public static void setSportCurrentStatus(String status){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_STATUS, status)
                .apply();
    }
    public static String getSportCurrentStatus(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_STATUS, "0");
    }

    /**
     * 行走配速
     * @param peisu
     */
    public static void setSportPeisu(String peisu){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_PEISU, peisu)
                .apply();
    }
    public static String getSportPeisu(){
        // The pace, history calorie and history distance getters default to "0.00"; the other
        // getters in this group default to "0".
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_PEISU, "0.00");
    }

    /**
     * 历史：卡路里
     * @param calorie
     */
    public static void setSportHistoryCalorie(String calorie){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_HISTORY_CALORIE, calorie)
                .apply();
    }
    public static String getSportHistoryCalorie(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_HISTORY_CALORIE, "0.00");
    }

    /**
     * 历史distance
     */
    public static void setSportHistoryDistance(String distance){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_HISTORY_DISTANCE,distance)
                .apply();
    }

    public static String getSportHistoryDistance(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_HISTORY_DISTANCE, "0.00");
    }

    /**
     * 历史frequency
     * @param frequency
     */
    public static void setSportHistoryFrequency(String frequency){
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_BAND_SPORT_HISTORY_FREQUENCY, frequency)
                .apply();
    }
    public static String getSportHistoryFrequency(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_BAND_SPORT_HISTORY_FREQUENCY, "0");
    }

    /**
     * 最后的图片路径
     * @param path
     */
    public static void setLastPicPath(String path){
        // Returns an empty string when no picture path is saved for this user.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putString(PREF_KEY_LAST_PIC_PATH, path)
                .apply();
    }
    public static String getLastPicPath(){
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_LAST_PIC_PATH, "");
    }

    /**
     * 工具栏存储
     */
    public static void setToolBar(ToolbarInfo toolbar) {
        // Logs the JSON at error level before saving it in the per-user file.
        String mToolbar = new Gson().toJson(toolbar);
        Logging.e("toolbar","set toolbar = " + mToolbar);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().
                putString(PREF_KEY_TOOLBAR_LIST, mToolbar).apply();
    }

    public static ToolbarInfo getToolbar(){
        String toolbarJson = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_TOOLBAR_LIST, "");
         // An empty store gives a new ToolbarInfo rather than null.
         if(TextUtils.isEmpty(toolbarJson)){
            return new ToolbarInfo();
        } else {
            return new Gson().fromJson(toolbarJson,ToolbarInfo.class);
        }
    }

    public static void setToolBarDevice(ToolbarDevice deviceToolbar) {
        String mDevice = new Gson().toJson(deviceToolbar);
        // Uses the same logging tag and message as setToolBar, although it saves the device
        // toolbar.
        Logging.e("toolbar","set toolbar = " + mDevice);
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().
                putString(PREF_KEY_TOOLBAR_DEVICE_LIST, mDevice).apply();
    }

    public static ToolbarDevice getToolbarDevice(){
        String toolbarJson = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_TOOLBAR_DEVICE_LIST, "");
        // An empty store gives a new ToolbarDevice rather than null.
        if(TextUtils.isEmpty(toolbarJson)){
            return new ToolbarDevice();
        } else {
            return new Gson().fromJson(toolbarJson,ToolbarDevice.class);
        }
    }
    //绑定微信情况,是否绑定，1=已绑定 0=未绑定
    public static void setBindWechat(int isBindingWechat){
        // Stores the int as given; getBindWechat treats only 1 as bound.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit()
                .putInt(PREF_KEY_BIND_WECHAT,isBindingWechat)
                .apply();
    }
    public static boolean getBindWechat(){
        // Any stored value other than 1, including the default 0, reads as not bound.
        return KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getInt(PREF_KEY_BIND_WECHAT, 0)==1;
    }

    public static void setUnsyncDevices(UnsyncDevice unsyncDevices) {
        String mUnsyncDevice = new Gson().toJson(unsyncDevices);
        // Saved per user as one JSON object that replaces the previous one.
        KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE).edit().
                putString(PREF_KEY_UNSYNC_DEVICES, mUnsyncDevice).apply();
    }

    public static UnsyncDevice getUnsyncDevices(){
        String toolbarJson = KaishiApp.context.getSharedPreferences(Global.getMe().getId(), Context.MODE_PRIVATE)
                .getString(PREF_KEY_UNSYNC_DEVICES, "");
        // An empty store gives a new UnsyncDevice, so callers get an object even before anything
        // is saved.
        if(TextUtils.isEmpty(toolbarJson)){
            return new UnsyncDevice();
        } else {
            return new Gson().fromJson(toolbarJson,UnsyncDevice.class);
        }
    }
}
