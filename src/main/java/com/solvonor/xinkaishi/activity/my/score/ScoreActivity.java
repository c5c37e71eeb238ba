/*
 * Runs the daily sign-in score page. On each resume it compares today's date with the stored
 * sign-in date. If today is not recorded yet, it first posts a sign-in score increase and then
 * loads the score summary; otherwise it loads only the summary. The summary fills the balance,
 * tomorrow's score, the unfinished task count, an action image and a list of ad rows. A positive
 * increase shows a dialog that the shared Handler dismisses two seconds later. Each enqueued
 * Retrofit call is tracked in a set so onDestroy can cancel it, and the notification switch
 * schedules or removes the sign-in alarm.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.score.views.ScoreSigninDialogFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.market.MarketPreferences;
import com.solvonor.xinkaishi.app.market.MarketUtil;
import com.solvonor.xinkaishi.bean.ScoreIncreaseRequest;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.score.ScoreRuleIncreaseType;
import com.solvonor.xinkaishi.bean.score.UserScore;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetailRequest;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.AdUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.HighlightLink;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreActivity extends KaishiActivity {
    /**
     * Delay of 2000 milliseconds before the sign-in dialog is dismissed automatically.
     */
    private static final long DISMISS_TIME_INTERVAL = 2 * 1000;
    /**
     * The same tag is used to show the dialog and to look it up again in dismissDialogFragment,
     * which is why it is a shared constant.
     */
    public static final String TAG_ScoreSigninDialogFragment = "TAG_ScoreSigninDialogFragment";

    private TitleBar mTitleBar;
    private TextView mCongratulationWord;
    private TextView mScoreBalance;
    private TextView mAvailableScoreTomorrow;
    private TextView mPendingMission;
    private SwitchButton mNotificationSwitch;
    private ImageView mAdButton;
    private LinearLayout mAdContainer;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private SignInAlarm mSignInAlarm;

    /**
     * Calls still in flight. Each callback removes its own call, and onDestroy cancels whatever is
     * left. A cancelled call ends in onFailure, where the isCanceled() guards skip error handling
     * and follow-up requests.
     */
    private Set<Call<?>> mCallList = new HashSet<>();
    /**
     * Carries the delayed dismiss of the sign-in dialog. Its callbacks are cleared before the
     * market dialog opens and again in onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_signin);

        setupUI();
        // The switch listener only fires on later user toggles, because setChecked runs before the
        // listener is attached. So the alarm helper only has to exist by the first toggle, not
        // during setupUI.
        mSignInAlarm = new SignInAlarm(this);
        KaishiApp.getEventTracker().trackEvent("SignInViewController");
        
        KaishiApp.trackUserDomain.trackDailyCheckIn(Global.getScoreSignInNotification());
    }

    private void setupUI() {
        mTitleBar = findViewById(R.id.layout_header);
        mCongratulationWord = findViewById(R.id.congratulation_word);
        mScoreBalance = findViewById(R.id.score_balance);
        mAvailableScoreTomorrow = findViewById(R.id.available_score_tomorrow);
        mPendingMission = findViewById(R.id.score_pending_mission);
        mNotificationSwitch = findViewById(R.id.notification_switch);
        mAdButton = findViewById(R.id.ad_button);
        mAdContainer = findViewById(R.id.ad_container);

        mSwipeRefreshLayout = findViewById(R.id.layout_srl);
        // The refresh layout is looked up defensively. It is only used as a container, so both the
        // pull gesture and the spinner are turned off.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        boolean enableScoreSignInNotification = Global.getScoreSignInNotification();
        // The switch starts from the stored preference. Attaching the listener afterwards keeps
        // this initial state from scheduling or removing the alarm.
        mNotificationSwitch.setChecked(enableScoreSignInNotification);
        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mSignInAlarm.scheduleScoreSignInAlarm();
                } else {
                    mSignInAlarm.removeScoreSignInAlarm();
                }
            }
        });
        // Zero placeholders are shown until the summary request answers and showDynamicText
        // overwrites them.
        mScoreBalance.setText(getString(R.string.score_balance, 0));
        mAvailableScoreTomorrow.setText(getString(R.string.available_score_tomorrow, 0));
        mPendingMission.setText(getString(R.string.profile_score_today_task_not_finish, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key is the yyyy/MM/dd form of today. The stored date is written only after a
        // successful increase response, so a failed or rejected sign-in leaves it unchanged and
        // the next resume tries the increase again.
        String today = DateUtil.getFormatDate(new Date(),"yyyy/MM/dd");
        if (!Global.getSignInDate().equals(today)) {
            fetchIncreaseScoreApi();
        } else {
            fetchUserScoreSummaryAndDetailApi();
        }
    }

    /**
     * Asks the server for the summary list but not the detail list; the response drives
     * showDynamicText and showAds.
     */
    private void fetchUserScoreSummaryAndDetailApi() {

        UserScoreSummaryAndDetailRequest request = new UserScoreSummaryAndDetailRequest();
        request.setUserScoreDetailList(false);
        request.setUserScoreSummaryList(true);

        final Call<UserScoreSummaryAndDetail> getUserScoreSummaryAndDetailCall =
                KaishiApp.getApiService().getUserScoreSummaryAndDetail(request);
        getUserScoreSummaryAndDetailCall.enqueue(new Callback<UserScoreSummaryAndDetail>() {
            @Override
            public void onResponse(Call<UserScoreSummaryAndDetail> call, Response<UserScoreSummaryAndDetail> response) {
                // The call is removed from the tracking set first on both the success path and the
                // failure path, so the set only holds calls still pending.
                mCallList.remove(getUserScoreSummaryAndDetailCall);

                if (response.isSuccessful()) {
                    showDynamicText(response.body());
                    showAds(response.body().getActivityInfos());
                } else {
                    Logging.d("Call /userscore/increase-score failed, response.code() =" + response.code());
                    ApiGateway.handleError(ScoreActivity.this, response.raw(), R.string.error_get_user_score_summary_and_detail);
                }
            }

            @Override
            public void onFailure(Call<UserScoreSummaryAndDetail> call, Throwable t) {
                mCallList.remove(getUserScoreSummaryAndDetailCall);
                Logging.d("Call /userscore/increase-score failed, t.getMessage() =" + t.getMessage());

                // A call cancelled by onDestroy arrives here too; the guard keeps error handling
                // away from a page that is closing.
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(ScoreActivity.this, t, R.string.error_get_user_score_summary_and_detail);
                }
            }
        });
        // The call is added right after enqueue. The callback runs later on the main thread, so
        // the add always happens before the remove.
        mCallList.add(getUserScoreSummaryAndDetailCall);
    }

    private void showDynamicText(UserScoreSummaryAndDetail userScoreSummaryAndDetail) {
        UserScore userScore = userScoreSummaryAndDetail.getUserScore();

        // The sign-in day count and earned score both come from the nested UserScore. Tomorrow's
        // score and the task count are read from the outer summary object.
        mCongratulationWord.setText(getString(R.string.score_sign_in_days, userScore.getSignInDays()));
        mScoreBalance.setText(getString(R.string.score_balance, userScore.getScoreEarned()));
        mAvailableScoreTomorrow.setText(getString(R.string.available_score_tomorrow, userScoreSummaryAndDetail.getTomorrowSignInScore()));

        userScoreSummaryAndDetail.getUserScoreSummaryList();
        int pendingMissionCount = userScoreSummaryAndDetail.getUnfinishedTasks();
        mPendingMission.setText(getString(R.string.profile_score_today_task_not_finish, pendingMissionCount));
        // Colours the task count inside the sentence with the theme pink. For example, a count of
        // 3 highlights the text "3".
        HighlightLink.highLight(mPendingMission, String.valueOf(pendingMissionCount), ContextCompat.getColor(this, R.color.default_theme_pink), null);

        ActionItem actionItem = userScoreSummaryAndDetail.getSignInActionitem();
        if (actionItem != null) {
            KaishiApp.getPicasso()
                    .load(actionItem.getImageUrl())
                    .resize(mAdButton.getWidth(), 0)
                    .into(mAdButton);
            // The tag carries the action for onActionButtonClicked. With no action item the tag
            // stays unset and a tap does nothing beyond tracking.
            mAdButton.setTag(actionItem);
        }

        // Only on exactly the fifth sign-in day, and only if market prompts are enabled, the
        // pending auto-dismiss is dropped. The sign-in dialog is closed at once so the market
        // dialog does not stack on top of it.
        if (userScore.getSignInDays() == 5 && MarketPreferences.getNotifyEnable()) {
            mHandler.removeCallbacksAndMessages(null);
            dismissDialogFragment();

            MarketUtil.startMarketDialog(this);
        }
    }

    private void fetchIncreaseScoreApi() {
        final Call<UserScoreDetail> increaseScoreCall =
                KaishiApp.getApiService().increaseScore(new ScoreIncreaseRequest(ScoreRuleIncreaseType.SignIn));
        increaseScoreCall.enqueue(new Callback<UserScoreDetail>() {
            @Override
            public void onResponse(Call<UserScoreDetail> call, Response<UserScoreDetail> response) {
                mCallList.remove(increaseScoreCall);

                if (response.isSuccessful()) {
                    UserScoreDetail userScoreDetail = response.body();
                    int scoreEarned = userScoreDetail.getScoreEarned();
                    // Tracking and the dialog happen only when points were actually earned; a zero
                    // result still counts as a successful sign-in for the stored date.
                    if (scoreEarned > 0) {
                        HashMap<String, Object> trackProperties = new HashMap<String, Object>();
                        trackProperties.put("userId", Global.getMe().getId());
                        KaishiApp.getEventTracker().trackEvent("SignInSuccess", trackProperties);

                        // Showing a fragment on an activity that is already finishing is avoided
                        // here.
                        if (!isFinishing()) {
                            showScoreSigninDialog(scoreEarned);
                        }
                    }
                    // The date is stored on any successful response, including one worth zero
                    // points, so later resumes skip the increase for the rest of the day.
                    Global.setSignInDate(DateUtil.getFormatDate(new Date(),"yyyy/MM/dd"));
                } else {
                    Logging.d("Call /userscore/increase-score failed, response.code() =" + response.code());
                }

                // The summary is refreshed after every response, successful or not, so the page
                // fills in even when the increase is rejected.
                fetchUserScoreSummaryAndDetailApi();
            }

            @Override
            public void onFailure(Call<UserScoreDetail> call, Throwable t) {
                mCallList.remove(increaseScoreCall);
                Logging.d("Call /userscore/increase-score failed, Throwable.getMessage() =" + t.getMessage());

                // On a real network failure no error is shown and the date is not stored; the page
                // still loads the summary. A cancelled call does neither.
                if (!call.isCanceled()) {
                    fetchUserScoreSummaryAndDetailApi();
                }
            }
        });
        mCallList.add(increaseScoreCall);
    }

    private void showAds(List<ActivityInfo> activityInfos) {

        // The container is cleared first so that repeated resumes replace the ad rows instead of
        // appending duplicates. A null or empty list leaves it empty.
        mAdContainer.removeAllViews();

        if (activityInfos == null || activityInfos.isEmpty()) {
            return;
        }

        for (final ActivityInfo info : activityInfos) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.listitem_score_ad, null, false);
            init(viewGroup, info);
            mAdContainer.addView(viewGroup);
        }
    }

    /**
     * Picks the GIF or the static view from the image URL, hides the other one, and loads GIFs
     * with Glide at original size with a fade-in. Static images go through Picasso. Only the
     * visible view gets a click handler, and only when a link URL is present.
     */
    private void init(ViewGroup viewGroup, final ActivityInfo info) {
        ImageView imgAd = viewGroup.findViewById(R.id.score_ad_img);
        ImageView gifAd = viewGroup.findViewById(R.id.score_ad_gif);
        boolean isGif = Util.isGif(info.imgUrl);

        Util.displayView(imgAd, !isGif);
        Util.displayView(gifAd, isGif);

        if (isGif) {
            Glide.with(this).load(info.imgUrl)
                    .asGif()
                    .animate(android.R.anim.fade_in)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(gifAd);

        } else {
            KaishiApp.getPicasso().load(info.imgUrl).into(imgAd);
        }

        View view = isGif ? gifAd : imgAd;
        if (!TextUtils.isEmpty(info.activityLinkUrl)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    KaishiApp.trackUserDomain.trackAdClick(info.type, "signIn");

                    Intent intent = AdUtil.getAdIntent(ScoreActivity.this, info);
                    // AdUtil can return no intent for an entry; the click is then tracked but
                    // nothing opens.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void showScoreSigninDialog(int scoreEarned) {
        ScoreSigninDialogFragment scoreSigninDialogFragment = ScoreSigninDialogFragment.createInstance(scoreEarned);
        scoreSigninDialogFragment.show(getFragmentManager(), TAG_ScoreSigninDialogFragment);

        // Schedules the automatic dismiss 2000 ms after showing the dialog; the same handler's
        // callbacks are cleared in onDestroy and before the market dialog.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogFragment();
            }
        }, DISMISS_TIME_INTERVAL);
    }

    private void dismissDialogFragment() {
        DialogFragment scoreSigninDialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(TAG_ScoreSigninDialogFragment);
        if (Util.checkDialogFragmentIsShowing(scoreSigninDialogFragment)) {
            // dismissAllowingStateLoss lets the delayed dismiss run even when the activity state
            // has already been saved.
            scoreSigninDialogFragment.dismissAllowingStateLoss();
        }
    }


    public void onMissionItemClicked(View view) {
        // Opens the score details screen with no extras.
        Intent intent = new Intent(this, ScoreDetailsActivity.class);
        startActivity(intent);
    }

    public void onActionButtonClicked(View view) {
        KaishiApp.getEventTracker().trackEvent("SignInViewActiveImageClick");

        // The tag is set only by showDynamicText, so before the summary arrives this is null.
        ActionItem actionItem = (ActionItem) mAdButton.getTag();
        if (actionItem != null) {
            // The page is finished before the action is handled, with this activity passed as the
            // context.
            finish();
            new ActionDomain().handleAction(this, actionItem);
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels the pending calls before the superclass tears down, so their callbacks take the
        // isCanceled() branch.
        for (Call<?> call : mCallList) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
        // Drops any pending auto-dismiss so it does not run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    /**
     * Shared exit used by the title bar's left section and by back presses.
     */
    public void closePage() {
        finish();
    }
}
