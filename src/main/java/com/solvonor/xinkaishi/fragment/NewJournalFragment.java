/*
 * Lets the user compose a new journal entry or edit an existing one, with trimmed text, a date and
 * time display, and at most one image, video or audio attachment. newInstance stores the entry and
 * an is-new flag in the arguments, and onViewCreated reads them, fills the views and wires every
 * click handler. The public updatePreview(path, type) and clearPreview set or drop the local media
 * file in mFilePath and keep the entry's content type in step with it. Publishing runs updateType,
 * generateTypedFile and generateThumbnail, then calls uploadEntry or updateEntry. Each callback is
 * recorded in callbacksList so onDestroyView can cancel it, and the results reach the host through
 * OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.AudioActivity;
import com.solvonor.xinkaishi.activity.JournalActivity;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.PhotoActivity;
import com.solvonor.xinkaishi.activity.VideoActivity;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.JournalEntry.ContentType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.FileUtil;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.roboguice.shaded.goole.common.collect.Lists;
import org.roboguice.shaded.goole.common.collect.Maps;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * The host activity is cast to OnFragmentInteractionListener in onAttach, to KaishiActivity for
 * the API service, Picasso and event tracker, and to JournalActivity for the delete-content flag,
 * so it must be all three.
 */
public class NewJournalFragment extends RoboFragment {

    /**
     * The entry and the is-new flag travel in the fragment arguments. The file path under
     * KEY_FILE_PATH is written only to the saved instance state.
     */
    private static final String KEY_ENTRY = "key_entry";
    private static final String KEY_IS_NEW = "key_is_new";
    private static final String KEY_FILE_PATH = "key_file_path";

    /**
     * This placeholder is used only when the arguments carry no entry. Its OTHER type is replaced
     * before publishing.
     */
    private JournalEntry mEntry = new JournalEntry(ContentType.OTHER);
    private boolean mIsNew;
    /**
     * Holds the local path of a newly chosen media file. It is set only by updatePreview(path,
     * type) or restored from saved state, and is nulled by clearPreview. For an existing entry it
     * stays null until a new file is chosen, so media already on the server is never uploaded
     * again.
     */
    private String mFilePath;
    /**
     * Filled by createThumbnailFile just before generateThumbnail writes the JPEG to it.
     */
    private String mThumbnailFilePath;
    /**
     * Guards against a second publish tap while a request is in flight. It is set before the
     * request and reset in both the success and failure callbacks.
     */
    private boolean mUploading;
    private ProgressDialog mProgressDialog;

    private OnFragmentInteractionListener mListener;

    @InjectView(R.id.journal_edit_container)
    View mContainer;
    @InjectView(R.id.journal_edit_content_edit)
    EditText mJournalEdit;
    @InjectView(R.id.journal_edit_date)
    TextView mJournalDate;
    @InjectView(R.id.journal_edit_time)
    TextView mJournalTime;
    @InjectView(R.id.journal_edit_preview)
    ImageView mJournalPreview;
    @InjectView(R.id.journal_edit_play)
    ImageView mJournalPlay;
    @InjectView(R.id.journal_edit_delete_button)
    ImageView mJournalDelete;
    @InjectView(R.id.journal_edit_add_media)
    View mJournalAddMedia;

    @InjectView(R.id.header_right_text)
    TextView newJournal;
    @InjectView(R.id.main_title)
    TextView txtTitle;
    private Calendar calendar;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    private AlertDialog mEmptyAlert;
    /**
     * Only ever grows. Every request callback is added so onDestroyView can cancel all of them.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    /**
     * Use this instead of the empty constructor, because onViewCreated reads both values from
     * these arguments.
     */
    public static NewJournalFragment newInstance(JournalEntry entry, boolean isNew) {
        final NewJournalFragment fragment = new NewJournalFragment();
        final Bundle args = new Bundle();
        args.putSerializable(KEY_ENTRY, entry);
        args.putBoolean(KEY_IS_NEW, isNew);
        fragment.setArguments(args);
        return fragment;
    }

