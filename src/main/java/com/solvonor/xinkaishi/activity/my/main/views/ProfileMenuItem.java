/*
 * Builds one row of a profile menu as a vertical LinearLayout. The constructors inflate
 * menu_item_profile into this view and findViews binds its children. init then reads the
 * ProfileMenuItem XML attributes to fill the icon and labels and to show or hide the divider, left
 * margin, switch, right label and arrow. Clicks go to the inner container, not the row, and the
 * listener is kept so setEnable can remove it and later put it back.
 */
package com.solvonor.xinkaishi.activity.my.main.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Util;

public class ProfileMenuItem extends LinearLayout {

    private TextView label;
    private ImageView icon;
    private View topDivider;
    private SwitchButton switchCompat;
    private TextView rightLabel;
    private ImageView rightIcon;
    private Space leftMargin;
    private LinearLayout container;

    /**
     * Last listener passed to setOnItemClickListener, kept so setEnable(true) can reattach it; it
     * is null until one is set.
     */
    private OnClickListener onClickListener;

    public ProfileMenuItem(Context context) {
        this(context, null);
    }

    public ProfileMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before findViews, which looks the children up in the inflated layout,
     * and findViews before init, which uses every bound field; swapping them leaves the fields
     * null.
     */
    public ProfileMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(getLayout(), this, true);

        findViews();
        init(context, attrs, defStyle);
    }

    private int getLayout() {
        return R.layout.menu_item_profile;
    }

    /**
     * Reads attributes by position in the ProfileMenuItem styleable array: 0 icon, 1 label, 2
     * right label, 3 arrow, 4 switch, 5 top divider, 6 left margin.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ProfileMenuItem, 0, 0);
        try {
            Drawable iconDrawable = typedArray.getDrawable(0);
            // With no icon attribute the icon is set to GONE, so it takes no space in the row.
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
            } else {
                icon.setVisibility(GONE);
            }

            CharSequence labelText = typedArray.getText(1);
            // Labels change only when the attribute has text; otherwise the layout's own text
            // stays.
            if (labelText != null && !TextUtils.isEmpty(labelText)) {
                label.setText(labelText);
            }

            CharSequence rightLabelText = typedArray.getText(2);
            if (!TextUtils.isEmpty(rightLabelText)) {
                rightLabel.setText(rightLabelText);
            }

            // When these attributes are absent the divider defaults to shown and the left margin
            // to hidden.
            boolean showTopDivider = typedArray.getBoolean(5, true);
            Util.displayView(topDivider, showTopDivider);

            boolean isShowLeftMargin = typedArray.getBoolean(6, false);
            Util.displayView(leftMargin, isShowLeftMargin);

            // A switch row hides the right label and arrow, and a row without a switch shows them.
            boolean showSwitchCompat = typedArray.getBoolean(4, false);
            Util.displayView(switchCompat, showSwitchCompat);
            Util.displayView(rightIcon, !showSwitchCompat);
            Util.displayView(rightLabel, !showSwitchCompat);

            // This runs after the switch block and sets rightIcon again, so the arrow flag,
            // default true, decides the arrow's final state even on a switch row.
            boolean showRightArrow = typedArray.getBoolean(3, true);
            Util.displayView(rightIcon, showRightArrow);
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            typedArray.recycle();
        }
        // These run after super applied the tag's XML attributes, so any background, gravity or
        // orientation given there is replaced.
        setBackgroundResource(R.drawable.white_bg);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(VERTICAL);
    }

    private void findViews() {
        label = (TextView) findViewById(R.id.menu_label);
        icon = (ImageView) findViewById(R.id.menu_icon);
        topDivider = findViewById(R.id.top_divider);
        rightLabel = (TextView) findViewById(R.id.menu_right_label);
        rightIcon = (ImageView) findViewById(R.id.menu_right_icon);
        leftMargin = (Space) findViewById(R.id.left_margin);
        switchCompat = (SwitchButton) findViewById(R.id.menu_switch);
        container = (LinearLayout) findViewById(R.id.container);
    }

    public void setRightLabel(String content) {
        rightLabel.setText(content);
    }

    /**
     * Disabling greys the label, detaches the container's listener and disables the switch;
     * enabling restores default_title_color and the stored listener.
     */
    public void setEnable(boolean enable) {
        int textEnableColor = getContext().getResources().getColor(R.color.default_title_color);
        int textDisableColor = getContext().getResources().getColor(R.color.text_light_black);
        if (enable) {
            label.setTextColor(textEnableColor);
            container.setOnClickListener(onClickListener);
            switchCompat.setEnabled(true);
        } else {
            label.setTextColor(textDisableColor);
            container.setOnClickListener(null);
            switchCompat.setEnabled(false);
        }
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        container.setOnClickListener(onClickListener);
    }

    public TextView getRightLabel() {
        return rightLabel;
    }

    public TextView getLabel() {
        return label;
    }

    public ImageView getIcon() {
        return icon;
    }

    public View getTopDivider() {
        return topDivider;
    }

    public Space getLeftMargin() {
        return leftMargin;
    }

    public SwitchButton getSwitchCompat() {
        return switchCompat;
    }
}
