/*
 * Lets the user write a new journal entry or edit an existing one. The entry holds text plus at
 * most one kind of attachment: up to ten photos, one video, one audio clip, or a single weight or
 * height value. The entry object (mEntry), the local media path (mFilePath) and the photo list
 * (mPhotoPaths) are shared by the preview methods, the delete handlers and the publish handler.
 * Pickers are started on the host activity with request codes 100, 102 and 103, and the host
 * reports choices back through the public updatePreview, updateWeight, updateHeight and
 * deletePhoto methods. On publish the entry is sent as a multipart form to the create or update
 * endpoint, and the result goes to the host through OnFragmentInteractionListener. The host must
 * implement that listener and must be a JournalActivity, because updatePreview and clearPreview
 * cast to it.
 */
package com.solvonor.xinkaishi.activity.journal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.PhotoPreview;
import com.solvonor.xinkaishi.activity.base.view.listener.MultiPhotoOnFragmentInteractionListener;
import com.solvonor.xinkaishi.activity.util.AudioActivity;
import com.solvonor.xinkaishi.activity.util.MultiPhotoActivity;
import com.solvonor.xinkaishi.activity.util.VideoActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.market.MarketPreferences;
import com.solvonor.xinkaishi.app.market.MarketUtil;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.FileUtil;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewJournalFragment extends Fragment {

    /**
     * Bundle keys. KEY_IS_NEW and KEY_ENTRY travel in the fragment arguments set by newInstance.
     * KEY_FILE_PATH and KEY_PHOTO_PATHS travel in the saved instance state, so a chosen attachment
     * survives recreation.
     */
    private static final String KEY_IS_NEW = "key_is_new";
    private static final String KEY_ENTRY = "key_entry";
    private static final String KEY_FILE_PATH = "key_file_path";
    private static final String KEY_PHOTO_PATHS = "key_photo_paths";

    private View mContainer;
    private TextView mJournalDate;
    private TextView mJournalTime;
    private EditText mJournalEdit;

    private View mAddMediaActions;
    private View mAddPhoto;
    private View mAddVideo;
    private View mAddAudio;
    private View mAddWeight;
    private View mAddHeight;
    private View mAddMoreContainer;
    private View mAddMore;

    private View mPhotoPreviewContainer;
    private LinearLayout mPhotoPreviewTop5;
    private LinearLayout mPhotoPreviewBottom5;
    /**
     * Hands out the PhotoPreview views that redrawPhotoPreviews adds to the two rows, one get call
     * per photo.
     */
    PhotoPreview.Provider mPhotoPreviewProvider = new PhotoPreview.Provider();

    private View mVideoPreviewContainer;
    private ImageView mVideoPreview;
    private View mVideoDelete;

    private View mAudioPreviewContainer;
    private ImageView mAudioPreview;
    private View mAudioDelete;

    private View mWeightPreviewContainer;
    private TextView mWeightText;
    private View mWeightDelete;

    private View mHeightPreviewContainer;
    private TextView mHeightText;
    private View mHeightDelete;

    private ImageView mJournalDelete;

    private OnFragmentInteractionListener mListener;

    /**
     * Starts as an empty entry typed OTHER and is replaced in onViewCreated when the arguments
     * carry an entry. Every editor action writes into this object, and publishing serialises it
     * into the "json" form part.
     */
    private JournalEntry mEntry = new JournalEntry(JournalEntry.ContentType.OTHER);
    /**
     * Local path of the single video or audio file picked for a new entry. It is null or empty
     * when there is none, and clearPreview sets it back to null.
     */
    private String mFilePath;
    /**
     * Holds local file paths for newly picked photos and http URLs for photos already on the
     * server. Only local paths are uploaded as files, and the add-more button hides once the list
     * reaches 10.
     */
    private ArrayList<String> mPhotoPaths = new ArrayList<String>();

    /**
     * Read from the arguments. It chooses between the create and update calls, sets the title,
     * hides the delete button, and lets hasNewContent report content.
     */
    private boolean mIsNew;
    /**
     * Blocks a second publish while one is in flight. It is set before the background thread
     * starts and cleared in every success, error and failure branch of both callbacks.
     */
    private boolean mUploading;

    /**
     * The moment shown in the date and time fields. It is the current time for a new entry and the
     * stored entry date when editing. The audio preview for a new clip also passes its
     * milliseconds.
     */
    private Calendar calendar;
    private AlertDialog mEmptyAlert;
    private ProgressDialog mProgressDialog;
    /**
     * Used with a minimum of one fraction digit (set in onViewCreated), so a weight of 3 shows as
     * "3.0" and 3.46 rounds to "3.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private ImageView headerBackButton;
    private TextView txtTitle;
    private TextView newJournal;
    /**
     * Every enqueued Retrofit call, delete or publish, is kept here so onDestroyView can cancel
     * whatever is still running.
     */
    private List<Call> callsList = new ArrayList<>();
    /**
     * Path of the temporary video cover JPEG. createThumbnailFile sets it. The file is removed
     * after each publish response or failure and again when the view is destroyed.
     */
    private String mThumbnailFilePath;

    /**
     * Builds the fragment with a clone of the entry, so edits made here never touch the caller's
     * object. A null entry is stored as null. If cloning throws, no entry argument is written at
     * all, and either way the fragment falls back to its default entry typed OTHER.
     */
    public static NewJournalFragment newInstance(JournalEntry entry, boolean isNew) {
        NewJournalFragment fragment = new NewJournalFragment();
        Bundle args = new Bundle();
        try {
            args.putSerializable(KEY_ENTRY, entry == null ? null : (JournalEntry) entry.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        args.putBoolean(KEY_IS_NEW, isNew);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_journal, container, false);
    }

    /**
     * Wires the whole screen. findViews must run first because every later step uses the view
     * fields. Saved paths are restored before updatePreview reads them, and the calendar is set
     * before the date and time text is built from it.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        // Only the attachment paths come from saved state. The entry itself is read again from the
        // arguments on every creation.
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString(KEY_FILE_PATH);
            mPhotoPaths = savedInstanceState.getStringArrayList(KEY_PHOTO_PATHS);
        }
        if (getArguments() != null) {
            // A missing entry argument keeps the default entry, which is the normal case for a
            // brand-new journal.
            if (getArguments().getSerializable(KEY_ENTRY) != null) {
                mEntry = (JournalEntry) getArguments().getSerializable(KEY_ENTRY);
            }
            // A missing flag defaults to false, so without arguments the fragment behaves as an
            // edit screen.
            mIsNew = getArguments().getBoolean(KEY_IS_NEW, false);
        }

        // Tapping anywhere in the content area moves focus into the text editor.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJournalEdit.requestFocus();
                mJournalEdit.setSelection(TextUtils.isEmpty(mJournalEdit.getText()) ? 0 : mJournalEdit.getText().length() - 1);
            }
        });

        calendar = Calendar.getInstance();
        // For an existing entry the displayed date is the stored one. For a new entry it is the
        // moment the view was created.
        if (!mIsNew) {
            calendar.setTimeInMillis(mEntry.getDate());
        }
        // Calendar months count from zero, so MONTH is shifted by one. March is MONTH 2 and
        // displays as 3.
        mJournalDate.setText(getResources().getString(R.string.year_month_day, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        // Twenty-four-hour clock, so a quarter past two in the afternoon shows as 14:15.
        mJournalTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(calendar.getTime()));
        mJournalEdit.setText(mEntry.getContent());

        // Runs after mFilePath and mPhotoPaths are restored, so a rotated screen redraws the
        // attachment the user had already picked.
        updatePreview();

        // Hides the keyboard and opens the multi-photo picker with request code 100. The current
        // list is passed so the picker knows what is already chosen. The result arrives at the
        // host activity, not this fragment, because the activity starts the picker.
        mAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().startActivityForResult(
                        new Intent(getActivity(), MultiPhotoActivity.class)
                                .putExtra("title_extra", getString(R.string.journal))
                                .putExtra("extra_photo_paths", NewJournalFragment.this.mPhotoPaths), 100
                );
            }
        });
        // Opens the video picker with request code 102. The host passes the result back through
        // updatePreview(path, VIDEO).
        mAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().startActivityForResult(
                        new Intent(getActivity(), VideoActivity.class)
                                .putExtra("title_extra", getString(R.string.journal)), 102
                );
            }
        });
        // Opens the audio recorder with request code 103 and no extras.
        mAddAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().startActivityForResult(
                        new Intent(getActivity(), AudioActivity.class), 103
                );
            }
        });
        // Weight and height input belong to the host. Nothing happens while the fragment is
        // detached and mListener is null.
        mAddWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mListener.onAddWeightClicked();
                }
            }
        });
        mAddHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mListener.onAddHeightClicked();
                }
            }
        });

        // Same picker and request code as the photo button. This one is shown only while photos
        // are already attached and fewer than 10 are chosen.
        mAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().startActivityForResult(
                        new Intent(getActivity(), MultiPhotoActivity.class)
                                .putExtra("title_extra", getString(R.string.journal))
                                .putExtra("extra_photo_paths", NewJournalFragment.this.mPhotoPaths), 100
                );
            }
        });

        decimalFormat.setMinimumFractionDigits(1);

        // new entry: hide the delete button
        if (mIsNew) {
            mJournalDelete.setVisibility(View.GONE);
        } else {
            mJournalDelete.setVisibility(View.VISIBLE);
            ColorUtil.highlightDefault(mJournalDelete.getDrawable(), getActivity());
            mJournalDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Asks for confirmation. Only the positive button sends the delete request.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.delete_entry_message))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    Util.hideKeyboard(getContext(), v);
                                    KaishiApp.TrackerAllMixpanelEvent("Journal: Delete", "Journal: Delete");
                                    // Deletes by the entry id. A 2xx response tells the host which
                                    // id went away. Any other status, or a network failure, shows
                                    // the delete error text through ApiGateway. The call is
                                    // recorded so leaving the screen cancels it.
                                    final Call<EmptyEntity> deleteEntryCall=KaishiApp.getApiService().deleteEntry(mEntry.getId());
                                    deleteEntryCall.enqueue(new Callback<EmptyEntity>() {
                                        @Override
                                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                            if (response.isSuccessful()) {
                                                if (mListener != null) mListener.onDeleteEntry(mEntry.getId());
                                            } else {
                                                ApiGateway.handleError(getActivity(), response.raw(), R.string.error_deleting_journal);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                                    ApiGateway.handleFailure(getActivity(),t,R.string.error_deleting_journal);
                                        }
                                    });
                                    callsList.add(deleteEntryCall);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });
        }

        // Starts with no focus in the editor, so the keyboard does not pop up on entry.
        mJournalEdit.clearFocus();

        // Built once and reused for every empty publish attempt.
        mEmptyAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cannot_publish_empty_entry)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // A spinner the user cannot dismiss by back or outside touch. It stays up until a
        // callback, or onDestroyView, dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        newJournal.setText(R.string.publish);
        newJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while an upload is in flight are ignored.
                if (!mUploading) {
                    final String content = mJournalEdit.getText().toString().trim();

                    // An entry counts as empty only when the trimmed text, file path, photo list,
                    // weight and height are all absent. Text of only spaces with no attachment
                    // shows the alert instead of uploading.
                    if (TextUtils.isEmpty(content)
                            && TextUtils.isEmpty(mFilePath)
                            && mPhotoPaths.isEmpty()
                            && mEntry.getWeight() == null
                            && mEntry.getHeight() == null) {
                        mEmptyAlert.show();
                    } else {
                        mUploading = true;

                        // Recomputes the type only when no attachment is showing. This covers an
                        // attachment that was deleted after its type was set, since deleteMedia
                        // leaves the old type in place.
                        updateType();

                        ((InputMethodManager)
                                NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The trimmed text is stored, so leading and trailing blank lines are not
                        // sent.
                        mEntry.setContent(content);

                        // An attachment-free entry is never posted as OTHER. For example, an entry
                        // whose type became OTHER in updateType is sent as TEXT.
                        if (mEntry.getContentType() == JournalEntry.ContentType.OTHER) {
                            mEntry.setContentType(JournalEntry.ContentType.TEXT);
                        }

                        if (mIsNew) {
                            mProgressDialog.setMessage(getString(R.string.creating_journal));
                        } else {
                            mProgressDialog.setMessage(getString(R.string.updating_journal));
                        }
                        mProgressDialog.show();
                        // Building the body compresses photos and writes a video thumbnail, so it
                        // runs on a new thread. That thread only builds the body and enqueues the
                        // call, which then runs asynchronously.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MultipartBody multiPartTypedOutput = generateMultipartTypedOutput();
                                if (mIsNew) {
                                    // A new entry goes to the create endpoint. The server's reply
                                    // supplies the id and media URLs the local entry lacks.
                                    final Call<JournalEntry> uploadEntryCall=KaishiApp.getApiService().uploadEntry(multiPartTypedOutput);
                                    uploadEntryCall.enqueue(new Callback<JournalEntry>() {
                                        @Override
                                        public void onResponse(Call<JournalEntry> call, Response<JournalEntry> response) {
                                            if (response.isSuccessful()){
                                                // Track(New Journal Publish Success)
                                                KaishiApp.trackUserDomain.trackNewJournalPublishSuccess(response.body());
                                                // On success the server-assigned id, media URLs,
                                                // cover URL and score detail are copied into the
                                                // local entry, and its date becomes the current
                                                // time. The host then receives this merged object,
                                                // not the raw response.
                                                JournalEntry entry=response.body();
                                                mProgressDialog.dismiss();
                                                HashMap<String, Object> parameters=new HashMap<String, Object>();
                                                parameters.put("method","new");
                                                parameters.put("contentType",mEntry.getContentType().name());
                                                KaishiApp.getEventTracker().trackEvent("babyJournalChanged");
                                                if (null!=mListener){
                                                    mEntry.setId(entry.getId());
                                                    mEntry.setDate(System.currentTimeMillis());
                                                    mEntry.setMediaUrls(entry.getMediaUrls());
                                                    mEntry.setMediaCoverUrl(entry.getMediaCoverUrl());
                                                    mEntry.setUserScoreDetail(entry.getUserScoreDetail());
                                                    mListener.onPublishEntryClicked(mEntry);
                                                    //写日记成功
                                                    if (MarketPreferences.setwriteJournal()) {
                                                        MarketUtil.startMarketDialog(getContext());
                                                    }
                                                }
                                                // The cover file is no longer needed once the server
                                                // has answered, so it is removed on success and in
                                                // both failure paths.
                                                mUploading=false;
                                                if (mThumbnailFilePath != null) {
                                                    new File(mThumbnailFilePath).delete();
                                                }
                                            }else {
                                                mProgressDialog.dismiss();
                                                mUploading = false;
                                                if (mThumbnailFilePath != null) {
                                                    new File(mThumbnailFilePath).delete();
                                                }
                                                try {
                                                    // Reads the server error code from the error body.
                                                    // "PermissionDenied", in any letter case, gets its
                                                    // own message. A null error body or unreadable JSON
                                                    // throws and falls into the catch, which shows the
                                                    // generic create error.
                                                    String error = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode();
                                                    if ("PermissionDenied".equalsIgnoreCase(error)) {
                                                        ApiGateway.handleError(getActivity(),response.raw(), R.string.error_reply_permission_denied);
                                                    } else {
                                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_creating_journal);

                                                    }
                                                } catch (Exception e) {
                                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_creating_journal);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<JournalEntry> call, Throwable t) {
                                            mProgressDialog.dismiss();
                                            // Network-level failures, with no HTTP response, are
                                            // reported through handleFailure with the same create
                                            // error text.
                                            ApiGateway.handleFailure(getActivity(), t, R.string.error_creating_journal);
                                            mUploading=false;
                                            if (mThumbnailFilePath!=null)new File(mThumbnailFilePath).delete();
                                        }
                                    });
                                    // Recorded so onDestroyView can cancel the upload if the user
                                    // leaves first.
                                    callsList.add(uploadEntryCall);
                                } else {
                                    // An existing entry goes to the update endpoint. Its id and
                                    // date stay as they were, and only the media fields and score
                                    // detail are refreshed from the reply.
                                    final Call<JournalEntry> uploadEntryCall=KaishiApp.getApiService().updateEntry(multiPartTypedOutput);
                                    uploadEntryCall.enqueue(new Callback<JournalEntry>() {
                                        @Override
                                        public void onResponse(Call<JournalEntry> call, Response<JournalEntry> response) {
                                            if (response.isSuccessful()){
                                                JournalEntry entry=response.body();
                                                mProgressDialog.dismiss();
                                                HashMap<String, Object> parameters=new HashMap<String, Object>();
                                                parameters.put("method","edit");
                                                parameters.put("contentType",mEntry.getContentType().name());
                                                KaishiApp.getEventTracker().trackEvent("babyJournalChanged");
                                                if (null!=mListener){
                                                    mEntry.setMediaUrls(entry.getMediaUrls());
                                                    mEntry.setMediaCoverUrl(entry.getMediaCoverUrl());
                                                    mEntry.setUserScoreDetail(entry.getUserScoreDetail());
                                                    mListener.onPublishEntryClicked(mEntry);
                                                }
                                                mUploading=false;
                                                if (mThumbnailFilePath != null) {
                                                    new File(mThumbnailFilePath).delete();
                                                }
                                            }else {
                                                mProgressDialog.dismiss();
                                                mUploading = false;
                                                if (mThumbnailFilePath != null) {
                                                    new File(mThumbnailFilePath).delete();
                                                }
                                                try {
                                                    // Same error-code handling as the create path, but
                                                    // with the update error text as the fallback.
                                                    String error = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode();
                                                    if ("PermissionDenied".equalsIgnoreCase(error)) {
                                                        ApiGateway.handleError(getActivity(),response.raw(), R.string.error_reply_permission_denied);
                                                    } else {
                                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_updating_journal);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_updating_journal);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<JournalEntry> call, Throwable t) {
                                            mProgressDialog.dismiss();
                                            ApiGateway.handleFailure(getActivity(), t, R.string.error_updating_journal);
                                            mUploading=false;
                                            if (mThumbnailFilePath != null) {
                                                new File(mThumbnailFilePath).delete();
                                            }
                                        }
                                    });
                                    callsList.add(uploadEntryCall);
                                }
                            }
                        }).start();
                    }
                }
            }
        });

        // The shared header's back arrow hides the keyboard, then delegates to the activity's back
        // handling.
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(getActivity(), view);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Binds every view field to the inflated layout. The header title, back arrow and right-hand
     * text come from the shared header included in this layout.
     */
    private void findViews(View view) {
        mContainer = view.findViewById(R.id.journal_edit_container);
        mJournalDate = (TextView) view.findViewById(R.id.journal_edit_date);
        mJournalTime = (TextView) view.findViewById(R.id.journal_edit_time);
        mJournalEdit = (EditText) view.findViewById(R.id.journal_edit_content_edit);

        mAddMediaActions = view.findViewById(R.id.add_media_actions);
        mAddPhoto = view.findViewById(R.id.add_media_add_photo);
        mAddVideo = view.findViewById(R.id.add_media_add_video);
        mAddAudio = view.findViewById(R.id.add_media_add_audio);
        mAddWeight = view.findViewById(R.id.add_media_add_weight);
        mAddHeight = view.findViewById(R.id.add_media_add_height);

        mAddMoreContainer = view.findViewById(R.id.add_media_more_container);
        mAddMore = view.findViewById(R.id.add_media_add_more);

        mPhotoPreviewContainer = view.findViewById(R.id.add_media_photo_preview_container);
        mPhotoPreviewTop5 = (LinearLayout) view.findViewById(R.id.add_media_photo_preview_top_5);
        mPhotoPreviewBottom5 = (LinearLayout) view.findViewById(R.id.add_media_photo_preview_bottom_5);

        mVideoPreviewContainer = view.findViewById(R.id.add_media_video_preview_container);
        mVideoPreview = (ImageView) view.findViewById(R.id.add_media_video_preview);
        mVideoDelete = view.findViewById(R.id.add_media_video_delete);

        mAudioPreviewContainer = view.findViewById(R.id.add_media_audio_preview_container);
        mAudioPreview = (ImageView) view.findViewById(R.id.add_media_audio_preview);
        mAudioDelete = view.findViewById(R.id.add_media_audio_delete);

        mWeightPreviewContainer = view.findViewById(R.id.add_media_weight_preview_container);
        mWeightText = (TextView) view.findViewById(R.id.add_media_weight_text);
        mWeightDelete = view.findViewById(R.id.add_media_weight_delete);

        mHeightPreviewContainer = view.findViewById(R.id.add_media_height_preview_container);
        mHeightText = (TextView) view.findViewById(R.id.add_media_height_text);
        mHeightDelete = view.findViewById(R.id.add_media_height_delete);

        mJournalDelete = (ImageView) view.findViewById(R.id.journal_edit_delete_button);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        newJournal = (TextView) view.findViewById(R.id.header_right_text);
    }

    /**
     * Redraws the attachment area from state. If the activity has flagged content for deletion,
     * everything is cleared and the flag is reset. A new entry shows its photos first, otherwise
     * its single file, and with neither path set the file branch does nothing. An existing entry
     * is laid out from its stored content type.
     */
    private void updatePreview() {
        if (((JournalActivity) getActivity()).isShouldDeleteContent()) {
            clearPreview();
        } else {
            if (mIsNew) {
                if (mPhotoPaths.isEmpty()) {
                    updatePreview(mFilePath, mEntry.getContentType());
                } else {
                    updatePreview(mPhotoPaths);
                }
            } else {
                // Hidden first, then reopened only by the TEXT branch. With any other type an
                // existing entry cannot gain a new attachment kind until the current one is
                // deleted.
                mAddMediaActions.setVisibility(View.GONE);
                switch (mEntry.getContentType()) {
                    case TEXT:
                        mPhotoPreviewContainer.setVisibility(View.GONE);
                        mVideoPreviewContainer.setVisibility(View.GONE);
                        mAudioPreviewContainer.setVisibility(View.GONE);
                        mWeightPreviewContainer.setVisibility(View.GONE);
                        mHeightPreviewContainer.setVisibility(View.GONE);
                        // A text-only entry may still add one attachment, so the add buttons are
                        // shown but add-more stays hidden.
                        mAddMediaActions.setVisibility(View.VISIBLE);
                        mAddMoreContainer.setVisibility(View.GONE);
                        break;
                    case IMAGE:
                        mPhotoPreviewContainer.setVisibility(View.VISIBLE);
                        mVideoPreviewContainer.setVisibility(View.GONE);
                        mAudioPreviewContainer.setVisibility(View.GONE);
                        mWeightPreviewContainer.setVisibility(View.GONE);
                        mHeightPreviewContainer.setVisibility(View.GONE);
                        mAddMediaActions.setVisibility(View.GONE);
                        mAddMoreContainer.setVisibility(View.VISIBLE);
                        // Photos of a stored entry are its server URLs. They are copied into a new
                        // list, so removing a preview does not silently change mEntry; deletePhoto
                        // removes from both explicitly.
                        mPhotoPaths = new ArrayList<String>(mEntry.getMediaUrls());
                        redrawPhotoPreviews();
                        break;
                    case VIDEO:
                        mPhotoPreviewContainer.setVisibility(View.GONE);
                        mVideoPreviewContainer.setVisibility(View.VISIBLE);
                        mAudioPreviewContainer.setVisibility(View.GONE);
                        mWeightPreviewContainer.setVisibility(View.GONE);
                        mHeightPreviewContainer.setVisibility(View.GONE);
                        mAddMediaActions.setVisibility(View.GONE);
                        mAddMoreContainer.setVisibility(View.GONE);
                        // Uses the server cover image, scaled to fit 360 by 360, when there is
                        // one, and a generic video icon otherwise.
                        if(!TextUtils.isEmpty(mEntry.getMediaCoverUrl())){
                            KaishiApp.getPicasso()
                            .load(mEntry.getMediaCoverUrl())
                            .resize(360,360)
                            .centerInside()
                            .into(mVideoPreview);
                        }else {
                            KaishiApp.getPicasso()
                                    .load(R.drawable.icon_video)
                                    .into(mVideoPreview);
                        }

                        mVideoPreviewContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Plays the first stored media URL. Taps are ignored when the
                                // entry has no URLs.
                                if (!mEntry.getMediaUrls().isEmpty()) {
                                    ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    mListener.onVideoClicked(mEntry.getMediaUrls().get(0), true);
                                }
                            }
                        });
                        mVideoDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMedia();
                            }
                        });
                        break;
                    case AUDIO:
                        mPhotoPreviewContainer.setVisibility(View.GONE);
                        mVideoPreviewContainer.setVisibility(View.GONE);
                        mAudioPreviewContainer.setVisibility(View.VISIBLE);
                        mWeightPreviewContainer.setVisibility(View.GONE);
                        mHeightPreviewContainer.setVisibility(View.GONE);
                        mAddMediaActions.setVisibility(View.GONE);
                        mAddMoreContainer.setVisibility(View.GONE);

                        // Audio has no thumbnail, so a fixed waveform icon is cropped into an 80
                        // by 80 box.
                        KaishiApp.getPicasso()
                                .load(R.drawable.icon_audiowave)
                                .resize(80, 80)
                                .centerCrop()
                                .into(mAudioPreview);
                        mAudioPreviewContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mEntry.getMediaUrls().isEmpty()) {
                                    ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    // Passes the stored date and text along with the first media
                                    // URL, so the player can show the entry's context.
                                    mListener.onAudioClicked(mEntry.getDate(), mEntry.getContent(), mEntry.getMediaUrls().get(0), true);
                                }
                            }
                        });
                        mAudioDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMedia();
                            }
                        });
                        break;
                    case BABY_SIZE:
                        mPhotoPreviewContainer.setVisibility(View.GONE);
                        mVideoPreviewContainer.setVisibility(View.GONE);
                        mAudioPreviewContainer.setVisibility(View.GONE);
                        // Weight wins when both are set. If neither is set, both size containers
                        // keep whatever visibility they had.
                        if (mEntry.getWeight() != null) {
                            mWeightPreviewContainer.setVisibility(View.VISIBLE);
                            mHeightPreviewContainer.setVisibility(View.GONE);

                            mWeightText.setText(String.valueOf(decimalFormat.format(mEntry.getWeight())));
                            mWeightDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteMedia();
                                }
                            });
                        } else if (mEntry.getHeight() != null) {
                            mWeightPreviewContainer.setVisibility(View.GONE);
                            mHeightPreviewContainer.setVisibility(View.VISIBLE);

                            mHeightText.setText(String.valueOf(decimalFormat.format(mEntry.getHeight())));
                            mHeightDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteMedia();
                                }
                            });
                        }
                        mAddMediaActions.setVisibility(View.GONE);
                        mAddMoreContainer.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Called after the host receives a picked video or audio file. An empty path changes nothing.
     * Otherwise the path is kept for upload and the type is set, but only for VIDEO and AUDIO;
     * other types merely store the path.
     */
    public void updatePreview(final String path, JournalEntry.ContentType contentType) {
        if (!TextUtils.isEmpty(path)) {
            mFilePath = path;
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mJournalDate.getWindowToken(), 0);
            switch (contentType) {
                case VIDEO:
                    mPhotoPreviewContainer.setVisibility(View.GONE);
                    mVideoPreviewContainer.setVisibility(View.VISIBLE);
                    mAudioPreviewContainer.setVisibility(View.GONE);
                    mWeightPreviewContainer.setVisibility(View.GONE);
                    mHeightPreviewContainer.setVisibility(View.GONE);
                    mAddMediaActions.setVisibility(View.GONE);
                    mAddMoreContainer.setVisibility(View.GONE);
                    // The preview frame is extracted from the local file. The same kind of frame
                    // is extracted again in generateThumbnail as the uploaded cover.
                    mVideoPreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
                    mVideoPreviewContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            mListener.onVideoClicked(path, true);
                        }
                    });
                    mVideoDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMedia();
                        }
                    });
                    mEntry.setContentType(JournalEntry.ContentType.VIDEO);
                    break;
                case AUDIO:
                    mPhotoPreviewContainer.setVisibility(View.GONE);
                    mVideoPreviewContainer.setVisibility(View.GONE);
                    mAudioPreviewContainer.setVisibility(View.VISIBLE);
                    mWeightPreviewContainer.setVisibility(View.GONE);
                    mHeightPreviewContainer.setVisibility(View.GONE);
                    mAddMediaActions.setVisibility(View.GONE);
                    mAddMoreContainer.setVisibility(View.GONE);
                    KaishiApp.getPicasso()
                            .load(R.drawable.icon_audiowave)
                            .resize(80, 80)
                            .centerCrop()
                            .into(mAudioPreview);
                    mAudioPreviewContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((InputMethodManager) NewJournalFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // A new clip has no saved entry yet, so the player gets the screen's
                            // calendar time and the text typed so far.
                            mListener.onAudioClicked(calendar.getTime().getTime(), mJournalEdit.getText().toString(), path, true);
                        }
                    });
                    mAudioDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMedia();
                        }
                    });
                    mEntry.setContentType(JournalEntry.ContentType.AUDIO);
                    break;
            }
        }
    }

    /**
     * Shows the picked photos and marks the entry as IMAGE. The passed list itself becomes
     * mPhotoPaths, with no copy. Add-more hides at exactly 10, so a list of 9 still offers it.
     */
    public void updatePreview(ArrayList<String> photoPaths) {
        mPhotoPreviewContainer.setVisibility(View.VISIBLE);
        mVideoPreviewContainer.setVisibility(View.GONE);
        mAudioPreviewContainer.setVisibility(View.GONE);
        mWeightPreviewContainer.setVisibility(View.GONE);
        mHeightPreviewContainer.setVisibility(View.GONE);
        mAddMediaActions.setVisibility(View.GONE);
        mAddMoreContainer.setVisibility(View.VISIBLE);
        mPhotoPaths = photoPaths;
        redrawPhotoPreviews();
        mEntry.setContentType(JournalEntry.ContentType.IMAGE);
        mAddMore.setVisibility(mPhotoPaths.size() == 10 ? View.GONE : View.VISIBLE);
    }

    /**
     * Weight and height are exclusive: setting weight clears height, so the payload carries only
     * one. updateHeight mirrors this.
     */
    public void updateWeight(double weight) {
        mEntry.setWeight(weight);
        mEntry.setHeight(null);
        mEntry.setContentType(JournalEntry.ContentType.BABY_SIZE);

        mPhotoPreviewContainer.setVisibility(View.GONE);
        mVideoPreviewContainer.setVisibility(View.GONE);
        mAudioPreviewContainer.setVisibility(View.GONE);
        mWeightPreviewContainer.setVisibility(View.VISIBLE);
        mHeightPreviewContainer.setVisibility(View.GONE);
        mAddMediaActions.setVisibility(View.GONE);
        mAddMoreContainer.setVisibility(View.GONE);

        mWeightText.setText(String.valueOf(decimalFormat.format(weight)));
        mWeightDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMedia();
            }
        });
    }

    public void updateHeight(double height) {
        mEntry.setWeight(null);
        mEntry.setHeight(height);
        mEntry.setContentType(JournalEntry.ContentType.BABY_SIZE);

        mPhotoPreviewContainer.setVisibility(View.GONE);
        mVideoPreviewContainer.setVisibility(View.GONE);
        mAudioPreviewContainer.setVisibility(View.GONE);
        mWeightPreviewContainer.setVisibility(View.GONE);
        mHeightPreviewContainer.setVisibility(View.VISIBLE);
        mAddMediaActions.setVisibility(View.GONE);
        mAddMoreContainer.setVisibility(View.GONE);

        mHeightText.setText(String.valueOf(decimalFormat.format(height)));
        mHeightDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMedia();
            }
        });
    }

    /**
     * Removes the first match. For an edited entry an http path is also dropped from the entry's
     * media URLs, so the JSON sent on update no longer lists it. Local paths live only in
     * mPhotoPaths. When the last photo goes, the add buttons return and publish will recompute the
     * type.
     */
    public void deletePhoto(String photoPath) {
        if (mPhotoPaths.contains(photoPath)) {
            mPhotoPaths.remove(mPhotoPaths.indexOf(photoPath));
            if (!mIsNew && photoPath.startsWith("http"))
                mEntry.getMediaUrls().remove(mEntry.getMediaUrls().indexOf(photoPath));
        }
        redrawPhotoPreviews();
        // Any count below 10 reopens add-more, for example after removing one photo from a full
        // set of ten.
        if (mPhotoPaths.size() < 10) {
            mAddMore.setVisibility(View.VISIBLE);
        }
        if (mPhotoPaths.size() == 0) {
            mPhotoPreviewContainer.setVisibility(View.GONE);
            mVideoPreviewContainer.setVisibility(View.GONE);
            mAudioPreviewContainer.setVisibility(View.GONE);
            mWeightPreviewContainer.setVisibility(View.GONE);
            mHeightPreviewContainer.setVisibility(View.GONE);
            mAddMediaActions.setVisibility(View.VISIBLE);
            mAddMoreContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both rows from scratch. Indexes 0 to 4 go to the top row and the rest to the
     * bottom, so seven photos give five on top and two below. Each preview gets the listener for
     * its own tap and delete events.
     */
    private void redrawPhotoPreviews() {
        mPhotoPreviewTop5.removeAllViews();
        mPhotoPreviewBottom5.removeAllViews();
        for (int i = 0; i < mPhotoPaths.size(); i++) {
            if (i < 5) {
                mPhotoPreviewTop5.addView(mPhotoPreviewProvider.get(getContext()).init(mPhotoPaths.get(i), mListener));
            } else {
                mPhotoPreviewBottom5.addView(mPhotoPreviewProvider.get(getContext()).init(mPhotoPaths.get(i), mListener));
            }
        }
    }

    /**
     * Drops every kind of attachment, including server URLs, weight and height, then resets the
     * views. The content type is left as it was, and updateType corrects it at publish time
     * because the add buttons are visible again.
     */
    public void deleteMedia() {
        mEntry.setMediaUrls(new ArrayList<String>());
        mEntry.setWeight(null);
        mEntry.setHeight(null);
        mPhotoPaths = new ArrayList<>();
        clearPreview();
    }

    /**
     * Clears the local file path and returns to the empty attachment layout. It also resets the
     * activity's delete flag so the next updatePreview does not clear again.
     */
    public void clearPreview() {
        mFilePath = null;
        mPhotoPreviewContainer.setVisibility(View.GONE);
        mVideoPreviewContainer.setVisibility(View.GONE);
        mAudioPreviewContainer.setVisibility(View.GONE);
        mWeightPreviewContainer.setVisibility(View.GONE);
        mHeightPreviewContainer.setVisibility(View.GONE);
        mAddMediaActions.setVisibility(View.VISIBLE);
        mAddMoreContainer.setVisibility(View.GONE);

        ((JournalActivity) getActivity()).setShouldDeleteContent(false);
    }

    /**
     * Visible add buttons mean no attachment is showing. The type then depends only on whether the
     * editor holds any characters, so a single space still counts as TEXT here.
     */
    private void updateType() {
        if (mAddMediaActions.getVisibility() == View.VISIBLE) {
            mEntry.setContentType(TextUtils.isEmpty(mJournalEdit.getText()) ? JournalEntry.ContentType.OTHER : JournalEntry.ContentType.TEXT);
        }
    }

    /**
     * Keeps the chosen attachment across recreation. onViewCreated reads these values back before
     * redrawing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILE_PATH, mFilePath);
        outState.putStringArrayList(KEY_PHOTO_PATHS, mPhotoPaths);
    }

    /**
     * Sets the shared header title each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mIsNew) {
            txtTitle.setText(R.string.new_journal);
        } else {
            txtTitle.setText(R.string.edit);
        }
    }

    /**
     * The "json" part carries the whole entry, including server URLs kept for existing photos. For
     * IMAGE, one "file" part is added per local photo after compression, and http URLs are skipped
     * because those photos are already stored. With one URL and two local photos, the body holds
     * json plus two file parts. VIDEO adds the file and, when one could be made, a
     * "videoCoverImage" part. AUDIO adds the file. Every other type sends json alone.
     */
    private MultipartBody generateMultipartTypedOutput() {
        MultipartBody body;
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("json", new Gson().toJson(mEntry));
        switch (mEntry.getContentType()) {
            case IMAGE:
                for (final String photoPath : mPhotoPaths) {
                    if (!photoPath.startsWith("http")) {
                        File file = new File(DisplayUtil.getCompressedPhotoPath(photoPath, getActivity()));
                        bodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"),file));
                    }
                }
                body = bodyBuilder.build();
                break;
            case VIDEO:
                if (!TextUtils.isEmpty(mFilePath)) {
                    File file = new File(mFilePath);
                    bodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"),file));
                    RequestBody videoCoverImage=generateThumbnail();
                    if (videoCoverImage!=null){
                        bodyBuilder.addFormDataPart("videoCoverImage",new File(mThumbnailFilePath).getName(),videoCoverImage);
                    }
                }
                body = bodyBuilder.build();
                break;
            case AUDIO:
                if (!TextUtils.isEmpty(mFilePath)) {
                    File file = new File(mFilePath);
                    bodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/mp4"), file));
                }
                body = bodyBuilder.build();
                break;
            default:
                body = bodyBuilder.build();
                break;
        }
        return body;
    }

    /**
     * Grabs a frame from the chosen video, writes it as a JPEG at quality 90 to a new file, and
     * returns a body that reads that file. If no frame can be extracted the bitmap is null, the
     * compress call throws, and null comes back, so the cover part is skipped. The file is read
     * when the request is sent, which is why deletion waits for the callbacks.
     */
    private RequestBody generateThumbnail(){
        RequestBody body = null;
        if (!TextUtils.isEmpty(mFilePath)) {
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (mEntry.getContentType()== JournalEntry.ContentType.VIDEO){
                FileOutputStream out = null;
                try {
                    createThumbnailFile();
                    out = new FileOutputStream(mThumbnailFilePath);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    body=RequestBody.create(MediaType.parse("image/jpeg"),new File(mThumbnailFilePath));
                }catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    if(out != null) {
                        try {
                            // Closed in finally so the stream is released whether compression
                            // succeeded or threw.
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return body;
    }

    /**
     * Reports unsaved input only for a new entry; edit mode always returns false. Any trimmed
     * text, picked file, photo, or visible weight or height preview counts.
     */
    public boolean hasNewContent() {
        return mIsNew && (
                !TextUtils.isEmpty(mJournalEdit.getText().toString().trim())
                        || !TextUtils.isEmpty(mFilePath)
                        || !mPhotoPaths.isEmpty()
                        || mWeightPreviewContainer.getVisibility() != View.GONE
                        || mHeightPreviewContainer.getVisibility() != View.GONE
        );
    }

    /**
     * Only picks the path, named THUMB_ followed by a date and time stamp to the second, in the
     * app's external image directory. The file itself is created by the FileOutputStream in
     * generateThumbnail. Two thumbnails made within the same second share a name.
     */
    private void createThumbnailFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String thumbnailFileName = "THUMB_" + timeStamp;
        File storageDir = FileUtil.getExternalStorageImageDir(getActivity());
        File image = new File(storageDir,  thumbnailFileName + ".jpg");

        mThumbnailFilePath=image.getAbsolutePath();
    }

    /**
     * The host context must implement the listener. Any other host fails at attach with a
     * ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Cancels every recorded call so no callback reaches a dead view, closes a still-showing
     * spinner, and removes any leftover cover file.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Call call:callsList) {
            call.cancel();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mThumbnailFilePath!=null){
            new File(mThumbnailFilePath).delete();
        }
    }

    /**
     * Cleared on detach. The listener checks above skip host calls after this point.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Contract the host activity fulfils. The photo tap and delete events come from the
     * multi-photo listener and are raised by the PhotoPreview views.
     */
    public interface OnFragmentInteractionListener extends MultiPhotoOnFragmentInteractionListener {
        @Override
        void onImageClicked(String path);

        @Override
        void onPhotoDeleted(String path);

        /**
         * Called with a local path for a newly picked video or the first server URL for a stored
         * one. This fragment always passes true.
         */
        void onVideoClicked(String path, boolean withEditButton);

        /**
         * Receives the local entry after a successful create or update, merged with the server's
         * id and media fields.
         */
        void onPublishEntryClicked(JournalEntry entry);

        /**
         * Called with the id only after the server confirms the deletion.
         */
        void onDeleteEntry(String id);

        void onAddWeightClicked();

        void onAddHeightClicked();

        /**
         * Timestamp is in milliseconds. Path is a local file for a new clip or the first media URL
         * for a stored one.
         */
        void onAudioClicked(long timestamp, String content, String path, boolean withEdit);
    }
}
