/*
 * Shows a date picker where the user chooses a due date and passes the chosen day to the hosting
 * activity. The host must be a DueDateActivity, whose fromScreenEnum sets the button label, and it
 * must implement OnFragmentInteractionListener. When the view is built, the picker starts on the
 * saved due date from the global user info, or on the domain default if none is saved. The picker
 * is limited to the range from today to the domain's maximum date. Each change in the picker
 * updates the label, and a throttled button click sends the picked day to the listener.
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
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.my.procreate.FromScreenEnum;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.domain.action.DueDateDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.Calendar;
import java.util.HashMap;

public class DueDateFragment extends Fragment {
    private TextView mDueDate;
    private Button mStartButton;
    private DatePicker mDatePicker;
    private OnFragmentInteractionListener mListener;

    /**
     * Supplies the default date and the latest selectable date for the picker.
     */
    private DueDateDomain mDueDateDomain;

    public DueDateFragment() {
        // Required empty public constructor
        mDueDateDomain = new DueDateDomain();
    }

    public static DueDateFragment newInstance() {
        return new DueDateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_due_date, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        // The cast needs the fragment to be hosted by DueDateActivity; any other host throws
        // ClassCastException here.
        FromScreenEnum fromScreenEnum = ((DueDateActivity)getActivity()).fromScreenEnum;
        //set button text
        if (fromScreenEnum == FromScreenEnum.fromRegistration)
            mStartButton.setText(R.string.start_exam_now);

        Calendar calendar = Calendar.getInstance();
        //init
        if (Global.getMe().getUserInfo().getDueDate() == 0) {
            calendar = mDueDateDomain.getDefaultDueDate();
        }else{
            mStartButton.setEnabled(true);
            calendar.setTimeInMillis(Global.getMe().getUserInfo().getDueDate());
            // Calendar months are zero-based, so one is added for display; a date in March has
            // MONTH 2 and shows as 3.
            mDueDate.setText(getString(R.string.year_month_day, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        }
        Util.setDatePickerDividerColor(mDatePicker, R.color.default_divider_color, R.dimen.due_date_picker_divider_height);
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.setSpinnersShown(true);
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Both bounds go through DateUtil.resetToDay, so the range runs from the day of today up
        // to the domain's maximum day.
        mDatePicker.setMinDate(DateUtil.resetToDay(System.currentTimeMillis()));
        mDatePicker.setMaxDate(DateUtil.resetToDay(mDueDateDomain.getSelectMaxDate()));
        // The listener is attached through init, so the starting date set here does not fire it;
        // only later user changes update the label and enable the button.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mDueDate.setText(getString(R.string.year_month_day, year, monthOfYear + 1, dayOfMonth));
                        mStartButton.setEnabled(true);
                    }
                });

        mStartButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Every click is tracked as an input-date event, even when no listener is
                // attached.
                HashMap props = MPHashMap.buildHashMap(new MPEntry<String, String>("Type", "Input Date"));
                KaishiApp.TrackerAllMixpanelEvent("Differentiate Roles: Pregnancy Date", props, "Differentiate Roles: Pregnancy Date", props);
                if (mListener != null) {
                    long dueDate = getTimeFromDatePicker();
                    mListener.onDueDateUpdated(dueDate);
                }
            }
        });
    }

    private void findViews(View view) {
        mDueDate =(TextView) view.findViewById(R.id.due_date);
        mStartButton =(Button) view.findViewById(R.id.start_exam_button);
        mDatePicker = (DatePicker)view.findViewById(R.id.due_date_picker);
    }

    /**
     * Builds the picker's year, month and day onto the current instant, so the result keeps the
     * current time of day and not midnight.
     */
    public long getTimeFromDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any failed cast is rethrown as ClassCastException with a message naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks made after detach send nothing to the old host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onDueDateUpdated(long newDueDate);
    }
}
