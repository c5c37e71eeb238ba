/*
 * Runs a two-hour fetal kick-counting session. Tapping the core or one of ten counter icons starts
 * a session through startKicktracker, records the count and fills foot icons. The started flag,
 * the kick count and the end time are kept in default SharedPreferences, so onViewCreated can
 * resume a running countdown or close an expired one when the view is rebuilt. Every finishing
 * path cancels the CountDownTimer and calls its onFinish directly: reaching ten kicks, pressing
 * stop on a started session, or running out of time. onFinish clears the stored state, resets the
 * screen and, unless stop was pressed, saves a KickSession through the host KaishiActivity's API
 * service.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.NotificationUtil;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * A simple {@link roboguice.fragment.RoboFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BabyKicktrackerFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BabyKicktrackerFragment extends RoboFragment {
    public static final String KEY_FROM_DASHBOARD = "key_from_dashboard";
    /**
     * Equals 7,200,000 ms, or two hours. It sets a new session's end time, and onFinish uses it to
     * work out the session start as endTime minus this value.
     */
    public static final int ALLOTTED_TIME = 2 * 60 * 60 * 1000;

    private OnFragmentInteractionListener mListener;

    /**
     * Read from the arguments. When true, a session that finishes without the stop button sets
     * RESULT_OK on the host activity.
     */
    private boolean isFromDashboard;
    private Drawable footStep;
    /**
     * -1 means no session is running, and startKicktracker only acts on that value. During a
     * session it holds 0 to 10, and updateCounters stores it under pref_kicktracker_kicks.
     */
    private int count;
    /**
     * Wall-clock milliseconds at which the running session expires. It is stored under
     * pref_kicktracker_end_time so a rebuilt view can compute the time left.
     */
    private long endTime;
    private CountDownTimer countDownTimer;
    /**
     * Set by the stop button just before it calls onFinish, so that call skips the upload and the
     * activity result. onFinish clears it again.
     */
    private boolean isStopped;
    private ProgressDialog mProgressDialog;
    /**
     * Wraps the save request's Retrofit callback so onDestroyView can cancel it and no late
     * response touches a destroyed view.
     */
    private CancelableCallback<KickSession> callback;
    private int themeColor;
    private int globalBgResId;
    /**
     * Grey tint given to the stop icon whenever no session is running or one has just completed.
     */
    private int offColor;

    @InjectView(R.id.kicktracker_watch) ImageView mKicktrackerWatch;
    @InjectView(R.id.kicktracker_help) ImageView mHelpButton;
    @InjectView(R.id.kicktracker_spinner_full) ImageView mKicktrackerSpinnerFull;
    @InjectView(R.id.kicktracker_spinner) ImageView mKicktrackerSpinner;
    @InjectView(R.id.kicktracker_core) ImageView mKicktrackerCore;
    @InjectView(R.id.kicktracker_bg) View mKicktrackerBg;
    @InjectView(R.id.kicktracker_count_label) TextView mKicktrackerCountLabel;
    @InjectView(R.id.kicktracker_count_text) TextView mKicktrackerCount;
    @InjectView(R.id.kicktracker_stop) ImageView mKicktrackerStop;
    @InjectView(R.id.kicktracker_countdown) TextView mCountdown;

    /**
     * Icon mCounterN shows the foot drawable when count is at least N. Tapping it sets count to N
     * through setupCounterButton.
     */
    @InjectView(R.id.kicktracker_count_1) ImageView mCounter1;
    @InjectView(R.id.kicktracker_count_2) ImageView mCounter2;
    @InjectView(R.id.kicktracker_count_3) ImageView mCounter3;
    @InjectView(R.id.kicktracker_count_4) ImageView mCounter4;
    @InjectView(R.id.kicktracker_count_5) ImageView mCounter5;
    @InjectView(R.id.kicktracker_count_6) ImageView mCounter6;
    @InjectView(R.id.kicktracker_count_7) ImageView mCounter7;
    @InjectView(R.id.kicktracker_count_8) ImageView mCounter8;
    @InjectView(R.id.kicktracker_count_9) ImageView mCounter9;
    @InjectView(R.id.kicktracker_count_10) ImageView mCounter10;

    /**
     * Puts the dashboard flag in the arguments so it is read back in onViewCreated after the
     * fragment is recreated.
     */
    public static BabyKicktrackerFragment newInstance(boolean isFromDashboard) {
        BabyKicktrackerFragment fragment = new BabyKicktrackerFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_DASHBOARD, isFromDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    public BabyKicktrackerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_baby_kicktracker, container, false);
    }

    /**
     * Tints icons, then rebuilds the session from preferences: it resumes a running session or
     * finishes an expired one. Last, it wires every click handler and builds the progress dialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            isFromDashboard = getArguments().getBoolean(KEY_FROM_DASHBOARD, false);
        }

        // A single tinted foot drawable is shared by all ten counter icons.
        footStep = getResources().getDrawable(R.drawable.icon_foot);
        ColorUtil.highlightDefault(footStep, getActivity());
        ColorUtil.highlightDefault(mHelpButton.getDrawable(), getActivity());
        ColorUtil.highlightDefault(mKicktrackerWatch.getDrawable(), getActivity());
        ColorUtil.highlightDefault(mKicktrackerSpinnerFull.getDrawable(), getActivity());
        offColor = getResources().getColor(R.color.off);
        ColorUtil.highlight(mKicktrackerStop.getDrawable(), offColor);
        themeColor = ColorUtil.getDefault(getActivity());
        globalBgResId = ColorUtil.getDefaultBackgroundId(getActivity());

        // The defaults describe an idle state: not started, count -1, and an end time two hours
        // from now, so timeLeft comes out near ALLOTTED_TIME when nothing is stored.
        boolean started = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getBoolean("pref_kicktracker_started", false);
        count = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getInt("pref_kicktracker_kicks", -1);
        endTime = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getLong("pref_kicktracker_end_time", System.currentTimeMillis() + ALLOTTED_TIME);

        long timeLeft = endTime - System.currentTimeMillis();
        // The timer is always built, even with no session, because the finish paths and
        // onDestroyView call cancel on it. It is only started in the resume branch or by
        // startKicktracker.
        countDownTimer = newCountDownTimer(timeLeft);

        // Resume branch: restores the counting screen, restarts the countdown for the remaining
        // time and refills the icons from the stored count.
        if (started && endTime > System.currentTimeMillis()) {
            mKicktrackerCount.setText(String.valueOf(count));
            mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
            mKicktrackerStop.setVisibility(View.VISIBLE);
            mKicktrackerCountLabel.setTextColor(themeColor);
            mKicktrackerCountLabel.setText(R.string.number_of_kicks);
            mKicktrackerBg.setBackgroundResource(globalBgResId);
            countDownTimer.start();
            startAnimation();
            ColorUtil.highlightDefault(mKicktrackerStop.getDrawable(), getActivity());
            mKicktrackerSpinner.setVisibility(View.VISIBLE);
            mKicktrackerSpinnerFull.setVisibility(View.GONE);
            mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer);

            updateCounters();
        } else if (started && endTime < System.currentTimeMillis()) {
            HashMap<String, Object> map = Maps.newHashMap();
            map.put("method", "timeout");
            map.put("count", count);
            ((KaishiActivity)getActivity()).getEventTracker().trackEvent("babyKicktrackerFinish", map);

            // Cancelling first stops any further ticks. Calling onFinish by hand then runs the
            // shared cleanup and upload at once, without waiting for the timer.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }

        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onHelpClicked();
            }
        });

        mKicktrackerCore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first tap count is -1, so startKicktracker begins the session and the
                // increment brings count to 0, matching the "0" it displays. Each later tap adds
                // one, so the tenth kick needs eleven taps from idle.
                startKicktracker();

                // Caps the count at 10. Once it reaches 10 onFinish sets it back to -1, so the
                // next tap starts a new session.
                if (count < 10) {
                    count++;
                    mKicktrackerCount.setText(String.valueOf(count));
                    mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
                    mKicktrackerStop.setVisibility(View.VISIBLE);
                    updateCounters();

                    // Reaching ten kicks ends the session early. The screen shows the completed
                    // state, and the event's method value "normal" tells this path apart from
                    // timeout, cancel and counter.
                    if (count == 10) {
                        mKicktrackerCountLabel.setText(R.string.congrats);
                        mKicktrackerSpinner.clearAnimation();
                        ColorUtil.highlight(mKicktrackerStop.getDrawable(), offColor);
                        mKicktrackerSpinner.setVisibility(View.GONE);
                        mKicktrackerSpinnerFull.setVisibility(View.VISIBLE);
                        mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer_done);

                        HashMap<String, Object> map = Maps.newHashMap();
                        map.put("method", "normal");
                        map.put("count", count);
                        ((KaishiActivity)getActivity()).getEventTracker().trackEvent("babyKicktrackerFinish", map);

                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                }
            }
        });

        // The screen is reset and count set to -1 before onFinish runs. The finish and the event
        // happen only when a session is stored as started, so pressing stop while idle only
        // refreshes the screen.
        mKicktrackerStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = -1;
                mKicktrackerBg.setBackgroundResource(R.drawable.kicktracker_default_gradient);
                mKicktrackerCountLabel.setTextColor(getResources().getColor(R.color.dark_grey));
                mKicktrackerCount.setText(R.string.start);
                mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 65);
                mKicktrackerStop.setVisibility(View.GONE);
                mKicktrackerCountLabel.setText(R.string.number_of_kicks);
                mKicktrackerCountLabel.setVisibility(View.GONE);
                updateCounters();
                mKicktrackerSpinner.clearAnimation();
                ColorUtil.highlight(mKicktrackerStop.getDrawable(), offColor);
                mKicktrackerSpinner.setVisibility(View.GONE);
                mKicktrackerSpinnerFull.setVisibility(View.GONE);
                mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer);

                boolean started = PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getBoolean("pref_kicktracker_started", false);
                if (started) {
                    // Must be set before onFinish is called, because onFinish reads it to skip
                    // saving the session and setting the activity result.
                    isStopped = true;

                    HashMap<String, Object> map = Maps.newHashMap();
                    map.put("method", "cancel");
                    map.put("count", count);
                    ((KaishiActivity)getActivity()).getEventTracker().trackEvent("babyKicktrackerFinish", map);

                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }
        });

        // Each icon jumps the count straight to its own number, 1 to 10.
        setupCounterButton(mCounter1, 1);
        setupCounterButton(mCounter2, 2);
        setupCounterButton(mCounter3, 3);
        setupCounterButton(mCounter4, 4);
        setupCounterButton(mCounter5, 5);
        setupCounterButton(mCounter6, 6);
        setupCounterButton(mCounter7, 7);
        setupCounterButton(mCounter8, 8);
        setupCounterButton(mCounter9, 9);
        setupCounterButton(mCounter10, 10);

        // Indeterminate dialog shown while onFinish saves a kick session; both Retrofit callbacks
        // dismiss it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.saving_kick_session));
    }

    private CountDownTimer newCountDownTimer(long timeLeft) {
        // Ticks every 1000 ms with the remaining time as HH:MM:SS. For example, 5,025,000 ms gives
        // 1 hour with 1,425,000 left, then 23 minutes with 45,000 left, then 45 seconds, shown as
        // "01:23:45".
        return new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String hrs = String.format("%02d", millisUntilFinished / (60 * 60 * 1000));
                long remainder = millisUntilFinished % (60 * 60 * 1000);
                String min  = String.format("%02d", (int) (remainder / (60 * 1000)));
                remainder = remainder % (60 * 1000);
                String sec = String.format("%02d", (int) (remainder / 1000));

                mCountdown.setText(hrs + ":" + min + ":" + sec);
            }

            @Override
            public void onFinish() {
                // onFinish is also reached from the real timer, which can fire after the fragment
                // has left its activity. Without an activity there is no context for preferences
                // or the views' resources.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                // Clearing all three keys means the next onViewCreated finds the idle defaults,
                // and no stale session is resumed or reported as timed out.
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).edit().putBoolean("pref_kicktracker_started", false).apply();
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).edit().putInt("pref_kicktracker_kicks", -1).apply();
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).edit().remove("pref_kicktracker_end_time").apply();

                NotificationUtil.cancelKicktrackerNotification(getActivity());

                // Reset Baby Kicktracker screen
                mCountdown.setText("02:00:00");
                mKicktrackerSpinner.clearAnimation();
                ColorUtil.highlight(mKicktrackerStop.getDrawable(), offColor);
                mKicktrackerSpinner.setVisibility(View.GONE);
                mKicktrackerSpinnerFull.setVisibility(View.GONE);
                mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer);
                mKicktrackerBg.setBackgroundResource(R.drawable.kicktracker_default_gradient);
                mKicktrackerCountLabel.setTextColor(getResources().getColor(R.color.dark_grey));
                mKicktrackerCount.setText(R.string.start);
                mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 65);
                mKicktrackerCountLabel.setText(R.string.number_of_kicks);
                mKicktrackerCountLabel.setVisibility(View.GONE);
                mKicktrackerStop.setVisibility(View.GONE);

                // The count is copied before being reset to -1, because the upload and the final
                // display need the value from the finished session.
                int numOfKicks = count;
                count = -1;

                if (isStopped) {
                    isStopped = false;
                }
                else {
                    // Only a session with at least one kick is shown as completed and saved. An
                    // expiry with a count of 0 or -1 just leaves the idle screen.
                    if (numOfKicks > 0) {
                        mKicktrackerBg.setBackgroundResource(globalBgResId);
                        mKicktrackerSpinnerFull.setVisibility(View.VISIBLE);
                        mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer_done);
                        mKicktrackerCount.setText(String.valueOf(numOfKicks));
                        mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
                        mKicktrackerStop.setVisibility(View.VISIBLE);

                        // On success the dialog is closed and the host is sent to the log; on
                        // failure the dialog is closed and the error goes to ApiGateway.handleError.
                        callback = new CancelableCallback<>(new Callback<KickSession>() {
                            @Override
                            public void success(KickSession kickSession, Response response) {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                if (mListener != null)
                                    mListener.onLogClicked();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                ApiGateway.handleError(getActivity(), error, R.string.error_saving_kick_session);
                            }
                        });

                        // The dialog appears before the request. The saved KickSession gets the
                        // kick count, the start time (endTime minus two hours) and the current
                        // time as its end.
                        if (mProgressDialog != null)
                            mProgressDialog.show();

                        // Create KickSession object
                        ((KaishiActivity)getActivity()).getApiService().saveKickSession(
                                new KickSession(numOfKicks,
                                        endTime - ALLOTTED_TIME,
                                        System.currentTimeMillis()), callback);
                    }
                    // Not reached when stop was pressed, so only completed or timed-out sessions
                    // report RESULT_OK to a dashboard caller.
                    if (isFromDashboard) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
            }
        };
    }

    /**
     * Gives the icon a handler that starts a session if none is running and then sets count to
     * newCount outright. For example, tapping icon 4 stores 4 and fills icons 1 to 4. Icon 10
     * finishes the session with method "counter".
     */
    private void setupCounterButton(ImageView button, final int newCount) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startKicktracker();
                count = newCount;
                updateCounters();
                mKicktrackerCount.setText(String.valueOf(count));
                mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
                mKicktrackerStop.setVisibility(View.VISIBLE);

                if (count == 10) {
                    mKicktrackerCountLabel.setText(R.string.congrats);
                    mKicktrackerSpinner.clearAnimation();
                    ColorUtil.highlight(mKicktrackerStop.getDrawable(), offColor);
                    mKicktrackerSpinner.setVisibility(View.GONE);
                    mKicktrackerSpinnerFull.setVisibility(View.VISIBLE);
                    mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer_done);

                    HashMap<String, Object> map = Maps.newHashMap();
                    map.put("method", "counter");
                    map.put("count", count);
                    ((KaishiActivity)getActivity()).getEventTracker().trackEvent("babyKicktrackerFinish", map);

                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }
        });
    }

    /**
     * Does nothing unless count is -1, so taps during a session never restart it. It leaves count
     * unchanged and its callers set it afterwards. It fixes a new end time, replaces the timer
     * with a fresh two-hour one, stores the started flag and end time, and shows the notification.
     */
    private void startKicktracker() {
        if (count == -1) {
            mKicktrackerCountLabel.setVisibility(View.VISIBLE);
            mKicktrackerCount.setText("0");
            mKicktrackerStop.setVisibility(View.VISIBLE);
            mKicktrackerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
            mKicktrackerCountLabel.setTextColor(themeColor);
            mKicktrackerCountLabel.setText(R.string.number_of_kicks);
            mKicktrackerBg.setBackgroundResource(globalBgResId);
            endTime = System.currentTimeMillis() + ALLOTTED_TIME;
            countDownTimer = newCountDownTimer(ALLOTTED_TIME);
            countDownTimer.start();
            startAnimation();
            ColorUtil.highlightDefault(mKicktrackerStop.getDrawable(), getActivity());
            mKicktrackerSpinner.setVisibility(View.VISIBLE);
            mKicktrackerSpinnerFull.setVisibility(View.GONE);
            mKicktrackerCore.setImageResource(R.drawable.kicktracker_timer);

            ((KaishiActivity)getActivity()).getEventTracker().timeEvent("babyKicktrackerFinish");

            PreferenceManager.getDefaultSharedPreferences(
                    getActivity()).edit().putBoolean("pref_kicktracker_started", true).apply();
            PreferenceManager.getDefaultSharedPreferences(
                    getActivity()).edit().putLong(
                    "pref_kicktracker_end_time",
                    endTime).apply();

            NotificationUtil.startKicktrackerNotification(getActivity());
        }
    }

    /**
     * Stores count on every call so a rebuilt view can restore it, then fills the first count
     * icons. For example, count 3 fills icons 1 to 3 and clears 4 to 10, and count -1 clears all
     * ten.
     */
    private void updateCounters() {
        PreferenceManager.getDefaultSharedPreferences(
                getActivity()).edit().putInt("pref_kicktracker_kicks", count).apply();

        mCounter1.setImageDrawable(count > 0 ? footStep : null);
        mCounter2.setImageDrawable(count > 1 ? footStep : null);
        mCounter3.setImageDrawable(count > 2 ? footStep : null);
        mCounter4.setImageDrawable(count > 3 ? footStep : null);
        mCounter5.setImageDrawable(count > 4 ? footStep : null);
        mCounter6.setImageDrawable(count > 5 ? footStep : null);
        mCounter7.setImageDrawable(count > 6 ? footStep : null);
        mCounter8.setImageDrawable(count > 7 ? footStep : null);
        mCounter9.setImageDrawable(count > 8 ? footStep : null);
        mCounter10.setImageDrawable(count > 9 ? footStep : null);
    }

    private void startAnimation() {
        // One full turn per second around the spinner's centre, repeated without end until a
        // finish path calls clearAnimation.
        RotateAnimation anim = new RotateAnimation(
                0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        mKicktrackerSpinner.setAnimation(anim);
        mKicktrackerSpinner.startAnimation(anim);
    }

    /**
     * The host must implement OnFragmentInteractionListener. Any failed cast is rethrown as a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling keeps the timer from ticking into destroyed views. The callback is cancelled
        // for the same reason if a save is still in flight.
        countDownTimer.cancel();
        countDownTimer = null;
        if (callback != null)
            callback.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every listener call is null-checked, so clearing it here makes later callbacks skip the
        // host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called after a kick session is saved successfully.
         */
        void onLogClicked();
        /**
         * Called when the help icon is tapped.
         */
        void onHelpClicked();
    }

}
