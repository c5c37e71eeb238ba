/*
 * Sends analytics to Mixpanel through one MixpanelAPI client held in mApi and shared by every
 * method. getTracker creates that client on first use from the token string resource and
 * identifies it with the current user's id when one is set, so setTracker(null) followed by
 * getTracker forces a fresh fetch. addUser resets and refetches the client, writes people-profile
 * properties, then registers super properties; trackUser wraps it and adds a score. trackEvent
 * turns a parameter map into a JSONObject before sending. activate makes a device activation
 * request through the app's own API service rather than Mixpanel, and the public string constants
 * supply event names and property keys.
 */
package com.solvonor.xinkaishi.app.analytics;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.activate.ActivateAppRequest;
import com.solvonor.xinkaishi.bean.activate.ActivateAppResponse;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MixpanelEventTracker implements EventTracker {

    private static final String TAG = "MixpanelEventTracker";

    /*-- deprecated events --*/
    // Login
    @Deprecated
    public static final String EVENT_LOGIN_VIA_WECHAT = "loginViaWeChat";
    @Deprecated
    public static final String EVENT_LOGIN_VIA_WEIBO = "loginViaWeiBo";
    @Deprecated
    public static final String EVENT_LOGIN_VIA_QQ = "loginViaQQ";
    @Deprecated
    public static final String EVENT_LOGIN_VIA_PHONE_CODE = "loginViaPhoneCode";
    @Deprecated
    public static final String EVENT_LOGIN_ORGANIC = "loginOrganic";
    // Register
    @Deprecated
    public static final String EVENT_REGISTER_SUCCESS = "registerSuccess";
    @Deprecated
    public static final String EVENT_REGISTER_FAIL = "registerFail";
    // SignIn
    @Deprecated
    public static final String EVENT_SIGN_IN_VIEW = "SignInViewController";
    // App running events
    @Deprecated
    public static final String EVENT_APP_OPENED = "appOpened";
    @Deprecated
    public static final String EVENT_INSTALL_PIPELINE = "installPipeline";
    @Deprecated
    public static final String EVENT_NOTIFICATION_OPENED = "notificationOpened";
    @Deprecated
    public static final String EVENT_TERMS_ACCEPTED = "termsAccepted";
    @Deprecated
    public static final String EVENT_USER_FEEDBACK = "userfeedback";
    // Dashboard
    @Deprecated
    public static final String EVENT_DASHBOARD_ITEM_CLICK = "dashboardItemClick";
    // App lifecycle events
    @Deprecated
    public static final String EVENT_APP_ACTIVE = "appActive";
    // Profile
    @Deprecated
    public static final String EVENT_PROFILE_VIEW = "profileView";
    @Deprecated
    public static final String EVENT_PROFILE_SAVES_THREAD_VIEW = "profileSavesThreadView";
    // Community
    @Deprecated
    public static final String EVENT_COMMUNITY_NEW_THREAD = "communityNewThread";
    @Deprecated
    public static final String EVENT_COMMUNITY_SEARCH = "communitySearch";

    @Deprecated
    public static final String EVENT_NUTRITION_INGREDIENTS_DETAIL_VIEW = "nutritionIngredientsDetailView";
    @Deprecated
    public static final String EVENT_NUTRITION_NUTRIENTS_DETAIL_VIEW = "nutritionNutrientsDetailView";
    @Deprecated
    public static final String EVENT_NUTRITION_SEARCH = "nutritionSearch";

    // Baby heartbeat
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_BUY_DEVICE = "heartbeatDevicebuyclick";
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_DEVICE_CONNECT = "babyHeartbeatDeviceConnect";
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_FINISH = "babyHeartbeatFinish";
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_LOG_VIEW = "babyHeartbeatLogView";
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_PLAY = "babyHeartbeatPlay";
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_START = "babyHeartbeatStart";
    @Deprecated
    public static final String EVENT_BABY_HEARTBEAT_VIEW = "babyHeartbeatView";
    @Deprecated
    public static final String EVENT_SHARE_HEARTBEAT = "heartshare";

    // Baby journal
    @Deprecated
    public static final String EVENT_BABY_JOURNAL_CHANGED = "babyJournalChanged";
    @Deprecated
    public static final String EVENT_BABY_JOURNAL_VIEW = "babyJournalView";

    // Kick tracker
    @Deprecated
    public static final String EVENT_BABY_KICKTRACKER_FINISH = "babyKicktrackerFinish";
    @Deprecated
    public static final String EVENT_BABY_KICKTRACKER_HELP_VIEW = "babyKicktrackerHelpView";
    @Deprecated
    public static final String EVENT_BABY_KICKTRACKER_LOG_VIEW = "babyKicktrackerLogView";
    @Deprecated
    public static final String EVENT_BABY_KICKTRACKER_VIEW = "babyKicktrackerView";

    /*-- deprecated ends --*/

    //baby heartbeat
    public static final String EVENT_BABY_HEARTBEAT_BETA = "heartbeatBetaRegistration";
    public static final String EVENT_BABY_HEARTBEAT_BETA_FORM = "heartbeatBetaRegistrationForm";
    public static final String EVENT_BABY_HEARTBEAT_SHARE = "babyHeartbeatShare";

    public static final String EVENT_BABY_JOURNAL_SHARE = "babyJournalShareEntry";
    public static final String EVENT_COMMUNITY_SHARE = "communityShare";

    /*-- new events for mixpanel --*/
    // Sign In
    public static final String EVENT_SIGN_IN_ACTIVE_IMG_CLICK = "SignInViewActiveImageClick";
    public static final String EVENT_SIGN_IN_SUCCESS = "SignInSuccess";

    // Profile
    public static final String EVENT_PROFILE_SETTINGS_VIEW = "profileSettingsView";
    public static final String EVENT_PROFILE_SAVES_RECIPE_VIEW = "profileSavesRecipeView";
    public static final String EVENT_PROFILE_DETAILS_VIEW = "profileDetailsView";
    public static final String EVENT_PROFILE_DETAILS_UPDATED = "profileDetailsUpdated";
    public static final String EVENT_PROFILE_SETTINGS_ABOUT_US_VIEW = "profileSettingsAboutUsView";
    public static final String EVENT_PROFILE_THEMES_VIEW = "profileThemesView";
    public static final String EVENT_PROFILE_BABY_UPDATED = "profileBabyUpdated";
    public static final String EVENT_PROFILE_BABY_ADDED = "profileBabyAdded";
    public static final String EVENT_PROFILE_THEMES_CHANGED = "profileThemesChanged";

    // user Basic info
    public static final String EVENT_LOGIN_VIA_PSD = "loginView";
    public static final String EVENT_TERMS_VIEW = "termsView";
    public static final String EVENT_REGISTER_VALIDATION_REQUEST = "registerValidationRequest";

    // Notifications
    public static final String EVENT_NOTIFICATION_TOGGLED = "notificationToggled";
    public static final String EVENT_NOTIFICATION_RECEIVED = "notificationReceived";
    public static final String EVENT_NOTIFICATION_PREGNANCY_WEEKLY = "PregnancyAndBornNotificationOpened";

    // Dashboard
    public static final String EVENT_DASHBOARD_VIEW = "dashboardView";
    public static final String PAGE_OPEN = "pageopen";
    public static final String TYPE = "type";
    public static final String WEEK = "week";

    // Community
    public static final String EVENT_COMMUNITY_VIEW = "communityView";
    public static final String EVENT_COMMUNITY_REPLY = "communityReply";

    // Dashboard
    public static final String EVENT_DUE_DATE_UPDATED = "dueDateUpdated";

    // App active
    public static final String OPENED = "opened";
    public static final String RECEIVED = "received";
    public static final String METHOD = "method";
    public static final String USER_ID = "userId";
    public static final String PIPELINE = "pipeline";

    // heartbeat
    public static final String COMMIT = "commit";

    // user details pages
    public static final String EVENT_NUTRITION_INGREDIENTS_VIEW = "nutritionIngredientsView";
    public static final String EVENT_NUTRITION_WEEKLY_RECOMMENDATION = "nutritionWeeklyRecommendation";
    public static final String EVENT_NUTRITION_NUTRIENTS_VIEW = "nutritionNutrientsView";
    public static final String EVENT_NUTRITION_RECIPE_VIEW = "nutritionRecipeView";
    public static final String EVENT_NUTRITION_RECIPE_SHARE = "recipeShare";

    /*-- new events ends --*/

    private MixpanelAPI mApi;
    /**
     * Used only by getTracker, both to build the client and to read the token resource, and kept
     * for the tracker's whole lifetime.
     */
    Context context;

    public MixpanelEventTracker(Context context) {
        this.context = context;
        // Field initializers run before the constructor body, so dateFormatter already exists here
        // even though it is declared further down.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Shared by every date property in addUser(). SimpleDateFormat is not thread-safe, so
     * concurrent addUser calls could garble dates. The literal 'Z' is fixed text; the formatter is
     * set to UTC in the constructor so the time shown is UTC.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * Keys starting with $ are Mixpanel's reserved people properties; the u- keys and the plain
     * names are custom profile properties.
     */
    private static final String PHONE = "$phone";
    private static final String EMAIL = "$email";
    private static final String USERNAME = "$username";
    private static final String USER_ROLE = "u-role";
    private static final String CREATED = "$created";
    private static final String INTRO = "occupation";
    private static final String DUE_DATE = "dueDate";
    private static final String PREGNANCY = "pregnancy";
    private static final String TRIMESTER = "trimester";
    private static final String HEART_COIN = "u-heartCoin";
    private static final String USER_SOURCE = "u-userSource";


    /**
     * Synchronized together with setTracker so that lazy creation and replacement of mApi do not
     * interleave; when no user with a non-empty id is known, the client keeps whatever distinct id
     * Mixpanel already has.
     */
    public synchronized MixpanelAPI getTracker() {
        if (mApi == null) {
            mApi = MixpanelAPI.getInstance(this.context,
                    context.getString(R.string.mixpanel_api_token));
            if (Global.getMe() != null && !TextUtils.isEmpty(Global.getMe().getId())) {
                mApi.identify(Global.getMe().getId());
            }
        }
        return mApi;
    }

    @Override
    public void reset() {
        // Does nothing before the first getTracker call, and leaves mApi in place, so later calls
        // keep using the same client object.
        if (mApi != null) mApi.reset();
    }


    @Override
    public synchronized void setTracker(MixpanelAPI mApi) {
        this.mApi = mApi;
    }

    @Override
    public void addUser(User user) {
        // The order matters: reset clears the old identity, setTracker(null) makes getTracker
        // fetch and identify a client again, and the explicit identify below then fixes the
        // distinct id to this user even if Global.getMe() differs.
        reset();
        setTracker(null);
        MixpanelAPI tracker = getTracker();
        String userId = user.getId();
        tracker.identify(userId);

        alias(user.getId());

        // People updates are keyed by the people distinct id, which is set separately from the
        // event distinct id.
        tracker.getPeople().identify(userId);

        Logging.d("MixpanelEventTracker", "addUser = " + userId);
        Logging.d("MixpanelEventTracker", "addUser after = " + tracker.getPeople().getDistinctId());

        // Phone and email are written twice: here under the reserved $ keys, and again under u-
        // keys further down.
        if (user.getUserPrivateInfo() != null) {
            if (!TextUtils.isEmpty(user.getUserPrivateInfo().getPhone())) {
                tracker.getPeople().set(PHONE, user.getUserPrivateInfo().getPhone());
            }
            if (!TextUtils.isEmpty(user.getUserPrivateInfo().getEmail())) {
                tracker.getPeople().set(EMAIL, user.getUserPrivateInfo().getEmail());
            }
        }
        if (user.getUserInfo() != null) {
            String name = user.getUserInfo().getNickname();
            if (!TextUtils.isEmpty(name)) {
                tracker.getPeople().set("$name", name);
                tracker.getPeople().set(USERNAME, name);
            }
            // Written whenever user info exists, even if created is 0; for example, 0 formats as
            // 1970-01-01T00:00:00.000Z because the formatter is in UTC.
            tracker.getPeople().set(CREATED, dateFormatter.format(new Date(user.getCreated())));
            if (!TextUtils.isEmpty(user.getUserInfo().getOccupation())) {
                tracker.getPeople().set(INTRO, user.getUserInfo().getOccupation());
            }
            // A value of 0 is treated as an unset birthday, so no property is written for it.
            if (user.getUserInfo().getBirthday() != 0) {
                tracker.getPeople().set("birthday", dateFormatter.format(new Date(user.getUserInfo().getBirthday())));
            }

            if (user.getUserInfo().getDueDate() != 0) {
                tracker.getPeople().set(DUE_DATE, dateFormatter.format(new Date(user.getUserInfo().getDueDate())));
                // DateUtil is passed only the current time here, not the due date that was just
                // written.
                int days = DateUtil.getPregnancyDays(System.currentTimeMillis());
                tracker.getPeople().set(PREGNANCY, days);

                // Trimester by pregnancy day: 84 or fewer (including negatives) gives 1, 85 to 189
                // gives 2, and 190 or more gives 3; for example, 84 gives 1, 85 gives 2 and 190
                // gives 3.
                int tri = 0;
                if (days <= 84) {
                    tri = 1;
                } else if (days > 84 && days <= 189) {
                    tri = 2;
                } else {
                    tri = 3;
                }
                tracker.getPeople().set(TRIMESTER, tri);
            }
        }
        if (user.getUserPrivateInfo() != null) {
            if (!TextUtils.isEmpty(user.getUserPrivateInfo().getPhone())) {
                tracker.getPeople().set("u-phone", user.getUserPrivateInfo().getPhone());
            }
            if (!TextUtils.isEmpty(user.getUserPrivateInfo().getEmail())) {
                tracker.getPeople().set("u-email", user.getUserPrivateInfo().getEmail());
            }
        }
        if (user.getUserInfo() != null) {
            String name = user.getUserInfo().getNickname();
            if (!TextUtils.isEmpty(name)) {
                tracker.getPeople().set("u-username", name);
            }
            if (user.getUserInfo().getBirthday() != 0) {
                tracker.getPeople().set("u-birthday", dateFormatter.format(new Date(user.getUserInfo().getBirthday())));
            }

            if (user.getUserInfo().getDueDate() != 0) {
                tracker.getPeople().set("u-dueDate", dateFormatter.format(new Date(user.getUserInfo().getDueDate())));
            }
        }
        // Falls back to "Mom" when the user's role is null or empty.
        String role = ParamConsts.Mom;
        if (!TextUtils.isEmpty(user.getRole())) {
            role = user.getRole();
        }
        tracker.getPeople().set(USER_ROLE, role);

        // Read from UserDomain rather than from the user argument.
        boolean hasBaby = UserDomain.getBabyIsBorn();
        tracker.getPeople().set("u-hasBaby", hasBaby);

        String registrationType = user.registrationType;
        // The source is written for every value except exactly "User", so a null registrationType
        // is also sent.
        if (!"User".equals(registrationType)) {
            tracker.getPeople().set(USER_SOURCE, registrationType);
        }

        // Super properties are attached by Mixpanel to every later event from this client; because
        // registerSuperProperties is the last step, a JSONException at any put means none of them
        // are registered.
        try {
            JSONObject props = new JSONObject();
            // Only one of babyAge or gestationalAge is put, depending on whether Global reports a
            // baby as of now; the gestational age is reduced by one.
            if (Global.getHadBaby(System.currentTimeMillis())) {
                props.put("babyAge", DateUtil.getAge(user.getCurrentBaby().getBirthDate()));
            } else {
                props.put("gestationalAge", DateUtil.getGestationalAge(System.currentTimeMillis()) - 1);
            }

            props.put("hasConnectedDevice", Global.hasConnectedDevice());
            // Membership length is measured in weeks from the account's created time to now.
            props.put("membershipDuration", DateUtil.getWeeksBetween(user.getCreated(), System.currentTimeMillis()));

            // Repeats the same values under u- prefixed names.
            if (Global.getHadBaby(System.currentTimeMillis())) {
                props.put("u-babyAge", DateUtil.getAge(user.getCurrentBaby().getBirthDate()));
            } else {
                props.put("u-gestationalAge", DateUtil.getGestationalAge(System.currentTimeMillis()) - 1);
            }

            props.put("u-hasConnectedDevice", Global.hasConnectedDevice());
            props.put("u-membershipDuration", DateUtil.getWeeksBetween(user.getCreated(), System.currentTimeMillis()));
            tracker.registerSuperProperties(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHasConnectedDevice(boolean isConnected) {

        MixpanelAPI tracker = getTracker();
        try {
            JSONObject props = new JSONObject();
            props.put("hasConnectedDevice", isConnected);
            tracker.registerSuperProperties(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void alias(String id) {
    }

    @Override
    public void activate(Context context) {
        // The flag is set only after a successful response, so after a failure or a rejected
        // response the next call sends the request again.
        if (!Global.isAppActivated()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Identifies the device by its ANDROID_ID together with the literal platform name
            // "ANDROID".
            ActivateAppRequest request = new ActivateAppRequest(androidId, "", "ANDROID", "");
            Call<ActivateAppResponse> call = KaishiApp.getApiService().activateApp(request);
            // enqueue sends the request asynchronously, so activate returns before the outcome is
            // known.
            call.enqueue(new Callback<ActivateAppResponse>() {
                @Override public void onResponse(Call<ActivateAppResponse> call, Response<ActivateAppResponse> response) {
                    // isSuccessful is checked first, so the body is read only for a 2xx response,
                    // and the app counts as activated only when its code is "success".
                    if (response.isSuccessful()
                            && "success".equals(response.body().getCode())) {
                        Global.setAppActivated(true);
                    } else {
                        Logging.w("app activated failed");
                    }
                }

                @Override public void onFailure(Call<ActivateAppResponse> call, Throwable t) {
                    // A call that was cancelled is not logged.
                    if (!call.isCanceled()) {
                        Logging.w("mixpanel failure: " + t.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void trackUser(UserDetails userD) {
        User user = userD.user;
        // The tracker is fetched before addUser, which clears and refetches mApi, so the score is
        // written through the reference obtained here.
        MixpanelAPI tracker = getTracker();
        addUser(user);
        // The score is written only when userDetails carries a score object.
        if (userD.userScore != null) {
            tracker.getPeople().set(HEART_COIN, userD.userScore.getGrandTotalScore());
        }
    }

    // Cannot be called before the tracker is initialized
    @Override
    public void identify(@NonNull String id) {
        mApi.identify(id);
    }


    @Override
    public void addUserAttribute(String key, Object value) {
        MixpanelAPI tracker = getTracker();
        // Needs Global.getMe() to be non-null; the profile is identified again on each call so the
        // attribute lands on the current user.
        String myId = Global.getMe().getId();
        tracker.getPeople().identify(myId);
        tracker.getPeople().set(key, value);
    }

    @Override
    public void trackEvent(String event) {
        trackEvent(event, null);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> parms) {

        JSONObject json = null;
        if (parms != null && parms.size() > 0) {
            json = new JSONObject();
            Set<Map.Entry<String, Object>> entrys = parms.entrySet();
            for (Map.Entry<String, Object> entry : entrys) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        getTracker().track(event, json);
    }

    /**
     * Starts Mixpanel's timer for this event name, so a later track call with the same name
     * carries the elapsed duration.
     */
    @Override public void timeEvent(String event) {
        getTracker().timeEvent(event);
    }

    /**
     * Forces the events queued by Mixpanel to be sent now instead of waiting for its own schedule.
     */
    @Override
    public void flush() { getTracker().flush(); }

    /**
     * Passes the push project id to Mixpanel's people push handling on the current client.
     */
    @Override public void registerPush(String projectId) {
        getTracker().getPeople().initPushHandling(projectId);
    }
}
