/*
 * Runs a one-hour kick counting session, keeping its started flag, kick count, end time and last
 * record time in default shared preferences so that a recreated view resumes the same session.
 * setupViews restores that state and wires the buttons. The core button starts a session through
 * startKicktracker and then counts kicks, at most one every five minutes. A CountDownTimer shows
 * the remaining time, and its onFinish runs on timeout, on the fifth kick or on stop. It reports
 * analytics, clears the preferences, resets the view and, unless stopped with a positive count,
 * uploads a KickSession and passes the reply to the host's OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.activity.kicktracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.EvntDef;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Baby Kick Tracker Fragment
 */
public class BabyKicktrackerFragment extends Fragment {
    /**
     * Reaching this count ends the session normally; taps after that are ignored because the
     * increment is guarded by count < MAX_KICK_COUNT.
     */
    public final static int MAX_KICK_COUNT = 5;
    /**
     * One hour in milliseconds: the length of every session, also subtracted from endTime to
     * rebuild the start time for the upload.
     */
    public final static int ALLOTTED_TIME = 60 * 60 * 1000;

    /**
     * -1 means no session is running; the starting tap moves it to 0, and each later permitted tap
     * adds one.
     */
    private int count;
    /**
     * Wall-clock end of the session in epoch milliseconds, restored from preferences or set by
     * startKicktracker.
     */
    private long endTime;
    /**
     * Set by the stop button so that the following onFinish resets the view without uploading,
     * then cleared there.
     */
    private boolean isStopped;
    /**
     * When true, a finish that is not a stop marks the host activity's result as RESULT_OK.
     */
    private boolean isFromDashboard;

    /**
     * Passed to trackKickTrackerEnd in onFinish; each finishing path sets it just before calling
     * onFinish.
     */
    private EvntDef.KickerTracker.Status eventKey = EvntDef.KickerTracker.Status.Canceled;

    private int globalBgResId;
    /**
     * Properties of the babyKicktrackerFinish event; "method" and "count" are overwritten by
     * whichever path ends the session.
     */
    private HashMap<String, Object> map;

    private ProgressDialog mProgressDialog;
    private ImageView mHelpButton, mKicktrackerStop, mKicktrackerWatch;
    private View mKicktrackerBg;
    private TextView mKicktrackerCount, mKicktrackerCountLabel, mKicktrackerCore, mCountdown;

    private OnFragmentInteractionListener mListener;
    private CountDownTimer countDownTimer;
    /**
     * Held so that onDestroyView can cancel an upload still in flight.
     */
    private Call<KickSession> saveKickSessionCall;

    public static final String KEY_FROM_DASHBOARD = "key_from_dashboard";

    public BabyKicktrackerFragment() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the fragment arguments rather than a field, so setupViews can read it
     * back from getArguments().
     */
    public static BabyKicktrackerFragment newInstance(boolean isFromDashboard) {
        BabyKicktrackerFragment fragment = new BabyKicktrackerFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_DASHBOARD, isFromDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_kicktracker, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews, which dereferences every view field.
        findViews(view);

        setupViews();
        KaishiApp.TrackerAllMixpanelEvent("Kick Tracker: View", "Kick Tracker: View");
    }

