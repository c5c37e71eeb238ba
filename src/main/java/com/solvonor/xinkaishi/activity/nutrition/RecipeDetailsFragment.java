/*
 * Shows one recipe and its comment thread in a RecyclerView, and lets the user post top-level
 * comments or replies to a comment. newInstance puts the recipe in the arguments. onViewCreated
 * reads them, shows a header row built from the recipe, wires the title bar, pull-to-refresh and
 * reply button, and then loads comments. Each successful load replaces the list with a fresh
 * header plus the server's comments. onTopicReplyClicked and onCommentReplyClicked swap the reply
 * button's listener between the top-level handler and a per-parent handler. Every enqueued call is
 * kept in callsList so onDestroyView can cancel it, and the host activity must implement
 * OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2Extras;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.TutorialUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.BaseLightShape;

public class RecipeDetailsFragment extends Fragment {

    private static final String TAG = RecipeDetailsFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyView mEmptyView;
    private TitleBar mTitleBar;
    /**
     * Row 0 is the recipe header, a ModuleComment built from mRecipe, and comments follow it. This
     * holds both after the first add in onViewCreated and after each replaceAll in loadComments,
     * and showTooltips relies on it.
     */
    private RecipeDetailsRecyclerAdapter mAdapter;
    /**
     * Set from the host context in onAttach and cleared in onDetach. The adapter gets the value it
     * had at setUp time.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Each comment fetch and comment post is appended here and never removed, so onDestroyView can
     * cancel all of them at once.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Starts as an empty Recipe so its getters can be called before the arguments are read.
     * loadComments later writes fresh counts and liked state into this same object before
     * rebuilding the header from it.
     */
    private Recipe mRecipe = new Recipe();
    /**
     * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads them.
     */
    private static final String KEY_RECIPE = "key_recipe";
    private static final String KEY_IS_SAVED = "key_is_saved";

    /**
     * Stays false until onViewCreated reads the argument. Once the adapter exists, isSaved()
     * reports the adapter's value instead of this field.
     */
    private boolean isSaved;
    private ProgressDialog mProgressDialog;
    private ProgressBar mSpinner;
    private EditText mReplyEdit;
    private TextView mReplyButton;
    private View mContainer;
    /**
     * Default handler for posting a top-level comment. It is kept in a field so that
     * onTopicReplyClicked and a successful reply to a comment can put it back on the button.
     */
    private View.OnClickListener mReplyToHeadClickListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so any state must
     * travel in the arguments set by newInstance.
     */
    public RecipeDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The recipe goes in as a Serializable, so Recipe must be serializable. The flag is stored
     * beside it and both are read back in onViewCreated.
     */
    public static RecipeDetailsFragment newInstance(Recipe recipe, boolean isSaved) {
        RecipeDetailsFragment fragment = new RecipeDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECIPE, recipe);
        args.putBoolean(KEY_IS_SAVED, isSaved);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // ADJUST_RESIZE makes the host activity's window shrink above the soft keyboard instead of
        // being covered by it. It applies to the whole activity, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Must run first, because every later step dereferences the view fields it fills.
        findViews(rootView);

        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mTitleBar.setRightSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch the share chooser
                launchSharePopup();
            }
        });


        // Without arguments, mRecipe stays the empty default and isSaved stays false.
        if (getArguments() != null) {
            mRecipe = (Recipe) getArguments().getSerializable(KEY_RECIPE);
            isSaved = getArguments().getBoolean(KEY_IS_SAVED, false);
        }

        // getSerializable can return null, and this fallback keeps the later getCategory,
        // getRecipeId and getRecipeName calls from throwing.
        if (mRecipe == null) {
            mRecipe = new Recipe();
        }

        mTitleBar.setCenterText(mRecipe.getCategory());

        // The refresh spinner cycles through these five colours.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });

        // The header is added before any network result arrives, so the recipe is visible at once.
        // loadComments later replaces the whole list.
        mAdapter = new RecipeDetailsRecyclerAdapter(getContext());
        mAdapter.setUp(this, mRecipe, isSaved, mListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), 0));
        mRecyclerView.setAdapter(mAdapter);
        // add the recipe header to the list
        mAdapter.add(new ModuleComment(mRecipe));

        // One dialog is reused for every upload. Its dismiss listener re-enables the reply button,
        // so any path that dismisses it also unlocks the button.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.uploading_comment));
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // re-enable the reply button when the progress dialog gets dismissed
                mReplyButton.setEnabled(true);
            }
        });

        mReplyToHeadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The attempt event is sent before the empty check, so tapping with an empty box
                // is still tracked.
                trackingReplyEvent();

                // The text is trimmed, so input that is only whitespace sends nothing and leaves
                // the button enabled.
                String content = mReplyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {

                    // Disabled while the request is in flight to block a double submit. The
                    // success path, the HTTP-error path and the failure path each turn it back on.
                    mReplyButton.setEnabled(false);

                    // No parent id is set here; that is what separates a top-level comment from
                    // the reply built in onCommentReplyClicked.
                    final ModuleComment newComment = new ModuleComment()
                            .setContent(content)
                            .setUserInfo(Global.getMe().getUserInfo());

                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }

                    // The comment is serialized to JSON with Gson and sent as the raw request body
                    // for this recipe's id.
                    Call<ModuleComment> addRecipeCommentCall = KaishiApp.getApiService().addRecipeComment(mRecipe.getRecipeId(), RequestBody.create(MediaType.parse("octet/stream"), new Gson().toJson(newComment)));
                    addRecipeCommentCall.enqueue(new Callback<ModuleComment>() {
                        @Override
                        public void onResponse(Call<ModuleComment> call, Response<ModuleComment> response) {
                            if (response.isSuccessful()) {

                                // Mixpanel Report
                                trackingReplyEventSuccess();

                                // Re-enabled even when the fragment has lost its activity and the
                                // UI updates below are skipped.
                                mReplyButton.setEnabled(true);

                                // add the result to the list
                                if (getActivity() != null) {
                                    // dismiss the dialog
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        // Everything in the getActivity() != null block is skipped
                                        // once the fragment is detached, because the keyboard is
                                        // hidden through the activity's system service.
                                        mProgressDialog.dismiss();
                                    }

                                    // Hide soft keyboard
                                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 0);

                                    // empty the comment text
                                    mReplyEdit.setText("");

                                    // clear the focus from the edittext
                                    mReplyEdit.clearFocus();
                                    // add the reply to the head
                                    mAdapter.addSilently(response.body());
                                    // The comment count shown by the adapter goes up by one. The
                                    // list then scrolls to getCount() - 1: with a header and three
                                    // comments that is index 3.
                                    mAdapter.incrementCommentCount();

                                    // scroll to the bottom of the list
                                    mRecyclerView.smoothScrollToPosition(mAdapter.getCount() - 1);

                                }
                            } else {
                                // Dismissing the dialog also re-enables the button through the
                                // dismiss listener; the explicit setEnabled covers the case where
                                // the dialog was not showing.
                                hiddenProgressbar();
                                mReplyButton.setEnabled(true);
                                try {
                                    // A PermissionDenied code, compared ignoring case, picks the
                                    // permission message. Any other code, a null error body or a
                                    // body that is not JSON (which lands in the catch) gets the
                                    // generic reply error.
                                    String errorcode = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode();
                                    if ("PermissionDenied".equalsIgnoreCase(errorcode)) {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_reply_permission_denied);
                                    } else {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_thread);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_thread);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ModuleComment> call, Throwable t) {
                            // Handles both network errors and cancelled calls with the same
                            // cleanup and error report.
                            hiddenProgressbar();
                            mReplyButton.setEnabled(true);
                            ApiGateway.handleFailure(getActivity(), t, R.string.error_replying_to_thread);
                        }
                    });
                    // Kept so that onDestroyView can cancel it.
                    callsList.add(addRecipeCommentCall);

                }

            }
        };

        // The top-level handler stays on the button until onCommentReplyClicked replaces it.
        mReplyButton.setOnClickListener(mReplyToHeadClickListener);

        // First fetch; pull-to-refresh calls the same method again.
        loadComments();

        // Runs each time the view is created, keyed by the recipe's name.
        KaishiApp.trackUserDomain.trackRecipe(mRecipe.getRecipeName());

    }

    /**
     * The casts assume the layout declares these ids with these view types; a mismatch throws
     * ClassCastException here.
     */
    private void findViews(View rootView) {
        mTitleBar = (TitleBar) rootView.findViewById(R.id.layout_header);
        mEmptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        mContainer = rootView.findViewById(R.id.recipe_details_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.recipe_swipe_layout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recipe_recycler_view);
        mReplyEdit = (EditText) rootView.findViewById(R.id.recipe_reply_edit);
        mReplyButton = (TextView) rootView.findViewById(R.id.recipe_reply_button);
        mSpinner = (ProgressBar) rootView.findViewById(R.id.recipe_spinner);
    }

    // HIDDEN PROGRESSBAR
    private void hiddenProgressbar() {
        // Dismisses only a dialog that is showing. The dismiss listener then re-enables the reply
        // button.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Fetches the recipe's comments, counts and liked state, then rebuilds the whole list. Items
     * added locally since the last fetch are replaced by the server's copy.
     */
    private void loadComments() {
        Call<DashboardItemV2Extras> getRecipeCommentsCall = KaishiApp.getApiService().getRecipeComments(mRecipe.getRecipeId());
        getRecipeCommentsCall.enqueue(new Callback<DashboardItemV2Extras>() {
            @Override
            public void onResponse(Call<DashboardItemV2Extras> call, Response<DashboardItemV2Extras> response) {
                // These reset on any response, success or HTTP error. An HTTP error therefore
                // leaves the previous list visible and is only reported through handleError.
                mSwipeRefreshLayout.setRefreshing(false);
                mSpinner.setVisibility(View.GONE);
                showEmptyView(false);
                if (response.isSuccessful()) {
                    DashboardItemV2Extras result = response.body();
                    // copy over the new info
                    mRecipe.setCommentsCount(result.getCommentsCount());
                    // The fields are copied into mRecipe before the header is rebuilt, so the new
                    // header row carries the fresh counts and flags.
                    mRecipe.setCommented(result.isCommented());
                    mRecipe.setComments(result.getComments());
                    mRecipe.setLiked(result.isLiked());
                    mRecipe.setLikesCount(result.getLikesCount());
                    // populate the list
                    ArrayList<ModuleComment> moduleCommentArrayList = new ArrayList<>();
                    moduleCommentArrayList.add(new ModuleComment(mRecipe));
                    // addAll throws on a null collection, so this assumes the server always
                    // returns a comments list.
                    moduleCommentArrayList.addAll(result.getComments());
                    // Swaps the entire content, so row 0 is the new header built from the updated
                    // mRecipe.
                    mAdapter.replaceAll(moduleCommentArrayList);
                    // show the tooltips, once the list has laid out the header row they point at
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            showTooltips();
                        }
                    });
                } else {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_comments);
                }

            }

            @Override
            public void onFailure(Call<DashboardItemV2Extras> call, Throwable t) {
                // Calls cancelled by onDestroyView skip all view updates, since the views may
                // already be gone. Any other failure shows the empty view in place of the list.
                if (!call.isCanceled()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSpinner.setVisibility(View.GONE);
                    showEmptyView(true);
                }
            }
        });
        callsList.add(getRecipeCommentsCall);
    }

    /**
     * Exactly one of the empty view and the list is visible after each call.
     */
    private void showEmptyView(boolean show) {
        Util.displayView(mEmptyView, show);
        Util.displayView(mRecyclerView, !show);
    }

    /**
     * Undoes onCommentReplyClicked: the top-level handler and the default hint come back, and the
     * keyboard opens on the reply box.
     */
    public void onTopicReplyClicked() {
        Util.showKeyboard(getContext());
        mReplyButton.setOnClickListener(mReplyToHeadClickListener);
        mReplyEdit.setHint(R.string.add_comments);
        mReplyEdit.requestFocus();
    }

    /**
     * Installs a handler that captures parentComment. It stays on the button until a reply
     * succeeds or onTopicReplyClicked runs. After a failed post it remains, so the user can retry
     * the same reply.
     */
    public void onCommentReplyClicked(final ModuleComment parentComment) {
        Util.showKeyboard(getContext());
        mReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                trackingReplyEvent();

                String content = mReplyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {

                    mReplyButton.setEnabled(false);

                    // setParentId links the new reply to the comment being answered.
                    final ModuleComment newComment = new ModuleComment()
                            .setContent(content)
                            .setParentId(parentComment.getId())
                            .setUserInfo(Global.getMe().getUserInfo());

                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }

                    Call<ModuleComment> addRecipeCommentCall = KaishiApp.getApiService().addRecipeComment(mRecipe.getRecipeId(), RequestBody.create(MediaType.parse("octet/stream"), new Gson().toJson(newComment)));
                    addRecipeCommentCall.enqueue(new Callback<ModuleComment>() {
                        @Override
                        public void onResponse(Call<ModuleComment> call, Response<ModuleComment> response) {
                            if (response.isSuccessful()) {

                                // Mixpanel Report
                                trackingReplyEventSuccess();

                                mReplyButton.setEnabled(true);

                                if (getActivity() != null) {

                                    // dismiss the dialog
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }

                                    // Hide soft keyboard
                                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 0);

                                    // empty the comment text
                                    mReplyEdit.setText("");

                                    // clear the focus from the edittext
                                    mReplyEdit.clearFocus();


                                    // add the reply to its parent
                                    final ModuleComment existingParentComment = mAdapter.getItem(mAdapter.getIndexOf(parentComment));
                                    // The parent is found through the adapter's index of the
                                    // captured comment. The reply goes into its replies list, not
                                    // into the adapter as its own row, so the whole list is
                                    // redrawn.
                                    existingParentComment.getReplies().add(response.body());
                                    mAdapter.notifyDataSetChanged();


                                    // change the listeners on the button
                                    mReplyButton.setOnClickListener(mReplyToHeadClickListener);
                                    // change the comment hint
                                    mReplyEdit.setHint(R.string.add_comments);

                                    // increment the comment count
                                    mAdapter.incrementCommentCount();
                                }
                            } else {
                                hiddenProgressbar();
                                mReplyButton.setEnabled(true);
                                try {
                                    String errorcode = new Gson().fromJson(response.errorBody().string(), KaishiApiError.class).getErrorCode();
                                    if ("PermissionDenied".equalsIgnoreCase(errorcode)) {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_reply_permission_denied);
                                    } else {
                                        ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_comment);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_replying_to_comment);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ModuleComment> call, Throwable t) {
                            hiddenProgressbar();
                            mReplyButton.setEnabled(true);
                            ApiGateway.handleFailure(getActivity(), t, R.string.error_replying_to_comment);
                        }
                    });
                    callsList.add(addRecipeCommentCall);

                }
            }
        });
        // The hint names the user being answered; a nickname Ann shows as "@Ann".
        mReplyEdit.setHint("@" + parentComment.getUserInfo().getNickname());
        mReplyEdit.requestFocus();
    }

    /**
     * Removes a top-level comment from the adapter. decrementCommentCount receives the number of
     * replies the deleted comment held.
     */
    public void onCommentDeleted(ModuleComment deletedComment) {
        // remove the comment
        mAdapter.removeSilently(deletedComment);
        // decrement the comment count
        mAdapter.decrementCommentCount(deletedComment.getReplies().size());
    }

    /**
     * Scans the list for the row whose id equals the reply's parentId and removes the reply from
     * that row's replies. List.remove depends on ModuleComment's equals. If no row matches,
     * nothing is removed, but the count call still runs.
     */
    public void onReplyDeleted(ModuleComment deletedComment) {
        // remove the comment from its parent
        for (ModuleComment comment : mAdapter.getItems()) {
            if (comment.getId().equals(deletedComment.getParentId())) {
                // remove the comment
                comment.getReplies().remove(deletedComment);
                break;
            }
        }
        // decrement the comment count
        mAdapter.decrementCommentCount(deletedComment.getReplies().size());
    }

    private void launchSharePopup() {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("recipeId", mRecipe.getRecipeId());
        extras.put("name", mRecipe.getRecipeName());
        // The share event is tracked first, whichever share path follows.
        KaishiApp.getEventTracker().trackEvent("recipeShare", extras);
        // launch the share process
        if (KaishiApp.shouldOnlyShareOrganic()) {
            // On the organic path the text is the pretext, a blank line, the selected endpoint's
            // share base, the formatted recipe path and a trailing space, shown in a system
            // chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recipe_share_pretext) +
                "\n\n" +
                ApiGateway.getSelectedEndpoint().share +
                getString(R.string.recipe_share_url, mRecipe.getRecipeId()) +
                " ");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
        } else if (mListener != null) {
            // Otherwise the host builds the share itself from the same URL plus the recipe's name,
            // description and image. Nothing happens if no listener is attached.
            mListener.onShareClicked(ShareType.RECIPE,
                mRecipe.getRecipeName(),
                mRecipe.getRecipeDesc(),
                mRecipe.getImgUrl(),
                ApiGateway.getSelectedEndpoint().share + getString(R.string.recipe_share_url, mRecipe.getRecipeId()));
        }
    }

    /**
     * Before onViewCreated this returns the field, which is still false. Afterwards it returns the
     * adapter's flag, which started from the argument value.
     */
    public boolean isSaved() {
        return mAdapter != null ? mAdapter.isSaved() : this.isSaved;
    }

    /**
     * Cancelled calls still reach their onFailure. loadComments checks isCanceled there and leaves
     * the views alone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter.cancelCallback();
        }
        for (Call call : callsList) {
            call.cancel();
        }
    }

    /**
     * The host context must implement the interface. Any cast failure is rethrown as
     * ClassCastException carrying the context's description.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, share taps find a null listener and fall through the null check in
        // launchSharePopup.
        mListener = null;
    }

    /**
     * Host-activity callbacks. The adapter receives the instance through setUp in onViewCreated.
     */
    public interface OnFragmentInteractionListener {

        void onTopicReplyClicked();

        void onCommentReplyClicked(ModuleComment comment);

        void onShareClicked(ShareType type, String title, String description, String imgUrl, String url);

        void onCommentDeleted(ModuleComment comment);

        void onModuleUpdated(String type, int entityId, int likeCount, boolean isLiked);

        void onReplyDeleted(ModuleComment comment);
    }

    // --------------------------------------------------
    // Mixpanel Report
    // --------------------------------------------------
    private void trackingReplyEvent() {
        // Sent on every reply-button tap, before the content check. The same event name and map
        // are passed twice to TrackerAllMixpanelEvent.
        HashMap eventMap =
            MPHashMap.buildHashMap(new MPEntry<>("Title", "Recipe"));

        KaishiApp.TrackerAllMixpanelEvent(
            "Global: Comment",
            eventMap,
            "Global: Comment",
            eventMap);
    }

    /**
     * Sent only from the success branch of a comment or reply post.
     */
    private void trackingReplyEventSuccess() {
        HashMap eventMap =
            MPHashMap.buildHashMap(new MPEntry<>("Title", "Recipe"));

        KaishiApp.TrackerAllMixpanelEvent(
            "Global: Comment: Success",
            eventMap,
            "Global: Comment: Success",
            eventMap);
    }

    /**
     * Shows tooltips on the screen
     */
    private void showTooltips() {

        // The tutorial is requested only when no flag is stored under this class's simple name.
        // The flag is set right after the request, so later loads, such as pull-to-refresh, pass
        // false.
        TutorialUtil.show(getActivity(), !Global.hasShownTutorial(
            RecipeDetailsFragment.class.getSimpleName()),
            new TutorialUtil.GetHighLightListener() {
                @Override
                public HighLight getHighLight() {
                    // getChildAt(0) is the first visible row. That is the header holding the save
                    // button while the list is at the top, which is why loadComments defers this
                    // call with post.
                    View targetView = mRecyclerView.getChildAt(0).findViewById(R.id.recipe_save_button);
                    return new HighLight(getActivity()).addHighLight(targetView,
                        R.layout.tutorial_nutrition_recipe_detail,
                        new OnBottomPosCallback() {
                            @Override
                            public void getPosition(float rightMargin, float bottomMargin, RectF rectF,
                                                    HighLight.MarginInfo marginInfo) {
                                // keep the tooltip within the bound of the screen, always.
                                marginInfo.rightMargin = 0;
                                // The top margin is the highlighted rect's bottom plus offset
                                // minus 10dp. For example, top 200px, height 100px, offset 20px
                                // and 10dp = 30px at density 3 give 200 + 100 + 20 - 30 = 290.
                                marginInfo.topMargin = rectF.top + rectF.height() + offset -
                                    Util.getPixelFromDp(getActivity(), 10);
                            }
                        },
                        new BaseLightShape(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()),
                            0) {
                            @Override
                            protected void resetRectF4Shape(RectF viewPosInfoRectF, float dx, float dy) {
                                // reset the dimensions of the highlighted view here
                                viewPosInfoRectF.inset(dx, dy);
                            }

                            @Override
                            protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                                // draw a circle
                                Canvas canvas = new Canvas(bitmap);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setDither(true);
                                paint.setAntiAlias(true);
                                // A SOLID blur is applied only for a positive radius; otherwise
                                // the circle has a hard edge.
                                if (blurRadius > 0) {
                                    paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
                                }
                                RectF rect = viewPosInfo.rectF;
                                // The circle is centred on the highlighted rect with a radius of
                                // half its width plus 20dp. For example, a width of 120px and 20dp
                                // = 60px give a radius of 120px.
                                canvas.drawCircle(
                                    rect.left + rect.width() / 2.0f,
                                    rect.top + rect.height() / 2.0f,
                                    rect.width() / 2.0f + Util.getPixelFromDp(getActivity(), 20),
                                    paint);
                            }
                        })
                        .maskColor(ContextCompat.getColor(getContext(), R.color.black_transparent_75));
                }
            });
        // set saved tutorial
        Global.setShownTutorial(RecipeDetailsFragment.class.getSimpleName(), true);
    }
}
