/*
 * Shows one multiple-choice question as a dashboard card, lets the user pick a choice, submits it,
 * and then replaces the choice grid with a percentage for each choice plus the correct-answer
 * explanation. onFinishInflate binds the child views, so init must run on an inflated instance.
 * init stores the item and the permanent record that updateView reads later. The record's map from
 * item id to chosen index decides whether results or choices are drawn. Likes flip locally at once
 * and flip again if the request fails. Answer submissions are kept so cancelCallback can stop
 * them.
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
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.AnswerSubmission;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.dashboard.Answer;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A RelativeLayout whose children come from the module_questionnaire layout; all rendering goes
 * through init, showChoices and showAnswers.
 */
public class QuestionnaireModule extends RelativeLayout {
  AnswerView.Provider answerViewProvider = new AnswerView.Provider();
  ChoiceView.Provider choiceViewProvider = new ChoiceView.Provider();
  /**
   * Holds only the answer-submission calls made from choice clicks, not the like calls;
   * cancelCallback cancels every call in it.
   */
  List<Call> callsList = new ArrayList<>();

  View caret;
  ImageView questionEdit;
  ImageView questionDelete;
  TextView questionTitleText;
  TextView questionText;

  GridLayout answersGrid;
  LinearLayout answersContainer;
  TextView answersExplanation;

  RelativeLayout commentLayout;
  TextView commentsCount;
  TextView likesCount;
  View replyButton;
  ImageView likeUnlikeIcon;

  /**
   * Set by init and read again by updateView and the like and choice callbacks, so updateView
   * needs init to have run first.
   */
  private DashboardItemV2 item;
  private DashboardPermanentRecord permRecord;

  /**
   * When false, showChoices attaches no click listener to the choice views, so the card is
   * display-only; only the four-argument init changes it.
   */
  private boolean itemClickable = true;
  /**
   * Not assigned within this class. When true, a choice click is tracked as a thread reply with
   * communityThreadDetails, and the success event is not sent.
   */
  protected boolean isForCommunity;
  protected CommunityThreadDetails communityThreadDetails;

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
    // findViewById lookups need the inflated children, so every view field stays null until this
    // runs.
    super.onFinishInflate();

