/*
 * Runs the phone-and-password login screen, plus entry points for forgot password, registration
 * and WeChat login. The country spinner fills in the dialing code, and the login button is enabled
 * only while both fields have text. A login click first clears any stored cookie, OAuth token and
 * current user. It then sends the phone number as "code number" with the password, and on success
 * stores the token, the ucn Set-Cookie header and the user before notifying the host. In debug
 * builds, three taps on the logo open a dialog that switches the API and share endpoints, and the
 * version line shows which endpoint is active.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.LoginActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.listener.CustomTextWatcher;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.wxapi.WXEntryActivity;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * The host activity must implement OnFragmentInteractionListener; the login request itself goes
 * through a cast to LoginActivity.
 */
public class LoginFragment extends RoboFragment {

    @InjectView(R.id.country_selector)
    Spinner mCountryDropDown;
    @InjectView(R.id.country_code)
    TextView mCountryCode;
    @InjectView(R.id.login_phone)
    EditText mPhoneEdit;
    @InjectView(R.id.login_password)
    EditText mPasswordEdit;
    @InjectView(R.id.login_button)
    Button mLoginButton;
    @InjectView(R.id.forgot_password)
    TextView mForgotPassword;
    @InjectView(R.id.new_account)
    TextView mRegisterNewAccount;
    @InjectView(R.id.login_wechat)
    View mLoginViaWechat;
    @InjectView(R.id.login_version)
    TextView mVersion;
    @InjectView(R.id.login_icon)
    View mLogo;

    /**
     * Counts logo taps for the debug endpoint dialog; it resets to 0 each time the dialog opens.
     */
    private int count;
    /**
     * Kept so onDestroyView can cancel a login request that is still pending.
     */
    private CancelableCallback<User> callback;
    public OnFragmentInteractionListener mListener;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The endpoint chooser is built and wired only when KaishiApp.DEBUG is true; in other
        // builds the logo has no click listener.
        if (KaishiApp.DEBUG) {
            // Preselects the dialog row matching the current endpoint, compared
            // case-insensitively. If none match it stays 0, so the first row appears checked.
            int selectedItem = 0;
            if (Global.getEndpoint().equalsIgnoreCase(getString(R.string.kaishi_api_endpoint))) {
                selectedItem = 0;
            } else if (Global.getEndpoint().equalsIgnoreCase(getString(R.string.kaishi_api_endpoint_stage_aliyun))) {
                selectedItem = 1;
            } else if (Global.getEndpoint().equalsIgnoreCase(getString(R.string.kaishi_api_endpoint_aliyun))) {
                selectedItem = 2;
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Choose API Endpoint:")
                    .setSingleChoiceItems(R.array.kaishi_api_endpoints, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each case sets the API and share endpoints as a pair and passes null
                            // to setApiService. It then refreshes the version label and closes the
                            // dialog. Row indexes 0, 1 and 2 must match the order of the
                            // kaishi_api_endpoints array.
                            switch (which) {
                                case 0:
                                    Global.setEndpoint(R.string.kaishi_api_endpoint);
                                    Global.setShareEndpoint(R.string.kaishi_share_endpoint);
                                    ((KaishiActivity) getActivity()).setApiService(null);
                                    updateVersionText();
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    Global.setEndpoint(R.string.kaishi_api_endpoint_stage_aliyun);
                                    Global.setShareEndpoint(R.string.kaishi_share_endpoint_stage_aliyun);
                                    ((KaishiActivity) getActivity()).setApiService(null);
                                    updateVersionText();
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    Global.setEndpoint(R.string.kaishi_api_endpoint_aliyun);
                                    Global.setShareEndpoint(R.string.kaishi_share_endpoint_aliyun);
                                    ((KaishiActivity) getActivity()).setApiService(null);
                                    updateVersionText();
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();

            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog opens on every third tap: taps 1 and 2 only count, and tap 3
                    // shows it and resets the count. The count is a field, so it also survives
                    // view recreation.
                    count++;
                    if (count >= 3) {
                        alertDialog.show();
                        count = 0;
                    }

                }
            });
        }

        // Country names and country codes come from two arrays read by the same position, so both
        // arrays must list countries in the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.countries_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountryDropDown.setAdapter(adapter);
        mCountryDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * Automatically fill in the country code according to the selected country
                 */
                mCountryCode.setText(getResources().getStringArray(R.array.country_codes_array)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Select the first country by default
        mCountryDropDown.setSelection(0);

        /**
         * Add TextWatcher on Editable EditText so that login button can update its state
         */
        CustomTextWatcher updateButtonTextWatcher = new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };
        // One watcher is shared by both fields, so editing either one re-evaluates the button
        // state.
        mPhoneEdit.addTextChangedListener(updateButtonTextWatcher);
        mPasswordEdit.addTextChangedListener(updateButtonTextWatcher);

