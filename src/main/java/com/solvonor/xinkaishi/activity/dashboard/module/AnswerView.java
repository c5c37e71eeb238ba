/*
 * A survey answer row. After inflation it caches the highlight bar and the label. init colours the
 * bar from the Type, writes the percentage with two decimals followed by the answer text, sizes
 * the bar to that share of a fixed width, and bolds the text when the answer is marked bold.
 * Provider supplies the module_answer layout.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.bean.dashboard.Answer;
import com.solvonor.xinkaishi.util.DisplayUtil;

import java.text.DecimalFormat;

public class AnswerView extends LinearLayout {

  /**
   * The bar width in dp that stands for 100 percent; init converts it to pixels.
   */
  private static final int SURVEY_WIDTH = 133;
  private View highlight;
  private TextView optionText;
  private DisplayUtil displayUtil;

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
    displayUtil = new DisplayUtil(getContext());
  }

  public AnswerView init(Answer data, Type type) {


    highlight.setBackgroundResource(type.getColorId());
    // %% prints a literal percent sign, so percent 42.5 with text "Yes" reads "42.50% Yes".
    optionText.setText(String.format("%s%% %s", new DecimalFormat("#0.00").format(data.getPercent()), data.getText()));
    ViewGroup.LayoutParams lp = highlight.getLayoutParams();
    // bar width is proportional to the answer's percentage
    lp.width = (int) (displayUtil.dpToPixel(SURVEY_WIDTH) * data.getPercent() / 100.0);
    highlight.setLayoutParams(lp);

    if (data.isBold()) {
      optionText.setTypeface(optionText.getTypeface(), Typeface.BOLD);
    }

    return this;
  }

  public static class Provider extends NomalViewProvider<AnswerView> {
    public Provider() {
      super(R.layout.module_answer);
    }
  }

  /**
   * Each constant holds a resource id that is passed to setBackgroundResource. INVESTIGATION holds
   * a drawable; the others hold colors.
   */
  public enum Type {
    SURVEY(R.color.dashboard_survey), QUESTIONNAIRE(R.color.dashboard_questionnaire),
    INVESTIGATION(R.drawable.button_bg_survey);

    private int colorId;

    Type(int colorId) {
      this.colorId = colorId;
    }

    public int getColorId() {
      return colorId;
    }
  }

}
