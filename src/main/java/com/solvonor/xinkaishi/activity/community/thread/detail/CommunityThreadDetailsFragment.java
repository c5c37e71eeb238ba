/*
 * Shows one community thread as a list: a header, then rows for the thread's content, link,
 * pictures, questionnaire and toolbar, then rows for comments and their replies. All of these rows
 * share one adapter. The content rows come first, and `contentSize` records where the comment rows
 * begin. `comments` mirrors the comment rows so they can be swapped out when `loadComments`
 * returns fresh data. Replies to the thread or to a single comment are built into rows locally
 * after the server accepts them, instead of reloading the list. Deletions animate before the row
 * is removed. Every Retrofit call started here is collected in `callsList` and cancelled in
 * `onDestroyView`.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TabTitleBar;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ThreadInfoHeader;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewContentObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewDeepCommentObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewLinkObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewObject;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewParentCommentObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewPicturesObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewQuestionnaireObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewToolBarObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewType;
import com.solvonor.xinkaishi.activity.share.ThreadShareActivity;
import com.solvonor.xinkaishi.activity.util.LoadPauseScrollListener;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.community.CommunityComment;
import com.solvonor.xinkaishi.bean.community.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadWithComments;
import com.solvonor.xinkaishi.bean.community.ContentType;
import com.solvonor.xinkaishi.bean.community.ContentV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.domain.TrackUserDomain;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hosting activity must implement `OnFragmentInteractionListener`. The same listener instance
 * is handed to the header and to every row object, so all row taps reach the host.
 */
public class CommunityThreadDetailsFragment extends Fragment {
    /**
     * Set from the host context in `onAttach` and cleared in `onDetach`, so any code running after
     * detach sees null.
     */
    private OnFragmentInteractionListener mListener;
    private CommunityThreadDetailsAdapter mAdapter;
    private ListView mThreadList;
    private View mThreadReplyCameraContainer, mThreadReplyButton;
    private ImageView mThreadReplyCamera, mThreadReplyImage;
    private EditText mThreadReplyEdit;
    /**
     * Path of the photo attached to a thread reply. When it is non-empty, `getImageContent` sends
     * it as a multipart part. `updatePreview` sets it and `clearPreview` resets it.
     */
    private String mPhotoPath;
    private ProgressDialog mProgressDialog;
    /**
     * Copied from each successful comments response. The share button writes it back into
     * `mThread` before opening the share screen.
     */
    public boolean isSaved;
    private ProgressBar mSpinner;
    /**
     * Filter used by the most recent `loadComments`. Parent comment rows receive `mLastFilter ==
     * Filter.ALL`, and the header is initialised with it.
     */
    private Filter mLastFilter = CommunityThreadDetailsFragment.Filter.ALL;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Every enqueued call is appended here so `onDestroyView` can cancel it. `KaishiCallback`
     * instances also receive this list.
     */
    private ArrayList<Call<?>> callsList = new ArrayList<>();
    private static final String KEY_THREAD = "key_thread";
    /**
     * Stored with `putSerializable` but read back with `getString`, which works because the stored
     * value is a `String`.
     */
    private static final String KEY_COMMENT_ID = "key_comment_id";

    /**
     * Cleared in the arguments once read, so the new-thread score prompt is not shown again when
     * the view is recreated.
     */
    private static final String KEY_IS_NEW = "key_is_new";
    private boolean mIsNew;
    ThreadInfoHeader mThreadInfoHeader;
    /**
     * View objects for the comment rows only: parents and their replies, in display order. They
     * match the adapter items from index `contentSize` onward.
     */
    private ArrayList<ViewObject<?>> comments = new ArrayList<>();
    /**
     * Floor number of the last top-level comment. It is reset to 0 on each rebuild and counts up
     * from 1, so parents get 1, 2, 3 and so on.
     */
    private int commentFloorNumber;
    /**
     * Adapter count right after `setupContent`, i.e. the adapter index of the first comment row.
     * The ListView header is not part of this count.
     */
    private int contentSize;
    /**
     * Comment to scroll to after the first comments load, taken from the arguments.
     */
    private String commentId;

    /**
     * Starts as an empty object so the field is not null before the arguments are read. It is
     * replaced by the argument thread and later by the server's copy.
     */
    public CommunityThreadDetails mThread = new CommunityThreadDetails();

    public boolean hasBeenUnsaved;

