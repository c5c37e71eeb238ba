/*
 * Turns dashboard and push-notification action items into Android screen launches, and picks the
 * first screen to show at start-up. handleAction is the entry point: it checks login state and
 * whether the splash screen has already run, then either opens the mapped screen directly or
 * routes the same intent through SplashActivity. getActionMapping is a pure type-to-intent table.
 * getOnClickEventScoreSignIn builds the notification click hook that later reaches handleAction
 * through NotificationActionListener. getFirstPageAction may fill in the shared user's procreate
 * status as a side effect before it chooses a screen.
 */
package com.solvonor.xinkaishi.domain.action;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.community.fan.PeopleHomepageActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.activity.healthycheck.HealthyCheckActivity;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.activity.journal.JournalActivity;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;
import com.solvonor.xinkaishi.activity.login.LoginActivity;
import com.solvonor.xinkaishi.activity.my.procreate.FromScreenEnum;
import com.solvonor.xinkaishi.activity.my.procreate.ProCreateStatusChooseActivity;
import com.solvonor.xinkaishi.activity.my.score.ScoreActivity;
import com.solvonor.xinkaishi.activity.tools.PregnancyCheckActivity;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

public class ActionDomain {

    /**
     * Starts an activity for the item or does nothing; it never returns an intent. The mapping
     * comes from KaishiApp.getActionMapping, so an item that maps to nothing is dropped silently
     * rather than falling back to a default screen.
     */
    public void handleAction(Context context, ActionItem actionItem) {

        if (UserDomain.isLogin()) {
            if (SplashActivity.STARTED) {
                Intent intent = KaishiApp.getActionMapping(actionItem);
                // A null item is the "no specific action" case, such as a notification without an
                // item, and opens the inbox tab of MainActivity.
                if (intent == null && actionItem == null) {
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("key_screen_name", "inbox");
                } else if (intent == null) {
                    // A real item whose type has no screen, for example Tools or NoneLink, starts
                    // nothing at all.
                    return;
                } else {
                    intent.putExtra("action_item", actionItem);
                }
                // The context may be a receiver's rather than an Activity's, and starting an
                // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = KaishiApp.getActionMapping(actionItem);
                if (intent == null) {
                    intent = new Intent(context, SplashActivity.class);
                } else {
                    // Swapping only the component keeps the mapped intent's extras and flags but
                    // sends them to SplashActivity first, so the app finishes starting before it
                    // reaches the target screen.
                    intent.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
                    intent.putExtra("action_item", actionItem);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // When logged out the action item is discarded; splash is relaunched only if it has
            // not run yet or the app is in the background, so a visible, already-started app is
            // left alone.
            if (!SplashActivity.STARTED || !KaishiApp.IS_FOREGROUND) {

                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Request code 2000 is fixed and FLAG_UPDATE_CURRENT is set, so each call reuses one broadcast
     * PendingIntent and overwrites its action_item with the latest item.
     */
    public PendingIntent getOnClickEventScoreSignIn(Context context, ActionItem item) {
        Intent intent = new Intent(context, NotificationActionListener.class);
        intent.putExtra("action_item", item);
        return PendingIntent.getBroadcast(context,
                2000,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null for a null item, for an empty URL on URL or Product items, for Tools and
     * NoneLink, and for any type not listed below. Several types only bring MainActivity to the
     * front with CLEAR_TOP and pass no tab.
     */
    public Intent getActionMapping(Context context, ActionItem item) {
        Intent result = null;
        if (item == null) {
            Logging.w("action item == null when get action mapping!");
        } else {
            ActionTypeEnum type = item.getType();
            if (type == ActionTypeEnum.Journal) {
                result = new Intent(context, JournalActivity.class);
            } else if (type == ActionTypeEnum.EatOrNot) {
                result = new Intent(context, MainActivity.class);
                result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.KickTracker) {
                result = new Intent(context, KicktrackerActivity.class);
            } else if (type == ActionTypeEnum.Heartbeat) {
                result = new Intent(context, HeartbeatActivity.class);
            } else if (type == ActionTypeEnum.URL) {
                // Without a URL the web view would have nothing to load, so no intent is made.
                if(!TextUtils.isEmpty(item.getUrl())) {
                    result = new Intent(context, WebViewActivity.class);
                    result.putExtra("url_extra", item.getUrl());
                    result.putExtra("extra_is_enable_header", true);
                }
            } else if (type == ActionTypeEnum.Community) {
                result = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.Score) {
                result = new Intent(context, ScoreActivity.class);
            } else if (type == ActionTypeEnum.WriteJournal) {
                result = new Intent(context, JournalActivity.class);
                result.putExtra("extra_journal_prompt", true);
            } else if (type == ActionTypeEnum.Mall) {
                result = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.CommunityThread) {
                result = new Intent(context, ThreadActivity.class);
                result.putExtra("extra_thread_id", item.objId);
                result.putExtra("extra_comment_id", item.commentId);
            } else if (type == ActionTypeEnum.Product) {
                if(!TextUtils.isEmpty(item.getUrl())) {
                    result = new Intent(context, WebViewActivity.class);
                    result.putExtra("url_extra", item.getUrl());
                    result.putExtra("extra_is_enable_header", true);
                }
            } else if (type == ActionTypeEnum.Fans) {
                // Only the user id is set on an otherwise empty UserDetails; the profile screen
                // has to load the rest itself. Invite below builds the same intent.
                UserDetails userDetails = new UserDetails();
                userDetails.user.setId(item.objId);
                result = new Intent(context, PeopleHomepageActivity.class);
                result.putExtra("extra_user_detail", userDetails);
            } else if (type == ActionTypeEnum.BornHealthyCheck) {
                result = new Intent(context, HealthyCheckActivity.class);
                // extra_type tells HealthyCheckActivity which check to show: 1 born, 2 baby, 3
                // pregnancy.
                result.putExtra("extra_type", 1);
            } else if (type == ActionTypeEnum.BabyHealthyCheck) {
                result = new Intent(context, HealthyCheckActivity.class);
                result.putExtra("extra_type", 2);
            } else if (type == ActionTypeEnum.PregnancyHealthyCheck) {
                result = new Intent(context, HealthyCheckActivity.class);
                result.putExtra("extra_type", 3);
            } else if (type == ActionTypeEnum.Tools) {
                // no screen to open
            } else if (type == ActionTypeEnum.RecipeRecommend) {
                result = new Intent(context, MainActivity.class);
                result.putExtra("key_screen_name", "nutrition");
                // Opens MainActivity on its nutrition screen with tab position 0 selected.
                result.putExtra("tab_pos", 0);
                result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.PrenatalExamination) {
                result = new Intent(context, PregnancyCheckActivity.class);
            } else if (type == ActionTypeEnum.Invite) {
                UserDetails userDetails = new UserDetails();
                userDetails.user.setId(item.objId);
                result = new Intent(context, PeopleHomepageActivity.class);
                result.putExtra("extra_user_detail", userDetails);
            } else if (type == ActionTypeEnum.Topic) {
                Topic topic = new Topic();
                topic.id = item.objId;
                result = new Intent(context, TopicMainActivity.class);
                result.putExtra("extra_topic", topic);
            } else if (type == ActionTypeEnum.NoneLink) {
                // no screen to open
            } else if (type == ActionTypeEnum.ToHomeFirstMenu) {
                result = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.HeartCoin) {
                result = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.Coupon) {
                result = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type == ActionTypeEnum.text) {
                result = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return result;
    }

    /**
     * Logged-out users always get LoginActivity.
     */
    public static Intent getFirstPageAction(Context context) {
        Intent firstIntent;

        if (UserDomain.isLogin()) {
            User me = Global.getMe();
            // An unset status is inferred and written back onto the shared user object: a current
            // baby means gotBaby, otherwise a due date above 0 means pregnant. A user with neither
            // stays unset.
            if (me.procreateStatus == ProcreateStatus.unset) {
                if (me.getCurrentBaby() != null) {
                    me.procreateStatus = ProcreateStatus.gotBaby;
                } else if (me.getUserInfo() != null && me.getUserInfo().getDueDate() > 0) {
                    me.procreateStatus = ProcreateStatus.pregnant;
                }
            }

            // The status chooser opens only when the status is still unset after inference and no
            // main band status has been recorded; otherwise MainActivity is brought to the front.
            if (me.procreateStatus == ProcreateStatus.unset && !Global.hasMainBandStatus()) {
                firstIntent = ProCreateStatusChooseActivity.getStartMeIntent(context, FromScreenEnum.fromRegistration);
            } else {
                firstIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

        } else {
            firstIntent = new Intent(context, LoginActivity.class);
        }
        return firstIntent;
    }
}