    public NewJournalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_journal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the file path survives recreation. The entry and the is-new flag are read again
        // from the arguments.
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString(KEY_FILE_PATH);
        }

        if (getArguments() != null) {
            if (getArguments().getSerializable(KEY_ENTRY) != null) {
                mEntry = (JournalEntry) getArguments().getSerializable(KEY_ENTRY);
            }
            mIsNew = getArguments().getBoolean(KEY_IS_NEW, false);
        }

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the cursor at length minus one. For example, "abc" (length 3) puts it at 2,
                // before the last character, and empty text puts it at 0.
                mJournalEdit.requestFocus();
                mJournalEdit.setSelection(Strings.isEmpty(mJournalEdit.getText()) ? 0 : mJournalEdit.getText().length() - 1);
            }
        });

        // A new entry shows the current time. An existing entry shows its stored date in
        // milliseconds.
        calendar = Calendar.getInstance();
        if (!mIsNew) {
            calendar.setTimeInMillis(mEntry.getDate());
        }
        // Calendar.MONTH is zero-based, so March arrives as 2 and is shown as 3.
        mJournalDate.setText(getResources().getString(R.string.year_month_day, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        // The HH pattern gives 24-hour time, so 3 pm shows as 15:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        mJournalTime.setText(sdf.format(calendar.getTime()));
        mJournalEdit.setText(mEntry.getContent());

        ColorUtil.highlightDefault(mJournalPlay.getDrawable(), getActivity());
        // Must run after mIsNew and mEntry are read from the arguments, because it branches on
        // both.
        updatePreview();

        mJournalAddMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the chooser dialog opens.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Dialog listDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.add_content)
                        .setItems(R.array.add_content_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions 0, 1 and 2 of add_content_options open the photo,
                                // video and audio screens with request codes 100, 102 and 103.
                                // They are started on the activity, so results arrive in the
                                // activity's onActivityResult and not in this fragment.
                                switch (which){
                                    case 0:
                                        getActivity().startActivityForResult(new Intent(getActivity(), PhotoActivity.class).putExtra("title_extra", getString(R.string.journal)), 100);
                                        break;
                                    case 1:
                                        getActivity().startActivityForResult(new Intent(getActivity(), VideoActivity.class).putExtra("title_extra", getString(R.string.journal)), 102);
                                        break;
                                    case 2:
                                        getActivity().startActivityForResult(new Intent(getActivity(), AudioActivity.class), 103);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).create();
                listDialog.show();
            }
        });

        // Deleting is offered only for entries that already exist on the server.
        if (mIsNew) {
            mJournalDelete.setVisibility(View.GONE);
        } else {
            mJournalDelete.setVisibility(View.VISIBLE);
            ColorUtil.highlightDefault(mJournalDelete.getDrawable(), getActivity());
            mJournalDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.delete_entry_message))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    // On success the host is told the deleted entry's id, if a
                                    // listener is still attached. On failure ApiGateway shows the
                                    // delete error message.
                                    CancelableCallback<EmptyEntity> cb = new CancelableCallback<EmptyEntity>(
                                            new Callback<EmptyEntity>() {

                                                @Override
                                                public void success(EmptyEntity entry,
                                                        Response response) {
                                                    if (mListener!=null) {
                                                        mListener.onDeleteEntry(mEntry.getId());
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    ApiGateway.handleError(getActivity(), error, R.string.error_deleting_journal);
                                                }
                                            });
                                    ((KaishiActivity) getActivity()).getApiService().deleteEntry(mEntry.getId(), cb);
                                    // The callback is recorded after the request is issued so
                                    // onDestroyView can cancel it.
                                    callbacksList.add(cb);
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

        mJournalEdit.clearFocus();

        // Set up an alert dialog to use when entry empty
        mEmptyAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cannot_publish_empty_entry)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        mProgressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled by back or by an outside touch. It is closed only by a
        // request callback or by onDestroyView.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        newJournal.setText(R.string.publish);
        newJournal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (mUploading==true) {
                    return;
                }

                // Whitespace-only text counts as empty after trim.
                final String content = mJournalEdit.getText().toString().trim();
                // New entry but both content and media are empty
                if ((mIsNew && Strings.isEmpty(content) && Strings.isEmpty(mFilePath)) ||
                        // Existing entry but content empty and media deleted
                        (!mIsNew && Strings.isEmpty(content) && mJournalPreview.getVisibility() == View.GONE)) {
                    mEmptyAlert.show();
                } else {
                    // The flag is set before any work so a second tap returns at the guard above.
                    mUploading = true;
                    // When no preview is shown, updateType resets the content type from the text.
                    // A type left over from media removed by clearPreview therefore does not
                    // survive.
                    updateType();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                    mEntry.setContent(content);
                    // This point is reached only with text or media, so an entry still marked
                    // OTHER is published as TEXT.
                    if (mEntry.getContentType() == ContentType.OTHER) {
                        mEntry.setContentType(ContentType.TEXT);
                    }

                    if (mIsNew) { // This is a new entry
                        // The file is null when no local path is set. The thumbnail is non-null
                        // only for a VIDEO entry whose JPEG was written.
                        final TypedFile file = generateTypedFile();
                        final TypedFile thumbFile = generateThumbnail();
                        CancelableCallback<JournalEntry> cb = new CancelableCallback<JournalEntry>(
                                new Callback<JournalEntry>() {

                                    @Override
                                    public void success(JournalEntry entry,
                                            Response response) {
                                        mProgressDialog.dismiss();
                                        Map<String, Object> map = Maps.newHashMap();
                                        map.put("method", "new");
                                        map.put("contentType", mEntry.getContentType().name());
                                        ((KaishiActivity) getActivity()).getEventTracker().trackEvent("babyJournalChanged");
                                        if (mListener!=null) {
                                            // The server-assigned id and media URLs are copied
                                            // into mEntry, and the date is set from the device
                                            // clock. This happens only while a listener is
                                            // attached.
                                            mEntry.setId(entry.getId());
                                            mEntry.setDate(System.currentTimeMillis());
                                            mEntry.setMediaUrl(entry.getMediaUrl());
                                            mEntry.setMediaCoverUrl(entry.getMediaCoverUrl());
                                            mListener.onPublishEntryClicked(mEntry);
                                        }

                                        mUploading = false;
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        mProgressDialog.dismiss();
                                        ApiGateway.handleError(getActivity(), error, R.string.error_creating_journal);
                                        mUploading = false;
                                    }
                                });
                        ((KaishiActivity) getActivity()).getApiService().uploadEntry(mEntry,file,thumbFile,cb);
                        // The callback is recorded so it can be cancelled if the view is destroyed
                        // before the upload finishes.
                        callbacksList.add(cb);
                        mProgressDialog.setMessage(getString(R.string.creating_journal));
                        mProgressDialog.show();
                    } else { // Or this is an existing entry to be edited
                        // The file is null here unless a new file was chosen while editing. The
                        // existing media is then left as is on the server.
                        final TypedFile file = generateTypedFile();
                        final TypedFile thumbFile = generateThumbnail();
                        CancelableCallback<JournalEntry> cb = new CancelableCallback<JournalEntry>(
                                new Callback<JournalEntry>() {

                                    @Override
                                    public void success(JournalEntry entry,
                                            Response response) {
                                        mProgressDialog.dismiss();
                                        Map<String, Object> map = Maps.newHashMap();
                                        map.put("method", "edit");
                                        map.put("contentType", mEntry.getContentType().name());
                                        ((KaishiActivity) getActivity()).getEventTracker().trackEvent("babyJournalChanged");

                                        if (mListener!=null) {
                                            // An edit keeps the entry's existing id and date and
                                            // takes only the media URLs from the response.
                                            mEntry.setMediaUrl(entry.getMediaUrl());
                                            mEntry.setMediaCoverUrl(entry.getMediaCoverUrl());
                                            mListener.onPublishEntryClicked(mEntry);
                                        }

                                        mUploading = false;
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        mProgressDialog.dismiss();
                                        ApiGateway.handleError(getActivity(), error, R.string.error_updating_journal);
                                        mUploading = false;
                                    }
                                });
                        ((KaishiActivity) getActivity()).getApiService().updateEntry(mEntry,file,thumbFile,cb);
                        callbacksList.add(cb);
                        mProgressDialog.setMessage(getString(R.string.updating_journal));
                        mProgressDialog.show();
                    }
                }
            }
        });

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the back press.
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Shows the attachment that is already present when the view is created. If the host flagged
     * the content for deletion, the media is cleared instead.
     */
    private void updatePreview() {
    	if (((JournalActivity) getActivity()).isShouldDeleteContent()) {
    		clearPreview();
    	} else {
	        if (mIsNew) {
	            // Passes the path restored from saved state, which may be null. A null path makes
	            // the call do nothing, so the add-media button stays as laid out.
	            updatePreview(mFilePath, mEntry.getContentType());
	        } else {
	            mJournalPreview.setVisibility(View.VISIBLE);
	            mJournalAddMedia.setVisibility(View.GONE);
	            String mediaCoverUrl = mEntry.getMediaCoverUrl();
	            switch (mEntry.getContentType()) {
	                // A text-only entry has no media, so the preview is hidden again and the
	                // add-media button returns.
	                case TEXT:
	                    mJournalPreview.setVisibility(View.GONE);
	                    mJournalAddMedia.setVisibility(View.VISIBLE);
	                    break;
	                case IMAGE:
	                    // The server cover is resized to 80x80 and center-cropped. Without a cover
	                    // URL, a placeholder drawable is shown.
	                    if (!Strings.isEmpty(mediaCoverUrl)) {
	                        ((KaishiActivity) getActivity()).getPicasso().load(mediaCoverUrl).resize(80, 80).centerCrop().into(mJournalPreview);
	                    } else {
	                        ((KaishiActivity) getActivity()).getPicasso().load(R.drawable.icon_picture).into(mJournalPreview);
	                    }
	
	                    mJournalPreview.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                            // Opens the remote image URL with no id, not editable, and with
	                            // fromFile false because it is a URL.
	                            mListener.onImageClicked(null, mEntry.getMediaUrl(), false, false);
	                        }
	                    });
	                    break;
	                case VIDEO:
	                    mJournalPlay.setVisibility(View.VISIBLE);
	                    if (!Strings.isEmpty(mediaCoverUrl)) {
	                        ((KaishiActivity) getActivity()).getPicasso().load(mediaCoverUrl).resize(80, 80).centerCrop().into(mJournalPreview);
	                    } else {
	                        ((KaishiActivity) getActivity()).getPicasso().load(R.drawable.icon_video).into(mJournalPreview);
	                    }
	
	                    mJournalPreview.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                            // Opens the entry's remote video URL in read-only mode.
	                            mListener.onVideoClicked(mEntry.getId(),mEntry.getMediaUrl(),false);
	                        }
	                    });
	                    break;
	                case AUDIO:
	                    mJournalPlay.setVisibility(View.VISIBLE);
	                    ((KaishiActivity) getActivity()).getPicasso().load(R.drawable.icon_audiowave).resize(80, 80).centerCrop().into(mJournalPreview);
	                    mJournalPreview.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	                            // Passes the entry's stored date and content with the remote audio
	                            // URL.
	                            mListener.onAudioClicked(null, mEntry.getDate(), mEntry.getContent(), mEntry.getMediaUrl(),
	                                    false);
	                        }
	                    });
	                    break;
	            }
	        }
    	}
    }

    /**
     * A null or empty path is ignored and changes nothing. Otherwise the path becomes mFilePath,
     * the add-media button is swapped for the preview, and mEntry takes the given content type.
     * That type is what generateTypedFile later uses to pick the MIME type.
     */
    public void updatePreview(String path, ContentType contentType) {
        if (!Strings.isEmpty(path)) {
            mFilePath = path;
            mJournalPreview.setVisibility(View.VISIBLE);
            mJournalAddMedia.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mJournalPreview.getWindowToken(), 0);
            switch(contentType) {
            case IMAGE:
                ((KaishiActivity) getActivity()).getPicasso().load(new File(path)).resize(80, 80).centerCrop().into(mJournalPreview);

                mJournalPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // fromFile is true because a local path is passed, not a URL.
                        mListener.onImageClicked(null, path, false, true);
                    }
                });
                mEntry.setContentType(ContentType.IMAGE);
                break;
            case VIDEO:
                mJournalPlay.setVisibility(View.VISIBLE);
                // The MINI_KIND frame is decoded from the local video on the calling thread.
                mJournalPreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));

                mJournalPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        mListener.onVideoClicked(mEntry.getId(), path, false);
                    }
                });
                mEntry.setContentType(ContentType.VIDEO);
                break;
            case AUDIO:
                mJournalPlay.setVisibility(View.VISIBLE);
                ((KaishiActivity) getActivity()).getPicasso().load(R.drawable.icon_audiowave).resize(80, 80).centerCrop().into(mJournalPreview);
                mJournalPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The audio item gets the shown date and the current text, read when it is
                        // tapped.
                        mListener.onAudioClicked(null, calendar.getTime().getTime(), mJournalEdit.getText().toString(), path,
                                false);
                    }
                });
                mEntry.setContentType(ContentType.AUDIO);
                break;
            }
        }
    }

    /**
     * Clears the host's delete flag so a later updatePreview() does not clear the media again. The
     * entry's content type is left alone, and updateType corrects it at publish time because the
     * preview is now GONE.
     */
    public void clearPreview() {
        mFilePath = null;
        mJournalPreview.setVisibility(View.GONE);
        mJournalPlay.setVisibility(View.GONE);
        mJournalAddMedia.setVisibility(View.VISIBLE);
        ((JournalActivity)getActivity()).setShouldDeleteContent(false);
    }

    private void updateType() {
        // Acts only when no media preview is shown, so the type set for a visible attachment is
        // kept.
        if (mJournalPreview.getVisibility() == View.GONE) {
            mEntry.setContentType(Strings.isEmpty(mJournalEdit) ? ContentType.OTHER : ContentType.TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the chosen file path is saved. It is restored in onViewCreated.
        outState.putString(KEY_FILE_PATH, mFilePath);
    }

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
     * Chooses the MIME type from the content type. For example, IMAGE becomes image/jpeg, VIDEO
     * becomes video/mp4 and AUDIO becomes audio/mp4. Any other type, or no path, returns null.
     */
    private TypedFile generateTypedFile() {
        TypedFile file = null;
        if (!Strings.isEmpty(mFilePath)) {
            switch(mEntry.getContentType()) {
                case IMAGE:
                    file = new TypedFile("image/jpeg",new File(mFilePath));
                    break;
                case VIDEO:
                    file = new TypedFile("video/mp4",new File(mFilePath));
                    break;
                case AUDIO:
                    file = new TypedFile("audio/mp4",new File(mFilePath));
                    break;
            }
        }
        return file;
    }

    private TypedFile generateThumbnail() {
        TypedFile tf = null;
        if (!Strings.isEmpty(mFilePath)) {
            // A frame is extracted from mFilePath whatever the type, but it is written out only
            // for VIDEO.
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(mFilePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            if (mEntry.getContentType() == ContentType.VIDEO) {

                FileOutputStream out = null;
                try {
                    createThumbnailFile();
                    out = new FileOutputStream(mThumbnailFilePath);
                    // The frame is written as JPEG at quality 90. The TypedFile is made only after
                    // the write, so any exception leaves tf null.
                    bMap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    tf = new TypedFile("image/jpeg",new File(mThumbnailFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stream is closed here and nulled so the finally block does not close it
                    // a second time.
                    if (out!=null) {
                        try {
                            out.close();
                            out = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    if (out!=null) {

                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return tf;
    }

    public boolean hasContent() {
        // Always false for an existing entry. For a new entry it is true when the trimmed text is
        // non-empty or a file path is set, so "  " with no file gives false.
        return (mIsNew && (!Strings.isEmpty(mJournalEdit.getText().toString().trim()) || !Strings.isEmpty(mFilePath)));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Any failed cast is rethrown as a ClassCastException naming the host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls cancel on every callback ever recorded, including those that already finished.
        for (CancelableCallback cb : callbacksList) {
            cb.cancel();
        }
        // The progress dialog is dismissed if it is still showing when the view goes away.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every callback checks mListener for null before using it, so results arriving after
        // detach skip the host call.
        mListener = null;
    }

    private void createThumbnailFile() throws IOException {
        // Builds only the path. The file itself is created by the FileOutputStream in
        // generateThumbnail. The pattern resolves to seconds, so two calls in the same second
        // produce the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "THUMB_" + timeStamp;
        File storageDir = FileUtil.getExternalStorageImageDir(getActivity());
        File image = new File(storageDir, imageFileName + ".jpg");
        mThumbnailFilePath = image.getAbsolutePath();
    }

    /**
     * Implemented by the host activity to receive publish and delete results and requests to open
     * media.
     */
    public interface OnFragmentInteractionListener {
        void onPublishEntryClicked(JournalEntry entry);
        void onDeleteEntry(String entryId);
        /**
         * fromFile tells whether url is a local path (true) or a remote URL (false).
         */
        void onImageClicked(String entryId, String url, boolean editable, boolean fromFile);
        void onVideoClicked(String entryId, String url, boolean editable);
        void onAudioClicked(String entryId, long date, String content, String url, boolean editable);
    }

}
