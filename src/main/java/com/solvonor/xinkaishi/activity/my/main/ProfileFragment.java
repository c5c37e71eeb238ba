/*
 * Shows the signed-in user's profile screen and sends its taps either to the host activity or
 * straight to other activities. The view hierarchy is inflated once and reused when the fragment's
 * view is recreated, and the needRefresh flag makes onViewCreated bind its listeners and initial
 * text only once per inflated hierarchy. Initial values come from the cached user in Global, and
 * each onStart refreshes them through getScoreInfo and getUserDetails, whose calls are collected
 * in callsList and cancelled in onDestroyView. The host context must implement both
 * OnFragmentInteractionListener and OnAdStatusChangeListener, because onAttach casts it to each.
 * An avatar change shows the local file at once, uploads it, prefetches the returned image into
 * Picasso's cache and stores the returned user in Global.
 */
package com.solvonor.xinkaishi.activity.my.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.activity.base.view.CustomScrollView;
import com.solvonor.xinkaishi.activity.base.view.listener.OnAdStatusChangeListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.community.fan.FollowActvity;
import com.solvonor.xinkaishi.activity.my.MyThreadsActivity;
import com.solvonor.xinkaishi.activity.my.coupon.CouponActivity;
import com.solvonor.xinkaishi.activity.my.distribution.DistributionActivity;
import com.solvonor.xinkaishi.activity.my.feedback.KaishiFeedbackActivity;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;
import com.solvonor.xinkaishi.activity.my.profile.ProfileBadgeActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileCustomerActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileInviteActivity;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.score.ScoreRuleIncreaseType;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummary;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetailRequest;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.HighlightLink;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ScoreLevelUtil;
import com.solvonor.xinkaishi.util.picasso.BlurTransform;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the goToThemes flag in the fragment arguments.
     */
    private static final String GO_TO_THEMES = "key_go_to_themes";
    /**
     * Used only by update, which invalidates the current user's cached avatar before the upload
     * starts.
     */
    UserDomain userDomain = new UserDomain();
    /**
     * The host context cast in onAttach and set to null in onDetach; click handlers check it
     * before forwarding taps.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Also the host context; it receives scroll start and stop events from the scroll view, plus
     * onPopAttach and onPopDetach from onStart and onStop.
     */
    private OnAdStatusChangeListener mOnAdStatusChangeListener;
    ImageView mProfileBackground;
    ImageView mProfileImage;
    TextView mProfileNickname, mProfileInfo, mFollowsNum, mFansNum, mProfileSignInText, mProfileScoreText;
    ProfileMenuItem mProfileCoupon, mProfileMyOrders, mProfileDistribution;
    TitleBar mTitleBar;
    CustomScrollView mScrollView;
    ProfileMenuItem mProfileDueDay, mProfileBaby, mProfileSignIn, mProfileSaves, mMarketScore, mProfileShare,
            mProfileMyThreads, mProfileInvite, mProfileScore, mProfileCustomer;
    ProfileMenuItem mProfileFeedback;
    BadgeLayout mBadgeLayout;
    TextView pregnancyInfo;
    /**
     * Kept across onCreateView calls, so the same widgets and their listeners are reused when the
     * fragment's view is destroyed and created again.
     */
    private View rootView;
    /**
     * Collects the calls enqueued by getScoreInfo and getUserDetails so onDestroyView can cancel
     * them. The list is also handed to KaishiCallback.
     */
    private ArrayList<Call<?>> callsList = new ArrayList<>();

    /**
     * Builds the fragment with its goToThemes flag stored in the arguments Bundle, so the value is
     * kept if the system recreates the fragment.
     */
    public static ProfileFragment newInstance(boolean goToThemes) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(GO_TO_THEMES, goToThemes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates only on the first call. Setting needRefresh here makes the following
        // onViewCreated do its one-time binding for this hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            findViews(rootView);
            needRefresh = true;
        }
        // A view can have only one parent, so the cached root must be removed from the container
        // it was last added to before it is returned; otherwise adding it to the new container
        // throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Looks up every widget once per inflate. The sign-in and score texts are the right-hand
     * labels inside their menu items, so getScoreInfo can write status text to them directly.
     */
    private void findViews(View view) {
        mScrollView = view.findViewById(R.id.scroll_container);
        mProfileBackground = view.findViewById(R.id.profile_background);
        mProfileImage = view.findViewById(R.id.profile_image);
        mProfileNickname = view.findViewById(R.id.profile_nickname);
        mProfileInfo = view.findViewById(R.id.profile_info);
        mFansNum = view.findViewById(R.id.fans_num);
        mFollowsNum = view.findViewById(R.id.follows_num);
        mProfileDueDay = view.findViewById(R.id.profile_due_day);
        mProfileBaby = view.findViewById(R.id.profile_baby);
        mProfileSignIn = view.findViewById(R.id.profile_sign_in);
        // Cached so getScoreInfo can change this label's text and colour without looking it up
        // again.
        mProfileSignInText = mProfileSignIn.getRightLabel();
        mProfileScore = view.findViewById(R.id.profile_score_and_task);
        mProfileScoreText = mProfileScore.getRightLabel();
        mProfileSaves = view.findViewById(R.id.profile_saves);
        mMarketScore = view.findViewById(R.id.profile_market_score);
        mTitleBar = view.findViewById(R.id.layout_header);
        mProfileShare = view.findViewById(R.id.profile_share);
        mProfileFeedback = view.findViewById(R.id.profile_feedback);
        mProfileMyThreads = view.findViewById(R.id.profile_my_threads);
        mProfileMyOrders = view.findViewById(R.id.profile_my_orders);
        mProfileCoupon = view.findViewById(R.id.profile_coupon);
        mProfileDistribution = view.findViewById(R.id.profile_distribution);
        mProfileInvite = view.findViewById(R.id.profile_invite);
        pregnancyInfo = view.findViewById(R.id.pregnancy_info);
        mProfileCustomer = view.findViewById(R.id.profile_customer);
        mBadgeLayout = view.findViewById(R.id.badge_layout);
    }

    /**
     * True only between a fresh inflate and the next onViewCreated. It stops listeners being
     * attached again when the cached root view is shown a second time.
     */
    private boolean needRefresh = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the cached root is reused, its listeners and text are already in place, so nothing
        // is bound again.
        if (!needRefresh) return;
        needRefresh = false;

        // Fills the screen from the cached user wrapper first. The network responses started in
        // onStart later overwrite pregnancy info and badges.
        UserDetails userWrapper = Global.getUserWrapper();

        User me = userWrapper.user;
        // Nickname and avatar are set only when both the user and their info are present;
        // otherwise the layout's defaults stay in place.
        if (me != null && me.getUserInfo() != null) {
            mProfileNickname.setText(me.getUserInfo().getNickname());
            String url = me.getUserInfo().getImgUrl();
            loadProfileImage(url);
        }

        pregnancyInfo.setText(userWrapper.pregnancyInfo);
        mBadgeLayout.initViews(userWrapper.userScore.getUserBadges());
        mBadgeLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(getActivity(), ProfileBadgeActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Writes the due date from Global.getMe into the right-hand label of the due-day item.
        updateDueDay();

        // Each forwarding handler checks mListener because it becomes null after onDetach, and a
        // late tap would otherwise reach a host that is gone.
        mProfileDueDay.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onDuedayClicked();
                }
            }
        });
        mProfileBaby.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onBabyClicked();
                }
            }
        });
        mProfileSignIn.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onSignInClicked();
                }
            }
        });
        mProfileScore.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onScoreClicked();
                }
            }
        });

        mProfileSaves.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onSavesClicked();
                }
            }
        });

        mProfileShare.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Profile: ShareApp", "Profile: ShareApp");
                // Passes the app share type, the description string, the white logo decoded from
                // resources on each tap, and the share link.
                mListener.onShareClicked(ShareType.APP, getString(R.string.profile_share_desc),
                        BitmapFactory.decodeResource(getResources(), R.drawable.kaishi_logo_white),
                        getString(R.string.profile_share_link));
            }
        });

        mMarketScore.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Profile: AppEvaluate", "Profile: AppEvaluate");
                if (mListener != null) {
                    mListener.onMarketScoreClicked();
                }
            }
        });

        mProfileImage.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onDetailsClicked();
                }
            }
        });

        mTitleBar.setCenterText(R.string.profile);
        mTitleBar.getLeftImageView().setVisibility(View.GONE);
        mTitleBar.setRightSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mListener != null) {
                    mListener.onSettingsClicked();
                }
            }
        });

        mProfileInfo.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The page URL is the selected endpoint's oss base with the score-level path
                // appended.
                intent.putExtra("url_extra", ApiGateway.getSelectedEndpoint().oss + getString(R.string.score_level_url));
                startActivity(intent);
            }
        });

        mProfileFeedback.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(getActivity(), KaishiFeedbackActivity.class);
                startActivity(intent);
            }
        });

        mProfileMyThreads.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                startActivity(MyThreadsActivity.getActionIntent(getActivity(), Global.getMe().getId()));
            }
        });

        mProfileMyOrders.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Profile: My Order","Profile: My Order");
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The order page URL is the selected endpoint's mall base with the my-order path
                // appended; WebViewActivity also gets a header flag set to true.
                intent.putExtra("url_extra", ApiGateway.getSelectedEndpoint().mall + getString(R.string.kaishi_mall_url_my_order));
                intent.putExtra("extra_is_enable_header", true);
                startActivity(intent);
            }
        });

        mProfileDistribution.setOnItemClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Logging.d("distribution clicked");
                Intent intent = new Intent(getContext(), DistributionActivity.class);
                startActivity(intent);
            }
        });

        // The distribution item is shown only for a distributor that has joined and has a
        // non-empty url. Otherwise it is set to GONE, so it takes no layout space.
        if (me.getDistributor() != null && me.getDistributor().join && !TextUtils.isEmpty(me.getDistributor().url)) {
            mProfileDistribution.setVisibility(View.VISIBLE);
        } else {
            mProfileDistribution.setVisibility(View.GONE);
        }

        mProfileCoupon.setOnItemClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Logging.d("coupon clicked");
                Intent intent = new Intent(getContext(), CouponActivity.class);
                startActivity(intent);
            }
        });


        mProfileInvite.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Invate User: Invate Button","Invate User: Invate Button");
                Intent intent = new Intent(getActivity(), ProfileInviteActivity.class);
                startActivity(intent);
            }
        });

        mFollowsNum.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = FollowActvity.getMyFollows(getActivity());
                startActivity(intent);
            }
        });

        mFansNum.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = FollowActvity.getMyFans(getContext());
                startActivity(intent);
            }
        });
        mProfileCustomer.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(getActivity(), ProfileCustomerActivity.class);
                startActivity(intent);
            }
        });
        // Scroll start and stop events are passed on to the ad listener when one is attached.
        mScrollView.setOnScrollStatusChangeListener(new CustomScrollView.onScrollStatusChangeListener() {
            @Override
            public void onScrollStart(MotionEvent event) {
                if (mOnAdStatusChangeListener != null)
                    mOnAdStatusChangeListener.onScrollStart(event);
            }

            @Override
            public void onScrollStop(MotionEvent event) {
                if (mOnAdStatusChangeListener != null)
                    mOnAdStatusChangeListener.onScrollStop(event);
            }
        });
    }

    /**
     * Fetches details for the current user id. On success it fills the fan and follow counts
     * through format strings, replaces pregnancy info and badges, and records the WeChat binding
     * flag in Global.
     */
    private void getUserDetails() {
        Call<UserDetails> detailCall = KaishiApp.getApiService().getUserDetails(Global.getMe().getId());
        detailCall.enqueue(new KaishiCallback<UserDetails>(callsList, getContext()) {
            @Override
            protected void success(Response<UserDetails> response) {
                UserDetails userDetails = response.body();
                // Uses KaishiApp.context instead of the fragment's own context to format the fan
                // count.
                mFansNum.setText(KaishiApp.context.getString(R.string.fan_num, userDetails.summary.fans));
                mFollowsNum.setText(KaishiApp.context.getString(R.string.follow_num, userDetails.summary.idols));
                pregnancyInfo.setText(userDetails.pregnancyInfo);
                mBadgeLayout.initViews(userDetails.userScore.getUserBadges());
                Global.setBindWechat(userDetails.isBindingWechat);
            }

            // The empty override replaces KaishiCallback's own dismissProgress behaviour for this
            // request.
            @Override
            protected void dismissProgress() {

            }
        });
        // Recorded so onDestroyView cancels the request if it is still pending.
        callsList.add(detailCall);
    }

    /**
     * Requests the score summary with the summary list included and updates three places: the task
     * label, the sign-in label and the level text. Failures and unsuccessful responses are
     * ignored, so the labels keep whatever they showed before.
     */
    private void getScoreInfo() {

        Call<UserScoreSummaryAndDetail> call = KaishiApp.getApiService().getUserScoreSummaryAndDetail(new UserScoreSummaryAndDetailRequest().setUserScoreSummaryList(true));
        call.enqueue(new Callback<UserScoreSummaryAndDetail>() {
            @Override
            public void onResponse(Call<UserScoreSummaryAndDetail> call, Response<UserScoreSummaryAndDetail> response) {
                if (response.isSuccessful()) {
                    UserScoreSummaryAndDetail userScoreSummaryAndDetail = response.body();
                    // customize task info area
                    int unfinished = userScoreSummaryAndDetail.getUnfinishedTasks();
                    // With 0 unfinished tasks, the finished message is shown. With 3, for example,
                    // the message is formatted with 3, and the text "3" is passed to
                    // HighlightLink.highLight with the theme pink colour.
                    if (unfinished == 0) {
                        mProfileScoreText.setText(R.string.profile_score_today_task_finished);
                    } else {
                        mProfileScoreText.setText(getString(R.string.profile_score_today_task_not_finish, unfinished));
                        HighlightLink.highLight(mProfileScoreText, String.valueOf(unfinished), ContextCompat.getColor(getContext(), R.color.default_theme_pink), null);
                    }

                    // customize sign in info area
                    UserScoreSummary uss = userScoreSummaryAndDetail.getUserScoreSummaryByType(ScoreRuleIncreaseType.SignIn);
                    // When the response has no sign-in summary, the sign-in label keeps its
                    // previous text and colour.
                    if (uss != null) {
                        // For example, a total of 5 against a maximum of 5 shows the finished text
                        // in light black. A total of 2 against 5 shows the not-finished text in
                        // pink.
                        if (uss.getTotalScore() >= uss.getMaxScore()) {
                            mProfileSignInText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light_black));
                            mProfileSignInText.setText(R.string.profile_sign_in_finished);
                        } else {
                            mProfileSignInText.setTextColor(ContextCompat.getColor(getContext(), R.color.default_theme_pink));
                            mProfileSignInText.setText(R.string.profile_sign_in_not_finish);
                        }
                    }

                    // Writes the score level text into mProfileInfo, which opens the score-level
                    // web page when tapped.
                    ScoreLevelUtil.setScoreLvStr(KaishiApp.context, mProfileInfo, userScoreSummaryAndDetail.getUserScore(), false, true);
                }
            }

            @Override
            public void onFailure(Call<UserScoreSummaryAndDetail> call, Throwable t) {
            }
        });
        callsList.add(call);
    }


    /**
     * A timestamp of 0 means no date is set and gives null. Any other value is turned into an age
     * by DateUtil and returned as a decimal string.
     */
    public String getAgeString(long timestamp) {
        if (timestamp == 0) {
            return null;
        }
        int age = DateUtil.getAge(timestamp);
        return String.valueOf(age);
    }

    /**
     * Converts the stored due-date milliseconds into calendar fields in the device's default time
     * zone before formatting them.
     */
    public void updateDueDay() {
        TextView dueday = mProfileDueDay.getRightLabel();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(Global.getMe().getUserInfo().getDueDate()));
        int dueDateYear = c.get(Calendar.YEAR);
        int dueDateMonth = c.get(Calendar.MONTH);
        int dueDateDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so one is added. A March date gives 2, which is passed
        // as 3.
        dueday.setText(DateUtil.formatYearMonthDay(getContext(), dueDateYear, dueDateMonth + 1, dueDateDay));
    }

    /**
     * Runs every time the fragment becomes visible: it refreshes the nickname from Global, starts
     * both network requests again, and tells the ad listener the screen is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        mProfileNickname.setText(Global.getMe().getUserInfo().getNickname());
        getScoreInfo();
        getUserDetails();
        if (mOnAdStatusChangeListener != null)
            mOnAdStatusChangeListener.onPopAttach();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mOnAdStatusChangeListener != null)
            mOnAdStatusChangeListener.onPopDetach();
    }

    /**
     * The host must implement both listener interfaces. A failed cast is thrown again as a
     * ClassCastException whose message names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            mOnAdStatusChangeListener = (OnAdStatusChangeListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement DashboardFragment.OnFragmentInteractionListener");
        }
    }

    /**
     * Clears both host references so the null-checked handlers and scroll callbacks do nothing
     * once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mOnAdStatusChangeListener = null;
    }

    /**
     * The scroll observer is registered only while the fragment is resumed and removed in onPause,
     * so title-bar updates run only while the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangeListener);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, which mirrors onResume, where it is added after
        // super.onResume.
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangeListener);
        super.onPause();
    }

    /**
     * Cancels every call recorded in callsList, so requests that are still pending are stopped
     * once the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Call<?> call : callsList)
            call.cancel();
    }

    /**
     * Finds where the nickname's bottom edge sits below the title bar. For example, a nickname
     * bottom of 400, an action bar height of 56 and a scrollY of 100 give 356; with a title bar
     * bottom of 168, true is passed. After scrolling to 300 the result is 156, which is not above
     * 168, so false is passed.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            TextView textView = mProfileNickname;
            final int positionY = textView.getBottom() + KaishiApp.context.getResources()
                    .getDimensionPixelSize(R.dimen.action_bar_default_height_material) - mScrollView.getScrollY();
            if (positionY > mTitleBar.getBottom()) {
                mTitleBar.setTransparencyWithAnim(true);
            } else {
                mTitleBar.setTransparencyWithAnim(false);
            }
        }
    };

    /**
     * Callbacks for taps that the host activity handles itself. The other items start their
     * activities directly from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onDetailsClicked();

        void onBabyClicked();

        void onSavesClicked();

        void onDuedayClicked();

        void onSettingsClicked();

        void onSignInClicked();

        void onScoreClicked();

        /**
         * Gets the share type, the description text, the image to share and the link to share.
         */
        void onShareClicked(ShareType shareType, String description, Bitmap image, String originUrl);

        void onMarketScoreClicked();
    }

    /**
     * Loads the same URL twice. The first load draws a 250 by 250 circular avatar, using the
     * default profile icon as placeholder and on error. The second load draws a 360 by 360
     * background blurred with radius 25 through RenderScript, using the default background
     * drawable on error.
     */
    public void loadProfileImage(String photo) {
        KaishiApp.getPicasso().load(photo)
                .resize(250, 250).centerCrop()
                .transform(new CircleTransform())
                .placeholder(R.drawable.icon_default_profile)
                .error(R.drawable.icon_default_profile)
                .into(mProfileImage);
        // If creating the RenderScript context or building the blur request throws, the background
        // is loaded again with the same size but no blur.
        try {
            KaishiApp.getPicasso().load(photo)
                    .resize(360, 360).centerCrop()
                    .transform(new BlurTransform(RenderScript.create(getActivity()), 25))
                    .error(R.drawable.background_default_profile)
                    .into(mProfileBackground);
        } catch (Exception e) {
            KaishiApp.getPicasso().load(photo)
                    .resize(360, 360).centerCrop()
                    .error(R.drawable.background_default_profile)
                    .into(mProfileBackground);
        }

    }

    /**
     * Shows the local file at once through its file URI, then uploads it through update.
     */
    public void updateProfileImage(File file) {
        loadProfileImage(Uri.fromFile(file).toString());
        update(file);

    }

    /**
     * Shows the score prompt only when the user earned a positive score for setting a birthday and
     * this fragment's view still exists. The host activity is cast to KaishiActivity to show it.
     */
    public void profileBirthdayPrompt(User user) {
        if (user != null && user.getUserScoreDetail() != null) {
            int score = user.getUserScoreDetail().getScoreEarned();
            if (score > 0 && ScoreRuleIncreaseType.SetBirthday == user.getUserScoreDetail().getScoreRuleType()) {
                if (getView() != null) {
                    KaishiActivity activity = (KaishiActivity) getActivity();
                    activity.showScorePrompt(user.getUserScoreDetail(), null);
                }
            }
        }
    }

    /**
     * Refreshes the nickname, avatar and background from the returned user's info.
     */
    public void onUpdateSuccess(User user) {
        mProfileNickname.setText(user.getUserInfo().getNickname());
        String url = user.getUserInfo().getImgUrl();
        loadProfileImage(url);
    }

    /**
     * Does nothing if the file is missing. Otherwise it invalidates the cached avatar, then
     * uploads the file; the upload call is not added to callsList. On success it prefetches the
     * new avatar, then stores the user in Global and shows the score prompt. Failures and
     * unsuccessful responses are ignored.
     */
    private void update(File file) {
        if (file.exists()) {
            // The multipart part is named "file", keeps the local file name and is always sent as
            // image/jpeg.
            MultipartBody.Part photoBody = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            userDomain.invalidateAvatar(Global.getMe());
            Call<User> uploadCall = KaishiApp.getApiService().uploadImage(photoBody);
            uploadCall.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        User user = response.body();
                        // prefetch the new avatar before storing the user
                        warmUpAvatar(user);
                        // Global is updated and the prompt is shown only while the fragment is
                        // still attached to an activity.
                        if (getActivity() != null) {
                            Global.setMe(user);
                            UserScoreDetail userScoreDetail = response.body().getUserScoreDetail();
                            ((KaishiActivity) getActivity()).showScorePrompt(userScoreDetail, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Uses Picasso fetch to download the new avatar without a target. The sizes and crop match
     * loadProfileImage, so later loads of the same URL can be served from Picasso's cache.
     */
    private void warmUpAvatar(User user) {
        KaishiApp.getPicasso().load(user.getUserInfo().getImgUrl())
                .resize(250, 250).centerCrop()
                .fetch();
        // As in loadProfileImage, if the blurred request cannot be built, the same request is made
        // without the blur transform.
        try {
            KaishiApp.getPicasso().load(user.getUserInfo().getImgUrl())
                    .resize(360, 360).centerCrop()
                    .transform(new BlurTransform(RenderScript.create(getActivity()), 25))
                    .fetch();
        } catch (Exception e) {
            KaishiApp.getPicasso().load(user.getUserInfo().getImgUrl())
                    .resize(360, 360).centerCrop()
                    .fetch();
        }
    }
}
