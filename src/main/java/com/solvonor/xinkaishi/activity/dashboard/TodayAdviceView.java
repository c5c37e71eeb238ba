/*
 * Inflates its own row layout into itself and fills it from a TodayAdvice bean. set writes the
 * advice text, then shows the icon only when the bean carries an image URL, which Picasso loads
 * into it.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.dashboard.TodayAdvice;
import com.squareup.picasso.Picasso;

/**
 * One row of the day's advice on the dashboard: an icon and the advice text.
 */
public class TodayAdviceView extends LinearLayout {

    private ImageView mIcon;
    private TextView mAdvice;

    public TodayAdviceView(Context context) {
        this(context, null);
    }

    public TodayAdviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row layout is attached to this LinearLayout itself, so the ids below are looked up
        // among this view's own children.
        LayoutInflater.from(context).inflate(R.layout.view_today_advice_screens1, this, true);
        mIcon = (ImageView) findViewById(R.id.today_advice_icon);
        mAdvice = (TextView) findViewById(R.id.today_advice_text);
    }

    public void set(TodayAdvice todayAdvice) {
        mAdvice.setText(todayAdvice.advice);
        // A null or empty URL hides the icon with GONE, so it takes no space. A later set with a
        // URL must make it visible again, which the other branch does explicitly.
        if (TextUtils.isEmpty(todayAdvice.imgUrl)) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(todayAdvice.imgUrl).into(mIcon);
        }
    }
}
