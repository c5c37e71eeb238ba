package com.solvonor.xinkaishi.activity.base.view.listener;

import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;

/**
 * Host of the dashboard modules and module pages: the events a module, its comments and replies
 * send up to the screen that holds them.
 */
public interface OnFragmentInteractionListener {

    /**
     * An implementer must provide every method here, even for events its screen never receives.
     */
    void onModuleClicked(DashboardItemV2 item);

    void onModuleUpdated();

    void refreshDashboardView();

    void onAdviceClicked(DashboardItemV2 item);

    void onAdviceListItemUpdated(DashboardItemV2 item);

    void showAdviceList();

    void onRecipeClicked(Recipe recipe, boolean showComments);

    void onJournalPromptClicked();

    void onQuestionnaireClicked(DashboardItemV2 item, DashboardPermanentRecord permanentRecord);

    void onQuestionnaireAnswered();

    void onSurveyClicked(DashboardItemV2 item, DashboardPermanentRecord permanentRecord);

    void onSurveyAnswered();

    void onTopicReplyClicked();

    void onCommentReplyClicked(ModuleComment comment);

    /**
     * Comments and replies are both ModuleComment. These two methods tell the host which kind was
     * deleted.
     */
    void onCommentDeleted(ModuleComment comment);

    void onReplyDeleted(ModuleComment reply);

    void onInboxClicked();

    void onCommunityThreadClicked(CommunityThread thread);
}
