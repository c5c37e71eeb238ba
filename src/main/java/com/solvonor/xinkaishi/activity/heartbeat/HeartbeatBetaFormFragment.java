/*
 * Collects name, phone and delivery address for the beta sign-up and validates them on the device.
 * A valid form moves the host to the success page only when the host is HeartbeatActivity. The
 * contact pick is started on the activity, so the activity must forward the result for
 * REQUEST_PICK_CONTACT to onActivityResult(int, Intent). That method fills the name and a phone
 * number reduced to digits.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;

/**
 * Sign-up form for the heartbeat device beta: name, phone and delivery address. The contact
 * button fills name and phone from a picked contact; the pick is started on the activity with
 * request code 2, and HeartbeatActivity hands the result back through onActivityResult(int,
 * Intent). Submitting a complete form joins the beta and shows the success page.
 */
public class HeartbeatBetaFormFragment extends Fragment {

    /**
     * Request code the activity forwards to this fragment.
     */
    public static final int REQUEST_PICK_CONTACT = 2;

    /**
     * The three fields are bound in onViewCreated and are null before it, so submit and
     * onActivityResult assume the view exists.
     */
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    public static HeartbeatBetaFormFragment newInstance() {
        return new HeartbeatBetaFormFragment();
    }

    public HeartbeatBetaFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_beta_form_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText) view.findViewById(R.id.heartbeat_beta_form_name);
        phoneEdit = (EditText) view.findViewById(R.id.heartbeat_beta_form_phone);
        addressEdit = (EditText) view.findViewById(R.id.heartbeat_beta_form_address);

        view.findViewById(R.id.heartbeat_beta_form_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // If no installed app can handle the pick, the tap does nothing.
                if (pick.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Started on the activity, so the result reaches the activity's
                    // onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(pick, REQUEST_PICK_CONTACT);
                }
            }
        });

        view.findViewById(R.id.heartbeat_beta_form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Values are trimmed before the checks, so a field holding only spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            Toast.makeText(getActivity(), R.string.heartbeat_beta_form_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        // The number must be exactly 11 digits starting with 1: 13812345678 passes, while
        // 1381234567 (10 digits) or a number containing spaces fails.
        if (!phone.matches("1\\d{10}")) {
            Toast.makeText(getActivity(), R.string.heartbeat_beta_form_bad_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hosted by any other activity, a valid form does nothing.
        if (getActivity() instanceof HeartbeatActivity) {
            ((HeartbeatActivity) getActivity()).launchHeartbeatBetaSuccessFragment();
        }
    }

    /**
     * Result of the contact pick started with REQUEST_PICK_CONTACT.
     */
    public void onActivityResult(int resultCode, Intent data) {
        // A cancelled pick, or a result without a URI, leaves the fields unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri contactUri = data.getData();
        Cursor cursor = null;
        try {
            // The pick returns a phone data row, so both columns come from the first row; indexes
            // 0 and 1 follow the projection order.
            cursor = getActivity().getContentResolver().query(contactUri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (!TextUtils.isEmpty(name)) {
                    nameEdit.setText(name);
                }
                if (!TextUtils.isEmpty(number)) {
                    // Drops spaces, dashes and a +86 prefix, so the number fits the phone check.
                    String digits = number.replaceAll("[^0-9]", "");
                    // Example: "+86 138-1234-5678" becomes "8613812345678" (13 digits) and then
                    // "13812345678". An 11-digit number that starts with 86 is left as is.
                    if (digits.startsWith("86") && digits.length() == 13) {
                        digits = digits.substring(2);
                    }
                    // The cleaned number is written even when it would fail the phone check;
                    // submit checks it again.
                    phoneEdit.setText(digits);
                }
            }
        } catch (SecurityException e) {
            // A denied contacts read ends in this toast, and the fields stay as they were.
            Toast.makeText(getActivity(), R.string.heartbeat_beta_form_contact_failed, Toast.LENGTH_SHORT).show();
        } finally {
            // The cursor is closed on every path, including after the exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
