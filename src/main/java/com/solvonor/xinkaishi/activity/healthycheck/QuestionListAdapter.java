/*
 * Drives a RecyclerView health-check questionnaire, turning each QuestionsViewObject into a
 * subtitle, a chart, a numeric input or a yes/no question whose chosen side can expand into
 * selectable sub-options. Every choice is recorded as a HealthyDetail in the shared answers set,
 * built by getHealthyDetail from category, questionnaire and option ids. Selection state is also
 * kept on the option beans' selected.raw flags, so rebinding a recycled row can replay earlier
 * choices. Numeric inputs open a RulerFragment, and the picked value comes back through
 * updateSelectValue, which relies on tmpText and its tag being set by the last input click.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.healthycheck.views.HealthyCheckChart;
import com.solvonor.xinkaishi.activity.healthycheck.views.QuestionsViewObject;
import com.solvonor.xinkaishi.activity.healthycheck.views.ViewType;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDetail;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyOptionBean;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyQuesBean;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class QuestionListAdapter extends KaishiRecyclerAdapter<QuestionsViewObject>{
    /**
     * Collected answers, one HealthyDetail per chosen leaf option or filled input; rows add and
     * remove entries here as the user clicks, so equality of HealthyDetail decides which entry a
     * remove hits.
     */
    public HashSet<HealthyDetail> answers = new HashSet<>();

    private Context context;
    /**
     * Not used for rendering; it is only forwarded to StatisticActivity when the chart's analysis
     * button is clicked.
     */
    private int type;

    public QuestionListAdapter(Context mContext, int type) {
        this.context = mContext;
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, and onCreateViewHolder maps the same ordinals back to
        // holder classes, so both must follow the ViewType order.
        return getItem(position).viewType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Five types get a holder here; SingleChoose reuses the multiple-choice layout, and its
        // holder differs only in how sub-options toggle.
        if (viewType == ViewType.Subtitle.ordinal()) {
            return new VHSubTitle(parent, viewType, R.layout.listitem_health_check_question_list_subtitle);
        } else if (viewType == ViewType.Chart.ordinal()) {
            return new VHChart(parent, viewType, R.layout.listitem_health_check_question_list_chart);
        } else if (viewType == ViewType.MultipleChoose.ordinal()) {
            return new VHMultiple(parent, viewType, R.layout.listitem_health_check_question_list_multiple);
        } else if (viewType == ViewType.SingleChoose.ordinal()) {
            return new VHSingle(parent, viewType, R.layout.listitem_health_check_question_list_multiple);
        } else if (viewType == ViewType.Input.ordinal()) {
            return new VHInput(parent, viewType, R.layout.listitem_health_check_question_input);
        }
        // Any ordinal without a branch above reaches this return.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VHBase)holder).bind(dataSet.get(position), position);
    }

    /**
     * Matches the two option labels treated as the affirmative side; findOption relies on this to
     * locate the yes option.
     */
    private boolean isYesOption(HealthyOptionBean quesOption) {
        return "是".equals(quesOption.quesOption.option) || "好".equals(quesOption.quesOption.option);
    }

    /**
     * Shows the stored summary chart and a button that opens the statistics screen for the
     * adapter's type.
     */
    private class VHChart extends VHBase {
        HealthyCheckChart chart;
        View analysisBtn;
        public VHChart(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);
            View view = itemView.findViewById(R.id.view_healthy_check_chart);
            chart = (HealthyCheckChart) view.findViewById(R.id.line_chart);
            analysisBtn = view.findViewById(R.id.analysis_button);
            chart.setup();
        }

        @Override
        void bind(QuestionsViewObject vo, int position) {
            // The payload of a chart row is expected to be a list of HealthyBriefly; the cast is
            // unchecked.
            List<HealthyBriefly> healthyBriefly = (List<HealthyBriefly>) vo.raw;
            // The current time is passed as the reference moment for the chart.
            chart.render(healthyBriefly, new Date().getTime());
            analysisBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticActivity.startMe(context, new Date().getTime(), type);
                }
            });
        }
    }

    private class VHInput extends VHBase {
        private TextView title;
        private TextView input;
        private TextView unit;
        public VHInput(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);
            title = (TextView) itemView.findViewById(R.id.question_title);
            input = (TextView) itemView.findViewById(R.id.question_input);
            unit = (TextView) itemView.findViewById(R.id.question_input_unit);
        }

        @Override
        void bind(QuestionsViewObject vo, int position) {
            // Clears all three fields first so a recycled row never shows a previous question's
            // text or answer.
            reset();

            final HealthyQuesBean raw = (HealthyQuesBean) vo.raw;

            title.setText(raw.questionnaire.question);
            // An empty or null answer leaves the input blank after reset.
            if (!TextUtils.isEmpty(raw.answer)) {
                try {
                    input.setText("" + raw.answer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag carries the question bean and tmpText remembers the field, so
                    // updateSelectValue knows which row and view to write when the ruler returns a
                    // value.
                    input.setTag(raw);
                    tmpText = input;
                    // Starting value for the ruler: a parsable answer such as "172.5" gives
                    // 172.5f, while null, empty or non-numeric text falls back to 0.0.
                    float currentVal = 0.0f;
                    try {
                        currentVal = Float.valueOf(raw.answer);
                    } catch (Exception e) {
                    }
                    // The display info is looked up by the question text, so the ruler's setup
                    // follows the wording of the question.
                    rulerClicked(HealthyDisplayInfo.getDisplayInfo(raw.questionnaire.question, currentVal));
                }
            });
        }

        private void reset() {
            title.setText("");
            input.setText("");
            unit.setText("");
        }
    }

    /**
     * The input view last clicked; it stays null until some input row is clicked.
     */
    public TextView tmpText;

    /**
     * Writes a ruler result into the last clicked input and into its question bean, so a later
     * rebind shows the same value. Must run after an input click, because tmpText and its tag are
     * set only there.
     */
    public void updateSelectValue(float height) {
        tmpText.setText(String.valueOf(height));
        new HealthyOptionBean();
        ((HealthyQuesBean)tmpText.getTag()).answer = String.valueOf(height);
        // Input answers have no option, so the detail carries only the category and questionnaire
        // ids plus the typed value.
        HealthyDetail detail = getHealthyDetail((HealthyQuesBean) tmpText.getTag(), null);
        detail.answer = String.valueOf(height);
        // HashSet.add keeps an existing equal element, so the old entry is removed first to make
        // the new answer value the one stored.
        answers.remove(detail);
        answers.add(detail);
    }

    /**
     * Stacks a RulerFragment over the list in the activity's ruler container; context must be an
     * AppCompatActivity whose layout has that container. The back-stack entry lets the back key
     * close the ruler.
     */
    public void rulerClicked(HealthyDisplayInfo info) {
        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.healthy_check_ruler_fragment_container, RulerFragment.newInstance(info)
                        , RulerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Yes/no question row: picking a side records a leaf answer or, when the side has children,
     * leaves it to selected() to show them.
     */
    private class VHTrueOrFalse extends VHQuestion {
        ImageView yes;
        ImageView no;
        public VHTrueOrFalse(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);
            yes = (ImageView) itemView.findViewById(R.id.question_choose_yes);
            no = (ImageView) itemView.findViewById(R.id.question_choose_no);
        }

        @Override
        void bind(QuestionsViewObject vo, int position) {
            // Rows whose payload is not a question bean are left as they were.
            if (!(vo.raw instanceof HealthyQuesBean))
                return;

            final HealthyQuesBean raw = (HealthyQuesBean) vo.raw;
            contentTv.setText(raw.questionnaire.question);

            // The two sides are found by their labels among the question's options.
            final HealthyOptionBean yesOption = findOption(true, raw);
            final HealthyOptionBean noOption = findOption(false, raw);

            View.OnClickListener trueOrFalseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isYes = v.getId() == R.id.question_choose_yes;

                    // Both candidate details are built on each click so the opposite side's entry
                    // can be removed before the chosen one is added.
                    HealthyDetail yesAnswer = getHealthyDetail(raw, yesOption);
                    HealthyDetail noAnswer = getHealthyDetail(raw, noOption);

                    if (isYes) {
                        answers.remove(noAnswer);
                        // Only a side without children is an answer in itself; a side with
                        // children is recorded through the sub-option it leads to.
                        if (yesOption.children.size() == 0)
                            answers.add(yesAnswer);
                    } else {
                        answers.remove(yesAnswer);
                        if (noOption.children.size() == 0)
                            answers.add(noAnswer);
                    }

                    // The flags are set on the beans so the choice survives view recycling and is
                    // replayed in bind.
                    yesOption.selected.raw = isYes;
                    noOption.selected.raw = !isYes;

                    updateYesOptionUI(raw, yesOption.selected.raw, yes);
                    updateNoOptionUI(raw, noOption.selected.raw, no);

                    // Switching sides drops every sub-option of the side just left, both from
                    // answers and from its selected flags.
                    removeOtherAnswer(raw, isYes ? noOption : yesOption);

                    // Hook for subclasses to show the chosen side's sub-options; it does nothing
                    // in this class.
                    selected(isYes, yesOption, noOption, raw);
                }
            };
            yes.setOnClickListener(trueOrFalseClickListener);
            no.setOnClickListener(trueOrFalseClickListener);

            // Icons start unselected and sub-options are cleared, so the replay below starts from
            // a clean row.
            updateYesOptionUI(raw, false, yes);
            updateNoOptionUI(raw, false, no);
            container.removeAllViews();

            // Replays stored choices by performing a click, which runs the listener above and
            // rebuilds answers, icons and sub-options just as a user tap would.
            for (HealthyOptionBean quesOption : raw.quesOptionList) {
                if (quesOption.selected.raw) {
                    boolean isYes = isYesOption(quesOption);
                    if (isYes) {
                        yes.performClick();
                    } else {
                        no.performClick();
                    }
                }
            }
        }

        /**
         * Clears each child of the given option, as with a side that was deselected.
         */
        private void removeOtherAnswer(HealthyQuesBean raw, HealthyOptionBean option) {
            for (HealthyOptionBean child : option.children) {
                final HealthyDetail detail = getHealthyDetail(raw, child);
                answers.remove(detail);
                child.selected.raw = false;
            }
        }

        public void selected(boolean isTrue, HealthyOptionBean yesOptionBean, HealthyOptionBean falseOptionBean, final HealthyQuesBean raw) {}

        private void updateNoOptionUI(HealthyQuesBean raw, boolean selected, ImageView no) {
            // Questions whose text contains the healthy_search_text string use the mood icon set;
            // all others use the plain set.
            if (!TextUtils.isEmpty(raw.questionnaire.question)
                    && raw.questionnaire.question.contains(context.getString(R.string.healthy_search_text))) {
                if (selected) {
                    no.setImageResource(R.drawable.icon_choose_mood_no_selected);
                } else {
                    no.setImageResource(R.drawable.icon_choose_mood_no_normal);
                }
            } else {
                if (selected) {
                    // With empty question text the selected no icon is not set, so the icon keeps
                    // its previous image.
                    if (!TextUtils.isEmpty(raw.questionnaire.question))
                        no.setImageResource(R.drawable.icon_choose_no_selected);
                } else {
                    no.setImageResource(R.drawable.icon_choose_no);
                }
            }
        }

        private void updateYesOptionUI(HealthyQuesBean raw, boolean selected, ImageView yes) {
            if (!TextUtils.isEmpty(raw.questionnaire.question)
                    && raw.questionnaire.question.contains(context.getString(R.string.healthy_search_text))) {
                if (selected) {
                    yes.setImageResource(R.drawable.icon_choose_mood_yes_selected);
                } else {
                    yes.setImageResource(R.drawable.icon_choose_mood_yes_normal);
                }
            } else {
                if (selected) {
                    yes.setImageResource(R.drawable.icon_choose_yes_selected);
                } else {
                    yes.setImageResource(R.drawable.icon_choose_yes);
                }
            }
        }

        /**
         * Returns the first option matching the asked side, or null if no label matches it.
         */
        private HealthyOptionBean findOption(boolean yes, HealthyQuesBean quesBean) {
            for (HealthyOptionBean quesOption : quesBean.quesOptionList) {
                if ((isYesOption(quesOption) && yes) // "是/好"
                        || (("否".equals(quesOption.quesOption.option) || "不好".equals(quesOption.quesOption.option)) && !yes)) { //负面的选择
                    return quesOption;
                }
            }
            return null;
        }
    }

    /**
     * Expands the chosen side into toggleable sub-options laid out in the flow container; each tap
     * flips one option independently.
     */
    private class VHMultiple extends VHTrueOrFalse {
        public VHMultiple(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);
        }

        @Override
        public void selected(boolean isTrue, final HealthyOptionBean yesOptionBean, final HealthyOptionBean falseOptionBean, final HealthyQuesBean raw) {
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            // Only the children of the side just chosen are shown.
            List<HealthyOptionBean> rawList = isTrue ? yesOptionBean.children : falseOptionBean.children;

            // Passes whether there are any child options to Util.displayView for the container.
            Util.displayView(container, rawList.size() > 0);

            for (final HealthyOptionBean optionBean : rawList) {
                final TextView optionView = new TextView(context);
                optionView.setText(optionBean.quesOption.option);
                optionView.setTextAppearance(context, R.style.healthyCheckMultipleOptionAppearance);
                final DisplayUtil displayUtil = new DisplayUtil(context);
                optionView.setPadding(displayUtil.dpToPixel(24), displayUtil.dpToPixel(8),
                        displayUtil.dpToPixel(24), displayUtil.dpToPixel(8));
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the bean's flag, then the look and the answers set follow
                        // the new value.
                        boolean isSelected = optionBean.selected.raw;
                        optionBean.selected.raw = !isSelected;
                        updateOptionUI(!isSelected, optionView);
                        conductAnswer(!isSelected, raw, optionBean);
                    }
                });

                // Views start with the stored flag so earlier picks stay highlighted after a
                // rebind.
                updateOptionUI(optionBean.selected.raw, optionView);
                FlowLayout.LayoutParams layoutParams =
                        new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are 10dp on the left and 4dp on the other three sides.
                final int d5 = displayUtil.dpToPixel(10);
                final int d4 = displayUtil.dpToPixel(4);
                layoutParams.setMargins(d5, d4, d4, d4);
                container.addView(optionView, layoutParams);
            }
        }

        /**
         * True adds the option's detail to answers, false removes it.
         */
        void conductAnswer(boolean cancelOthers, HealthyQuesBean raw, HealthyOptionBean optionBean) {
            HealthyDetail detail = getHealthyDetail(raw, optionBean);
            if (cancelOthers) {
                answers.add(detail);
            } else {
                answers.remove(detail);
            }
        }

        void updateOptionUI(boolean selected, TextView optionView) {
            if (selected) {
                optionView.setBackgroundResource(R.drawable.healthy_check_option_selected);
                optionView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                optionView.setBackgroundResource(R.drawable.healthy_check_option);
                optionView.setTextColor(ContextCompat.getColor(context, R.color.default_theme_pink));
            }
        }
    }

    /**
     * Same sub-option layout as VHMultiple, but picking one option clears every sibling, so at
     * most one child stays selected.
     */
    private class VHSingle extends VHMultiple {
        public VHSingle(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);

        }

        @Override
        public void selected(boolean isTrue, final HealthyOptionBean yesOptionBean, final HealthyOptionBean falseOptionBean, final HealthyQuesBean raw) {
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            List<HealthyOptionBean> rawList = isTrue ? yesOptionBean.children : falseOptionBean.children;

            Util.displayView(container, rawList.size() > 0);

            for (final HealthyOptionBean optionBean : rawList) {
                final TextView optionView = new TextView(context);
                optionView.setText(optionBean.quesOption.option);
                optionView.setTextAppearance(context, R.style.healthyCheckMultipleOptionAppearance);
                final DisplayUtil displayUtil = new DisplayUtil(context);
                optionView.setPadding(displayUtil.dpToPixel(24), displayUtil.dpToPixel(8),
                        displayUtil.dpToPixel(24), displayUtil.dpToPixel(8));
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap always selects; tapping a chosen option again keeps it selected.
                        optionBean.selected.raw = true;
                        updateOptionUI(true, optionView);
                        conductAnswer(true, raw, optionBean);

                        //检查其他的view
                        for (int i = 0; i < container.getChildCount(); i ++) {
                            // Siblings are found through the flow container's children, which this
                            // method fills with TextViews only.
                            TextView tv = (TextView) container.getChildAt(i);
                            HealthyOptionBean tagOptionBean = (HealthyOptionBean) tv.getTag();
                            // Every sibling other than the tapped view is deselected in look, in
                            // answers and in its bean flag.
                            if (tv != optionView) {
                                updateOptionUI(false, tv);
                                conductAnswer(false, raw, tagOptionBean);
                                tagOptionBean.selected.raw = false;
                            }
                        }
                    }
                });
                // The tag lets the sibling loop above recover each view's option bean.
                optionView.setTag(optionBean);

                updateOptionUI(optionBean.selected.raw, optionView);
                FlowLayout.LayoutParams layoutParams =
                        new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final int d5 = displayUtil.dpToPixel(10);
                final int d4 = displayUtil.dpToPixel(4);
                layoutParams.setMargins(d5, d4, d4, d4);
                container.addView(optionView, layoutParams);
            }
        }
    }

    /**
     * Section heading row showing a plain string.
     */
    private class VHSubTitle extends VHBase {

        private TextView textView;

        public VHSubTitle(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);
            textView = (TextView) itemView.findViewById(R.id.question_list_subtitle_text);
        }

        @Override
        void bind(QuestionsViewObject vo, int position) {
            // Payloads that are not strings leave the text view unchanged.
            if (!(vo.raw instanceof String))
                return;
            String title = (String) vo.raw;
            textView.setText(title);
        }
    }

    /**
     * Builds a fresh answer key for a question and optional option; it is never null, and with a
     * null option or option bean the option id stays at its default.
     */
    @NonNull
    public HealthyDetail getHealthyDetail(HealthyQuesBean question, HealthyOptionBean option) {
        final HealthyDetail detail = new HealthyDetail();
        detail.quesCategoryId = question.questionnaire.quesCategoryId;
        detail.quesQuestionnaireId = question.questionnaire.id;
        // Both the option and its inner option bean are checked, so an input answer can pass null
        // here.
        if (option != null && option.quesOption != null)
            detail.quesOptionId = option.quesOption.id;
        return detail;
    }

    /**
     * Shared base for question rows, holding the question text view and the flow container that
     * receives sub-option views.
     */
    abstract class VHQuestion extends VHBase {
        FlowLayout container;
        TextView contentTv;

        public VHQuestion(ViewGroup parent, int viewType, int layout) {
            super(parent, viewType, layout);
            container = (FlowLayout) itemView.findViewById(R.id.more_options);
            contentTv = (TextView) itemView.findViewById(R.id.question_content);
        }
    }

    /**
     * Inflates the given layout without attaching it, as RecyclerView needs, and leaves per-row
     * filling to bind.
     */
    abstract class VHBase extends RecyclerView.ViewHolder{
        public VHBase(ViewGroup parent, int viewType, int layout) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    layout, parent, false));
        }
        /**
         * Called from onBindViewHolder with the row's view object and position on each bind.
         */
        abstract void bind(QuestionsViewObject vo, int position);
    }
}
