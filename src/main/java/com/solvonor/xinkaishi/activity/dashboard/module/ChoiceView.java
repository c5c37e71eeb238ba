/*
 * A text button whose label and background are set in one init call from a choice string and a
 * Type. The view is inflated through its provider.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;

public class ChoiceView extends TextView {

    public ChoiceView(Context context) {
        this(context, null);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class Provider extends NomalViewProvider<ChoiceView> {
        public Provider() {
            super(R.layout.module_choice);
        }
    }

    /**
     * Returns this so a caller can chain the call after the provider inflates the view.
     */
    public ChoiceView init(String choice, Type type) {
        setText(choice);
        setBackgroundResource(type.getBgId());
        return this;
    }

    /**
     * Each constant carries its background drawable. SURVEY and INVESTIGATION share the same one,
     * so they look alike.
     */
    public enum Type {
        SURVEY(R.drawable.button_bg_survey),
        QUESTIONNAIRE(R.drawable.button_bg_questionnaire),

        INVESTIGATION(R.drawable.button_bg_survey);
        private int bgId;

        Type(int bgId) {
            this.bgId = bgId;
        }

        public int getBgId() {
            return bgId;
        }
    }
}
