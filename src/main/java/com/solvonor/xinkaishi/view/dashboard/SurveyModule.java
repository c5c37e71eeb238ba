/*
 * Renders a dashboard survey card that either offers the choices or shows the results. init looks
 * up the item's id in the permanent record's map of answered surveys: if it is present, the stored
 * choice index goes to showAnswers; otherwise showChoices builds clickable choice views. A click
 * submits the answer through the activity's API service. On success the record stores the chosen
 * index, is saved through Global, and the card switches to results.
 */
package com.solvonor.xinkaishi.view.dashboard;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.AnswerSubmission;
import com.solvonor.xinkaishi.bean.dashboard.Answer;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.fragment.DashboardFragment;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.view.ViewProvider;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ProvidedBy(SurveyModule.Provider.class)
public class SurveyModule extends RelativeLayout {

    private TextView questionText;
    private GridLayout answersGrid;
    private LinearLayout answersContainer;

    /**
     * Injected providers that inflate one choice row or one result row per call into the given
     * parent.
     */
    @Inject
    ChoiceView.Provider choiceViewProvider;
    @Inject
    AnswerView.Provider answerViewProvider;

    /**
     * Holds the most recent answer request; each click replaces it, so cancelCallback only reaches
     * the latest one.
     */
    private CancelableCallback<DashboardItemV2> callback;

    public SurveyModule(Context context) {
        super(context);
    }

    public SurveyModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        questionText = (TextView) findViewById(R.id.module_survey_question);
        answersGrid = (GridLayout) findViewById(R.id.module_survey_answer_grid);
        answersContainer = (LinearLayout) findViewById(R.id.module_survey_answers_container);
    }

    public SurveyModule init(final DashboardItemV2 item, final KaishiActivity activity, final DashboardPermanentRecord permRecord, final DashboardFragment.OnFragmentInteractionListener mListener) {
        questionText.setText(item.getContent());

        // The map's key is the item id, and its value is the index of the choice picked earlier.
        if (permRecord.getSurveyModuleIds().containsKey(item.getId())) {
            showAnswers(item, permRecord.getSurveyModuleIds().get(item.getId()));
        } else {
            showChoices(item, activity, permRecord, mListener);
        }
        return this;
    }

    private void showChoices(final DashboardItemV2 item, final KaishiActivity activity, final DashboardPermanentRecord permRecord, final DashboardFragment.OnFragmentInteractionListener mListener) {
        // Clearing first keeps a reused card from showing rows left over from an earlier init;
        // only one of the grid and the results container is visible at a time.
        answersGrid.removeAllViews();
        answersGrid.setVisibility(View.VISIBLE);
        answersContainer.setVisibility(View.GONE);
        // any choice longer than five characters switches the grid to a single column
        answersGrid.setColumnCount(2);
        for (String choice : item.getChoices()) {
            if(choice.length()>5){
                answersGrid.setColumnCount(1);
                break;
            }
        }

        for (int i = 0; i < item.getChoices().length; i++) {
            String choice = item.getChoices()[i];
            final ChoiceView choiceView = choiceViewProvider.get(answersGrid).init(choice, ChoiceView.Type.SURVEY);
            // The loop index is copied into a final local so the click listener can submit it as
            // the chosen answer.
            final int finalI = i;
            choiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an activity there is no API service, so a click does nothing.
                    if (activity != null) {

                        callback = new CancelableCallback<DashboardItemV2>(new Callback<DashboardItemV2>() {
                            @Override
                            public void success(DashboardItemV2 item, Response response) {
                                // Here item is the server's response, which shadows the outer
                                // item, so the id and results shown come from the returned item.
                                permRecord.getSurveyModuleIds().put(item.getId(), finalI);
                                Global.setDashboardPermanentRecord(permRecord);
                                showAnswers(item, permRecord.getSurveyModuleIds().get(item.getId()));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure nothing is recorded, so the choices stay shown and
                                // can be clicked again.
                                ApiGateway.handleError(activity, error, R.string.error_submitting_answer);
                            }
                        });

                        // The answer is sent as the item id plus the choice index; the listener is
                        // told at once, before the request completes.
                        activity.getApiService().submitAnswer(new AnswerSubmission(item.getId(), finalI), callback);

                        if (mListener != null)
                            mListener.onSurveyAnswered();
                    }
                }
            });
            answersGrid.addView(choiceView);
        }
    }

    private void showAnswers(DashboardItemV2 item, int answerIndex) {
        answersContainer.removeAllViews();
        answersContainer.setVisibility(View.VISIBLE);
        answersGrid.setVisibility(View.GONE);

        List<Answer> answers = Lists.newArrayList();

        int sum = 0;
        // The result array holds one vote count per choice, indexed like the choices array.
        for (int count : item.getResult()) {
            sum += count;
        }

        // avoid dividing by zero when nobody has answered yet
        if (sum == 0) sum = 1;

        for (int i = 0; i < item.getChoices().length; i++) {
            // Each percent is count / sum * 100; with counts 3 and 1 the sum is 4, so the choices
            // get 75.0 and 25.0. The cast to double keeps integer division from truncating.
            answers.add(new Answer(item.getChoices()[i], (double) item.getResult()[i] / sum * 100 ));
        }

        for (int i = 0; i < answers.size(); i++) {
            AnswerView answerView = answerViewProvider.get(answersContainer);
            // Only the row whose index matches the stored choice is bolded; the value returned by
            // setBold is passed straight to init.
            answerView.init(answers.get(i).setBold(answerIndex == i), AnswerView.Type.SURVEY);
            answersContainer.addView(answerView);
        }
    }

    /**
     * Does nothing if no answer has been submitted yet.
     */
    public void cancelCallback() {
        if (callback != null)
            callback.cancel();
    }

    private double getLargest(List<Answer> answers) {
        double largest = 0;
        for (Answer answer : answers) {
            if (answer.getPercent() > largest) {
                largest = answer.getPercent();
            }
        }
        return largest;
    }

    /**
     * Binds the survey module layout to the injected inflater.
     */
    public static class Provider extends ViewProvider<SurveyModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<SurveyModule> inflater) {
            super(R.layout.module_survey, inflater);
        }
    }
}
