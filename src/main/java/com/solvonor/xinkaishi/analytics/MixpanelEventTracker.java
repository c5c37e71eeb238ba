/*
 * Sends the app's analytics to Mixpanel through one lazily created MixpanelAPI client. Every
 * tracking method goes through getTracker(), which builds the client from the token string
 * resource on first use and identifies the current user if one is known; setTracker can supply a
 * client instead. addUser copies a user's contact, profile and pregnancy fields into Mixpanel
 * people properties, while trackEvent converts a property map to a JSONObject before sending. The
 * event name constants give callers a shared set of names to pass to trackEvent and timeEvent.
 */
package com.solvonor.xinkaishi.analytics;

import android.content.Context;

import com.google.inject.Inject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import roboguice.util.Strings;

public class MixpanelEventTracker implements EventTracker {
    public static final String EVENT_TERMS_VIEW = "termsView";
    public static final String EVENT_TERMS_ACCEPTED = "termsAccepted";
    public static final String EVENT_TERMS_REJECTED = "termsRejected";
    public static final String EVENT_REGISTER_VIEW = "registerView";
    public static final String EVENT_REGISTER_VALIDATION_VIEW = "registerValidationView";
    public static final String EVENT_REGISTER_VALIDATION_REQUEST = "registerValidationRequest";
    public static final String EVENT_REGISTER_VALIDATION_RESEND = "registerValidationResend";
    public static final String EVENT_REGISTER_SUCCESS = "registerSuccess";
    public static final String EVENT_LOGIN_VIEW = "loginView";
    public static final String EVENT_LOGIN_ORGANIC = "loginOrganic";
    public static final String EVENT_LOGIN_VIA_WECHAT = "loginViaWeChat";
    public static final String EVENT_PASSWORD_VIEW = "passwordView";
    public static final String EVENT_PASSWORD_CHANGED = "passwordChanged";
    public static final String EVENT_PASSWORD_VALIDATION_VIEW = "passwordValidationView";
    public static final String EVENT_PASSWORD_VALIDATION_REQUEST = "passwordValidationRequest";
    public static final String EVENT_PASSWORD_VALIDATION_RESEND = "passwordValidationResend";
    public static final String EVENT_COMMUNITY_VIEW = "communityView";
    public static final String EVENT_COMMUNITY_NEW_THREAD = "communityNewThread";
    public static final String EVENT_COMMUNITY_REPLY = "communityReply";
    public static final String EVENT_COMMUNITY_SHARE = "communityShare";
    public static final String EVENT_COMMUNITY_SEARCH = "communitySearch";
    public static final String EVENT_DASHBOARD_VIEW = "dashboardView";
    public static final String EVENT_DASHBOARD_ITEM_CLICK = "dashboardItemClick";
    public static final String EVENT_DUE_DATE_UPDATED = "dueDateUpdated";
    public static final String EVENT_BABY_KICKTRACKER_VIEW = "babyKicktrackerView";
    public static final String EVENT_BABY_KICKTRACKER_LOG_VIEW = "babyKicktrackerLogView";
    public static final String EVENT_BABY_KICKTRACKER_FINISH = "babyKicktrackerFinish";
    public static final String EVENT_BABY_KICKTRACKER_HELP_VIEW = "babyKicktrackerHelpView";
    public static final String EVENT_BABY_HEARTBEAT_VIEW = "babyHeartbeatView";
    public static final String EVENT_BABY_HEARTBEAT_PLAY = "babyHeartbeatPlay";
    public static final String EVENT_BABY_HEARTBEAT_FINISH = "babyHeartbeatFinish";
    public static final String EVENT_BABY_HEARTBEAT_SHARE = "babyHeartbeatShare";
    public static final String EVENT_BABY_HEARTBEAT_LOG_VIEW = "babyHeartbeatLogView";
    public static final String EVENT_BABY_HEARTBEAT_DEVICE_CONNECT = "babyHeartbeatDeviceConnect";
    public static final String EVENT_BABY_JOURNAL_VIEW = "babyJournalView";
    public static final String EVENT_BABY_JOURNAL_CHANGED = "babyJournalChanged";
    public static final String EVENT_BABY_JOURNAL_SHARE = "babyJournalShareEntry";
    public static final String EVENT_PROFILE_VIEW = "profileView";
    public static final String EVENT_PROFILE_SAVES_RECIPE_VIEW = "profileSavesRecipeView";
    public static final String EVENT_PROFILE_SAVES_THREAD_VIEW = "profileSavesThreadView";
    public static final String EVENT_PROFILE_DETAILS_VIEW = "profileDetailsView";
    public static final String EVENT_PROFILE_DETAILS_UPDATED = "profileDetailsUpdated";
    public static final String EVENT_PROFILE_THEMES_VIEW = "profileThemesView";
    public static final String EVENT_PROFILE_THEMES_CHANGED = "profileThemesChanged";
    public static final String EVENT_PROFILE_BABY_ADDED = "profileBabyAdded";
    public static final String EVENT_PROFILE_BABY_UPDATED = "profileBabyUpdated";
    public static final String EVENT_PROFILE_SETTINGS_VIEW = "profileSettingsView";
    public static final String EVENT_PROFILE_SETTINGS_ABOUT_US_VIEW = "profileSettingsAboutUsView";
    public static final String EVENT_NUTRITION_INGREDIENTS_VIEW = "nutritionIngredientsView";
    public static final String EVENT_NUTRITION_INGREDIENTS_DETAIL_VIEW = "nutritionIngredientsDetailView";
    public static final String EVENT_NUTRITION_NUTRIENTS_VIEW = "nutritionNutrientsView";
    public static final String EVENT_NUTRITION_NUTRIENTS_DETAIL_VIEW = "nutritionNutrientsDetailView";
    public static final String EVENT_NUTRITION_RECIPE_VIEW = "nutritionRecipeView";
    public static final String EVENT_NUTRITION_SEARCH = "nutritionSearch";
    public static final String EVENT_NUTRITION_WEEKLY_RECOMMENDATION = "nutritionWeeklyRecommendation";
    public static final String EVENT_NOTIFICATION_RECEIVED = "notificationReceived";
    public static final String EVENT_NOTIFICATION_OPENED = "notificationOpened";
    public static final String EVENT_NOTIFICATION_TOGGLED = "notificationToggled";
    /**
     * Null until the first getTracker() or setTracker call; after setTracker(null), the next
     * getTracker() builds and identifies a new client.
     */
    private MixpanelAPI mApi;

