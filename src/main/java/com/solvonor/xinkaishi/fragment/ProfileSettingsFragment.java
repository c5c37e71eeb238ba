/*
 * Shows the profile settings screen: a push-notification switch that starts or stops the YunBa
 * push client, about and contact rows forwarded to the host, a debug-only API endpoint picker, a
 * version label and a logout button. Both the logout button and an endpoint change send a logout
 * request through one shared callback. That callback, like the logout click itself, wipes the
 * stored session and restarts at SplashActivity through clearEverything. mListener is set in
 * onAttach and cleared on detach or after a logout click, and while it is null the callback skips
 * the clearing. Handlers cast getActivity() to MainActivity and KaishiActivity, so the host must
 * be both and also implement OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.EmptyPostBody;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import io.yunba.android.manager.YunBaManager;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Views are injected by RoboGuice from the layout inflated in onCreateView, so they are usable
 * from onViewCreated onward.
 */
public class ProfileSettingsFragment extends RoboFragment {
    @InjectView (R.id.profile_settings_push_notifications) Switch mPushNotificationSwitch;
    @InjectView (R.id.profile_settings_about_us) View mAboutUs;
    @InjectView (R.id.profile_settings_contact_us) View mContactUs;
    @InjectView (R.id.profile_settings_api_switcher_container) View mAPISwitcherContainer;
    @InjectView (R.id.profile_settings_api_endpoint_switcher) TextView mAPISwitcher;
    @InjectView (R.id.profile_settings_version_text) TextView mVersion;
    @InjectView (R.id.profile_settings_logout_button) TextView mLogoutButton;
    @InjectView(R.id.header_left_image) ImageView headerBackButton;
    @InjectView(R.id.main_title)    TextView txtTitle;
    /**
     * Host activity, taken in onAttach. It also acts as a flag: once null, the logout callback no
     * longer clears the session.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Shared by the logout button and all three endpoint cases in the dialog. It is rebuilt on
     * every onViewCreated and cancelled in onDestroyView.
     */
    private CancelableCallback<EmptyEntity> callback;

    /**
     * Alias registered with YunBa when notifications are switched off, replacing the alias built
     * from the user id.
     */
    private static final String INVALID_ALIAS = "xinkaishi_android_invalid_alias";

    public static ProfileSettingsFragment newInstance() {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        return fragment;
    }

