/*
 * Runs WeChat authorization for sign-in or for binding, and receives every answer WeChat sends
 * back to the app. onCreate either passes an incoming WeChat intent to onReq/onResp, or, when
 * started with EXTRA_IS_LOGIN, sends a SendAuth request whose state value comes back in onResp. A
 * good code is exchanged over OkHttp on a background thread, parsed with Gson into
 * WechatAccessToken, and then handled on the UI thread by bindWechat or loginViaWechat. The fields
 * hold the progress dialog and the pending token and login calls, so that finish can close the
 * dialog and onDestroy can cancel the calls.
 */
package com.solvonor.xinkaishi.wxapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailsPhonePwdAtcivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WeChat SDK entry. Started by the login screens ("extra_is_login") or by the profile details to
 * bind WeChat ("extra_is_login" and "extra_is_setting"), it asks WeChat for authorization; WeChat
 * answers here (onResp), also for shares. The code is exchanged for the WeChat open id and access
 * token, then:
 * <ul>
 * <li>login: logs in with them; an account the server does not know goes to the phone validation
 * that registers it (ProfileDetailsPhonePwdAtcivity, WeChat register fragment);</li>
 * <li>bind: hands them back to ProfileDetailActivity (extras "extra_key_openid",
 * "extra_key_AccessToken", through onNewIntent), which binds WeChat to the account.</li>
 * </ul>
 */
