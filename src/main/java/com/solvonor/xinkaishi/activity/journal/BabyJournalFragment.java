/*
 * Lists the user's journal entries in a paged, pull-to-refresh list and keeps a local list,
 * dataSet, in step with its adapter. getJournalEntries loads the first page of 20 and replaces
 * everything. The endless scroll listener then calls getMoreJournalEntries, which fetches from
 * mOffset and appends pages until one comes back empty. Local changes arrive through updateList
 * and removeJournal, and onItemDelete removes an entry locally while its delete request is still
 * in flight. After each change updateViews switches between the list and an empty state, and
 * navigation, sharing and media actions go to the host activity through
 * OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.activity.journal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.ScrollPanelRecyclerView;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.JournalEntryList;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BabyJournalFragment extends Fragment implements ItemActionListener {
    /**
     * Page size for every request. A full first page therefore makes the second request start at
     * offset 20.
     */
    private static final int JOURNAL_SIZE = 20;
    private ScrollPanelRecyclerView mListView;
    private ProgressBar mSpinner;
    private TextView mStartButton;
    private BabyJournalRecyclerAdapter mRecyclerAdapter;

    private View mBellyPrompt;
    private TextView mBellyPromptText;

    private View mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnFragmentInteractionListener mListener;
    private CircleImageView emptyViewBackground;
    private CircleImageView emptyViewImage;
    private TitleBar mTitleBar;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;

    private List<JournalEntry> dataSet = new ArrayList<>();
    /**
     * Holds only the most recently started fetch, first-page or next-page, because each request
     * overwrites it.
     */
    private Call<JournalEntryList> getJournalEntriesCall;
    /**
     * Holds only the last delete started; an earlier delete is no longer referenced once a new one
     * begins.
     */
    private Call<EmptyEntity> deleteEntryCall;

    /**
     * Index of the next entry to request, set to dataSet.size() after each successful load: 20
     * entries loaded gives offset 20, and one more full page gives 40.
     */
    private int mOffset;
    /**
     * Set when a next-page request returns an empty list. It stops onLoadMore from requesting
     * again until getJournalEntries clears it.
     */
    private boolean mNoMoreItems;

    public static BabyJournalFragment newInstance() {
        return new BabyJournalFragment();
    }

    public BabyJournalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_journal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        KaishiApp.trackUserDomain.trackJournalView(Global.getUserWrapper());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        // The adapter shares dataSet and the host listener and gets this fragment as its
        // ItemActionListener, which is how onItemDelete is reached.
        mRecyclerAdapter = new BabyJournalRecyclerAdapter(getActivity(), dataSet, mListener, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(mRecyclerAdapter);
        mListView.setOnPositionChangedListener(new ScrollPanelRecyclerView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(ScrollPanelRecyclerView listView, int position, View scrollBarPanel) {
                int index = position;
                if (index >= mRecyclerAdapter.getItemCount()) {
                    index = mRecyclerAdapter.getItemCount() - 1;
                }
            }
        });
        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // The scroll listener can call onLoadMore again after the end has been reached,
                // and this flag turns those calls into no-ops.
                if (!mNoMoreItems) {
                    getMoreJournalEntries();
                }
            }
        };
        mListView.addOnScrollListener(mEndlessScrollListener);
        // Initial load. The same method serves pull-to-refresh through refresh.
        getJournalEntries();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The share button starts hidden, and updateViews shows it only once a non-empty list
        // arrives.
        mTitleBar.getRightImageView2().setVisibility(View.INVISIBLE);
        mTitleBar.getRightImageView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("contentType", JournalEntry.ContentType.all.name());
                KaishiApp.getEventTracker().trackEvent("babyJournalShareEntry", props);
                // Organic sharing opens a plain-text ACTION_SEND chooser with the pretext, a blank
                // line and a link made from the selected endpoint's share base plus the user's id.
                // Otherwise the same pretext and link, together with the white logo bitmap, go to
                // the listener, and the call is skipped while the fragment is detached.
                if (KaishiApp.shouldOnlyShareOrganic()) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.journal_share_pretext) + "\n\n" +
                            ApiGateway.getSelectedEndpoint().share + getString(R.string.journals_share_url, Global.getMe().getId()) + " ");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
                } else {
                    if (null != mListener) {
                        mListener.onShareClicked(ShareType.JOURNAL, getString(R.string.journal_share_pretext), BitmapFactory.decodeResource(getResources(),
                                R.drawable.kaishi_logo_white), ApiGateway.getSelectedEndpoint().share + getString(R.string.journals_share_url, Global.getMe().getId()));
                    }
                }
            }
        });
        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onNewJournalClicked();
                }
            }
        });
        mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onNewJournalClicked();
                }
            }
        });
        SpannableString spannableString = new SpannableString(getString(R.string.belly_photo_prompt));
        // Colors the characters at indexes 5 to 7 of the prompt with the default theme color (end
        // index 8 is exclusive). setSpan throws if the string is shorter than 8 characters.
        spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getDefault(getActivity())), 5, 8,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mBellyPromptText.setText(spannableString);
        mBellyPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo screen is started through the activity, so the result for request code
                // 104 is delivered to the activity's onActivityResult rather than to this
                // fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(),
                                PhotoActivity.class).putExtra("title_extra",
                                getString(R.string.journal)),
                        104);
            }
        });
    }

    private void findViews(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.baby_journal_swipe_refresh);
        mListView = (ScrollPanelRecyclerView) view.findViewById(R.id.baby_journal_list);
        mSpinner = (ProgressBar) view.findViewById(R.id.baby_journal_spinner);
        mBellyPrompt = view.findViewById(R.id.baby_journal_belly_photo_prompt);
        mBellyPromptText = (TextView) view.findViewById(R.id.baby_journal_belly_photo_prompt_text);
        mEmptyView = view.findViewById(R.id.baby_journal_empty);
        mStartButton = (TextView) view.findViewById(R.id.baby_journal_start_button);
        emptyViewBackground = (CircleImageView) view.findViewById(R.id.empty_view_background);
        emptyViewImage = (CircleImageView) view.findViewById(R.id.empty_view_image);
        mTitleBar = (TitleBar) view.findViewById(R.id.layout_header);
    }

    private void getJournalEntries() {
        // Resets paging so that a refresh starts over from offset 0 and allows further pages
        // again.
        mNoMoreItems = false;
        mOffset = 0;
        getJournalEntriesCall = KaishiApp.getApiService().getJournalEntries(0, JOURNAL_SIZE);
        getJournalEntriesCall.enqueue(new Callback<JournalEntryList>() {
            @Override
            public void onResponse(Call<JournalEntryList> call, Response<JournalEntryList> response) {
                if (response.isSuccessful()) {
                    JournalEntryList journalEntries = response.body();
                    // The spinner and the refresh indicator are cleared on success, on an error
                    // response and on failure alike.
                    mSpinner.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (journalEntries != null) {
                        // updateViews runs on the new list before dataSet is swapped, so the empty
                        // state reflects the response.
                        updateViews(journalEntries.getJournalEntries());
                        // dataSet now refers to the response's own list, and later next-page loads
                        // append to that list.
                        dataSet = journalEntries.getJournalEntries();
                        // The belly photo prompt appears only for a pregnant user whose last belly
                        // picture predates the start of the current gestational week. It is hidden
                        // in every other case, including after a refresh.
                        if (Global.getMe().procreateStatus == ProcreateStatus.pregnant &&
                                journalEntries.getLastBellyPictureTime() < DateUtil.getStartTimeForCurrentGestationalWeek()) {
                            mBellyPrompt.setVisibility(View.VISIBLE);
                        } else {
                            mBellyPrompt.setVisibility(View.GONE);
                        }
                        mRecyclerAdapter.replaceAll(dataSet);
                        // The scroll listener is reset after a successful response with a body and
                        // on both error paths. A successful response with a null body leaves the
                        // listener, the list and the offset untouched.
                        mEndlessScrollListener.reset();
                        mOffset = dataSet.size();
                    }
                } else {
                    mSpinner.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mEndlessScrollListener.reset();
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_message_fetch_journals);
                }
            }

            @Override
            public void onFailure(Call<JournalEntryList> call, Throwable t) {
                mSpinner.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                mEndlessScrollListener.reset();
                ApiGateway.handleFailure(getActivity(), t, R.string.error_message_fetch_journals);
            }
        });
    }

    private void getMoreJournalEntries() {
        // Unlike the first-page load, this touches neither the spinner nor the scroll listener,
        // and it keeps the entries already in dataSet.
        getJournalEntriesCall = KaishiApp.getApiService().getJournalEntries(mOffset, JOURNAL_SIZE);
        getJournalEntriesCall.enqueue(new Callback<JournalEntryList>() {
            @Override
            public void onResponse(Call<JournalEntryList> call, Response<JournalEntryList> response) {
                if (response.isSuccessful()) {
                    JournalEntryList journalEntries = response.body();
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (journalEntries != null) {
                        // An empty page is the only signal that the end was reached; a short but
                        // non-empty page still allows another request.
                        if (journalEntries.getJournalEntries().isEmpty()) {
                            mNoMoreItems = true;
                        } else {
                            dataSet.addAll(journalEntries.getJournalEntries());
                            // The adapter receives only the new page.
                            mRecyclerAdapter.addAll(journalEntries.getJournalEntries());
                            mOffset = dataSet.size();
                        }
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.error_message_fetch_journals);
                }
            }

            @Override
            public void onFailure(Call<JournalEntryList> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                ApiGateway.handleFailure(getActivity(), t, R.string.error_message_fetch_journals);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener. Any failure of the cast is rethrown
            // as a ClassCastException that names the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels whichever fetch and delete requests were started last, since those are the only
        // ones still referenced.
        if (getJournalEntriesCall != null) {
            getJournalEntriesCall.cancel();
        }
        if (deleteEntryCall != null) {
            deleteEntryCall.cancel();
        }
        // Releases the empty-state images along with the view.
        emptyViewBackground.setImageBitmap(null);
        emptyViewImage.setImageBitmap(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the null checks in the click handlers skip the host after detach.
        mListener = null;
    }

    public void refresh() {
        getJournalEntries();
    }

    @Override
    public void onItemDelete(String itemId) {
        KaishiApp.TrackerAllMixpanelEvent("Journal: Delete","Journal: Delete");
        deleteEntryCall = KaishiApp.getApiService().deleteEntry(itemId);
        deleteEntryCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // The entry is removed locally right after the request is queued, without waiting for the
        // reply. A failed delete only shows a toast.
        removeJournal(itemId);
    }

    private void updateViews(List<JournalEntry> journalEntries) {
        // For an empty list, shows the empty view with tutorial images, disables pull-to-refresh
        // and hides share. Otherwise hides the empty view, releases those images and enables both
        // refresh and share.
        if (journalEntries.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            emptyViewBackground.setImageResource(R.drawable.background_heartbeat_tutorial);
            emptyViewImage.setImageResource(R.drawable.icon_tutorial_heartbeat_step7);
            mSwipeRefreshLayout.setEnabled(false);
            mTitleBar.getRightImageView2().setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            emptyViewBackground.setImageBitmap(null);
            emptyViewImage.setImageBitmap(null);
            mSwipeRefreshLayout.setEnabled(true);
            mTitleBar.getRightImageView2().setVisibility(View.VISIBLE);
        }
    }

    public interface OnFragmentInteractionListener {
        void onEditBabyClicked(Baby baby);

        void onEditClicked(JournalEntry entryId);

        void onImageClicked(ArrayList<String> imagesUrls, int position);

        void onHeartbeatClicked(String url, String duration);

        void onBellyImageClicked(String heartbeatDuration, String heartRate);

        void onVideoClicked(String url, boolean playSound);

        void onAudioClicked(long id, String title, String url, boolean autoPlay);

        void onNewJournalClicked();

        void onShareClicked(ShareType type, String message, Bitmap bitmap, String link);
    }

    /**
     * Redraws from the adapter's own data, then re-evaluates the empty state from dataSet.
     */
    public void updateList() {
        mRecyclerAdapter.notifyDataSetChanged();
        updateViews(dataSet);
    }

    public void updateList(JournalEntry journalEntry) {

        if (journalEntry == null)
            updateList();
        else {
            // Matching uses JournalEntry.equals. An entry that is not found counts as new and goes
            // to the top; a found entry is replaced at the same index, so its position does not
            // change.
            int index = dataSet.indexOf(journalEntry);
            if (index < 0) {
                dataSet.add(0, journalEntry);
                mRecyclerAdapter.replaceAll(dataSet);
            } else {
                dataSet.remove(index);
                dataSet.add(index, journalEntry);
                mRecyclerAdapter.replaceAll(dataSet);
            }
            updateViews(dataSet);
        }
    }

    public void removeJournal(String journalEntryId) {
        // Builds a filtered copy that keeps every entry whose id differs from journalEntryId.
        // getId is called on every entry, so each entry needs an id.
        List<JournalEntry> newdataSet = new ArrayList<>();
        for (int i = 0; i < dataSet.size(); i++) {
            if (!dataSet.get(i).getId().equals(journalEntryId))
                newdataSet.add(dataSet.get(i));
        }
        // The adapter is reloaded only when something was actually removed. The empty state is
        // re-evaluated either way, so removing the last entry shows the empty view.
        if (newdataSet.size() != dataSet.size()) {
            dataSet = newdataSet;
            mRecyclerAdapter.replaceAll(dataSet);
        }
        updateViews(dataSet);
    }
}
