/*
 * Turns app objects such as notification actions, share items, journal entries, login account
 * types, community threads and ad info into named analytics events with small property maps, and
 * sends each one through KaishiApp.TrackerAllMixpanelEvent. Most calls pass the event name and map
 * twice, as two name/map pairs; some use shorter overloads with one shared map or no map. Private
 * mapper methods turn enum values into fixed string labels, each with a default for values they
 * don't list. Login and registration also identify or add the user on KaishiApp's event tracker
 * and report to ConvMobiSDK. The class holds no per-instance state, only constant category names.
 */
package com.solvonor.xinkaishi.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.admaster.square.api.ConvMobiSDK;
import com.solvonor.xinkaishi.app.ChannelInfo;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.EvntDef;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.FollowDetails;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.advertisement.AdType;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryDetail;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrexInfo;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class TrackUserDomain {

    /**
     * These three names must equal HealthyCategoryDetail.name exactly, because
     * trackHealthyCheckStatsDetail switches on the string; any other spelling sends no event.
     */
    private static final String HEALTHY_CHECK_BIO = "生理";

    private static final String HEALTHY_CHECK_EMOTION = "心情";

    private static final String HEALTHY_CHECK_LIFESTYLE = "生活";

    @SuppressWarnings("unused")
    public void trackNotificationOpened(@Nullable ActionItem actionItem) {
        // A null item, or a type the mapper doesn't list, is reported as "Inbox".
        String destination = getDestinationEventKey(actionItem);
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("Destination", destination);
        // The same one-entry map is passed as both pairs' properties, so both carry the same
        // Destination.
        KaishiApp.TrackerAllMixpanelEvent("Global: Notification Opened", params,"Global: Notification Opened",params);
    }

    @SuppressWarnings("unused")
    public void trackNotificationReceived(@Nullable ActionItem actionItem) {
        String destination = getDestinationEventKey(actionItem);
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("Destination", destination);
        KaishiApp.TrackerAllMixpanelEvent("Global: Notification Received", params,"Global: Notification Received",params);
    }

    @SuppressWarnings("unused")
    public void trackShare( ShareBean shareBean) {
        // A null share item sends nothing; no event with empty properties is produced.
        if (shareBean!=null){
            String destination = getTypeEventKey(shareBean);
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("Type", destination);
            params.put("Title",shareBean.title);
            KaishiApp.TrackerAllMixpanelEvent("Global: Share", params,"Global: Share",params);
        }

    }

    @NonNull
    private String getTypeEventKey(@NonNull ShareBean shareBean) {
        // "Other" is kept for any share type not listed below. shareBean.type must be non-null,
        // since switching on a null enum throws NullPointerException.
        String type = "Other";

        switch (shareBean.type){
            case JOURNAL:
                type =  "Journal";
                break;
            case HEARTBEAT:
                type =  "Heartbeat";
                break;
            case THREAD:
                type =  "Community";
                break;
            case RECIPE:
                type =  "Recipe";
                break;
            case ADVICE:
                type = "ExpertAdvice";
                break;
            case APP:
                type = "App";
                break;
            case Topic:
                type = "Topic";
                break;
            case Invitation:
                type = "Invate User";
                break;
        }
    return type;
    }

    @NonNull
    private String getDestinationEventKey(@Nullable ActionItem actionItem) {
        // Community and CommunityThread both map to "Community"; every other type keeps "Inbox".
        // getType() must not return null here, or the switch throws.
        String destination = "Inbox";
        if (actionItem != null) {
            switch (actionItem.getType()) {
                case Community:
                case CommunityThread:
                    destination = "Community";
                    break;
                case Journal:
                    destination = "Journal";
                    break;
                case KickTracker:
                    destination = "KickTracker";
                    break;
                case Heartbeat:
                    destination = "Heartbeat";
                    break;
                case URL:
                    destination = "Web";
                    break;
                case Fans:
                    destination = "Follow";
                    break;
            }
        }
        return destination;
    }

    /**
     * Unlike trackShare, there is no null check, so shareBean must be non-null. Type uses the same
     * mapper as trackShare, so both events carry matching labels.
     */
    public void trackShareJump(String network ,ShareBean shareBean) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("Network",network);
        params.put("Title",shareBean.title);
        params.put("Type",getTypeEventKey(shareBean));
        KaishiApp.TrackerAllMixpanelEvent("Global: Share: Jump", params,"Global: Share: Jump",params);
    }

    public void trackHeartBeatEnd(String status) {
        // This overload takes the event name twice but only one map, which MPHashMap.buildHashMap
        // builds from the given MPEntry.
        HashMap kishiParams = MPHashMap.buildHashMap(new MPEntry<>("Status",status));
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: End","Heartbeat: End",kishiParams);
    }

    public void trackHeartBeatPopup(String content) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Content",content));
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Popup",params,"Heartbeat: Popup",params);
    }

    /**
     * The Attachment value can be an empty string, for entries with no or an unlisted content
     * type.
     */
    public void trackNewJournalPublishSuccess(JournalEntry entry) {
        String attachment = getAttachmentEventKey(entry);
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Attachment",attachment));
        KaishiApp.TrackerAllMixpanelEvent("Journal: New Post: Publish Success",params,"Journal: New Post: Publish Success",params);
    }

    /**
     * Returns "" when the content type is null or not listed. IMAGE and BELLY_PICTURE both give
     * "Photo". BABY_SIZE picks "Weight" only for a non-null positive weight, so a weight of 3.2
     * gives "Weight" while a null or 0 weight gives "Height".
     */
    private String getAttachmentEventKey(@NonNull JournalEntry entry) {
        JournalEntry.ContentType contentType = entry.getContentType();
        String key = "";
        if (contentType != null) {
            switch (contentType) {
                case IMAGE:
                    key = "Photo";
                    break;
                case VIDEO:
                    key = "Video";
                    break;
                case AUDIO:
                    key = "Audio";
                    break;
                case BELLY_PICTURE:
                    key = "Photo";
                    break;
                case BABY_SIZE:
                    if (entry.getWeight() != null && entry.getWeight() > 0) {
                        key = "Weight";
                    }else{
                        key = "Height";
                    }
                    break;
            }
        }
        return key;
    }

    @SuppressWarnings("unused")
    public void trackJournalView(UserDetails userWrapper) {
        // The property value is the pregnancyInfo object itself, not a string label. userWrapper
        // must be non-null.
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("User",userWrapper.pregnancyInfo));
        KaishiApp.TrackerAllMixpanelEvent("Journal: View",params,"Journal: View", params);

    }

    @SuppressWarnings("unused")
    public void trackKickTrackerEnd(EvntDef.KickerTracker.Status eventKey) {
        // getSimpleName of the nested enum is "Status", so the map is {"Status": constant name},
        // for example the name of whichever Status value the caller passed.
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>(EvntDef.KickerTracker.Status.class.getSimpleName(),eventKey.name()));
        KaishiApp.TrackerAllMixpanelEvent("Kick Tracker: End",params,"Kick Tracker: End", params);
    }

    @SuppressWarnings("unused")
    public void trackNutrientDetailsView(String name) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title",name));
        KaishiApp.TrackerAllMixpanelEvent("Nutrition: Nutrients: Detail",params,"Nutrition: Nutrients: Detail", params);
    }

    @SuppressWarnings("unused")
    public void trackCanCannotEatDetailView(String name) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title",name));
        KaishiApp.TrackerAllMixpanelEvent("Nutrition: Can Cannot Eat: Detail",params,"Nutrition: Can Cannot Eat: Detail", params);
    }

    @SuppressWarnings("unused")
    public void trackRecipe(String recipeName) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title",recipeName));
        KaishiApp.TrackerAllMixpanelEvent("Nutrition: Recipe",params,"Nutrition: Recipe", params);
    }

    public void trackRecipeSave(String recipeName) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Title",recipeName));
        KaishiApp.TrackerAllMixpanelEvent("Nutrition: Recipe: Save",params,"Nutrition: Recipe: Save", params);
    }

    @SuppressWarnings("unused")
    public void trackNutritionSearchResults(String searchText) {
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Search Term",searchText));
        KaishiApp.TrackerAllMixpanelEvent("Nutrition: Search: Results",params,"Nutrition: Search: Results", params);
    }

    @SuppressWarnings("unused")
    public void trackDailyCheckIn(boolean enableNotification) {
        HashMap mixpanelMap = MPHashMap.buildHashMap(new MPEntry<>("Notifications On",enableNotification));
        KaishiApp.TrackerAllMixpanelEvent("Profile: Daily Check-in",mixpanelMap,"Profile: Daily Check-in", mixpanelMap);
    }

    @SuppressWarnings("unused")
    public void trackFollowView(FollowDetails followDetails) {

        // Both fan types, the user's own and another's, map to "Profile: Followers", and both
        // follow types map to "Profile: Following". Any other follow type sends nothing.
        if (followDetails.getFollowType() == FollowDetails.FollowType.MyFans || followDetails.getFollowType() == FollowDetails.FollowType.OtherFans){
            KaishiApp.TrackerAllMixpanelEvent("Profile: Followers","Profile: Followers");
        }else if (followDetails.getFollowType() == FollowDetails.FollowType.MyFollows || followDetails.getFollowType() == FollowDetails.FollowType.OtherFollows){
            KaishiApp.TrackerAllMixpanelEvent("Profile: Following","Profile: Following");
        }
    }

    //登陆埋点
    public void trackLogin(User user,LoginRequest.AccountType accountType) {
        //康威埋点
        ConvMobiSDK.doLoginEvent(user.getId(),(long) 0d);

        // The tracker is given the user id before the user is added and before the sign-in event
        // is sent.
        KaishiApp.getEventTracker().identify(user.getId());
        KaishiApp.getEventTracker().addUser(user);
        String type = getLoginTypeEventKey(accountType);
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Type",type));
        KaishiApp.TrackerAllMixpanelEvent("Sign-in + Reg. : Signed In",params,"Sign-in + Reg. : Signed In",params);

    }

    /**
     * Reports the account type's constant name, except that Phone is reported as "Password"; for
     * example, Phone gives "Password" and any other constant gives its own name. A null
     * accountType throws on name().
     */
    public String getLoginTypeEventKey(LoginRequest.AccountType accountType) {
        String type = accountType.name();
        if (accountType == LoginRequest.AccountType.Phone){
            type = "Password";
        }
        return type;
    }

    //注册
    public void trackNewUser(LoginRequest.AccountType accountType,User newUser) {
        String type = getLoginTypeEventKey(accountType);
        // The label is stored on the user before addUser, so the added user carries its
        // registration type.
        newUser.registrationType = type;
        KaishiApp.getEventTracker().addUser(newUser);
        HashMap<String, Object> trackProperties = new HashMap<>();
        // Unlike the "Type" property below, "method" uses the raw constant name, so a Phone
        // registration shows "Phone" here but "Password" in the Register Success event.
        trackProperties.put("method",accountType.name());
        // "pipeline" is the market name that ChannelInfo reads for the app context.
        trackProperties.put("pipeline",ChannelInfo.getMarketName(KaishiApp.context));
        KaishiApp.getEventTracker().trackEvent("registerSuccess",trackProperties);

        ConvMobiSDK.doRegisterEvent(newUser.getId(),(long) 0d);
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Type", type));
        KaishiApp.TrackerAllMixpanelEvent("Sign-in + Reg. : Register Success",params, "Sign-in + Reg. : Register Success",params);

    }


    @SuppressWarnings("unused")
    public void trackCommunityFilterTopic(CommunityCategory communityCategory) {
        // The only property is Selection, taken from the category's eventKey.
        KaishiApp.TrackerAllMixpanelEvent("Community: Filter Topic","Community: Filter Topic", MPHashMap.buildHashMap(new MPEntry<>("Selection", communityCategory.eventKey)));
    }

    @SuppressWarnings("unused")
    public void trackThreadReply(CommunityThreadDetails mThread) {
        // The first pair gets the thread descriptors from getTrackingEventParam. The second pair
        // gets only the thread id under "postId".
        HashMap<String, Object> mixpanelMap = getTrackingEventParam(mThread);
        HashMap kaishiMixpanelMap = MPHashMap.buildHashMap(new MPEntry<>("postId",mThread.getThread().getId()));
        KaishiApp.TrackerAllMixpanelEvent("Community: View Thread: Reply", mixpanelMap,"Community: View Thread: Reply",kaishiMixpanelMap);
    }

    /**
     * This is static so callers can build thread properties without an instance. Has Image is true
     * only for a non-null, non-empty media list, Has Link only for a non-empty link, and Has Poll
     * whenever a questionnaire object exists. thread.getThread() must be non-null.
     */
    public static HashMap<String, Object> getTrackingEventParam(CommunityThreadDetails thread) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("Title",thread.getThread().getSubject());
        params.put("Has Image",thread.getThread().getMediaUrls() != null && thread.getThread().getMediaUrls().size() > 0);
        params.put("Has Link",thread.getThread().getLink() != null && !TextUtils.isEmpty(thread.getThread().getLink()));
        params.put("Has Poll",thread.getThread().getQuestionnNaire() != null);
        return params;
    }

    @SuppressWarnings("unused")
    public void trackHealthyCheckStatsDetail(HealthyCategoryDetail healthyCategoryDetail) {
        // Both names stay null for an unmatched category, and TextUtils.isEmpty(null) is true, so
        // nothing is sent. The name itself must be non-null, since a string switch on null throws.
        String event = null;
        String kaishievent = null;
        switch (healthyCategoryDetail.name){
            case HEALTHY_CHECK_BIO:
                event = "Health Tracker: Stats: Bio";
                kaishievent = "Health Tracker: Stats: Bio";
                break;
            case HEALTHY_CHECK_EMOTION:
                event = "Health Tracker: Stats: Emotion";
                kaishievent = "Health Tracker: Stats: Emotion";
                break;
            case HEALTHY_CHECK_LIFESTYLE:
                event = "Health Tracker: Stats: Lifestyle";
                kaishievent = "Health Tracker: Stats: Lifestyle";
                break;
        }

        if (!TextUtils.isEmpty(event)) {
            KaishiApp.TrackerAllMixpanelEvent(event,kaishievent);
        }
    }

    /*
    社区话题埋点
     */

    public void trackViewTopic(Topic topic) {
        // The topic name is sent as Title with the shorter overload: the name twice and one map.
        KaishiApp.TrackerAllMixpanelEvent("Community: View Topic","Community: View Topic", MPHashMap.buildHashMap(new MPEntry<>("Title", topic.name)));
    }


    public void trackViewPregnancyCheckupDetail(PrexInfo prex) {
        // Times carries the check-up's frequency value unchanged.
        HashMap params = MPHashMap.buildHashMap(new MPEntry<>("Times", prex.frequency));
        KaishiApp.TrackerAllMixpanelEvent("Pregnant Check-up: View Detail Page",params,"Pregnant Check-up: View Detail Page", params);

    }

    public void trackChoosePregnantStatus(ProcreateStatus procreateStatus) {
        // The map starts empty. A status not listed below still sends the event with no "state"
        // property, and a null status throws in the switch. For example, gotBaby gives state
        // "HasBaby".
        HashMap params = MPHashMap.buildHashMap();
        switch (procreateStatus) {
            case nopregnant:
                params.put("state", "NoPregnant");
                break;
            case pregnant:
                params.put("state", "Pregnant");
                break;
            case gotBaby:
                params.put("state", "HasBaby");
                break;
        }
        KaishiApp.TrackerAllMixpanelEvent("Differentiate Roles: Pregnancy State", params,"Differentiate Roles: Pregnancy State", params);
    }

    /**
     * SOURCE retention means this memberless annotation is dropped at compile time and is absent
     * from class files and reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdFrom {
    }

    /**
     * Position is the ad module's enum constant name and Type is activityInfo.type as stored.
     * Nothing is sent when the info or its module is null.
     */
    public void trackAdClick(ActivityInfo activityInfo) {
        if (activityInfo != null && activityInfo.adModule!=null) {
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("Position",activityInfo.adModule.name());
            params.put("Type",activityInfo.type);
            KaishiApp.TrackerAllMixpanelEvent("Global: Ad", params, "Global: Ad", params);
        }
    }

    /**
     * Here Position is the caller's from string and Type is the action type's constant name.
     * Nothing is sent when the item or its type is null.
     */
    public void trackAdClick(ActionItem actionItem, String from) {
        if (actionItem != null && actionItem.getType()!=null) {
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("Position",from);
            params.put("Type",actionItem.getType().name());
            KaishiApp.TrackerAllMixpanelEvent("Global: Ad", params, "Global: Ad", params);
        }
    }

    /**
     * Same event and keys as the other trackAdClick overloads, with Type taken from the AdType
     * constant name; from is not checked and may be null.
     */
    public void trackAdClick(AdType type, String from) {
        if (type != null) {
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("Position", from);
            params.put("Type", type.name());
            KaishiApp.TrackerAllMixpanelEvent("Global: Ad", params, "Global: Ad", params);
        }
    }
}
