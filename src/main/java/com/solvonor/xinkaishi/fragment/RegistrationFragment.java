/*
 * Drives the phone-registration screen, where the user enters the SMS validation code, a nickname
 * and a password for the phone number passed in through newInstance. A shared text watcher keeps
 * the register button enabled only while all three fields hold text. The click handler checks
 * field lengths before calling registerByPhone on the host LoginActivity's API service. On success
 * the token, the ucn cookie and the user are stored in Global and the listener is told. A resend
 * button requests a new code and disables itself for a while, and every request callback is kept
 * so onDestroyView can cancel them.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.LoginActivity;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.bean.RegistrationRequest;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.listener.CustomTextWatcher;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class RegistrationFragment extends RoboFragment {

    /**
     * Argument key for the phone number; newInstance writes it and both click handlers read it
     * back from getArguments(), so the fragment has to be created through newInstance for those
     * handlers to find a phone.
     */
    private static final String PHONE_KEY = "phone_key";
    /**
     * Delay in milliseconds for postDelayed, so the resend button stays disabled for ten seconds
     * after a tap.
     */
    private static final int REENABLE_RESEND_TIMER = 10000;

    @InjectView(R.id.validation_code)
    EditText validationCode;
    @InjectView(R.id.validation_nickname)
    EditText nicknameEdit;
    @InjectView(R.id.validation_password)
    EditText passwordEdit;
    @InjectView(R.id.validation_button)
    Button registerButton;
    @InjectView(R.id.validation_resend_button)
    Button resendButton;

    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    private OnFragmentInteractionListener mListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the only runnable posted to it is the one that re-enables the resend
     * button.
     */
    private Handler mHandler = new Handler();

    /**
     * Grows by one entry per resend or register request; onDestroyView calls cancel on every entry
     * so responses for this screen stop reaching it once its view is gone.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RegistrationFragment.
     */
    public static RegistrationFragment newInstance(String phone) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_KEY, phone);
        fragment.setArguments(args);
        return fragment;
    }

    public RegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before any watcher is attached so the button starts in the state that matches the
        // current field text, disabled on a fresh empty screen.
        updateButton();

        // One dialog is built here and reused by every failed check in the register click handler,
        // which only swaps its message before showing it.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Attached to all three fields, so a change in any of them re-evaluates the register
        // button.
        CustomTextWatcher updateButtonTextWatcher = new CustomTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Read on each tap from the fragment arguments; it is the same phone that the
                // registration request later sends.
                final String phone = getArguments().getString(PHONE_KEY);

                ((LoginActivity) getActivity()).getEventTracker().trackEvent("registerValidationResend");

                // The button is disabled before the request goes out, and a runnable re-enables it
                // after REENABLE_RESEND_TIMER unless the failure handler restores it earlier.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Disable resend button for the next 10 seconds and enable it later for future requests
                        resendButton.setEnabled(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resendButton.setEnabled(true);
                            }
                        }, REENABLE_RESEND_TIMER);
                    }
                });

                CancelableCallback<EmptyEntity> callback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {

                    @Override
                    public void success(EmptyEntity status, Response response) {
                        // The toast is skipped when the fragment is no longer attached, because
                        // getActivity() then returns null.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.code_resend_success, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the button comes back at once, and
                        // removeCallbacksAndMessages(null) drops the pending re-enable runnable
                        // along with anything else queued on mHandler, so the timer cannot fire
                        // later.
                        resendButton.setEnabled(true);

                        mHandler.removeCallbacksAndMessages(null);
                        ApiGateway.handleError(getActivity(), error, R.string.error_resending_code);
                    }
                });

                ((LoginActivity) getActivity()).getApiService().requestPhoneValidation(new PhoneNumber(phone),
                        callback);

                // Kept so onDestroyView can cancel it.
                callbacksList.add(callback);
            }
        });

        validationCode.addTextChangedListener(updateButtonTextWatcher);
        nicknameEdit.addTextChangedListener(updateButtonTextWatcher);
        passwordEdit.addTextChangedListener(updateButtonTextWatcher);

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Stored session state is cleared on every tap, before any field check, so even a
                // rejected attempt leaves no earlier cookie, token or user in Global.
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();

                // The code passes when it has exactly five characters or equals the
                // magic_validation_code string. The nickname must then have 2 to 10 characters and
                // the password 6 to 15, both counted on the untrimmed text. Checks run in this
                // order and only the first failure is shown, so a valid code with a one-character
                // nickname reports invalid_nickname, and an 11-character nickname or a 5-character
                // password is refused.
                if (validationCode.length() != 5 && !validationCode.getText().toString().equals(getString(R.string.magic_validation_code))) {
                    alertDialog.setMessage(getString(R.string.invalid_code));
                    alertDialog.show();
                } else if (nicknameEdit.length() < 2 || nicknameEdit.length() > 10) {
                    alertDialog.setMessage(getString(R.string.invalid_nickname));
                    alertDialog.show();
                } else if (passwordEdit.length() < 6 || passwordEdit.length() > 15) {
                    alertDialog.setMessage(getString(R.string.invalid_password));
                    alertDialog.show();
                } else {
                    // proceed
                    String code = validationCode.getText().toString().trim();
                    String phone = getArguments().getString(PHONE_KEY);
                    // The nickname is trimmed like the code, while the password is sent exactly as
                    // typed, spaces included.
                    String nickname = nicknameEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString();

                    // The keyboard is hidden only when the request is actually sent; a failed
                    // check leaves it open behind the dialog.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    CancelableCallback<User> callback = new CancelableCallback<User>(new Callback<User>() {

                        @Override
                        public void success(final User user, Response response) {
                            // Nothing is stored when the fragment has been detached by the time
                            // the response arrives.
                            if (getActivity() != null) {
                                // Successful registration stores data into Global class
                                // extract oAuthToken from response
                                if (!Strings.isEmpty(user.getUserPrivateInfo().getToken())) {
                                    // The token is saved only when non-empty, so a blank token
                                    // leaves Global without the token that was cleared at the tap.
                                    Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                }
                                // extract UCN header from response
                                for (Header header : response.getHeaders()) {
                                    // Every Set-Cookie header whose value contains "ucn=" is
                                    // passed to setUcnHeader, in the order the headers arrive.
                                    if (header.getName() != null && header.getName().equals("Set-Cookie") &&
                                            !Strings.isEmpty(header.getValue()) && header.getValue().contains("ucn=")) {
                                        Global.setUcnHeader(header.getValue());
                                    }
                                }

                                // store successful login infos in Global
                                Global.setMe(user);

                                // return me as result
                                if (mListener != null) {
                                    // "Phone" is the registration method label handed to the host.
                                    mListener.onRegistrationComplete(user, "Phone");
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // network errors carry no response body to parse
                            if (error.getResponse() == null
                                    || !(error.getResponse().getBody() instanceof TypedByteArray)) {
                                // Falls back to the generic registration message when there is no
                                // response or its body is not a TypedByteArray, since only that
                                // body type exposes raw bytes here.
                                ApiGateway.handleError(getActivity(), error, R.string.error_registration);
                                return;
                            }
                            try {
                                Gson gson = new Gson();
                                // The bytes are decoded with the platform default charset and then
                                // parsed as KaishiApiError.
                                String base = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                                KaishiApiError errorObj = gson.fromJson(base, KaishiApiError.class);
                                // An error code equal to "Duplicated", ignoring case, selects the
                                // duplicated-account message. A null parse result, as from an
                                // empty body, or any other code gets the generic message.
                                if (errorObj != null && "Duplicated".equalsIgnoreCase(errorObj.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), error, R.string.error_registration_duplicated);
                                } else {
                                    ApiGateway.handleError(getActivity(), error, R.string.error_registration);
                                }
                            } catch (JsonSyntaxException err) {
                                // Malformed JSON is logged and still reported with the generic
                                // registration message.
                                err.printStackTrace();
                                ApiGateway.handleError(getActivity(), error, R.string.error_registration);
                            }
                        }
                    });

                    ((LoginActivity) getActivity()).getApiService().registerByPhone(
                            new RegistrationRequest(code, phone, nickname, password), callback);

                    // Stored so onDestroyView can cancel it.
                    callbacksList.add(callback);
                }
            }
        });

        txtTitle.setText(R.string.phone_registration);

        headerBackButton.setVisibility(View.VISIBLE);
        // The back arrow hides the keyboard and then leaves through the activity's normal back
        // handling.
        headerBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Only checks that each field is non-empty; lengths and the code rule are checked in the
     * register click handler, so an enabled button does not mean the input will pass.
     */
    private void updateButton() {
        // it can be clicked only if validation code, nickname, and password are provided
        registerButton.setEnabled(!Strings.isEmpty(validationCode.getText()) && !Strings.isEmpty(nicknameEdit.getText())
                && !Strings.isEmpty(passwordEdit.getText()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnFragmentInteractionListener; a failed cast is
            // rethrown as ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Calls cancel on every request made while this view existed, including ones that have
        // already completed.
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a response arriving after detach skips the listener call.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        /**
         * Receives the registered user and the method label, which this fragment always passes as
         * "Phone".
         */
        void onRegistrationComplete(final User user, final String method);
    }
}
