/*
 * Compound view that inflates an icon-plus-text layout into itself and fills it from XML
 * attributes, or later from the setters. Each constructor chains to the three-argument one. That
 * one inflates the layout, looks up the two child views, then applies the styled attributes. The
 * setters only forward to those children, so they work at any time after construction.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class PregnancyAlert extends FrameLayout {

    /**
     * Child views found once after inflation; being final, every setter reaches the same
     * instances.
     */
    private final ImageView mLeftIcon;
    private final TextView mRightText;

    public PregnancyAlert(Context context) {
        this(context, null);
    }

    public PregnancyAlert(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PregnancyAlert(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout is added under this FrameLayout and the returned
        // view is this root; the ids are searched from here.
        View view = inflater.inflate(R.layout.view_pregnancy_alert, this, true);

        mLeftIcon = (ImageView) view.findViewById(R.id.left_icon);
        mRightText = (TextView) view.findViewById(R.id.right_text);

        Resources.Theme theme = context.getTheme();
        // The defStyleAttr given to the constructor is not forwarded here; both default-style
        // arguments are 0.
        TypedArray styleAttrs = theme.obtainStyledAttributes(attrs, R.styleable.PregnancyAlert, 0 , 0);

        try {
            // index 0: icon drawable, index 1: text
            Drawable icon = styleAttrs.getDrawable(0);
            // A missing attribute yields null, so the icon defined in the inflated layout is kept.
            if (icon != null) {
                mLeftIcon.setImageDrawable(icon);
            }

            final CharSequence textStr = styleAttrs.getText(1);
            // Null or empty text leaves the layout's own text untouched.
            if (textStr != null && !TextUtils.isEmpty(textStr)) {
                mRightText.setText(textStr);
            }

        } finally {
            // Recycling in finally returns the TypedArray even if reading throws; it must not be
            // read after this.
            styleAttrs.recycle();
        }
    }

    public void setText(@StringRes int txtId) {
        mRightText.setText(txtId);
    }

    public void setImageResource(@DrawableRes int imgId) {
        mLeftIcon.setImageResource(imgId);
    }

    public void setImageDrawable(@Nullable Drawable drawable) {
        mLeftIcon.setImageDrawable(drawable);
    }
}
