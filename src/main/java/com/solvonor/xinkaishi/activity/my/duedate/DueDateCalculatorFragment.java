/*
 * Lets the user pick the first day of the last menstruation and the cycle length, computes a due
 * date with DueDateDomain.cal, shows it, and passes it to the host's onDueDateUpdated when the
 * button is pressed. Two input text views decide, by focus, which picker is visible. The date
 * input is focused after layout, so the date picker shows first. No due date is computed until a
 * date has been set, because mLatestMenstruationInputCalendar stays null until then.
 * mCalculatedTimestamp holds the latest result, and that is the value submitted.
 */
package com.solvonor.xinkaishi.activity.my.duedate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.my.procreate.FromScreenEnum;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.domain.action.DueDateDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.Calendar;
import java.util.HashMap;

public class DueDateCalculatorFragment extends Fragment {

    private TextView mMenstruationCycleInput;
    private TextView mLatestMenstruationInput;
    private Button mStartButton;
    private NumberPicker mMenstruationCyclePicker;
    private DatePicker mLatestMenstruationPicker;
    private TextView mDueDate;

    /**
     * Set in onAttach and cleared in onDetach; the button checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    private DueDateDomain mDueDateDomain = new DueDateDomain();
    /**
     * Created on the first date change and reused after that; calculate skips its work while this
     * is null.
     */
    private Calendar mLatestMenstruationInputCalendar;
    /**
     * Holds the most recent calculation and is the value that gets submitted; it is 0 before any
     * calculation.
     */
    private long mCalculatedTimestamp;

