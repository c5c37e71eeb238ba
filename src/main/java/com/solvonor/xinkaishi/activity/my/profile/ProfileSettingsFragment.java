/*
 * Drives the profile settings screen: it inflates the layout, looks up its views, and wires a
 * push-notification switch, a details row, an about-us row, a back button and a logout button. The
 * host activity supplies two listener interfaces, which are captured in onAttach and dropped in
 * onDetach, and the row and logout handlers forward to them or act on them only while they are
 * set. Toggling notifications updates a stored flag, local reminders, JPush and the server
 * profile. Logout disconnects the band, queues a logout request, wipes local data and restarts at
 * the splash screen, while profile updates made with callsList are cancelled in onDestroyView.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.my.main.ProfileFragment;
import com.solvonor.xinkaishi.activity.my.score.SignInAlarm;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.EmptyPostBody;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSettingsFragment extends Fragment {

    /**
     * The host activity seen as this fragment's own listener; it is null before onAttach, after
     * onDetach, and after the logout click, and the logout callback checks it before restarting.
     */
    private OnFragmentInteractionListener mListener;
    private ProfileFragment.OnFragmentInteractionListener mProfileFragmentListener;
    private SwitchButton mPushNotificationSwitch;
    private View mSettingsDetails, mAboutUs;
    /**
     * Created in the constructor so it exists before any view is built; it is handed to
     * KaishiCallback and walked in onDestroyView to cancel those calls.
     */
    private ArrayList<Call<?>> callsList;
    private TextView mLogoutButton, mAPISwitcher, mDebug, mVersion;
    private View mAPISwitcherContainer;
    private ImageView headerBackButton;
    private TextView txtTitle;
    /**
     * Shared logout handler, assigned in onViewCreated before the logout button gets its click
     * listener, so it is never null when the button is used.
     */
    private Callback<EmptyEntity> callback;

    public ProfileSettingsFragment() {
        callsList = new ArrayList<>();
    }

    /**
     * Takes no arguments, so no bundle is set on the new fragment.
     */
    static public ProfileSettingsFragment newInstance() {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_settings, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        Global.getMe();
        // Push notifications
        mPushNotificationSwitch.setChecked(Global.getPushNotificationsState());
        mPushNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                HashMap<String, Object> ht = new HashMap<>();
                ht.put("state", isChecked ? "on" : "off");
                KaishiApp.getEventTracker().trackEvent("notificationToggled", ht);

                // The flag is stored locally before the server call, so it changes even if the
                // update fails. When on, journal reminders go 7*24*60*60*1000 = 604,800,000 ms (7
                // days) ahead and nutrition reminders 432,000,000 ms (5 days) ahead, and the
                // community reminders use request ids 303 and 404.
                Global.setPushNotificationsState(isChecked);

                // change reminders for push notifications
                if (isChecked) {
                    //Community提醒
                    Util.scheduleCommunityNotification(KaishiApp.context, Util.calculateTimeDifference(3), 303);
                    //Community提醒
                    Util.scheduleCommunityNotification(KaishiApp.context, Util.calculateTimeDifference(1), 404);
                    //Journal提醒，一周后
                    Util.scheduleJournalNotification(KaishiApp.context, 7l * 24 * 60 * 60 * 1000);
                    //Nutrition提醒，5天后
                    Util.scheduleNutritionNotification(KaishiApp.context, 5l * 24 * 60 * 60 * 1000);
                    // for jpush
                    JPushInterface.resumePush(getActivity().getApplicationContext());
                } else {
                    // Turning off cancels by request id; 303 and 404 match the community reminders
                    // scheduled in the on branch.
                    Util.cancelNotification(KaishiApp.context, 303);
                    Util.cancelNotification(KaishiApp.context, 404);
                    Util.cancelNotification(KaishiApp.context, 505);
                    Util.cancelNotification(KaishiApp.context, 606);
                    // for jpush
                    JPushInterface.stopPush(getActivity().getApplicationContext());
                }

                // The whole current user is sent back with only notificationClose changed, and it
                // is the inverse of the switch: switching on sends false.
                User me = Global.getMe();
                // payload
                me.getUserInfo().notificationClose = !isChecked;
                Call<User> call = KaishiApp.getApiService().updateProfile(me);
                // KaishiCallback gets callsList and the context; success and dismissProgress are
                // empty, so the screen does not react to the result.
                call.enqueue(new KaishiCallback<User>(callsList, getContext(), true) {
                    @Override
                    protected void success(Response<User> response) {
                    }

                    @Override
                    protected void dismissProgress() {

                    }
                });

            }
        });

        mSettingsDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mProfileFragmentListener != null)
                    mProfileFragmentListener.onDetailsClicked();
            }
        });

        mAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onAboutUsClicked();
            }
        });

        // The API switcher row is hidden here, and nothing in this class shows it again.
        mAPISwitcherContainer.setVisibility(View.GONE);

        // Logout finishes the same way whether the server call succeeds, returns an error or
        // fails, so a user can always log out offline. clearEverything runs here only while
        // mListener is set; the logout click already clears it after restarting.
        callback = new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (response.isSuccessful()) {
                    if (mListener != null)
                        clearEverything();
                } else {
                    if (mListener != null)
                        clearEverything();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                if (mListener != null)
                    clearEverything();
            }
        };

        updateVersionText();

        // logout button
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel the bluetoothSmart auto-connect function while logging out
                BTControlInterface bTControlInterface = BTControlInterface.getInstance(getContext());
                // Auto-connect is only turned off when a wrist-strap binding is stored.
                if (Global.getWristStrapInfo() != null && Global.getWristStrapInfo().bindingDevice != null)
                    bTControlInterface.setAutoConnect(false,Global.getWristStrapInfo().bindingDevice.mac);
                // Disconnect runs whether or not a wrist-strap binding was found.
                bTControlInterface.disconnect();
                KaishiApp.TrackerAllMixpanelEvent("Profile: Settings: Log Out", "Profile: Settings: Log Out");

                // The logout request is queued and local state is cleared at once, without waiting
                // for the response. The restart to the splash screen also happens at once, at the
                // end of this handler.
                JPushInterface.stopPush(getActivity().getApplicationContext());

                Call<EmptyEntity> logoutCall = KaishiApp.getApiService().logout(new EmptyPostBody());
                logoutCall.enqueue(callback);
                // The call is not tracked, so leaving the screen does not cancel the logout.
                KaishiApp.clear();

                SignInAlarm signInAlarm = new SignInAlarm(getActivity());
                signInAlarm.removeScoreSignInAlarm();

                KaishiApp.getEventTracker().reset();

                // Calls Util.clearEverything, then starts SplashActivity and finishes the host
                // activity.
                clearEverything();
                mListener = null;
            }
        });

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden from the tapped view before leaving, so it does not stay
                // open over the previous screen.
                Util.hideKeyboard(getActivity(),v);

                // Goes through the activity's own back handling, so the host decides what closes.
                getActivity().onBackPressed();
            }
        });
        txtTitle.setText(R.string.profile_settings);

        KaishiApp.TrackerAllMixpanelEvent("Profile: Settings", "Profile: Settings");
    }

    /**
     * Must run first in onViewCreated, because every field it assigns is used by the setup that
     * follows. The title and back button come from the shared header ids in the same layout.
     */
    private void findViews(View view) {
        mSettingsDetails = view.findViewById(R.id.profile_settings_details_layout);
        mPushNotificationSwitch = (SwitchButton) view.findViewById(R.id.profile_settings_push_notifications);
        mAboutUs = view.findViewById(R.id.profile_settings_about_us);
        mLogoutButton = (TextView) view.findViewById(R.id.profile_settings_logout_button);
        mAPISwitcherContainer = view.findViewById(R.id.profile_settings_api_switcher_container);
        mAPISwitcher = (TextView) view.findViewById(R.id.profile_settings_api_endpoint_switcher);
        mDebug = (TextView) view.findViewById(R.id.profile_settings_debug);
        mVersion = (TextView) view.findViewById(R.id.profile_settings_version_text);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
    }

    /**
     * Example: versionName "2.3.1" with an endpoint named "Production" gives "v2.3.1
     * (Production)". If the package lookup throws NameNotFoundException, the trace is printed and
     * the text is left as it was.
     */
    private void updateVersionText() {
        try {
            String endpoint = ApiGateway.getSelectedEndpoint().name;
            String versionText = String.format("v%s (%s)", this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName, endpoint);
            mVersion.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * The logout callback calls this only while mListener is set, which holds between onAttach and
     * onDetach, so getActivity() is non-null on that path. FLAG_ACTIVITY_CLEAR_TOP plus finishing
     * the current activity leaves the splash screen as the entry point.
     */
    private void clearEverything() {
        Util.clearEverything(getContext());

        // restart the app to the splash activity and clear the history stack
        startActivity(new Intent(getActivity(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }

    /**
     * Casts the host to MainActivity and marks nav item 5 each time this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavActive(5);
    }

    /**
     * The host must implement both listener interfaces. A failed cast is rethrown as
     * ClassCastException naming the context, so attaching to any other activity fails at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        try {
            mProfileFragmentListener = (ProfileFragment.OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels each call held in callsList when the view is torn down, so their callbacks do
        // not act on a destroyed view.
        super.onDestroyView();
        for (Call<?> call : callsList) {
            call.cancel();
        }
    }

    @Override
    public void onDetach() {
        // Clearing both listeners stops the row handlers from forwarding after detach, and it
        // stops the logout callback from restarting.
        super.onDetach();
        mListener = null;
        mProfileFragmentListener = null;
    }

    /**
     * Implemented by the host activity; the about-us row calls onAboutUsClicked.
     */
    public interface OnFragmentInteractionListener {
        void onDebugClicked();

        void onAboutUsClicked();
    }
}
