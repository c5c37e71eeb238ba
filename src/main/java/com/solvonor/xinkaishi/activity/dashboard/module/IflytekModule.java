package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Dashboard module slot for the speech card. The dashboard only declares a field of this type and
 * never builds one, so the module is an empty card container.
 */
public class IflytekModule extends RelativeLayout {

    /**
     * All three standard constructors pass straight through, so the card can be built in code or
     * inflated from XML.
     */
    public IflytekModule(Context context) {
        super(context);
    }

    public IflytekModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IflytekModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
