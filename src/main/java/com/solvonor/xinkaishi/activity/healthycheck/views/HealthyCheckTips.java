/*
 * Builds a tip view by inflating a layout into this LinearLayout and filling its title and body
 * TextViews from a QuesAdvice's optionTips and advice text.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.healthycheck.QuesAdvice;

public class HealthyCheckTips extends LinearLayout {
    private final QuesAdvice quesAdvice;

    private final TextView tipsTitle;
    private final TextView tipsContent;

    public HealthyCheckTips(Context context, QuesAdvice quesAdvice) {
        super(context);
        this.quesAdvice = quesAdvice;

        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_healthy_check_tips, this, true);

        tipsTitle = (TextView) view.findViewById(R.id.tips_title);
        tipsContent = (TextView) view.findViewById(R.id.tips_content);

        // The texts are set once here; later changes to quesAdvice do not reach the view.
        tipsTitle.setText(quesAdvice.optionTips);
        tipsContent.setText(quesAdvice.advice);

    }
}