    public ProfileSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here. The switch listener later sets the alias from this captured user, not
        // from a fresh lookup.
        final User me = Global.getMe();
        // The saved state is applied before the listener is attached, so restoring it fires no
        // tracking event and no YunBa calls.
        mPushNotificationSwitch.setChecked(Global.getPushNotificationsState());
        mPushNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                // Every toggle is tracked, before the new state is saved. The event's state value
                // is "on" or "off".
                HashMap<String,Object> event = Maps.newHashMap();
                event.put("state", checked ? "on":"off");
                ((MainActivity) getActivity()).getEventTracker().trackEvent("notificationToggled", event);
                Global.setPushNotificationsState(checked);
                // Turning on resumes and starts the client, subscribes to the "all" topic and sets
                // the user alias. Each listener below only logs, so a failed request leaves the
                // saved switch state as already set.
                if(checked) {
                    YunBaManager.resume(getActivity());
                    YunBaManager.start(getActivity());
                    YunBaManager.subscribe(getActivity(), new String[]{"all"}, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Log.d("Yunba", "subscribed to [all] success!");
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            if (throwable instanceof MqttException) {
                                Log.d("Yunba", "subscribe to [all] failed with error code: " + ((MqttException) throwable).getReasonCode());
                            }
                        }
                    });
                    // The alias is the user id with each hyphen turned into an underscore, e.g.
                    // "ab-12-cd" becomes "ab_12_cd".
                    YunBaManager.setAlias(getActivity(), me.getId().replace("-", "_"), new IMqttActionListener() {
                        @Override
                        public void onSuccess(final IMqttToken iMqttToken) {
                            Log.d("Yunba", "setAlias success: " + iMqttToken.getAlias());
                        }

                        @Override
                        public void onFailure(final IMqttToken iMqttToken, final Throwable throwable) {
                            if (throwable instanceof MqttException) {
                                Log.d("Yunba", "setAlias failed with error code: " + ((MqttException) throwable).getReasonCode());
                            }
                        }
                    });
                } else {
                    // Turning off undoes the on path: unsubscribe from "all", swap the alias to
                    // INVALID_ALIAS, then stop the client last, after both requests have been
                    // issued.
                    YunBaManager.unsubscribe(getActivity(), new String[]{"all"},
                            new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    Log.d("Yunba", "unsubscribed from [all] success!");
                                }

                                @Override
                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                    if (throwable instanceof MqttException) {
                                        Log.d("Yunba", "unsubscribe from [all] failed with error code: " + ((MqttException) throwable).getReasonCode());
                                    }
                                }
                            });
                    YunBaManager.setAlias(getActivity(), INVALID_ALIAS, new IMqttActionListener() {
                        @Override
                        public void onSuccess(final IMqttToken iMqttToken) {
                            Log.d("Yunba", "setAlias success: " + iMqttToken.getAlias());
                        }

                        @Override
                        public void onFailure(final IMqttToken iMqttToken, final Throwable throwable) {
                            if (throwable instanceof MqttException) {
                                Log.d("Yunba", "setAlias failed with error code: " + ((MqttException) throwable).getReasonCode());
                            }
                        }
                    });

                    YunBaManager.stop(getActivity());
                }
            }
        });
        mAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAboutUsClicked();
                }
            }
        });
        mContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContactUsClicked();
                }
            }
        });
        // Only debug builds show the endpoint switcher and build its dialog.
        if (KaishiApp.DEBUG) {
            mAPISwitcherContainer.setVisibility(View.VISIBLE);
            // Preselected dialog index: 0, 1 or 2 for the three known endpoint strings, compared
            // ignoring case. An endpoint matching none leaves 0 checked.
            int currentEndpoint = 0;
            if (Global.getEndpoint().equalsIgnoreCase(getString(R.string.kaishi_api_endpoint))) {
                currentEndpoint = 0;
            } else if (Global.getEndpoint().equalsIgnoreCase(getString(R.string.kaishi_api_endpoint_stage_aliyun))) {
                currentEndpoint = 1;
            } else if (Global.getEndpoint().equalsIgnoreCase(getString(R.string.kaishi_api_endpoint_aliyun))) {
                currentEndpoint = 2;
            }
            // Built once per view and only shown when the switcher text is clicked.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Choose API Endpoint:")
                    .setSingleChoiceItems(R.array.kaishi_api_endpoints, currentEndpoint,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Each case runs the same steps. Picking the endpoint already in use
                            // only dismisses. Otherwise, logout is sent to the old endpoint first,
                            // because getApiService() is read before the endpoint changes. Then
                            // the API and share endpoints are stored, the activity's API service
                            // is set to null, the version label is refreshed, and the callback's
                            // response later clears the session. The callback field is assigned
                            // further down in onViewCreated, but clicks can only come after that,
                            // so it is set by then.
                            switch (item) {
                                case 0:
                                    if(Global.getEndpoint().equals(getActivity().getString(R.string.kaishi_api_endpoint))) {
                                        dialog.dismiss();
                                        break;
                                    }
                                    ((MainActivity) getActivity()).getApiService().logout(new EmptyPostBody(), callback);
                                    Global.setEndpoint(R.string.kaishi_api_endpoint);
                                    Global.setShareEndpoint(R.string.kaishi_share_endpoint);

                                    ((KaishiActivity) getActivity()).setApiService(null);
                                    updateVersionText();

                                    dialog.dismiss();
                                    break;

                                case 1:
                                    if(Global.getEndpoint().equals(getActivity().getString(R.string.kaishi_api_endpoint_stage_aliyun))) {
                                        dialog.dismiss();
                                        break;
                                    }
                                    ((MainActivity) getActivity()).getApiService().logout(new EmptyPostBody(), callback);
                                    Global.setEndpoint(R.string.kaishi_api_endpoint_stage_aliyun);
                                    Global.setShareEndpoint(R.string.kaishi_share_endpoint_stage_aliyun);

                                    ((KaishiActivity) getActivity()).setApiService(null);
                                    updateVersionText();

                                    dialog.dismiss();
                                    break;

                                case 2:
                                    if(Global.getEndpoint().equals(getActivity().getString(R.string.kaishi_api_endpoint_aliyun))) {
                                        dialog.dismiss();
                                        break;
                                    }
                                    ((MainActivity) getActivity()).getApiService().logout(new EmptyPostBody(), callback);
                                    Global.setEndpoint(R.string.kaishi_api_endpoint_aliyun);
                                    Global.setShareEndpoint(R.string.kaishi_share_endpoint_aliyun);

                                    ((KaishiActivity) getActivity()).setApiService(null);
                                    updateVersionText();

                                    dialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    })
                    .create();
            mAPISwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.show();
                }
            });
        } else {
            // Release builds hide the switcher, and no dialog is created.
            mAPISwitcherContainer.setVisibility(View.GONE);
        }
        // Success and failure both clear the session, so a failed logout call still signs the user
        // out locally. Both skip the clearing once mListener is null; the logout click already
        // clears it after restarting.
        callback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {
            @Override
            public void success(final EmptyEntity emptyEntity, final Response response) {
                if (mListener != null) {
                    clearEverything();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ApiGateway.handleError(getActivity(), error, R.string.error_logging_out);
                if (mListener != null) {
                    clearEverything();
                }
            }
        });
        // Also re-run by each endpoint case so the label tracks the current endpoint.
        updateVersionText();
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getApiService().logout(new EmptyPostBody(), callback);
                // Local clearing does not wait for the server reply, so the user is signed out
                // even when the request fails or never returns.
                clearEverything();
                mListener = null;
            }
        });

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });

        txtTitle.setText(R.string.profile_settings);
    }

    /**
     * Builds "v<versionName> (<label>)", where label is US, CN_stage or CN for the three known
     * endpoints, matched case-sensitively. Any other endpoint gives an empty label, e.g.
     * "v<versionName> ()". A package lookup failure only prints the stack trace and leaves the
     * text unchanged.
     */
    private void updateVersionText() {
        try {
            String endPoint = Global.getEndpoint();
            String endpoinString = "";
            if (endPoint.equals(getActivity().getString(R.string.kaishi_api_endpoint))) {
                endpoinString = "US";
            } else if (endPoint.equals(getActivity().getString(R.string.kaishi_api_endpoint_stage_aliyun))) {
                endpoinString = "CN_stage";
            } else if (endPoint.equals(getActivity().getString(R.string.kaishi_api_endpoint_aliyun))) {
                endpoinString = "CN";
            }
            mVersion.setText(String.format("v%s (%s)", getContext().getPackageManager().getPackageInfo(getContext()
                    .getPackageName(), 0).versionName, endpoinString));
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cookie, the OAuth token and the stored user. It then starts SplashActivity with
     * NEW_TASK and CLEAR_TOP, applies a fade, and finishes the host. Callers run it from a click
     * or behind the mListener check, and mListener is only non-null while attached, so
     * getActivity() is available.
     */
    private void clearEverything() {
        Global.clearUcnCookie();
        Global.clearOAuthToken();
        Global.deleteMe();
        startActivity(new Intent(getActivity(),SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavActive(5);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast doubles as a check: a host that does not implement the listener fails here,
            // with the context named in the message.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the current callback is cancelled. A new one is made on the next onViewCreated.
        callback.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling this also turns off session clearing in the logout callback.
        mListener = null;
    }

    /**
     * Implemented by the host activity. Only the about-us and contact-us clicks go through it.
     */
    public interface OnFragmentInteractionListener {
        void onAboutUsClicked();
        void onContactUsClicked();
    }
}
