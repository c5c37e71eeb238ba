/*
 * Creates or edits one baby record. The view is filled from a Baby passed in the arguments, and
 * the gender dialog and the date and time pickers write straight into that object. The save button
 * checks the form, sends the Baby with an optional JPEG as an add or an update request, and
 * reports success to the host's OnFragmentInteractionListener. The photo picker's result goes to
 * the activity, so a new photo reaches the upload only through updateProfileImage. Every request
 * sent is kept and cancelled when the view is destroyed.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileBabyDetailsFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private final static String KEY_BABY = "key_baby";
    private final static String KEY_IS_NEW = "key_is_new";
    private OnFragmentInteractionListener mListener;
    private ImageView mBabyImage;
    private EditText mBabyNameEdit;
    private TextView mBabyGenderEdit;
    private TextView mBabyBirthdayEdit;
    private TextView mBabyBirthtimeEdit;
    private EditText mBabyWeightEdit;
    private EditText mBabyHeightEdit;
    private ImageView headerBackButton;
    private TextView txtTitle;
    private TextView updateButton;
    /**
     * Local path of a newly chosen photo, set only by updateProfileImage; while it is null or
     * empty, updateBaby sends no file part.
     */
    private String mPhotoPath;
    private AlertDialog alertDialog;
    private AlertDialog genderDialog;
    /**
     * Every save call enqueued since the view was created, cancelled together in onDestroyView;
     * entries are never removed, so each save attempt adds one.
     */
    private List<Call> callsList = new ArrayList<>();

    private boolean isNew;
    /**
     * The default object is replaced by the argument in onViewCreated; the pickers and gender
     * dialog then change this object directly, so it holds unsaved edits until updateBaby sends
     * it.
     */
    private Baby mBaby = new Baby();

    /**
     * The baby travels as a Serializable argument so it survives fragment recreation; isNew later
     * chooses between addBaby and updateBaby in updateBaby.
     */
    public static ProfileBabyDetailsFragment newInstance(Baby baby, boolean isNew, boolean isFromDashboard) {
        ProfileBabyDetailsFragment fragment = new ProfileBabyDetailsFragment();
        Bundle args = new Bundle();

        args.putSerializable(KEY_BABY, baby);
        args.putBoolean(KEY_IS_NEW, isNew);

        fragment.setArguments(args);
        return fragment;
    }

    public ProfileBabyDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_baby_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        if (getArguments() != null) {
            // From here on the fragment edits this deserialized copy, not the caller's Baby
            // instance.
            mBaby = (Baby) getArguments().getSerializable(KEY_BABY);
            isNew = getArguments().getBoolean(KEY_IS_NEW);
        }

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not stay open over the screen shown
                // after going back.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().onBackPressed();
            }
        });
        txtTitle.setText(R.string.profile_baby);
        // One shared dialog; updateBaby sets its message for whichever validation fails before
        // showing it.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        genderDialog = new AlertDialog.Builder(getActivity())
                .setItems(R.array.gender, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into R.array.gender: 0 sets Male, 1 sets Female; any
                        // other index leaves the gender unchanged and the dialog open.
                        switch (which) {
                            case 0:
                                mBabyGenderEdit.setText(R.string.male);
                                mBaby.setGender(Baby.Gender.Male);
                                dialog.dismiss();
                                break;
                            case 1:
                                mBabyGenderEdit.setText(R.string.female);
                                mBaby.setGender(Baby.Gender.Female);
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();

        mBabyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity, so the result is delivered to the activity's
                // onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), PhotoActivity.class)
                        .putExtra("title_extra", getString(R.string.baby_avatar))
                        .putExtra("extra_is_avatar", true), 109);
            }
        });

        // If the stored image cannot be loaded, the default baby icon is shown instead.
        Picasso.with(getActivity())
                .load(mBaby.getImgUrl())
                .resize(250, 250)
                .error(R.drawable.icon_default_baby)
                .centerCrop()
                .into(mBabyImage);

        mBabyNameEdit.setText(mBaby.getName());

        // Unknown means no gender chosen yet: the field keeps its layout text, and updateBaby
        // refuses to save until one is picked.
        if (mBaby.getGender() != Baby.Gender.Unknown) {
            mBabyGenderEdit.setText(mBaby.getGender().getTextResId());
        }

        mBabyGenderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });

        // A single Calendar shared by both picker listeners, so choosing a date keeps the hour and
        // minute already in it, and choosing a time keeps the date.
        final Calendar c = Calendar.getInstance();

        long babyBirthDate = mBaby.getBirthDate();
        int birthYear = c.get(Calendar.YEAR);
        int birthMonth = c.get(Calendar.MONTH);
        int birthDay = c.get(Calendar.DAY_OF_MONTH);

        int birthHour = 0;
        int birthMinute = 0;
        // A birth date of 0 means unset: the fields stay empty and the pickers open on today's
        // date at 00:00.
        if (babyBirthDate != 0) {
            c.setTimeInMillis(babyBirthDate);

            birthYear = c.get(Calendar.YEAR);
            birthMonth = c.get(Calendar.MONTH);
            birthDay = c.get(Calendar.DAY_OF_MONTH);

            birthHour = c.get(Calendar.HOUR_OF_DAY);
            birthMinute = c.get(Calendar.MINUTE);

            // Calendar.MONTH is zero-based, so a stored March (2) is shown as 3.
            mBabyBirthdayEdit.setText(getString(R.string.year_month_day,
                    birthYear, birthMonth + 1, birthDay));
            // Zero-padded 24-hour time, e.g. hour 7 and minute 5 show as "07:05".
            mBabyBirthtimeEdit.setText(String.format("%s:%s",
                    String.format(Locale.CHINA, "%02d", birthHour),
                    String.format(Locale.CHINA, "%02d", birthMinute)));
        }

        DatePickerDialog birthDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date fields change; c still carries the time of day it held, which is
                // the stored birth time, or the moment the view was created when no birth date was
                // set.
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mBaby.setBirthDate(c.getTimeInMillis());
                mBabyBirthdayEdit.setText(getString(R.string.year_month_day,
                        year, monthOfYear + 1, dayOfMonth));
            }
        }, birthYear, birthMonth, birthDay);
        // Dates after today cannot be picked.
        birthDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        mBabyBirthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDatePickerDialog.show();
            }
        });

        TimePickerDialog birthTimePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Setting a time before any date stores a birthDate on today's date while the
                // birthday text stays empty, which is why updateBaby checks the text as well as
                // the value.
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                mBaby.setBirthDate(c.getTimeInMillis());
                mBabyBirthtimeEdit.setText(String.format("%s:%s",
                        String.format(Locale.CHINA, "%02d", hourOfDay),
                        String.format(Locale.CHINA, "%02d", minute)));
            }
        }, birthHour, birthMinute, true);

        mBabyBirthtimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthTimePickerDialog.show();
            }
        });

        // Zero or negative weight and height are treated as unset and leave the fields empty.
        if (mBaby.getWeight() > 0) {
            mBabyWeightEdit.setText(String.valueOf(mBaby.getWeight()));
        }
        if (mBaby.getHeight() > 0) {
            mBabyHeightEdit.setText(String.valueOf(mBaby.getHeight()));
        }

        updateButton.setText(R.string.save);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                updateBaby();
            }
        });
        // Logged on every view creation, for both new and existing babies.
        KaishiApp.TrackerAllMixpanelEvent("Profile: My Babies: Add","Profile: My Babies: Add");
    }

    private void findViews(View view) {
        mBabyImage = (ImageView) view.findViewById(R.id.profile_baby_image);
        mBabyNameEdit = (EditText) view.findViewById(R.id.profile_baby_name_edit);
        mBabyGenderEdit = (TextView) view.findViewById(R.id.profile_baby_gender_text);
        mBabyBirthdayEdit = (TextView) view.findViewById(R.id.profile_baby_birthday_edit);
        mBabyBirthtimeEdit = (TextView) view.findViewById(R.id.profile_baby_birthtime_edit);
        mBabyWeightEdit = (EditText) view.findViewById(R.id.profile_baby_weight_edit);
        mBabyHeightEdit = (EditText) view.findViewById(R.id.profile_baby_height_edit);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        updateButton = (TextView) view.findViewById(R.id.header_right_text);
    }

    /**
     * Checks name, gender and birthday in that order, shows the first failing message and stops.
     * It then parses weight and height, decides whether this baby becomes the current one, and
     * sends exactly one add or update request.
     */
    private void updateBaby() {

        // Built before validation; the part is named "file" and typed image/jpeg, and stays null
        // when no photo was chosen.
        MultipartBody.Part file = null;
        if (!TextUtils.isEmpty(mPhotoPath)) {
            File photoFile = new File(mPhotoPath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), photoFile);
            file = MultipartBody.Part.createFormData(
                    "file", photoFile.getName(), requestBody);
        }

        String babyName = mBabyNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(babyName)) {
            alertDialog.setMessage(getString(R.string.baby_name_hint));
            alertDialog.show();
            return;
        }

        if (mBaby.getGender() == Baby.Gender.Unknown) {
            alertDialog.setMessage(getString(R.string.baby_gender_hint));
            alertDialog.show();
            return;
        }

        // Both checks are needed: a time chosen without a date sets a non-zero birthDate while
        // leaving the birthday text empty.
        if (mBaby.getBirthDate() == 0 || TextUtils.isEmpty(mBabyBirthdayEdit.getText().toString().trim())) {

            alertDialog.setMessage(getString(R.string.baby_birthday_hint));
            alertDialog.show();
            return;
        }

        // Disabled so a second tap cannot send a duplicate request; every path after this point
        // enables it again.
        updateButton.setEnabled(false);

        // The name is applied before parsing, so if height fails to parse, mBaby keeps the new
        // name and any weight already parsed even though nothing is sent.
        mBaby.setName(babyName);
        try {
            if (!TextUtils.isEmpty(mBabyWeightEdit.getText().toString().trim())) {
                // Double.valueOf throws NumberFormatException on text it cannot parse, such as
                // "3.2.1". The save is then abandoned and the button enabled again.
                mBaby.setWeight(Double.valueOf(mBabyWeightEdit.getText().toString().trim()));
            }
            // An empty field leaves the previous value in mBaby instead of clearing it.
            if (!TextUtils.isEmpty(mBabyHeightEdit.getText().toString().trim())) {
                mBaby.setHeight(Double.valueOf(mBabyHeightEdit.getText().toString().trim()));
            }
        } catch (NumberFormatException e) {
            updateButton.setEnabled(true);
            return;
        }

        // The edited baby becomes the current one only if it was born after
        // DateUtil.getStartDate() and there is no current baby (a pregnant user has none), or it
        // already is the current baby, or it is no older than it.
        final boolean isCurrentBaby = mBaby.getBirthDate() > DateUtil.getStartDate()
                && (Global.getMe().getCurrentBaby() == null || mBaby.equals(Global.getMe().getCurrentBaby()) ||
                mBaby.getBirthDate() >= Global.getMe().getCurrentBaby().getBirthDate());

        // New babies go to addBaby; on success the server's Baby becomes the current one when
        // flagged and is handed to the listener.
        if (isNew) {
            Call<Baby> addBabyCall = KaishiApp.getApiService().addBaby(file, mBaby, isCurrentBaby);
            addBabyCall.enqueue(new Callback<Baby>() {
                @Override
                public void onResponse(Call<Baby> call, Response<Baby> response) {
                    if (response.isSuccessful()) {
                        KaishiApp.TrackerAllMixpanelEvent("Profile: My Babies: Add Success","Profile: My Babies: Add Success");
                        Baby responseBaby = response.body();
                        if (isCurrentBaby) {
                            // The object returned by setCurrentBaby is stored back through
                            // Global.setMe so the rest of the app sees the new current baby.
                            Global.setMe(Global.getMe().setCurrentBaby(responseBaby));
                        }
                        updateButton.setEnabled(true);
                        onAddBabySuccess(responseBaby);
                    } else {
                        updateButton.setEnabled(true);
                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_creating_baby_info);
                    }
                }

                @Override
                public void onFailure(Call<Baby> call, Throwable t) {
                    updateButton.setEnabled(true);
                    // A call cancelled in onDestroyView arrives here with isCanceled true, so no
                    // error is shown for it.
                    if (!call.isCanceled()) {
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_creating_baby_info);
                    }
                }
            });
            callsList.add(addBabyCall);
        } else {
            // Existing babies are updated by the id carried in the Baby passed to newInstance.
            Call<Baby> updateBabyCall = KaishiApp.getApiService().updateBaby(mBaby.getId(), file, mBaby, isCurrentBaby);
            updateBabyCall.enqueue(new Callback<Baby>() {
                @Override
                public void onResponse(Call<Baby> call, Response<Baby> response) {
                    if (response.isSuccessful()) {
                        // The keyboard is hidden before the listener is told, since the user may
                        // still be focused on a text field.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(updateButton.getWindowToken(), 0);
                        if (isCurrentBaby) {
                            Global.setMe(Global.getMe().setCurrentBaby(response.body()));
                        }
                        updateButton.setEnabled(true);
                        if (mListener != null) {
                            mListener.onBabyUpdated();
                        }
                    } else {
                        updateButton.setEnabled(true);
                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_updating_baby_info);
                    }
                }

                @Override
                public void onFailure(Call<Baby> call, Throwable t) {
                    updateButton.setEnabled(true);
                    if (!call.isCanceled()) {
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_updating_baby_info);
                    }
                }
            });
            callsList.add(updateBabyCall);
        }
    }

    private void onAddBabySuccess(Baby baby) {
        if (mListener != null) {
            mListener.onBabyAdded(baby);
        }
    }

    /**
     * Keeps the path for the next save and shows an 80x80 local preview; needs the view to exist,
     * since mBabyImage is set in findViews.
     */
    public void updateProfileImage(String photoPath) {
        mPhotoPath = photoPath;
        KaishiApp.getPicasso().load(new File(photoPath))
                .resize(80, 80)
                .centerCrop()
                .into(mBabyImage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every call sent since the view was created; their onFailure callbacks then skip
        // the error handler.
        for (Call call : callsList) {
            call.cancel();
        }
        // Drops the image so the view does not keep holding it after it is destroyed.
        mBabyImage.setImageDrawable(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach skip the listener calls, which check for
        // null.
        mListener = null;
    }

    /**
     * Implemented by the host activity; onBabyAdded receives the Baby the server returned.
     */
    public interface OnFragmentInteractionListener {
        void onBabyAdded(Baby baby);

        void onBabyUpdated();
    }
}
