/*
 * Handles the first step of password recovery: the user picks a country, whose dialing code fills
 * a label, and types a phone number. The next button, enabled only while the phone field has text,
 * sends the combined "code number" string to requestPhoneValidation on the host LoginActivity's
 * API service. On success the listener receives that phone string so the host can move on, and
 * failures go to ApiGateway.handleError. Only the latest request callback is kept, and it is
 * cancelled on a new tap or when the view is destroyed.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.LoginActivity;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.listener.CustomTextWatcher;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ValidatePasswordFragment extends RoboFragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Only the latest request is kept; an earlier one from a repeated tap is cancelled when it is
     * replaced.
     */
    private CancelableCallback<EmptyEntity> callback;

    @InjectView(R.id.forgot_country_code)
    TextView mCountryCode;
    @InjectView(R.id.forgot_country_selector)
    Spinner mCountryDropDown;
    @InjectView(R.id.forgot_phone)
    EditText mPhoneEdit;

    @InjectView(R.id.forgot_next_button)
    Button mNextButton;

    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ValidatePasswordFragment.
     */
    public static ValidatePasswordFragment newInstance() {
        return new ValidatePasswordFragment();
    }

    public ValidatePasswordFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_validate_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner shows countries_array while onItemSelected reads country_codes_array at the
        // same position, so both arrays must list countries in the same order and the codes array
        // must be at least as long.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.countries_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountryDropDown.setAdapter(adapter);
        mCountryDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCountryCode.setText(getResources().getStringArray(R.array.country_codes_array)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts on the first country; the listener puts the matching dialing code into
        // mCountryCode.
        mCountryDropDown.setSelection(0);

        mPhoneEdit.addTextChangedListener(new CustomTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateNext();
            }
        });
        // Sets the initial button state before anything is typed, since the watcher only fires on
        // changes.
        updateNext();

        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                ((LoginActivity) getActivity()).getEventTracker().trackEvent("passwordValidationRequest");

                // A request still in flight from an earlier tap is cancelled before its callback
                // is replaced.
                if (callback != null) {
                    callback.cancel();
                }

                callback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {

                    @Override
                    public void success(EmptyEntity status, Response response) {
                        // Successful send request for next page
                        if (mListener != null) {
                            // getPhoneNumber() reads the fields again when the response arrives,
                            // so the listener gets their text at that moment, built the same way
                            // as the number that was sent.
                            mListener.onValidatePasswordSuccess(getPhoneNumber().getPhone());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The button stays enabled after a failure, so the user can tap again to
                        // retry.
                        ApiGateway.handleError(getActivity(), error, R.string.error_validating_user);
                    }
                });

                ((LoginActivity) getActivity()).getApiService().requestPhoneValidation(getPhoneNumber(), callback);
            }
        });

        txtTitle.setText(R.string.forgot_password);

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Joins the dialing code label and the typed number with one space, without trimming; for
     * example, "+1" and "5550100" give "+1 5550100".
     */
    private PhoneNumber getPhoneNumber() {
        String phoneNumber = mCountryCode.getText() + " " + mPhoneEdit.getText().toString();
        return new PhoneNumber(phoneNumber);
    }

    /**
     * Only non-empty text is required; no format or length check happens before the request.
     */
    private void updateNext() {
        // we can validate user only if phone is provided
        mNextButton.setEnabled(!Strings.isEmpty(mPhoneEdit.getText().toString()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnFragmentInteractionListener; a failed cast is
            // rethrown as ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels only the latest request, the one still held in callback.
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the success handler skips the listener call.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        /**
         * Receives the "code number" string that was sent, for the next recovery step.
         */
        void onValidatePasswordSuccess(final String phone);
    }

}
