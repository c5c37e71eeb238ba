package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.bean.AnswerSubmission;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;

/**
 * The poll of a community thread, drawn like a questionnaire card. A vote is sent with the
 * thread's id as postId (the thread screen sets the questionnaire's id to the thread id), and the
 * card has no like/comment row, caret or "correct answer" text, since the thread itself carries
 * those.
 */
public class InvestigationModule extends QuestionnaireModule {

    public InvestigationModule(Context context) {
        super(context);
    }

    public InvestigationModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvestigationModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the card as part of a thread, so votes are tracked as thread replies.
     */
    public void setCommunityThreadInfo(CommunityThreadDetails communityThreadDetails) {
        // Passing null switches thread mode off again, since the flag follows the null check.
        this.communityThreadDetails = communityThreadDetails;
        this.isForCommunity = communityThreadDetails != null;
    }

    @Override
    public InvestigationModule init(DashboardItemV2 item, boolean clickable, OnClickListener onEdit, OnClickListener onDelete) {
        // Overridden only to return InvestigationModule, so callers can chain calls specific to
        // this class.
        super.init(item, clickable, onEdit, onDelete);
        return this;
    }

    @Override
    public AnswerSubmission getAnswerSubmission(DashboardItemV2 item, int index) {
        // Only the chosen index and the item's id are sent. For a poll this id is the thread's id.
        return new AnswerSubmission(index, item.getId());
    }

    @Override
    protected ChoiceView.Type getChoiceType() {
        return ChoiceView.Type.INVESTIGATION;
    }

    @Override
    protected AnswerView.Type getAnswerType() {
        return AnswerView.Type.INVESTIGATION;
    }

    /**
     * A poll has no right answer and lives inside a thread, so the explanation, the caret and the
     * module's own like/comment row are hidden; runs after every redraw.
     */
    @Override
    public void hiddeView() {
        // All four views come from the parent's fields. module_investigation must therefore define
        // them too.
        caret.setVisibility(View.GONE);
        answersExplanation.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        replyButton.setVisibility(View.GONE);
    }

    public static class Provider extends NomalViewProvider<InvestigationModule> {
        public Provider() {
            // Uses module_investigation, not the questionnaire layout.
            super(R.layout.module_investigation);
        }
    }
}
