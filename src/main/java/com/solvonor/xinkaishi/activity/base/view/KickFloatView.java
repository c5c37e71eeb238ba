/*
 * A floating button that either opens the kick tracker screen or leaves it. On inflation it checks
 * whether its host context is the kick tracker activity. There it shows the collapse icon and a
 * tap acts like pressing back; anywhere else it shows the expand icon and a tap starts that
 * activity. mType holds the chosen mode from inflation until clicks arrive.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;

public class KickFloatView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "KickFloatView";

    private ImageView button;

    public KickFloatView(Context context) {
        this(context, null);
    }

    public KickFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KickFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        button = (ImageView) findViewById(R.id.kick_float_button);
        button.setOnClickListener(this);

        // Compares simple class names, so the host context must itself be that activity; a wrapped
        // context or a differently named subclass falls through to Expand.
        if (getContext().getClass().getSimpleName().equals(KicktrackerActivity.class.getSimpleName())){
            init(FloatType.Collapse);
        }else {
            init(FloatType.Expand);
        }
    }

    private FloatType mType;
    private void init(@NonNull FloatType type){
        mType = type;

        if (type == FloatType.Collapse) {
            button.setImageResource(R.drawable.icon_kick_folat_collapse);
        } else if (type == FloatType.Expand) {
            button.setImageResource(R.drawable.icon_kick_folat_expand);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == button) {
            onButtonClick();
        }
    }

    private void onButtonClick() {
        // The back press casts the context to Activity, which holds when the context matched the
        // activity name during inflation.
        if (mType==FloatType.Collapse) {
            ((Activity)getContext()).onBackPressed();
        } else if (mType == FloatType.Expand) {
            Intent intent = new Intent(getContext(), KicktrackerActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Names view_kick_float as this view's layout and, unlike the list item providers, takes no
     * Context.
     */
    public static class Provider extends NomalViewProvider<KickFloatView> {
        public Provider() {
            super(R.layout.view_kick_float);
        }
    }

    public enum FloatType {
        Collapse,
        Expand
    }
}
