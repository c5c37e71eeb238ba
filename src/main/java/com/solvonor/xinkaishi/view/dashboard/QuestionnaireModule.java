/*
 * A dashboard quiz card that shows a question and then either tappable choices or, once answered,
 * the vote percentages with the right answer and an explanation. Which view appears depends on
 * whether the permanent record maps the item id to a chosen index. A tap on a choice submits the
 * answer through the activity's API service. On success the returned item is shown as answers, and
 * the index is saved in the permanent record through Global. The pending callback is kept so
 * cancelCallback() can cancel it.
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
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.view.ViewProvider;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ProvidedBy(QuestionnaireModule.Provider.class)
public class QuestionnaireModule extends RelativeLayout{

    /**
     * Injected providers that inflate the choice rows into the grid and the answer rows into the
     * container.
     */
    @Inject
    ChoiceView.Provider choiceViewProvider;
    @Inject
    AnswerView.Provider answerViewProvider;

    private TextView questionText;
    private GridLayout answersGrid;
    private TextView answersExplanation;
    private LinearLayout answersContainer;
    /**
     * The latest submission callback; each tap replaces it, so cancelCallback() reaches only the
     * last one.
     */
    private CancelableCallback<DashboardItemV2> callback;


    public QuestionnaireModule(Context context) {
        super(context);
    }

    public QuestionnaireModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        questionText = (TextView) findViewById(R.id.module_questionnaire_question);
        answersGrid = (GridLayout) findViewById(R.id.module_questionnaire_answer_grid);
        answersContainer = (LinearLayout) findViewById(R.id.module_questionnaire_answers_container);
        answersExplanation = (TextView) findViewById(R.id.module_questionnaire_answer_explanation);
    }

    public QuestionnaireModule init(final DashboardItemV2 item,
                                    final KaishiActivity activity,
                                    final DashboardPermanentRecord permRecord,
                                    final DashboardFragment.OnFragmentInteractionListener mListener) {
        questionText.setText(item.getContent());

        // An id already in the record means the question was answered; the stored value is the
        // chosen index, which is shown in bold.
        if (permRecord.getQuestionnaireModuleIds().containsKey(item.getId())){
            showAnswers(item, permRecord.getQuestionnaireModuleIds().get(item.getId()));
        } else {
            showChoices(item, activity, permRecord, mListener);
        }

        return this;
    }

    private void showChoices(final DashboardItemV2 item, final KaishiActivity activity, final DashboardPermanentRecord permRecord, final DashboardFragment.OnFragmentInteractionListener mListener) {
        // Clears and hides the answer views so that only the choice grid is visible.
        answersContainer.removeAllViews();
        answersContainer.setVisibility(GONE);
        answersExplanation.setVisibility(GONE);
        answersGrid.setVisibility(VISIBLE);
        answersGrid.removeAllViews();
        // Two columns by default, and one if any choice is longer than five characters. Example:
        // Yes and No stay in two columns, while Sometimes forces one.
        answersGrid.setColumnCount(2);

        for (String choice : item.getChoices()) {
            if (choice.length() > 5) {
                answersGrid.setColumnCount(1);
                break;
            }
        }

        for (int i = 0; i < item.getChoices().length; i++) {
            String choice = item.getChoices()[i];
            ChoiceView choiceView = choiceViewProvider.get(answersGrid).init(choice, ChoiceView.Type.QUESTIONNAIRE);
            // The index is copied into a final local so the click handler can send which choice
            // was picked.
            final int finalI = i;
            choiceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an activity there is no API service to call, so the tap does
                    // nothing.
                    if (activity != null) {
                        //noinspection unchecked
                        callback = new CancelableCallback<>(new Callback<DashboardItemV2>() {
                            @Override
                            public void success(DashboardItemV2 item, Response response) {
                                // This item is the server's response, shadowing the bound item; a
                                // response with no choices leaves the choices on screen and
                                // records nothing.
                                if (item.getChoices().length > 0) {
                                    permRecord.getQuestionnaireModuleIds().put(item.getId(), finalI);
                                    Global.setDashboardPermanentRecord(permRecord);
                                    showAnswers(item, finalI);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ApiGateway.handleError(activity, error, R.string.error_submitting_answer);
                            }
                        });
                        // The listener is told right after the request is sent, before any
                        // response arrives.
                        activity.getApiService().submitAnswer(new AnswerSubmission(item.getId(), finalI), callback);
                        if (mListener != null) {
                            mListener.onQuestionnaireAnswered();
                        }
                    }
                }
            });

            answersGrid.addView(choiceView);
        }
    }

    /**
     * Builds one row per choice with its share of all votes in percent, then the right answer and
     * explanation.
     */
    private void showAnswers(DashboardItemV2 item, final int answerIndex) {
        answersContainer.removeAllViews();
        answersContainer.setVisibility(View.VISIBLE);
        answersGrid.setVisibility(GONE);
        List<Answer> answers = Lists.newArrayList();

        int sum = 0;
        for (int res : item.getResult()) {
            sum += res;
        }
        // A total of zero becomes 1 so the division works, and every row then shows 0 percent.
        // Example: results 3 and 1 give 75.00% and 25.00%.
        sum = (sum == 0 ? 1 : sum);

        for (int i = 0; i < item.getChoices().length; i++) {
            // Reads result[i] for each choice, so the result array must have at least as many
            // entries as there are choices.
            answers.add(new Answer(item.getChoices()[i], (double)item.getResult()[i]/sum * 100));
        }

        for (int i = 0; i < answers.size(); i++) {
            AnswerView answerView = answerViewProvider.get(answersContainer);
            answerView.init(answers.get(i)
                    .setBold(answerIndex == i), AnswerView.Type.QUESTIONNAIRE);
            answersContainer.addView(answerView);
        }

        answersExplanation.setVisibility(View.VISIBLE);
        // The text is the correct_answer string with the right choice, a space, then the
        // explanation; getRightAnswer() must be a valid choice index.
        answersExplanation.setText(StringUtil.join(" ", getContext().getString(R.string.correct_answer, item.getChoices()[item.getRightAnswer()]), item.getExplanation()));
    }

    public void cancelCallback(){
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Returns the highest percent in the list, or 0 when the list is empty or every percent is
     * zero.
     */
    private double getLargest(List<Answer> answers){
        double largest = 0d;

        for (Answer answer : answers) {
            if (answer.getPercent() > largest) {
                largest = answer.getPercent();
            }
        }

        return largest;
    }

    /**
     * Supplies QuestionnaireModule views inflated from the module_questionnaire layout through
     * injection.
     */
    public static class Provider extends ViewProvider<QuestionnaireModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<QuestionnaireModule> inflater){
            super(R.layout.module_questionnaire, inflater);
        }
    }
}
