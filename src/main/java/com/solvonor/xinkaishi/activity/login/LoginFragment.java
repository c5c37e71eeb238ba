/*
 * Password sign-in screen: a country picker and the phone field build the formal phone number, and
 * the button sends a phone login. The button is enabled by updateButton, which reruns on every
 * edit and needs a non-empty password and a number valid for the country. A successful login is
 * stored in Global and reported to the host. The QQ, WXEntryActivity and WBAuthActivity buttons
 * first clear any stored session, then start their authorisation, with QQ results handled by
 * LoginActivity's listener. The host must implement OnFragmentInteractionListener, which onAttach
 * enforces and onDetach releases.
 */
package com.solvonor.xinkaishi.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomTextWatcher;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputClearBtn;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputPsd;
import com.solvonor.xinkaishi.activity.login.wbapi.WBAuthActivity;
import com.solvonor.xinkaishi.activity.webview.AgreementsActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.HighlightLink;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.wxapi.WXEntryActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {

    /**
     * Host activity set in onAttach and cleared in onDetach; callbacks check it for null since
     * network replies can arrive after detach.
     */
    public OnFragmentInteractionListener mListener;
    /**
     * Dialling prefix of the selected country; starts empty, so the spinner's first reported
     * selection counts as a change.
     */
    String mCountryCode = "";
    /**
     * Only the latest login request is kept, so onDestroyView cancels that one and no earlier
     * ones.
     */
    private Call<User> loginCall;

    TextView mTermsAgreementPrompt;

    AppCompatSpinner mCountryDropDown;

    TextInputClearBtn mPhoneEdit;

    TextInputPsd mPasswordEdit;

    Button mLoginButton;

    View mLoginViaQQ;

    View mLoginViaWechat;

    View mLoginViaWebo;

    TitleBar mTitleBar;

    public LoginFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before any listener below uses them.
        findViews(view);

        // 隐藏返回按钮
        Util.displayView(mTitleBar.getLeftSection(), false);

        mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's right button returns to quick login through the host.
                if (mListener != null) {
                    mListener.onQuickLoginBtnClicked();
                }
            }
        });

        // Parallel to countries_array: spinner position n maps to countryCodes[n], so both arrays
        // must keep the same order and length.
        final String[] countryCodes = getResources().getStringArray(R.array.country_codes_array);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.countries_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountryDropDown.setAdapter(adapter);
        mCountryDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: moving from the first country to the second with a number typed clears
                // the phone field, which through the text watcher reruns updateButton and disables
                // the button; reselecting the same country keeps the text.
                boolean countryChanged = !mCountryCode.equals(countryCodes[position]);
                mCountryCode = countryCodes[position];

                // Clear phone field
                if (!TextUtils.isEmpty(mPhoneEdit.getTextStr()) && countryChanged) {
                    mPhoneEdit.getInput().setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the first country; mCountryCode stays empty until the spinner reports the
        // selection to the listener above.
        mCountryDropDown.setSelection(0);

        // One watcher on both fields, so any edit of either re-evaluates the button.
        CustomTextWatcher updateButtonTextWatcher = new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };

        mPhoneEdit.getInput().addTextChangedListener(updateButtonTextWatcher);
        mPasswordEdit.getInput().addTextChangedListener(updateButtonTextWatcher);

        // Turns the agreement text inside the prompt into a pink link that opens
        // AgreementsActivity; the LinkMovementMethod set next lets the TextView pass taps to it.
        HighlightLink.highLight(mTermsAgreementPrompt, getString(R.string.link_user_service_agreement),
                ContextCompat.getColor(getActivity(), R.color.default_theme_pink), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent gotoAgreementPage = new Intent(getActivity(), AgreementsActivity.class);
                        getActivity().startActivity(gotoAgreementPage);
                    }
                });
        mTermsAgreementPrompt.setMovementMethod(LinkMovementMethod.getInstance());

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getContext(), v);

                // Any previous session is wiped before the request, so a failed login leaves the
                // app logged out.
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();

                // Util builds the number from the selected country prefix and the typed text.
                String phoneNumber = Util.getFormalPhoneNumberStr(mCountryCode, mPhoneEdit.getTextStr());
                String password = mPasswordEdit.getText().toString();

                loginCall = KaishiApp.getApiService().login(new LoginRequest(phoneNumber, password, LoginRequest.AccountType.Phone));
                loginCall.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            User user = response.body();
                            // A success status with no body is treated as a login error.
                            if (null == user) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.error_message_login)
                                        .create()
                                        .show();
                            } else {
                                if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken()))
                                    Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                Global.storeUcnCookie(response);
                                Global.setMe(user);

                                // Session data is stored even if the fragment was detached
                                // meanwhile; only the host notification is skipped.
                                if (null != mListener) {
                                    mListener.onLoginSuccess(user, LoginRequest.AccountType.Phone);
                                }
                            }
                        } else {
                            // A 401 clears the session again before the error body is read.
                            if (response.code() == 401) {
                                Global.clearUcnCookie();
                                Global.clearOAuthToken();
                                Global.deleteMe();
                            }
                            try {
                                // Only the error codes "NotFound" and "InvalidPassword" show a
                                // message. Any other error code, or an empty body, shows nothing.
                                // A body that is not valid JSON shows the generic login error.
                                KaishiApiError kaishiApiError = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class);

                                if (kaishiApiError == null) {
                                    return;
                                }
                                if ("NotFound".equals(kaishiApiError.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_redirect_quick_login);
                                }else if ("InvalidPassword".equals(kaishiApiError.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_incorrect_psd);
                                }
                            } catch (IOException e) {
                                // Thrown while reading the error body stream.
                                ApiGateway.handleFailure(getActivity(), e, R.string.error_message_login);
                            } catch (JsonParseException e) {
                                ApiGateway.handleFailure(getActivity(), e, R.string.error_message_login);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Transport failures and cancellations, including the cancel from
                        // onDestroyView, end up here.
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_message_login);
                    }
                });
            }
        });

        mLoginViaQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Tencent session and the app session are both cleared before a new QQ
                // authorisation starts.
                KaishiApp.getTencent().logout(KaishiApp.context);
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();
                if (null != mListener) {
                    mListener.onLoginViaQQStart();
                }

                Logging.d("QQAUTH_Z, login via QQ clicked");
                // Passing this fragment lets the SDK start its screen from here, and
                // LoginActivity.onActivityResult passes results to another listener from
                // getLoginListener; the cast requires the host to be LoginActivity, not just an
                // implementation of the interface.
                KaishiApp.getTencent().login(LoginFragment.this, "get_simple_userinfo", ((LoginActivity) getActivity()).getLoginListener());
            }
        });

        mLoginViaWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path also logs out of Tencent and clears the session, then opens
                // WXEntryActivity with extra_is_login; no result comes back to this fragment.
                KaishiApp.getTencent().logout(KaishiApp.context);
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();
                if (null != mListener) {
                    mListener.onLoginViaWechatStart();
                }

                getActivity().startActivity(new Intent(getActivity(), WXEntryActivity.class)
                        .putExtra("extra_is_login", true));
                // Zero animation resources make the hand-off screen appear without a transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        mLoginViaWebo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two, this path neither logs out of Tencent nor notifies the
                // host.
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();
                getActivity().startActivity(new Intent(getActivity(), WBAuthActivity.class)
                        .putExtra("extra_is_login", true));
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    private void findViews(View view) {
        mTermsAgreementPrompt = (TextView) view.findViewById(R.id.agree_to_terms_prompt);
        mCountryDropDown = (AppCompatSpinner) view.findViewById(R.id.country_selector);
        mPhoneEdit = (TextInputClearBtn) view.findViewById(R.id.login_phone);
        mPasswordEdit = (TextInputPsd) view.findViewById(R.id.login_password);
        mLoginButton = (Button) view.findViewById(R.id.login_button);
        mLoginViaQQ = view.findViewById(R.id.login_qq);
        mLoginViaWechat = view.findViewById(R.id.login_wechat);
        mLoginViaWebo = view.findViewById(R.id.login_weibo);
        mTitleBar = (TitleBar) view.findViewById(R.id.layout_header);
    }

    private void updateButton() {
        mLoginButton.setEnabled(!TextUtils.isEmpty(mPhoneEdit.getTextStr()) &&
                Util.isValidPhoneNumber(mPhoneEdit.getTextStr(), getContext(), mCountryCode)
                && !TextUtils.isEmpty(mPasswordEdit.getText()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling also accepts a finished call; a running one is reported to onFailure.
        if (loginCall != null) {
            loginCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From now on the null checks in the callbacks skip host notifications.
        mListener = null;
    }


    /**
     * Callbacks the host receives; in this fragment only onLoginSuccess, onLoginViaQQStart,
     * onLoginViaWechatStart and onQuickLoginBtnClicked are called, while onLoginQQSuccess comes
     * from LoginActivity's own QQ flow.
     */
    public interface OnFragmentInteractionListener {
        void onLoginSuccess(User user, LoginRequest.AccountType accountMethod);

        void onLoginQQSuccess(User user);

        void onLoginViaQQStart();

        void onLoginViaWechatStart();

        void onQuickLoginBtnClicked();
    }
}
