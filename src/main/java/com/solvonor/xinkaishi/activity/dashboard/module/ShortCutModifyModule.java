/*
 * Inflates the module_shortcut_modify layout into itself and adds no behaviour of its own. init()
 * only returns the same instance so a caller can chain it, and ShortCutModule finds this view by
 * id once its own layout has been inflated.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;

public class ShortCutModifyModule extends LinearLayout {

    public ShortCutModifyModule(Context context) {
        this(context, null);
    }

    public ShortCutModifyModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortCutModifyModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.module_shortcut_modify, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public ShortCutModifyModule init() {
        return this;
    }
}
