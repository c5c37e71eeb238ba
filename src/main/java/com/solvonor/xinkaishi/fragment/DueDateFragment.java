/*
 * Lets the user pick a due date between DateUtil.resetToDay(now) and 280 days later, and shows the
 * chosen date as text. Pressing the start button writes the date into the global user, clears a
 * placeholder image URL and sends the profile to updateProfile. On success the server's user
 * replaces the global one and the host is told through onDueDateUpdated. The pending callback is
 * cancelled in onDestroyView.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class DueDateFragment extends RoboFragment {

    private static final long HOUR_IN_MILLIS = 60 * 60 * 1000;
    /**
     * 280 days in milliseconds, 24,192,000,000. This is larger than an int can hold, but
     * HOUR_IN_MILLIS is a long, so the product is computed as a long.
     */
    private static final long GESTATION_PERIOD_IN_MILLIS = HOUR_IN_MILLIS * 24 * 280;

    @InjectView(R.id.main_title) TextView txtTitle;
    @InjectView(R.id.due_date_picker) DatePicker mDatePicker;
    @InjectView(R.id.due_date) TextView mDueDate;
    @InjectView(R.id.start_exam_button) Button mStartButton;

    private OnFragmentInteractionListener mListener;
    private CancelableCallback<User> callback;

    public DueDateFragment() {
        // Required empty public constructor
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
        txtTitle.setText(R.string.due_date);

        Calendar calendar = Calendar.getInstance();
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.setSpinnersShown(true);
        // The range starts at DateUtil.resetToDay of the current time and ends 280 days after it.
        mDatePicker.setMinDate(DateUtil.resetToDay(System.currentTimeMillis()));
        mDatePicker.setMaxDate(DateUtil.resetToDay(System.currentTimeMillis()) + GESTATION_PERIOD_IN_MILLIS);
        // The picker starts at today's date. Calendar months are zero based, so the listener adds
        // 1 before display; March 5 arrives as month 2 and is shown as 3.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDueDate.setText(getResources().getString(R.string.year_month_day, year, monthOfYear + 1, dayOfMonth));
            }
        });

        // The change listener fires only on later changes, so the first text is set here from the
        // picker's current values.
        mDueDate.setText(getResources().getString(R.string.year_month_day, mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth()));

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after detach does nothing, because getActivity is null then.
                if(getActivity() != null) {
                    User user = Global.getMe();
                    // The global user object is changed in place before the request, so it holds
                    // the new due date even if the request fails.
                    user.getUserInfo().setDueDate(getTimeFromDatePicker());
                    // The placeholder image URL "img/url" is cleared to null before the profile is
                    // sent. A null image URL is left as it is.
                    if ("img/url".equalsIgnoreCase(user.getUserInfo().getImgUrl()))
                        user.getUserInfo().setImgUrl(null);

                    callback = new CancelableCallback<>(new Callback<User>() {
                        @Override
                        public void success(User user, Response response) {
                            // A response that arrives after detach is ignored, and the global user
                            // is not replaced.
                            if (mListener != null){
                                Global.setMe(user);
                                mListener.onDueDateUpdated(DueDateFragment.this);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ApiGateway.handleError(getActivity(), error, R.string.error_saving_due_date);
                        }
                    });
                    ((MainActivity) getActivity()).getApiService().updateProfile(user, callback);
                }
            }
        });
    }

    /**
     * Only the year, month and day come from the picker; the time of day stays that of the call.
     * For example, picking a date at 14:30 gives that date at 14:30.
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
            // A host that does not implement the listener fails here with a ClassCastException
            // that names the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback exists only after the start button has been pressed, hence the null check.
        if (callback != null)
            callback.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity so that it learns when the due date has been saved.
     */
    public interface OnFragmentInteractionListener {
        void onDueDateUpdated(DueDateFragment fragment);
    }
}
