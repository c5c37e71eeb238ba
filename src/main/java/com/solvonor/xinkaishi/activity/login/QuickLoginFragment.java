/*
 * Runs the login screen: phone-number login with an SMS code, plus entry points for QQ, WeChat and
 * Weibo login. onAttach binds the host as the listener, onViewCreated looks up the views, and
 * onActivityCreated wires the click handlers, so those handlers depend on the views found earlier.
 * Every login path first clears the stored cookie, OAuth token and current user. The SMS path
 * sends a LoginRequest through Retrofit, stores the returned session and user, then reports
 * success to the listener. The login button is enabled only while the form reports valid input,
 * and onDestroyView cancels any pending login call.
 */
package com.solvonor.xinkaishi.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.login.wbapi.WBAuthActivity;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.PhoneVerifyFormModule;
import com.solvonor.xinkaishi.activity.webview.AgreementsActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.HighlightLink;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.wxapi.WXEntryActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickLoginFragment extends Fragment implements PhoneVerifyFormModule.FormStateChangedListener {

    private static final String TAG = "QuickLoginFragment";

    private int count;
    /**
     * Set from the host in onAttach and cleared in onDetach, which is why the asynchronous and
     * click callbacks check it for null before use.
     */
    public OnFragmentInteractionListener mListener;

    private TextView mTermsAgreementPrompt;
    private TextView mVersion;
    private View mLoginViaQQ;
    private View mLoginViaWechat;
    private View mLoginViaWebo;
    private View mLoginBtn;

    private PhoneVerifyFormModule mPhoneVerifyFormModule;
    private TitleBar mTitleBar;

    /**
     * Holds the latest SMS login request so onDestroyView can cancel it; each login click replaces
     * it with a new call.
     */
    private Call<User> loginCall;

    public QuickLoginFragment() {
        
    }

    public static QuickLoginFragment newInstance() {
        return new QuickLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quick_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTermsAgreementPrompt = (TextView) view.findViewById(R.id.agree_to_terms_prompt);
        mVersion = (TextView)view.findViewById(R.id.login_version);
        mLoginViaQQ = view.findViewById(R.id.login_qq);
        mLoginViaWechat = view.findViewById(R.id.login_wechat);
        mLoginViaWebo = view.findViewById(R.id.login_weibo);
        mPhoneVerifyFormModule = (PhoneVerifyFormModule)view.findViewById(R.id.phone_verify_form);
        mLoginBtn = view.findViewById(R.id.login_button);
        mTitleBar = (TitleBar)view.findViewById(R.id.layout_header);

    }

    /**
     * Listeners are wired here rather than in onViewCreated because several of them need
     * getActivity(), for theme colors and for the host's QQ login listener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Hides the title bar's left section, while its right section hands off to password login
        // through the host.
        Util.displayView(mTitleBar.getLeftSection(),false);
        mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPsdLoginBtnClicked();
            }
        });

        // Styles the user-agreement phrase inside the prompt as a pink link that opens
        // AgreementsActivity when tapped.
        HighlightLink.highLight(mTermsAgreementPrompt, getString(R.string.link_user_service_agreement), ContextCompat.getColor(getActivity(),R.color.default_theme_pink), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoAgreementPage = new Intent(getActivity(), AgreementsActivity.class);
                getActivity().startActivity(gotoAgreementPage);
            }
        });

        // Without LinkMovementMethod the TextView does not route taps to clickable spans, so the
        // agreement link would not respond.
        mTermsAgreementPrompt.setMovementMethod(LinkMovementMethod.getInstance());

        updateVersionText();

        mLoginViaQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends any existing Tencent session and wipes local credentials before a new QQ
                // login, so a previous account's token or user cannot linger.
                KaishiApp.getTencent().logout(KaishiApp.context);
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();

                if (mListener != null) {
                    mListener.onLoginViaQQStart();
                }
                Logging.d("QQAUTH_Z, login via QQ clicked");
                // The cast means this fragment must be hosted by LoginActivity, otherwise the
                // click throws ClassCastException; the QQ result is delivered to that activity's
                // listener.
                KaishiApp.getTencent().login(QuickLoginFragment.this, "get_simple_userinfo", ((LoginActivity)QuickLoginFragment.this.getActivity()).getLoginListener());
            }
        });

        mLoginViaWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.getTencent().logout(KaishiApp.context);
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();

                if (mListener != null) {
                    mListener.onLoginViaWechatStart();
                }
                // WeChat login is delegated to WXEntryActivity with extra_is_login set to true;
                // overridePendingTransition(0, 0) suppresses the transition animation.
                QuickLoginFragment.this.getActivity().startActivity(new Intent(QuickLoginFragment.this.getActivity(), WXEntryActivity.class)
                        .putExtra("extra_is_login", true));
                QuickLoginFragment.this.getActivity().overridePendingTransition(0, 0);
            }
        });

        mLoginViaWebo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the QQ and WeChat paths, the Weibo path neither logs out of Tencent nor
                // notifies the listener before launching WBAuthActivity.
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();

                QuickLoginFragment.this.getActivity().startActivity(new Intent(QuickLoginFragment.this.getActivity(), WBAuthActivity.class).putExtra("extra_is_login", true));
                QuickLoginFragment.this.getActivity().overridePendingTransition(0, 0);

            }
        });

        // From here on, validity changes from the form arrive in stateChange, which toggles the
        // login button.
        mPhoneVerifyFormModule.setFormStateChangedListener(this);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.clearUcnCookie();
                Global.clearOAuthToken();
                Global.deleteMe();
                String phoneNumber = mPhoneVerifyFormModule.getPhoneNumberStr();
                // The SMS verification code is sent in the password slot of LoginRequest, with
                // AccountType.Sms telling the request that it is a code.
                String password = mPhoneVerifyFormModule.getVericationCodeInput().getText().toString();
                loginCall = KaishiApp.getApiService().login(new LoginRequest(phoneNumber, password, LoginRequest.AccountType.Sms));
                loginCall.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            User user = response.body();
                            // A successful HTTP status with an empty body is still treated as a
                            // failed login and only shows an error dialog.
                            if (user == null) {
                                new AlertDialog.Builder(QuickLoginFragment.this.getActivity())
                                        .setMessage(R.string.error_message_login)
                                        .create().show();
                            } else {
                                // Use the token returned by the login as the OAuth token, if there is one.
                                if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                                    Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                }
                                Logging.d(TAG, "user procreateStatus" + user.procreateStatus);
                                // The session cookie and user are saved before the listener is
                                // called, so the host sees a fully stored session in
                                // onLoginSuccess.
                                Global.storeUcnCookie(response);
                                Global.setMe(user);
                                // Accounts the server flags as a new phone are additionally
                                // tracked as new users under the Sms account type.
                                if (user.isNewPhone()) {
                                    KaishiApp.trackUserDomain.trackNewUser(LoginRequest.AccountType.Sms, user);
                                }
                                if (mListener != null) {
                                    mListener.onLoginSuccess(user, LoginRequest.AccountType.Sms);
                                }
                            }

                        } else {
                            // A 401 clears the session again; other error statuses keep whatever
                            // state exists, and handleError shows the SMS-code error as its
                            // fallback message.
                            if (response.code() == 401) {
                                Global.clearUcnCookie();
                                Global.clearOAuthToken();
                                Global.deleteMe();
                            }
                            ApiGateway.handleError(QuickLoginFragment.this.getActivity(), response.raw(), R.string.error_message_sms_code_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Covers network errors and also calls cancelled from onDestroyView, since
                        // Retrofit reports cancellation through onFailure.
                        ApiGateway.handleFailure(QuickLoginFragment.this.getActivity(), t, R.string.error_message_sms_code_error);
                    }
                });
            }
        });
    }

    /**
     * Builds the version label from the package versionName and the selected API endpoint name,
     * for example versionName 3.1.0 with endpoint prod gives "v3.1.0 (prod)". If the package
     * lookup throws, the label keeps its layout text.
     */
    private void updateVersionText() {
        try {
            final String endpointLabel = ApiGateway.getSelectedEndpoint().name;
            mVersion.setText(String.format("v%s (%s)", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName, endpointLabel));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any cast failure is rethrown as ClassCastException naming the context, so a host that does
     * not implement the listener fails at attach time.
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

    /**
     * Releases the form module and cancels an in-flight login, so the response callbacks do not
     * run their success or error handling against a torn-down view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPhoneVerifyFormModule.onDestroyView();
        if(loginCall != null){
            loginCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Called by PhoneVerifyFormModule whenever its input validity changes.
     */
    @Override
    public void stateChange(boolean isValid) {
        mLoginBtn.setEnabled(isValid);
    }

    /**
     * Callbacks the hosting activity must implement: the login outcome, the start of QQ and WeChat
     * logins, and the switch to password login.
     */
    public interface OnFragmentInteractionListener {
        void onLoginSuccess(User resultUser, LoginRequest.AccountType accountType);

        void onLoginViaQQStart();
        void onLoginViaWechatStart();
        void onPsdLoginBtnClicked();
        void onLogoLongPressed();
    }
}
