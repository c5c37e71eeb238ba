/*
 * A result row for a survey or questionnaire: it shows an answer's percentage and text, and a
 * highlight bar whose width is that percentage of a fixed width. Provider inflates the row through
 * injection, which also fills displayUtil, and init() needs that field to size the bar.
 */
package com.solvonor.xinkaishi.view.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.dashboard.Answer;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.view.ViewProvider;

import java.text.DecimalFormat;

@ProvidedBy(AnswerView.Provider.class)
public class AnswerView extends LinearLayout {
    private TextView optionText;
    private View highlight;
    /**
     * Full width of the highlight bar in dp, reached at 100 percent.
     */
    private static final int SURVEY_WIDTH = 133;

    public AnswerView(Context context) {
        super(context);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        highlight = findViewById(R.id.answer_percent_highlight);
        optionText = (TextView) findViewById(R.id.answer_text);
    }

    public AnswerView init(Answer answer, Type type) {
        highlight.setBackgroundResource(type.getColorId());
        // Example: percent 42.5 and text Yes give "42.50% Yes"; the doubled percent sign in the
        // format prints one literal percent sign.
        optionText.setText(String.format("%s%% %s", new DecimalFormat("#0.00").format(answer.getPercent()), answer.getText()));
        ViewGroup.LayoutParams layoutParams = highlight.getLayoutParams();
        // The bar width is 133 dp in pixels times percent over 100, truncated to int. Where 133 dp
        // is 399 px, 50 percent gives 199.
        layoutParams.width = (int) (displayUtil.dpToPixel(SURVEY_WIDTH) * answer.getPercent() / 100d);
        highlight.setLayoutParams(layoutParams);
        // Bold marks the answer the user chose, as QuestionnaireModule sets it.
        if (answer.isBold()) {
            optionText.setTypeface(optionText.getTypeface(), Typeface.BOLD);
        }

        return this;
    }

    /**
     * Picks the highlight colour resource for each kind of module.
     */
    public enum Type {
        SURVEY(R.color.dashboard_survey),
        QUESTIONNAIRE(R.color.dashboard_questionnaire);

        private int colorId;

        Type(int colorId) {
            this.colorId = colorId;
        }

        public int getColorId() {
            return colorId;
        }
    }

    public static class Provider extends ViewProvider<AnswerView> {
        @Inject
        public Provider(LayoutInflaterWithInjection<AnswerView> inflater) {
            super(R.layout.module_answer, inflater);
        }
    }

    @Inject
    DisplayUtil displayUtil;
}
