/*
 * Renders a dashboard survey card: the question, then either a grid of tappable choices or, once
 * the item's id is a key in the permanent record's survey map, a list of percentage results with
 * the user's pick in bold. After the view is inflated, init stores the item and record, wires
 * clicks to the listener according to whether this is the details page, picks the grid or results,
 * and sets up the like toggle. Tapping a choice submits its index; a successful response records
 * the index, persists the record, copies the server's choices and counts into the item and
 * switches to results. The like icon flips local state at once and flips it again if the request
 * fails, while updateView redraws from the shared item and record and cancelCallback cancels the
 * tracked submissions.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.AnswerSubmission;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.dashboard.Answer;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyModule extends RelativeLayout {
    private View caret;
    private TextView questionText;
    private GridLayout answersGrid;
    private LinearLayout answersContainer;
    /**
     * Both providers create the child rows, AnswerView for results and ChoiceView for selectable
     * choices.
     */
    private AnswerView.Provider answerViewProvider = new AnswerView.Provider();
    private ChoiceView.Provider choiceViewProvider = new ChoiceView.Provider();
    private DashboardItemV2 item;
    /**
     * Shared with the caller and with Global; its survey map, from item id to chosen choice index,
     * decides whether results or choices are shown.
     */
    private DashboardPermanentRecord permRecord;
    private TextView commentsCount, likesCount;
    private View replyButton;
    private ImageView likeUnlikeIcon;
    private RelativeLayout commentLayout;
    /**
     * Only the answer submissions made in showChoices are added here, so cancelCallback can stop
     * them.
     */
    private List<Call> callsList = new ArrayList<>();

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
        // init and updateView dereference these fields, so they must only run after inflation has
        // finished.
        this.caret = findViewById(R.id.module_survey_caret);
        this.questionText = (TextView) findViewById(R.id.module_survey_question);
        this.answersGrid = (GridLayout) findViewById(R.id.module_survey_answer_grid);
        this.answersContainer = (LinearLayout) findViewById(R.id.module_survey_answers_container);
        this.commentsCount = (TextView) findViewById(R.id.txtCommentCount);
        this.likesCount = (TextView) findViewById(R.id.txtLikeCount);
        this.replyButton = findViewById(R.id.btnReply);
        this.likeUnlikeIcon = (ImageView) findViewById(R.id.imgLikeUnlike);
        this.commentLayout = (RelativeLayout) findViewById(R.id.comment_like_layout);
    }

    /**
     * Returns this so a caller can inflate and bind in one expression. Item and permRecord are
     * stored for updateView, and all three arguments are captured by the listeners created here.
     */
    public SurveyModule init(final DashboardItemV2 item, final DashboardPermanentRecord permRecord, final OnFragmentInteractionListener mListener, boolean isDetailsPage) {
        this.item = item;
        this.permRecord = permRecord;
        // The details page hides the caret, clears the card click and exposes a reply button,
        // while the list form sends card and caret taps to onSurveyClicked.
        if (isDetailsPage) {
            caret.setVisibility(GONE);
            commentLayout.setOnClickListener(null);
            replyButton.setVisibility(VISIBLE);
            replyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTopicReplyClicked();
                }
            });
        } else {
            commentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSurveyClicked(item, permRecord);
                }
            });
            caret.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSurveyClicked(item, permRecord);
                }
            });
        }

        questionText.setText(item.getContent());
        // An id present in the map means the user already answered, so the stored index is passed
        // on to be shown in bold.
        if (permRecord.getSurveyModuleIds().containsKey(item.getId())) {
            showAnswers(item, permRecord.getSurveyModuleIds().get(item.getId()));
        } else {
            showChoices(item, permRecord, mListener);
        }

        // The comment count fills a format placeholder in the lbl_comments string resource, while
        // the like count is shown as a bare number.
        commentsCount.setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

        if (item.getExtras().isLiked()) {
            likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
        } else {
            likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
        }

        likeUnlikeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either failure path undoes the optimistic flip below by flipping the current
                // liked state once more and adjusting the count by one the other way.
                Callback<EmptyEntity> likeCallback = new Callback<EmptyEntity>() {
                    @Override
                    public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                        // A successful response leaves the optimistic state alone, and only an
                        // unsuccessful HTTP status reverts it.
                        if (!response.isSuccessful()) {
                            if (item.getExtras().isLiked()) {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                item.getExtras().setLiked(false);
                                item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                mListener.onModuleUpdated();
                            } else {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                item.getExtras().setLiked(true);
                                item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                mListener.onModuleUpdated();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EmptyEntity> call, Throwable t) {
                        if (item.getExtras().isLiked()) {
                            likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                            item.getExtras().setLiked(false);
                            item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                            likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                            mListener.onModuleUpdated();
                        } else {
                            likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                            item.getExtras().setLiked(true);
                            item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                            likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                            mListener.onModuleUpdated();
                        }
                    }
                };

                // The endpoint is chosen from the liked state before the flip at the end of this
                // method, so a liked item sends an unlike request and the reverse.
                if (item.getExtras().isLiked()) {
                    KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.questionnaire.name(),
                            item.getId()).enqueue(likeCallback);
                } else {
                    // The analytics event is sent only when liking, never when unliking.
                    HashMap<String, Object> params = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
                    KaishiApp.TrackerAllMixpanelEvent("Global: Like", params, "Global: Like", params);

                    KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.questionnaire.name(),
                            item.getId()).enqueue(likeCallback);
                }

                // Optimistic update made right after enqueue, for example liked with 5 likes
                // becomes unliked with 4, then the listener is told that the module changed.
                if (item.getExtras().isLiked()) {
                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                    item.getExtras().setLiked(false);
                    item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                    mListener.onModuleUpdated();
                } else {
                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                    item.getExtras().setLiked(true);
                    item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                    mListener.onModuleUpdated();
                }
            }
        });

        return this;
    }

    private void showChoices(final DashboardItemV2 item, final DashboardPermanentRecord permRecord, final OnFragmentInteractionListener mListener) {
        // Clearing first stops rows from an earlier init on this same view from piling up.
        answersGrid.removeAllViews();
        answersGrid.setVisibility(VISIBLE);
        answersContainer.setVisibility(GONE);

        // Two columns unless any choice is longer than 5 characters, so "Yes" and "No" share a row
        // but a single 6-character choice puts every choice in one column.
        answersGrid.setColumnCount(2);
        for (String choice : item.getChoices()) {
            if (choice.length() > 5) {
                answersGrid.setColumnCount(1);
                break;
            }
        }

        for (int i = 0; i < item.getChoices().length; i++) {
            final String choice = item.getChoices()[i];
            ChoiceView choiceView = choiceViewProvider.get(answersGrid).init(choice, ChoiceView.Type.SURVEY);
            // The position in getChoices is the answer sent to the server and later stored in the
            // record.
            final int finalI = i;
            choiceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Call<DashboardItemV2> submitAnswerCall;
                    HashMap<String, Object> params = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
                    // The submission is logged under the comment event name before the request is
                    // made.
                    KaishiApp.TrackerAllMixpanelEvent("Global: Comment", params, "Global: Comment", params);

                    submitAnswerCall = KaishiApp.getApiService().submitAnswer(new AnswerSubmission(item.getId(), finalI));
                    submitAnswerCall.enqueue(new Callback<DashboardItemV2>
                            () {
                        @Override
                        public void onResponse(Call<DashboardItemV2> call, Response<DashboardItemV2> response) {
                            if (response.isSuccessful()) {
                                HashMap<String, Object> params = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
                                KaishiApp.TrackerAllMixpanelEvent("Global: Comment: Success", params, "Global: Comment: Success", params);

                                // The chosen index is only recorded after a successful response,
                                // and the record is persisted through Global. The choices and
                                // result are copied from the response body into the captured item.
                                permRecord.getSurveyModuleIds().put(item.getId(), finalI);
                                Global.setDashboardPermanentRecord(permRecord);
                                item.setChoices(response.body().getChoices());
                                item.setResult(response.body().getResult());
                                if (mListener != null) {
                                    mListener.onModuleUpdated();
                                }
                                showAnswers(item, permRecord.getSurveyModuleIds().get(item.getId()));
                            } else {
                                ApiGateway.handleError(getContext(), response.raw(), R.string.error_submitting_answer);
                            }
                        }

                        @Override
                        public void onFailure(Call<DashboardItemV2> call, Throwable t) {
                            // A cancelled call also ends in onFailure, so checking isCanceled
                            // keeps a deliberate cancel from reaching the error handler.
                            if (!submitAnswerCall.isCanceled()) {
                                ApiGateway.handleFailure(getContext(), t, R.string.error_submitting_answer);
                            }
                        }
                    });
                    // Kept so the request can be cancelled; onFailure then skips the error message
                    // for a cancelled call.
                    callsList.add(submitAnswerCall);
                    if (mListener != null) {
                        // Called as soon as the choice is tapped, before any response arrives.
                        mListener.onSurveyAnswered();
                    }
                }
            });
            answersGrid.addView(choiceView);
        }
    }

    /**
     * Turns the result counts into percentages of their total and adds one AnswerView per choice,
     * bolding the row at answerIndex.
     */
    private void showAnswers(DashboardItemV2 item, final int answerIndex) {
        answersContainer.removeAllViews();
        answersContainer.setVisibility(VISIBLE);
        answersGrid.setVisibility(GONE);

        List<Answer> answers = new ArrayList<>();
        int sum = 0;
        for (int count : item.getResult()) {
            sum += count;
        }
        // With no votes the divisor becomes 1, so every percentage is 0 rather than a division by
        // zero.
        if (sum == 0) {
            sum = 1;
        }
        for (int i = 0; i < item.getChoices().length; i++) {
            // Result counts are paired with choices by position, so result must have at least as
            // many entries as choices; counts 3 and 1 give 75.0 and 25.0.
            answers.add(new Answer(item.getChoices()[i], (((double) item.getResult()[i]) / sum) * 100));
        }

        for (int i = 0; i < answers.size(); i++) {
            AnswerView answerView = answerViewProvider.get(answersContainer);
            // setBold is applied to the Answer before it is handed to init, which marks only the
            // row the user picked.
            answerView.init(answers.get(i).setBold(answerIndex == i), AnswerView.Type.SURVEY);
            answersContainer.addView(answerView);
        }
    }

    /**
     * Refreshes the answers, counts and like icon from the current item and record.
     */
    public void updateView() {
        // Unanswered surveys keep their current choice grid, and only answered ones are rebuilt as
        // results.
        if (permRecord.getSurveyModuleIds().containsKey(item.getId())) {
            showAnswers(item, permRecord.getSurveyModuleIds().get(item.getId()));
        }

        commentsCount.setText(getContext().getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

        if (item.getExtras().isLiked()) {
            likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
        } else {
            likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
        }
    }

    /**
     * Cancels every call in callsList; calls that have already completed stay in the list.
     */
    public void cancelCallback()
    {
        for (Call call : callsList)
        {
            call.cancel();
        }
    }

    /**
     * Returns the highest percent in the list, or 0 for an empty list.
     */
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
     * Ties this view type to the module_survey layout through NomalViewProvider's constructor.
     */
    public static class Provider extends NomalViewProvider<SurveyModule> {

        public Provider() {
            super(R.layout.module_survey);
        }
    }
}