public class WXEntryActivity extends KaishiActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Read only in onCreate. Without this extra the screen finishes at once, unless the intent is
     * a WeChat answer.
     */
    public static final String EXTRA_IS_LOGIN = "extra_is_login";
    /**
     * Only takes effect together with EXTRA_IS_LOGIN. It picks STATE_BIND over STATE_LOGIN for the
     * request.
     */
    public static final String EXTRA_IS_SETTING = "extra_is_setting";
    private static final String SCOPE = "snsapi_userinfo";
    /** SendAuth state values: WeChat returns the state, telling a login from a binding. */
    private static final String STATE_LOGIN = "kaishi_wechat_login";
    /**
     * onResp only compares the returned state with STATE_BIND, so any other state, including a
     * missing one, is handled as a login.
     */
    private static final String STATE_BIND = "kaishi_wechat_bind";

    private IWXAPI mWXApi;
    /**
     * Null until showProgressDialog runs. onResp checks it because an instance created for
     * WeChat's answer returns early in onCreate, before any dialog is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Grows by one for each login call and is cancelled as a whole in onDestroy.
     */
    private final List<Call> callsList = new ArrayList<>();
    /**
     * Holds only the most recent token exchange; it is cancelled in onDestroy.
     */
    private okhttp3.Call mTokenCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXApi = KaishiApp.getWXApi();
        // Registration has to come before handleIntent, both here and in onNewIntent, which uses
        // the same mWXApi.
        mWXApi.registerApp(getString(R.string.wechat_app_id));

        // an answer from WeChat goes to onReq/onResp
        if (mWXApi.handleIntent(getIntent(), this)) {
            // The intent was WeChat's answer, so no new authorization request is sent.
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_IS_LOGIN, false)) {
            requestAuthorization(getIntent().getBooleanExtra(EXTRA_IS_SETTING, false));
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and the reused instance still has to pass the new
        // answer to onResp.
        setIntent(intent);
        mWXApi.handleIntent(intent, this);
    }

    private void requestAuthorization(boolean isSetting) {
        // Checked before the dialog is shown, so a missing WeChat app finishes the screen without
        // leaving a dialog open.
        if (!mWXApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.wechat_not_installed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showProgressDialog();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = isSetting ? STATE_BIND : STATE_LOGIN;
        // If sendReq returns false, finish also closes the dialog that was just shown, through the
        // overridden finish.
        if (!mWXApi.sendReq(req)) {
            Toast.makeText(this, R.string.error_message_login, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.logging_in_via_wechat));
        progressDialog.setIndeterminate(true);
        // dismissing the dialog (back) closes this screen
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Because this listener calls finish, the overridden finish removes it before
                // dismissing; otherwise dismiss would call finish a second time.
                finish();
            }
        });
        progressDialog.show();
    }

    @Override
    public void onReq(BaseReq req) {
        // Any request that comes from WeChat simply closes the screen.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logging.d(TAG, "onResp type = " + resp.getType() + ", errCode = " + resp.errCode);
        // Only SendAuth answers are authorization results. Every other type is handled as a share
        // result below.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(authResp.code)) {
                if (progressDialog == null) {
                    showProgressDialog();
                }
                // Binding happens only when the returned state equals STATE_BIND; every other good
                // code leads to a login.
                requestAccessToken(authResp.code, STATE_BIND.equals(authResp.state));
            } else {
                // Failures are tracked for logins only, never for bindings.
                if (!STATE_BIND.equals(authResp.state)) {
                    trackLoginState("failure");
                }
                // A user cancel closes the screen silently; every other error code also shows a
                // toast.
                if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    Toast.makeText(this, R.string.error_message_login, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        } else {
            // share results
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, R.string.wechat_share_success, Toast.LENGTH_SHORT).show();
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, R.string.wechat_share_failed, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /** Exchanges the authorization code for the open id and access token (WeChat OAuth). */
    private void requestAccessToken(String code, final boolean isSetting) {
        // HttpUrl.parse returns null for a malformed URL, which is then treated like a failed
        // exchange.
        HttpUrl baseUrl = HttpUrl.parse(getString(R.string.wechat_access_token_url));
        if (baseUrl == null) {
            onAuthorizationFailed();
            return;
        }
        HttpUrl url = baseUrl.newBuilder()
                .addQueryParameter("appid", getString(R.string.wechat_app_id))
                .addQueryParameter("secret", getString(R.string.wechat_app_secret))
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        // The call is kept in mTokenCall so that onDestroy can cancel it. Both callbacks run on an
        // OkHttp thread, so UI work is posted with runOnUiThread.
        mTokenCall = new OkHttpClient().newCall(new Request.Builder().url(url).get().build());
        mTokenCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logging.e(TAG, "access token request failed: " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAuthorizationFailed();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                WechatAccessToken token = null;
                ResponseBody body = response.body();
                // A response that is not 2xx, has no body, or fails Gson parsing with a
                // RuntimeException leaves token null, which leads to onAuthorizationFailed.
                if (response.isSuccessful() && body != null) {
                    try {
                        token = ApiGateway.getGson().fromJson(body.string(), WechatAccessToken.class);
                    } catch (RuntimeException e) {
                        Logging.e(TAG, "bad access token answer: " + e);
                    }
                }
                // Closing releases the connection whether or not the parse succeeded.
                response.close();
                final WechatAccessToken result = token;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An answer that lacks either the open id or the access token, such as an
                        // answer carrying only errcode, counts as a failure.
                        if (result == null || TextUtils.isEmpty(result.openId) || TextUtils.isEmpty(result.accessToken)) {
                            onAuthorizationFailed();
                        } else if (isSetting) {
                            bindWechat(result.openId, result.accessToken);
                        } else {
                            loginViaWechat(result.openId, result.accessToken);
                        }
                    }
                });
            }
        });
    }

    private void onAuthorizationFailed() {
        // Skips the extra toast and tracking once the screen is already finishing, for example
        // after the user dismissed the dialog.
        if (isFinishing()) {
            return;
        }
        trackLoginState("failure");
        Toast.makeText(this, R.string.error_message_login, Toast.LENGTH_LONG).show();
        finish();
    }

    /** The profile details screen binds WeChat with these (ProfileDetailActivity.onNewIntent). */
    private void bindWechat(String openId, String accessToken) {
        Intent intent = new Intent(this, ProfileDetailActivity.class);
        intent.putExtra("extra_key_openid", openId);
        intent.putExtra("extra_key_AccessToken", accessToken);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileDetailActivity, closing the screens
        // above it, and delivers these extras to its onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void loginViaWechat(final String openId, final String accessToken) {
        Call<User> loginCall = KaishiApp.getApiService().login(new LoginRequest(openId, accessToken, LoginRequest.AccountType.Wechat));
        loginCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Success requires a 2xx answer with a body. Every other answer, whatever its
                // cause, goes to phone validation with the WeChat credentials.
                if (response.isSuccessful() && response.body() != null) {
                    User user = response.body();
                    // The OAuth token is replaced only when the answer carries a non-empty one.
                    if (user.getUserPrivateInfo() != null && !TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                    }
                    Global.storeUcnCookie(response);
                    Global.setMe(user);
                    Global.setBindWechat(1);
                    trackLoginState("success");
                    KaishiApp.trackUserDomain.trackLogin(user, LoginRequest.AccountType.Wechat);
                    gotoLoginSuccessPage();
                } else {
                    // an account the server does not know is registered after a phone validation
                    Intent intent = new Intent(WXEntryActivity.this, ProfileDetailsPhonePwdAtcivity.class);
                    intent.putExtra(ProfileDetailsPhonePwdAtcivity.KEY_FRAGMENT, ProfileDetailsPhonePwdAtcivity.KEY_CHANGE_WEIXIN_REGISTER_FRAGMENT);
                    intent.putExtra(ProfileDetailsPhonePwdAtcivity.KEY_TITLE, R.string.title_validate_phone_num);
                    intent.putExtra(ProfileDetailsPhonePwdAtcivity.KEY_OPENID, openId);
                    intent.putExtra(ProfileDetailsPhonePwdAtcivity.KEY_ACCESSTOKEN, accessToken);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Calls cancelled in onDestroy arrive here with isCanceled set; returning avoids
                // tracking and toasts for a screen that is already gone.
                if (call.isCanceled()) {
                    return;
                }
                trackLoginState("failure");
                ApiGateway.handleFailure(WXEntryActivity.this, t, R.string.error_message_login);
                finish();
            }
        });
        // Added after enqueue so that onDestroy cancels it if the screen closes first.
        callsList.add(loginCall);
    }

    private void trackLoginState(String state) {
        HashMap<String, Object> trackProperties = new HashMap<>();
        trackProperties.put("state", state);
        KaishiApp.getEventTracker().trackEvent("loginViaWeChat", trackProperties);
    }

    @Override
    public void finish() {
        // The listener is cleared before dismiss so that dismissing does not call finish again
        // through it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending callbacks from touching this screen after it is destroyed.
        if (mTokenCall != null) {
            mTokenCall.cancel();
        }
        for (Call call : callsList) {
            call.cancel();
        }
    }

    /** Answer of the WeChat OAuth access token request. */
    static class WechatAccessToken {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("openid")
        String openId;
        @SerializedName("expires_in")
        long expiresIn;
        @SerializedName("refresh_token")
        String refreshToken;
        @SerializedName("errcode")
        int errCode;
        @SerializedName("errmsg")
        String errMsg;
    }
}
