/*
 * Shows the detail screen for one dashboard item: the item as a header row, a threaded comment
 * list under it and a reply box at the bottom. newInstance stores the item and content type as
 * arguments. onViewCreated reads them back, wires the title bar, pull-to-refresh and reply button,
 * seeds the adapter with the header row and calls loadComments, which replaces every row with the
 * header followed by the server's comments. The reply button's listener is swapped between a
 * top-level mode and a per-comment mode by onTopicReplyClicked and onCommentReplyClicked. Every
 * enqueued call goes into callsList so onDestroyView can cancel them. Successful posts and
 * deletions are reported to the host activity.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.dashboard.ModuleAdviceRecyclerAdapter;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2Extras;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement both OnFragmentInteractionListener and
 * OnFragmentInteractionShareListener, or onAttach throws.
 */
public class AdviceDetailsFragment extends Fragment {

    private View mContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EditText mReplyEdit;
    private TextView mReplyButton;
    private ProgressBar mSpinner;
    private TitleBar mTitleBar;

    /**
     * onViewCreated replaces this with a fresh adapter that has been set up with this fragment,
     * the item and the dashboard listener; the initializer only keeps the field non-null before
     * then.
     */
    private ModuleAdviceRecyclerAdapter mAdapter = new ModuleAdviceRecyclerAdapter();

    /**
     * newInstance writes the arguments under these keys and onViewCreated reads them back under
     * the same keys.
     */
    private static final String KEY_ITEM = "key_item";
    private static final String KEY_CONTENT_TYPE = "key_content_type";

    private DashboardItemV2 item;
    private String contentType;

    private ProgressDialog mProgressDialog;
    /**
     * The default reply handler, which posts a top-level comment on the item. It is kept in a
     * field so it can be put back after a reply to a specific comment succeeds, or when
     * onTopicReplyClicked runs.
     */
    private View.OnClickListener mReplyToHeadClickListener;
    /**
     * Both listeners are set in onAttach and set back to null in onDetach, so callbacks that
     * arrive later must null-check them.
     */
    private OnFragmentInteractionListener mDashboardListener;
    private OnFragmentInteractionShareListener mListener;

    /**
     * Calls are only appended here, never removed, so the list also keeps finished calls until
     * onDestroyView cancels the whole list.
     */
    private List<Call> callsList = new ArrayList<>();


