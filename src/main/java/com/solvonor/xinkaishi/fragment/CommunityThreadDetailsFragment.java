/*
 * Shows one community thread with its comments and a reply box, and lets the user reply to the
 * thread (optionally with a photo) or to a single comment, plus refresh, save, flag and share it
 * from a slide-in options panel. The thread and an optional comment id to scroll to come in
 * through the arguments bundle built by newInstance. onViewCreated wires the views and starts the
 * first comment load. The host activity is cast to KaishiActivity for the API service, event
 * tracker and Picasso, and must implement OnFragmentInteractionListener, which the adapter and
 * header also receive. Every network callback is wrapped in a CancelableCallback, kept in
 * callbacksList and cancelled in onDestroyView.
 */
package com.solvonor.xinkaishi.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.PhotoActivity;
import com.solvonor.xinkaishi.adapter.CommunityThreadDetailsAdapter;
import com.solvonor.xinkaishi.bean.CommunityComment;
import com.solvonor.xinkaishi.bean.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.CommunityThreadWithComments;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.listener.CustomAnimationListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.AnimationUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.view.ThreadInfoHeader;

import java.io.File;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CommunityThreadDetailsFragment extends RoboFragment {

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;

    @InjectView(R.id.header_right_text)
    TextView btnRight;

    @InjectView(R.id.header_right_image)
    ImageView shareButton;

    @InjectView(R.id.main_title)
    TextView txtTitle;

    @InjectView(R.id.thread_list)
    ListView mThreadCommentList;
    @InjectView(R.id.thread_title)
    TextView mThreadTitle;
    @InjectView(R.id.thread_status)
    TextView mStatus;
    @InjectView(R.id.thread_swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.thread_options_container)
    View mThreadOptionsContainer;
    @InjectView(R.id.thread_options_tint)
    View mThreadOptionsTint;
    @InjectView(R.id.thread_refresh_option)
    TextView mThreadRefreshOption;
    @InjectView(R.id.thread_save_option)
    TextView mThreadSaveOption;
    @InjectView(R.id.thread_flag_option)
    TextView mThreadFlagOption;
    @InjectView(R.id.thread_share_option)
    TextView mThreadShareOption;
    @InjectView(R.id.thread_cancel_option)
    TextView mThreadCancelOption;
    @InjectView(R.id.thread_reply_button)
    View mThreadReplyButton;
    @InjectView(R.id.thread_reply_edit)
    EditText mThreadReplyEdit;
    @InjectView(R.id.thread_reply_image)
    ImageView mThreadReplyImage;
    @InjectView(R.id.thread_reply_camera)
    ImageView mThreadReplyCamera;
    @InjectView(R.id.thread_reply_camera_container)
    View mThreadReplyCameraContainer;

    /**
     * Bundle key for the serialized CommunityThreadDetails passed to newInstance.
     */
    private static final String KEY_THREAD = "key_thread";
    /**
     * Bundle key for the id of a comment to scroll to once comments have loaded; it is stored with
     * putSerializable and read back with getString, which works because the value is a String.
     */
    private static final String KEY_COMMENT_ID = "key_comment_id";

    /**
     * Starts as an empty details object and is replaced in onViewCreated only when the arguments
     * hold a non-null thread.
     */
    private CommunityThreadDetails mThread = new CommunityThreadDetails();
    private OnFragmentInteractionListener mListener;
    private CommunityThreadDetailsAdapter mAdapter;
    /**
     * Listener for a plain thread reply, kept in a field so that onThreadReplyClicked and a
     * finished comment reply can put it back on the reply button after onCommentReplyClicked has
     * swapped it out.
     */
    private View.OnClickListener mReplyToThreadClickListener;
    private ProgressDialog mProgressDialog;
    /**
     * Path of the photo picked for the next thread reply; null or empty means no image is attached
     * (see getImageContent).
     */
    private String mPhotoPath;
    /**
     * Whether the thread is in the user's saves. It comes from the server in loadComments and is
     * flipped by the save option's callbacks; it picks the option's label and whether a tap saves
     * or unsaves.
     */
    private boolean isSaved;
    /**
     * Set true only after a successful unsave and reset after a successful save; exposed through
     * hasBeenUnsaved().
     */
    private boolean hasBeenUnsaved;
    /**
     * Filter of the most recent load request, set in loadComments before the request goes out and
     * passed to the header's init.
     */
    private Filter mLastFilter = Filter.ALL;

    /**
     * Holds every request callback this fragment starts so onDestroyView can cancel them all;
     * entries are added and never removed.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    @Inject
    DisplayUtil mDisplayUtil;
    @Inject
    ThreadInfoHeader mThreadInfoHeader;
    /**
     * Comment to scroll to after a successful load; null means no scrolling.
     */
    private String commentId;

    /**
     * Comment filters: ALL loads everything, OP maps to the opOnly flag and IMAGE to the hasImage
     * flag of loadComments.
     */
    public enum Filter {ALL, OP, IMAGE}

    public CommunityThreadDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the thread and the target comment id into the arguments bundle so they are restored
     * with the fragment; commentId may be null.
     */
    public static CommunityThreadDetailsFragment newInstance(CommunityThreadDetails thread, String commentId) {
        CommunityThreadDetailsFragment fragment = new CommunityThreadDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_THREAD, thread);
        args.putSerializable(KEY_COMMENT_ID, commentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_thread_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are optional, so both keys are checked before they overwrite the defaults.
        if (getArguments() != null && getArguments().getSerializable(KEY_THREAD) != null) {
            mThread = (CommunityThreadDetails) getArguments().getSerializable(KEY_THREAD);
        }
        if (getArguments() != null && getArguments().getString(KEY_COMMENT_ID) != null) {
            commentId = getArguments().getString(KEY_COMMENT_ID);
        }

        if (mThread != null) {

            mThreadTitle.setText(mThread.getThread().getSubject());
            mThreadInfoHeader.init(mThread, mListener, mLastFilter);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink,
                    R.color.default_theme_blue, R.color.default_theme_purple);

            mAdapter = new CommunityThreadDetailsAdapter(getActivity(), mThread, mListener);
            // The header is added before setAdapter and passed isSelectable false. Its row shifts
            // list positions by getHeaderViewsCount(), which the scroll after a thread reply adds
            // back.
            mThreadCommentList.addHeaderView(mThreadInfoHeader, null, false);
            mThreadCommentList.setAdapter(mAdapter);

            // First load is unfiltered, matching mLastFilter's initial ALL.
            loadComments(false, false);

            mThreadReplyCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mThreadReplyEdit.getWindowToken(), 0);
                    // Started through the activity, so the result with request code 100 is
                    // delivered to the activity rather than to this fragment; the reply box's
                    // current hint is passed as the title extra.
                    getActivity().startActivityForResult(new Intent(getActivity(),
                                    PhotoActivity.class).putExtra("title_extra", mThreadReplyEdit.getHint().toString()),
                            100);
                }
            });

            mReplyToThreadClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text is trimmed, so whitespace-only input counts as empty.
                    final String commentText = mThreadReplyEdit.getText().toString().trim();
                    // A thread reply needs text, a photo, or both; with neither the tap is
                    // ignored.
                    if (getImageContent() == null && Strings.isEmpty(commentText)) {
                        return; // TODO: Show a message maybe
                    }

                    // The button stays disabled until the request succeeds or fails, so repeated
                    // taps cannot post the same reply twice.
                    mThreadReplyButton.setEnabled(false);
                    // The comment carries the thread id as its post id and the current user's info
                    // from Global.
                    final CommunityComment comment = new CommunityComment().setContent(commentText).setPostId(mThread.getThread().getId())
                            .setUserInfo(Global.getMe().getUserInfo());
                    CancelableCallback<CommunityComment> callback =
                            new CancelableCallback<>(new Callback<CommunityComment>() {
                                @Override
                                public void success(CommunityComment communityComment, Response response1) {
                                    // Re-enabled before the getActivity check so the button is
                                    // usable again even when the rest of the handling is skipped.
                                    mThreadReplyButton.setEnabled(true);
                                    // A null activity means the fragment was detached while the
                                    // request ran; the UI updates below need a live activity.
                                    if (getActivity() != null) {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                                .hideSoftInputFromWindow(mThreadReplyEdit.getWindowToken(), 0);
                                        mThreadReplyEdit.setText("");
                                        mThreadReplyEdit.clearFocus();
                                        // Drops the attached photo so the next reply starts
                                        // without it.
                                        clearPreview();

                                        // The server's returned comment is wrapped and appended
                                        // locally instead of reloading the whole thread.
                                        CommunityCommentDetails newComment = new CommunityCommentDetails().setComment(communityComment);
                                        mAdapter.add(newComment);
                                        // Selects the new last row: with one header view and 5
                                        // comments after the add, position is 1 + 5 - 1 = 5, the
                                        // last comment.
                                        mThreadCommentList.setSelection(mThreadCommentList.getHeaderViewsCount() + mAdapter.getCount() - 1);
                                        // Keeps the locally held comment count in step with the
                                        // appended reply.
                                        mThread.getThread().setCommentCount(mThread.getThread().getCommentCount() + 1);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    mThreadReplyButton.setEnabled(true);
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    ApiGateway.handleError(getActivity(), error, R.string.error_replying_to_thread);
                                }
                            });
                    // The dialog is shown while the multipart request is in flight and dismissed
                    // in either callback.
                    if(mProgressDialog != null){
                        mProgressDialog.show();
                    }
                    ((KaishiActivity) getActivity()).getApiService().replyToThread(new TypedString(new Gson().toJson(comment)), getImageContent(), callback);
                    callbacksList.add(callback);
                    ((KaishiActivity) getActivity()).getEventTracker().trackEvent("communityReply");
                }
            };
            mThreadReplyButton.setOnClickListener(mReplyToThreadClickListener);

            btnRight.setVisibility(View.GONE);

            txtTitle.setText(mThread.getThread().getCategoryById(getActivity()).getName());

            // The header's right image is reused as the three-dots button that opens the options
            // panel.
            shareButton.setImageResource(R.drawable.button_threedots);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Slides the panel in with AnimationUtil arguments 1, 0; dismissOptions uses
                    // 0, 1 for the slide-out.
                    mThreadOptionsContainer.startAnimation(AnimationUtil.getTranslateAnimation(1, 0));
                    mThreadOptionsContainer.setVisibility(View.VISIBLE);
                    mThreadOptionsTint.setVisibility(View.VISIBLE);
                    // Rebuilt on each opening so the save option's label reflects the current
                    // isSaved.
                    setupThreadOptions();
                }
            });

            // No action is attached to the tint layer itself; it is only shown and hidden along
            // with the panel.
            mThreadOptionsTint.setOnClickListener(null);
            headerBackButton.setVisibility(View.VISIBLE);
            headerBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the back press so it does not linger on the
                    // previous screen.
                    Util.hideKeyboard(getActivity(), v);
                    getActivity().onBackPressed();
                }
            });

            // Created here, after the reply listener; both reply paths check it for null before
            // using it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.uploading_comment));

            // Pull-to-refresh reloads with the header's current filter, the same as the panel's
            // refresh option.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
    }

    private void setupThreadOptions() {

        mThreadRefreshOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel stays open here; loadComments closes it through dismissOptions when
                // the request finishes.
                refresh();
            }
        });

        // Label follows isSaved at the moment the panel opens: "unsave" when saved, "save"
        // otherwise.
        mThreadSaveOption.setText(isSaved ? R.string.unsave_content : R.string.save_content);
        mThreadSaveOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes at once, before the request, and isSaved is only changed once
                // the server confirms.
                dismissOptions();
                // Which request to send is decided from isSaved at tap time: removeFavorite when
                // saved, saveThread otherwise.
                if (isSaved) {
                    CancelableCallback<EmptyEntity> callback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {
                        @Override
                        public void success(EmptyEntity emptyEntity, Response response) {
                            Toast.makeText(getActivity(), R.string.thread_unsaved, Toast.LENGTH_SHORT).show();
                            isSaved = false;
                            // Records the unsave so hasBeenUnsaved() reports it.
                            hasBeenUnsaved = true;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ApiGateway.handleError(getActivity(), error, R.string.error_removing_from_saves);
                        }
                    });
                    ((KaishiActivity) getActivity()).getApiService().removeFavorite(mThread.getThread().getId(), callback);
                    // Kept for cancellation in onDestroyView like every other request.
                    callbacksList.add(callback);
                } else {
                    CancelableCallback<EmptyEntity> callback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {
                        @Override
                        public void success(EmptyEntity emptyEntity, Response response) {
                            Toast.makeText(getActivity(), R.string.thread_saved, Toast.LENGTH_SHORT).show();
                            isSaved = true;
                            hasBeenUnsaved = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ApiGateway.handleError(getActivity(), error, R.string.error_saving_thread);
                        }
                    });
                    ((KaishiActivity) getActivity()).getApiService().saveThread(mThread.getThread().getId(), callback);
                    callbacksList.add(callback);
                }
            }
        });

        mThreadShareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KaishiActivity) getActivity()).getEventTracker().trackEvent("communityShare");
                dismissOptions();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Share text is the pretext, a blank line, then the share endpoint joined with the
                // thread URL formatted with the thread id, followed by a trailing space.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.community_share_pretext) + "\n\n" +
                        Global.getShareEndpoint() + getString(R.string.thread_share_url, mThread.getThread().getId()) + " ");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
            }
        });

        mThreadFlagOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flagging is sent only after the user confirms in this dialog; the negative
                // button just closes it.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.flag_content_confirmation)
                        .setPositiveButton(R.string.flag_content, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CancelableCallback<EmptyEntity> flagCallback =
                                        new CancelableCallback<>(new Callback<EmptyEntity>() {
                                            @Override
                                            public void success(EmptyEntity emptyEntity, Response response) {
                                                // The panel is closed only after the flag request
                                                // returns; both callbacks show the same toast and
                                                // close the panel.
                                                Toast.makeText(getActivity(), R.string.thread_flagged, Toast.LENGTH_SHORT).show();
                                                dismissOptions();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                Toast.makeText(getActivity(), R.string.thread_flagged, Toast.LENGTH_SHORT).show();
                                                dismissOptions();
                                            }
                                        });

                                ((KaishiActivity) getActivity()).getApiService()
                                        .flagThreadOrComment(mThread.getThread().getId(), flagCallback);
                                callbacksList.add(flagCallback);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            }
        });

        mThreadCancelOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOptions();
            }
        });
    }

    /**
     * Sets mLastFilter from the flags, with opOnly taking precedence: loadComments(true, true)
     * records OP while both flags still go to the request. On success it refreshes the header,
     * replaces the adapter's comments, updates isSaved and scrolls to commentId if set; both
     * outcomes close the options panel and stop the refresh spinner.
     */
    public void loadComments(boolean opOnly, final boolean hasImage) {

        if (opOnly) {
            mLastFilter = Filter.OP;
        } else if (hasImage) {
            mLastFilter = Filter.IMAGE;
        } else {
            mLastFilter = Filter.ALL;
        }

        CancelableCallback<CommunityThreadWithComments> callback =
                new CancelableCallback<>(new Callback<CommunityThreadWithComments>() {

                    @Override
                    public void success(CommunityThreadWithComments communityThreadWithComments, Response response) {
                        // Called on success and failure, so a refresh started from the panel also
                        // closes it.
                        dismissOptions();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mStatus.setVisibility(View.GONE);
                        // The header is re-initialized only when the returned thread has an id;
                        // otherwise it keeps its earlier state.
                        if (communityThreadWithComments.getThread().getThread().getId() != null) {
                            mThreadInfoHeader.init(communityThreadWithComments.getThread(), mListener, mLastFilter);
                        }
                        // The whole comment list is replaced, so local additions and removed flags
                        // are replaced by the server's copy.
                        mAdapter.replaceAll(communityThreadWithComments.getComments());
                        isSaved = communityThreadWithComments.getThread().isSaved();
                        // Scrolls only when there are comments and a target id was given; the id
                        // match ignores case and the target row is placed 20 pixels from the top.
                        if(!mAdapter.isEmpty() && commentId != null) {
                            for (CommunityCommentDetails comment : communityThreadWithComments.getComments()){
                                if (commentId.equalsIgnoreCase(comment.getComment().getId())){
                                    mThreadCommentList.smoothScrollToPositionFromTop(mAdapter.getIndexOf(comment), 20);
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissOptions();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mStatus.setVisibility(View.GONE);
                        ApiGateway.handleError(getActivity(), error, R.string.error_fetching_thread_comments);
                    }
                });
        ((KaishiActivity) getActivity()).getApiService()
                .getCommunityThreadComments(mThread.getThread().getId(), opOnly, hasImage, callback);
        callbacksList.add(callback);
    }


    private void refresh() {
        // The filter is read from the header rather than from mLastFilter, and each case calls
        // loadComments with the matching flag pair.
        switch (mThreadInfoHeader.getCurrentFilter()) {
            case ALL:
                loadComments(false, false);
                break;
            case OP:
                loadComments(true, false);
                break;
            case IMAGE:
                loadComments(false, true);
                break;
        }
    }

    /**
     * Returns the picked photo as a JPEG part, or null when no path is set, which replyToThread
     * then receives as the image argument.
     */
    private TypedFile getImageContent() {
        return Strings.isEmpty(mPhotoPath) ? null : new TypedFile("image/jpeg", new File(mPhotoPath));
    }

    /**
     * Stores the photo path and shows a 50x50 center-cropped thumbnail of it; an empty or null
     * path hides the thumbnail instead. Either way it forces the soft keyboard open and focuses
     * the reply box.
     */
    public void updatePreview(final String filePath) {
        mPhotoPath = filePath;
        if (Strings.isEmpty(filePath)) {
            mThreadReplyImage.setVisibility(View.GONE);
        } else {
            mThreadReplyImage.setVisibility(View.VISIBLE);
            ((KaishiActivity) getActivity()).getPicasso().load(new File(filePath))
                    .resize(50, 50).centerCrop().into(mThreadReplyImage);
            // Tapping the thumbnail hides the keyboard and forwards this path to the listener, if
            // one is still attached.
            mThreadReplyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        Util.hideKeyboard(getActivity(), mThreadReplyEdit);
                        mListener.onPreviewClicked(filePath);
                    }
                }
            });
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                (InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        mThreadReplyEdit.requestFocus();
    }

    /**
     * Forgets the photo so getImageContent returns null and hides the thumbnail.
     */
    public void clearPreview() {
        mPhotoPath = null;
        mThreadReplyImage.setVisibility(View.GONE);
    }

    /**
     * Switches the reply box back to thread-reply mode: camera visible, the stored thread-reply
     * listener on the button and the default hint.
     */
    public void onThreadReplyClicked() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                (InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        mThreadReplyCameraContainer.setVisibility(View.VISIBLE);
        mThreadReplyButton.setOnClickListener(mReplyToThreadClickListener);
        mThreadReplyEdit.setHint(R.string.reply_to_thread);
        mThreadReplyEdit.requestFocus();
    }

    /**
     * Switches the reply box into reply-to-comment mode for parentComment: the camera is hidden,
     * the post sends no image, and the button gets a listener bound to this parent. After a
     * successful reply the box goes back to thread-reply mode; after a failure it stays in comment
     * mode.
     */
    public void onCommentReplyClicked(final CommunityCommentDetails parentComment) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput
                (InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        mThreadReplyCameraContainer.setVisibility(View.GONE);

        mThreadReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String commentText = mThreadReplyEdit.getText().toString().trim();
                // A comment reply needs text, since no image can be attached in this mode.
                if (Strings.isEmpty(commentText)) {
                    return; // TODO: Show a message maybe
                }
                mThreadReplyButton.setEnabled(false);
                // Same as a thread reply, plus the parent comment's id so the server files it as a
                // nested reply.
                final CommunityComment comment = new CommunityComment().setContent(commentText).setPostId(mThread.getThread().getId())
                        .setParentCommentId(parentComment.getComment().getId()).setUserInfo(Global.getMe().getUserInfo());

                CancelableCallback<CommunityComment> callback =
                        new CancelableCallback<>(new Callback<CommunityComment>() {
                            @Override
                            public void success(CommunityComment communityComment, Response response) {
                                mThreadReplyButton.setEnabled(true);
                                if (getActivity() != null) {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(mThreadReplyEdit.getWindowToken(), 0);
                                    mThreadReplyEdit.setText("");
                                    mThreadReplyEdit.clearFocus();
                                    // The parent is looked up again in the adapter so the new
                                    // reply is attached to the copy the list is showing.
                                    CommunityCommentDetails existingParentComment = (CommunityCommentDetails) mAdapter.getItem(mAdapter.getIndexOf(parentComment));
                                    CommunityCommentDetails newComment = new CommunityCommentDetails().setComment(communityComment);
                                    // Nested replies live in the parent's replies list, so adding
                                    // there and notifying is enough to show it.
                                    existingParentComment.getReplies().add(newComment);
                                    mAdapter.notifyDataSetChanged();
                                    // Restores thread-reply mode for the next reply.
                                    mThreadReplyCameraContainer.setVisibility(View.VISIBLE);
                                    mThreadReplyButton.setOnClickListener(mReplyToThreadClickListener);
                                    mThreadReplyEdit.setHint(R.string.reply_to_thread);
                                    // Nested replies also count toward the thread's comment count.
                                    mThread.getThread().setCommentCount(mThread.getThread().getCommentCount() + 1);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                mThreadReplyButton.setEnabled(true);
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                ApiGateway.handleError(getActivity(), error, R.string.error_replying_to_comment);
                            }
                        });
                if(mProgressDialog != null) {
                    mProgressDialog.show();
                }
                ((KaishiActivity) getActivity()).getApiService().replyToThread(new TypedString(new Gson().toJson(comment)), null, callback);
                callbacksList.add(callback);
                ((KaishiActivity) getActivity()).getEventTracker().trackEvent("communityReply");
            }
        });
        // The hint names the user being answered, for example "@" followed by the parent author's
        // nickname.
        mThreadReplyEdit.setHint("@" + parentComment.getComment().getUserInfo().getNickname());
        mThreadReplyEdit.requestFocus();
    }

    /**
     * Marks the top-level comment with this id as removed instead of deleting it from the list,
     * and stops after the first match; ids are compared case-sensitively.
     */
    public void onCommentDeleted(String commentId) {

        for (CommunityCommentDetails commentDetails : mAdapter.getItems()) {
            if (commentDetails.getComment().getId().equals(commentId)) {
                commentDetails.getComment().setRemoved(true);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Searches each top-level comment's replies for the id and marks a match as removed. The break
     * only leaves the inner loop, so the remaining top-level comments are still scanned.
     */
    public void onReplyDeleted(String replyId) {
        for (CommunityCommentDetails commentDetails : mAdapter.getItems()) {
            for (CommunityCommentDetails replyDetails : commentDetails.getReplies()) {
                if (replyDetails.getComment().getId().equals(replyId)) {
                    replyDetails.getComment().setRemoved(true);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Reports whether the thread was unsaved during this fragment's life and not saved again
     * afterwards.
     */
    public boolean hasBeenUnsaved() {
        return hasBeenUnsaved;
    }

    /**
     * Starts the slide-out when the options panel is visible and returns true, otherwise returns
     * false. The panel and tint are hidden only when the animation ends, so the return value
     * arrives before they are actually gone.
     */
    public boolean dismissOptions() {
        boolean dismissed = false;
        if (mThreadOptionsContainer.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = AnimationUtil.getTranslateAnimation(0, 1);
            animation.setAnimationListener(new CustomAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mThreadOptionsContainer.setVisibility(View.GONE);
                    mThreadOptionsTint.setVisibility(View.GONE);
                }
            });
            mThreadOptionsContainer.startAnimation(animation);
            dismissed = true;
        }
        return dismissed;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request started here so no callback touches the destroyed views.
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; any failure of the cast is rethrown as
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the preview tap handler, which checks for null, does nothing after
        // detachment.
        mListener = null;
    }

    /**
     * Callbacks to the host activity; the same listener is also handed to the adapter and the
     * thread header, which pass on taps on images, links, replies, deletions and filters.
     */
    public interface OnFragmentInteractionListener {
        void onImageClicked(String imageUrl);

        void onThreadReplyClicked();

        void onPreviewClicked(String photoPath);

        void onCommentReplyClicked(CommunityCommentDetails comment);

        void onLinkClicked(String url);

        void onThreadDeleted(CommunityThreadDetails thread);

        void onCommentDeleted(String commentId);

        void onReplyDeleted(String replyId);

        void onHasImageFilterClicked();

        void onAllFilterClicked();

        void onOpOnlyFilterClicked();
    }
}
