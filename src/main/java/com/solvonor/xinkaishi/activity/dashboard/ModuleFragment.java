/*
 * Shows one dashboard item's discussion thread and lets the user add comments or reply to a chosen
 * comment. Arguments packed by newInstance are read in onViewCreated, which wires up the views,
 * the adapter and the default reply handler, then starts the first load; pull-to-refresh runs
 * loadComments again. The reply button's listener switches between the top-level handler and a
 * per-parent handler that onCommentReplyClicked installs. Every enqueued request is kept in
 * callsList so that onDestroyView can cancel it. Changes to the comment count go to the adapter
 * and are reported to the host through mDashboardListener.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2Extras;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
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

public class ModuleFragment extends Fragment {
	/**
	 * Argument keys that newInstance writes and onViewCreated reads back.
	 */
	private static final String KEY_CONTENT_TYPE = "key_content_type";
	private static final String KEY_ITEM = "key_item";
	private static final String KEY_PERM_REC = "key_perm_record";

	/**
	 * Item whose thread is shown. After onViewCreated it is never null, and its id addresses every
	 * comment request.
	 */
	private DashboardItemV2 item;
	private DashboardPermanentRecord permRecord;
	/**
	 * Passed unchanged as the first argument of both comment API calls. It stays null when the
	 * arguments lack KEY_ITEM.
	 */
	private String contentType;
	/**
	 * Host activity, set in onAttach and cleared in onDetach. Each onModuleUpdated call checks it
	 * for null first.
	 */
	private OnFragmentInteractionListener mDashboardListener;

	private View mContainer;
	/**
	 * Handler for top-level comments, kept in a field so it can be put back after a reply to a
	 * comment succeeds or when onTopicReplyClicked runs.
	 */
	private View.OnClickListener mReplyToHeadClickListener;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	/**
	 * Position 0 always holds a header entry built from item, and the comments follow it.
	 */
	ModuleTextRecyclerAdapter mAdapter;
	private EditText mReplyEdit;
	private TextView mReplyButton;
	/**
	 * Shown while a comment uploads. Its dismiss listener turns the reply button back on.
	 */
	private ProgressDialog mProgressDialog;
	private ImageView vHeaderLeftImage;
	private TextView vHeaderMainTitle;
	private ProgressBar mSpinner;

	/**
	 * Arguments go into a Bundle via setArguments, so the framework can restore them when it
	 * recreates the fragment.
	 */
	public static ModuleFragment newInstance(DashboardItemV2 item,
			DashboardPermanentRecord permRecord, String contentType) {
		ModuleFragment fragment = new ModuleFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ITEM, item);
		bundle.putSerializable(KEY_PERM_REC, permRecord);
		bundle.putString(KEY_CONTENT_TYPE, contentType);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With adjust-resize the window shrinks to make room for the soft keyboard instead of
		// being covered by it.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return inflater.inflate(R.layout.fragment_module, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		findViews(v);

		// Arguments are read only when KEY_ITEM is present. Otherwise permRecord and contentType
		// keep their field values, which are null on a fresh instance.
		if (getArguments() != null && getArguments().containsKey(KEY_ITEM)) {
			item = (DashboardItemV2) getArguments().getSerializable(KEY_ITEM);
			permRecord = (DashboardPermanentRecord) getArguments()
					.getSerializable(KEY_PERM_REC);
			contentType = getArguments().getString(KEY_CONTENT_TYPE);
		}

		// A blank item stands in so that the later getId and getCategory calls on item do not
		// dereference null.
		if (item == null) {
			item = new DashboardItemV2();
		}

		vHeaderMainTitle.setText(R.string.dashboard);
		vHeaderLeftImage.setVisibility(View.VISIBLE);
		// The back arrow hides the keyboard before handing over to the activity's back handling.
		vHeaderLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.hideKeyboard(getActivity(), view);
				getActivity().onBackPressed();
			}
		});

		mSwipeRefreshLayout
				.setColorSchemeResources(R.color.default_theme_orange,
						R.color.default_theme_green,
						R.color.default_theme_pink,
						R.color.default_theme_blue,
						R.color.default_theme_purple);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadComments();
					}
				});

		mAdapter = new ModuleTextRecyclerAdapter();
		// mDashboardListener is already set here, because onAttach runs before onViewCreated.
		mAdapter.setUp(this, contentType, item, permRecord, mDashboardListener);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(
				getActivity(), 0));
		mRecyclerView.setAdapter(mAdapter);
		// The header entry is added at once so the item shows before any comments arrive.
		// loadComments later rebuilds the whole list, header included.
		mAdapter.add(new ModuleComment(item));

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.uploading_comment));
		mProgressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mReplyButton.setEnabled(true);
					}
				});

		// trackingReplyEvent fires before the empty check, so a tap on a blank or whitespace-only
		// box is still tracked even though nothing is posted.
		mReplyToHeadClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackingReplyEvent();
				String reply = mReplyEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(reply)) {
					// The button stays disabled until the request ends, which blocks duplicate
					// posts from repeated taps.
					mReplyButton.setEnabled(false);
					ModuleComment comment = new ModuleComment()
							.setContent(reply).setUserInfo(
									Global.getMe().getUserInfo());

					if (mProgressDialog != null)
						mProgressDialog.show();
					// The comment is serialized to JSON with Gson and sent as the request body
					// under the media type given here.
					Call<ModuleComment> addModuleCommentCall = KaishiApp
							.getApiService().addModuleComment(contentType,
									item.getId(),
									RequestBody.create(
											MediaType.parse("octet/stream"),
											new Gson().toJson(comment)));
					addModuleCommentCall
							.enqueue(new Callback<ModuleComment>() {
								@Override
								public void onResponse(
										Call<ModuleComment> call,
										Response<ModuleComment> response) {
									// On success the button is re-enabled first. The UI work that
									// follows runs only while an activity is attached, because it
									// needs one for the input method service.
									if (response.isSuccessful()) {
										trackingReplyEventSuccess();
										mReplyButton.setEnabled(true);
										if (getActivity() != null) {
											if (mProgressDialog != null
													&& mProgressDialog
															.isShowing())
												mProgressDialog.dismiss();
											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													mReplyEdit.getWindowToken(),
													0);
											mReplyEdit.setText("");
											mReplyEdit.clearFocus();
											// The returned comment is appended, and the list then
											// scrolls to index getCount() minus one.
											mAdapter.addSilently(response
													.body());
											mAdapter.incrementCommentCount();
											mRecyclerView
													.smoothScrollToPosition(mAdapter
															.getCount() - 1);
											if (mDashboardListener != null)
												mDashboardListener
														.onModuleUpdated();
										}
									} else {
										// The error body is parsed as KaishiApiError. An error
										// code equal to PermissionDenied in any letter case
										// selects the permission message, and any other code gets
										// the generic one.
										if (mProgressDialog != null
												&& mProgressDialog
														.isShowing())
											mProgressDialog.dismiss();
										mReplyButton.setEnabled(true);
										try {
											if ("PermissionDenied"
													.equalsIgnoreCase(new Gson()
															.fromJson(
																	response.errorBody()
																			.string(),
																	KaishiApiError.class)
															.getErrorCode()))
												ApiGateway
														.handleError(
																getActivity(),
																response.raw(),
																R.string.error_reply_permission_denied);
											else
												ApiGateway
														.handleError(
																getActivity(),
																response.raw(),
																R.string.error_replying_to_thread);
										} catch (Exception e) {
											ApiGateway
													.handleError(
															getActivity(),
															response.raw(),
															R.string.error_replying_to_thread);
										}
									}
								}

								// Transport failures close the dialog and re-enable the button
								// just as server errors do.
								@Override
								public void onFailure(Call<ModuleComment> call,
										Throwable t) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									mReplyButton.setEnabled(true);
									ApiGateway
											.handleFailure(getActivity(), t,
													R.string.error_replying_to_thread);
								}
							});
					// Recorded so that onDestroyView can cancel it.
					callsList.add(addModuleCommentCall);
				}
			}
		};
		mReplyButton.setOnClickListener(mReplyToHeadClickListener);

		loadComments();
	}

	/**
	 * Looks up every view the fragment touches. It must run before any of those fields are used.
	 */
	private void findViews(View v) {
		mContainer = v.findViewById(R.id.module_details_container);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.module_swipe_layout);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.module_recycler_view);
		mReplyEdit = (EditText) v.findViewById(R.id.module_reply_edit);
		mReplyButton = (TextView) v.findViewById(R.id.module_reply_button);
		vHeaderLeftImage = (ImageView) v.findViewById(R.id.header_left_image);
		vHeaderMainTitle = (TextView) v.findViewById(R.id.main_title);
		mSpinner = (ProgressBar) v.findViewById(R.id.module_spinner);
	}

	/**
	 * Sends the item's category under the key Title, passing the same event name and params for
	 * both argument pairs.
	 */
	private void trackingReplyEvent() {
		HashMap params = MPHashMap.buildHashMap(new MPEntry<>(
				"Title", item.getCategory()));
		KaishiApp.TrackerAllMixpanelEvent("Global: Comment", params,
				"Global: Comment", params);
	}

	private void trackingReplyEventSuccess() {
		HashMap params = MPHashMap.buildHashMap(new MPEntry<>(
				"Title", item.getCategory()));
		KaishiApp.TrackerAllMixpanelEvent("Global: Comment: Success", params,
				"Global: Comment: Success", params);
	}

	/**
	 * Every enqueued call, in the order it was made, kept for cancellation in onDestroyView.
	 */
	private List<Call> callsList = new ArrayList<>();

	/**
	 * Fetches the item's extras and comment list. On success the item takes the new extras and the
	 * adapter is refilled with a fresh header followed by the comments. For example, two returned
	 * comments give three entries.
	 */
	private void loadComments() {
		Call<DashboardItemV2Extras> getModuleCommentsCall = KaishiApp
				.getApiService().getModuleComments(contentType, item.getId());
		getModuleCommentsCall.enqueue(new Callback<DashboardItemV2Extras>() {
			@Override
			public void onResponse(Call<DashboardItemV2Extras> call,
					Response<DashboardItemV2Extras> response) {
				if (response.isSuccessful()) {
					DashboardItemV2Extras extras = response.body();
					// Both loading indicators are turned off on every outcome: success, HTTP error
					// and failure.
					mSwipeRefreshLayout.setRefreshing(false);
					mSpinner.setVisibility(View.GONE);

					// Update item extras
					item.updateExtras(extras);

					// Update adapter
					ArrayList<ModuleComment> moduleComments = new ArrayList<>();
					// The header is rebuilt after updateExtras, so it reflects the refreshed
					// extras rather than the old ones.
					moduleComments.add(new ModuleComment(item));
					moduleComments.addAll(extras.getComments());
					mAdapter.replaceAll(moduleComments);
				} else {
					mSwipeRefreshLayout.setRefreshing(false);
					mSpinner.setVisibility(View.GONE);
					ApiGateway.handleError(getActivity(), response.raw(),
							R.string.error_fetching_comments);
				}
			}

			@Override
			public void onFailure(Call<DashboardItemV2Extras> call, Throwable t) {
				mSwipeRefreshLayout.setRefreshing(false);
				mSpinner.setVisibility(View.GONE);
				ApiGateway.handleFailure(getActivity(), t,
						R.string.error_fetching_comments);
			}
		});
		callsList.add(getModuleCommentsCall);
	}

	/**
	 * Switches back to top-level mode: the default handler, the default hint and focus on the
	 * input box.
	 */
	public void onTopicReplyClicked() {
		Util.showKeyboard(getContext());
		mReplyButton.setOnClickListener(mReplyToHeadClickListener);
		mReplyEdit.setHint(R.string.add_comments);
		mReplyEdit.requestFocus();
	}

	/**
	 * Switches to reply mode for parentComment. The new handler posts with parentId set, and the
	 * hint shows @ followed by the parent's nickname. Only a successful post restores top-level
	 * mode, so after an error the next tap retries against the same parent.
	 */
	public void onCommentReplyClicked(final ModuleComment parentComment) {
		Util.showKeyboard(getContext());
		mReplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackingReplyEvent();
				String reply = mReplyEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(reply)) {
					mReplyButton.setEnabled(false);
					ModuleComment comment = new ModuleComment()
							.setContent(reply)
							.setParentId(parentComment.getId())
							.setUserInfo(Global.getMe().getUserInfo());

					if (mProgressDialog != null)
						mProgressDialog.show();
					Call<ModuleComment> addModuleCommentCall = KaishiApp
							.getApiService().addModuleComment(contentType,
									item.getId(),
									RequestBody.create(
											MediaType.parse("octet/stream"),
											new Gson().toJson(comment)));
					addModuleCommentCall
							.enqueue(new Callback<ModuleComment>() {
								@Override
								public void onResponse(
										Call<ModuleComment> call,
										Response<ModuleComment> response) {
									if (response.isSuccessful()) {
										trackingReplyEventSuccess();
										mReplyButton.setEnabled(true);
										if (getActivity() != null) {
											if (mProgressDialog != null
													&& mProgressDialog
															.isShowing())
												mProgressDialog.dismiss();
											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													mReplyEdit.getWindowToken(),
													0);
											mReplyEdit.setText("");
											mReplyEdit.clearFocus();
											// Looks up the adapter's entry at the index getIndexOf
											// gives for parentComment, adds the server's reply to
											// that entry's replies, and redraws the whole list.
											ModuleComment existingParentComment = mAdapter
													.getItem(mAdapter
															.getIndexOf(parentComment));
											existingParentComment.getReplies()
													.add(response.body());
											mAdapter.notifyDataSetChanged();
											// Ends reply mode, so the next send posts a top-level
											// comment again.
											mReplyButton
													.setOnClickListener(mReplyToHeadClickListener);
											mReplyEdit
													.setHint(R.string.add_comments);
											// Each successful reply adds one to the count, the
											// same as a top-level comment.
											mAdapter.incrementCommentCount();
											if (mDashboardListener != null)
												mDashboardListener
														.onModuleUpdated();
										}
									} else {
										if (mProgressDialog != null
												&& mProgressDialog
														.isShowing())
											mProgressDialog.dismiss();
										mReplyButton.setEnabled(true);
										try {
											if ("PermissionDenied"
													.equalsIgnoreCase(new Gson()
															.fromJson(
																	response.errorBody()
																			.string(),
																	KaishiApiError.class)
															.getErrorCode()))
												ApiGateway
														.handleError(
																getActivity(),
																response.raw(),
																R.string.error_reply_permission_denied);
											else
												ApiGateway
														.handleError(
																getActivity(),
																response.raw(),
																R.string.error_replying_to_comment);
										} catch (Exception e) {
											ApiGateway
													.handleError(
															getActivity(),
															response.raw(),
															R.string.error_replying_to_comment);
										}
									}
								}

								@Override
								public void onFailure(Call<ModuleComment> call,
										Throwable t) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									mReplyButton.setEnabled(true);
									ApiGateway
											.handleFailure(getActivity(), t,
													R.string.error_replying_to_comment);
								}
							});
					callsList.add(addModuleCommentCall);
				}
			}
		});
		mReplyEdit.setHint("@" + parentComment.getUserInfo().getNickname());
		mReplyEdit.requestFocus();
	}

	/**
	 * Removes the comment without a full refresh and passes the size of its replies list to
	 * decrementCommentCount.
	 */
	public void onCommentDeleted(ModuleComment comment) {
		mAdapter.removeSilently(comment);
		mAdapter.decrementCommentCount(comment.getReplies().size());
		if (mDashboardListener != null)
			mDashboardListener.onModuleUpdated();
	}

	/**
	 * Searches the top-level entries for the one whose id equals the reply's parentId, removes the
	 * reply from that entry's replies and stops at the first match. The count call below runs even
	 * when no parent is found.
	 */
	public void onReplyDeleted(ModuleComment reply) {
		for (ModuleComment comment : mAdapter.getItems()) {
			if (comment.getId().equals(reply.getParentId())) {
				comment.getReplies().remove(reply);
				break;
			}
		}
		// The argument is the size of the deleted reply's own replies list.
		mAdapter.decrementCommentCount(reply.getReplies().size());
		if (mDashboardListener != null)
			mDashboardListener.onModuleUpdated();
	}

	/**
	 * The host must implement OnFragmentInteractionListener. Any failed cast is rethrown as a
	 * ClassCastException naming the context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mDashboardListener = (OnFragmentInteractionListener) context;
		} catch (Exception e) {
			throw new ClassCastException(context.toString()
					+ " must implement DashboardFragment.OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that callbacks finishing after detach skip onModuleUpdated.
		mDashboardListener = null;
	}

	/**
	 * Marks navigation entry 1 as active on every resume. The cast requires the host to be a
	 * MainActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setNavActive(1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels every recorded call, including ones that have already finished, and then has the
		// adapter cancel its own callback.
		for (Call call : callsList) {
			call.cancel();
		}

		if (mAdapter != null)
			mAdapter.cancelCallback();
	}
}
