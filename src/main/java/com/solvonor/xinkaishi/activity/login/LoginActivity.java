/*
 * Hosts the sign-in screens in one fragment container and acts as the listener both fragments
 * report to. It starts on QuickLoginFragment and swaps to LoginFragment with a back-stack entry.
 * For QQ sign-in, the fragment starts the Tencent authorisation and the result reaches
 * onActivityResult. A listener from getLoginListener then stores the token and openid and tries a
 * server login, falling back to registerViaQQ on a non-success status. Every QQ network call is
 * kept in callsList so onDestroy can cancel it, and each successful path ends in
 * gotoLoginSuccessPage.
 */
package com.solvonor.xinkaishi.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.PermissionsActivity;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.BaseUiListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.domain.AppUpdate;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 登录页面：手机号登录，以及QQ授权登录（QQ账号未注册时自动通过QQ注册）。
 */
public class LoginActivity extends KaishiActivity
        implements LoginFragment.OnFragmentInteractionListener,
        QuickLoginFragment.OnFragmentInteractionListener {

    /**
     * Created anew by each showProgressDialog call; dismissProgressDialog only touches the latest
     * one and does nothing before the first is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Time in milliseconds of the last accepted QQ completion; starting at 0 means the first
     * callback always passes the 2000 ms gate.
     */
    private long lock;

    /**
     * Token and openid from the latest accepted QQ callback, reused when the login response sends
     * the flow on to registration.
     */
    private String token;
    private String openId;
    /**
     * Every QQ login and register call is added here, and the list is also handed to the version
     * check; onDestroy cancels all entries, which are never removed.
     */
    private ArrayList<Call<?>> callsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        KaishiApp.getEventTracker().trackEvent("loginViaPhoneCode");
        // The quick-login fragment is added without a back-stack entry, so it is the root that
        // onBackPressed falls back to.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.login_fragment_container, QuickLoginFragment.newInstance(), QuickLoginFragment.class.getSimpleName())
                .commit();

        // Only on a fresh start: after recreation with saved state the version check is skipped.
        if (null == savedInstanceState) {
            AppUpdate appUpdate = AppUpdate.getNewInstance(this);
            appUpdate.checkAppVersion(callsList);
        }
        KaishiApp.TrackerAllMixpanelEvent("Sign-in + Reg. : View","Sign-in + Reg. : View");
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.logging_in));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(null);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new listener on each call; onActivityResult and the QQ button in LoginFragment each
     * get their own instance, so the shared lock field, not the listener, is what drops
     * duplicates.
     */
    public BaseUiListener getLoginListener() {
        return new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                // Ignore repeated callbacks within 2 seconds
                if (System.currentTimeMillis() - lock >= 2000L) {
                    // Example: with a callback accepted at time t, another at t+1500 ms is dropped
                    // and one at t+2000 ms is accepted.
                    lock = System.currentTimeMillis();

                    try {
                        // getString throws when a key is missing; the catch below then only prints
                        // the trace and no login call is made.
                        token = values.getString("access_token");
                        openId = values.getString("openid");
                        String expires = values.getString("expires_in");
                        // The SDK session is updated only when all three values are non-empty,
                        // while the server login below runs in either case.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                                && !TextUtils.isEmpty(openId)) {
                            KaishiApp.getTencent().setAccessToken(token, expires);
                            KaishiApp.getTencent().setOpenId(openId);
                        }
                        Call<User> QQLoginCall = KaishiApp.getApiService().login(new LoginRequest(openId, token, LoginRequest.AccountType.QQ));
                        QQLoginCall.enqueue(new retrofit2.Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                // Any non-success status is read as an account the server does not
                                // know, and leads to registration with the same openid and token.
                                if (response.isSuccessful()) {
                                    User user = response.body();
                                    // The server token is saved only when non-empty; cookie and
                                    // current user are stored before the success callback moves
                                    // on.
                                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                    }
                                    Global.storeUcnCookie(response);
                                    Global.setMe(user);
                                    onLoginQQSuccess(user);
                                } else {
                                    KaishiApp.getEventTracker().trackEvent("termsAccepted");
                                    registerViaQQ(openId, token);
                                }
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                                onLoginQQFailure();
                                dismissProgressDialog();
                            }
                        });
                        callsList.add(QQLoginCall);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                Logging.e("QQ Login Error, code:" + e.errorCode + ", msg:"
                        + e.errorMessage + ", detail:" + e.errorDetail);
                onLoginQQFailure();
                dismissProgressDialog();
            }
        };
    }

    /**
     * Registers a new account with the QQ openid and access token; on success stores the same
     * session data as login and records the new user, otherwise closes the dialog and shows the QQ
     * login error through ApiGateway.
     */
    private void registerViaQQ(String openId, String accessToken) {
        Call<User> QQRegisterCall = KaishiApp.getApiService().registerByQQ(new LoginRequest(openId, accessToken, LoginRequest.AccountType.QQ));
        QQRegisterCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                    }
                    Global.storeUcnCookie(response);
                    Global.setMe(user);
                    onRegistrationComplete(user, LoginRequest.AccountType.QQ);
                } else {
                    dismissProgressDialog();
                    ApiGateway.handleError(LoginActivity.this, response.raw(), R.string.error_message_QQ_login);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dismissProgressDialog();
                ApiGateway.handleFailure(LoginActivity.this, t, R.string.error_message_QQ_login);
            }
        });
        callsList.add(QQRegisterCall);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.d("QQ auth, onActivityResult: " + requestCode + " :: " + resultCode);
        // RESULT_OK hands the data to a fresh login listener, whose doComplete or onError runs the
        // flow above; the dialog is dismissed right after that hand-off, and result codes other
        // than OK or cancel leave it as is.
        if (resultCode == Activity.RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, getLoginListener());
            dismissProgressDialog();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            dismissProgressDialog();
        }
        // The base class is still called for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(User user, LoginRequest.AccountType accountMethod) {
        KaishiApp.getEventTracker().trackEvent("loginOrganic");
        Logging.d("isNewPhone() = " + user.isNewPhone());
        KaishiApp.trackUserDomain.trackLogin(user, accountMethod);
        gotoLoginSuccessPage();
    }

    @Override
    public void onLoginQQSuccess(User user) {
        // Write Track
        HashMap<String, Object> trackProperties = new HashMap<>();
        trackProperties.put("state", "success");
        KaishiApp.getEventTracker().trackEvent("loginViaQQ", trackProperties);

        // Track User
        KaishiApp.trackUserDomain.trackLogin(user, LoginRequest.AccountType.QQ);

        // Others
        dismissProgressDialog();

        gotoLoginSuccessPage();
    }

    /**
     * Only records the failure event; its callers dismiss the dialog themselves.
     */
    public void onLoginQQFailure() {
        // Write Track
        HashMap<String, Object> trackProperties = new HashMap<>();
        trackProperties.put("state", "failure");

        KaishiApp.getEventTracker().trackEvent("loginViaQQ", trackProperties);
    }

    @Override
    public void onLoginViaQQStart() {
        showProgressDialog();
        KaishiApp.getEventTracker().timeEvent("loginViaQQ");
    }

    @Override
    public void onLoginViaWechatStart() {
        KaishiApp.getEventTracker().timeEvent("loginViaWeChat");
    }

    @Override
    public void onQuickLoginBtnClicked() {

        KaishiApp.getEventTracker().trackEvent("loginViaPhoneCode");
        Util.hideKeyboard(this, getWindow().getDecorView());

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the back stack is empty, that is on the root
        // quick-login fragment, so back there exits the app.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            exitApp();
        }
    }

    @Override
    public void onLogoLongPressed() {
        startActivity(new Intent(this, PermissionsActivity.class));
    }

    @Override
    public void onPsdLoginBtnClicked() {
        KaishiApp.getEventTracker().trackEvent("loginView");
        Util.hideKeyboard(this, getWindow().getDecorView());
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.login_fragment_container, LoginFragment.newInstance(), LoginFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Called from registerViaQQ; tracks the account as a new user rather than as a login before
     * leaving the screen.
     */
    public void onRegistrationComplete(User user, LoginRequest.AccountType joinMethod) {
        KaishiApp.trackUserDomain.trackNewUser(joinMethod, user);
        gotoLoginSuccessPage();
    }

    @Override
    public void startActivity(Intent intent) {
        Util.hideKeyboard(this, getWindow().getDecorView());
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        Util.hideKeyboard(this, getWindow().getDecorView());
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every recorded call, including ones already finished; Retrofit reports a
        // still-running one to its onFailure.
        for (Call<?> call : callsList) {
            call.cancel();
        }
    }
}