    /**
     * The item must be Serializable to go into the Bundle; the arguments are restored when the
     * system recreates the fragment.
     */
    public static AdviceDetailsFragment newInstance(DashboardItemV2 item, String contentType) {
        AdviceDetailsFragment fragment = new AdviceDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, item);
        args.putString(KEY_CONTENT_TYPE, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    public AdviceDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.fragment_advice_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because every step below uses the view fields it fills.
        findViews(view);

        // The content type is read only when the item key is present; otherwise contentType stays
        // null.
        if (getArguments() != null && getArguments().containsKey(KEY_ITEM)) {
            item = (DashboardItemV2) getArguments().getSerializable(KEY_ITEM);
            contentType = getArguments().getString(KEY_CONTENT_TYPE);
        }
        // Falls back to an empty item so later item.getId() calls and the header row have an
        // object to work on.
        if (item == null) {
            item = new DashboardItemV2();
        }

        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving, so it does not stay open over the previous
                // screen.
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });
        mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDashboardListener.showAdviceList();
            }
        });
        mTitleBar.getRightImageView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSharePopup();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-fetches the whole comment list; loadComments stops the refresh
                // indicator in all three outcomes.
                loadComments();
            }
        });
        mAdapter = new ModuleAdviceRecyclerAdapter();
        // onAttach runs before onViewCreated, so mDashboardListener is already set when it is
        // handed to the adapter here.
        mAdapter.setUp(this, contentType, item,mDashboardListener);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mRecyclerView.setAdapter(mAdapter);

        // Shows the item as the first row straight away; the first successful loadComments
        // replaces this row with one built from the updated item.
        mAdapter.add(new ModuleComment(item));

        // One dialog is shared by both reply paths and stays up while a post is in flight.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.uploading_comment));

        mReplyToHeadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event is logged on every tap, before the empty-text check.
                trackingReplyEvent();
                // Trimming means text made only of whitespace counts as empty, so nothing is sent.
                final String commentText = mReplyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(commentText)) {
                    // Disabling blocks a second post while this one is pending; the success, error
                    // and failure branches each enable it again.
                    mReplyButton.setEnabled(false);
                    ModuleComment comment = new ModuleComment()
                            .setContent(commentText)
                            .setUserInfo(Global.getMe().getUserInfo());

                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }

                    // The comment is serialized to JSON with Gson and posted against this item's
                    // content type and id.
                    Call<ModuleComment> addModuleCommentCall = KaishiApp.getApiService().addModuleComment(contentType, item.getId(),
                            RequestBody.create(MediaType.parse("octet/stream"), new Gson().toJson(comment)));
                    addModuleCommentCall.enqueue(new Callback<ModuleComment>() {

                        @Override
                        public void onResponse(Call<ModuleComment> call, Response<ModuleComment> response) {
                            if (response.isSuccessful()) {
                                trackingReplyEventSuccess();
                                mReplyButton.setEnabled(true);
                                // The success path stops here when the fragment is no longer
                                // attached, since the steps below need the activity.
                                if (getActivity() == null) return;

                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 0);
                                mReplyEdit.setText("");
                                mReplyEdit.clearFocus();

                                // The new comment is appended as the last row. For example, a
                                // header and three comments give a count of 5 after the add, so
                                // the list scrolls to index 4.
                                mAdapter.addSilently(response.body());
                                mAdapter.incrementCommentCount();

                                mRecyclerView.smoothScrollToPosition(mAdapter.getCount() - 1);

                                // Lets the host refresh its own copies of the module and of this
                                // item in the advice list.
                                if (mDashboardListener != null) {
                                    mDashboardListener.onModuleUpdated();
                                    mDashboardListener.onAdviceListItemUpdated(item);
                                }

                            } else {

                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                mReplyButton.setEnabled(true);
                                // The error body is parsed as a KaishiApiError. A
                                // "PermissionDenied" code, compared ignoring case, gets its own
                                // message. Any other code, or any exception while reading or
                                // parsing the body, falls back to the generic reply error.
                                try {
                                    final String errorCode = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode();

                                    if ("PermissionDenied".equalsIgnoreCase(errorCode)) {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_reply_permission_denied);
                                    } else {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_thread);
                                    }
                                } catch (Exception ex) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_thread);
                                }


                            }
                        }

                        @Override
                        public void onFailure(Call<ModuleComment> call, Throwable t) {
                            // A transport failure gets the same dialog and button cleanup but goes
                            // through handleFailure with the throwable instead of the HTTP
                            // response.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mReplyButton.setEnabled(true);
                            ApiGateway.handleFailure(getActivity(), t, R.string.error_replying_to_thread);
                        }
                    });

                    // Recorded so that onDestroyView can cancel it if the view is torn down
                    // mid-request.
                    callsList.add(addModuleCommentCall);
                }
            }
        };
        mReplyButton.setOnClickListener(mReplyToHeadClickListener);

        // The first fetch; the spinner in the layout stays visible until it finishes one way or
        // the other.
        loadComments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks either interface fails here with a ClassCastException naming the
        // missing interface.
        try {
            mDashboardListener = (OnFragmentInteractionListener) context;
        } catch (Exception ex) {
            throw new ClassCastException(context.toString()
                    + " must implement DashboardFragment.OnFragmentInteractionListener");
        }

        try {
            mListener = (OnFragmentInteractionShareListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks finishing after detach do not reach the old activity.
        mDashboardListener = null;
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavActive(1);
    }

    /**
     * Looks up each view by id in the inflated layout; it must run before the fields are used.
     */
    private void findViews(View view) {
        mContainer = view.findViewById(R.id.module_details_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.module_swipe_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.module_recycler_view);
        mReplyEdit = (EditText) view.findViewById(R.id.module_reply_edit);
        mReplyButton = (TextView) view.findViewById(R.id.module_reply_button);
        mSpinner = (ProgressBar) view.findViewById(R.id.module_spinner);
        mTitleBar = (TitleBar) view.findViewById(R.id.layout_header);
    }

    private void loadComments() {
        // Fetches the item's extras, including its comments, for the current content type and item
        // id.
        Call<DashboardItemV2Extras> getModuleCommentsCall = KaishiApp.getApiService().getModuleComments(contentType, item.getId());
        getModuleCommentsCall.enqueue(new Callback<DashboardItemV2Extras>() {
            @Override
            public void onResponse(Call<DashboardItemV2Extras> call, Response<DashboardItemV2Extras> response) {
                // On success both loading indicators stop, the item takes in the new extras, and
                // the rows are rebuilt from scratch: the header from the updated item, then every
                // returned comment. For example, two comments from the server give three rows.
                if (response.isSuccessful()) {
                    final DashboardItemV2Extras details = response.body();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSpinner.setVisibility(View.GONE);
                    item.updateExtras(details);
                    ArrayList<ModuleComment> comments = new ArrayList<>();
                    comments.add(new ModuleComment(item));
                    comments.addAll(details.getComments());
                    mAdapter.replaceAll(comments);
                } else {
                    // The error path also stops both indicators, so a failed pull-to-refresh does
                    // not keep spinning.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSpinner.setVisibility(View.GONE);
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_comments);
                }
            }

            @Override
            public void onFailure(Call<DashboardItemV2Extras> call, Throwable t) {
                // Same cleanup for a transport failure, reported through handleFailure.
                mSwipeRefreshLayout.setRefreshing(false);
                mSpinner.setVisibility(View.GONE);
                ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_comments);
            }
        });

        // Recorded for cancellation like the reply calls.
        callsList.add(getModuleCommentsCall);
    }

    /**
     * Puts the reply box back into top-level mode: it opens the keyboard, restores the default
     * handler and hint, and focuses the field.
     */
    public void onTopicReplyClicked() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        mReplyButton.setOnClickListener(mReplyToHeadClickListener);
        mReplyEdit.setHint(R.string.add_comments);
        mReplyEdit.requestFocus();
    }

    /**
     * Switches the reply box into reply-to-comment mode by installing a handler bound to
     * parentComment. Until this reply succeeds or onTopicReplyClicked runs, every send on the
     * button goes to this parent. A failed send leaves this mode in place so the user can retry.
     */
    public void onCommentReplyClicked(final ModuleComment parentComment) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

        mReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                trackingReplyEvent();

                final String commentText = mReplyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(commentText)) {
                    mReplyButton.setEnabled(false);
                    // parentId ties the new comment to its parent.
                    final ModuleComment comment = new ModuleComment()
                            .setContent(commentText)
                            .setParentId(parentComment.getId())
                            .setUserInfo(Global.getMe().getUserInfo());
                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }

                    Call<ModuleComment> addModuleCommentCall = KaishiApp.getApiService().addModuleComment(contentType, item.getId(),
                            RequestBody.create(MediaType.parse("octet/stream"), new Gson().toJson(comment)));
                    addModuleCommentCall.enqueue(new Callback<ModuleComment>() {
                        @Override
                        public void onResponse(Call<ModuleComment> call, Response<ModuleComment> response) {
                            if (response.isSuccessful()) {
                                trackingReplyEventSuccess();
                                mReplyButton.setEnabled(true);
                                if (getActivity() == null) return;

                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 0);
                                mReplyEdit.setText("");
                                mReplyEdit.clearFocus();

                                // Finds the adapter's own entry for the parent through its index
                                // and adds the reply to that entry's replies rather than as a new
                                // row, so the list is redrawn with a full notify.
                                ModuleComment existingParentComment = mAdapter.getItem(mAdapter.getIndexOf(parentComment));
                                existingParentComment.getReplies().add(response.body());
                                mAdapter.notifyDataSetChanged();

                                // After a successful reply the box goes back to top-level mode, so
                                // the next send posts a new comment on the item.
                                mReplyButton.setOnClickListener(mReplyToHeadClickListener);
                                mReplyEdit.setHint(R.string.add_comments);
                                mAdapter.incrementCommentCount();

                                if (mDashboardListener != null) {
                                    mDashboardListener.onModuleUpdated();
                                    mDashboardListener.onAdviceListItemUpdated(item);
                                }

                            } else {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                mReplyButton.setEnabled(true);
                                try {

                                    // Same error handling as the top-level path, but
                                    // non-permission errors use the reply-to-comment message.
                                    final String errorCode = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode();

                                    if ("PermissionDenied".equalsIgnoreCase(errorCode)) {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_reply_permission_denied);
                                    } else {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_comment);
                                    }
                                } catch (Exception ex) {
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_comment);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ModuleComment> call, Throwable t) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mReplyButton.setEnabled(true);
                            ApiGateway.handleFailure(getActivity(), t, R.string.error_replying_to_comment);
                        }
                    });

                    callsList.add(addModuleCommentCall);
                }
            }
        });

        // The hint shows "@" plus the parent author's nickname, so the user can see which comment
        // the reply targets.
        mReplyEdit.setHint("@" + parentComment.getUserInfo().getNickname());
        mReplyEdit.requestFocus();
    }

    /**
     * Removes the comment's row and lowers the comment count by the size of the comment's replies
     * list, then notifies the host.
     */
    public void onCommentDeleted(ModuleComment comment) {
        mAdapter.removeSilently(comment);
        mAdapter.decrementCommentCount(comment.getReplies().size());

        if (mDashboardListener != null) {
            mDashboardListener.onModuleUpdated();
            mDashboardListener.onAdviceListItemUpdated(item);
        }
    }

    /**
     * Looks for the first row whose id equals the reply's parentId and removes the reply from that
     * row's replies, stopping at the first match. When no row matches, nothing is removed, but the
     * count below is still changed.
     */
    public void onReplyDeleted(ModuleComment comment) {
        final List<ModuleComment> comments = mAdapter.getItems();
        for (ModuleComment c : comments) {
            if (c.getId().equals(comment.getParentId())) {
                c.getReplies().remove(comment);
                break;
            }
        }

        // The count goes down by the size of the given comment's own replies list.
        mAdapter.decrementCommentCount(comment.getReplies().size());

        if (mDashboardListener != null) {
            mDashboardListener.onModuleUpdated();
            mDashboardListener.onAdviceListItemUpdated(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every call this fragment has enqueued, whether or not it has finished, so
        // pending requests do not outlive the view.
        for (Call c : callsList) {
            c.cancel();
        }

        if (mAdapter != null) {
            // The adapter has its own pending callbacks, which are cancelled separately.
            mAdapter.cancelCallback();
        }

    }

    /**
     * There are two ways to share. In organic-only mode a plain-text send intent is built from the
     * pretext, a blank line, the selected endpoint's share base and the article URL formatted with
     * the item id, then shown in the system chooser. Otherwise the pretext, the decoded logo
     * bitmap and the same URL, without the trailing space, go to the host's share listener, if one
     * is attached.
     */
    private void launchSharePopup() {
        if (KaishiApp.shouldOnlyShareOrganic()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.advice_share_pretext) + "\n\n"
                            + ApiGateway.getSelectedEndpoint().share + getString(R.string.article_share_url, item.getId()) + " ");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
        } else {
            if (mListener != null) {
                mListener.onShareClicked(ShareType.ADVICE,
                        getString(R.string.advice_share_pretext),
                        BitmapFactory.decodeResource(getResources(), R.drawable.kaishi_logo_white),
                        ApiGateway.getSelectedEndpoint().share + getString(R.string.article_share_url, item.getId()));
            }
        }
    }

    /**
     * Implemented by the host activity, which receives the share type, title text, image and URL
     * and shows its own share UI.
     */
    public interface OnFragmentInteractionShareListener {
        void onShareClicked(ShareType type, String title, Bitmap mainImage, String shareUrl);
    }

    /**
     * Logs the comment-attempt analytics event with Title set to ExpertAdvice, passing the same
     * name and properties for both arguments of the tracker call.
     */
    private void trackingReplyEvent(){
        HashMap<String,Object> propery = MPHashMap.buildHashMap(new MPEntry<>("Title", "ExpertAdvice"));
        KaishiApp.TrackerAllMixpanelEvent("Global: Comment",propery, "Global: Comment",propery);
    }

    /**
     * The matching success event, fired only when the server accepts a reply.
     */
    private void trackingReplyEventSuccess(){
        HashMap<String,Object> propery = MPHashMap.buildHashMap(new MPEntry<>("Title", "ExpertAdvice"));
        KaishiApp.TrackerAllMixpanelEvent("Global: Comment: Success",propery, "Global: Comment: Success",propery);
    }
}
