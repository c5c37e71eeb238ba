/*
 * Shows a date as text in a pattern read from a string resource, and tracks two dates: an origin
 * set by setCurrentDate, and a current date that addDay moves and goTodayWithAnimation resets to
 * the origin. setCurrentDate must be called first, because the other methods read the current
 * date. addDay and goTodayWithAnimation redraw the text and then tell the listener, if one is set,
 * passing a copy of the current date; setCurrentDate only redraws.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomAnimationListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date View with Slide Up Animation
 */
public class DateView extends TextView {
    public interface OnDateChangedListener {
        void onDateChange(Date date);
    };

    private Date originDate;
    private Date currentDate;
    /**
     * Built when the view is constructed, from the resource pattern; Locale.CHINA fixes month and
     * weekday names whatever the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            getContext().getString(R.string.today_title_date), Locale.CHINA);
    private OnDateChangedListener listener;

    public DateView(Context context) {
        this(context, null);
    }

    public DateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // start an up-slide animation
    public void goTodayWithAnimation(boolean useAnimation) {
        // Goes back to the date last passed to setCurrentDate.
        currentDate = originDate;

        if (useAnimation) {
            Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            slideIn.setDuration(200);

            //   A3, B3
            // ____________
            // |          |
            // |          |
            // |__________|
            // A1, B1
            // A2, B2
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

            // Passing true makes the slide and the fade share the set's interpolator; the set
            // waits 50 ms, then runs for 200 ms.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(slideOut);
            set.addAnimation(fadeOut);
            set.setStartOffset(50);
            set.setDuration(200);

            set.setAnimationListener(new CustomAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // A2, after set animation already start, set B1 async,
                    setText(getFormatDate(currentDate));
                }
            });

            startAnimation(slideIn); // A1
            startAnimation(set); // A2, B2
        } else {
            setText(getFormatDate(currentDate));
        }

        // Fires at once, before the animation has run.
        if (listener != null) listener.onDateChange(getCurrentDateCopy());
    }

    public void addDay(int i, boolean useAnimation) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month: from the 1st of a month, i = -1 gives the last day
        // of the month before.
        calendar.setTime(currentDate);
        calendar.add(Calendar.DAY_OF_MONTH, i);
        currentDate = calendar.getTime();

        setText(getFormatDate(currentDate));
        if (listener != null) listener.onDateChange(getCurrentDateCopy());
    }

    @NonNull
    public Date getCurrentDateCopy() {
        // A fresh Date, so callers can change it without touching currentDate.
        final Date date = new Date();
        date.setTime(currentDate.getTime());

        return date;
    }

    public void setCurrentDate(Date currentDate, boolean changeTitle) {
        // Both fields point at the caller's Date object, and the listener is not told.
        this.currentDate = this.originDate = currentDate;

        String currentDateStr = getFormatDate(currentDate);
        setText(currentDateStr);
    }

    protected String getFormatDate(Date date) {
        return simpleDateFormat.format(date);
    }

    public void setDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }
}
