/*
 * Gives each listener callback shown here an empty body, so a module used outside the dashboard
 * can pass an anonymous subclass that overrides only the events it handles; any event it does not
 * override is dropped without effect.
 */
package com.solvonor.xinkaishi.activity.base.view.listener;

import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;

/**
 * OnFragmentInteractionListener that ignores every event, for a module shown outside the
 * dashboard; callers override the few events they care about.
 */
public abstract class OnFragmentInteractionListenerImpl implements OnFragmentInteractionListener {

    @Override
    public void onModuleClicked(DashboardItemV2 item) {
    }

    @Override
    public void onModuleUpdated() {
    }

    @Override
    public void refreshDashboardView() {
    }

    @Override
    public void onAdviceClicked(DashboardItemV2 item) {
    }

    @Override
    public void onAdviceListItemUpdated(DashboardItemV2 item) {
    }

    @Override
    public void showAdviceList() {
    }

    /**
     * showComments is ignored here as well; a subclass that opens recipes decides whether to jump
     * to the comments.
     */
    @Override
    public void onRecipeClicked(Recipe recipe, boolean showComments) {
    }

    @Override
    public void onJournalPromptClicked() {
    }

    /**
     * Both arguments are ignored, and either may be null as far as this no-op is concerned.
     */
    @Override
    public void onQuestionnaireClicked(DashboardItemV2 item, DashboardPermanentRecord permanentRecord) {
    }

    @Override
    public void onQuestionnaireAnswered() {
    }

    @Override
    public void onSurveyClicked(DashboardItemV2 item, DashboardPermanentRecord permanentRecord) {
    }

    @Override
    public void onSurveyAnswered() {
    }

    /**
     * Each comment, reply and inbox event below is also swallowed unless overridden.
     */
    @Override
    public void onTopicReplyClicked() {
    }

    @Override
    public void onCommentReplyClicked(ModuleComment comment) {
    }

    @Override
    public void onCommentDeleted(ModuleComment comment) {
    }

    @Override
    public void onReplyDeleted(ModuleComment reply) {
    }

    @Override
    public void onInboxClicked() {
    }

    @Override
    public void onCommunityThreadClicked(CommunityThread thread) {
    }
}
