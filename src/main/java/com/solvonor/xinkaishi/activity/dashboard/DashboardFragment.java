/*
 * Drives the home dashboard for one selected calendar day. A week calendar and arrow buttons pick
 * a date, loadDashboardData stores it in lastDate, and fetchDashboard sends one request whose
 * shared callback rebuilds the top baby panel, the score dials, the banners and the stacked
 * content modules. The fragment is retained and reuses its inflated view, so onViewCreated does
 * the wiring and the first load only while needRefresh is set. Dashboard, inbox, banner and
 * weather calls are added to callList so that onDetach can cancel them, and each new dashboard
 * request cancels the previous one. On resume it also pushes cached device bindings, syncs the
 * shortcut toolbar with the server, and refreshes the inbox dot and the unread dots.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.CustomScrollView;
import com.solvonor.xinkaishi.activity.base.view.DynamicWaveView;
import com.solvonor.xinkaishi.activity.base.view.listener.OnAdStatusChangeListener;
import com.solvonor.xinkaishi.activity.base.view.progress.CircleProgressViewV2;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.dashboard.module.ActionBtnModule;
import com.solvonor.xinkaishi.activity.dashboard.module.AdviceModule;
import com.solvonor.xinkaishi.activity.dashboard.module.AudioProgressModule;
import com.solvonor.xinkaishi.activity.dashboard.module.DiscussionModule;
import com.solvonor.xinkaishi.activity.dashboard.module.IflytekModule;
import com.solvonor.xinkaishi.activity.dashboard.module.ImageModule;
import com.solvonor.xinkaishi.activity.dashboard.module.JournalPromptModule;
import com.solvonor.xinkaishi.activity.dashboard.module.KaishiPtrHeader;
import com.solvonor.xinkaishi.activity.dashboard.module.PregnancyNewsModule;
import com.solvonor.xinkaishi.activity.dashboard.module.QuestionnaireModule;
import com.solvonor.xinkaishi.activity.dashboard.module.RecipeModule;
import com.solvonor.xinkaishi.activity.dashboard.module.ShortCutModule;
import com.solvonor.xinkaishi.activity.dashboard.module.SurveyModule;
import com.solvonor.xinkaishi.activity.dashboard.module.TextModule;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarDevice;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.UnsyncDevice;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.recycleview.ToolBarActivity;
import com.solvonor.xinkaishi.activity.dashboard.view.DashBoardContainerLayout;
import com.solvonor.xinkaishi.activity.healthycheck.RuleType;
import com.solvonor.xinkaishi.activity.my.profile.NewBabyFragment;
import com.solvonor.xinkaishi.activity.weather.WeatherMainActivity;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.activity.zxing.SZxingScanActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.BindingDeviceBean;
import com.solvonor.xinkaishi.bean.CouponGroupResult;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.InboxMessageList;
import com.solvonor.xinkaishi.bean.PregnancyNew;
import com.solvonor.xinkaishi.bean.Weather;
import com.solvonor.xinkaishi.bean.WeatherResponse;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.dashboard.BabySize;
import com.solvonor.xinkaishi.bean.dashboard.BannerView;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardResponseWrapperV2;
import com.solvonor.xinkaishi.bean.dashboard.TodayAdvice;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.LocationDomain;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.repo.WeatherRepository;
import com.solvonor.xinkaishi.util.BabyInfoUtil;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.OvalLightShape;

/**
 * The host activity must implement the three listener interfaces checked in onAttach. As an
 * AudioProgressModule.AudioPlayAction, this fragment is passed to each PregnancyNewsModule, so
 * starting one audio item can reset the others.
 */
public class DashboardFragment extends Fragment implements AudioProgressModule.AudioPlayAction {

    private static final String TAG = "DashboardFragment";
    private View rootView;
    private DashBoardContainerLayout dashBoardContainerLayout;

    /**
     * Built once in onViewCreated and reused for every dashboard request, so fetchDashboard
     * depends on that wiring having run. It renders whatever day lastDate holds when the response
     * arrives.
     */
    private Callback<DashboardResponseWrapperV2> dashboardCallback;

    /**
     * Cast from the host in onAttach and cleared in onDetach. Module clicks, the score dials and
     * the sign-in button forward their ActionItems here. The discussion module also casts it to
     * CommunityThreadsView.OnFragmentInteractionListener.
     */
    private ActionBtnModule.ActionListener mActionListener;
    private OnAdStatusChangeListener mOnAdStatusChangeListener;
    private DashBoardDayChangeListener mDashBoardDayChangeListener;
    private IflytekModule mIflytekModule;

    /**
     * One provider per module type. Each get(dashboardList) result is init-ed with its item and
     * listener, and the returned view is added to the content list.
     */
    private TextModule.Provider textModuleProvider = new TextModule.Provider();
    private ImageModule.Provider imageModuleProvider = new ImageModule.Provider();
    private RecipeModule.Provider recipeModuleProvider = new RecipeModule.Provider();
    private SurveyModule.Provider surveyModuleProvider = new SurveyModule.Provider();
    private QuestionnaireModule.Provider questionnaireModuleProvider = new QuestionnaireModule.Provider();
    private DiscussionModule.Provider discussionModuleProvider = new DiscussionModule.Provider();
    private AdviceModule.Provider adviceModuleProvider = new AdviceModule.Provider();
    private PregnancyNewsModule.Provider pregnancynewsModuleProvider = new PregnancyNewsModule.Provider();
    /**
     * Holds the news modules of the latest render so AudioButtonClick can reach their audio items.
     * It is cleared and refilled only when a response carries news.
     */
    private List<PregnancyNewsModule> mPregnancyNewsModule = new ArrayList<>();

    private ImageView leftBt, rightBt;
    private TextView btnToday;
    private View btnSignIn;
    private ViewGroup topContainer, calendarContainer;  //Day switching container
    private DateView calendarView;   //Weekly perspective

    //baby
    private static final int DASHBOARD_VERSION_NUMBER = 1;
    private ImageView topBabyImage;                 //Baby image of the day
    private DynamicWaveView topDynamicWaveView;     //Dashboard progress style of pregnancy and prenatal
    private TextView topWeekAndDay;                 //Days, week
    private TextView topDaysRemaining;              //Days remaining, or after birth
    private TextView topWeightHeight;               //Weight height

    private LinearLayout dashboardList;             //Article stream area
    private View viewInboxSeen;
    private ProgressBar mSpinner;
    private CustomScrollView mScrollView;

    private ViewGroup mShortcutAdd; //Add toolbar add
    private ViewGroup mShortcutModify; //Modify toolbar list
    private ShortCutModule shortcutView;//Set toolbar list
    private LinearLayout scoreContainer; //Score location
    private CircleProgressViewV2 weatherScore; //Weather score
    private CircleProgressViewV2 healthyScore; //Health card dial or prenatal examination card dial
    private TextView healthyScoreLabel;
    private CircleProgressViewV2 babyScore; //Baby health card

    private LinearLayout adviceContainer; //Recommendation location
    private TextView babyWords; //Baby words of the day

    /**
     * Selected day in epoch milliseconds. Only loadDashboardData writes it. The request, both
     * render methods and the response callback read it to decide which content is shown only for
     * today.
     */
    private long lastDate = 0L;
    private View babyScoreSpace, babyScoreContainer;

    /**
     * Re-read from UserDomain at the start of each fetchDashboard. It picks the content list, the
     * dial style in onResume, and the panel branch in renderTopModule.
     */
    private boolean isBorn;//Whether the baby is born; false means prenatal

    private PtrClassicFrameLayout ptrFrame;

    private ImageView mZxingImage;//Scan

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    public DashboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, with rootView, callList, lastDate and the providers, across activity
        // recreation. onCreateView relies on this to reuse the inflated tree instead of building a
        // new one.
        setRetainInstance(true);

        // Fetched once here. The weather dial click and the location request at the end of
        // onViewCreated share this one domain object.
        locationDomain = KaishiApp.getLocationDomain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KaishiApp.TrackerAllMixpanelEvent("Dashboard: View", "Dashboard: View");
        // Inflation and view lookup happen only for the first view. Raising needRefresh makes the
        // following onViewCreated do the one-time wiring and the first load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