    public DueDateCalculatorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_due_date_calculator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void initViews() {
        // The host must be a DueDateActivity. Coming from registration only changes the button
        // text.
        FromScreenEnum fromScreenEnum = ((DueDateActivity) getActivity()).fromScreenEnum;
        if (fromScreenEnum == FromScreenEnum.fromRegistration) {
            mStartButton.setText(R.string.start_exam_now);
        }
        // The domain's default date, reset to the start of its day, seeds the picker.
        Calendar defaultLatestMenstruation = DateUtil.resetToDay(mDueDateDomain.getLatestMenstruation());

        Util.setDatePickerDividerColor(mLatestMenstruationPicker, R.color.default_divider_color,
                R.dimen.due_date_picker_divider_height);
        // Spinner mode only, with descendant focus blocked so the spinners' inner fields cannot
        // take focus.
        mLatestMenstruationPicker.setCalendarViewShown(false);
        mLatestMenstruationPicker.setSpinnersShown(true);
        mLatestMenstruationPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The range runs from the domain's minimum to today, with both ends reset to day
        // boundaries.
        mLatestMenstruationPicker.setMinDate(DateUtil.resetToDay(mDueDateDomain.getLatestMenstruationSelectMinDate()));
        mLatestMenstruationPicker.setMaxDate(DateUtil.resetToDay(System.currentTimeMillis()));
        mLatestMenstruationPicker.init(defaultLatestMenstruation.get(Calendar.YEAR),
                defaultLatestMenstruation.get(Calendar.MONTH),
                defaultLatestMenstruation.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mLatestMenstruationInput.setText(getString(R.string.year_month_day,
                                year, (monthOfYear + 1), dayOfMonth));
                        if (mLatestMenstruationInputCalendar == null) {
                            mLatestMenstruationInputCalendar = Calendar.getInstance();
                        }
                        // Only year, month and day are set, so the hour, minute and second of the
                        // moment the calendar was created stay in place.
                        mLatestMenstruationInputCalendar.set(year, monthOfYear, dayOfMonth);
                        // Recalculates with the cycle length currently shown in the number picker.
                        calculate(mLatestMenstruationInputCalendar,
                                mMenstruationCyclePicker.getValue());

                        // Enabled once a date exists, so a submit always carries a calculated
                        // timestamp.
                        mStartButton.setEnabled(true);
                    }
                });

        Util.setNumberPickerDividerColor(mMenstruationCyclePicker, R.color.default_divider_color);
        Util.setNumberPickerDividerHeight(mMenstruationCyclePicker, R.dimen.due_date_picker_divider_height);
        Util.setupNumberPicker(mMenstruationCyclePicker);
        mMenstruationCyclePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The cycle range comes from the domain, and 28 days is preselected.
        mMenstruationCyclePicker.setMinValue(mDueDateDomain.getMinMenstruationCycle());
        mMenstruationCyclePicker.setMaxValue(mDueDateDomain.getMaxMenstruationCycle());
        mMenstruationCyclePicker.setValue(28);
        // Stops scrolling at the ends instead of wrapping from max back to min.
        mMenstruationCyclePicker.setWrapSelectorWheel(false);
        mMenstruationCyclePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Each row shows its value through a string resource.
                return getString(R.string.due_date_menstruation_cycle_select, value);
            }
        });
        mMenstruationCyclePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMenstruationCycleInput.setText(getString(R.string.due_date_menstruation_cycle_display, newVal));
                // Does nothing until a date has been chosen, because the calendar is still null.
                calculate(mLatestMenstruationInputCalendar, newVal);
            }
        });

        mMenstruationCycleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.displayView(mMenstruationCyclePicker, true);
                    Util.displayView(mLatestMenstruationPicker, false);
                }
            }
        });

        // Posted so the focus request runs after the view is laid out. By then the listener below
        // is attached, and it shows the date picker.
        mLatestMenstruationInput.post(new Runnable() {
            @Override
            public void run() {
                mLatestMenstruationInput.requestFocus();
            }
        });

        mLatestMenstruationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Util.displayView(mMenstruationCyclePicker, false);
                    Util.displayView(mLatestMenstruationPicker, true);
                }
            }
        });

        mStartButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Records an analytics event whose Type is "Calculate Date" before submitting.
                HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<String, Object>("Type", "Calculate Date"));
                KaishiApp.TrackerAllMixpanelEvent(
                        "Differentiate Roles: Pregnancy State",
                        hashMap,
                        "Differentiate Roles: Pregnancy State",
                        hashMap);
                if (mListener != null) {
                    // Submits the last calculated timestamp, which is the date shown in mDueDate,
                    // not a fresh read of the pickers.
                    long dueDateTimestamp = getTimeFromDatePicker();
                    mListener.onDueDateUpdated(dueDateTimestamp);
                }
            }
        });
    }

    private void calculate(Calendar latestMenstruationCalendar, int menstruationCycle) {
        // Nothing is computed or shown until a date has been picked.
        if (latestMenstruationCalendar != null) {
            mCalculatedTimestamp = mDueDateDomain.cal(latestMenstruationCalendar, menstruationCycle);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mCalculatedTimestamp);
            // Calendar months are 0-based, so one is added for display.
            mDueDate.setText(getString(R.string.year_month_day,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
        }
    }

    private long getTimeFromDatePicker() {
        // Returns the stored calculation rather than reading the pickers again.
        return mCalculatedTimestamp;
    }

    private void findViews(View view) {
        mMenstruationCycleInput = (TextView) view.findViewById(R.id.menstruation_cycle_input);
        mLatestMenstruationInput = (TextView) view.findViewById(R.id.latest_menstruation_input);
        mStartButton = (Button) view.findViewById(R.id.start_exam_button);
        mMenstruationCyclePicker = (NumberPicker) view.findViewById(R.id.menstruation_cycle_picker);
        mLatestMenstruationPicker = (DatePicker) view.findViewById(R.id.latest_menstruation_picker);
        mDueDate = (TextView) view.findViewById(R.id.due_date);
    }

    public static Fragment newInstance() {
        return new DueDateCalculatorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any exception from the cast is rethrown as a ClassCastException naming the host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Extends DueDateFragment's listener, so onDueDateUpdated is inherited from it;
     * DueDateActivity implements both.
     */
    public interface OnFragmentInteractionListener extends DueDateFragment.OnFragmentInteractionListener {
    }
}
