package com.solvonor.xinkaishi.activity.base.view.empty;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

/**
 * Empty state of a list: a message (R.id.empty_view_tv, "暂无内容" until set) and, below it, a
 * button leading somewhere to fill the list. The button shows once an action is given to it.
 */
public class EmptyView extends LinearLayout {

    private final TextView mText;
    private final TextView mGotoBtn;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Taps on the empty area do not fall through to views below it.
        setClickable(true);
        int padding = dp(24);
        setPadding(padding, padding, padding, padding);

        mText = new TextView(context);
        // The id lets code that looks up R.id.empty_view_tv find the message.
        mText.setId(R.id.empty_view_tv);
        mText.setGravity(Gravity.CENTER);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mText.setTextColor(ContextCompat.getColor(context, R.color.default_sub_title_text));
        mText.setText(R.string.empty_common_string);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A GotoButton rather than a plain TextView, so its visibility follows its click listener.
        mGotoBtn = new GotoButton(context);
        mGotoBtn.setGravity(Gravity.CENTER);
        mGotoBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mGotoBtn.setTextColor(ContextCompat.getColor(context, R.color.default_theme_pink));
        mGotoBtn.setPadding(dp(20), dp(8), dp(20), dp(8));
        mGotoBtn.setVisibility(GONE);
        LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = dp(16);
        addView(mGotoBtn, btnParams);
    }

    public void setText(@StringRes int textId) {
        mText.setText(textId);
    }

    /**
     * Callers set the text and click listener here. A non-null listener shows the button; passing
     * null hides it again.
     */
    public TextView getGotoBtn() {
        return mGotoBtn;
    }

    /**
     * Rounded to whole pixels: 24dp at density 1.5 is 36.5 → 36px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The goto button: hidden while it has nothing to do, shown when it is given an action.
     */
    private static class GotoButton extends AppCompatTextView {

        GotoButton(Context context) {
            super(context);
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            super.setOnClickListener(l);
            // A null listener hides the button again; any other listener shows it.
            setVisibility(l == null ? GONE : VISIBLE);
        }
    }
}
