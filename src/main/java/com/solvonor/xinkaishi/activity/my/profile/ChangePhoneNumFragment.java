/*
 * Lets the signed-in user bind a new phone number confirmed by an SMS code. The form module
 * reports whether its input is valid, and that switches the submit button on or off. A click sends
 * modifyPhone, and retCode 1 in the reply stores the returned token, cookie and user, then
 * finishes the activity with RESULT_OK. RetCode -1 and 2 open dialogs that name another account;
 * from 2 the user can go through a confirmation to modifyPhone2. HTTP errors are read into
 * KaishiApiError, and "Duplicated" forces a logout and data wipe. Every request is tracked in
 * callsList and cancelled in onDestroyView.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.base.KaishiAlertDialog;
import com.solvonor.xinkaishi.activity.login.WeixinRegistePhoneValidateFragment;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.PhoneVerifyFormModule;
import com.solvonor.xinkaishi.activity.my.score.SignInAlarm;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.EmptyPostBody;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.ModifyPhone;
import com.solvonor.xinkaishi.bean.WechatRegisterUserBean;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePhoneNumFragment extends Fragment {

    private static final String TAG = "ChangePhoneNumFragment";

    private User mUser;

    private ImageView mHeadLeftImage;
    private TextView mMainTitle;
    private PhoneVerifyFormModule mPhoneVerifyFormModule;
    private Button mLoginButton;

    /**
     * Both submit paths share this dialog, and each showProgressDialog replaces it.
     * hiddenProgressDialog dereferences it without a check, so it may only run after
     * showProgressDialog has run at least once.
     */
    ProgressDialog progressDialog;

    /**
     * Each enqueued request is added here: both phone-change calls and any logout call. This lets
     * onDestroyView cancel them all. Nothing removes entries, so the list grows by one per
     * request.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Stores the title string resource under "key_title", and onViewCreated reads it back. The
     * caller must pass a valid string resource id, because setText(int) resolves it.
     */
    public static ChangePhoneNumFragment newInstance(int tittleStringResId) {
        ChangePhoneNumFragment fragment = new ChangePhoneNumFragment();
        Bundle args = new Bundle();
        args.putInt("key_title", tittleStringResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_and_validate_phonenum, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        // A fragment built without newInstance has no arguments, so it keeps whatever title the
        // layout sets.
        if(getArguments() != null) {
            int titleStringResId = getArguments().getInt("key_title");
            mMainTitle.setText(titleStringResId);
        }

        mUser = Global.getMe();

        mHeadLeftImage.setVisibility(View.VISIBLE);
        mHeadLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(v.getContext(), v);
                getActivity().onBackPressed();
            }
        });

        // Keeps the submit button's enabled state in step with the validity the form module
        // reports.
        mPhoneVerifyFormModule.setFormStateChangedListener(new PhoneVerifyFormModule.FormStateChangedListener() {
            @Override
            public void stateChange(boolean isValid) {
                mLoginButton.setEnabled(isValid);
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before the modal progress dialog appears, so it does
                // not stay over the screen while the request runs.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showProgressDialog();

                // The body pairs the module's phone number string with the raw text of the code
                // input. toModifyPhone2 builds the same body again from the form's current
                // contents.
                Call<WechatRegisterUserBean> resetPasswordCall = KaishiApp.getApiService().modifyPhone(new ModifyPhone(mPhoneVerifyFormModule.getPhoneNumberStr(), mPhoneVerifyFormModule.mVerificationCodeInput.getText().toString()));
                resetPasswordCall.enqueue(new retrofit2.Callback<WechatRegisterUserBean>() {
                    @Override
                    public void onResponse(Call<WechatRegisterUserBean> call, Response<WechatRegisterUserBean> response) {
                        // On HTTP success the dialog is hidden first, then retCode picks the
                        // branch: 1 means success, -1 and 2 open conflict dialogs. Any other
                        // retCode only hides the dialog and leaves the screen open.
                        if (response.isSuccessful()) {
                            hiddenProgressDialog();
                            if (response.body().retCode == 1) {
                                User user = response.body().data;
                                // If the fragment has detached before the reply arrives, the
                                // token, cookie and user are not stored and the activity is not
                                // finished.
                                if (getActivity() != null) {
                                    // The OAuth token is replaced only when the returned one is
                                    // non-empty, so an empty token keeps the current one.
                                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                    }
                                    // set cookie
                                    Global.storeUcnCookie(response);
                                    Global.setMe(user);
                                    ToastUtil.showLong(getContext(), R.string.modify_succee);

                                    // The caller gets the user's score detail under
                                    // "extra_user_score", together with RESULT_OK.
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_user_score", response.body().data.getUserScoreDetail());
                                    getActivity().setResult(Activity.RESULT_OK, intent);

                                    getActivity().finish();
                                }
                            } else if (response.body().retCode == -1) {
                                // The name shown in the dialog comes from retMsg through
                                // WeixinRegistePhoneValidateFragment.getNickName. For -1 the
                                // dialog only informs the user; for 2 it offers to give up the
                                // other account.
                                showOnlyPhoneLoginDialog(WeixinRegistePhoneValidateFragment.getNickName(response.body().retMsg));
                            } else if (response.body().retCode == 2) {
                                showNotOnlyPhoneLoginDialog(WeixinRegistePhoneValidateFragment.getNickName(response.body().retMsg));
                            }
                        } else {
                            try {
                                // The error body is read as bytes and decoded with the platform
                                // default charset. Gson then parses it, and the error code is
                                // compared case-insensitively. Any exception here jumps to the
                                // generic message in the catch block, for example a null error
                                // body, JSON that cannot be parsed, or a null result.
                                KaishiApiError kaishiApiError = new Gson().fromJson(new String(response.errorBody().bytes()), KaishiApiError.class);
                                if ("Duplicated".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                                    KaishiAlertDialog.Builder builder = new KaishiAlertDialog.Builder(getActivity());
                                    KaishiAlertDialog dialog = builder.create()
                                            .setBody(R.string.error_validating_phone_is_binded)
                                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The logout request is tracked like any other
                                                    // request. The local session is cleared and the
                                                    // sign-in alarm removed at once, without waiting for
                                                    // the reply. The shared callback then wipes all data
                                                    // and restarts the app.
                                                    final Call<EmptyEntity> call = KaishiApp.getApiService().logout(new EmptyPostBody());
                                                    call.enqueue(callback);
                                                    callsList.add(call);
                                                    KaishiApp.clear();
                                                    SignInAlarm signInAlarm = new SignInAlarm(getActivity());
                                                    signInAlarm.removeScoreSignInAlarm();
                                                }
                                            });
                                    dialog.show();
                                } else if ("InvalidInput".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                                    // "InvalidInput" is shown as a wrong SMS code. Any other error
                                    // code gets the generic phone-change message.
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_message_sms_code_error);
                                } else {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_phone_number);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_phone_number);
                            }
                            // Runs after every error branch, including the catch block, so the
                            // dialog closes whichever message was shown.
                            hiddenProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WechatRegisterUserBean> call, Throwable t) {
                        // Network failures show the reset-password string resource, not the
                        // phone-number one used for HTTP errors.
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_resetting_password);
                        hiddenProgressDialog();
                    }
                });
                callsList.add(resetPasswordCall);
            }
        });
    }

    /**
     * Logout callback. Success, HTTP error and network failure (also the cancel from
     * onDestroyView) all end in the same local wipe, and in the restart while the fragment is
     * attached, so the user is never left half logged out.
     */
    private Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
        @Override
        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
            if(response.isSuccessful()){
                clearEverything();
            }
            else{
                clearEverything();
            }
        }

        @Override
        public void onFailure(Call<EmptyEntity> call, Throwable t) {
            clearEverything();
        }
    };

    /**
     * The ids come from fragment_change_and_validate_phonenum. This must run before any of these
     * fields is used in onViewCreated.
     */
    private void findViews(View view) {
        mPhoneVerifyFormModule = (PhoneVerifyFormModule) view.findViewById(R.id.phone_verify_module);
        mMainTitle = (TextView) view.findViewById(R.id.main_title);
        mHeadLeftImage = (ImageView) view.findViewById(R.id.header_left_image);
        mLoginButton = (Button) view.findViewById(R.id.login_button);
    }

    /**
     * Any dialog already showing is dismissed first, so at most one is visible. The new one cannot
     * be cancelled, so the user cannot leave the wait; only hiddenProgressDialog closes it.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.my_change_phonenum));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(null);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hiddenProgressDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Cancels every request still tracked when the view is torn down. The list itself is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Call call : callsList
                ) {
            call.cancel();
        }
    }

    /**
     * Wipes app data and restarts at SplashActivity with CLEAR_TOP. The wipe uses the application
     * context, so it also runs once the fragment is detached; only the restart needs the activity.
     */
    private void clearEverything() {
        Util.clearEverything(KaishiApp.context);
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        // With CLEAR_TOP, if SplashActivity is already in the task, the activities above it are
        // removed. This activity also finishes explicitly.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }

    /**
     * A dialog that only informs. Its button dismisses it, and no request is sent.
     */
    private void showOnlyPhoneLoginDialog(String name) {
        String message = getString(R.string.weixin_setting_validate_only_phone_login_dialog, name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        // Set after show(). Touches outside the dialog then do not close it, so the user has to
        // press a button or go back.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The name is final because the positive button's listener passes it on to the unbind
     * confirmation.
     */
    private void showNotOnlyPhoneLoginDialog(final String name) {
        String message = getString(R.string.weixin_setting_validate_not_only_phone_login_dialog, name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.weixin_setting_validate_give_up_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showUnbindPhoneDialog(name);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The last confirmation before modifyPhone2; only its confirm button sends that request.
     */
    private void showUnbindPhoneDialog(String name) {
        String message = getString(R.string.weixin_setting_validate_give_up_account_unbind_phone, name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toModifyPhone2();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Mirrors the submit click but calls modifyPhone2. Here HTTP success never looks at retCode:
     * any 2xx reply is treated as a successful change. Error and failure handling match the first
     * request, including the "Duplicated" logout.
     */
    private void toModifyPhone2() {
        showProgressDialog();

        Call<WechatRegisterUserBean> resetPasswordCall = KaishiApp.getApiService().modifyPhone2(new ModifyPhone(mPhoneVerifyFormModule.getPhoneNumberStr(), mPhoneVerifyFormModule.mVerificationCodeInput.getText().toString()));
        resetPasswordCall.enqueue(new Callback<WechatRegisterUserBean>() {
            @Override
            public void onResponse(Call<WechatRegisterUserBean> call, Response<WechatRegisterUserBean> response) {
                if (response.isSuccessful()) {
                    hiddenProgressDialog();
                    // User data is read from the body before the attach check, just as on the
                    // first path.
                    User user = response.body().data;
                    if (getActivity() != null) {
                        if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                            Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                        }
                        // set cookie
                        Global.storeUcnCookie(response);
                        Global.setMe(user);
                        ToastUtil.showLong(getContext(), R.string.modify_succee);

                        Intent intent = new Intent();
                        intent.putExtra("extra_user_score", response.body().data.getUserScoreDetail());
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                    }
                } else {
                    try {
                        KaishiApiError kaishiApiError = new Gson().fromJson(new String(response.errorBody().bytes()), KaishiApiError.class);
                        if ("Duplicated".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                            KaishiAlertDialog.Builder builder = new KaishiAlertDialog.Builder(getActivity());
                            KaishiAlertDialog dialog = builder.create()
                                    .setBody(R.string.error_validating_phone_is_binded)
                                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final Call<EmptyEntity> call = KaishiApp.getApiService().logout(new EmptyPostBody());
                                            call.enqueue(callback);
                                            callsList.add(call);
                                            KaishiApp.clear();
                                            SignInAlarm signInAlarm = new SignInAlarm(getActivity());
                                            signInAlarm.removeScoreSignInAlarm();
                                        }
                                    });
                            dialog.show();
                        } else if ("InvalidInput".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                            ApiGateway.handleError(getActivity(), response.raw(), R.string.error_message_sms_code_error);
                        } else {
                            ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_phone_number);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_phone_number);
                    }
                    hiddenProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<WechatRegisterUserBean> call, Throwable t) {
                ApiGateway.handleFailure(getActivity(), t, R.string.error_resetting_password);
                hiddenProgressDialog();
            }
        });
        // Tracked like the first request, so onDestroyView cancels it too.
        callsList.add(resetPasswordCall);
    }
}
