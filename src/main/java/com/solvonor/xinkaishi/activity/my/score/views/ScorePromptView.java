/*
 * A linear layout that is inflated from view_score_prompt by its Provider and shows a content text
 * with a title. onFinishInflate looks up the child views, so init works only after inflation.
 */
package com.solvonor.xinkaishi.activity.my.score.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;

public class ScorePromptView extends LinearLayout {
    private View container;
    private TextView title;
    private TextView contentView;

    public ScorePromptView(Context context) {
        super(context);
    }

    public ScorePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScorePromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.score_prompt_container);
        title = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
    }

    /**
     * A null title falls back to the reward_notification string, so the title is never left with
     * stale text from earlier use.
     */
    public void init(String text, String titleStr) {
        contentView.setText(text);
        if (titleStr != null) {
            title.setText(titleStr);
        } else {
            title.setText(R.string.reward_notification);
        }
    }

    /**
     * Passes the view_score_prompt layout resource to NomalViewProvider.
     */
    public static class Provider extends NomalViewProvider<ScorePromptView> {
        public Provider() {
            super(R.layout.view_score_prompt);
        }
    }
}