    caret = this.findViewById(R.id.module_questionnaire_caret);
    questionTitleText = (TextView) this.findViewById(R.id.module_questionnaire_icon_title);
    questionText = (TextView) this.findViewById(R.id.module_questionnaire_question);
    answersGrid = (GridLayout) this.findViewById(R.id.module_questionnaire_answer_grid);
    answersContainer = (LinearLayout) this.findViewById(R.id.module_questionnaire_answers_container);
    answersExplanation = (TextView) this.findViewById(R.id.module_questionnaire_answer_explanation);
    commentsCount = (TextView) this.findViewById(R.id.txtCommentCount);
    likesCount = (TextView) this.findViewById(R.id.txtLikeCount);
    replyButton = this.findViewById(R.id.btnReply);
    likeUnlikeIcon = (ImageView) this.findViewById(R.id.imgLikeUnlike);
    questionEdit = (ImageView) this.findViewById(R.id.module_questionnaire_question_edit);
    questionDelete = (ImageView) this.findViewById(R.id.module_questionnaire_question_delete);
    commentLayout = (RelativeLayout) this.findViewById(R.id.comment_like_layout);
  }

  /**
   * Display-only mode shows the edit and delete icons wired to the given listeners. It then
   * delegates with a freshly built record, a null listener and the list-view branch, so the
   * installed click handlers stop at their null check.
   */
  public QuestionnaireModule init(final DashboardItemV2 item, boolean clickable, OnClickListener onEdit, OnClickListener onDelete) {
    itemClickable = clickable;
    if(!clickable){
      questionEdit.setVisibility(View.VISIBLE);
      questionEdit.setOnClickListener(onEdit);
      questionDelete.setVisibility(View.VISIBLE);
      questionDelete.setOnClickListener(onDelete);
    }

    init(item, new DashboardPermanentRecord(), null, false);
    return this;
  }

  public QuestionnaireModule init(final DashboardItemV2 item, final DashboardPermanentRecord permRecord, final OnFragmentInteractionListener mListener, boolean notFromListView) {
    this.item = item;
    this.permRecord = permRecord;
    // Outside a list the caret is hidden and the comment row stops opening the detail; a reply
    // button calls onTopicReplyClicked instead.
    if (notFromListView){
        caret.setVisibility(GONE);
        commentLayout.setOnClickListener(null);
        replyButton.setVisibility(VISIBLE);
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onTopicReplyClicked();
            }
        });
    } else {
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onQuestionnaireClicked(item, permRecord);
            }
        });

        caret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onQuestionnaireClicked(item, permRecord);
            }
        });
    }

    questionText.setText(item.getContent());

    // Results are drawn only when this item has a saved choice index and non-empty result counts;
    // otherwise the choices are drawn, even if an answer was recorded.
    if (permRecord.getQuestionnaireModuleIds().containsKey(item.getId()) && item.getResult() != null && item.getResult().length > 0) {
      showAnswers(item, permRecord.getQuestionnaireModuleIds().get(item.getId()));
    } else {
      showChoices(item, permRecord, mListener);
    }

    // The comment count fills the lbl_comments format string; the like count is shown as a bare
    // number.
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

        // Runs after the local flip below has already happened, so flipping again here restores
        // the earlier state. For example, unliked with 3 likes becomes liked with 4 on click, then
        // back to unliked with 3 if the request fails or returns a non-2xx status.
        Callback<EmptyEntity> likeCallback = new Callback<EmptyEntity>() {
          @Override
          public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
            if (!response.isSuccessful()) {
              // local hardcoded update as api call failed
              if (item.getExtras().isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                item.getExtras().setLiked(false);
                item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                if (mListener != null) mListener.onModuleUpdated();
              } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                item.getExtras().setLiked(true);
                item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                if (mListener != null) mListener.onModuleUpdated();
              }
            }
          }

          @Override
          public void onFailure(Call<EmptyEntity> call, Throwable t) {
            // local hardcoded update as api call failed
            if (item.getExtras().isLiked()) {
              likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
              item.getExtras().setLiked(false);
              item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
              likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
              if (mListener != null) mListener.onModuleUpdated();
            } else {
              likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
              item.getExtras().setLiked(true);
              item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
              likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
              if (mListener != null) mListener.onModuleUpdated();
            }
          }
        };

        // The endpoint is chosen from the state before the local flip, so this must come before
        // the block that toggles isLiked.
        if (item.getExtras().isLiked()) {
          KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.questionnaire.name(), item.getId()).enqueue(likeCallback);
        } else {
          HashMap<String, Object> mParam = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
          KaishiApp.TrackerAllMixpanelEvent("Global: Like", mParam, "Global: Like", mParam);
          KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.questionnaire.name(), item.getId()).enqueue(likeCallback);
        }

        // local hardcoded update
        if (item.getExtras().isLiked()) {
          likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
          item.getExtras().setLiked(false);
          item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
          likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
          if (mListener != null) mListener.onModuleUpdated();
        } else {
          likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
          item.getExtras().setLiked(true);
          item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
          likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
          if (mListener != null) mListener.onModuleUpdated();
        }
      }
    });

    // Overridable hook run at the end of every init; the base class does nothing here.
    hiddeView();
    return this;
  }

  private void showChoices(final DashboardItemV2 item, final DashboardPermanentRecord permRecord, final OnFragmentInteractionListener mListener) {
    // Clears both containers first, so calling init again on a reused view never duplicates choice
    // views.
    answersContainer.removeAllViews();
    answersContainer.setVisibility(GONE);
    answersExplanation.setVisibility(GONE);
    answersGrid.setVisibility(VISIBLE);
    answersGrid.removeAllViews();
    // Two columns by default, but one when any choice is longer than 5 characters. For example,
    // ["Yes","No"] gets 2 columns, while ["Yes","Sometimes"] gets 1.
    answersGrid.setColumnCount(2);
    for (String choice : item.getChoices()) {
      if (choice.length() > 5) {
        answersGrid.setColumnCount(1);
        break;
      }
    }

    for (int i = 0; i < item.getChoices().length; i++) {
      String choice = item.getChoices()[i];
      // Each ChoiceView comes from the provider, styled by the overridable getChoiceType.
      final ChoiceView choiceView = choiceViewProvider.get(answersGrid).init(choice, getChoiceType());
      // Captured so the click handler submits the position of this choice in the choices array.
      final int finalI = i;
      if (itemClickable) {
        choiceView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {

            if (isForCommunity) {
              KaishiApp.trackUserDomain.trackThreadReply(communityThreadDetails);
            } else {
              HashMap<String, Object> mParam = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
              KaishiApp.TrackerAllMixpanelEvent("Global: Comment", mParam, "Global: Comment", mParam);
            }

            // submit is public and overridable, so a subclass can send the answer to a different
            // endpoint.
            final Call<DashboardItemV2> submitAnswerCall = submit(item, finalI);
            submitAnswerCall.enqueue(new Callback<DashboardItemV2>() {
              @Override
              public void onResponse(Call<DashboardItemV2> call, Response<DashboardItemV2> response) {
                if (response.isSuccessful()) {
                  if (item.getChoices().length > 0) {
                    if (!isForCommunity) {
                      HashMap<String, Object> mParam = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", item.getCategory()));
                      KaishiApp.TrackerAllMixpanelEvent("Global: Comment: Success", mParam, "Global: Comment: Success", mParam);
                    }
                    // The chosen index is stored and persisted before showAnswers, so a later init
                    // or updateView for this item shows the results instead of the choices again.
                    permRecord.getQuestionnaireModuleIds().put(item.getId(), finalI);
                    Global.setDashboardPermanentRecord(permRecord);
                    DashboardItemV2 responseItem = response.body();
                    // this.item and the captured item are the same object when called from init,
                    // so showAnswers below sees the server's choices and counts.
                    QuestionnaireModule.this.item.setChoices(responseItem.getChoices());
                    QuestionnaireModule.this.item.setResult(responseItem.getResult());
                    if (mListener != null) {
                      mListener.onModuleUpdated();
                    }
                    showAnswers(item, finalI);
                    if (getContext() instanceof KaishiActivity) {
                      KaishiActivity activity = (KaishiActivity) getContext();
                      // The score prompt appears only when the hosting context is a
                      // KaishiActivity.
                      activity.showScorePrompt(responseItem.getUserScoreDetail(), null);
                    }
                  }
                } else {
                  ApiGateway.handleError(getContext(), response.raw(), R.string.error_submitting_answer);
                }
              }

              @Override
              public void onFailure(Call<DashboardItemV2> call, Throwable t) {
                // A call stopped by cancelCallback also ends here; the check keeps that from
                // showing an error message.
                if (!submitAnswerCall.isCanceled()) {
                  ApiGateway.handleFailure(getContext(), t, R.string.error_submitting_answer);
                }
              }
            });
            callsList.add(submitAnswerCall);
            if (mListener != null) {
              // Fires right after the request is queued, before any response, so it cannot tell
              // whether the submission succeeded.
              mListener.onQuestionnaireAnswered();
            }
          }
        });

      }
      answersGrid.addView(choiceView);
    }
  }

  /**
   * Overridable so subclasses can draw choices in another style.
   */
  protected ChoiceView.Type getChoiceType() {
    return ChoiceView.Type.QUESTIONNAIRE;
  }

  /**
   * Pairs the item id with the zero-based choice index; submit sends this body.
   */
  public AnswerSubmission getAnswerSubmission(DashboardItemV2 item, int index) {
    return new AnswerSubmission(item.getId(), index);
  }

  public Call<DashboardItemV2> submit(DashboardItemV2 item, int index) {
    return KaishiApp.getApiService().submitAnswer(getAnswerSubmission(item, index));
  }

  // Does nothing by default.
  public void hiddeView(){
  }


  /**
   * Turns raw vote counts into percentages of their total. For example, results [1,3] give a sum
   * of 4, so 25.0 and 75.0. results must have at least as many entries as choices, since each
   * choice reads its own index.
   */
  private void showAnswers(DashboardItemV2 item, int answerIndex) {
    answersContainer.removeAllViews();
    answersContainer.setVisibility(VISIBLE);
    answersGrid.setVisibility(GONE);

    List<Answer> answers = new ArrayList<>();

    int sum = 0;
    for (int count : item.getResult()) {
      sum += count;
    }
    // To avoid division by zero
    if (sum == 0) {
      // With all counts zero every choice shows 0.0 instead of NaN.
      sum = 1;
    }
    for (int i = 0; i < item.getChoices().length; i++) {
      answers.add(new Answer(item.getChoices()[i], (double) item.getResult()[i] / sum * 100.0));
    }
    for (int i = 0; i < answers.size(); i++) {
      AnswerView answerView = answerViewProvider.get(answersContainer);
      // Only the row at the user's saved index is drawn bold.
      answerView.init(answers.get(i).setBold(answerIndex == i), getAnswerType());
      answersContainer.addView(answerView);
    }

    answersExplanation.setVisibility(VISIBLE);
    // Runs after the explanation is made visible, so an override can still hide or change it.
    hiddeView();
    // Joins the text of the choice at getRightAnswer with the explanation, using one space between
    // them.
    answersExplanation.setText(StringUtil.join(" ",
        getContext().getString(R.string.correct_answer, item.getChoices()[item.getRightAnswer()]),
        item.getExplanation()));
  }

  protected AnswerView.Type getAnswerType() {
    return AnswerView.Type.QUESTIONNAIRE;
  }

  /**
   * Refreshes counts, like state and, if an answer is recorded, the results. It never switches
   * back to the choice grid.
   */
  public void updateView(){
    if(permRecord.getQuestionnaireModuleIds().containsKey(item.getId()) && item.getResult() != null && item.getResult().length > 0){
      showAnswers(item, permRecord.getQuestionnaireModuleIds().get(item.getId()));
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
   * Cancelled calls reach onFailure, where the isCanceled check suppresses the error.
   */
  public void cancelCallback() {
    for (Call call : callsList) {
      call.cancel();
    }
  }

  /**
   * Returns the highest percent, or 0 for an empty list or when no percent is above zero.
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
   * Passes the module_questionnaire layout id to NomalViewProvider.
   */
  public static class Provider extends NomalViewProvider<QuestionnaireModule> {
    public Provider() {
      super(R.layout.module_questionnaire);
    }
  }
}