            findViews(rootView);
            needRefresh = true;
        }

        // A reused rootView can still hang on the container of the previous view. Detaching it
        // first avoids the IllegalStateException Android throws when a view that already has a
        // parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Resolves every widget the fragment uses. It runs once per inflated tree, so these fields
     * stay valid for as long as rootView is reused.
     */
    private void findViews(View rootView) {
        topContainer = (ViewGroup) rootView.findViewById(R.id.top_layout_container);
        mZxingImage = (ImageView) rootView.findViewById(R.id.mZxingImage);
        calendarContainer = (ViewGroup) rootView.findViewById(R.id.calendar_container);
        calendarView = (DateView) rootView.findViewById(R.id.calendar_list);
        leftBt = (ImageView) rootView.findViewById(R.id.two_way_left_bt);
        rightBt = (ImageView) rootView.findViewById(R.id.two_way_right_bt);
        btnToday = (TextView) rootView.findViewById(R.id.btnToday);
        topBabyImage = (ImageView) rootView.findViewById(R.id.top_module_image);
        topDynamicWaveView = (DynamicWaveView) rootView.findViewById(R.id.top_module_dynamicwaveview);
        topWeekAndDay = (TextView) rootView.findViewById(R.id.top_module_week_and_day);
        topDaysRemaining = (TextView) rootView.findViewById(R.id.top_module_days_remaining);
        topWeightHeight = (TextView) rootView.findViewById(R.id.top_module_weight_and_height);
        dashboardList = (LinearLayout) rootView.findViewById(R.id.dashboard_list);
        inboxButton = (ImageView) rootView.findViewById(R.id.inbox_button);
        viewInboxSeen = rootView.findViewById(R.id.inbox_new);
        mSpinner = (ProgressBar) rootView.findViewById(R.id.dashboard_spinner);
        mScrollView = (CustomScrollView) rootView.findViewById(R.id.dashboard_scroll_view);
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
        shortcutView = (ShortCutModule) rootView.findViewById(R.id.shortcut_view);
        mShortcutModify = (ViewGroup) rootView.findViewById(R.id.shortcut_modify);
        mShortcutAdd = (ViewGroup) rootView.findViewById(R.id.shortcut_add);
        scoreContainer = (LinearLayout) rootView.findViewById(R.id.score_container);
        weatherScore = (CircleProgressViewV2) rootView.findViewById(R.id.weather_score);
        healthyScore = (CircleProgressViewV2) rootView.findViewById(R.id.healthy_score);
        healthyScoreLabel = (TextView) rootView.findViewById(R.id.healthy_score_label);
        babyScore = (CircleProgressViewV2) rootView.findViewById(R.id.baby_score);
        adviceContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_recommend_container);
        babyWords = (TextView) rootView.findViewById(R.id.baby_words);
        btnSignIn = rootView.findViewById(R.id.btnSignIn);
        babyScoreSpace = rootView.findViewById(R.id.baby_score_space);
        babyScoreContainer = rootView.findViewById(R.id.baby_score_container);
        dashBoardContainerLayout = (DashBoardContainerLayout) rootView.findViewById(R.id.dashboard_container_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set on every onViewCreated, outside the needRefresh block. Request code 1600 is matched
        // in onActivityResult, which reads the scan result and opens the coupon or VIP dialog.
        mZxingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Dashboard: ScanQrCode", "Dashboard: ScanQrCode");
                startActivityForResult(new Intent(getActivity(), SZxingScanActivity.class), 1600);
            }
        });
        // This block runs on the first view, or after setNeedRefresh(true). needRefresh goes back
        // to false only when a dashboard response succeeds, so after a failed first load the next
        // onViewCreated repeats the wiring and the load.
        if (needRefresh) {
            ProcreateStatus procreateStatus = Global.getMe().procreateStatus;
            Logging.d(TAG, "procreateStatus = " + procreateStatus);
            // nopregnant users get no baby panel. The calendar is made INVISIBLE rather than GONE,
            // so it keeps its space. Each successful response repeats this switch, which picks up
            // a status change.
            if (procreateStatus == ProcreateStatus.nopregnant) {
                topContainer.setVisibility(View.GONE);
                calendarContainer.setVisibility(View.INVISIBLE);
            } else {
                topContainer.setVisibility(View.VISIBLE);
                calendarContainer.setVisibility(View.VISIBLE);
            }

            mShortcutModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: ModifyToolbarItem", "Dashboard: ModifyToolbarItem");
                    Intent intent = new Intent(getContext(), ToolBarActivity.class);
                    // Request code 126 makes onActivityResult rebuild the shortcut bar from the
                    // local toolbar list when the editor returns RESULT_OK.
                    startActivityForResult(intent, 126);
                }
            });
            mShortcutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: BindHardware", "Dashboard: BindHardware");
                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                    startActivity(intent);
                }
            });

            // Starts the calendar on the current day without animation. The arrow buttons below
            // only move the calendar and never call loadDashboardData themselves, so loading for a
            // new day happens in this date listener.
            calendarView.setCurrentDate(new Date(), false);
            calendarView.setDateChangedListener(new DateView.OnDateChangedListener() {
                @Override
                public void onDateChange(Date newDate) {
                    // Every date change reloads the dashboard and also re-checks which arrow
                    // buttons may stay enabled for the new date.
                    loadDashboardData(newDate.getTime());
                    disableCalendarBtnIfNeeded(newDate);
                }
            });
            btnToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: BackToToday", "Dashboard: BackToToday");
                    // Moves the calendar back to today and loads today's data directly, without
                    // waiting for the date listener.
                    calendarView.goTodayWithAnimation(true);
                    loadDashboardData(Calendar.getInstance().getTimeInMillis());
                }
            });
            leftBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: MinusCalendar", "Dashboard: MinusCalendar");
                    calendarView.addDay(-1, true);
                }
            });
            rightBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: PlusCalendar", "Dashboard: PlusCalendar");
                    calendarView.addDay(1, true);
                }
            });

            weatherScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Outdoor Activity Score", "Dashboard: To Outdoor Activity Score");
                    // The weather screen opens only if a non-empty cached weather list exists for
                    // the current location name at the current time. Otherwise the tap only
                    // records the analytics event.
                    List<Weather> weathers = KaishiApp.getWeatherRepository().hasCache(getContext(), locationDomain.getCurrentLocationName(), System.currentTimeMillis());
                    if (!CollectionUtil.isEmpty(weathers)) {
                        startActivity(new Intent(getContext(), WeatherMainActivity.class));
                    }
                }
            });
            healthyScore.setFormatProvider(new CircleProgressViewV2.FormatProvider() {
                @Override
                public String format(Integer value) {
                    // getString needs an attached fragment, so a detached dial shows a literal
                    // "?". Attached, a null or zero score shows the question_mark string and any
                    // other value its digits: 0 gives that string, 72 gives "72".
                    if (!isAdded()) {
                        return "?";
                    }
                    if (value == null || value == 0) {
                        return getString(R.string.question_mark);
                    }
                    return String.valueOf(value);
                }
            });
            healthyScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Health Tracker", "Dashboard: To Health Tracker");
                    ActionItem actionItem = new ActionItem();
                    String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
                    // Before forwarding, today's date is stored as "yyyy/MM/dd" under the born key
                    // or the pregnancy key. refreshUnreadFlag compares that stored string with
                    // today, so the unread dot stays off until the date changes.
                    if (isBorn) {
                        actionItem.setType(ActionTypeEnum.BornHealthyCheck);
                        Global.setBornHealthyCheckUsed(today);
                    } else {
                        actionItem.setType(ActionTypeEnum.PregnancyHealthyCheck);
                        Global.setPregnancyHealthyCheckUsed(today);
                    }
                    healthyScore.setUnread(false);
                    mActionListener.onAction(actionItem);
                }
            });
            babyScore.setFormatProvider(new CircleProgressViewV2.FormatProvider() {
                @Override
                public String format(Integer value) {
                    // Same rule as the health dial: "?" when detached, the question_mark string
                    // for null or zero, and otherwise the number.
                    if (!isAdded()) {
                        return "?";
                    }

                    if (value == null || value == 0) {
                        return getString(R.string.question_mark);
                    }
                    return String.valueOf(value);
                }
            });
            babyScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores today's date for the baby check, so refreshUnreadFlag keeps the baby
                    // dial's dot off for the rest of the day.
                    String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
                    Global.setBabyHealthyCheckUsed(today);
                    babyScore.setUnread(false);
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Baby Health Tracker", "Dashboard: To Baby Health Tracker");
                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(ActionTypeEnum.BabyHealthyCheck);
                    mActionListener.onAction(actionItem);
                }
            });

            btnSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaishiApp.TrackerAllMixpanelEvent("Dashboard: To Check-in", "Dashboard: To Check-in");
                    // The sign-in button is visible only on today, set by loadDashboardData. It
                    // forwards a Score action to the host.
                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(ActionTypeEnum.Score);
                    mActionListener.onAction(actionItem);
                }
            });

            dashboardCallback = new Callback<DashboardResponseWrapperV2>() {
                @Override
                public void onResponse(Call<DashboardResponseWrapperV2> call, Response<DashboardResponseWrapperV2> response) {
                    // The finished call is dropped from callList, so the list holds only calls
                    // still in flight for onDetach to cancel.
                    callList.remove(call);
                    if (ptrFrame.isRefreshing()) {
                        // A pull-to-refresh ended by a response closes its header 1000 ms later.
                        // onFailure closes it at once.
                        ptrFrame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ptrFrame.refreshComplete();
                            }
                        }, 1000);
                    }
                    if (response.isSuccessful()) {
                        ProcreateStatus procreateStatus = Global.getMe().procreateStatus;
                        Logging.d(TAG, "procreateStatus = " + procreateStatus);
                        if (procreateStatus == ProcreateStatus.nopregnant) {
                            topContainer.setVisibility(View.GONE);
                            calendarContainer.setVisibility(View.INVISIBLE);
                        } else {
                            topContainer.setVisibility(View.VISIBLE);
                            calendarContainer.setVisibility(View.VISIBLE);
                        }
                        // Only a successful load clears needRefresh, which ends the one-time
                        // wiring path in onViewCreated.
                        needRefresh = false;

                        if (mDashBoardDayChangeListener != null) {
                            // The host is told after each successful load. AudioButtonClick sends
                            // the same notification.
                            mDashBoardDayChangeListener.dashBoardDayChange();
                        }

                        DashboardResponseWrapperV2 dashboardResponseWrapper = response.body();
                        mSpinner.setVisibility(View.GONE);
                        // The top panel and the score area are drawn before the content list. Both
                        // read lastDate and isBorn as fetchDashboard left them for this request.
                        renderTopModule(dashboardResponseWrapper.getBabySize());
                        renderTopModuleBottom(dashboardResponseWrapper);
                        // Old modules and banners are removed before refilling, so repeated
                        // responses do not pile up views. Banners go into bannerTop for nopregnant
                        // users and into bannerButton for everyone else.
                        dashboardList.removeAllViews();

                        dashBoardContainerLayout.bannerTop.removeAllViews();
                        dashBoardContainerLayout.bannerButton.removeAllViews();
                        if (!CollectionUtil.isEmpty(dashboardResponseWrapper.getBanners())) {
                            if (procreateStatus == ProcreateStatus.nopregnant) {
                                dashBoardContainerLayout.bannerTop.addView(addBannerView(dashboardResponseWrapper.getBanners()));
                            } else {
                                dashBoardContainerLayout.bannerButton.addView(addBannerView(dashboardResponseWrapper.getBanners()));
                            }
                        }
                        DashboardPermanentRecord permRecord = Global.getDashboardPermanentRecord();
                        if (permRecord == null) {
                            // A missing stored record is replaced by an empty one, so the
                            // questionnaire and survey modules always get a non-null record.
                            permRecord = new DashboardPermanentRecord();
                        }
                        List<DashboardItemV2> searchList;

                        // Born users get the post-pregnancy list and all others the pregnancy
                        // list. renderTopModuleBottom picks the same list on past days.
                        if (isBorn) {
                            searchList = dashboardResponseWrapper.getPostPregnancyContents();
                        } else {
                            searchList = dashboardResponseWrapper.getContents();
                        }
                        // isToday reflects lastDate when the response arrives, not when the
                        // request was sent. An older request is cancelled when a newer one starts,
                        // so the two agree.
                        final boolean isToday = DateUtil.isToday(lastDate);
                        CollectionUtil.loopList(searchList, new CollectionUtil.Func<DashboardItemV2>() {
                            @Override
                            public void every(DashboardItemV2 dashboardItemV2) {
                                // BabyDevelopment items enter the stream only on today. On other
                                // days renderTopModuleBottom puts that item's content in babyWords
                                // instead. An item whose image URL equals the literal "img/url"
                                // becomes a text module; any other URL becomes an image module.
                                if (isToday || dashboardItemV2.getCategory() != DashboardItemV2.Category.BabyDevelopment) {
                                    if (dashboardItemV2.getImgUrl().equals("img/url")) {
                                        dashboardList.addView(textModuleProvider.get(dashboardList).init(dashboardItemV2, mActionListener));
                                    } else {
                                        dashboardList.addView(imageModuleProvider.get(dashboardList).init(dashboardItemV2, mActionListener));
                                    }
                                }
                            }
                        });

                        if (!dashboardResponseWrapper.getAdvices().isEmpty()) {
                            // Only the first advice is rendered, even when the response holds
                            // several.
                            dashboardList.addView(adviceModuleProvider.get(dashboardList).init(dashboardResponseWrapper.getAdvices().get(0), mActionListener));
                        }
                        // Recipe
                        if (dashboardResponseWrapper.getRecipe() != null) {
                            dashboardList.addView(recipeModuleProvider.get(dashboardList).init(dashboardResponseWrapper.getRecipe(), mActionListener));
                        }
                        // Questionnaire
                        if (!dashboardResponseWrapper.getQuestionnaireItems().isEmpty() && !DateUtil.isFutureDay(lastDate)) {
                            // The first questionnaire item is shown only when lastDate is not a
                            // future day. Browsing tomorrow hides it; yesterday still shows it.
                            dashboardList.addView(questionnaireModuleProvider.get(dashboardList).init(dashboardResponseWrapper.getQuestionnaireItems().get(0), permRecord, mActionListener, false));
                        }
                        // Survey
                        if (!dashboardResponseWrapper.getSurveyItems().isEmpty() && !DateUtil.isFutureDay(lastDate)) {
                            // Same future-day rule as the questionnaire, applied to the first
                            // survey item.
                            dashboardList.addView(surveyModuleProvider.get(dashboardList).init(dashboardResponseWrapper.getSurveyItems().get(0), permRecord, mActionListener, false));
                        }
                        // Pregnancy news
                        if (!dashboardResponseWrapper.getNewList().isEmpty()) {
                            // Each news module is recorded as it is added, and this fragment is
                            // passed as its audio action.
                            mPregnancyNewsModule.clear();
                            for (PregnancyNew pregnancyNew : dashboardResponseWrapper.getNewList()) {
                                PregnancyNewsModule module = pregnancynewsModuleProvider.get(dashboardList).init(pregnancyNew, DashboardFragment.this);
                                mPregnancyNewsModule.add(module);
                                dashboardList.addView(module);
                            }
                        }
                        // Community Discussion
                        if (!dashboardResponseWrapper.getPopularDiscussions().isEmpty()) {
                            // The cast throws ClassCastException unless the host also implements
                            // CommunityThreadsView.OnFragmentInteractionListener.
                            dashboardList.addView(discussionModuleProvider.get(dashboardList).init(dashboardResponseWrapper.getPopularDiscussions(), (CommunityThreadsView.OnFragmentInteractionListener) mActionListener));
                        }
                        // Each render starts the scroll container at the top.
                        dashBoardContainerLayout.scrollToTop();
                    } else {
                        // On an HTTP error the top panel falls back to values from lastDate (a
                        // null BabySize) and the list is emptied before the error is reported.
                        mSpinner.setVisibility(View.GONE);
                        renderTopModule(null);
                        dashboardList.removeAllViews();
                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_dashboard_data);
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponseWrapperV2> call, Throwable t) {
                    callList.remove(call);
                    // A cancelled call comes from onDetach, when the views may no longer be in
                    // use, or from a newer fetch, so no UI work is done for it.
                    if (!call.isCanceled()) {
                        if (ptrFrame.isRefreshing()) {
                            ptrFrame.refreshComplete();
                        }
                        mSpinner.setVisibility(View.GONE);
                        renderTopModule(null);
                        dashboardList.removeAllViews();
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_dashboard_data);
                    }
                }
            };
            inboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new-message dot is hidden at once. A later fetchInboxMessages can show
                    // it again.
                    viewInboxSeen.setVisibility(View.GONE);
                    if (mActionListener != null) {
                        mActionListener.onInboxClicked();
                    }
                }
            });

            // Starts from today because the calendar starts on today. After that, the date
            // listener recomputes the buttons for each date.
            disableCalendarBtnIfNeeded(new Date());
            mScrollView.setOnScrollStatusChangeListener(new CustomScrollView.onScrollStatusChangeListener() {
                @Override
                public void onScrollStart(MotionEvent ev) {
                    // Both scroll callbacks check for null, because onDetach clears the ad
                    // listener.
                    if (mOnAdStatusChangeListener != null) {
                        mOnAdStatusChangeListener.onScrollStart(ev);
                    }
                }

                @Override
                public void onScrollStop(MotionEvent ev) {
                    if (mOnAdStatusChangeListener != null) {
                        mOnAdStatusChangeListener.onScrollStop(ev);
                    }
                }
            });

            //Load the ad unless the new-baby congratulation is due
            if (Global.getHadBaby(System.currentTimeMillis()) || Global.getDateToShowCongrats() == 0 || Global.getDateToShowCongrats() > System.currentTimeMillis()) {
                mOnAdStatusChangeListener.onAdLoad();
            }
            // The first load of today runs only after the callback and all listeners exist, since
            // fetchDashboard enqueues dashboardCallback.
            loadDashboardData(Calendar.getInstance().getTimeInMillis());

            ptrFrame.setPtrHandler(
                    new PtrHandler() {
                        @Override
                        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                            // A pull may start only when the scroll view cannot scroll further up,
                            // so a downward drag inside the content still scrolls it.
                            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
                        }

                        @Override
                        public void onRefreshBegin(PtrFrameLayout frame) {
                            // A pull repeats the device and toolbar sync and reloads the day
                            // already shown, instead of jumping to today.
                            initToolbarDevice();
                            loadDashboardData(lastDate);
                        }
                    });
            KaishiPtrHeader header = new KaishiPtrHeader(getContext());
            ptrFrame.setHeaderView(header);
            ptrFrame.addPtrUIHandler(header);
            // These settings make the header move slower than the finger and set the refresh point
            // at 1.5 times the header height. The header stays visible until refreshComplete is
            // called.
            ptrFrame.setResistance(1.7f);
            ptrFrame.setRatioOfHeaderHeightToRefresh(1.5f);
            ptrFrame.setPullToRefresh(true);
            ptrFrame.setKeepHeaderWhenRefresh(true);
            // The context is cast to Activity, so the host must be an Activity.
            locationDomain.getLocation((Activity) getContext());
        }
    }

    private void initDeiceTool() {
    }


    /**
     * Brings the shortcut bar in line with the server. The tooltip listener is installed before
     * any shortcutView.init call, so an init can already ask for the tutorial overlay.
     */
    private void initToolbar() {
        shortcutView.setToolTipsListener(new ShortCutModule.ToolTipsListener() {
            @Override
            public void showToolTip(int lines) {
                showTooltips(lines);
            }
        });

        ToolbarInfo toolbarInfo = Global.getToolbar();
        Logging.d(TAG, "toolbarInfo.isSyncServer = " + toolbarInfo.isSyncServer);
        Logging.d(TAG, "toolbarInfo.selectToolbars size = " + toolbarInfo.selectToolbars.size());

        // Three cases. Unsynced with no local list: fetch from the server. Unsynced with a local
        // list: upload it. Already synced: fetch and overwrite. In each case the bar is then
        // rebuilt from ToolBar.getLocalList(), so it shows whatever Global holds at that point.
        if (!toolbarInfo.isSyncServer) {
            if (toolbarInfo == null || CollectionUtil.isEmpty(toolbarInfo.selectToolbars)) { //没有本地缓存
                Call<ToolbarInfo> toolbarCall = KaishiApp.getApiService().getToolbar();
                toolbarCall.enqueue(new KaishiCallback<ToolbarInfo>(callList, getContext(), true) {
                    @Override
                    protected void success(Response<ToolbarInfo> response) {
                        ToolbarInfo toolbarInfo = response.body();
                        if (toolbarInfo == null || CollectionUtil.isEmpty(toolbarInfo.selectToolbars)) {
                            // An empty or null server answer stores the default list for the
                            // current procreate status. A non-empty answer is filtered, marked
                            // synced and stored.
                            Global.setToolBar(ToolBar.getDefaultList(Global.getMe().procreateStatus));
                        } else {
                            toolbarInfo = ToolBar.getFilterList(toolbarInfo);
                            toolbarInfo.isSyncServer = true;
                            Global.setToolBar(toolbarInfo);
                        }
                        shortcutView.init(ToolBar.getLocalList());
                    }

                    @Override
                    public void fail() {
                        Global.setToolBar(ToolBar.getDefaultList(Global.getMe().procreateStatus));
                        shortcutView.init(ToolBar.getLocalList());
                    }
                });
            } else { //As long as there is cache, update to server

                // A local list that was never synced is pushed to the server. Only success marks
                // it synced. On failure the flag stays false, so a later call tries the upload
                // again.
                Call<EmptyEntity> toolbarCall = KaishiApp.getApiService().saveUserToolbar(toolbarInfo);
                Logging.d(TAG, " update last unsync");
                toolbarCall.enqueue(new KaishiCallback<EmptyEntity>(callList, getContext(), true) {
                    @Override
                    protected void success(Response<EmptyEntity> response) {
                        // The same toolbarInfo object captured from Global.getToolbar() is flagged
                        // and written back.
                        toolbarInfo.isSyncServer = true;
                        Global.setToolBar(toolbarInfo);
                        shortcutView.init(ToolBar.getLocalList());
                    }

                    @Override
                    public void fail() {
                        shortcutView.init(ToolBar.getLocalList());
                    }
                });
            }
        } else {
            Call<ToolbarInfo> toolbarCall = KaishiApp.getApiService().getToolbar();
            toolbarCall.enqueue(new KaishiCallback<ToolbarInfo>(callList, getContext(), true) {
                @Override
                protected void success(Response<ToolbarInfo> response) {
                    // An already-synced list is replaced only by a non-empty server copy; an empty
                    // answer keeps the local one. A response that is not successful leaves the bar
                    // as it is.
                    if (response.isSuccessful()) {
                        ToolbarInfo toolbarInfo = response.body();
                        if (toolbarInfo != null && !CollectionUtil.isEmpty(toolbarInfo.selectToolbars)) {
                            toolbarInfo = ToolBar.getFilterList(toolbarInfo);
                            toolbarInfo.isSyncServer = true;
                            Global.setToolBar(toolbarInfo);
                        }
                        shortcutView.init(ToolBar.getLocalList());
                    }
                }

                @Override
                public void fail() {
                    shortcutView.init(ToolBar.getLocalList());
                }
            });
        }
    }

    /**
     * Fills the score area when lastDate is today. On any other day it fills babyWords from the
     * BabyDevelopment item. It ends by recomputing the unread dots for the new dial values.
     */
    private void renderTopModuleBottom(DashboardResponseWrapperV2 resp) {
        boolean isToday = DateUtil.isToday(lastDate);

        // Starts by passing false to Util.displayView for the score container, the advice
        // container and babyWords.
        Util.displayView(scoreContainer, false);
        Util.displayView(adviceContainer, false);
        Util.displayView(babyWords, false);
        if (isToday) { //Today
            Logging.d(TAG, "resp.bodyScore = " + resp.bodyScore);
            Logging.d(TAG, "isBorn = " + isBorn);

            ProcreateStatus procreateStatus = Global.getMe().procreateStatus;
            // The baby dial gets a value only in the gotBaby state. The health dial and the
            // shortcut bar's health score are updated on every today render.
            if (procreateStatus == ProcreateStatus.gotBaby) {
                babyScore.setValue(CircleProgressViewV2.CircleBean.getBaby(resp.babyScore));
                shortcutView.setBabyScore(resp.babyScore);
            }
            healthyScore.setValue(CircleProgressViewV2.CircleBean.getHealthy(resp.bodyScore));
            shortcutView.setHealthScore(resp.bodyScore);
            // The baby dial and its spacer are displayed only when the baby is born and
            // haveBabyData holds.
            Util.displayView(babyScoreContainer, isBorn && haveBabyData());
            Util.displayView(babyScoreSpace, isBorn && haveBabyData());
            adviceContainer.removeAllViews();
            CollectionUtil.loopList(resp.todayAdvice, new CollectionUtil.Func<TodayAdvice>() {
                @Override
                public void every(final TodayAdvice todayAdvice) {
                    TodayAdviceView todayAdviceView = new TodayAdviceView(getContext());
                    todayAdviceView.set(todayAdvice);
                    todayAdviceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionItem actionItem = new ActionItem();
                            String trackParam = null;
                            // Target type 2 maps to the baby check, 3 to the pregnancy check and 1
                            // to the born check. Any other value leaves the action type unset and
                            // tracks a null TargetType.
                            if (todayAdvice.targetType == 2) {
                                actionItem.setType(ActionTypeEnum.BabyHealthyCheck);
                                trackParam = "Baby";
                            } else if (todayAdvice.targetType == 3) {
                                actionItem.setType(ActionTypeEnum.PregnancyHealthyCheck);
                                trackParam = "Mom";
                            } else if (todayAdvice.targetType == 1) {
                                actionItem.setType(ActionTypeEnum.BornHealthyCheck);
                                trackParam = "Mom";
                            }
                            HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<String, String>("TargetType", trackParam));
                            KaishiApp.TrackerAllMixpanelEvent("Dashboard: Today Advice: Click", hashMap, "Dashboard: Today Advice: Click", hashMap);
                            mActionListener.onAction(actionItem);
                        }
                    });
                }
            });
        } else { //previous day
            // Every BabyDevelopment item of the chosen list overwrites babyWords, so with several
            // such items the last one wins.
            CollectionUtil.loopList(isBorn ? resp.getPostPregnancyContents() : resp.getContents(), new CollectionUtil.Func<DashboardItemV2>() {
                @Override
                public void every(final DashboardItemV2 dashboardItemV2) {
                    if (dashboardItemV2.getCategory() == DashboardItemV2.Category.BabyDevelopment) {
                        babyWords.setText(dashboardItemV2.getContent());
                        babyWords.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActionListener.onModuleClicked(dashboardItemV2);
                            }
                        });
                    }
                }
            });
        }

        refreshUnreadFlag();
    }

    /**
     * Needs a stored user with a current baby and a born state. It then compares the days from
     * birth to now with 336: 100 days gives true, 337 gives false.
     */
    private boolean haveBabyData() {
        UserDetails details = Global.getUserWrapper();
        if (details != null && details.user != null && details.user.getCurrentBaby() != null) {
            Baby baby = details.user.getCurrentBaby();
            if (isBorn) {
                int bornDay = DateUtil.getDaysBetween(baby.getBirthDate(), System.currentTimeMillis());
                Logging.e("TAG", "bornDay = " + bornDay);
                if (bornDay <= 336) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A dial's dot shows when its stored check date differs from today's "yyyy/MM/dd" string. A
     * value from an earlier day, or none at all, shows the dot; the value stored by a tap today
     * hides it.
     */
    private void refreshUnreadFlag() {
        //Update the unread dots
        if (healthyScore.getVisibility() == View.VISIBLE) {
            String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");

            if (isBorn) {
                String record = Global.getBornHealthyCheckUsed();
                healthyScore.setUnread(!today.equals(record));
            } else {
                String record = Global.getPregnancyHealthyCheckUsed();
                healthyScore.setUnread(!today.equals(record));

            }
        }

        // The baby dot is computed only while the baby dial container is visible and the baby is
        // born.
        if (babyScoreContainer.getVisibility() == View.VISIBLE && isBorn) {
            String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
            String record = Global.getBabyHealthyCheckUsed();
            babyScore.setUnread(!today.equals(record));
        }

    }

    /**
     * Builds one auto-playing banner carousel for the given ActionItems. Its height keeps a
     * 750:234 ratio to the screen width.
     */
    private View addBannerView(final List<ActionItem> banners) {
        DisplayUtil displayUtil = new DisplayUtil(getContext());
        int width = displayUtil.getScreenWidth();
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 234 / 750 = 336 pixels.
        int height = width * 234 / 750;
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_banner, null, false);
        BGABanner banner = (BGABanner) v.findViewById(R.id.dashboard_banner_raw);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.height = height;
        // Both lists are built in banner order and sized like banners, so a carousel position can
        // index straight into banners. Every tip string is empty.
        final List<String> imageUrls = new ArrayList<>(banners.size());
        final List<String> contentStrs = new ArrayList<>(banners.size());
        CollectionUtil.loopList(banners, new CollectionUtil.Func<ActionItem>() {
            @Override
            public void every(ActionItem actionItem) {
                contentStrs.add("");
            }
        });
        CollectionUtil.loopList(banners, new CollectionUtil.Func<ActionItem>() {
            @Override
            public void every(ActionItem actionItem) {
                imageUrls.add(actionItem.getImageUrl());
            }
        });
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // The image is taken from banners by position rather than from the model string,
                // although both hold the same URL.
                ActionItem actionItem = banners.get(position);
                KaishiApp.getPicasso().load(actionItem.getImageUrl()).into(itemView);
            }
        });
        banner.setData(imageUrls, contentStrs);
        banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // A click records an ad-click event, posts a banner-view record whose success and
                // progress hooks do nothing, tracks that call for cancellation, and then lets
                // ActionDomain perform the banner's action.
                ActionItem actionItem = banners.get(position);

                KaishiApp.trackUserDomain.trackAdClick(actionItem, "dashboardBanner");

                Call<String> call = KaishiApp.getApiService().insertBannerView(new BannerView(actionItem.getId(), Global.getMe().getId()));
                call.enqueue(new KaishiCallback<String>(callList, getContext(), true) {
                    @Override
                    protected void success(Response<String> response) {

                    }

                    @Override
                    protected void dismissProgress() {

                    }
                });
                callList.add(call);

                ActionDomain domain = new ActionDomain();
                domain.handleAction(getContext(), actionItem);
            }
        });

        banner.startAutoPlay();
        return v;
    }

    private void showTooltips(final int lines) {
        // The tips mask covers the whole window: not while a screen (the inbox opened from a
        // notification) lies over the dashboard, where it would darken that screen instead.
        if (getActivity() == null || getActivity().getSupportFragmentManager().findFragmentById(R.id.main_top_fragment_container) != null) {
            return;
        }
        // The second argument is true only until the tutorial has been marked shown, and it is
        // marked shown right after this call.
        TutorialUtil.show(getActivity(), !Global.hasShownTutorial(DashboardFragment.class.getSimpleName()), new TutorialUtil.GetHighLightListener() {
            @Override
            public HighLight getHighLight() {
                HighLight mHightLight = null;
                // A shortcut bar of 0 or 1 lines gets the tip below the modify button, with a 75%
                // black mask. More lines place the tip above the button.
                if (lines == 0 || lines == 1) {
                    mHightLight = new HighLight(getActivity())
                            .addHighLight(mShortcutModify,
                                    R.layout.highlight_dashboard_tool,
                                    new OnBottomPosCallback() {
                                        @Override
                                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            marginInfo.rightMargin = 0;
                                            marginInfo.topMargin = rectF.top + rectF.height() + offset;
                                        }
                                    }
                                    , new OvalLightShape(5, 5, 20));
                    mHightLight.maskColor(ContextCompat.getColor(getContext(), R.color.black_transparent_75));
                } else {
                    mHightLight = new HighLight(getActivity())
                            .addHighLight(mShortcutModify, R.layout.highlight_dashboard_tool_up, new OnTopPosCallback() {
                                @Override
                                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    marginInfo.leftMargin = 0;
                                    marginInfo.bottomMargin = bottomMargin + rectF.height() + offset;
                                }
                            }, new OvalLightShape(5, 5, 20));
                }
                return mHightLight;
            }
        });
        Global.setShownTutorial(DashboardFragment.class.getSimpleName(), true);
    }

    /**
     * Draws the top baby panel for lastDate. Weight and height come from the server BabySize when
     * one is given, and from BabyInfoUtil tables for lastDate when it is null.
     */
    private void renderTopModule(BabySize bodyType) {
        // Resource lookups need an attached fragment, so a response that arrives after detaching
        // draws nothing.
        if (!isAdded()) {
            return;
        }
        // The image, the wave visibility and the background are reset first. The born branch then
        // overrides the background and hides the wave.
        int babyImageResId = BabyInfoUtil.getBabyImageResId(lastDate);
        topDynamicWaveView.reset();
        topDynamicWaveView.setVisibility(View.VISIBLE);
        topBabyImage.setImageResource(babyImageResId);
        topBabyImage.setVisibility(View.VISIBLE);
        topBabyImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.module_top_bg));

        // Born: transparent background, no wave, and the post-birth label. The size comes from
        // bodyType, or from lastDate when bodyType is null.
        if (isBorn) {
            topBabyImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            topDynamicWaveView.setVisibility(View.GONE);
            if (bodyType == null) {
                topWeightHeight.setText(StringUtil.join("/",
                        getResources().getString(R.string.x_weight,
                                String.valueOf(BabyInfoUtil.getBabyWeight(lastDate))),
                        getResources().getString(R.string.x_height,
                                String.valueOf(BabyInfoUtil.getBabyHeight(lastDate)))));
            } else {
                topWeightHeight.setText(StringUtil.join("/",
                        getResources().getString(R.string.x_weight,
                                String.valueOf(bodyType.getWeight())),
                        getResources().getString(R.string.x_height,
                                String.valueOf(bodyType.getHeight()))));
            }
            topDaysRemaining.setText(R.string.post_birth);
        } else {
            // Both dates are cut to the start of their day, so any selected day after the due day
            // counts as post-pregnancy, while the due day itself still shows days remaining.
            if (DateUtil.resetToDay(lastDate) > DateUtil.resetToDay(Global.getMe().getUserInfo().getDueDate())) {
                if (bodyType == null) {
                    topWeightHeight.setText(StringUtil.join("/",
                            getResources().getString(R.string.x_weight,
                                    String.valueOf(BabyInfoUtil.getBabyWeight(lastDate))),
                            getResources().getString(R.string.x_height,
                                    String.valueOf(BabyInfoUtil.getBabyHeight(lastDate)))));
                } else {
                    topWeightHeight.setText(StringUtil.join("/",
                            getResources().getString(R.string.x_weight,
                                    String.valueOf(bodyType.getWeight())),
                            getResources().getString(R.string.x_height,
                                    String.valueOf(bodyType.getHeight()))));
                }
                topDaysRemaining.setText(R.string.post_pregnancy);
            } else {
                // The days-remaining text and the wave view both use getDaysBetween(due date,
                // lastDate), so they always show the same count.
                topDaysRemaining.setText(getResources().getString(R.string.x_days_remaining,
                        DateUtil.getDaysBetween(Global.getMe().getUserInfo().getDueDate(), lastDate)));
                //lastDate 是当天，prenatal age 需要注意是第二天的0点
                if (DateUtil.getGestationalAge(lastDate + 86400000L) - 1 > 3) {
                    // With the age taken at the next midnight, an age of 5 gives 5 - 1 = 4 > 3,
                    // and weight and height are shown. An age of 4 gives 3, and the first-weeks
                    // text is shown instead.
                    if (bodyType == null) {
                        topWeightHeight.setText(StringUtil.join("/",
                                getResources().getString(R.string.x_weight,
                                        String.valueOf(BabyInfoUtil.getBabyWeight(lastDate))),
                                getResources().getString(R.string.x_height,
                                        String.valueOf(BabyInfoUtil.getBabyHeight(lastDate)))));
                    } else {
                        topWeightHeight.setText(StringUtil.join("/",
                                getResources().getString(R.string.x_weight,
                                        String.valueOf(bodyType.getWeight())),
                                getResources().getString(R.string.x_height,
                                        String.valueOf(bodyType.getHeight()))));
                    }
                } else {
                    topWeightHeight.setText(R.string.baby_size_first_3_weeks);
                }

                topDynamicWaveView.init(DateUtil.getDaysBetween(Global.getMe().getUserInfo().getDueDate(), lastDate));
            }
        }

        // The week-and-day line is INVISIBLE rather than GONE when there is no pregnancyInfo, so
        // the layout below does not shift.
        if (bodyType != null && !TextUtils.isEmpty(bodyType.pregnancyInfo)) {
            topWeekAndDay.setVisibility(View.VISIBLE);
            topWeekAndDay.setText(bodyType.pregnancyInfo);
        } else {
            topWeekAndDay.setVisibility(View.INVISIBLE);
        }
    }

    private ImageView inboxButton;

    /**
     * Runs on every return to the dashboard. It marks navigation item 1, restarts the device and
     * toolbar sync, refreshes the inbox, may open the congratulation screen, and restyles the
     * health dial for the born or prenatal state.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavActive(1);

        initToolbarDevice();
        fetchInboxMessages();
        NewBabyFragment newBabyFrag = (NewBabyFragment) getActivity().getSupportFragmentManager().findFragmentByTag(NewBabyFragment.class.getSimpleName());
        // The congratulation screen opens when no baby is recorded yet, the congratulation date is
        // set and has passed, and the screen is not already added. This is the exact opposite of
        // the ad-loading test in onViewCreated, not counting the added-fragment check.
        if ((newBabyFrag == null || !newBabyFrag.isAdded()) && !Global.getHadBaby(System.currentTimeMillis()) && Global.getDateToShowCongrats() != 0 && Global.getDateToShowCongrats() <= System.currentTimeMillis()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.main_top_fragment_container, NewBabyFragment.newInstance(), NewBabyFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();

        }

        refreshUnreadFlag();
        // The dial keeps its current progress but switches style and label: the Mom style once
        // born, the Healthy style before birth. With no bean yet it starts from 0.
        if (isBorn) {
            if (healthyScore.mCircleBean != null) {
                CircleProgressViewV2.CircleBean circleBean = CircleProgressViewV2.CircleBean.getMom(healthyScore.mCircleBean.progress);
                healthyScore.setValue(circleBean);
            } else {
                CircleProgressViewV2.CircleBean circleBean = CircleProgressViewV2.CircleBean.getMom(0);
                healthyScore.setValue(circleBean);
            }
            healthyScoreLabel.setText(R.string.healthy_score_got_baby);
        } else {
            if (healthyScore.mCircleBean != null) {
                CircleProgressViewV2.CircleBean circleBean = CircleProgressViewV2.CircleBean.getHealthy(healthyScore.mCircleBean.progress);
                healthyScore.setValue(circleBean);
            } else {
                CircleProgressViewV2.CircleBean circleBean = CircleProgressViewV2.CircleBean.getHealthy(0);
                healthyScore.setValue(circleBean);
            }
            healthyScoreLabel.setText(R.string.healthy_score);
        }
        // Reads the bean that was just set above, so the shortcut bar shows the same progress as
        // the dial.
        shortcutView.setHealthScore(healthyScore.mCircleBean.progress);

        // A cached RuleType triggers one dashboard reload for the current day, and the cache is
        // then cleared, so the reload happens once per cached change.
        if (RuleType.hasCache()) {
            refreshView();
            RuleType.clearCache();
        }

    }

    private Call<InboxMessageList> getInboxMessagesCall;

    /**
     * Each call stores the full list through inboxRepository and decides the new-message dot from
     * the list's first entry.
     */
    private void fetchInboxMessages() {
        getInboxMessagesCall = KaishiApp.getApiService().getInboxMessages(Global.getMe().getId());
        getInboxMessagesCall.enqueue(new Callback<InboxMessageList>() {
            @Override
            public void onResponse(Call<InboxMessageList> call, Response<InboxMessageList> response) {
                callList.remove(call);
                if (response.isSuccessful()) {
                    InboxMessageList list = response.body();

                    KaishiApp.inboxRepository.storeInboxMessageList(list);

                    if (!list.getMessageList().isEmpty()) {
                        long latestMessageTime = list.getMessageList().get(0).getMessageSentTime();
                        // Example: if that first message was sent at or after the stored last
                        // inbox time, the dot appears; if it was sent earlier, the dot is hidden.
                        // An empty list leaves the dot unchanged.
                        if (latestMessageTime >= Global.getLastInboxTime()) {
                            viewInboxSeen.setVisibility(View.VISIBLE);
                        } else {
                            viewInboxSeen.setVisibility(View.GONE);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<InboxMessageList> call, Throwable t) {
                callList.remove(call);
            }
        });
        callList.add(getInboxMessagesCall);
    }

    /**
     * Uploads device bindings cached while offline, then loads the device toolbar and the shortcut
     * toolbar. Each success clears its cached field and writes UnsyncDevice back to Global.
     */
    private void initToolbarDevice() {
        final UnsyncDevice unsyncDevice = Global.getUnsyncDevices();
        if (unsyncDevice.cacheUserFetalHeartBean != null) {
            Logging.d(TAG, "upLoadcacheUserFetalHeartBean");
            Call<EmptyEntity> call = KaishiApp.getApiService().bindFetalHeart(unsyncDevice.cacheUserFetalHeartBean);
            call.enqueue(new KaishiCallback<EmptyEntity>(callList, getContext(), true) {
                @Override
                protected void success(Response<EmptyEntity> response) {
                    Logging.d(TAG, "upLoadcacheUserFetalHeartBean success");
                    unsyncDevice.cacheUserFetalHeartBean = null;
                    Global.setUnsyncDevices(unsyncDevice);
                }
            });

        }
        if (unsyncDevice.cacheBindingDevice != null) {
            Logging.d(TAG, "upLoadcacheBindingDevice");

            Call<BindingDeviceBean> call = KaishiApp.getApiService().bindingBand(unsyncDevice.cacheBindingDevice);
            call.enqueue(new KaishiCallback<BindingDeviceBean>(callList, getContext(), true) {
                @Override
                protected void success(Response<BindingDeviceBean> response) {
                    if (response.isSuccessful()) {
                        Logging.d(TAG, "upLoadcacheBindingDevice success");
                        unsyncDevice.cacheBindingDevice = null;
                        Global.setUnsyncDevices(unsyncDevice);
                    }
                }
            });
        }

        Logging.d(TAG, "unsyncDevice.cacheUserFetalHeartBean = " + unsyncDevice.cacheUserFetalHeartBean);
        Logging.d(TAG, "unsyncDevice.cacheBindingDevice  = " + unsyncDevice.cacheBindingDevice);


        // Retrofit delivers callbacks later on the main thread, so right after a cached binding is
        // enqueued its field is still non-null here. That pass builds the toolbar directly, and
        // the device list is fetched on the next call, after the uploads have cleared the cache.
        if (unsyncDevice.cacheUserFetalHeartBean == null && unsyncDevice.cacheBindingDevice == null) {
            Logging.d(TAG, "getDeviceToolbar");
            Call<List<Long>> toolbarDeviceCall = KaishiApp.getApiService().getDeviceToolbar();
            toolbarDeviceCall.enqueue(new KaishiCallback<List<Long>>(callList, getContext(), true) {
                @Override
                protected void success(Response<List<Long>> response) {
                    // The server id list is filtered, stored as a synced ToolbarDevice, and then
                    // used by initToolbar. A failed request still builds the toolbar from local
                    // data.
                    List<Long> list = ToolbarDevice.getFilterList(response.body());
                    Logging.d(TAG, "server toolbar list = " + list);

                    ToolbarDevice toolbarDeviceNew = new ToolbarDevice(true, list);
                    Global.setToolBarDevice(toolbarDeviceNew);

                    initToolbar();
                }

                @Override
                public void fail() {
                    initToolbar();
                }
            });
        } else {
            initToolbar();
        }
    }

    /**
     * The single entry for changing the selected day. lastDate must be set before fetchDashboard,
     * because the request and every render read it.
     */
    private void loadDashboardData(final long selectedDate) {
        lastDate = selectedDate;

        final boolean isToday = DateUtil.isToday(lastDate);

        // The Today button appears only away from today, and the sign-in button only on today.
        Util.displayView(btnToday, !isToday);
        Util.displayView(btnSignIn, isToday);

        fetchDashboard();
    }


    /**
     * Reloads the day already held in lastDate, leaving the buttons as they are.
     */
    public void refreshView() {
        fetchDashboard();
    }

    private Call<DashboardResponseWrapperV2> getDashboardModulesCall;

    /**
     * Turns lastDate into a day index for the request. Born users count from the baby's reset
     * birth date, or from the later of tomorrow and the day after the due date when that is
     * missing. Prenatal users count from DateUtil.getStartDate().
     */
    private void fetchDashboard() {
        long dueDate;
        if (Global.getMe().getCurrentBaby() != null) {
            dueDate = Global.getMe().getCurrentBaby().getResetBirthDate();
        } else {
            dueDate = 0L;
        }

        // A birth date of zero or less is treated as missing.
        if (dueDate <= 0) {
            dueDate = Math.max(DateUtil.getTomorrow(), Global.getMe().getUserInfo().getDueDate() + 86400000L);
        }
        isBorn = UserDomain.getBabyIsBorn();//For server to know if the baby is born
        long currentDate = lastDate;

        if (!isBorn) {
            dueDate = DateUtil.getStartDate();
        }
        // The index is clamped to 0..331 when born and 0..293 before birth. A computed 400 is sent
        // as 331 for a born baby, and any negative value becomes 0.
        int days = DateUtil.getDaysBetween(currentDate, dueDate);
        days = Math.max(0, Math.min(days, isBorn ? 331 : 293));

        // An older dashboard request still in flight is cancelled so it cannot overwrite this one.
        if (getDashboardModulesCall != null) {
            getDashboardModulesCall.cancel();
        }
        // The call is stored so the next fetch can cancel it, and it is added to callList so
        // onDetach can cancel it.
        getDashboardModulesCall = KaishiApp.getApiService().getDashboardModules(days, DateUtil.isToday(lastDate), isBorn, DASHBOARD_VERSION_NUMBER, "ANDROID", "4.0.1", lastDate, UserDomain.getBabyIsBorn() ? 1 : 3);
        getDashboardModulesCall.enqueue(dashboardCallback);
        callList.add(getDashboardModulesCall);
    }

    /**
     * Asks the JournalPromptModule views found in the content list to log their journal id.
     */
    public void logJournalId() {
        for (int i = 0; i < dashboardList.getChildCount() - 1; i++) {
            View view = dashboardList.getChildAt(i);
            if (view instanceof JournalPromptModule) {
                ((JournalPromptModule) view).logJournalId();
            }
        }
    }

    /**
     * Refreshes the counters of the rendered modules in place, per module type, without a new
     * dashboard request. Recipe modules get null here rather than a new Recipe.
     */
    public void updateModuleLikesAndCommentsData() {
        for (int i = 0; i < dashboardList.getChildCount(); i++) {
            View view = dashboardList.getChildAt(i);
            if (view instanceof TextModule) {
                ((TextModule) view).updateLikesAndCommentsCount();
            } else if (view instanceof ImageModule) {
                ((ImageModule) view).updateLikesAndCommentsCount();
            } else if (view instanceof QuestionnaireModule) {
                ((QuestionnaireModule) view).updateView();
            } else if (view instanceof SurveyModule) {
                ((SurveyModule) view).updateView();
            } else if (view instanceof RecipeModule) {
                ((RecipeModule) view).updateLikesAndCommentsCount(null);
            } else if (view instanceof AdviceModule) {
                ((AdviceModule) view).updateLikesAndCommentsCount();
            }
        }
    }

    /**
     * Only the first RecipeModule in the list receives the recipe.
     */
    public void updateRecipeLikesAndCommentsData(Recipe recipe) {
        for (int i = 0; i < dashboardList.getChildCount(); i++) {
            View view = dashboardList.getChildAt(i);
            if (view instanceof RecipeModule) {
                ((RecipeModule) view).updateLikesAndCommentsCount(recipe);
                return;
            }
        }
    }

    /**
     * Both arrows are re-enabled first, and each rule below can disable only its own side.
     */
    private void disableCalendarBtnIfNeeded(Date date) {
        leftBt.setEnabled(true);
        rightBt.setEnabled(true);
        // Read from UserDomain instead of the isBorn field, because the first call happens before
        // any fetchDashboard has set that field.
        boolean isBorn = UserDomain.getBabyIsBorn();
        if (isBorn) {
            int yesterdayNumber = DateUtil.getYesterdayNumber(date);
            Baby baby = Global.getMe().getCurrentBaby();
            int bornDateNumber = DateUtil.getTodayNumber(new Date(baby.getBirthDate()));
            // Born: the left arrow is disabled when the day before the shown date falls before the
            // baby's birth day, so the user cannot step back past the birth.
            if (yesterdayNumber < bornDateNumber) {
                leftBt.setEnabled(false);
            }
        } else {
            int tomorrowNumber = DateUtil.getTomorrowNumber(date);
            int dueDateNumber = DateUtil.getTodayNumber(new Date(Global.getMe().getUserInfo().getDueDate()));

            // Prenatal: the right arrow is disabled once the day after the shown date passes the
            // due date. The left arrow is disabled when the shown date is 279 or more days before
            // the due date.
            if (tomorrowNumber > dueDateNumber) {
                rightBt.setEnabled(false);
            }

            if (DateUtil.getTrueDaysBetween(date.getTime(), Global.getMe().getUserInfo().getDueDate()) >= 279) {
                leftBt.setEnabled(false);
            } else {
                leftBt.setEnabled(true);
            }
        }
    }

    /**
     * Set when the view is first inflated or by setNeedRefresh. It is cleared only by a successful
     * dashboard response.
     */
    private boolean needRefresh = false;
    /**
     * Set at construction, so the first onStart, which follows the initial load in onViewCreated,
     * does not start a second load.
     */
    private long lastRefresh = System.currentTimeMillis();

    private LocationDomain locationDomain;
    private LocationDomain.LocationBean currentLocation;

    /**
     * Calls added here or by their callbacks are cancelled and cleared in onDetach. Callbacks
     * remove their own call once it finishes.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        if (mOnAdStatusChangeListener != null) {
            mOnAdStatusChangeListener.onPopAttach();
        }

        // Reloads after more than ten minutes between starts. A gap of 11 minutes is 660000 ms,
        // above 600000, and reloads; 9 minutes does not. Math.abs also covers the clock being set
        // back.
        if (Math.abs(System.currentTimeMillis() - lastRefresh) > 10 * 60 * 1000) {
            Logging.d(TAG, "refresh more than 10 min");
            refreshView();
        } else {
            Logging.d(TAG, "not refresh less than 10 min");
        }
        lastRefresh = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mOnAdStatusChangeListener != null) {
            mOnAdStatusChangeListener.onPopDetach();
        }
    }

    /**
     * Each interface cast is rethrown as a ClassCastException that names the missing interface, so
     * a host without one fails at attach time rather than on first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActionListener = (ActionBtnModule.ActionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement ActionListener");
        }

        try {
            mOnAdStatusChangeListener = (OnAdStatusChangeListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnAdStatusChangeListener");
        }

        try {
            mDashBoardDayChangeListener = (DashBoardDayChangeListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement DashBoardDayChangeListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners are cleared before the calls are cancelled. A cancelled dashboard call reaches
        // onFailure, which then skips all UI work.
        mActionListener = null;
        mOnAdStatusChangeListener = null;
        mDashBoardDayChangeListener = null;
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
        callList.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The modules stay in the retained rootView, so only their pending callbacks are cancelled
        // here.
        for (int i = 0; i < dashboardList.getChildCount(); i++) {
            View view = dashboardList.getChildAt(i);
            if (view instanceof QuestionnaireModule) {
                ((QuestionnaireModule) view).cancelCallback();
            } else if (view instanceof SurveyModule) {
                ((SurveyModule) view).cancelCallback();
            } else if (view instanceof RecipeModule) {
                ((RecipeModule) view).cancelCallback();
            } else if (view instanceof TextModule) {
                ((TextModule) view).cancelCallback();
            } else if (view instanceof ImageModule) {
                ((ImageModule) view).cancelCallback();
            }
        }
    }

    /**
     * Setting this to true makes the next onViewCreated rewire the views and reload today's
     * dashboard.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void AudioButtonClick(AudioProgressModule audioProgressModule) {
        // Every audio item in the recorded news modules except the clicked one is reset, so only
        // one item keeps its playback state.
        for (PregnancyNewsModule pregnancyNewsModule : mPregnancyNewsModule) {
            for (AudioProgressModule audioModule : pregnancyNewsModule.getAudioList()) {
                if (audioModule != audioProgressModule) {
                    audioModule.reset();
                }
            }
        }
        if (mDashBoardDayChangeListener != null) {
            mDashBoardDayChangeListener.dashBoardDayChange();
        }
    }

    /**
     * The first call adopts the given location, or the default location when it is null, and loads
     * its weather. Later calls reload only when a non-null location has a different city from the
     * current non-null city.
     */
    public void updateWeather(LocationDomain.LocationBean locationBean) {
        if (currentLocation == null) {
            currentLocation = locationBean;
            if (locationBean == null) {
                currentLocation = Global.getDefaultLocation();
            }
            loadWeatherAPI(currentLocation);
        } else {
            if (locationBean != null) {
                if (currentLocation.city != null && !currentLocation.city.equals(locationBean.city)) {
                    currentLocation = locationBean;
                    loadWeatherAPI(currentLocation);
                }
            }
        }
    }

    private void loadWeatherAPI(final LocationDomain.LocationBean location) {
        Logging.d("loadWeatherAPI = " + location.city);

        final WeatherRepository repository = KaishiApp.getWeatherRepository();
        // A cached list for the city at the current time is drawn directly. Otherwise the weather
        // is fetched, cached under the city, and drawn. This call does no progress-dialog
        // dismissal.
        List<Weather> weathers = repository.hasCache(getContext(), location.city, System.currentTimeMillis());
        if (weathers != null) {
            updateWeatherUI(weathers);
        } else {
            Call<WeatherResponse> weathersCall = KaishiApp.getApiService().weather(location.city);
            weathersCall.enqueue(
                    new KaishiCallback<WeatherResponse>(callList, getContext()) {
                        @Override
                        protected void success(Response<WeatherResponse> response) {
                            List<Weather> weatherList = response.body().data;
                            repository.setCache(getContext(), location.city, System.currentTimeMillis(), weatherList);
                            updateWeatherUI(weatherList);
                        }

                        @Override
                        protected void dismissProgress() {

                        }
                    });
            callList.add(weathersCall);
        }

    }

    private void updateWeatherUI(List<Weather> weathers) {
        CollectionUtil.loopList(weathers, new CollectionUtil.Func<Weather>() {
            @Override
            public void every(Weather weather) {
                // Only the entry whose day equals "f1" drives the weather dial and the shortcut
                // bar's weather score.
                if ("f1".equals(weather.day)) {
                    weatherScore.setValue(CircleProgressViewV2.CircleBean.getWeather(weather.travelIndex));
                    shortcutView.setWeatherScore(weather.travelIndex);
                }
            }
        });

    }

    public interface DashBoardDayChangeListener {
        void dashBoardDayChange();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan result (1600): a coupon group with a non-empty URL gets the coupon dialog, and any
        // other result the VIP dialog. Toolbar editor (126): the shortcut bar is rebuilt from the
        // local list. Results other than RESULT_OK are ignored.
        if (requestCode == 1600 && resultCode == Activity.RESULT_OK) {
            final CouponGroupResult model = (CouponGroupResult) data.getSerializableExtra(SZxingScanActivity.ZXING_EXTRA);
            if (model != null) {
                if (!TextUtils.isEmpty(model.data.url)) {
                    showZxingResultCouponDialog(model);
                } else {
                    showZxingResultVipDialog(model);
                }
            }
        } else if (requestCode == 126 && resultCode == Activity.RESULT_OK) {
            shortcutView.init(ToolBar.getLocalList());
        }
    }

    /***
     * Show coupons
     *
     * @param model scan result
     */
    private void showZxingResultCouponDialog(final CouponGroupResult model) {
        // The dialog shows the server's retMsg. Using the coupon records an analytics event and
        // opens its URL in WebViewActivity. Touching outside does not close the dialog, which is
        // set after show().
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(model.retMsg)
                .setPositiveButton(R.string.to_use, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        KaishiApp.TrackerAllMixpanelEvent("Dashboard: ScanQrCode Buy", "Dashboard: ScanQrCode Buy");
                        toUseCoupon(model.data.url);
                    }
                }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /***
     * use coupon
     *
     * @param url coupon page
     */
    private void toUseCoupon(String url) {
        Intent gotoWebView = new Intent(getActivity(), WebViewActivity.class);
        // The URL and the header flag go to WebViewActivity under these extra keys.
        gotoWebView.putExtra("url_extra", url);
        gotoWebView.putExtra("extra_is_enable_header", true);
        startActivity(gotoWebView);
    }

    /***
     * Show VIP
     *
     * @param model scan result
     */
    private void showZxingResultVipDialog(final CouponGroupResult model) {
        // The dialog shows only the server's retMsg and a confirm button, and it does not close on
        // an outside touch.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(model.retMsg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
