/*
 * Handles the last step of signing up through a WeChat login: the user enters a phone number and
 * an SMS code, and the app registers or binds that number to the WeChat identity passed in the
 * fragment arguments. When the login button is tapped, a LoginRequest is built from the stored
 * open id and access token plus the form input, and it is sent to registerByWechat. A retCode of 1
 * saves the session and opens the success page. A retCode of 2 or 3 opens a two-step confirmation
 * dialog chain that ends in login2, which sends the same request to registerByWechat2. Each
 * enqueued call is recorded so that detaching or destroying the view cancels it, and one shared
 * ProgressDialog covers each request.
 */
package com.solvonor.xinkaishi.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.PhoneVerifyFormModule;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.LoginRequest;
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

public class WeixinRegistePhoneValidateFragment extends Fragment {
    private static final String TAG = "WeixinRegiste";
    private PhoneVerifyFormModule mPhoneVerifyFormModule;
    private TextView mMainTitle;
    private ImageView mHeadLeftImage;
    private Button mLoginButton;
    private User mUser;
    /**
     * Holds every Retrofit call this fragment enqueues, from both the button handler and login2,
     * so onDestroyView and onDetach can cancel calls that are still in flight.
     */
    private List<Call> callsList = new ArrayList<>();
    private Callback<EmptyEntity> callback;
    ProgressDialog progressDialog;
    /**
     * Packs the title string resource, the WeChat open id and the access token into the arguments
     * Bundle under fixed keys; onViewCreated reads them back with the same keys, so the two places
     * must stay in step.
     */
    public static WeixinRegistePhoneValidateFragment newInstance(@StringRes int titleResId,String openId,String mAccessToken) {
        WeixinRegistePhoneValidateFragment fragment = new WeixinRegistePhoneValidateFragment();
        Bundle args = new Bundle();
        args.putInt("key_title", titleResId);
        args.putString("key_openid", openId);
        args.putString("key_AccessToken", mAccessToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findViews looks up four ids in this layout, so any replacement layout must contain all
        // of them.
        View view = inflater.inflate(R.layout.fragment_change_and_validate_phonenum, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback = new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (response.isSuccessful()) {
                    clearEverything();
                } else {
                    //even if unsuccessful, we clear everything anyway
                    clearEverything();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                clearEverything();
            }
        };
        // Must run before the arguments block, because that block calls setText on mMainTitle,
        // which findViews assigns.
        findViews(view);
        // Without arguments, the title keeps its layout default and mOpenId and mAccessToken stay
        // null, yet both are still passed into each LoginRequest.
        if (getArguments() != null) {
            int titleResId = getArguments().getInt("key_title");
            mOpenId = getArguments().getString("key_openid");
            mAccessToken = getArguments().getString("key_AccessToken");
            mMainTitle.setText(titleResId);
        }
        mUser = Global.getMe();
        mHeadLeftImage.setVisibility(View.VISIBLE);
        // The header's left image acts as a back button: it hides the keyboard first so it does
        // not stay open over the previous screen.
        mHeadLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(v.getContext(), v);
                getActivity().onBackPressed();
            }
        });
        // The form module reports whether its phone and code fields are valid, and the login
        // button is enabled only while that holds, so a request is never built from a form the
        // module rejects.
        mPhoneVerifyFormModule.setFormStateChangedListener(new PhoneVerifyFormModule.FormStateChangedListener() {
            @Override
            public void stateChange(boolean isValid) {
                mLoginButton.setEnabled(isValid);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before the modal progress dialog appears over the form.
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
                showProgressDialog();
                // Reads the phone number through the module's getter but takes the SMS code
                // straight from its public input field; login2 builds the same request the same
                // way.
                LoginRequest loginRequest =  new LoginRequest(mOpenId, mAccessToken, LoginRequest.AccountType.Wechat,
                        mPhoneVerifyFormModule.getPhoneNumberStr(),
                        mPhoneVerifyFormModule.mVerificationCodeInput.getText().toString());
                Log.e(TAG, "onClick: registerByWechat");
                Call<WechatRegisterUserBean> registerByWechatCall = KaishiApp.getApiService().registerByWechat(loginRequest);
                registerByWechatCall.enqueue(new Callback<WechatRegisterUserBean>() {
                    @Override
                    public void onResponse(Call<WechatRegisterUserBean> call, Response<WechatRegisterUserBean> response) {
                        // The dialog is dismissed before any branch, so each outcome below
                        // (success page, confirmation dialog, toast or error) appears without the
                        // spinner over it.
                        if (progressDialog!= null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // Two layers of failure are handled: HTTP-level failure falls to the
                        // error-body branch, while an HTTP success can still carry success=false,
                        // which is shown as a toast of retMsg.
                        if (response.isSuccessful()) {
                            if(response.body().success){
                                // retCode picks the path: 1 completes registration here, 2 and 3
                                // each start a confirmation dialog chain, and any other value
                                // leaves the screen as it is with the spinner already gone.
                                if(response.body().retCode==1){
                                    // Saves the session in a fixed order: token (if present),
                                    // cookie, then the current user, before tracking and
                                    // navigation. The host activity must be a KaishiActivity for
                                    // the cast that opens the success page.
                                    User user = response.body().data;
                                    // The stored OAuth token is replaced only when the response
                                    // carries a non-empty one, so an empty token never overwrites
                                    // the existing value.
                                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                                    }
                                    Global.storeUcnCookie(response);
                                    Global.setMe(user);
                                    KaishiApp.trackUserDomain.trackNewUser(LoginRequest.AccountType.Wechat, user);
                                    ((KaishiActivity) getActivity()).gotoLoginSuccessPage();
                                }else if (response.body().retCode==2){
                                    // retMsg is masked by getNickName before it is put into the
                                    // dialog text, so only its tail is shown.
                                    showDialog2(getNickName(response.body().retMsg));
                                }else if (response.body().retCode==3){
                                    showDialog3(getNickName(response.body().retMsg));
                                }
                            }else {
                                ToastUtil.show(getActivity(), response.body().retMsg,
                                        Toast.LENGTH_SHORT);
                            }
                        }else {
                            try {
                                // Reads the raw error body as JSON into KaishiApiError; the error
                                // code then selects which message resource is shown.
                                KaishiApiError kaishiApiError = new Gson().fromJson(new String(response.errorBody().bytes()), KaishiApiError.class);
                                // Codes are compared ignoring case: "Duplicated" means the phone
                                // is already bound and "InvalidInput" means a wrong SMS code; any
                                // other code gets the generic phone error.
                                if ("Duplicated".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_validating_phone_is_binded);
                                } else if ("InvalidInput".equalsIgnoreCase(kaishiApiError.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_message_sms_code_error);
                                } else {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_phone_number);
                                }
                            } catch (Exception e) {
                                // Any failure while reading or parsing the error body falls back
                                // to the same generic phone error as an unknown code.
                                e.printStackTrace();
                                ApiGateway.handleError(getActivity(), response.raw(), R.string.error_resetting_phone_number);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WechatRegisterUserBean> call, Throwable t) {
                        if (progressDialog!= null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // onFailure covers transport errors such as no network, where no HTTP
                        // response exists, so it goes through handleFailure with the throwable
                        // rather than handleError.
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_api_call_generic_msg);
                    }
                });
                // The call is recorded after it has been enqueued; the lifecycle methods cancel it
                // through this list if the user leaves before it completes.
                callsList.add(registerByWechatCall);
            }

        });
    }
    /**
     * Public fields filled from the arguments in onViewCreated and read by both the button handler
     * and login2.
     */
    public String mOpenId;
    public String mAccessToken;
    /**
     * Casts each view to its expected type; a layout whose ids point at other view types would
     * fail here with a ClassCastException.
     */
    private void findViews(View container) {
        mPhoneVerifyFormModule = (PhoneVerifyFormModule) container.findViewById(R.id.phone_verify_module);
        mMainTitle = (TextView) container.findViewById(R.id.main_title);
        mHeadLeftImage = (ImageView) container.findViewById(R.id.header_left_image);
        mLoginButton = (Button) container.findViewById(R.id.login_button);

    }
    /**
     * Any dialog still showing is dismissed before a new one is made, so repeated calls never
     * stack spinners; the field always refers to the latest dialog.
     */
    private void showProgressDialog(){
        if(progressDialog!= null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(null);
        // The dialog cannot be cancelled by the user, so it stays up until a response or failure
        // callback, onDetach, or the next call here dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    private void hiddenProgressDialog(){
        progressDialog.dismiss();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels all recorded calls and closes the spinner when the fragment leaves its activity,
        // so no callback later runs against a missing activity.
        for (Call call : callsList){
            call.cancel();
        }
        if(progressDialog!= null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels recorded calls when the view is torn down, since their callbacks use the spinner
        // and dialogs tied to this view.
        for (Call call : callsList){
            call.cancel();
        }
    }

    private void clearEverything() {
        Util.clearEverything(getContext());

        Intent intent = new Intent(getActivity(), SplashActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }
    /**
     * First dialog for retCode 2: confirming moves on to the second dialog of the chain, while
     * cancel just closes it and leaves the form as it was.
     */
    private void showDialog2(final String name){
        String msg = getString(R.string.weixin_validate_dialog2,name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.weixin_validate_dialog2_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDialog22(name);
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

        // Called after show() and applied to the created dialog, so taps outside it do not dismiss
        // it; only the buttons close it.
        dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * First dialog for retCode 3; it has the same shape as showDialog2 but uses its own message
     * and confirm-label resources and leads to showDialog32.
     */
    private void showDialog3(final String name){
        String msg = getString(R.string.weixin_validate_dialog3,name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.weixin_validate_dialog3_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDialog32(name);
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
     * Second confirmation for the retCode 2 path; only its confirm button sends the request
     * through login2.
     */
    private void showDialog22(String name){
        String msg = getString(R.string.weixin_validate_dialog22,name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        login2();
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
     * Second confirmation for the retCode 3 path; it ends in the same login2 call as showDialog22.
     */
    private void showDialog32(String name){
        String msg = getString(R.string.weixin_validate_dialog32,name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        login2();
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
     * Sends the same form data again, to the registerByWechat2 endpoint; this runs only after the
     * user has confirmed both dialogs of a chain.
     */
    private void login2(){
        showProgressDialog();
        LoginRequest loginRequest =  new LoginRequest(mOpenId, mAccessToken, LoginRequest.AccountType.Wechat,
                mPhoneVerifyFormModule.getPhoneNumberStr(),
                mPhoneVerifyFormModule.mVerificationCodeInput.getText().toString());
        Log.e(TAG, "onClick: registerByWechat2");
        Call<WechatRegisterUserBean> registerByWechatCall = KaishiApp.getApiService().registerByWechat2(loginRequest);
        registerByWechatCall.enqueue(new Callback<WechatRegisterUserBean>() {
            @Override
            public void onResponse(Call<WechatRegisterUserBean> call, Response<WechatRegisterUserBean> response) {
                if (progressDialog!= null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Unlike the first request, any HTTP error or empty body gets one generic message
                // here, with no error-code parsing.
                if (!response.isSuccessful() || response.body() == null) {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_api_call_generic_msg);
                    return;
                }
                // No retCode check here: success alone is enough to save the session and open the
                // success page, the same way as retCode 1 above.
                if(response.body().success){
                    User user = response.body().data;
                    if (!TextUtils.isEmpty(user.getUserPrivateInfo().getToken())) {
                        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
                    }
                    Global.storeUcnCookie(response);
                    Global.setMe(user);
                    KaishiApp.trackUserDomain.trackNewUser(LoginRequest.AccountType.Wechat, user);
                    ((KaishiActivity) getActivity()).gotoLoginSuccessPage();
                }else {
                    ToastUtil.show(getActivity(), response.body().retMsg,
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<WechatRegisterUserBean> call, Throwable t) {
                if (progressDialog!= null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                ApiGateway.handleFailure(getActivity(), t, R.string.error_api_call_generic_msg);
            }
        });
        // Recorded like the first call, so the lifecycle methods can cancel it as well.
        callsList.add(registerByWechatCall);
    }
    /**
     * Masks the first two characters of a name with "**". Example: "Alice" becomes "**ice", and
     * "Li" (two characters or fewer) becomes "**Li" with nothing hidden. Null or empty input
     * returns "".
     */
    public static String getNickName(String name){
        String str = "";
        if (!TextUtils.isEmpty(name)){
            // Names of length two or less have no characters removed, because substring(2) would
            // leave nothing of them.
            if (name.length()<=2){
                str = "**"+name;
            }else {
                str = "**"+name.substring(2);
            }
        }
        return str;
    }
}
