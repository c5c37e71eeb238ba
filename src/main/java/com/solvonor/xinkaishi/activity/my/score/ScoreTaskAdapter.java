/*
 * Adapter for the score task list: it keeps only tasks marked for display, shows each task's name
 * with its finished and total counts, its points per completion and a status, and on tap sends the
 * user to the screen where the task can be done. The owning ScoreTaskFragment is held so
 * profile-related tasks can be started for a result delivered back to it.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.activity.journal.JournalActivity;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileInviteActivity;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.score.ScoreRuleIncreaseType;
import com.solvonor.xinkaishi.bean.score.UserScoreSummary;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreTaskAdapter extends KaishiRecyclerAdapter<UserScoreSummary> {

  /**
   * Used to start profile screens for a result, so the result returns to this fragment rather than
   * to the activity.
   */
  ScoreTaskFragment fragment;

  /**
   * Takes the given list as the adapter's data directly, without filtering; only addAll and
   * replaceAll apply listFilter.
   */
  public ScoreTaskAdapter(List<UserScoreSummary> dataSet, ScoreTaskFragment fragment) {
    super();
    this.dataSet = dataSet;
    this.fragment = fragment;
  }

  /**
   * Rows given to this adapter later arrive through addAll or replaceAll, which filter them.
   */
  public ScoreTaskAdapter(ScoreTaskFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ViewHolder) holder).init(dataSet.get(position));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext())
      .inflate(R.layout.listitem_score_task, parent, false),
      parent.getContext());
  }

  /**
   * Both bulk-update methods filter first, so tasks whose isScoreDisplay is false never reach the
   * list through them.
   */
  @Override
  public void addAll(List<UserScoreSummary> newItems) {
    super.addAll(listFilter(newItems));
  }

  @Override
  public void replaceAll(List<UserScoreSummary> newItems) {
    super.replaceAll(listFilter(newItems));
  }

  /**
   * Returns a new list of the items whose isScoreDisplay is true, in their original order; an
   * empty input gives an empty list.
   */
  private List<UserScoreSummary> listFilter(List<UserScoreSummary> items) {
    List<UserScoreSummary> filterItems = new ArrayList<>();
    for (UserScoreSummary item : items) {
      if (item.isScoreDisplay()) {
        filterItems.add(item);
      }
    }
    return filterItems;
  }

  private class ViewHolder extends RecyclerView.ViewHolder {
    private final Context context;

    private final RelativeLayout mContainer;
    private final TextView taskTitle;
    private final TextView taskEachscore;
    private final TextView taskFinish;

    public ViewHolder(View view, Context context) {
      super(view);

      this.context = context;

      taskTitle = (TextView) view.findViewById(R.id.task_title);
      taskEachscore = (TextView) view.findViewById(R.id.task_eachscore);
      taskFinish = (TextView) view.findViewById(R.id.task_finish);

      mContainer = (RelativeLayout) view.findViewById(R.id.mContainer);
    }

    /**
     * Fills one row. Counts are whole-number divisions by the points per completion: max 50,
     * earned 30 and each 10 give 3 finished of 5. If a division throws, as when each score is
     * zero, both counts stay 0 and the title still shows. A null task leaves the reused row as it
     * was last bound.
     */
    private void init(final UserScoreSummary task) {
      if (task != null) {
        int total = 0;
        int finished = 0;
        try {
          total = task.getMaxScore() / task.getEachScore();
          finished = task.getTotalScore() / task.getEachScore();
        } catch (Exception e) {
          e.printStackTrace();
        }
        taskTitle.setText(context.getString(R.string.fragment_score_task_title, task.scoreRuleName, finished, total));

        // Non-negative points get a leading plus sign, so 5 shows "+5"; negative values already
        // carry their minus sign.
        if (task.getEachScore() >= 0) {
          taskEachscore.setText("+" + task.getEachScore());
        } else {
          taskEachscore.setText(String.valueOf(task.getEachScore()));
        }

        // A task counts as done only when earned equals max exactly. Done rows lose their click
        // listener, since rows are reused and may carry one from an earlier bind.
        if (task.getMaxScore() == task.getTotalScore()) {
          taskFinish.setText(R.string.already_done);
          mContainer.setOnClickListener(null);
          taskFinish.setTextColor(context.getResources().getColor(R.color.default_divider_color));
        } else {
          // Consecutive sign-in tasks show as in progress and are not clickable.
          if (task.getScoreRuleType() == ScoreRuleIncreaseType.ContinuitySignIn) {
            taskFinish.setText(R.string.doing);
            mContainer.setOnClickListener(null);
          } else {
            taskFinish.setText(R.string.todo);
            // Throttled listener; the tap handling lives in click.
            mContainer.setOnClickListener(new ThrottleClickListener() {
              @Override
              public void click(View v) {
                if (task.getScoreRuleType() != null) {
                  switch (task.getScoreRuleType()) {
                    case AddHeadPortrait:
                      // All five profile-editing tasks open the profile detail screen through the
                      // fragment with the same request code, so the result comes back to
                      // ScoreTaskFragment.
                      fragment.startActivityForResult(new Intent(context, ProfileDetailActivity.class), 1500);
                      break;
                    case BindingPhone:
                      fragment.startActivityForResult(new Intent(context, ProfileDetailActivity.class), 1500);
                      break;
                    case SetBirthday:
                      fragment.startActivityForResult(new Intent(context, ProfileDetailActivity.class), 1500);
                      break;
                    case SetNickName:
                      fragment.startActivityForResult(new Intent(context, ProfileDetailActivity.class), 1500);
                      break;
                    case SetPassword:
                      fragment.startActivityForResult(new Intent(context, ProfileDetailActivity.class), 1500);
                      break;
                    case SignIn:
                      // Sign-in opens the score activity from the row's context, without waiting
                      // for a result.
                      Intent intent = new Intent(context, ScoreActivity.class);
                      context.startActivity(intent);
                      break;
                    case AddHeartbeat:
                      Intent intentHeartbeat = new Intent(context, HeartbeatActivity.class);
                      context.startActivity(intentHeartbeat);
                      break;
                    case AddJournalbeat:
                      Intent intentJournal = new Intent(context, JournalActivity.class);
                      context.startActivity(intentJournal);
                      break;
                    case AddFetalMovement:
                      Intent intentTracker = new Intent(context, KicktrackerActivity.class);
                      context.startActivity(intentTracker);
                      break;
                    case HealthyCheck:
                      ActionItem actionItemHealthy = new ActionItem();
                      // Today's date in yyyy/MM/dd form is stored as the day the health check was
                      // used, under the born or pregnancy setting depending on whether the baby is
                      // born, and the matching action type is then handled.
                      String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
                      if (UserDomain.getBabyIsBorn()) {
                        actionItemHealthy.setType(ActionTypeEnum.BornHealthyCheck);
                        Global.setBornHealthyCheckUsed(today);
                      } else {
                        actionItemHealthy.setType(ActionTypeEnum.PregnancyHealthyCheck);
                        Global.setPregnancyHealthyCheckUsed(today);
                      }
                      new ActionDomain().handleAction(context, actionItemHealthy);
                      break;
                    // Articles, replies and friends all route to the community action.
                    case AddArticle:
                    case AddReply:
                      ActionItem actionItem = new ActionItem();
                      actionItem.setType(ActionTypeEnum.Community);
                      new ActionDomain().handleAction(context, actionItem);
                      break;
                    case AddFriend:
                      ActionItem actionItemFriend = new ActionItem();
                      actionItemFriend.setType(ActionTypeEnum.Community);
                      new ActionDomain().handleAction(context, actionItemFriend);
                      break;
                    case Invite:
                      Intent inviteIntent = new Intent(context, ProfileInviteActivity.class);
                      context.startActivity(inviteIntent);
                      break;
                    case Walk:
                      Intent pedometerIntent = new Intent(context, BandActivity.class);
                      context.startActivity(pedometerIntent);
                      break;
                    // An Unknown type and a null type both show a prompt to use the latest
                    // version.
                    case Unknown:
                      ToastUtil.showLong(context, R.string.use_latest_version);
                      break;
                  }
                } else {
                  ToastUtil.showLong(context, R.string.use_latest_version);
                }
              }
            });
          }
          // Pink text marks every task not yet done, including the in-progress sign-in row; done
          // rows get the divider color instead.
          taskFinish.setTextColor(context.getResources().getColor(R.color.default_theme_pink));
        }
      }
    }
  }

}
