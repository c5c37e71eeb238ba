/*
 * Builds a phone verification form with a country spinner, a phone field, a code field and a
 * button that requests an SMS code. Picking a country sets mCountryCode from the parallel
 * country_codes_array. Phone edits enable the button only while the number is valid for that code.
 * A click marks that a code was requested, starts a 120-second countdown driven by MyHandler ticks
 * once a second, and posts getPhoneNum's number to the validation API. Field edits and clicks
 * recompute validity for FormStateChangedListener, and onDestroyView cancels the pending request.
 */
package com.solvonor.xinkaishi.activity.my.profile.view.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomTextWatcher;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputClearBtn;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Util;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneVerifyFormModule extends LinearLayout {

    /**
     * Milliseconds between countdown ticks posted to mHandler.
     */
    private static final long REFRESH_DELAY_TIME = 1000;
    /**
     * Countdown length in seconds, compared with the whole seconds elapsed in MyHandler.
     */
    private static final long RESEND_LIMITATION = 120;
    public final Spinner mCountryDropDown;
    public final TextView mGetVerificationCodeBtn;
    public final EditText mVerificationCodeInput;
    public final TextInputClearBtn mPhoneInput;
    /**
     * Set by spinner selections and by the end of the constructor; used to validate and format the
     * typed number.
     */
    private String mCountryCode = "";
    private FormStateChangedListener formStateChangedListener;
    /**
     * Start time in milliseconds of the latest countdown; MyHandler sets it back to 0 when the
     * countdown ends.
     */
    private long countDownStartTimestamp;
    /**
     * Set by the first code-button click and never cleared here; the form is never valid until it
     * is true.
     */
    private boolean hasGetSmsCodeOnce;
    /**
     * Shared by the phone and code fields, so an edit to either re-reports form validity.
     */
    private CustomTextWatcher customTextWatcher = new CustomTextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            updateFormState();
        }
    };
    /**
     * MyHandler holds this view only weakly, so queued countdown ticks do not keep it reachable.
     */
    private final Handler mHandler = new MyHandler(this);
    /**
     * Kept so onDestroyView can cancel it and onFailure can tell a cancellation from an error.
     */
    private Call<EmptyEntity> phoneValidationCall;

    public PhoneVerifyFormModule(final Context context) {
        this(context, null);
    }

    public PhoneVerifyFormModule(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneVerifyFormModule(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = LayoutInflater.from(context).inflate(R.layout.module_phone_verify_form, this,
                true);
        mCountryDropDown = (Spinner) view.findViewById(R.id.country_selector);
        mGetVerificationCodeBtn = (TextView) view.findViewById(R.id.btn_get_verification_code);
        mVerificationCodeInput = (EditText) view.findViewById(R.id.verification_code);
        mPhoneInput = (TextInputClearBtn) view.findViewById(R.id.login_phone);
        // Must be index-aligned with countries_array, because the spinner position indexes this
        // array directly.
        final String[] countryCodes = getResources().getStringArray(R.array.country_codes_array);
        // create a adapter to display country list in drop down
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(context, R.array.countries_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountryDropDown.setAdapter(adapter);
        mCountryDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Comparing before assigning lets a reselection of the same country keep the typed
                // number.
                final boolean countryChanged = !mCountryCode.equals(countryCodes[position]);
                mCountryCode = countryCodes[position];
                // clear the input if the country changed
                if (!TextUtils.isEmpty(mPhoneInput.getTextStr()) && countryChanged) {
                    mPhoneInput.getInput().setText("");
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // make first country selected by default
        mCountryDropDown.setSelection(0);
        // Enables the request button whenever the number is valid for the current country. During
        // a countdown this can re-enable it briefly, until MyHandler's next tick disables it
        // again.
        mPhoneInput.getInput().addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                mGetVerificationCodeBtn.setEnabled(Util.isValidPhoneNumber(mPhoneInput.getTextStr(),
                        getContext(), mCountryCode));
            }
        });
        mGetVerificationCodeBtn.setEnabled(false);
        mGetVerificationCodeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!hasGetSmsCodeOnce) {
                    hasGetSmsCodeOnce = true;
                }
                // The button is not disabled here; the first tick, one second later, disables it
                // and shows the remaining time.
                startCountDown();
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                KaishiApp.getEventTracker().trackEvent("registerValidationRequest");
                final PhoneNumber phoneNumber = getPhoneNum();
                // The call is stored so onDestroyView can cancel it.
                phoneValidationCall = KaishiApp.getApiService().requestPhoneValidation(
                        phoneNumber);
                phoneValidationCall.enqueue(new Callback<EmptyEntity>() {
                    @Override
                    public void onResponse(final Call<EmptyEntity> call,
                            final Response<EmptyEntity> response) {
                        // Only unsuccessful HTTP answers are shown to the user; on success the
                        // running countdown is the only feedback.
                        if (!response.isSuccessful()) {
                            ApiGateway.handleError(getContext(), response.raw(),
                                    R.string.error_invalid_phone_number);
                        }
                    }

                    @Override
                    public void onFailure(final Call<EmptyEntity> call, final Throwable t) {
                        // do nothing if call is cancelled
                        if (!phoneValidationCall.isCanceled()) {
                            ApiGateway
                                    .handleFailure(getContext(), t, R.string.error_invalid_phone_number);
                        }
                    }
                });
                // Re-checks validity now that hasGetSmsCodeOnce is true, since a code typed before
                // the first request left the form invalid.
                updateFormState();
            }
        });
        mPhoneInput.getInput().addTextChangedListener(customTextWatcher);
        mVerificationCodeInput.addTextChangedListener(customTextWatcher);
        // Runs last, so the China code is in effect until the spinner reports a selection.
        mCountryCode = getContext().getString(R.string.country_code_china);
    }

    /**
     * Subclasses override this to supply the number the code request sends; here it is built from
     * the selected country code and the typed digits.
     */
    protected PhoneNumber getPhoneNum() {
        PhoneNumber phoneNumber = Util.getFormalPhoneNumber(mCountryCode, mPhoneInput.getTextStr());
        return phoneNumber;
    }

    /**
     * Remaining time is later derived from this timestamp, not from a tick count, so late messages
     * do not make the display drift.
     */
    private void startCountDown() {
        countDownStartTimestamp = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(0, REFRESH_DELAY_TIME);
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public EditText getVericationCodeInput() {
        return mVerificationCodeInput;
    }

    /**
     * Cancelling makes the request's onFailure skip its error message.
     */
    public void onDestroyView() {
        if (phoneValidationCall != null) {
            phoneValidationCall.cancel();
        }
    }

    public String getPhoneNumberStr() {
        return Util.getFormalPhoneNumberStr(mCountryCode, mPhoneInput.getTextStr());
    }

    public void setFormStateChangedListener(final FormStateChangedListener listener) {
        formStateChangedListener = listener;
    }

    public boolean isHasGetSmsCodeOnce() {
        return hasGetSmsCodeOnce;
    }

    /**
     * Valid only with a non-empty valid phone number (unless the phone input is hidden), a
     * non-empty code, and at least one code request.
     */
    private void updateFormState() {
        // && binds tighter than ||, so the phone check is (hidden || non-empty and valid). With
        // the phone field hidden, as in ChangePwdModule, a code typed before any request gives
        // false; the first click then gives true.
        final boolean formValid = (mPhoneInput.getVisibility() != View.VISIBLE
                || !TextUtils.isEmpty(mPhoneInput.getTextStr()) && Util
                .isValidPhoneNumber(mPhoneInput.getTextStr(), getContext(), mCountryCode))
                && !TextUtils.isEmpty(mVerificationCodeInput.getText().toString())
                && hasGetSmsCodeOnce;
        // With no listener set, the computed state is dropped.
        if (formStateChangedListener != null) {
            formStateChangedListener.stateChange(formValid);
        }
    }

    public interface FormStateChangedListener {
        void stateChange(final boolean isValid);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<PhoneVerifyFormModule> module;

        public MyHandler(final PhoneVerifyFormModule module) {
            this.module = new WeakReference<PhoneVerifyFormModule>(module);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PhoneVerifyFormModule _module = module.get();
            // If the view has been collected, the tick does nothing and posts no successor, which
            // ends the chain.
            if (_module != null) {
                // Elapsed time is truncated to whole seconds: 45,900 ms gives 45, so the button
                // shows 120 − 45 = 75.
                final int seconds = (int) ((System.currentTimeMillis() - _module.countDownStartTimestamp)
                        / 1000);
                // At 120 seconds or more the button is re-enabled and relabelled, and no further
                // tick is posted.
                if (seconds >= RESEND_LIMITATION) {
                    _module.mGetVerificationCodeBtn.setEnabled(true);
                    final String enableStr = _module.getContext().getString(
                            R.string.validation_code_get);
                    _module.mGetVerificationCodeBtn.setText(enableStr);
                    _module.countDownStartTimestamp = 0;
                } else {
                    final String countDownStr = _module.getContext()
                            .getString(R.string.countdown_str, RESEND_LIMITATION - seconds);
                    _module.mGetVerificationCodeBtn.setText(countDownStr);
                    _module.mGetVerificationCodeBtn.setEnabled(false);
                    // Reposting keeps one tick per second until the limit is reached.
                    sendEmptyMessageDelayed(0, REFRESH_DELAY_TIME);
                }
            }
        }
    }
}
