/*
 * Shows a pregnancy dashboard for one selected calendar date: a top panel with baby image,
 * week-and-day, days remaining and size, followed by a vertical list of content modules fetched
 * from the API. Date changes from the calendar, the Today button or resume all go through
 * loadDashboardData, which records the date in lastDate and in Global, then fetchDashboard sends a
 * cancellable request. The shared dashboardRequestCallback reads lastDate and the Global daily,
 * weekly and permanent records to decide which modules to build. Because the callback is created
 * in onViewCreated, the view must exist before any fetch runs.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.bean.CommunityThread;
import com.solvonor.xinkaishi.bean.WeeklyNotificationResponse;
import com.solvonor.xinkaishi.bean.dashboard.BabySize;
import com.solvonor.xinkaishi.bean.dashboard.DashboardDailyRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardResponseWrapperV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardWeeklyRecord;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.BabyInfoUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.view.DashboardCalendar;
import com.solvonor.xinkaishi.view.TwoWayView;
import com.solvonor.xinkaishi.view.dashboard.DiscussionModule;
import com.solvonor.xinkaishi.view.dashboard.ImageModule;
import com.solvonor.xinkaishi.view.dashboard.JournalPromptModule;
import com.solvonor.xinkaishi.view.dashboard.QuestionnaireModule;
import com.solvonor.xinkaishi.view.dashboard.RecipeModule;
import com.solvonor.xinkaishi.view.dashboard.SurveyModule;
import com.solvonor.xinkaishi.view.dashboard.TextModule;

import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Registers itself with DashboardCalendar as the date-selection listener, so calendar taps arrive
 * in onDateSelect.
 */
