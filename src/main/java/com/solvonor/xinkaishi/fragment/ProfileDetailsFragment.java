/*
 * Shows an editable form for the signed-in user's profile and sends the edits to the server.
 * onViewCreated fills the form from the user held in Global and wires the two date pickers, the
 * avatar picker and the header buttons. Pressing update runs update(), which uploads a new avatar
 * first if one was chosen and then calls updateUser(). updateUser() checks the form and writes the
 * values into a User. It then sends that user and reports success to the host through
 * OnFragmentInteractionListener. Every request callback is kept in callbacksList so onDestroyView
 * can cancel them.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.PhotoActivity;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ProfileDetailsFragment extends RoboFragment {

    /**
     * Each request callback created here is added to this list so that onDestroyView can cancel
     * all of them; entries are only ever appended.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    private OnFragmentInteractionListener mListener;

    @InjectView(R.id.profile_details_image)
    ImageView mProfileImage;
    @InjectView(R.id.profile_details_nickname_edit)
    EditText mProfileNickname;
    @InjectView(R.id.profile_details_email_edit)
    EditText mProfileEmail;
    @InjectView(R.id.profile_details_email_notice)
    View mProfileEmailNotice;
    @InjectView(R.id.profile_details_due_date_edit)
    TextView mProfileDueDate;
    @InjectView(R.id.profile_details_birthday_edit)
    TextView mProfileBirthday;
    @InjectView(R.id.profile_details_occupation_edit)
    EditText mProfileOccupation;
    @InjectView(R.id.profile_details_location_edit)
    EditText mProfileLocation;

    /**
     * Set only by the due-date picker when a different calendar day is chosen; updateUser writes
     * newDueDate into the user only while this flag is true.
     */
    protected boolean dueDateChanged;
    protected long newDueDate;
    /**
     * Set by the birthday picker; updateUser copies newBirthday into the user only when this flag
     * is true.
     */
    protected boolean birthdayChanged;
    protected long newBirthday;
    /**
     * The user read from Global when the view is created; it fills the form and is the object
     * edited and sent when no new photo is uploaded or the upload fails.
     */
    private User me;
    /**
     * One dialog is shared by every validation message and server error; its message is replaced
     * before each show().
     */
    private AlertDialog alertDialog;

    /**
     * Set together by updateProfileImage; update() uploads a photo only when the flag is true and
     * the path is non-empty.
     */
    protected boolean mImageChanged;
    protected String mPhotoPath;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_right_text)
    TextView updateButton;

    public static ProfileDetailsFragment newInstance() {
        return new ProfileDetailsFragment();
    }

    public ProfileDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Later steps call getUserInfo() and getUserPrivateInfo() on this object without null
        // checks, so Global must already hold a user here.
        me = Global.getMe();

        // Calendar.MONTH is zero-based, so every displayed date adds 1; a March due date gives
        // month 2 and is shown as "3月".
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(me.getUserInfo().getDueDate()));
        final int dueDateYear = c.get(Calendar.YEAR);
        final int dueDateMonth = c.get(Calendar.MONTH);
        final int dueDateDay = c.get(Calendar.DAY_OF_MONTH);

        // Returning true consumes every touch on the root view, so taps on empty parts of this
        // screen are not passed to views behind it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ((MainActivity) getActivity()).getPicasso().load(me.getUserInfo().getImgUrl()).resize(80, 80)
                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.icon_default_profile)
                .centerCrop()
                .into(mProfileImage);
        // The avatar is loaded with both caches bypassed, so a newly uploaded image at the same
        // URL is fetched again. Tapping the avatar opens the photo picker.
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity, so the result for request code 100 goes to the
                // activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), PhotoActivity.class)
                                           .putExtra("title_extra", getString(R.string.my_avatar)),
                                           100);
            }
        });

        mProfileNickname.setText(me.getUserInfo().getNickname());

        mProfileEmail.setText(me.getUserPrivateInfo().getEmail());
        mProfileEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The viewed flag is stored in Global, so this runs only on the first focus. After
                // that the notice here and the one in the nav bar stay hidden.
                if (hasFocus && !Global.hasViewedProfileEmail()) {
                    Global.setViewedProfileEmail(true);
                    mProfileEmailNotice.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).hideNavBarNotice();
                }
            }
        });
        mProfileEmailNotice.setVisibility(Global.hasViewedProfileEmail() ? View.GONE : View.VISIBLE);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Compares calendar days only; getTimeFromDatePicker keeps the current time of
                // day, so both sides are reset to the start of the day first.
                if (DateUtil.resetToDay(getTimeFromDatePicker(view)) != DateUtil.resetToDay(me.getUserInfo().getDueDate())) {
                    // The stored value keeps the current time of day, because
                    // getTimeFromDatePicker starts from the present moment.
                    newDueDate = getTimeFromDatePicker(view);
                    dueDateChanged = true;
                    mProfileDueDate.setText(String.format("%d年%d月%d日", year, monthOfYear + 1, dayOfMonth));
                }
            }

        }, dueDateYear, dueDateMonth, dueDateDay);
        // Due dates are limited to the range from the start of today to 280 days later. 280 ×
        // 86400000 = 24,192,000,000 ms, which is above the int maximum of 2,147,483,647, so the
        // (long) cast keeps the product from overflowing.
        datePickerDialog.getDatePicker().setMinDate(DateUtil.resetToDay(System.currentTimeMillis()));
        datePickerDialog.getDatePicker().setMaxDate(DateUtil.resetToDay(System.currentTimeMillis()) + (long) 280 * 86400000);
        mProfileDueDate.setText(String.format("%d年%d月%d日", dueDateYear, dueDateMonth + 1, dueDateDay));

        mProfileDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // A birthday of 0 counts as unset. The picker then opens on 1 January 1970 (month 0), and
        // the label keeps its layout text.
        int birthYear = 1970;
        int birthMonth = 0;
        int birthDay = 1;
        long birthdayPref = me.getUserInfo().getBirthday();
        if (birthdayPref != 0) {
            c.setTime(new Date(birthdayPref));
            birthYear = c.get(Calendar.YEAR);
            birthMonth = c.get(Calendar.MONTH);
            birthDay = c.get(Calendar.DAY_OF_MONTH);

            mProfileBirthday.setText(String.format("%d年%d月%d日", birthYear, birthMonth + 1, birthDay));
        }

        int finalBirthYear = birthYear;
        int finalBirthMonth = birthMonth;
        int finalBirthDay = birthDay;

        final DatePickerDialog birthDayDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Unlike the due-date check, this compares the full timestamp, time of day
                // included, with the stored birthday.
                if (getTimeFromDatePicker(view) != me.getUserInfo().getBirthday()) {
                    newBirthday = getTimeFromDatePicker(view);
                    birthdayChanged = true;
                    mProfileBirthday.setText(String.format("%d年%d月%d日", year, monthOfYear + 1, dayOfMonth));
                }
            }

        }, finalBirthYear, finalBirthMonth, finalBirthDay);

        // The latest date allowed is the present moment, so a birthday cannot be in the future.
        birthDayDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

        mProfileBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDayDatePickerDialog.show();
            }
        });

        mProfileOccupation.setText(me.getUserInfo().getOccupation());

        mProfileLocation.setText(me.getUserInfo().getCity());

        // The only button of the shared alert just dismisses it.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().onBackPressed();
            }
        });

        txtTitle.setText(R.string.profile_details);

        updateButton.setText(R.string.update);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update presses are ignored while the activity's baby menu is shown.
                if (!((MainActivity) getActivity()).isBabyMenuVisible()) {
                    Util.hideKeyboard(getActivity(), v);
                    update();
                }
            }
        });
    }

    /**
     * Takes a local photo path, shows the image in the avatar view, and marks it to be uploaded on
     * the next update().
     */
    public void updateProfileImage(String photoPath) {
        mImageChanged = true;
        mPhotoPath = photoPath;
        ((MainActivity) getActivity()).getPicasso().load(new File(photoPath)).resize(80, 80)
                .centerCrop()
                .into(mProfileImage);
    }

    /**
     * Sends the avatar first when one was chosen. Both outcomes then go on to updateUser: on
     * success with the user returned by the server, on failure with the local user.
     */
    private void update() {
        if (mImageChanged && !Strings.isEmpty(mPhotoPath)) {
            TypedFile photo = new TypedFile("image/jpeg", new File(mPhotoPath));
            CancelableCallback<User> callback = new CancelableCallback<>(new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // A response that arrives after the fragment has left its activity is dropped.
                    if (getActivity() != null) {
                        Global.setMe(user);
                        updateUser(user);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The text edits are still saved when the upload fails; they are applied to
                    // the local user object.
                    updateUser(me);
                }
            });
            ((MainActivity) getActivity()).getApiService().uploadImage(photo, callback);
            callbacksList.add(callback);
        } else {
            updateUser(me);
        }
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure. If all checks pass, it
     * writes the form into the given user and sends it.
     */
    public void updateUser(User user) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        String nickname = mProfileNickname.getText().toString().trim();
        String email = mProfileEmail.getText().toString().trim();
        boolean isValidEmail = Util.isValidEmailAddress(email);
        String dueDate = mProfileDueDate.getText().toString().trim();
        String occupation = mProfileOccupation.getText().toString().trim();
        String location = mProfileLocation.getText().toString().trim();

        // Nickname length after trimming must be 2 to 8. "A" fails as too short, a 9-character
        // name fails as too long, and "Mei" passes.
        if (Strings.isEmpty(nickname)) {
            alertDialog.setMessage(getString(R.string.please_enter_nickname));
            alertDialog.show();
        } else if (nickname.length() < 2) {
            alertDialog.setMessage(getString(R.string.nickname_too_short));
            alertDialog.show();
        } else if (nickname.length() > 8) {
            alertDialog.setMessage(getString(R.string.nickname_too_long));
            alertDialog.show();
        } else if ((dueDateChanged && newDueDate == 0) || Strings.isEmpty(dueDate)) {
            alertDialog.setMessage(getString(R.string.my_due_date_hint));
            alertDialog.show();
        } else if (!Strings.isEmpty(email) && !isValidEmail) {
            alertDialog.setMessage(getString(R.string.email_id_invalid));
            alertDialog.show();
        } else {
            // The passed User is changed in place before the request, so with the local user,
            // Global's object changes even if the server rejects it.
            user.getUserInfo().setNickname(nickname);
            user.getUserPrivateInfo().setEmail(email);
            if (dueDateChanged) {
                user.getUserInfo().setDueDate(newDueDate);
            }
            if (birthdayChanged) {
                user.getUserInfo().setBirthday(newBirthday);
            }
            user.getUserInfo().setOccupation(occupation);
            user.getUserInfo().setCity(location);

            // A stored image URL equal to "img/url", in any case, is sent as null.
            if ("img/url".equalsIgnoreCase(user.getUserInfo().getImgUrl())) {
                user.getUserInfo().setImgUrl(null);
            }

            CancelableCallback<User> callback = new CancelableCallback<>(new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    if (getActivity() != null) {
                        Global.setMe(user);
                        ((MainActivity) getActivity()).getEventTracker().addUser(user);

                        // A changed due date also resets the had-baby flag, but only after the
                        // server accepts it.
                        if (dueDateChanged) {
                            Global.setHadBaby(false);
                        }

                        if (mListener != null) {
                            mListener.onUpdateSuccess();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The server's error message is shown in the shared dialog, and the form stays
                    // as the user left it.
                    alertDialog.setMessage(error.getMessage());
                    alertDialog.show();
                }
            });
            ((MainActivity) getActivity()).getApiService().updateProfile(user, callback);
            callbacksList.add(callback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavActive(5);
    }

    /**
     * Starts from the present moment and replaces only year, month and day, so the time of day
     * stays. Picking 5 May at 14:30 gives 5 May 14:30 in the device's time zone.
     */
    public long getTimeFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at once with a ClassCastException
        // naming the context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels every request made from this screen once its views are gone.
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, which is why the success handler checks mListener for null.
        mListener = null;
    }

    /**
     * Told by the host when the profile update succeeds.
     */
    public interface OnFragmentInteractionListener {
        void onUpdateSuccess();
    }
}