        /**
         * Button click listeners
         */
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Clear authRecord which includes Me and BearerToken
                 */
                Global.clearUcnCookie();
                // Clearing before the request means a failed attempt leaves no earlier login
                // stored; values are written again only in success.
                Global.clearOAuthToken();
                Global.deleteMe();

                // The country code and number are joined with one space; for example, code "+1"
                // and number "5550100" produce "+1 5550100".
                String phoneNumStr = mCountryCode.getText() + " " + mPhoneEdit.getText().toString();
                String passwordStr = mPasswordEdit.getText().toString();
                callback = new CancelableCallback<User>(new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // A successful HTTP response with no user body is treated as a login error
                        // and shown in a dialog.
                        if (user == null) {
                            new AlertDialog.Builder(getActivity()).setMessage(R.string
                                    .error_message_login).create().show();
                        } else {
                            // The token is stored only when non-empty, so an empty token leaves
                            // the one cleared above unset.
                            if (!Strings.isEmpty(user.getUserPrivateInfo().getToken())) {
                                Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                            }
                            List<Header> headerList = response.getHeaders();
                            // Each header named exactly "Set-Cookie", compared case-sensitively,
                            // with a value containing "ucn=" is passed to setUcnHeader in header
                            // order.
                            for (Header header : headerList) {
                                if (header.getName() != null && header.getName().equals("Set-Cookie")
                                        && !Strings.isEmpty(header.getValue()) && header.getValue().contains("ucn=")) {
                                    Global.setUcnHeader(header.getValue());
                                }
                            }

                            // The user is stored and registered with the event tracker before the
                            // host is told about the success, so the host finds it already set.
                            Global.setMe(user);
                            ((KaishiActivity) getActivity()).getEventTracker().addUser(user);
                            if (mListener != null) {
                                mListener.onLoginSuccess();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A 401 clears the stored cookie, token and user again. Every failure,
                        // including a null error, is then passed to handleError with the login
                        // error message.
                        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            Global.clearUcnCookie();
                            Global.clearOAuthToken();
                            Global.deleteMe();
                        }
                        ApiGateway.handleError(getActivity(), error, R.string.error_message_login);
                    }
                });
                ((LoginActivity) getActivity()).getApiService()
                        .login(new LoginRequest(phoneNumStr, passwordStr,
                                LoginRequest.AccountType.Phone), callback);
            }
        });
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onForgotPasswordClicked();
                }
            }
        });
        mRegisterNewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRegisterNewAccountClicked();
                }
            }

        });

        mLoginViaWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Clear authRecord which includes Me and BearerToken
                 */
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();

                // The host is notified before WXEntryActivity starts; overridePendingTransition(0,
                // 0) disables the transition animation for that launch.
                if (mListener != null) {
                    mListener.onLoginViaWechatStart();
                }
                getActivity().startActivity(new Intent(getActivity(), WXEntryActivity.class));
                getActivity().overridePendingTransition(0, 0);
            }
        });
        updateVersionText();
    }

    private void updateVersionText() {
        try {

            // The label stays empty when the endpoint matches none of the three, producing text
            // such as "v1.0 ()". The comparison here is case-sensitive, unlike the one in
            // onViewCreated.
            String label = "";
            String endpoint = Global.getEndpoint();

            if (endpoint.equals(getActivity().getString(R.string.kaishi_api_endpoint))) {
                label = "US";
            } else if (endpoint.equals(getActivity().getString(R.string.kaishi_api_endpoint_stage_aliyun))) {
                label = "CN_stage";
            } else if (endpoint.equals(getActivity().getString(R.string.kaishi_api_endpoint_aliyun))) {
                label = "CN";
            }
            // The version comes from the installed package info. If the package cannot be found,
            // the exception is printed and the version text is left as it was.
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            mVersion.setText(String.format("v%s (%s)", versionName, label));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateButton() {
        // Both fields must be non-empty. This runs only from the text watcher, so before the first
        // edit the button keeps the state set in the layout.
        mLoginButton.setEnabled(!Strings.isEmpty(mPhoneEdit.getText())
                && !Strings.isEmpty(mPasswordEdit.getText()));
    }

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
        // The callback is null until the first login click, hence the check.
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the null checks in the click handlers and in success skip the host
        // once it is gone.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onForgotPasswordClicked();

        void onRegisterNewAccountClicked();

        void onLoginSuccess();

        void onLoginViaWechatStart();
    }

}
