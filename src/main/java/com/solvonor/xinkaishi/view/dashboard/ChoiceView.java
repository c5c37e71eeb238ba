/*
 * A tappable text view for one choice, whose init() sets the text and a background chosen by Type;
 * Provider inflates it from the module_choice layout through injection.
 */
package com.solvonor.xinkaishi.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.view.ViewProvider;

@ProvidedBy(ChoiceView.Provider.class)
public class ChoiceView extends TextView {
    public ChoiceView(Context context) {
        super(context);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this so the caller can create, bind and add the view in one expression, as
     * QuestionnaireModule does.
     */
    public ChoiceView init(String choice, Type type) {
        setText(choice);
        setBackgroundResource(type.getBgId());
        return this;
    }

    /**
     * Maps each module kind to its button background drawable.
     */
    public enum Type {
        SURVEY(R.drawable.button_bg_survey),
        QUESTIONNAIRE(R.drawable.button_bg_questionnaire);

        private int bgId;

        Type(int bgId) {
            this.bgId = bgId;
        }

        public int getBgId() {
            return bgId;
        }
    }

    public static class Provider extends ViewProvider<ChoiceView> {
        @Inject
        public Provider(LayoutInflaterWithInjection<ChoiceView> inflater) {
            super(R.layout.module_choice, inflater);
        }
    }
}