public class DashboardFragment extends RoboFragment implements DashboardCalendar.OnDateSelectEvent {

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.top_module_blurb)
    TextView topBlurb;

    @InjectView(R.id.top_module_days_remaining)
    TextView topDaysRemaining;

    @InjectView(R.id.top_module_week_and_day)
    TextView topWeekAndDay;

    @InjectView(R.id.calendar_list)
    TwoWayView calendarView;

    @InjectView(R.id.dashboard_list)
    LinearLayout dashboardList;

    @InjectView(R.id.top_module_image)
    ImageView topBabyImage;

    @InjectView(R.id.top_module_weight_and_height)
    TextView topWeightHeight;

    @InjectView(R.id.inbox_button)
    ImageView inboxButton;

    @InjectView(R.id.inbox_new)
    View viewInboxSeen;

    @InjectView(R.id.dashboard_status)
    TextView mStatus;

    @InjectView(R.id.btnToday)
    TextView btnToday;

    /**
     * Built in onViewCreated and reloaded in onResume and refreshView with the stored last-seen
     * date, the gestation start and the due date.
     */
    private DashboardCalendar mDashboardCalendar;

    private OnFragmentInteractionListener mListener;

    /**
     * Wrapper for the request currently in flight; replaced on every fetch and cancelled in
     * onDestroyView.
     */
    private CancelableCallback<DashboardResponseWrapperV2> dashboardCallback;
    /**
     * Holds the rendering logic; each fetch wraps this same instance in a new CancelableCallback
     * rather than creating new logic.
     */
    private Callback<DashboardResponseWrapperV2> dashboardRequestCallback;

    /**
     * determines if post pregnancy contents should be shown
     */
    private boolean viewPostPregnantContents;

    @Inject
    TextModule.Provider textModuleProvider;
    @Inject
    ImageModule.Provider imageModuleProvider;
    @Inject
    QuestionnaireModule.Provider questionnaireModuleProvider;
    @Inject
    SurveyModule.Provider surveyModuleProvider;
    @Inject
    JournalPromptModule.Provider journalPromptModuleProvider;
    @Inject
    DiscussionModule.Provider discussionModuleProvider;
    @Inject
    RecipeModule.Provider recipeModuleProvider;

    /**
     * Timestamp in milliseconds of the date being shown; set before each fetch and read when the
     * response arrives, so results are judged against the date that was requested last.
     */
    private long lastDate;

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    public DashboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so fields such as lastDate and the
        // callbacks persist, while injected views are bound again for the new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDashboardCalendar = new DashboardCalendar(getActivity(), this);
        // The calendar starts on the last viewed date kept in Global, which is -1 when the last
        // view was today.
        mDashboardCalendar.loadCalendar(calendarView, Global.getLastDashboardLastSeenDate(),
                DateUtil.calculateGestationStartDate(), Global.getMe().getUserInfo().getDueDate(),
                mListener);

        // Jumps the calendar back to today and reloads; loadDashboardData then hides this button
        // because the date is today.
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDashboardCalendar.goToday();
                loadDashboardData(Calendar.getInstance().getTimeInMillis());
            }
        });

        // Assigned here, not in onCreate, so it exists before onResume first calls fetchDashboard;
        // success rebuilds the whole panel and list for lastDate.
        dashboardRequestCallback = new Callback<DashboardResponseWrapperV2>() {
            @Override
            public void success(DashboardResponseWrapperV2 dashboardResponseWrapper, Response response) {
                // The status view is hidden on both success and failure.
                mStatus.setVisibility(View.GONE);

                // Set top module
                renderTopModule(dashboardResponseWrapper.getBabySize());
                // Every response replaces all previous modules, so repeated fetches never stack up
                // entries.
                dashboardList.removeAllViews();

                // load user's daily progress
                DashboardDailyRecord dashboardDailyRecord = Global.getDashboardDailyRecord();
                DashboardWeeklyRecord dashboardWeeklyRecord = Global.getDashboardWeeklyRecord();
                DashboardPermanentRecord dashboardPermanentRecord = Global.getDashboardPermanentRecord();

                // A missing stored permanent record is replaced by a fresh one so the modules
                // below always get a non-null object.
                if (dashboardPermanentRecord == null)
                    dashboardPermanentRecord = new DashboardPermanentRecord();

                // Weekly record is valid only for the current gestational week
                if (DateUtil.isSameGestationalWeek(lastDate, System.currentTimeMillis())) {
                    // Inside the current gestational week, the stored weekly record is reused only
                    // if its week equals the current gestational age; otherwise a new record for
                    // that age is made.
                    if (dashboardWeeklyRecord == null ||
                            dashboardWeeklyRecord.getWeek() != DateUtil.getGestationalAge(System.currentTimeMillis()))
                        dashboardWeeklyRecord = new DashboardWeeklyRecord(
                                DateUtil.getGestationalAge(System.currentTimeMillis()));
                } else {
                    // Any date outside the current gestational week gets a record with week -1,
                    // which keeps it apart from any stored week's progress.
                    dashboardWeeklyRecord = new DashboardWeeklyRecord(-1);
                }

                // Daily record is valid only for today
                if (DateUtil.isToday(lastDate)) {
                    // For today, the stored daily record is kept only if its day matches today's
                    // pregnancy day count; otherwise a new record is built from lastDate, which is
                    // today in this branch.
                    if (dashboardDailyRecord == null ||
                            dashboardDailyRecord.getDay() != DateUtil.getPregnancyDays(System.currentTimeMillis())) {
                        dashboardDailyRecord = new DashboardDailyRecord(
                                DateUtil.getPregnancyDays(lastDate));
                    }
                } else {
                    // Days other than today get a record with day -1, so progress stored for today
                    // is not used for them.
                    dashboardDailyRecord = new DashboardDailyRecord(-1);
                }

                // Only the first tidbit is shown in the top blurb; with none the blurb is hidden
                // and its text cleared.
                if (dashboardResponseWrapper.getTidbits().isEmpty()) {
                    topBlurb.setVisibility(View.GONE);
                    topBlurb.setText("");
                } else {
                    final DashboardItemV2 tidbitsDashboard = dashboardResponseWrapper.getTidbits().get(0);
                    topBlurb.setVisibility(View.VISIBLE);
                    topBlurb.setText(tidbitsDashboard.getContent());
                    // Clears any handler left from an earlier response, since the same blurb view
                    // is reused across loads and some actions below set no listener.
                    topBlurb.setOnClickListener(null);

                    // A tidbit with no action gets the plain background and stays unclickable.
                    if(tidbitsDashboard.getAction() == null)
                        topBlurb.setBackgroundResource(R.drawable.dashboard_dialog_bg_no_action);
                    else {
                        // Each handled action resolves the theme attribute themedDashboardBg into
                        // this TypedValue; the background changes only if the attribute resolves,
                        // otherwise the previous background stays.
                        final TypedValue typedValue = new TypedValue();
                        // The action string is mapped to a NotificationAction type; journal,
                        // heartbeat, community and nutrition each get a themed background and a
                        // click handler that calls MainActivity.
                        switch (WeeklyNotificationResponse.NotificationAction.getActionType(
                                                                        tidbitsDashboard.getAction())) {
                            case journal: {
                                if (getActivity().getTheme().resolveAttribute(
                                        R.attr.themedDashboardBg, typedValue, true))
                                    topBlurb.setBackgroundResource(typedValue.resourceId);

                                topBlurb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((MainActivity) getActivity()).onJournalClicked();
                                    }
                                });
                            } break;
                            case heartbeat: {
                                if (getActivity().getTheme().resolveAttribute(
                                        R.attr.themedDashboardBg, typedValue, true))
                                    topBlurb.setBackgroundResource(typedValue.resourceId);

                                topBlurb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((MainActivity) getActivity()).onHeartbeatClicked();
                                    }
                                });
                            } break;
                            case community: {
                                if (getActivity().getTheme().resolveAttribute(
                                        R.attr.themedDashboardBg, typedValue, true))
                                    topBlurb.setBackgroundResource(typedValue.resourceId);

                                topBlurb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Fragment mainFragment = getActivity().getSupportFragmentManager()
                                                .findFragmentById(R.id.main_fragment_container);
                                        // Pushes a new CommunityFragment only when the main
                                        // container is empty, not added, or holds a fragment whose
                                        // simple class name lacks "Community", so repeated taps do
                                        // not stack the same screen.
                                        if(mainFragment == null || !mainFragment.isAdded() ||
                                                !mainFragment.getClass().getSimpleName().contains("Community")) {
                                            ((MainActivity) getActivity()).pushMainFragment(
                                                    CommunityFragment.newInstance());
                                        }
                                    }
                                });
                            } break;
                            case nutrition: {
                                if (getActivity().getTheme().resolveAttribute(
                                        R.attr.themedDashboardBg, typedValue, true))
                                    topBlurb.setBackgroundResource(typedValue.resourceId);

                                topBlurb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Fragment mainFragment = getActivity().getSupportFragmentManager()
                                                .findFragmentById(R.id.main_fragment_container);
                                        // Same guard as the community case, checking the simple
                                        // class name for "Nutrition" before pushing
                                        // NutritionFragment.
                                        if(mainFragment == null || !mainFragment.isAdded() ||
                                                !mainFragment.getClass().getSimpleName().contains("Nutrition")) {
                                            ((MainActivity) getActivity()).pushMainFragment(
                                                    NutritionFragment.newInstance());
                                        }
                                    }
                                });
                            } break;
                            // Any other action type falls back to the no-action background and
                            // keeps the cleared click listener.
                            default: {
                                topBlurb.setBackgroundResource(R.drawable.dashboard_dialog_bg_no_action);
                            }
                        }
                    }
                }

                // Show new Journal prompt if it's the current day
                if (!dashboardResponseWrapper.getJournalPromptItems().isEmpty() &&
                        DateUtil.isToday(lastDate)) {
                    // Picks the next journal prompt using the three progress records; only tried
                    // when prompts exist and the shown date is today.
                    DashboardItemV2 dashboardItem = dashboardResponseWrapper.getNextJournalPrompt(
                                                        dashboardDailyRecord, dashboardWeeklyRecord,
                                                        dashboardPermanentRecord
                                                    );
                    // if nothing to render, null result will be returned
                    if(dashboardItem != null)
                        dashboardList.addView(journalPromptModuleProvider.get(dashboardList)
                                            .init(dashboardItem, dashboardDailyRecord,
                                                dashboardWeeklyRecord, dashboardPermanentRecord,
                                                mListener));
                }

                // Module order in the list is: journal prompt, main contents, recipe,
                // questionnaire, survey, then popular discussion; each addView appends after the
                // previous ones.
                if(viewPostPregnantContents) {
                    for (DashboardItemV2 item : dashboardResponseWrapper.getPostPregnancyContents()) {
                        // An item whose image URL equals the literal "img/url" is rendered as a
                        // text module; any other URL gets an image module.
                        if (item.getImgUrl().equals("img/url"))
                            dashboardList.addView(textModuleProvider.get(dashboardList)
                                            .init(item, mListener));
                        else
                            dashboardList.addView(imageModuleProvider.get(dashboardList)
                                            .init(item, mListener));
                    }
                } else {
                    for (DashboardItemV2 item : dashboardResponseWrapper.getContents()) {
                        if (item.getImgUrl().equals("img/url"))
                            dashboardList.addView(textModuleProvider.get(dashboardList)
                                            .init(item, mListener));
                        else
                            dashboardList.addView(imageModuleProvider.get(dashboardList)
                                            .init(item, mListener));
                    }
                }

                // Add a recipe at the end of its list
                if(dashboardResponseWrapper.getRecipe() != null) {
                    // The recipe module is added after all content items, so it comes after them
                    // in the list.
                    dashboardList.addView(recipeModuleProvider.get(dashboardList).init(
                            dashboardResponseWrapper.getRecipe(), mListener));
                }

                // Only the first questionnaire item is shown, and only when lastDate is not a
                // future day.
                if (!dashboardResponseWrapper.getQuestionnaireItems().isEmpty()) {
                    // Only show questionnaire for current or past days
                    if(!DateUtil.isFutureDay(lastDate))
                        dashboardList.addView(questionnaireModuleProvider.get(dashboardList)
                                        .init(dashboardResponseWrapper.getQuestionnaireItems().get(0),
                                                (KaishiActivity) getActivity(),
                                                 dashboardPermanentRecord, mListener));
                }

                if (!dashboardResponseWrapper.getSurveyItems().isEmpty()) {
                    // Only show survey for current or past days
                    if(!DateUtil.isFutureDay(lastDate))
                        dashboardList.addView(surveyModuleProvider.get(dashboardList)
                                        .init(dashboardResponseWrapper.getSurveyItems().get(0),
                                                (KaishiActivity) getActivity(),
                                                dashboardPermanentRecord, mListener));
                }

                // The discussion needs a non-null thread with a non-empty id and the shown date
                // must be today.
                if (dashboardResponseWrapper.getPopularDiscussion() != null &&
                        !Strings.isEmpty(dashboardResponseWrapper.getPopularDiscussion().getId()) &&
                        DateUtil.isToday(lastDate)) {
                    dashboardList.addView(discussionModuleProvider.get(dashboardList)
                                    .init(dashboardResponseWrapper.getPopularDiscussion(),
                                    mListener));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the top panel is still drawn, falling back to values computed from
                // lastDate, and the list is emptied before the error is reported.
                mStatus.setVisibility(View.GONE);

                renderTopModule(null);
                dashboardList.removeAllViews();
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_dashboard_data);
            }
        };

        txtTitle.setText(R.string.dashboard);
        inboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the inbox hides the new-item marker at once, before the listener is
                // called; the listener call is skipped if the fragment is detached.
                viewInboxSeen.setVisibility(View.GONE);
                if (null != mListener)
                    mListener.onInboxClicked();
            }
        });
    }

    /**
     * Fills the top panel for lastDate, choosing one of four cases by whether the baby was born
     * and the pregnancy day count; babySize may be null, in which case figures come from
     * BabyInfoUtil or the size line is hidden.
     */
    private void renderTopModule(BabySize babySize) {
        int weekPregnancy, dayOfGestationalWeek;
        // Default image for lastDate; the second and third branches replace it.
        int babyImageResId = BabyInfoUtil.getBabyImageResId(lastDate);

        // Baby born and past day 280: post-pregnancy label, server size if any, and week/day
        // computed from lastDate moved back 280 days (24192000000 ms = 280 × 86400000).
        if(Global.getHadBaby() && DateUtil.getPregnancyDays(lastDate) > 280) {
            if(babySize == null)
                topWeightHeight.setVisibility(View.INVISIBLE);
            else {
                topWeightHeight.setText(StringUtil.join(" \u2022 ",
                        getString(R.string.x_weight, String.valueOf(babySize.getWeight())),
                        getString(R.string.x_height, String.valueOf(babySize.getHeight()))));
                topWeightHeight.setVisibility(View.VISIBLE);
            }
            topDaysRemaining.setText(R.string.post_pregnancy);
            dayOfGestationalWeek = DateUtil.getDayOfGestationalWeek(lastDate - 24192000000L); // -280 days to n_days
            // Adding one day (86400000 ms) before taking the gestational age and subtracting 1
            // gives the week number used for display; the same pattern is used in every branch.
            weekPregnancy = DateUtil.getGestationalAge(lastDate + 86400000L - 24192000000L) - 1; // Add 1 day for ceilling
        } else if(!Global.getHadBaby() && DateUtil.getPregnancyDays(lastDate) > 294){
            if(babySize == null)
                topWeightHeight.setVisibility(View.INVISIBLE);
            else {
                topWeightHeight.setText(StringUtil.join(" \u2022 ",
                            getString(R.string.x_weight, String.valueOf(babySize.getWeight())),
                            getString(R.string.x_height, String.valueOf(babySize.getHeight()))
                        ));
                topWeightHeight.setVisibility(View.VISIBLE);
            }
            topDaysRemaining.setText(R.string.post_pregnancy);
            dayOfGestationalWeek = DateUtil.getDayOfGestationalWeek(lastDate - 24192000000L - 1209600000L);
            // -280 days to n_days
            weekPregnancy = DateUtil.getGestationalAge(lastDate + 86400000L - 24192000000L - 1209600000L) - 1;
            // Add 1 day for ceilling
            // Show baby image as (N - 14days)
            babyImageResId = BabyInfoUtil.getBabyImageResId(lastDate - 1209600000L);
        } else if(!Global.getHadBaby() && (DateUtil.getPregnancyDays(lastDate) >= 280) && (DateUtil.getPregnancyDays(lastDate) <= 294)){
            // Not born, days 280 to 294 inclusive: fixed week-40 weight, height and image are
            // shown, whatever babySize holds.
            topWeightHeight.setText(StringUtil.join(" \u2022 ",
                                getString(R.string.x_weight, String.valueOf(BabyInfoUtil.getWeek40BabyWeight())),
                                getString(R.string.x_height, String.valueOf(BabyInfoUtil.getWeek40BabyHeight())))
                            );
            topWeightHeight.setVisibility(View.VISIBLE);
            // Exactly day 280 still shows the days-remaining text computed from the due date; days
            // 281 to 294 show the post-pregnancy label.
            if(DateUtil.getPregnancyDays(lastDate) == 280){
                topDaysRemaining.setText(getResources().getString(R.string.x_days_remaining,
                                DateUtil.getDaysBetween(Global.getMe().getUserInfo().getDueDate(), lastDate))
                            );
            } else{
                topDaysRemaining.setText(R.string.post_pregnancy);
            }

            babyImageResId = BabyInfoUtil.getWeek40BabyImageResId();
            dayOfGestationalWeek = DateUtil.getDayOfGestationalWeek(lastDate);
            weekPregnancy = DateUtil.getGestationalAge(lastDate + 86400000L) - 1; // Add 1 day to make ceil
        } else {
            // Ordinary pregnancy case: days remaining to the due date, with week and day from
            // lastDate without offset.
            topWeightHeight.setVisibility(View.VISIBLE);
            topDaysRemaining.setText(getResources().getString(R.string.x_days_remaining,
                DateUtil.getDaysBetween(Global.getMe().getUserInfo().getDueDate(), lastDate)));

            dayOfGestationalWeek = DateUtil.getDayOfGestationalWeek(lastDate);
            // Size appears only from week 4 on; with week 3 or less the size line is removed.
            weekPregnancy = DateUtil.getGestationalAge(lastDate + 86400000L) - 1;
            // Add 1 day to make ceil

            if(weekPregnancy > 3) {
                // Without server data the size is estimated by BabyInfoUtil for lastDate;
                // otherwise the response's weight and height are used.
                if(babySize == null)
                    topWeightHeight.setText(StringUtil.join(" \u2022 ",
                            getString(R.string.x_weight, String.valueOf(BabyInfoUtil.getBabyWeight(lastDate))),
                            getString(R.string.x_height, String.valueOf(BabyInfoUtil.getBabyHeight(lastDate)))
                        ));
                else
                    topWeightHeight.setText(StringUtil.join(" \u2022 ",
                            getString(R.string.x_weight, String.valueOf(babySize.getWeight())),
                            getString(R.string.x_height, String.valueOf(babySize.getHeight())))
                        );
                topWeightHeight.setVisibility(View.VISIBLE);
            } else
                topWeightHeight.setVisibility(View.GONE);
        }

        topBabyImage.setImageResource(babyImageResId);
        // A zero week or zero day is passed as an empty string, so, for example, week 5 day 0
        // shows only the week part.
        String foetusAge = StringUtil.join(" + ",
                weekPregnancy == 0 ? "" : getResources().getString(R.string.x_week, weekPregnancy),
                dayOfGestationalWeek == 0 ? "" : getResources().getString(R.string.x_day, dayOfGestationalWeek));

        // When the joined week/day text is empty, the view is made invisible and keeps its space
        // in the layout.
        if(Strings.isEmpty(foetusAge)){
            topWeekAndDay.setVisibility(View.INVISIBLE);
        }else{
            topWeekAndDay.setVisibility(View.VISIBLE);
            topWeekAndDay.setText(foetusAge);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the calendar on each resume so it reflects the last-seen date stored in Global,
        // which may have changed while paused.
        mDashboardCalendar.loadCalendar(calendarView, Global.getLastDashboardLastSeenDate(),
                DateUtil.calculateGestationStartDate(), Global.getMe().getUserInfo().getDueDate(),
                mListener);

        ((MainActivity) getActivity()).setNavActive(1);

        // The new-item marker shows only when the stored inbox time is later than now.
        long lastSeenTime = Global.getLastInboxTime();
        if(lastSeenTime <= System.currentTimeMillis())
            viewInboxSeen.setVisibility(View.GONE);
        else
            viewInboxSeen.setVisibility(View.VISIBLE);

        // A stored -1 means the last view was today, so today is loaded; any other value restores
        // the date viewed before.
        if(Global.getLastDashboardLastSeenDate() == -1)
            loadDashboardData(Calendar.getInstance().getTimeInMillis());
        else
            loadDashboardData(Global.getLastDashboardLastSeenDate());
    }

    private void loadDashboardData(long timeStamp) {
        // Set before the request goes out, because the success callback uses lastDate to decide
        // which modules to show.
        lastDate = timeStamp;
        if(DateUtil.isToday(lastDate)) {
            btnToday.setVisibility(View.GONE);
            // Today is stored as -1 rather than its timestamp, so reopening on a later day starts
            // on that day instead of an old date.
            Global.setLastDashboardLastSeenDate(-1);
        } else {
            btnToday.setVisibility(View.VISIBLE);
            // Store the timestamp of the viewed date
            Global.setLastDashboardLastSeenDate(lastDate);
        }

        // Every date change ends in a network fetch, even when the data for that date was shown
        // before.
        fetchDashboard();
    }

    /**
     * Public entry to reload the calendar and refetch for the current lastDate without changing
     * the stored date.
     */
    public void refreshView() {
        mDashboardCalendar.loadCalendar(calendarView, Global.getLastDashboardLastSeenDate(),
                                DateUtil.calculateGestationStartDate(),
                                Global.getMe().getUserInfo().getDueDate(), mListener);
        fetchDashboard();
    }

    /**
     * Fetch data accordind to the date of dashboard
     */
    private void fetchDashboard() {
        // lastDate will be the date of the dashboard
        int numPregnancyWeeks = DateUtil.getPregnancyDays(lastDate) - 1;
        // Reset on every fetch; the success callback reads this flag to choose between
        // post-pregnancy and regular content lists.
        viewPostPregnantContents = false;

        // If the baby was born and the last date exceeds the due date,
        // show the post-pregnancy journey
        if(Global.getHadBaby()) {
            // For a born baby from day 280 on, the index restarts from the birth point: day 300
            // gives 300 − 279 = 21 and switches to post-pregnancy content.
            if(DateUtil.getPregnancyDays(lastDate) >= 280) {
                numPregnancyWeeks = DateUtil.getPregnancyDays(lastDate) - 279;
                viewPostPregnantContents = true;
            } else
                viewPostPregnantContents = false;
        }

        // Upper bound for the index sent to the API: 331 when the baby was born, 331 + 279 = 610
        // otherwise.
        int MAX_WEEK_PREGNANCY = 331;
        if(Global.getHadBaby()) {
            MAX_WEEK_PREGNANCY += 0;
        } else {
            MAX_WEEK_PREGNANCY += 279;
        }

        // clip days
        numPregnancyWeeks = Math.max(0, Math.min(
                numPregnancyWeeks, MAX_WEEK_PREGNANCY));
        // An older request still in flight is cancelled so it cannot overwrite this one.
        if(dashboardCallback != null)
            dashboardCallback.cancel();
        // Wraps the shared rendering callback in a new cancellable wrapper for this request; the
        // previous wrapper has just been cancelled above.
        dashboardCallback = new CancelableCallback<DashboardResponseWrapperV2>(dashboardRequestCallback);
        ((MainActivity) getActivity()).getApiService()
                .getDashboardModules(numPregnancyWeeks, DateUtil.isToday(lastDate),
                        viewPostPregnantContents, dashboardCallback);
    }

    /**
     * Asks JournalPromptModule children of the list to log their journal id; the loop bound is
     * childCount − 1.
     */
    public void logJournalId() {
        for(int x = 0; x < (dashboardList.getChildCount() - 1); ++x) {
            final View listItem = dashboardList.getChildAt(x);
            if(listItem instanceof JournalPromptModule) {
                ((JournalPromptModule) listItem).logJournalId();
            }
        }
    }

    @Override
    public void onDateSelect(Date date) {
        // Selecting the date already shown does not refetch; only a different timestamp triggers a
        // reload.
        if(lastDate != date.getTime())
            loadDashboardData(date.getTime());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnFragmentInteractionListener; a failed cast is
            // rethrown as ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception ex) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why the inbox handler checks mListener for null before
        // calling it.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the dashboard request and each questionnaire or survey module's callback so no
        // response touches views that no longer exist.
        if(dashboardCallback != null)
            dashboardCallback.cancel();

        for(int x = 0; x < dashboardList.getChildCount(); ++x) {
            final View listItem = dashboardList.getChildAt(x);
            if(listItem instanceof QuestionnaireModule) {
                ((QuestionnaireModule) listItem).cancelCallback();
            } else if(listItem instanceof SurveyModule) {
                ((SurveyModule) listItem).cancelCallback();
            }
        }
    }

    /**
     * Callbacks the host activity must provide; the fragment passes this listener to the calendar
     * and to every module it builds.
     */
    public interface OnFragmentInteractionListener {
        void onCommunityThreadClicked(CommunityThread communityThread);
        void onJournalPromptClicked();
        void onQuestionnaireAnswered();
        void onSurveyAnswered();
        void onBellyPromptClicked(Intent activity, String page);
        void onInboxClicked();
        void refreshDashboardView();
        void onModuleClicked(DashboardItemV2 dashboardItem);
        void onRecipeClicked(Recipe recipe, boolean recipeIsExpanded);
    }
}