    /**
     * The pattern puts a literal 'Z' after the time; the formatter is set to UTC in the
     * constructor so the text shows UTC time.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * Used both to obtain the MixpanelAPI instance and to read the token string resource.
     */
    Context context;

    @Inject
    public MixpanelEventTracker(Context context) {
        this.context = context;
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The identify step runs only when the client is created, so a user who signs in afterwards is
     * not identified here; addUser and addUserAttribute identify explicitly on every call.
     */
    public MixpanelAPI getTracker() {
        if(mApi == null) {
            mApi = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_api_token));
            if (Global.getMe() != null) mApi.identify(Global.getMe().getId());
        }
        return mApi;
    }

    /**
     * A client set here skips the identify step, because getTracker only builds and identifies
     * while the field is null.
     */
    public void setTracker(MixpanelAPI api) {
        this.mApi = api;
    }

    @Override
    public void addUser(User user) {
        MixpanelAPI api = getTracker();
        String userId = user.getId();
        // Identifies both the event stream and the people profile by the user's id, so the people
        // properties set below attach to this user; phone and email are each set only when private
        // info exists and the value is non-empty.
        api.identify(userId);
        api.getPeople().identify(userId);
        if(user.getUserPrivateInfo() != null) {
            if(!Strings.isEmpty(user.getUserPrivateInfo().getPhone()))
                api.getPeople().set("$phone", user.getUserPrivateInfo().getPhone());
            if(!Strings.isEmpty(user.getUserPrivateInfo().getEmail()))
                api.getPeople().set("$email", user.getUserPrivateInfo().getEmail());
        }
        if(user.getUserInfo() != null) {
            String nickname = user.getUserInfo().getNickname();
            if(!Strings.isEmpty(nickname)) {
                api.getPeople().set("$name", nickname);
                api.getPeople().set("$username", nickname);
            }
            // $created is set whenever user info exists, even when getCreated() is 0, which
            // formats as 1970-01-01T00:00:00.000Z; birthday and due date are instead skipped when
            // 0.
            api.getPeople().set("$created", dateFormatter.format(new Date(user.getCreated())));
            if(!Strings.isEmpty(user.getUserInfo().getOccupation()))
                api.getPeople().set("occupation", user.getUserInfo().getOccupation());
            if(user.getUserInfo().getBirthday() != 0L)
                api.getPeople().set("birthday", dateFormatter.format(new Date(user.getUserInfo().getBirthday())));
            // A zero due date is treated as none recorded, so dueDate, pregnancy and trimester are
            // all left unset.
            if(user.getUserInfo().getDueDate() != 0L) {
                api.getPeople().set("dueDate", dateFormatter.format(new Date(user.getUserInfo().getDueDate())));
                // The day count comes from DateUtil given the current time; the user's due date is
                // not passed in here.
                int pregnancyDays = DateUtil.getPregnancyDays(System.currentTimeMillis());
                api.getPeople().set("pregnancy", pregnancyDays);
                // Trimester boundaries: up to 84 days is 1, 85 to 189 is 2, above 189 is 3; for
                // example 100 days gives 2 and 190 gives 3.
                int trimester;
                if(pregnancyDays <= 84) {
                    trimester = 1;
                } else if(pregnancyDays > 84 && pregnancyDays <= 189) {
                    trimester = 2;
                } else {
                    trimester = 3;
                }
                api.getPeople().set("trimester", trimester);
            }
        }
    }

    @Override
    public void addUserAttribute(String key, Object value) {
        MixpanelAPI api = getTracker();
        // Global.getMe() is dereferenced without a check, so a current user must be set before
        // this is called.
        String userId = Global.getMe().getId();
        api.identify(userId);
        api.getPeople().identify(userId);
        api.getPeople().set(key, value);
    }

    @Override
    public void trackEvent(String name) {
        // Delegates with null properties, which the overload sends as a null JSON object.
        trackEvent(name, null);
    }

    @Override
    public void trackEvent(String name, HashMap<String, Object> properties) {
        // json stays null for a null or empty map, so such events are tracked with no properties
        // object.
        JSONObject json = null;
        if(properties != null && properties.size() > 0) {
            json = new JSONObject();
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                // Each entry is added in its own try, so an entry the JSONObject rejects is logged
                // and skipped while the remaining entries are still sent.
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        getTracker().track(name, json);
    }

    @Override
    public void timeEvent(String name) {
        // Starts the client's timer for this name; a later track call with the same name carries
        // the elapsed time.
        getTracker().timeEvent(name);
    }

    @Override
    public void flush() {
        // Asks the client to send its queued data now rather than waiting for its own schedule.
        getTracker().flush();
    }

    @Override
    public void registerPush(String token) {
        // Goes through getTracker, so calling this first still creates the client and identifies
        // the current user when one is known.
        getTracker().getPeople().initPushHandling(token);
    }
}