    /**
     * Puts the thread, target comment id and new-thread flag into the arguments so they survive
     * the fragment being recreated.
     */
    public static CommunityThreadDetailsFragment newInstance(CommunityThreadDetails thread,String commentId,
                                                             boolean isNewThread) {
        CommunityThreadDetailsFragment fragment = new CommunityThreadDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_THREAD, thread);
        args.putSerializable(KEY_COMMENT_ID,commentId);
        args.putBoolean(KEY_IS_NEW, isNewThread);
        fragment.setArguments(args);
        return fragment;
    }

    public CommunityThreadDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_community_thread_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first; everything below uses the view fields it assigns.
        findViews(view);

        // Retrieve the thread from parameter
        if (getArguments() != null && getArguments().getSerializable(KEY_THREAD) != null) {
            // Without an argument, the empty default thread stays in place.
            mThread = (CommunityThreadDetails) getArguments().getSerializable(KEY_THREAD);
        }
        if(getArguments() != null && getArguments().getString(KEY_COMMENT_ID) != null){
            commentId = getArguments().getString(KEY_COMMENT_ID);
        }


        if (mThread != null) {
            // Constructed, then initialised with the thread and current filter. `loadComments`
            // calls `init` again when fresher thread data arrives.
            mThreadInfoHeader = new ThreadInfoHeader(getContext(), null, mListener);
            mThreadInfoHeader.init(mThread, mListener, mLastFilter);

            // Setup Refresh layout
            mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green,
                    R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);

            // Comment List and its adapter
            mAdapter = new CommunityThreadDetailsAdapter(this, getActivity(), mThread, mListener);
            // The header is added before `setAdapter`, which older platform versions require.
            // Passing false makes it not selectable. It also shifts ListView positions one ahead
            // of adapter positions.
            mThreadList.addHeaderView(mThreadInfoHeader, null, false);
            mThreadList.setAdapter(mAdapter);
            mThreadList.setOnScrollListener(new LoadPauseScrollListener(getContext()));

            // Fills the thread rows straight away from the argument copy so content shows before
            // comments arrive. `loadComments` later clears and rebuilds everything.
            setupContent();

            // Lazy load comments
            loadComments(false,false);

            // Camera
            mThreadReplyCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideKeyboard(v.getContext(), mThreadReplyEdit);
                    // Started through the activity, so the result is delivered to the activity's
                    // `onActivityResult` with request code 100, not to this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), PhotoActivity.class)
                            .putExtra("title_extra", mThreadReplyEdit.getHint().toString()), 100);
                }
            });

            // Send reply button
            mThreadReplyButton.setOnClickListener(mReplyToThreadClickListener);

            // Get toolbar
            mTitleBar = (TabTitleBar) view.findViewById(R.id.layout_header);
            // The back arrow hides the keyboard first so it does not stay open over the previous
            // screen.
            mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideKeyboard(getActivity(), v);
                    getActivity().onBackPressed();
                }
            });

            mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The latest save state is written into `mThread` first so the share screen
                    // gets the current value.
                    mThread.setIsSaved(isSaved);
                    // The share URL is the selected endpoint's share base plus `thread_share_url`
                    // formatted with the thread id.
                    ShareBean shareBean = new ShareBean(ShareType.THREAD, mThread.getThread().getSubject()
                            , mThread.getThread().getContent(), 0, ApiGateway.getSelectedEndpoint().share + getString(R.string.thread_share_url, mThread.getThread().getId()), null);
                    ThreadShareActivity.startMe(getActivity(), shareBean, mThread);
                }
            });

            TabLayout threadTab = mTitleBar.getTab();
            TabLayout.Tab tabAll = threadTab.newTab().setText(R.string.thread_filter_all);
            final TabLayout.Tab tabOp = threadTab.newTab().setText(R.string.thread_filter_op);
            threadTab.addTab(tabAll);
            threadTab.addTab(tabOp);
            Util.changeTabFont(threadTab, "fonts/SYFZLTKHJW.TTF");
            // The first tab is selected before the listener is attached, so this initial selection
            // does not fire `onAllFilterClicked`.
            tabAll.select();
            // Only forwards the choice to the host. This fragment's filter state changes only when
            // `loadComments` runs.
            threadTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab == tabAll) {
                        mListener.onAllFilterClicked();
                    } else if (tab == tabOp) {
                        mListener.onOpOnlyFilterClicked();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // One progress dialog is shared by the thread-reply and comment-reply paths. It cannot
            // be cancelled, so the user waits for each upload to finish.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.uploading_comment));
            mProgressDialog.setCancelable(false);

            // Swipe refresh
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });

            // The follow button gets a handler only on threads written by someone else.
            if (!UserDomain.isMe(mThread.getThread().getUserId())) {
                mThreadInfoHeader.getFollowBtn().setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        View followBtn = mThreadInfoHeader.getFollowBtn();
                        // The tag holds the follow state as a `Boolean`. The cast unboxes it, so
                        // the tag must already be set.
                        boolean hasFollowed = (Boolean) followBtn.getTag();
                        if (!hasFollowed) {
                            KaishiApp.TrackerAllMixpanelEvent("Community: View Thread: Follow", "Community: View Thread: Follow",
                                    MPHashMap.buildHashMap(new MPEntry<>("isFollow", Boolean.valueOf(!hasFollowed))));
                            // The tag is set to true before the request is sent, so further taps
                            // while the call runs send nothing more.
                            followBtn.setTag(true);
                            Call<BindFollowBean> call = KaishiApp.getApiService().fan(mThread.getThread().getUserId());
                            call.enqueue(new KaishiCallback<BindFollowBean>(callsList, getContext()) {
                                @Override
                                protected void success(Response<BindFollowBean> response) {
                                    // The header shows "followed" only when the HTTP call
                                    // succeeded and the body's own `success` flag is true. The
                                    // score prompt also needs a non-empty rule name and
                                    // `scoreEarned` > 0.
                                    if (response.isSuccessful() && response.body().success) {
                                        mThreadInfoHeader.updateFollowBtn(true);
                                        // Check if it is valid score message
                                        if (response.body().data != null && !TextUtils.isEmpty(response.body().data.scoreRuleName)
                                                && response.body().data.scoreEarned > 0) {
                                            String scoreUpdateStr = getString(R.string.score_update_success, response.body().data.scoreRuleName,
                                                    String.valueOf(response.body().data.scoreEarned));
                                            ((KaishiActivity) getActivity()).showPrompt(scoreUpdateStr, null);
                                        }
                                    }
                                }

                                @Override
                                protected void dismissProgress() {
                                }
                            });
                        }
                    }
                });
            }

            // Trigger score earning prompt if there is a new thread created
            if (getArguments() != null && mThread != null) {
                mIsNew = getArguments().getBoolean(KEY_IS_NEW);
                // Clearing the flag in the arguments means a later `onViewCreated` for the same
                // fragment reads false.
                getArguments().putBoolean(KEY_IS_NEW, false);

                UserScoreDetail userScoreDetail = mThread.getThread().getUserScoreDetail();
                if (mIsNew) {
                    ((KaishiActivity) getActivity()).showScorePrompt(userScoreDetail, null);
                }
            }
            // One event goes to two trackers: one with the full thread parameters, one with just
            // the post id.
            HashMap<String, Object> mixpanelMap = TrackUserDomain.getTrackingEventParam(mThread);
            HashMap kaishiMixPanelMap = MPHashMap.buildHashMap(
                    new MPEntry<>("postId", mThread.getThread().getId()));

            KaishiApp.TrackerAllMixpanelEvent("Community: View Thread", mixpanelMap,
                    "Community: View Thread", kaishiMixPanelMap);
        }
    }

    /**
     * Looks up the views that the rest of the fragment uses. It has to run before any of them is
     * touched.
     */
    private void findViews(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_swipe_refresh_layout);
        mThreadList = (ListView) view.findViewById(R.id.thread_list);
        mThreadReplyCameraContainer = view.findViewById(R.id.thread_reply_camera_container);
        mThreadReplyImage = (ImageView) view.findViewById(R.id.thread_reply_image);
        mThreadReplyCamera = (ImageView) view.findViewById(R.id.thread_reply_camera);
        mThreadReplyEdit = (EditText) view.findViewById(R.id.thread_reply_edit);
        mThreadReplyButton = view.findViewById(R.id.thread_reply_button);
        mSpinner = (ProgressBar) view.findViewById(R.id.thread_spinner);
    }

    /**
     * Stays at -1 until the scroll to `commentId` has happened. This keeps later refreshes from
     * scrolling again.
     */
    private int notificationCommentPos = -1;
    /**
     * Adds, in order: content blocks, link, pictures, questionnaire, then the toolbar. It records
     * the resulting count in `contentSize`. When rebuilding, the caller must clear the adapter
     * first, as `loadComments` does, or the rows are duplicated.
     */
    private void setupContent() {
        List<ContentV2> contentV2List = mThread.getThread().getContentV2();

        if (contentV2List.size() > 0) {
            // Counts only image blocks. For blocks text, image, text, image, the images get
            // positions 0 and 1, their indexes into the copied media URL list.
            int imgPosition = 0;
            for (ContentV2 contentV2 : contentV2List) {
                if (contentV2.contentType == ContentType.imageUrl) {
                    mAdapter.add(new ViewContentObj(contentV2, mListener, imgPosition,
                            new ArrayList<String>(mThread.getThread().getMediaUrls()),mThread));
                    imgPosition++;
                } else {
                    mAdapter.add(new ViewContentObj(contentV2, mListener,mThread));
                }
            }
        } else {
            // A thread with no structured content becomes a single plain-text block built from
            // `getContent()`.
            ContentV2 contentV2 = new ContentV2();
            contentV2.contentType = ContentType.plainText;
            contentV2.content = mThread.getThread().getContent();
            mAdapter.add(new ViewContentObj(contentV2, mListener,mThread));
        }

        // Add link
        if (!TextUtils.isEmpty(mThread.getThread().getLink())) {
            mAdapter.add(new ViewLinkObj(mListener, mThread));
        }

        // Add images
        List<String> mediaUrls = mThread.getThread().getMediaUrls();
        // The pictures row is added only when there is no structured content, because otherwise
        // images appear inline as image blocks.
        if (contentV2List.isEmpty() && !mediaUrls.isEmpty()) {
            ViewPicturesObj viewPicturesObj = new ViewPicturesObj(mListener, mediaUrls);
            mAdapter.add(viewPicturesObj);
        }

        // Questionnaire is available
        DashboardItemV2 questionnaire = mThread.getThread().getQuestionnNaire();
        // The questionnaire row needs at least one choice.
        if (questionnaire != null && questionnaire.getChoices() != null && questionnaire.getChoices().length > 0) {
            mAdapter.add(new ViewQuestionnaireObj(mListener, mThread));
        }

        // Add bottom toolbar
        ViewObject<CommunityThreadDetails> viewObject =  new ViewToolBarObj(mListener, mThread);
        mAdapter.add(viewObject);
        contentSize = mAdapter.getCount();
    }

    /**
     * `mLastFilter` is set before the request so the rows built from the response use the new
     * filter. `opOnly` selects the OP filter, and `hasImage` is passed straight to the API.
     */
    public void loadComments(boolean opOnly,boolean hasImage) {
        if (opOnly) {
            mLastFilter = CommunityThreadDetailsFragment.Filter.OP;
        } else {
            mLastFilter = CommunityThreadDetailsFragment.Filter.ALL;
        }
        Call<CommunityThreadWithComments> getCommunityThreadCommentsCall = KaishiApp.getApiService().getCommunityThreadComments(mThread.getThread().getId(), opOnly,hasImage);
        getCommunityThreadCommentsCall.enqueue(new Callback<CommunityThreadWithComments>() {
            @Override
            public void onResponse(Call<CommunityThreadWithComments> call, Response<CommunityThreadWithComments> response) {
                if (response.isSuccessful()) {
                    CommunityThreadWithComments communityThreadWithComments = response.body();

                    mSwipeRefreshLayout.setRefreshing(false);
                    mSpinner.setVisibility(View.GONE);
                    // Replaces the local thread and re-initialises the header only when the server
                    // returned a thread with an id. The host is told about the update.
                    if (communityThreadWithComments.getThread().getThread().getId() != null) {
                        mThread = communityThreadWithComments.getThread();
                        mThreadInfoHeader.init(communityThreadWithComments.getThread(), mListener, mLastFilter);
                        mListener.onThreadUpdated(mThread);
                    }

                    // Rebuilds everything: content rows from the possibly updated `mThread`, then
                    // the comment rows after them.
                    mAdapter.clear();
                    setupContent();
                    refreshComments(communityThreadWithComments.getComments());

                    isSaved = communityThreadWithComments.getThread().isSaved();

                    //获取评论的position
                    if(!comments.isEmpty() && commentId != null && notificationCommentPos == -1){
                        notificationCommentPos = mAdapter.find(commentId);
                        mThreadList.smoothScrollToPositionFromTop(notificationCommentPos,20);
                    }

                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSpinner.setVisibility(View.GONE);
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_thread_comments);
                }
            }

            @Override
            public void onFailure(Call<CommunityThreadWithComments> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSpinner.setVisibility(View.GONE);
                ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_thread_comments);
            }
        });
        // Tracked so `onDestroyView` can cancel it if the view goes away mid-request.
        callsList.add(getCommunityThreadCommentsCall);
    }

    /**
     * Rebuilds the comment rows from scratch. Each parent gets the next floor number, and the
     * first reply under each parent is built with `true`. For example, parents with 2 and 0
     * replies give P1(floor 1), R(true), R(false), P2(floor 2).
     */
    private void refreshComments(List<CommunityCommentDetails> communityComments) {
        if (!comments.isEmpty()) {
            mAdapter.removeAll(comments);
        }
        comments.clear();
        commentFloorNumber = 0;
        for (final CommunityCommentDetails parentComment : communityComments) {
            commentFloorNumber++;
            ViewParentCommentObj parentCommentObj = new ViewParentCommentObj(parentComment, mListener, mThread,
                    commentFloorNumber, getContext(),mLastFilter == Filter.ALL);
            comments.add(parentCommentObj);
            int i = 0;
            for (final CommunityCommentDetails reply : parentComment.replies) {
                if (i == 0) {
                    ViewDeepCommentObj deepCommentObj = new ViewDeepCommentObj(reply, mListener, true);
                    comments.add(deepCommentObj);
                } else {
                    ViewDeepCommentObj deepCommentObj = new ViewDeepCommentObj(reply, mListener, false);
                    comments.add(deepCommentObj);
                }
                i++;
            }
        }
        mAdapter.addAll(comments);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads with the header's current filter. `hasImage` is always false here.
     */
    public void refresh() {
        switch (mThreadInfoHeader.getCurrentFilter()) {
            case ALL:
                loadComments(false,false);
                break;
            case OP:
                loadComments(true,false);
                break;
        }
    }

    /**
     * Default action of the send button: a top-level reply to the thread. It is sent when there is
     * a photo or non-blank trimmed text.
     */
    private ThrottleClickListener mReplyToThreadClickListener = new ThrottleClickListener() {
        @Override
        public void click(View v) {
            Util.hideKeyboard(getContext(), v);

            KaishiApp.trackUserDomain.trackThreadReply(mThread);

            String commentText = mThreadReplyEdit.getText().toString().trim();
            if (getImageContent() != null || !TextUtils.isEmpty(commentText)) {
                final CommunityComment comment = new CommunityComment()
                        .setContent(commentText)
                        .setPostId(mThread.getThread().getId())
                        .setUserInfo(Global.getMe().getUserInfo());
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }

                // The comment is sent as a JSON body. The image part is null when no photo is set.
                Call<CommunityComment> replyToThreadCall = KaishiApp.getApiService().replyToThread(RequestBody.create(MediaType.parse("octet/stream"),
                        new Gson().toJson(comment)), getImageContent());
                replyToThreadCall.enqueue(new Callback<CommunityComment>() {
                    @Override
                    public void onResponse(Call<CommunityComment> call, Response<CommunityComment> response) {
                        if (response.isSuccessful()) {
                            // The result is applied only while the fragment is still attached to
                            // an activity.
                            if (getActivity() != null) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                resetReplyBox();
                                mThreadReplyEdit.clearFocus();
                                clearPreview();
                                mListener.onThreadUpdated(mThread);
                                // The new comment is built locally from the response instead of
                                // reloading. The current user's pregnancy info and score are
                                // filled in so the row renders like rows from the server.
                                final CommunityCommentDetails newComment = new CommunityCommentDetails();
                                newComment.setComment(response.body());
                                newComment.pregnancyInfo = Global.getUserWrapper().pregnancyInfo;
                                newComment.userScore = Global.getUserWrapper().userScore;

                                // The new top-level comment takes the next floor number. After 5
                                // comments it gets floor 6.
                                commentFloorNumber = (++commentFloorNumber);
                                ViewParentCommentObj parentCommentObj = new ViewParentCommentObj(newComment, mListener, mThread,
                                        commentFloorNumber,getContext(),mLastFilter == Filter.ALL);
                                comments.add(parentCommentObj);
                                mAdapter.add(parentCommentObj);
                                mAdapter.notifyDataSetChanged();

                                // Waits 500 ms so the list lays out the new row before selecting
                                // it. The position is header count + adapter count - 1, the last
                                // ListView row: 1 header + 12 items gives position 12.
                                mThreadList.postDelayed(new Runnable() {
                                    public void run() {
                                        mThreadList.setSelection(mThreadList.getHeaderViewsCount() + mAdapter.getCount() - 1);
                                    }
                                }, 500);
                                updateCommentsCount();

                                // Display score earning if applicable
                                mTitleBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserScoreDetail userScoreDetail = newComment.getComment().getUserScoreDetail();
                                        if (userScoreDetail != null &&
                                                userScoreDetail.getScoreEarned() > 0 && getView() != null && getActivity() != null) {
                                            ((KaishiActivity) getActivity()).showScorePrompt(userScoreDetail, null);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Gson gson = new Gson();
                            try {
                                // The error body is parsed as `KaishiApiError`. `PermissionDenied`
                                // gets its own message, and any other code or a parse exception
                                // falls back to the generic reply error.
                                KaishiApiError apiError = gson.fromJson(response.errorBody().string(), KaishiApiError.class);
                                if ("PermissionDenied".equalsIgnoreCase(apiError.getErrorCode())) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_reply_permission_denied);
                                } else {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_thread);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_thread);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommunityComment> call, Throwable t) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ApiGateway.handleFailure(getActivity(), t, R.string.error_replying_to_thread);
                    }
                });
                callsList.add(replyToThreadCall);
                KaishiApp.getEventTracker().trackEvent("communityReply");
            }
        }
    };

    /**
     * Returns null when no photo is set. Otherwise it returns a multipart part named "file" with
     * type image/jpeg. Each call builds a new part.
     */
    private MultipartBody.Part getImageContent() {
        if (TextUtils.isEmpty(mPhotoPath)) return null;
        File path = new File(mPhotoPath);
        RequestBody requestImage = RequestBody.create(MediaType.parse("image/jpeg"), path);
        return MultipartBody.Part.createFormData("file", path.getName(), requestImage);
    }

    /**
     * A non-empty path replaces the camera icon with a circular 50×50 thumbnail, and tapping the
     * thumbnail sends the path to the host. An empty path restores the camera icon. Both cases
     * open the keyboard on the reply box.
     */
    public void updatePreview(final String mPhotoPath) {
        this.mPhotoPath = mPhotoPath;
        if (TextUtils.isEmpty(mPhotoPath)) {
            mThreadReplyImage.setVisibility(View.GONE);
            mThreadReplyCamera.setVisibility(View.VISIBLE);
        } else {
            mThreadReplyCamera.setVisibility(View.GONE);
            mThreadReplyImage.setVisibility(View.VISIBLE);

            KaishiApp.getPicasso().load(new File(mPhotoPath)).resize(50, 50).centerCrop()
                    .transform(new CircleTransform()).into(mThreadReplyImage);
            mThreadReplyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        Util.hideKeyboard(getActivity(), mThreadReplyEdit);
                        mListener.onPreviewClicked(mPhotoPath);
                    }
                }
            });
        }
        Util.showKeyboard(getContext());
        mThreadReplyEdit.requestFocus();
    }

    /**
     * Dropping the path means the next thread reply carries no image.
     */
    public void clearPreview() {
        mPhotoPath = null;
        mThreadReplyImage.setVisibility(View.GONE);
        mThreadReplyCamera.setVisibility(View.VISIBLE);
    }

    private TabTitleBar mTitleBar;

    /**
     * Returns the reply box to thread-reply mode, with its text cleared, and focuses it.
     */
    public void onThreadReplyClicked() {
        Util.showKeyboard(getContext());
        resetReplyBox();
        mThreadReplyEdit.requestFocus();
    }

    public void onCommentReplyClicked(final CommunityCommentDetails parentComment) {
        Util.showKeyboard(getContext());
        mThreadReplyCameraContainer.setVisibility(View.GONE);
        mThreadReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.trackUserDomain.trackThreadReply(mThread);

                String commentText = mThreadReplyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(commentText)) {
                    final CommunityComment comment = new CommunityComment()
                            .setContent(commentText)
                            .setPostId(mThread.getThread().getId())
                            .setParentCommentId(parentComment.getComment().getId())
                            .setUserInfo(Global.getMe().getUserInfo());
                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                    Util.hideKeyboard(getContext(), mThreadReplyEdit);
                    // The text is cleared as soon as the request is sent, unlike the thread-reply
                    // path, which resets the box only on success.
                    mThreadReplyEdit.setText("");
                    mThreadReplyEdit.clearFocus();

                    Call<CommunityComment> replyToThreadCall = KaishiApp.getApiService().replyToThread(RequestBody.create(MediaType.parse("octet/stream"),
                            new Gson().toJson(comment)), null);

                    KaishiCallback<CommunityComment> callback = new KaishiCallback<CommunityComment>(callsList, getContext()) {
                        @Override
                        protected void success(Response<CommunityComment> response) {
                            // Builds the reply row locally. The parent's author info lets the row
                            // show whom it answers.
                            final CommunityCommentDetails newReply = new CommunityCommentDetails();
                            newReply.parentPublicInfo = parentComment.comment.getUserInfo();
                            newReply.parentUserId = parentComment.comment.getUserId();
                            newReply.comment = response.body();
                            newReply.comment.setParentCommentId(parentComment.getComment().getId());
                            // Replies always hang under the top-level comment. A reply to a reply
                            // inherits its `topCommentId`. A reply to a top-level comment uses
                            // that comment's id, and only then can it be the first reply under it.
                            String topCommentId = parentComment.getComment().topCommentId;
                            boolean showTriangle = false;
                            if (topCommentId == null) {
                                topCommentId = parentComment.getComment().getId();
                                showTriangle = parentComment.replies.isEmpty();
                            }
                            newReply.comment.topCommentId = topCommentId;
                            // Searches from the first comment row for the top-level comment's row
                            // and leaves `i` at its adapter index.
                            int i = contentSize;
                            for (; i < mAdapter.getCount(); i++) {
                                ViewObject<?> viewObject = (ViewObject<?>) mAdapter.getItem(i);
                                if (viewObject.raw instanceof CommunityCommentDetails) {
                                    CommunityCommentDetails previous = (CommunityCommentDetails) viewObject.raw;
                                    if (previous.comment.getId().equals(topCommentId)) {
                                        break;
                                    }
                                }
                            }
                            ViewParentCommentObj topCommentObj = (ViewParentCommentObj) mAdapter.getItem(i);

                            // When the parent already has replies, the search continues to the row
                            // of its last reply, so the new row goes right after the existing
                            // thread of replies.
                            if (!showTriangle) {
                                String findCommentId = ((CommunityCommentDetails) topCommentObj.raw).replies.get(((CommunityCommentDetails) topCommentObj.raw).replies.size() - 1).comment.getId();

                                for (; i < mAdapter.getCount(); i++) {
                                    ViewObject<?> viewObject = (ViewObject<?>) mAdapter.getItem(i);
                                    if (viewObject.raw instanceof CommunityCommentDetails) {
                                        CommunityCommentDetails previous = (CommunityCommentDetails) viewObject.raw;
                                        if (previous.comment.getId().equals(findCommentId)) {
                                            break;
                                        }
                                    }
                                }
                            }
                            ViewDeepCommentObj deepCommentObj = new ViewDeepCommentObj(newReply, mListener, showTriangle);
                            ((CommunityCommentDetails) topCommentObj.raw).replies.add(newReply);

                            //add Comment Pos
                            int commentAddPos = i - (contentSize  - 1) + 1;
                            int commentAddPosInAdapter = i + 1;

                            if (commentAddPos > comments.size() || commentAddPosInAdapter > mAdapter.getCount()){
                                comments.add(deepCommentObj);
                                mAdapter.add(deepCommentObj);
                            } else {
                                comments.add(commentAddPos, deepCommentObj);
                                mAdapter.add(commentAddPosInAdapter, deepCommentObj);
                            }
                            mAdapter.notifyDataSetChanged();

                            // After a successful comment reply the box goes back to thread-reply
                            // mode.
                            mThreadReplyCameraContainer.setVisibility(View.VISIBLE);
                            mThreadReplyButton.setOnClickListener(mReplyToThreadClickListener);
                            mThreadReplyEdit.setHint(R.string.reply_to_thread);

                            updateCommentsCount();

                            mTitleBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserScoreDetail userScoreDetail = newReply.getComment().getUserScoreDetail();
                                    if (userScoreDetail != null &&
                                            userScoreDetail.getScoreEarned() > 0 && getView() != null && getActivity() != null) {
                                        ((KaishiActivity) getActivity()).showScorePrompt(userScoreDetail, null);
                                    }
                                }
                            });
                        }

                        @Override
                        protected void dismissProgress() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public boolean condition() {
                            return getActivity() != null;
                        }
                    };
                    callback.setErrorStrId(R.string.error_replying_to_comment);
                    callback.setFailureStrId(R.string.error_replying_to_comment);
                    replyToThreadCall.enqueue(callback);
                    callsList.add(replyToThreadCall);
                    KaishiApp.getEventTracker().trackEvent("communityReply");
                }
            }
        });
        mThreadReplyEdit.setHint("@" + parentComment.getComment().getUserInfo().getNickname());
        mThreadReplyEdit.requestFocus();
    }

    /**
     * Adds one to the local comment count, e.g. 7 becomes 8, and hands the thread to the toolbar
     * row so it redraws. It needs the toolbar row that `setupContent` adds.
     */
    private void updateCommentsCount() {
        int commentsCount = mThread.getThread().getCommentCount();
        mThread.getThread().setCommentCount(++commentsCount);
        int position = mAdapter.find(ViewType.toolbar);
        ((ViewToolBarObj) mAdapter.getItem(position)).raw = mThread;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first adapter row whose comment id matches. A parent row loses its reply rows at
     * once and then slides out. A reply row is taken out of its parent's `replies` list and then
     * fades out.
     */
    public void onCommentDeleted(String commentId) {
        resetReplyBox();
        int index = 0;
        int find = -1;
        boolean isParentComment = false;
        CommunityCommentDetails toDelete = null;
        for (ViewObject<?> comment : mAdapter.getItems()) {
            Object rawObject = comment.raw;
            if (rawObject instanceof CommunityCommentDetails) {
                CommunityCommentDetails raw = (CommunityCommentDetails) rawObject;
                if (raw.getComment().getId().equals(commentId)) {
                    find = index;
                    isParentComment = comment instanceof ViewParentCommentObj;
                    toDelete = raw;
                    break;
                }
            }

            index++;
        }
        if (find != -1) {
            final int toDeleteIndex = find;

            if (isParentComment) {
                ViewParentCommentObj parent = (ViewParentCommentObj) mAdapter.getItem(toDeleteIndex);

                if (!((CommunityCommentDetails) parent.raw).replies.isEmpty()) {
                    // Each removal is at the same index because the following rows shift up, so
                    // one removal per reply clears the whole block under the parent.
                    int childDeletePos = toDeleteIndex + 1;
                    for (CommunityCommentDetails details : ((CommunityCommentDetails) parent.raw).replies) {
                        mAdapter.remove(childDeletePos);
                    }
                }
            } else {
                // The parent row is found through the reply's `topCommentId`, so the reply can be
                // dropped from the parent's data as well.
                int parentPos = mAdapter.find(toDelete.comment.topCommentId);
                ViewParentCommentObj parentCommentObj = (ViewParentCommentObj) mAdapter.getItem(parentPos);
                ((CommunityCommentDetails) parentCommentObj.raw).replies.remove(toDelete);
            }

            Animation anim;
            if (isParentComment) {
                anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
            } else {
                anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            }
            // The row stays in place for the 500 ms animation. It is removed from `comments` and
            // the adapter only in `onAnimationEnd`, using the index captured before the animation
            // started.
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    comments.remove(mAdapter.getItem(toDeleteIndex));
                    mAdapter.remove(toDeleteIndex);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            Util.getViewByPosition(toDeleteIndex, mThreadList).startAnimation(anim);
        }
    }

    /**
     * Restores thread-reply mode: camera visible, thread listener on the send button, default hint
     * and empty text.
     */
    public void resetReplyBox() {
        mThreadReplyCameraContainer.setVisibility(View.VISIBLE);
        mThreadReplyButton.setOnClickListener(mReplyToThreadClickListener);
        mThreadReplyEdit.setHint(R.string.reply_to_thread);
        mThreadReplyEdit.setText("");
    }

    public boolean hasBeenUnsaved() {
        return hasBeenUnsaved;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the thumbnail drawable along with the view.
        mThreadReplyImage.setImageDrawable(null);
        // Cancels every tracked call so no callback updates views that no longer exist.
        for (Call<?> call : callsList) {
            call.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Turns a failed cast into a `ClassCastException` that names the context that lacks
            // the interface.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks the host activity implements. The header and row objects report taps through it.
     */
    public interface OnFragmentInteractionListener {

        void onImageClicked(ArrayList<String> imageUrlArrayList, int position, boolean showDotStatus);

        void onPreviewClicked(String photoPath);

        void onLinkClicked(String link);

        void onCommentReplyClicked(CommunityCommentDetails comment);

        void onAuthorClicked(CommunityThreadDetails communityThread);

        void onAuthorClicked(CommunityComment replier);

        void onCommentDeleted(String postId);

        void onThreadUpdated(CommunityThreadDetails thread);

        void onSaveButtonClicked(boolean savingThread);

        void onShareClicked(ShareType type, String title, String content, Bitmap thumbBitmap, String url);

        void onThreadReplyClicked();

        void onLikeClicked();

        void onOpOnlyFilterClicked();

        void onAllFilterClicked();
    }

    /**
     * `ALL` lists every comment, and `OP` corresponds to `opOnly == true` in `loadComments`.
     */
    public enum Filter {
        ALL,
        OP
    }
}
