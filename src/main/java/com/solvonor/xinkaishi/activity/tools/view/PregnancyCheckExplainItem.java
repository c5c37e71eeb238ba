/*
 * A list item with a title and a body text, inflated from a layout through its Provider.
 */
package com.solvonor.xinkaishi.activity.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;

/**
 * 孕期检查书——指南 item
 */
public class PregnancyCheckExplainItem extends LinearLayout {
    /**
     * Both fields are filled in onFinishInflate, so they stay null if the item is built in code
     * without inflating a layout.
     */
    public TextView titile;
    public TextView body;

    public PregnancyCheckExplainItem(Context context) {
        this(context, null);
    }

    public PregnancyCheckExplainItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PregnancyCheckExplainItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titile = (TextView) this.findViewById(R.id.listitem_pregnancy_explain_title);
        body = (TextView) this.findViewById(R.id.listitem_pregnancy_explain_body);
    }

    /**
     * Gives NomalViewProvider the layout that contains this item.
     */
    public static class Provider extends NomalViewProvider<PregnancyCheckExplainItem> {

        public Provider() {
            super(R.layout.listitem_pregnancy_explain_layout);
        }
    }
}
