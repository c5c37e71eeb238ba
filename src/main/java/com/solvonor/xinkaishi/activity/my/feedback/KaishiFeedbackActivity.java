/*
 * Collects written feedback and a phone number and submits them to the user feedback API. The
 * content must be 5 to 300 characters long, and a live counter turns red outside that range.
 * Submission is started from the right section of the title bar: checkInput gates the request, and
 * a progress view covers it until the callback. On success the submit action is disabled, a
 * success snackbar is shown, and the activity finishes once the snackbar is dismissed. Requests
 * still in flight are kept in mCallList and cancelled in onDestroy, and a cancelled failure does
 * not touch the UI.
 */
package com.solvonor.xinkaishi.activity.my.feedback;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.KaiShiSnackbar;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomTextWatcher;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.admin.UserFeedbackReq;
import com.solvonor.xinkaishi.bean.user.UserPrivateInfo;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KaishiFeedbackActivity extends KaishiActivity {

    /**
     * Inclusive length bounds for the feedback content, used by both the counter colour and the
     * submit check.
     */
    private int mMin = 5;
    private int mMax = 300;
    private TitleBar mTitlebar;

    private TextInputEditText mPhoneNumber;
    private TextView mFeedbackContentError;
    private TextView mFeedbackLimitation;
    private AppCompatEditText mFeedbackContent;

    /**
     * Holds the requests still in flight; each request is removed in its callback and any left are
     * cancelled in onDestroy.
     */
    private ArrayList<Call<?>> mCallList = new ArrayList<Call<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findUI();

        initUI();

        HashMap props = new HashMap();
        props.put("type", "pageopen");
        KaishiApp.getEventTracker().trackEvent("userfeedback", props);
        KaishiApp.TrackerAllMixpanelEvent("Profile: Review", "Profile: Review");
    }

    private void initUI() {

        // The counter starts at a length of 0 before any text is typed.
        String strLimitation = getString(R.string.profile_feedback_limit, mMin, mMax, 0);
        mFeedbackLimitation.setText(strLimitation);

        UserPrivateInfo privateInfo = Global.getMe().getUserPrivateInfo();
        String phoneNum = privateInfo.getPhone();
        // The stored phone is filled in only when it is non-empty, and focus then moves straight
        // to the content field.
        if (!TextUtils.isEmpty(phoneNum)) {
            mPhoneNumber.setText(phoneNum);
            mFeedbackContent.requestFocus();
        }

        mTitlebar.setRightSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(KaishiFeedbackActivity.this, getWindow().getDecorView());
                if (checkInput()) {
                    showProgressView(R.string.loading);
                    String content = mFeedbackContent.getText().toString();
                    String phone = mPhoneNumber.getText().toString();

                    UserFeedbackReq req = new UserFeedbackReq(content,phone);

                    Call<EmptyEntity> userFeedbackCall = KaishiApp.getApiService().userFeedback(req);
                    userFeedbackCall.enqueue(new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                            // Removed first so that onDestroy will not cancel a request that has
                            // already finished.
                            mCallList.remove(call);
                            dismissProgressView();
                            if (response.isSuccessful()) {
                                // The right text is hidden and its click replaced with a no-op, so
                                // feedback cannot be submitted twice while the snackbar is
                                // showing.
                                mTitlebar.hideRightText();

                                mTitlebar.setRightSectionOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                                KaiShiSnackbar.show(findViewById(android.R.id.content), getString(R.string.success), new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        super.onDismissed(snackbar, event);
                                        // The activity finishes only when the snackbar is
                                        // dismissed, so the success message stays visible until
                                        // then.
                                        finish();
                                    }
                                });

                                HashMap props = new HashMap();
                                props.put("type", "commit");
                                KaishiApp.getEventTracker().trackEvent("userfeedback", props);
                                KaishiApp.TrackerAllMixpanelEvent("Profile: Review: Success", "Profile: Review: Success");

                            } else {
                                // A non-2xx response leaves the form and its submit action in
                                // place, so the user can try again.
                                ApiGateway.handleError(KaishiFeedbackActivity.this, response.raw(), R.string.error_api_call_generic_msg);
                            }
                        }


                        @Override
                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                            mCallList.remove(call);

                            // A cancelled call reaches onFailure from onDestroy; the UI work is
                            // skipped then because the activity is being destroyed.
                            if (!call.isCanceled()) {
                                dismissProgressView();
                                ApiGateway.handleFailure(KaishiFeedbackActivity.this, t, R.string.error_api_call_generic_msg);
                            }

                        }
                    });
                    // The call is recorded so that onDestroy can cancel it if the screen closes
                    // before the reply arrives.
                    mCallList.add(userFeedbackCall);
                }
            }
        });

        mTitlebar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFeedbackContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The counter is refreshed on focus so it shows the length and colour of the
                    // current text.
                    setLimitText(mFeedbackContent.getText().toString());
                }
            }
        });

        mFeedbackContent.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setLimitText(s.toString());

                // Any earlier validation error is hidden as soon as the text is edited.
                Util.displayView(mFeedbackContentError, false);
            }
        });
    }


    private void setLimitText(String text) {
        int len = text.length();

        String strLimitation = getString(R.string.profile_feedback_limit, mMin, mMax, len);
        mFeedbackLimitation.setText(strLimitation);
        // The range is inclusive; lengths 3 and 301 turn the counter red, while 5, 120 and 300
        // keep it dark grey.
        if (len >= mMin && len <= mMax) {
            mFeedbackLimitation.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        } else {
            mFeedbackLimitation.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    private boolean checkInput() {
        boolean checkResult = true;

        // Empty or shorter than 5 characters shows the minimum-length error; otherwise more than
        // 300 shows the maximum-length error.
        if (TextUtils.isEmpty(mFeedbackContent.getText()) || mFeedbackContent.getText().toString().length() < mMin) {
            Util.displayView(mFeedbackContentError, true);
            mFeedbackContentError.setText(R.string.feedback_min_err);
            checkResult = false;
        } else if (mFeedbackContent.getText().toString().length() > mMax) {
            Util.displayView(mFeedbackContentError, true);
            mFeedbackContentError.setText(R.string.feedback_max_err);
            checkResult = false;
        }

        return checkResult;
    }


    private void findUI() {
        mTitlebar = (TitleBar) findViewById(R.id.layout_header);
        mPhoneNumber = (TextInputEditText) findViewById(R.id.phone_num);
        mFeedbackContent = (AppCompatEditText) findViewById(R.id.feedback_content);
        mFeedbackContentError = (TextView) findViewById(R.id.feedback_err);
        mFeedbackLimitation = (TextView) findViewById(R.id.feedback_limitation);

    }

    @Override
    protected void onPause() {
        // The keyboard is hidden only when the activity is closing, not on every pause.
        if (isFinishing()) {
            Util.hideKeyboard(this, getWindow().getDecorView());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes Retrofit report each call through onFailure with isCanceled true, and
        // that path skips the UI work.
        for (Call<?> call : mCallList) {
            call.cancel();
        }
        super.onDestroy();
    }
}
