/*
 * Lets the signed-in user set a new password, checked by an SMS code tied to the phone stored on
 * the global user. Typing in either password field or the code field, and form-state changes from
 * ChangePwdModule, all re-run validation. The change button is enabled only when PwdUtil reports
 * SUCCESS and an SMS code has been requested at least once. The button checks the fields again and
 * sends code, phone and password. On success the returned token, cookie and user are stored and
 * the activity finishes with RESULT_OK. Server error codes map to messages, and every request is
 * cancelled when the view is destroyed.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.investigation.TextWatcherImpl;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputClearBtn;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.ChangePwdModule;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.PhoneVerifyFormModule;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.PasswordRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.PwdUtil;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {

    /**
     * These views are assigned in onViewCreated and stay null before it.
     */
    TextView mMainTitle;
    TextView mShowPhone;
    ImageView mHeadLeftImage;
    TextInputClearBtn mInputPwd;
    TextInputClearBtn mInputPwdAgain;
    ChangePwdModule mChangePwdModule;
    Button mChangeButton;

    /**
     * Snapshot of the global user taken in onViewCreated; its phone is used for display,
     * validation and the request.
     */
    private User mUser;
    /**
     * Every reset request this fragment starts is added here, so onDestroyView can cancel all of
     * them.
     */
    private List<Call> callsList = new ArrayList<>();
    /**
     * Null until the first showProgressDialog; hiddenProgressDialog is only reached after a
     * request was started, which shows it first.
     */
    ProgressDialog progressDialog;

    /**
     * The title is a string resource id carried in the arguments under "key_title" and applied in
     * onViewCreated.
     */
    public static ChangePasswordFragment newInstance(int title) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putInt("key_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMainTitle = (TextView) view.findViewById(R.id.main_title);
        mShowPhone = (TextView) view.findViewById(R.id.show_phone_num);
        mHeadLeftImage = (ImageView) view.findViewById(R.id.header_left_image);
        mInputPwd = (TextInputClearBtn) view.findViewById(R.id.input_pwd);
        mInputPwdAgain = (TextInputClearBtn) view.findViewById(R.id.input_pwd_again);
        mChangePwdModule = (ChangePwdModule) view.findViewById(R.id.change_pwd_module);
        mInputPwd.getInput().setHint(R.string.input_pwd);
        mInputPwd.getInput().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
        mInputPwdAgain.getInput().setHint(R.string.input_pwd_again);
        mInputPwdAgain.getInput().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
        // One watcher is shared by the three inputs, so any edit recomputes the button state.
        TextWatcherImpl textWatcher = new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateStatus();
            }
        };
        mChangePwdModule.setFormStateChangedListener(new PhoneVerifyFormModule.FormStateChangedListener() {
            @Override
            public void stateChange(boolean isValid) {
                updateStatus();
            }
        });
        mInputPwd.getInput().addTextChangedListener(textWatcher);
        mInputPwdAgain.getInput().addTextChangedListener(textWatcher);
        mChangePwdModule.mVerificationCodeInput.addTextChangedListener(textWatcher);
        mChangeButton = (Button) view.findViewById(R.id.change_button);
        mChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
        if (getArguments() != null) {
            int titleId = getArguments().getInt("key_title");
            mMainTitle.setText(titleId);
        }
        mUser = Global.getMe();
        // Supplies the stored phone to ChangePwdModule whenever it asks.
        mChangePwdModule.setPhoneNumInterface(new ChangePwdModule.PhoneNumInterface() {
            @Override
            public String getPhoneNum() {
                return mUser.getUserPrivateInfo().getPhone();
            }
        });
        mHeadLeftImage.setVisibility(View.VISIBLE);
        mHeadLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getContext(), v);
                getActivity().onBackPressed();
            }
        });
        mShowPhone.setText(PwdUtil.formatDisplayPhone(mUser.getUserPrivateInfo().getPhone()));
    }

    /**
     * Uses the four-argument check that includes the confirmation field. For example, valid input
     * with no SMS code requested yet still disables the button.
     */
    private void updateStatus() {
        PwdUtil.Validate result = PwdUtil.validInput(mUser.getUserPrivateInfo().getPhone(), mInputPwd.getInput().getText().toString(), mInputPwdAgain.getInput().getText().toString(), mChangePwdModule.mVerificationCodeInput.getText().toString());
        if (result == PwdUtil.Validate.SUCCESS && mChangePwdModule.isHasGetSmsCodeOnce()) {
            mChangeButton.setEnabled(true);
        } else {
            mChangeButton.setEnabled(false);
        }
    }

    /**
     * A mismatch gets its own message first. The three-argument check then runs without the
     * confirmation field, and any non-SUCCESS result shows error_pwd_simple whatever the cause.
     */
    void changePwd() {
        Util.hideKeyboard(getContext(), mChangeButton);
        if (!mInputPwd.getInput().getText().toString().equals(mInputPwdAgain.getInput().getText().toString())) {
            ToastUtil.showLong(getContext(), R.string.error_pwd_not_same);
            return;
        }
        PwdUtil.Validate result = PwdUtil.validInput(mUser.getUserPrivateInfo().getPhone(), mInputPwd.getInput().getText().toString(), mChangePwdModule.mVerificationCodeInput.getText().toString());
        if (PwdUtil.Validate.SUCCESS != result) {
            ToastUtil.showLong(getContext(), R.string.error_pwd_simple);
            return;
        }
        showProgressDialog();
        Call<User> resetPasswordCall = KaishiApp.getApiService().resetPassword(new PasswordRequest(mChangePwdModule.mVerificationCodeInput.getText().toString(), mUser.getUserPrivateInfo().getPhone(), mInputPwd.getInput().getText().toString()));
        resetPasswordCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    // If the fragment is no longer attached when the response arrives, nothing is
                    // stored and no result is set.
                    if (getActivity() != null) {
                        // An empty token leaves the stored token unchanged.
                        if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                            Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                        }
                        Global.storeUcnCookie(response);
                        Global.setMe(user);
                        hiddenProgressDialog();
                        ToastUtil.showLong(getContext(), R.string.modify_succee);
                        Intent resultData = new Intent();
                        // The caller receives the user's score detail under "extra_user_score".
                        resultData.putExtra("extra_user_score", response.body().getUserScoreDetail());
                        getActivity().setResult(Activity.RESULT_OK, resultData);
                        getActivity().finish();
                    }
                } else {
                    // The error body is parsed as KaishiApiError. NotFound and InvalidInput get
                    // specific messages, and any other code gets the generic reset error.
                    // Comparison ignores case, and the constant is on the left so a null code does
                    // not throw. Any exception while reading or parsing falls back to the generic
                    // message.
                    try {
                        KaishiApiError kaishiApiError = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class);
                        if ("NotFound".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                            ApiGateway.handleError(getActivity(), response.raw(), R.string.error_validating_user_not_found);
                        } else if ("InvalidInput".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                            ApiGateway.handleError(getActivity(), response.raw(), R.string.error_message_sms_code_error);
                        } else {
                            ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_password);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_password);
                    }
                    hiddenProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                ApiGateway.handleFailure(getActivity(), t, R.string.error_resetting_password);
                hiddenProgressDialog();
            }
        });
        callsList.add(resetPasswordCall);
    }

    /**
     * Any dialog still showing is dismissed before a new one is made, so at most one is on screen;
     * it cannot be cancelled by the user.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.title_change_pwd));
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request this fragment started once its views are gone.
        for (Call call : callsList) {
            call.cancel();
        }
    }
}
