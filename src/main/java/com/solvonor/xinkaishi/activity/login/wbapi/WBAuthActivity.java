/*
 * Signs a user into the app through Weibo SSO and the app's own API. When started with
 * extra_is_login true, onCreate shows a progress dialog and starts SSO authorization. The SDK
 * result comes back through onActivityResult to AuthListener, which calls loginViaWeibo when the
 * token is valid. A login response that is not successful falls back to registerViaWeibo with the
 * same uid and token. Success in either call stores the OAuth token, cookie and current user and
 * opens the success page, while errors show a message and finish.
 */
package com.solvonor.xinkaishi.activity.login.wbapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WBAuthActivity extends KaishiActivity {
    private static final int AGREEMENTS_REQUEST_CODE = 9888;

    /**
     * Holds every Retrofit call started by login or registration so that onDestroy can cancel
     * them.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Created only in login mode and null otherwise, which is why finish checks for null.
     */
    private ProgressDialog progressDialog;
    AuthInfo mAuthInfo;

    SsoHandler mSsoHandler;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    Oauth2AccessToken mAccessToken;

    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    /**
     * 与所注册的应用程序的回调页一致即可
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，用于申请 SDK 的功能权限。
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_OPEN_ID = "key_open_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wb_auth);

        mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, KEY_ACCESS_TOKEN);
        // The handler is bound to this activity, so the SSO result arrives through this activity's
        // onActivityResult.
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        // Without this extra set to true, no authorization starts and the activity only shows its
        // layout.
        boolean isLogin = getIntent().getBooleanExtra("extra_is_login", false);
        if (isLogin) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(null);
            progressDialog.setMessage(getString(R.string.logging_in_via_weibo));
            progressDialog.setIndeterminate(true);
            // No cancel listener is set, but a cancelled dialog is also dismissed, so pressing
            // back still reaches onDismiss.
            progressDialog.setOnCancelListener(null);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Any dismissal, whether by the user or by finish, closes the activity.
                    finish();
                }
            });
            progressDialog.show();

            mSsoHandler.authorize(new AuthListener());
        }
    }


    /**
     * Receives the outcome of mSsoHandler.authorize. Each of its three paths either continues to
     * the backend login or closes the activity.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // Only a valid session goes on to the backend login with the Weibo uid and token;
            // otherwise an error toast is shown and the activity closes.
            if (mAccessToken.isSessionValid()) {
                loginViaWeibo(mAccessToken.getUid(), mAccessToken.getToken());
            } else {
                values.getString("code");
                Toast.makeText(WBAuthActivity.this, R.string.error_message_login, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onCancel() {
            // The user backed out of authorization, so the activity closes without a message.
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WBAuthActivity.this, R.string.error_message_login, Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            // Lets the SDK finish the SSO exchange, which then calls the AuthListener passed to
            // authorize.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Use weibo access token (sinaUid) to register
     * @param sinaUid
     * @param weiboAccessToken
     */
    private void registerViaWeibo(String sinaUid, String weiboAccessToken) {
        // Sends the same kind of LoginRequest, with account type Weibo, to the registration
        // endpoint instead of the login endpoint.
        Call<User> registerByWeiboCall = KaishiApp.getApiService().registerByWeibo(new LoginRequest(sinaUid, weiboAccessToken, LoginRequest.AccountType.Weibo));
        registerByWeiboCall.enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    // The token is stored only when non-empty, so an empty token leaves the
                    // previously stored value unchanged.
                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                    }
                    // save UCN cookie
                    Global.storeUcnCookie(response);
                    // The token and cookie are saved first, then the current user is set, the new
                    // user is tracked, and only then does the success page open.
                    Global.setMe(user);
                    KaishiApp.trackUserDomain.trackNewUser(LoginRequest.AccountType.Weibo, user);
                    gotoLoginSuccessPage();
                } else {
                    // The error is reported through ApiGateway, then a "registerFail" event is
                    // tracked with the method. error_code is added only when the raw body parses.
                    // A parse exception is printed and the event is still sent.
                    ApiGateway.handleError(WBAuthActivity.this, response.raw(), R.string.error_message_weibo_login);
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("method", "Weibo");
                    if (response.body() != null) {
                        try {
                            String errorStr = new String(response.raw().body().bytes());
                            KaishiApiError kaishiApiError = new Gson().fromJson(errorStr, KaishiApiError.class);
                            props.put("error_code", kaishiApiError.getErrorCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    KaishiApp.getEventTracker().trackEvent("registerFail", props);
                    // A failed registration ends the flow by closing the activity.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                ApiGateway.handleFailure(WBAuthActivity.this, t, R.string.error_message_weibo_login);
                finish();
            }
        });
        // Recorded so that onDestroy can cancel it.
        callsList.add(registerByWeiboCall);
    }

    /**
     * Use weibo access token (sinaUid) to login
     * @param sinaUid
     * @param weiboAccessToken
     */
    private void loginViaWeibo(String sinaUid, String weiboAccessToken) {
        Call<User> loginCall = KaishiApp.getApiService().login(new LoginRequest(sinaUid, weiboAccessToken, LoginRequest.AccountType.Weibo));
        loginCall.enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Success follows the same storing order as registration and also tracks a
                // "loginViaWeiBo" success event.
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                    }
                    // save UCN cookie
                    Global.storeUcnCookie(response);
                    Global.setMe(user);
                    HashMap<String, Object> trackProperties = new HashMap<>();
                    trackProperties.put("state", "success");
                    KaishiApp.getEventTracker().trackEvent("loginViaWeiBo", trackProperties);
                    KaishiApp.trackUserDomain.trackLogin(user, LoginRequest.AccountType.Weibo);
                    gotoLoginSuccessPage();
                } else {
                    KaishiApp.getEventTracker().trackEvent("termsAccepted");
                    // Any unsuccessful status falls back to registration. It uses the uid and
                    // token read again from mAccessToken, which AuthListener set before calling
                    // this method.
                    registerViaWeibo(mAccessToken.getUid(), mAccessToken.getToken());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // network failures are reported and the screen is closed
                ApiGateway.handleFailure(WBAuthActivity.this, t, R.string.error_message_weibo_login);
                finish();
            }
        });
        // Recorded so that onDestroy can cancel it.
        callsList.add(loginCall);
    }

    @Override
    public void finish() {
        // When the dialog's own dismissal triggered this call, it is no longer showing, so dismiss
        // is not repeated.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every recorded call is cancelled, whether it has already completed or not.
        for (Call call : callsList) {
            call.cancel();
        }
    }
}
