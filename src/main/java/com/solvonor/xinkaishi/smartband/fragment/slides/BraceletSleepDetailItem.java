/*
 * Shows one labelled row of the sleep detail list: a title on the left and, on the right, either
 * an hours-and-minutes duration or a single text such as a clock time. setTime fills the two
 * number fields from a minute count through DateUtil. setSingleRightText hides the first number
 * field and both unit labels and shows only the second field. setTime does not make those fields
 * visible again, so a row should stay in one mode.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Logging;

/**
 * Displaying a single data of sleep data
 */
public class BraceletSleepDetailItem extends FrameLayout{
    private static final String TAG = "BraceletSleepDetailItem";

    public BraceletSleepDetailItem(Context context) {
        this(context, null);
    }

    public BraceletSleepDetailItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BraceletSleepDetailItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating in the shared constructor sets every field below before any setter can run,
        // whichever constructor is used.
        LayoutInflater.from(context).inflate(R.layout.view_sleep_day_item, this, true);
        mLeftTv = (TextView) findViewById(R.id.left_tv);
        right_unit_hour = (TextView) findViewById(R.id.right_unit_hour);
        right_unit_minute = (TextView) findViewById(R.id.right_unit_minute);
        mRightTv_1 = (TextView) findViewById(R.id.right_tv_1);
        mRightTv_2 = (TextView) findViewById(R.id.right_tv_2);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    ///////////////////////////////////////////////////////////////////////////
    // Views
    ///////////////////////////////////////////////////////////////////////////
    private TextView mLeftTv, mRightTv_1, mRightTv_2, right_unit_hour, right_unit_minute;

    public void setTitle(@StringRes int title) {
        mLeftTv.setText(title);
    }

    public void setTime(int minute) {
        Logging.d(TAG, "minute = " + minute);
        mRightTv_1.setText(DateUtil.getHourString(minute));
        mRightTv_2.setText(DateUtil.getMinuteSting(minute));
    }

    public void setSingleRightText(String date) {
        right_unit_hour.setVisibility(View.INVISIBLE);
        right_unit_hour.setText("");
        right_unit_minute.setVisibility(View.INVISIBLE);
        right_unit_minute.setText("");
        mRightTv_1.setVisibility(View.INVISIBLE);
        mRightTv_1.setText("");
        // Also makes the whole row visible, so a row hidden elsewhere reappears once it is given
        // text.
        this.setVisibility(View.VISIBLE);
        mRightTv_2.setText(date);
    }
}
