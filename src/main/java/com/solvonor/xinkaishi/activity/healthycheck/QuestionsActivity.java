/*
 * Shows one day's health questionnaire for the category given by the "extra_type" intent extra and
 * saves the user's answers. Startup first fetches the month summary and inserts it as a chart row
 * at position 0. Only after that does it fetch the questions, adding a subtitle row per category
 * and a row per question, and it fills the adapter's answers list from options the server already
 * marks selected. Saving posts adapter.answers, caches the returned total score, opens the result
 * screen and finishes. A ruler fragment is pushed for numeric input, and its chosen value is
 * written back through the adapter.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.healthycheck.views.ChartVO;
import com.solvonor.xinkaishi.activity.healthycheck.views.QuestionVO;
import com.solvonor.xinkaishi.activity.healthycheck.views.SubTitleVO;
import com.solvonor.xinkaishi.activity.healthycheck.views.ViewType;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryBean;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDetail;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyEachDateBean;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyOptionBean;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyQuesBean;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyRecordBean;
import com.solvonor.xinkaishi.domain.healthycheck.HealthyCheckDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.BaseLightShape;
import zhy.com.highlight.shape.CircleLightShape;

public class QuestionsActivity extends KaishiActivity implements RulerFragment.OnFragmentInteractionListener {

    /**
     * Category id taken from the intent, defaulting to 0; it is passed to every API call, to the
     * adapter, to the score cache and to the result screen.
     */
    private int type;
    private TitleBar titleBar;
    private RecyclerView questionList;
    private QuestionListAdapter adapter;
    private View saveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_check_questions);
        // Must be read before initViews, which builds the adapter and requests with it.
        type = getIntent().getIntExtra("extra_type", 0);
        // findViews has to come before initViews, which dereferences titleBar, saveButton and
        // questionList.
        findViews();
        initViews();
        KaishiApp.TrackerAllMixpanelEvent("Health Tracker: View", "Health Tracker: View");
    }

    private void initViews() {
        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setCenterText(DateUtil.formatYearMonthDay(this, new Date().getTime()));
        saveButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(final View v) {
                KaishiApp.TrackerAllMixpanelEvent("Health Tracker: Save",
                    "Health Tracker: Save");
                // An empty list means no option is chosen, so a warning toast is shown instead of
                // a request. Because initAnswers fills the list from preselected options, a day
                // that was already saved can be saved again without changes.
                if (adapter.answers.size() > 0) {
                    Call<HealthyEachDateBean> saveCall =
                        KaishiApp.getApiService().saveHealthyAnswer(type, adapter.answers);
                    saveCall.enqueue(new KaishiCallback<HealthyEachDateBean>(mCallList, QuestionsActivity.this) {
                        @Override
                        protected void success(Response<HealthyEachDateBean> response) {
                            HealthyEachDateBean result = response.body();
                            // The score cache is updated only when a summary comes back, but the
                            // result screen opens either way.
                            if (result.healthyBriefly != null) {
                                RuleType.saveCache(type, result.healthyBriefly.totalScore);
                            }
                            ResultActivity.startMe(QuestionsActivity.this, result, new Date().getTime(), type);
                            QuestionsActivity.this.finish();
                        }

                        // Overridden with an empty body, so whatever the base callback does at
                        // this point is skipped for this request.
                        @Override
                        protected void dismissProgress() {

                        }
                    });

                    // Runs straight after enqueue rather than in success, so it happens whether or
                    // not the save later succeeds.
                    new HealthyCheckDomain().expireThisMonth();
                } else {
                    ToastUtil.showKaishiToast(QuestionsActivity.this, R.string.healthy_check_save_warning);
                }
            }
        });
        // The adapter is created before the requests are sent, so both callbacks can add rows into
        // it.
        adapter = new QuestionListAdapter(this, type);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        questionList.setAdapter(adapter);
        Call<List<HealthyBriefly>> healthyBrieflyCall = KaishiApp.getApiService().getHealthyMonthInfo(type, new Date().getTime());
        healthyBrieflyCall.enqueue(new KaishiCallback<List<HealthyBriefly>>(mCallList, this) {
            @Override
            protected void success(Response<List<HealthyBriefly>> response) {
                // The question request is nested inside this success, so rows always come in the
                // order chart, then per category a subtitle followed by its questions.
                adapter.add(0 , new ChartVO(response.body()));
                Call<HealthyRecordBean> healthyQuestion = KaishiApp.getApiService().healthyQuestion(type);
                healthyQuestion.enqueue(new KaishiCallback<HealthyRecordBean>(mCallList, QuestionsActivity.this) {
                    @Override
                    protected void success(Response<HealthyRecordBean> response) {
                        HealthyRecordBean healthyRecordBean = response.body();
                        // Categories and their questions keep the order the server returns them
                        // in.
                        for (HealthyCategoryBean bean : healthyRecordBean.healthyCategoryBeanList) {
                            adapter.add(new SubTitleVO(bean.quesCategory.name));
                            for (HealthyQuesBean healthyQuesBean : bean.healthyQuesBeanList) {
                                addBeanToAdapter(adapter, healthyQuesBean);
                                initAnswers(healthyQuesBean);
                            }
                        }
                        // Called after every row has been added, because the tutorial looks for a
                        // question row among the list's children.
                        showToolTip();
                    }

                    @Override
                    protected void dismissProgress() {

                    }
                });
            }

            @Override
            protected void dismissProgress() {
            }
        });
    }

    private void showToolTip() {
        // The first argument is true only while the flag is unset. setShownTutorial below runs
        // right after this call, even when getHighLight returns null.
        TutorialUtil.show(this, !Global.hasShownTutorial(QuestionsActivity.class.getSimpleName()), new TutorialUtil.GetHighLightListener() {
            @Override
            public HighLight getHighLight() {
                // Counts attached child views, not adapter positions. On first layout, child 0 is
                // the chart, 1 the first subtitle and 2 the first question. If there are fewer
                // than three children, or no yes button, null is returned and no highlight is
                // built.
                View itemView = questionList.getLayoutManager().getChildAt(2);
                if (itemView != null) {
                    View yesView = itemView.findViewById(R.id.question_choose_yes);
                    if (yesView != null) {
                        HighLight highLight = new HighLight(QuestionsActivity.this)//
                                .addHighLight(yesView, R.layout.tutorial_question_activity, new OnTopPosCallback() {
                                    @Override
                                    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                        marginInfo.leftMargin = 0;
                                        // Places the tutorial layout above the yes button: the
                                        // view's height plus the given bottom margin plus offset.
                                        marginInfo.bottomMargin = rectF.height() + bottomMargin + offset;
                                    }
                                }, new CircleLightShape())
                                .addHighLight(yesView, R.layout.highlight_know, new OnBottomPosCallback() {
                                    @Override
                                    public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                        marginInfo.rightMargin = 0;
                                        // Places the dismiss layout below the button, starting at
                                        // its bottom edge (top + height) plus offset.
                                        marginInfo.topMargin = rectF.top + rectF.height() + offset;
                                    }
                                }, new BaseLightShape(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
                                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0) {
                                    @Override
                                    protected void resetRectF4Shape(RectF viewPosInfoRectF, float dx, float dy) {
                                        // Shrinks the highlight rect by dx and dy on each side;
                                        // those come from the two 5dp values given to the
                                        // constructor.
                                        viewPosInfoRectF.inset(dx, dy);
                                    }

                                    @Override
                                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                                        Canvas canvas = new Canvas(bitmap);
                                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                        paint.setDither(true);
                                        paint.setAntiAlias(true);
                                        // A blur mask is added only for a positive radius.
                                        if (blurRadius > 0) {
                                            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
                                        }
                                        RectF rectF = viewPosInfo.rectF;
                                        // Draws a circle centred on the button whose radius is
                                        // half its width plus 20dp. Example: a 40px wide button at
                                        // density 2 gives 20 + 40 = 60px.
                                        canvas.drawCircle(rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2, rectF.width() / 2 + Util.getPixelFromDp(QuestionsActivity.this, 20.0F), paint);
                                    }
                                }).maskColor(ContextCompat.getColor(QuestionsActivity.this, R.color.black_transparent_75));
                        return highLight;
                    }
                }
                return null;
            }
        });
        Global.setShownTutorial(QuestionsActivity.class.getSimpleName(), true);
    }

    /**
     * Rebuilds the answers a saved record already holds. A selected option with no children is
     * added itself. A selected option with children adds only its selected children and never
     * itself; with two children, one selected, one answer is added.
     */
    private void initAnswers(HealthyQuesBean healthyQuesBean) {
        for (HealthyOptionBean optionBean : healthyQuesBean.quesOptionList) {
            if (optionBean.selected.raw) {
                if (optionBean.children.size() == 0) {
                    HealthyDetail answer = adapter.getHealthyDetail(healthyQuesBean, optionBean);
                    adapter.answers.add(answer);
                } else {
                    for (HealthyOptionBean optionChild : optionBean.children) {
                        if (optionChild.selected.raw) {
                            HealthyDetail answer = adapter.getHealthyDetail(healthyQuesBean, optionChild);
                            adapter.answers.add(answer);
                        }
                    }
                }
            }
        }
    }

    private void addBeanToAdapter(QuestionListAdapter adapter, HealthyQuesBean healthyQuesBean) {
        // Matches the question text exactly against three fixed strings, and a match becomes an
        // Input row. Any other text, including a reworded one, becomes a multiple- or
        // single-choice row, chosen by the questionnaire's multiple flag.
        if (healthyQuesBean.questionnaire.question.equals("记录宝宝身高")
                || healthyQuesBean.questionnaire.question.equals("记录宝宝体重")
                || healthyQuesBean.questionnaire.question.equals("记录宝宝头围")) {
            adapter.add(new QuestionVO(ViewType.Input, healthyQuesBean));
        } else {
            if (healthyQuesBean.questionnaire.multiple.raw) {
                adapter.add(new QuestionVO(ViewType.MultipleChoose, healthyQuesBean));
            } else {
                adapter.add(new QuestionVO(ViewType.SingleChoose, healthyQuesBean));
            }
        }
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        questionList = (RecyclerView) findViewById(R.id.question_list);
        saveButton = findViewById(R.id.save);
    }

    /**
     * 显示滑动选尺组件，并更新数值
     */
    public void rulerClicked(final HealthyDisplayInfo display) {
        // The ruler is added over the container instead of replacing it and goes on the back
        // stack, so back or popBackStack in onValueSelect removes it.
        getSupportFragmentManager()
            .beginTransaction()
            .setTransitionStyle(4097)
            .add(R.id.healthy_check_ruler_fragment_container,
                RulerFragment.newInstance(display), RulerFragment.class.getSimpleName())
            .addToBackStack(null)
            .commit();
    }

    /**
     * The step and sleep callbacks are empty here, so only onValueSelect changes this screen.
     */
    @Override
    public void onStepSelect(float value) {

    }

    @Override
    public void onSleepSelect(float value) {

    }

    @Override
    public void onValueSelect(float value) {
        // Dismisses the ruler first, then hands the value to the adapter so it updates the
        // question that opened the ruler.
        getSupportFragmentManager().popBackStack();
        adapter.updateSelectValue(value);
    }
}
