/*
 * Runs the last step of a password reset. The user enters the validation code for the phone number
 * passed to newInstance, plus a new password, and both are sent to the reset API. The confirm
 * button is enabled only while both fields are non-empty. Tapping resend requests a new code and
 * disables resend for ten seconds. After a successful reset, the returned token, the matching
 * cookie header and the user are stored in Global, and then the host is notified through
 * onNewPasswordConfirmed. Each request's CancelableCallback is collected so onDestroyView can
 * cancel it. The host must be a LoginActivity, whose API service and event tracker are used.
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
import com.solvonor.xinkaishi.bean.PasswordRequest;
import com.solvonor.xinkaishi.bean.PhoneNumber;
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

public class NewPasswordFragment extends RoboFragment {
    /**
     * This is how long, in milliseconds, the resend button stays disabled after a tap; 10000 is
     * ten seconds.
     */
    private static final int REENABLE_RESEND_TIMER = 10000;
    private static final String PHONE_KEY = "phone_key";

    @InjectView(R.id.validation_code)
    EditText validationCode;

    @InjectView(R.id.validation_password)
    EditText passwordEdit;

    @InjectView(R.id.validation_resend_button)
    Button resendButton;

    @InjectView(R.id.validation_button)
    Button confirmButton;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    /**
     * Holds the delayed re-enable of the resend button, so a failed resend can clear it early.
     */
    private Handler mHandler = new Handler();

    private OnFragmentInteractionListener mListener;
    /**
     * Every callback passed to an API call is added here so onDestroyView can cancel it. Entries
     * are never removed.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    public NewPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewPasswordFragment.
     */
    public static NewPasswordFragment newInstance(String phone) {
        NewPasswordFragment fragment = new NewPasswordFragment();

        Bundle args = new Bundle();
        args.putString(PHONE_KEY, phone);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the initial enabled state before the watchers are attached, because empty fields
        // trigger no text change.
        updateButton();

        // One dialog is reused for both validation messages, and its message is replaced before
        // each show.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        CustomTextWatcher updateButtonTextWatcher = new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read from the arguments on every tap. newInstance stored it under
                // PHONE_KEY.
                String phone = getArguments().getString(PHONE_KEY);

                ((LoginActivity) getActivity()).getEventTracker().trackEvent("passwordValidationResend");

                // Disables resend and schedules re-enabling after REENABLE_RESEND_TIMER. Taps
                // during those 10 seconds reach a disabled button and send no request.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        resendButton.setEnabled(false);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                resendButton.setEnabled(true);
                            }
                        }, REENABLE_RESEND_TIMER);

                    }
                });

                CancelableCallback<EmptyEntity> callback = new CancelableCallback<>(new Callback<EmptyEntity>() {
                    @Override
                    public void success(EmptyEntity entity, Response server) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.code_resend_success, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError failure) {
                        // A failed resend re-enables the button at once and removes the pending
                        // re-enable, along with anything else posted to mHandler.
                        resendButton.setEnabled(true);
                        mHandler.removeCallbacksAndMessages(null);
                        ApiGateway.handleError(getActivity(), failure, R.string.error_resending_code);
                    }
                });
                ((LoginActivity) getActivity()).getApiService().requestPhoneValidation(
                        new PhoneNumber(phone), callback);
                callbacksList.add(callback);
            }
        });

        validationCode.addTextChangedListener(updateButtonTextWatcher);

        passwordEdit.addTextChangedListener(updateButtonTextWatcher);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A code passes if it has exactly 5 characters or equals the magic_validation_code
                // string resource. For example, a 4-character code fails unless it matches that
                // resource. The length counts raw characters, including spaces, while the code
                // that is sent is trimmed.
                if (validationCode.length() != 5 &&
                        !validationCode.getText().toString().equals(getString(R.string.magic_validation_code))) {
                    alertDialog.setMessage(getString(R.string.invalid_code));
                    alertDialog.show();
                } else if (passwordEdit.length() < 6 || passwordEdit.length() > 15) {
                    alertDialog.setMessage(getString(R.string.invalid_password));
                    alertDialog.show();
                } else {

                    // The code is trimmed before sending; the password is sent exactly as typed.
                    String codeString = validationCode.getText().toString().trim();
                    String phoneString = getArguments().getString(PHONE_KEY);
                    String passwordString = passwordEdit.getText().toString();

                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    CancelableCallback<User> callback = new CancelableCallback<>(new Callback<User>() {
                        @Override
                        public void success(User user, Response server) {
                            // A result that arrives after the fragment is detached is ignored, so
                            // nothing is stored and the listener is not called.
                            if (getActivity() != null) {
                                // An empty token leaves any previously stored OAuth token in
                                // place.
                                if (!Strings.isEmpty(user.getUserPrivateInfo().getToken())) {
                                    Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                }
                                // Scans every header and stores each Set-Cookie value that
                                // contains "ucn=". When several headers match, the last one wins.
                                for (Header header : server.getHeaders()) {
                                    if (header.getName() != null && header.getName().equals("Set-Cookie")
                                            && !Strings.isEmpty(header.getValue()) && header.getValue().contains("ucn=")) {
                                        Global.setUcnHeader(header.getValue());
                                    }
                                }
                                // The user is stored before the listener runs, so the host sees
                                // the new user when it is notified.
                                Global.setMe(user);

                                if (mListener != null) {
                                    mListener.onNewPasswordConfirmed();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError failure) {
                            // No response body to parse, e.g. on a network error
                            if (failure.getResponse() == null || failure.getResponse().getBody() == null) {
                                ApiGateway.handleError(getActivity(), failure, R.string.error_resetting_password);
                                return;
                            }
                            try {
                                Gson gson = new Gson();
                                // Assumes the error body is a TypedByteArray. Its bytes are
                                // decoded with the platform default charset and parsed as a
                                // KaishiApiError.
                                KaishiApiError error = gson.fromJson(new String(((TypedByteArray)failure.getResponse().getBody()).getBytes()), KaishiApiError.class);

                                // Only an errorCode of "NotFound", compared case-insensitively,
                                // gets the user-not-found message. Any other code, or a body that
                                // parses to null, gets the generic reset error.
                                if (error != null && "NotFound".equalsIgnoreCase(error.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), failure, R.string.error_validating_user_not_found);
                                } else {
                                    ApiGateway.handleError(getActivity(), failure, R.string.error_resetting_password);
                                }
                            } catch (JsonSyntaxException e) {
                                // Malformed JSON falls back to the generic reset error after the
                                // stack trace is printed.
                                e.printStackTrace();
                                ApiGateway.handleError(getActivity(), failure, R.string.error_resetting_password);
                            }
                        }
                    });
                    ((LoginActivity) getActivity()).getApiService().resetPassword(
                            new PasswordRequest(codeString, phoneString, passwordString), callback);
                    callbacksList.add(callback);
                }
            }
        });

        txtTitle.setText(R.string.forgot_password);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Enables confirm only when both fields are non-empty. The length rules are checked on click
     * instead. This runs at start and on every change to either field.
     */
    private void updateButton() {
        confirmButton.setEnabled(!Strings.isEmpty(validationCode.getText()) &&
                !Strings.isEmpty(passwordEdit.getText()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host context to implement OnFragmentInteractionListener; otherwise
        // attaching throws a ClassCastException that names the context.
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
        // Cancels every callback created while this fragment existed, including ones whose
        // requests have already finished.
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so a late success callback skips the notification.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onNewPasswordConfirmed();
    }

}
