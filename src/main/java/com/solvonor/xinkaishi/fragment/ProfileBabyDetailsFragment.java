/*
 * Shows one baby's profile for editing and saves it to the server, either as a new baby or as a
 * change to an existing one. newInstance puts the Baby and the new-or-existing flag in the
 * argument bundle, and onViewCreated reads them back. onViewCreated then fills the fields and
 * wires the gender list, the date and time pickers and the save button. The pickers and the gender
 * list write straight into mBaby as the user chooses, while name, weight and height are read from
 * their text fields only when updateBaby runs. Each save request's CancelableCallback is kept so
 * onDestroyView can cancel it, and the host activity learns of a finished save through
 * OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.PhotoActivity;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ProfileBabyDetailsFragment extends RoboFragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back.
     */
    private static final String KEY_BABY = "key_baby";
    private static final String KEY_IS_NEW = "key_is_new";

    @InjectView(R.id.profile_baby_image)
    ImageView mBabyImage;

    @InjectView(R.id.profile_baby_name_edit)
    EditText mBabyNameEdit;

    @InjectView(R.id.profile_baby_gender_text)
    TextView mBabyGenderEdit;

    @InjectView(R.id.profile_baby_birthday_edit)
    TextView mBabyBirthdayEdit;

    @InjectView(R.id.profile_baby_birthtime_edit)
    TextView mBabyBirthtimeEdit;

    @InjectView(R.id.profile_baby_weight_edit)
    EditText mBabyWeightEdit;

    @InjectView(R.id.profile_baby_height_edit)
    EditText mBabyHeightEdit;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.header_right_text)
    TextView updateButton;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    /**
     * Reused for every validation message in updateBaby; its text is replaced before each show.
     */
    private AlertDialog alertDialog;
    private AlertDialog genderDialog;

    /**
     * Edited in place by the pickers and by updateBaby, then sent as the request body. It starts
     * as the empty Baby made by the constructor and is replaced by the bundled one when arguments
     * exist.
     */
    private Baby mBaby;

    /**
     * Local path of a newly chosen photo, set only by updateProfileImage; while it is empty
     * updateBaby passes no photo.
     */
    private String mPhotoPath;

    /**
     * True sends a save through addBaby, false through updateBaby with mBaby's id.
     */
    private boolean isNew;

    private OnFragmentInteractionListener mListener;

    /**
     * Every request started by updateBaby adds its callback here so onDestroyView can cancel it.
     */
    private List<CancelableCallback> callbacks = Lists.newArrayList();

    public ProfileBabyDetailsFragment() {
        mBaby = new Baby();
    }

    /**
     * Use this factory method to create a new ProfileBabyDetailsFragment.
     *
     * @param baby Baby to show on the details page.
     * @param isNew Indicate if a new baby is being added or this baby is already on server.
     * @return A new instance of fragment ProfileBabyDetailsFragment.
     */
    public static ProfileBabyDetailsFragment newInstance(Baby baby, boolean isNew) {
        ProfileBabyDetailsFragment fragment = new ProfileBabyDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BABY, baby);
        args.putBoolean(KEY_IS_NEW, isNew);

        fragment.setArguments(args);
        return fragment;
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

        // Without arguments mBaby stays the constructor's empty Baby and isNew stays false.
        if (getArguments() != null) {
            mBaby = (Baby) getArguments().getSerializable(KEY_BABY);
            isNew = getArguments().getBoolean(KEY_IS_NEW);
        }

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes a keyboard opened by the text fields before going back.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        getActivity().onBackPressed();
                    }
                }
        );

        txtTitle.setText(R.string.profile_baby);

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
                // Indexes 0 and 1 follow the order of R.array.gender; any other index changes
                // nothing here.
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
                // The picker is started from the activity, so the result for request code 109
                // reaches the activity's onActivityResult, not this fragment; updateProfileImage
                // is the entry point that takes a chosen path and shows it.
                getActivity().startActivityForResult(
                        new Intent(getActivity(), PhotoActivity.class)
                                .putExtra("title_extra", getString(R.string.baby_avatar)),
                        109);
            }
        });

        // Loads the stored image URL, showing the default baby icon if loading fails.
        Picasso.with(getActivity())
                .load(mBaby.getImgUrl())
                .resize(200, 200)
                .error(R.drawable.icon_default_baby)
                .centerCrop()
                .into(mBabyImage);

        mBabyNameEdit.setText(mBaby.getName());

        // Gender Other means no choice yet: the label keeps its layout text and updateBaby refuses
        // to save.
        if (mBaby.getGender() != Baby.Gender.Other) {
            mBabyGenderEdit.setText(mBaby.getGender().getTextResId());
        }

        mBabyGenderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });

        // One Calendar is shared by both picker listeners, so picking a date keeps the time it
        // already holds and picking a time keeps the date; each pick writes the combined instant
        // to mBaby.
        final Calendar calendar = Calendar.getInstance();

        // A birth date of 0 counts as unset: the date picker opens on today, the time picker on
        // 00:00, and both labels keep their layout text.
        long birthDate = mBaby.getBirthDate();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = 0;
        int minute = 0;

        if (birthDate != 0) {
            calendar.setTimeInMillis(birthDate);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);


            // Calendar months start at 0, so 1 is added for display; month index 0 is shown as 1月.
            // Hours and minutes are zero-padded, so hour 7 and minute 5 show as 07:05.
            mBabyBirthdayEdit.setText(String.format("%d年%d月%d日", year, month+1, day));
            mBabyBirthtimeEdit.setText(String.format("%s:%s",
                    String.format("%02d", hour),
                    String.format("%02d", minute)));
        }

        DatePickerDialog birthDatePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change; hour, minute, seconds and milliseconds
                        // stay as the calendar holds them, which for an unset birth date is the
                        // moment the view was created.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        mBaby.setBirthDate(calendar.getTimeInMillis());

                        mBabyBirthdayEdit.setText(String.format("%d年%d月%d日", year, monthOfYear+1, dayOfMonth));
                    }
                }, year, month, day);

        // Caps the picker at the current moment, so a future birthday cannot be picked.
        birthDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

        mBabyBirthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDatePickerDialog.show();
            }
        });

        TimePickerDialog birthTimePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // If no date was picked yet, the calendar still holds today, so choosing
                        // only a time stores today's date with it; the birthday label stays empty,
                        // and updateBaby still rejects the save.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        mBaby.setBirthDate(calendar.getTimeInMillis());

                        mBabyBirthtimeEdit.setText(String.format("%s:%s",
                                String.format("%02d", hourOfDay),
                                String.format("%02d", minute)));
                    }
                }, hour, minute, true);

        mBabyBirthtimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthTimePickerDialog.show();
            }
        });

        // A weight or height of zero or less counts as unknown and leaves the field empty, so its
        // hint shows.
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
                updateBaby();
            }
        });
    }

    private void updateBaby() {
        // A new photo goes as a JPEG part only when a path was chosen; otherwise null is passed.
        TypedFile photo = null;
        if (!Strings.isEmpty(mPhotoPath)) {
            photo = new TypedFile("image/jpeg", new File(mPhotoPath));
        }

        String babyName = mBabyNameEdit.getText().toString().trim();
        // Checks run in the order name, gender, birthday; the first failure shows its hint and no
        // request is made.
        if (Strings.isEmpty(babyName)) {
            alertDialog.setMessage(getString(R.string.baby_name_hint));
            alertDialog.show();
        } else if (mBaby.getGender() == Baby.Gender.Other) {
            alertDialog.setMessage(getString(R.string.baby_gender_hint));
            alertDialog.show();
        } else if (mBaby.getBirthDate() == 0 || Strings.isEmpty(mBabyBirthdayEdit.getText().toString().trim())) {
            alertDialog.setMessage(getString(R.string.baby_birthday_hint));
            alertDialog.show();
        } else {
            // The name is stored before the numbers are parsed, so a parse failure returns with
            // the new name already in mBaby but nothing sent.
            mBaby.setName(babyName);
            // An empty weight or height keeps the value mBaby already had. Text that is not a
            // number stops the save and shows that field's hint in the dialog.
            if (!Strings.isEmpty(mBabyWeightEdit.getText().toString().trim())) {
                try {
                    mBaby.setWeight(Double.valueOf(mBabyWeightEdit.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    alertDialog.setMessage(mBabyWeightEdit.getHint());
                    alertDialog.show();
                    return;
                }
            }
            if (!Strings.isEmpty(mBabyHeightEdit.getText().toString().trim())) {
                try {
                    mBaby.setHeight(Double.valueOf(mBabyHeightEdit.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    alertDialog.setMessage(mBabyHeightEdit.getHint());
                    alertDialog.show();
                    return;
                }
            }

            if (isNew) {
                // Copied to a final local so the dialog's click listener can capture it.
                final TypedFile finalPhoto = photo;
                // A birth date after DateUtil.getStartDate(), while Global records no baby yet,
                // needs the user to confirm first. Only this path passes true to addBaby and
                // changes global state on success.
                if (mBaby.getBirthDate() > DateUtil.getStartDate() && !Global.getHadBaby()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.confirm_had_baby_message)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    CancelableCallback<Baby> addBabyCallback = new CancelableCallback<>(new Callback<Baby>() {
                                        @Override
                                        public void success(Baby baby, Response response) {
                                            // Records that the user has a baby and stores the
                                            // server's birth date as the user's due date, saving
                                            // the changed user back through Global.setMe.
                                            Global.setHadBaby(true);

                                            User me = Global.getMe();
                                            me.getUserInfo().setDueDate(baby.getBirthDate());
                                            Global.setMe(me);

                                            onAddBabySuccess(baby);

                                            // dismiss is called once the request finishes, on
                                            // success or failure.
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            ApiGateway.handleError(getActivity(), error, R.string.error_creating_baby_info);
                                            dialog.dismiss();
                                        }
                                    });
                                    ((KaishiActivity) getActivity()).getApiService().addBaby(finalPhoto, mBaby, true, addBabyCallback);
                                    // Registered after the call is made so onDestroyView can
                                    // cancel it.
                                    callbacks.add(addBabyCallback);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Dates at or before the start date, or a user already marked as having a
                    // baby, skip the confirmation and call addBaby with false.
                    CancelableCallback<Baby> addBabyCallback = new CancelableCallback<>(new Callback<Baby>() {
                        @Override
                        public void success(Baby baby, Response response) {
                            onAddBabySuccess(baby);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ApiGateway.handleError(getActivity(), error, R.string.error_creating_baby_info);
                        }
                    });
                    ((KaishiActivity) getActivity()).getApiService().addBaby(photo, mBaby, false, addBabyCallback);
                    callbacks.add(addBabyCallback);
                }
            } else {
                // An existing baby is updated by id. On success the keyboard is hidden and the
                // listener told; no journal entry is posted, unlike the add paths.
                CancelableCallback<EmptyEntity> updateBabyCallback = new CancelableCallback<>(new Callback<EmptyEntity>() {
                    @Override
                    public void success(EmptyEntity emptyEntity, Response response) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(updateButton.getWindowToken(), 0);

                        if (mListener != null) {
                            mListener.onBabyUpdated();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ApiGateway.handleError(getActivity(), error, R.string.error_updating_baby_info);
                    }
                });
                ((KaishiActivity) getActivity()).getApiService().updateBaby(mBaby.getId(), photo, mBaby, updateBabyCallback);
                callbacks.add(updateBabyCallback);
            }
        }

    }

    /**
     * Runs after either add path succeeds. baby is the server's reply and supplies the id, while
     * the entry's date comes from the local mBaby.
     */
    private void onAddBabySuccess(Baby baby) {
        if (mListener != null) {
            mListener.onBabyAdded();
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(updateButton.getWindowToken(), 0);

        JournalEntry entry = new JournalEntry(JournalEntry.ContentType.NEW_BABY)
                .setUserBabyId(baby.getId())
                .setDate(mBaby.getBirthDate());

        ((KaishiActivity) getActivity()).getApiService().uploadEntry(entry, null, null, new Callback<JournalEntry>() {
            @Override
            public void success(JournalEntry emptyEntity, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Keeps the path for the next save and previews the local file cropped to 80 by 80, using the
     * activity's Picasso instance.
     */
    public void updateProfileImage(String photoPath) {
        mPhotoPath = photoPath;
        ((KaishiActivity) getActivity()).getPicasso()
                .load(new File(mPhotoPath))
                .resize(80, 80)
                .centerCrop()
                .into(mBabyImage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach with a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every callback registered since the view was created is cancelled, including ones whose
        // request has already finished.
        for (CancelableCallback callback : callbacks) {
            callback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the success handlers, which check mListener, skip the notification after
        // detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onBabyAdded();
        void onBabyUpdated();
    }
}