    private void setupViews() {
        if (getArguments() != null) {
            isFromDashboard = getArguments().getBoolean(KEY_FROM_DASHBOARD, false);
        }
        globalBgResId = ColorUtil.getDefaultBackgroundId(getActivity());
        boolean kickerTrackerStarted = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_kicktracker_started", false);
        // The defaults describe "no session": count -1, and an end time one hour from now so the
        // timer built below covers a full hour without being started.
        count = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_kicktracker_kicks", -1);
        endTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("pref_kicktracker_end_time", System.currentTimeMillis() + ALLOTTED_TIME);
        // Negative when a stored session has already expired; that timer is then never started,
        // only finished by hand.
        long timeLeft = endTime - System.currentTimeMillis();

        countDownTimer = newCountDownTimer(timeLeft);

        eventKey = EvntDef.KickerTracker.Status.Timer;

        map = new HashMap<>();

        map.put("method", "timeout");
        map.put("count", 0);

        // Resume a live session: for example, an end time 20 minutes ahead starts the countdown at
        // 20:00 and redisplays the stored count.
        if (kickerTrackerStarted && endTime > System.currentTimeMillis()) {
            mKicktrackerCount.setText(String.valueOf(count));
            mKicktrackerStop.setVisibility(View.VISIBLE);

            mKicktrackerBg.setBackgroundResource(globalBgResId);
            mKicktrackerCore.setText(R.string.kick_started);

            countDownTimer.start();
            updateCounters();
        } else if (kickerTrackerStarted && endTime < System.currentTimeMillis()) {
            // The session expired while the view was gone, so it is finished now with its stored
            // count and is uploaded if that count is positive.
            eventKey = EvntDef.KickerTracker.Status.Timer;
            map.put("method", "timeout");
            map.put("count", count);

            countDownTimer.cancel();
            // CountDownTimer.cancel does not invoke onFinish, so it is called directly; this same
            // cancel-then-onFinish pair ends the session on every path.
            countDownTimer.onFinish();
            mKicktrackerCore.setText(R.string.start);
        }
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHelpClicked();
                }
            }
        });
        mKicktrackerCore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when count is -1, so the first tap both starts the session and, below,
                // moves count from -1 to 0.
                startKicktracker();

                if (count < MAX_KICK_COUNT) {
                    // Example: one kick recorded two minutes ago fails the five-minute test and
                    // shows a prompt without counting.
                    if (!recordPermit()) {
                        KaishiActivity activity = (KaishiActivity) getActivity();
                        activity.showPrompt(getString(R.string.kicktracker_record_too_fast), null, activity.getString(R.string.prompt));
                        return;
                    }

                    // Skipped on the starting tap, so that tap leaves the last record time at -1
                    // and the first real kick is never throttled.
                    if (count != -1) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("pref_kicktracker_last_record_time", System.currentTimeMillis()).apply();
                    }

                    count++;
                    mKicktrackerCount.setText(String.valueOf(count));
                    mKicktrackerStop.setVisibility(View.VISIBLE);
                    // Persists the new count so setupViews can restore it after the view is
                    // recreated.
                    updateCounters();

                    // The fifth kick finishes the session as "normal", and onFinish uploads a
                    // count of 5.
                    if (count == MAX_KICK_COUNT) {
                        mKicktrackerCountLabel.setText(R.string.congrats);
                        eventKey = EvntDef.KickerTracker.Status.Normal;

                        map.put("method", "normal");
                        map.put("count", count);

                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        mKicktrackerCore.setText(R.string.start);

                    }
                }

            }
        });
        mKicktrackerStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before onFinish runs, so the finish sees no count to upload and the next
                // tap can start a new session.
                count = -1;

                mKicktrackerBg.setBackgroundResource(R.drawable.kicktracker_default_gradient);
                mKicktrackerCount.setText(R.string.start);
                mKicktrackerStop.setVisibility(View.GONE);
                mKicktrackerCountLabel.setText(R.string.number_of_kicks);

                updateCounters();

                // Only a running session is finished; otherwise stop just resets the visuals.
                boolean start = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_kicktracker_started", false);
                if (start) {
                    isStopped = true;
                    eventKey = EvntDef.KickerTracker.Status.Canceled;
                    map.put("method", "cancel");
                    map.put("count", count);

                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    mKicktrackerCore.setText(R.string.start);
                }
            }
        });

        // Shown by onFinish while a session upload is pending and dismissed by both upload
        // callbacks.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.saving_kick_session));
    }

    /**
     * True when more than 300,000 ms have passed since the last stored record time; the stored -1
     * gives a huge difference, so it always passes, and Math.abs also passes when the clock moved
     * back by more than five minutes.
     */
    private boolean recordPermit() {
        long lastRecordTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("pref_kicktracker_last_record_time", -1);
        return Math.abs(System.currentTimeMillis() - lastRecordTime) > 1000 * 60 * 5;
    }

    private void findViews(View view) {
        mKicktrackerBg = view.findViewById(R.id.kicktracker_bg);
        mHelpButton = (ImageView) view.findViewById(R.id.kicktracker_help);
        mKicktrackerCount = (TextView) view.findViewById(R.id.kicktracker_count_text);
        mKicktrackerCountLabel = (TextView) view.findViewById(R.id.kicktracker_count_label);
        mKicktrackerCore = (TextView) view.findViewById(R.id.kicktracker_core);
        mKicktrackerStop = (ImageView) view.findViewById(R.id.kicktracker_stop);
        mCountdown = (TextView) view.findViewById(R.id.kicktracker_countdown);
        mKicktrackerWatch = (ImageView) view.findViewById(R.id.kicktracker_watch);
    }

    /**
     * Ticks every second from timeLeft down, writing mm:ss into the countdown text.
     */
    private CountDownTimer newCountDownTimer(long timeLeft) {
        return new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String minPlaceholder = "%02d";
                String secPlaceholder = "%02d";
                // Example: 1,234,000 ms left gives 1,234,000 / 60,000 = 20 minutes and 34,000 /
                // 1,000 = 34 seconds, shown as "20:34"; hours are dropped since a session lasts at
                // most one hour.
                String minutes = String.format(minPlaceholder, (int) (millisUntilFinished % (1000 * 60 * 60) / (1000 * 60)));
                String seconds = String.format(secPlaceholder, (int) (millisUntilFinished % (1000 * 60) / (1000)));
                mCountdown.setText(minutes + ":" + seconds);
            }

            @Override
            public void onFinish() {
                // Analytics are sent before the activity check, so they are reported even when the
                // fragment is no longer attached.
                KaishiApp.getEventTracker().trackEvent("babyKicktrackerFinish", map);
                KaishiApp.trackUserDomain.trackKickTrackerEnd(eventKey);

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Clearing these keys makes the next setupViews treat the tracker as idle.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("pref_kicktracker_started", false).apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("pref_kicktracker_kicks", -1).apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().remove("pref_kicktracker_end_time").apply();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("pref_kicktracker_last_record_time", -1).apply();

                ((KaishiActivity) getActivity()).showKickView();
                mCountdown.setText(R.string.zero_hour_default);
                mKicktrackerBg.setBackgroundResource(R.drawable.kicktracker_default_gradient);
                mKicktrackerCount.setText("0");
                mKicktrackerStop.setVisibility(View.GONE);

                // The count is copied before the reset so that the upload still has it while count
                // returns to -1 for the next session.
                int _count = count;
                count = -1;

                // A stop-initiated finish ends here after the shared reset: there is no upload and
                // the activity result is not set.
                if (isStopped) {
                    isStopped = false;
                    return;
                } else if (_count > 0) {
                    mKicktrackerBg.setBackgroundResource(globalBgResId);
                    mKicktrackerCount.setText(String.valueOf(_count));
                    mKicktrackerStop.setVisibility(View.VISIBLE);

                    if (null != mProgressDialog) {
                        mProgressDialog.show();
                    }
                    saveKickSessionCall = KaishiApp.getApiService().saveKickSession(new KickSession(_count, endTime - ALLOTTED_TIME, System.currentTimeMillis()));
                    saveKickSessionCall.enqueue(new Callback<KickSession>() {
                        @Override
                        public void onResponse(Call<KickSession> call, Response<KickSession> response) {
                            // On success the saved session from the server goes to the host
                            // through onLogClicked; an error response is passed to ApiGateway with
                            // a saving-error message.
                            if (response.isSuccessful()) {
                                KickSession kickSession = response.body();
                                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (mListener != null) {
                                    mListener.onLogClicked(kickSession);
                                }
                            } else {
                                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                ApiGateway.handleError(getActivity(), response.raw(), R.string.error_saving_kick_session);
                            }
                        }

                        @Override
                        public void onFailure(Call<KickSession> call, Throwable t) {
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ApiGateway.handleFailure(getActivity(), t, R.string.error_saving_kick_session);
                        }
                    });
                }

                // Reached by every finish except a stop, whether or not anything was uploaded.
                if (isFromDashboard) {
                    getActivity().setResult(Activity.RESULT_OK);
                }

            }
        };
    }

    /**
     * Starts a session only when count is -1; on later taps it does nothing.
     */
    private void startKicktracker() {
        if (count == -1) {
            KaishiApp.TrackerAllMixpanelEvent("Kick Tracker: Start", "Kick Tracker: Start");

            mKicktrackerCount.setText("0");
            mKicktrackerCore.setText("+1");
            mKicktrackerStop.setVisibility(View.VISIBLE);
            mKicktrackerBg.setBackgroundResource(globalBgResId);

            // Replaces the timer built in setupViews with a fresh full-hour one.
            countDownTimer = newCountDownTimer(ALLOTTED_TIME);
            countDownTimer.start();

            // Paired with the trackEvent of the same name in onFinish.
            KaishiApp.getEventTracker().timeEvent("babyKicktrackerFinish");

            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("pref_kicktracker_started", true).apply();
            endTime = System.currentTimeMillis() + ALLOTTED_TIME;
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("pref_kicktracker_end_time", endTime).apply();
            // Reset so that recordPermit accepts the first kick of the new session.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("pref_kicktracker_last_record_time", -1).apply();

            ((KaishiActivity) getActivity()).showKickView();
        }
    }

    /**
     * Stores the current count as-is, including -1 after a stop.
     */
    private void updateCounters() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("pref_kicktracker_kicks", count).apply();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; a failed cast is rethrown as a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks and finish calls from touching destroyed views, and cancels any pending
        // upload so its callbacks are not delivered.
        countDownTimer.cancel();
        countDownTimer = null;
        if (saveKickSessionCall != null) {
            saveKickSessionCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detachment skip the host.
        mListener = null;
    }

    /**
     * Implemented by the host activity: onHelpClicked for the help button, and onLogClicked with
     * the session the server returned after a successful save.
     */
    public interface OnFragmentInteractionListener {
        void onHelpClicked();

        void onLogClicked(KickSession kickSession);
    }

}
