/*
 * Shows one day's health-check report: the score, the ranking, advice tips and a weekly chart,
 * plus a month calendar that marks the days that have results. The day's data arrives through the
 * intent extras written by startMe. onCreate reads them, then runs findViews, initViews and
 * updateUI in that order. Calendar markers come from refreshCalendar, which uses the domain's
 * month cache or fetches the month from the API, and updateCalendar then turns the result into an
 * EventDecorator. Picking a marked day fetches that day and relaunches the activity with it, and
 * the share button's post result comes back through onActivityResult.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.DateTitleBar;
import com.solvonor.xinkaishi.activity.community.thread.main.CommunityFragment;
import com.solvonor.xinkaishi.activity.community.thread.newpost.NewThreadActivity;
import com.solvonor.xinkaishi.activity.healthycheck.views.HealthyCheckChart;
import com.solvonor.xinkaishi.activity.healthycheck.views.HealthyCheckTips;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.market.MarketPreferences;
import com.solvonor.xinkaishi.app.market.MarketUtil;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyEachDateBean;
import com.solvonor.xinkaishi.bean.healthycheck.QuesAdvice;
import com.solvonor.xinkaishi.domain.healthycheck.HealthyCheckDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.SpannableStringBuilderHelper;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.BaseLightShape;

public class ResultActivity extends KaishiActivity {
    private DateTitleBar titleBar;
    private View calendarContainer;
    private MaterialCalendarView calendarView;
    private ArrayList<CalendarDay> history;
    private EventDecorator eventDecorator;
    private HealthyCheckDomain domain = new HealthyCheckDomain();
    private HealthyEachDateBean healthyEachDateBean;
    private long resultDayTimestamp;
    private View editBtn, analysisBtn, todayScore, emptyView;
    private HealthyCheckChart lineChart;
    private TextView scoreTitle, scoreTv, rankingTv;
    private LinearLayout tipsContainer;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent. In that case updateUI is skipped and the title bar
        // keeps its layout defaults.
        healthyEachDateBean = (HealthyEachDateBean) getIntent().getSerializableExtra("extra_healthy_each_date_bean");
        resultDayTimestamp = getIntent().getLongExtra("extra_timestamp", 0);
        // Defaults to 0, which RuleType maps to the empty string resource. Only 1, 2 and 3 get a
        // real nickname and share text.
        type = getIntent().getIntExtra("extra_type", 0);
        setContentView(R.layout.activity_healthy_check_result);

        // findViews must run before initViews and updateUI, because both dereference the view
        // fields it assigns.
        findViews();
        initViews();
        if (healthyEachDateBean != null) updateUI(healthyEachDateBean);

        KaishiApp.TrackerAllMixpanelEvent("Health Tracker: Report", "Health Tracker: Report");
        // The prompt is shown only on a fresh creation, not when the activity is recreated from
        // saved state, and only when the bean carries score details. It is posted on the title
        // bar's handler with a 1000 ms delay.
        if (savedInstanceState == null && healthyEachDateBean != null && healthyEachDateBean.userScoreDetail != null)
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showScorePrompt(healthyEachDateBean.userScoreDetail, null);
                }
            }, 1000);
    }

    private void updateUI(HealthyEachDateBean healthyEachDateBean) {
        titleBar.setCenterText(DateUtil.formatYearMonthDay(this, resultDayTimestamp));
        // The share icon is visible only when there is a brief, because the share click reads
        // healthyBriefly.totalScore.
        Util.displayView(titleBar.getRightImageView(), healthyEachDateBean.healthyBriefly != null);
        //Update share button and edit button
        String today = DateUtil.getFormatDate(new Date(), "yyyyMMdd");
        Date date = new Date();
        date.setTime(resultDayTimestamp);
        String resultDay = DateUtil.getFormatDate(date, "yyyyMMdd");
        boolean isToday = today.equals(resultDay);
        Util.displayView(editBtn, isToday);

        if (healthyEachDateBean.healthyBriefly != null) {
            scoreTv.setText(String.valueOf(healthyEachDateBean.healthyBriefly.totalScore));
            SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();
            helper.append(getString(R.string.ranking_first_part));
            helper.append(String.valueOf(healthyEachDateBean.healthyBriefly.ranking),
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.default_theme_pink)),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.append(getString(R.string.ranking_last_part));
            rankingTv.setText(helper.build());

            //Build Tips
            tipsContainer.removeAllViews();
            for (QuesAdvice quesAdvice : healthyEachDateBean.quesAdvice) {
                HealthyCheckTips tips = new HealthyCheckTips(this, quesAdvice);
                tipsContainer.addView(tips);
            }
        } else {
            //display empty case
            todayScore.setVisibility(View.GONE);
            tipsContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // The chart is set up and rendered in both branches, using the weekly data and the result
        // day.
        lineChart.setup();
        lineChart.render(healthyEachDateBean.weeklyHealthyBriefly, resultDayTimestamp);
    }


    private void initViews() {
        // The title format receives the nickname chosen by type, for example the baby nickname for
        // type 2.
        scoreTitle.setText(getString(R.string.today_score_title, getString(RuleType.getResultNickRes(type))));
        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // CenterListener is an inner class of DateTitleBar, so it is created on the titleBar
        // instance. Its on flag shows or hides the calendar container.
        titleBar.setCenterSectionOnClickListener(Objects.requireNonNull(titleBar).new CenterListener() {
            @Override
            protected void centerClick(boolean on) {
                Util.displayView(calendarContainer, on);
            }
        });
        titleBar.setRightSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Health Tracker: Report: Post", "Health Tracker: Report: Post");
                Intent newThread = new Intent(ResultActivity.this, NewThreadActivity.class);
                newThread.putExtra("extra_thread_content", getString(
                        RuleType.getResultShareRes(type), healthyEachDateBean.healthyBriefly.totalScore));
                // Picks the first category whose name contains the fixed text and preselects it.
                // If no category matches or the list is null or empty, no category extra is sent.
                List<CommunityCategory> categories = Global.getCommunityCategoriesWithoutSort();
                if (categories != null && !categories.isEmpty()) {
                    for (CommunityCategory category : categories)
                        if (category.getName().contains("科学孕育")) {
                            newThread.putExtra("extra_category", category);
                            break;
                        }
                }
                // Request code 106 is the one onActivityResult checks before handling the posted
                // thread.
                startActivityForResult(newThread, 106);
            }
        });
        // The calendar selection always starts on the current date, not on the result day.
        calendarView.setSelectedDate(new Date());
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull final CalendarDay date, boolean selected) {
                // A day is loaded only if the domain allows viewing it, markers have been loaded,
                // and the tapped day is one of the marked days. Any other tap just closes the
                // calendar.
                if (domain.allowSeeResult(date.getDate()) && eventDecorator != null && eventDecorator.dates.contains(date)) {
                    Call<HealthyEachDateBean> call = KaishiApp.getApiService().getHealthyDateInfo(type, date.getDate().getTime());
                    call.enqueue(new KaishiCallback<HealthyEachDateBean>(mCallList, ResultActivity.this) {
                        @Override
                        protected void success(Response<HealthyEachDateBean> response) {
                            // The tapped day reopens through startMe, which sets CLEAR_TOP, and
                            // this instance then finishes.
                            startMe(ResultActivity.this, response.body(), date.getDate().getTime(), type);
                            finish();
                        }

                        @Override
                        protected void dismissProgress() {

                        }

                        @Override
                        public void failed() {

                        }
                    });
                    // The early return keeps the calendar open while the request is running.
                    return;
                }
                // Closing is done by simulating a tap on the title center, which toggles the
                // container through CenterListener.
                closeCalendarView(null);
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(final MaterialCalendarView widget, CalendarDay date) {
                // Each month change reloads the markers, using the timestamp of the new month's
                // day.
                refreshCalendar(date.getDate().getTime());
            }
        });
        analysisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics screen opens for the current time and the same type, not for the
                // result day.
                StatisticActivity.startMe(ResultActivity.this, new Date().getTime(), type);
            }
        });
        // The first markers loaded are for the month containing the result day.
        refreshCalendar(resultDayTimestamp);
    }

    private void refreshCalendar(final long timestamp) {
        // A null result means this month has not been fetched yet, so the list is requested and
        // then cached.
        List<HealthyBriefly> cache = domain.getMonthCache(timestamp);
        if (cache == null) {
            Call<List<HealthyBriefly>> call = KaishiApp.getApiService().getHealthyMonthInfo(type, timestamp);
            call.enqueue(new KaishiCallback<List<HealthyBriefly>>(mCallList, this) {
                @Override
                protected void success(Response<List<HealthyBriefly>> response) {
                    // The response is cached before drawing, so later visits to the same month
                    // skip the network.
                    domain.putMonthCache(timestamp, response.body());
                    updateCalendar(response.body());
                }

                @Override
                protected void dismissProgress() {

                }
            });
        } else updateCalendar(cache);
    }

    private void updateCalendar(List<HealthyBriefly> body) {
        // The history list is rebuilt from scratch on every update.
        history = new ArrayList<>();
        for (HealthyBriefly healthyBriefly : body) {
            // Each date is reset to the start of its day so the resulting CalendarDay equals the
            // days the calendar passes to the selection listener.
            long timestamp = DateUtil.resetToDay(healthyBriefly.theDate);
            Date _date = new Date();
            _date.setTime(timestamp);
            history.add(CalendarDay.from(_date));
        }
        eventDecorator = new EventDecorator(ContextCompat.getColor(this, R.color.red),
                history);
        // Each call adds another decorator to the view. The eventDecorator field keeps only the
        // latest one, and that is the one the selection check uses.
        calendarView.addDecorators(eventDecorator);
    }

    private void findViews() {
        titleBar = (DateTitleBar) findViewById(R.id.layout_header);
        calendarContainer = findViewById(R.id.calendar_container);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendar_view);
        editBtn = findViewById(R.id.edit_today_health_check);
        analysisBtn = findViewById(R.id.analysis_button);
        lineChart = (HealthyCheckChart) findViewById(R.id.line_chart);
        tipsContainer = (LinearLayout) findViewById(R.id.tips_container);
        todayScore = findViewById(R.id.today_score);
        scoreTitle = (TextView) findViewById(R.id.score_title);
        scoreTv = (TextView) todayScore.findViewById(R.id.score);
        rankingTv = (TextView) todayScore.findViewById(R.id.ranking);
        emptyView = findViewById(R.id.empty_view);
    }

    /**
     * Takes a View so it fits a click-handler signature. The argument is ignored, and it is called
     * with null above.
     */
    public void closeCalendarView(View view) {
        titleBar.getCenterSectionContainer().performClick();
    }

    /**
     * Opens the questionnaire for the same type. The view argument is ignored.
     */
    public void editTodayHealthCheck(View view) {
        Intent intent = new Intent(this, QuestionsActivity.class);
        intent.putExtra("extra_type", type);
        startActivity(intent);
    }

    /**
     * The only writer of the three extras that onCreate reads. CLEAR_TOP brings an existing
     * instance to the top instead of stacking a second one.
     */
    public static void startMe(Context context, HealthyEachDateBean healthyEachDateBean, long timestamp, int type) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("extra_healthy_each_date_bean", healthyEachDateBean);
        intent.putExtra("extra_timestamp", timestamp);
        intent.putExtra("extra_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Puts a radius-5 dot in the given color under every day in its set.
     */
    public static class EventDecorator implements DayViewDecorator {
        private int color;
        public HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // The days are copied into a HashSet so that shouldDecorate and the selection check do
            // constant-time lookups, independent of the caller's list.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(5, color));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the post screen with request code 106 is handled here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 106) {
                // The returned thread carries the score details that are shown in the prompt.
                CommunityThreadDetails threadDetails = (CommunityThreadDetails) data.getSerializableExtra("extra_thread");
                showScorePrompt(threadDetails.getThread().getUserScoreDetail(), null);
                // Looks up a CommunityFragment by its class simple name in this activity's
                // fragment manager, and forwards the category only if such a fragment is attached.
                CommunityFragment fragment = (CommunityFragment) getSupportFragmentManager().findFragmentByTag(CommunityFragment.class.getSimpleName());
                if (fragment != null && fragment.isAdded()) {
                    fragment.newThreadPostResult((CommunityCategory) data.getSerializableExtra("extra_category"));
                }
                // The market dialog opens only when setPostNewThread returns true.
                if (MarketPreferences.setPostNewThread())
                    MarketUtil.startMarketDialog(this);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The tutorial is requested only if this class name has not been recorded as shown.
        // getHighLight returns null when the share icon is hidden, so nothing is highlighted then.
        TutorialUtil.show(this, !Global.hasShownTutorial(ResultActivity.class.getSimpleName()),
                new TutorialUtil.GetHighLightListener() {
            @Override
            public HighLight getHighLight() {
                if (titleBar.getRightImageView().getVisibility() == View.VISIBLE) {
                    return new HighLight(ResultActivity.this)
                            .addHighLight(titleBar.getRightImageView(),
                                    R.layout.tutorial_result_activity,
                                    new OnBottomPosCallback(),
                                    new BaseLightShape(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                            getResources().getDisplayMetrics()),
                                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                                    getResources().getDisplayMetrics()), 0) {
                                        @Override
                                        protected void resetRectF4Shape(RectF viewPosInfoRectF, float offsetX, float offsetY) {
                                            // The highlight rectangle is shrunk by the offsets on
                                            // each side.
                                            viewPosInfoRectF.inset(offsetX, offsetY);
                                        }

                                        @Override
                                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                                            // Draws a 25 dp circle centered on the highlighted
                                            // view, with a solid blur when blurRadius is positive.
                                            Canvas canvas = new Canvas(bitmap);
                                            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                            bitmapPaint.setDither(true);
                                            bitmapPaint.setAntiAlias(true);
                                            if (blurRadius > 0) {
                                                bitmapPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
                                            }
                                            RectF r = viewPosInfo.rectF;
                                            canvas.drawCircle(r.left + r.width() / 2, r.top + r.height() / 2,
                                                    Util.getPixelFromDp(ResultActivity.this, 25), bitmapPaint);
                                        }
                                    })
                            .maskColor(ContextCompat.getColor(ResultActivity.this,
                                    R.color.black_transparent_75));
                } else return null;
            }
        });
        // The flag is set on every resume right after the show call, so later resumes pass false.
        Global.setShownTutorial(ResultActivity.class.getSimpleName(), true);
    }
}
