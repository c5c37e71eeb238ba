/*
 * Lists the signed-in user's journal entries, loading them from the API service in pages of
 * JOURNAL_SIZE and appending further pages as the list nears its end. The shown entries live in
 * dataSet, and each change is pushed to the adapter with replaceAll. mOffset counts the entries
 * fetched so far, and mNoMoreItems stops paging once a page comes back empty; a full reload resets
 * both. Taps on entries, the new-journal buttons and the belly photo prompt go out through
 * OnFragmentInteractionListener, which the host must implement. The host must also be a
 * KaishiActivity, because every request uses its API service.
 */
package com.solvonor.xinkaishi.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.JournalActivity;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.adapter.BabyJournalRecyclerAdapter;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.JournalEntryList;
import com.solvonor.xinkaishi.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.view.ScrollPanelRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class BabyJournalFragment extends RoboFragment implements ItemActionListener {

    /**
     * Number of entries asked for in each request, both for the first page and for every appended
     * page.
     */
    private static final int JOURNAL_SIZE = 20;

    @InjectView(R.id.baby_journal_swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.baby_journal_list)
    ScrollPanelRecyclerView mListView;
    @InjectView(R.id.baby_journal_empty)
    View mEmptyView;

    @InjectView(R.id.btnAddJournal)
    FloatingActionButton mNewJournalButton;

    @InjectView(R.id.main_title)
    TextView txtTitle;
    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.header_right_image)
    ImageView shareJournals;
    @InjectView(R.id.header_right_text)
    TextView updateButton;

    @InjectView(R.id.baby_journal_status)
    TextView mStatus;
    @InjectView(R.id.baby_journal_start_button)
    TextView mStartButton;

    @InjectView(R.id.baby_journal_belly_photo_prompt)
    View mBellyPrompt;
    @InjectView(R.id.baby_journal_belly_photo_prompt_text)
    TextView mBellyPromptText;

    private OnFragmentInteractionListener mListener;

    private BabyJournalRecyclerAdapter mRecyclerAdapter;

    /**
     * Entries currently shown. Each full load replaces this list with the first page's list; after
     * that it is grown or edited in place, and every change is copied to the adapter through
     * replaceAll.
     */
    private List<JournalEntry> dataSet = Lists.newArrayList();

    /**
     * Holds the most recent list request so that onDestroyView can cancel it. Each load overwrites
     * it with a new wrapper.
     */
    private CancelableCallback<JournalEntryList> callback;
    private CancelableCallback<EmptyEntity> deleteCallback;

    private EndlessRecyclerOnScrollListener mEndlessScrollListener;

    /**
     * Set when a page comes back empty and cleared on each full load. While it is set, reaching
     * the end of the list requests nothing more.
     */
    private boolean mNoMoreItems;
    /**
     * Offset for the next page request. It is set to dataSet's size after each successful load,
     * for example 20 after one full first page.
     */
    private int mOffset;

    public static BabyJournalFragment newInstance() {
        return new BabyJournalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_journal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green,
                R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        // The adapter receives the listener for item taps, and this fragment for deletions through
        // ItemActionListener. mListener is already set here because onAttach runs before the view
        // is created.
        mRecyclerAdapter = new BabyJournalRecyclerAdapter(getActivity(), dataSet, mListener, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(layoutManager);
        final long dueDate = Global.getMe().getUserInfo().getDueDate();
        final int postPregWeek = DateUtil.getWeeksBetween(dueDate, System.currentTimeMillis());
        // The panel label depends on whether the due date has passed. After it, the label is built
        // from the weeks between the due date and now. Before it, the label is the gestational age
        // taken one day (86,400,000 ms) ahead, minus one.
        mListView.setScrollBarPanel(System.currentTimeMillis() > dueDate ? "孕期后" + postPregWeek + "周" : (DateUtil.getGestationalAge(System.currentTimeMillis() + 86400000L) - 1) + "周");
        mListView.setAdapter(mRecyclerAdapter);

        mListView.setOnPositionChangedListener(new ScrollPanelRecyclerView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(ScrollPanelRecyclerView listView, int firstVisiblePosition, View sectionIndicator) {
                 // The first visible position is clamped to the last adapter index; for example,
                 // position 7 with 5 items reads item 4. That item's date then picks the label the
                 // same way as for the panel.
                 int currentPost = firstVisiblePosition < mRecyclerAdapter.getItemCount() ? firstVisiblePosition : mRecyclerAdapter.getItemCount() - 1;
                ((TextView) sectionIndicator.findViewById(R.id.section_indicator_text)).setText((mRecyclerAdapter.getItem(currentPost).getDate() > dueDate ? "孕期后" + postPregWeek + "周" : (DateUtil.getGestationalAge(mRecyclerAdapter.getItem(currentPost).getDate() + 86400000L) - 1) + "周"));
            }
        });


        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                // Once an empty page has set mNoMoreItems, load-more triggers are ignored until a
                // full reload clears the flag.
                if (!mNoMoreItems) {
                    getMoreJournalEntries();
                }
            }
        };
        mListView.addOnScrollListener(mEndlessScrollListener);
        // The first page is requested as soon as the view is set up. Pull-to-refresh repeats the
        // same full load.
        getJournalEntries();



        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        updateButton.setVisibility(View.GONE);
        txtTitle.setText(R.string.journal);

        shareJournals.setImageResource(R.drawable.icon_share);
        shareJournals.setVisibility(View.VISIBLE);
        shareJournals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the pretext, a blank line, then the share endpoint joined
                // with the journals path formatted with the user's id, and a trailing space.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.journal_share_pretext) + "\n\n" +
                        Global.getShareEndpoint() + getString(R.string.journals_share_url, Global.getMe().getId()) + " ");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
            }
        });

        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), v);
                getActivity().onBackPressed();
            }
        });


        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNewJournalClicked();
                }
            }
        });

        mNewJournalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNewJournalClicked();
                }
            }
        });

        final SpannableString spannableString = new SpannableString(getString(R.string.belly_photo_prompt));
        // Characters 5 to 8 of the prompt take the default theme color. The resource text must
        // therefore be at least 8 characters long, or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getDefault(getActivity())), 5, 8, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        mBellyPromptText.setText(spannableString);
        mBellyPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, this tap only asks for it, with request code 202,
                // through the host cast to JournalActivity. The camera opens on a later tap once
                // permission is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((JournalActivity) mListener, new String[] {Manifest.permission.CAMERA}, 202);
                } else {
                    final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no app can capture images, and then the
                    // tap does nothing.
                    if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File imageFile = null;
                        try {
                            imageFile = Util.createImageFile(getActivity());
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        // Continue only if the File was successfully created
                        if (imageFile != null) {
                            // EXTRA_OUTPUT makes the camera app write the photo to the new file.
                            // The file's path goes to the listener together with the intent, so
                            // the listener knows where the photo will be.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            if (mListener != null) {
                                mListener.onBellyPromptClicked(cameraIntent, imageFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        });

        // The empty view swallows every touch so that taps do not reach the views beneath it.
        mEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Consume all touch events
            }
        });

    }

      /**
       * Full reload: clears mNoMoreItems and mOffset, then asks for the first JOURNAL_SIZE entries
       * from offset 0. On success the response list becomes dataSet and the offset becomes its
       * size; a first page of 20 gives offset 20, so the next page starts at 20. Both success and
       * failure reset the endless-scroll listener so it can trigger load-more again. A null body
       * only stops the spinner and leaves the list as it was.
       */
      private void getJournalEntries() {

        callback = new CancelableCallback<>(new Callback<JournalEntryList>() {
            @Override
            public void success(JournalEntryList journalEntries, Response response) {
                mStatus.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                if ((journalEntries != null)) {
                    updateViews(journalEntries.getJournalEntries());
                    dataSet = journalEntries.getJournalEntries();
                    // The belly prompt is hidden when the last belly picture was taken at or after
                    // the start of the current gestational week, and shown otherwise.
                    mBellyPrompt.setVisibility(journalEntries.getLastBellyPictureTime() >= DateUtil.getStartTimeForCurrentGestationalWeek() ? View.GONE : View.VISIBLE);
                    mRecyclerAdapter.replaceAll(dataSet);
                    mEndlessScrollListener.reset();
                    mOffset = dataSet.size();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mStatus.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                mEndlessScrollListener.reset();
                ApiGateway.handleError(getActivity(), error, R.string.error_message_fetch_journals);

            }
        });

        mNoMoreItems = false;
        mOffset = 0;

        ((KaishiActivity)getActivity()).getApiService().getJournalEntries(0, JOURNAL_SIZE, callback);
    }

    /**
     * Appends the page that starts at mOffset. Continuing the example, a page of 7 after the first
     * 20 makes dataSet 27 entries long and sets the next offset to 27. An empty page sets
     * mNoMoreItems instead. A null body changes nothing, so a later scroll can ask again.
     */
    private void getMoreJournalEntries() {
         callback = new CancelableCallback<>(new Callback<JournalEntryList>() {
            @Override
             public void success(JournalEntryList journalEntries, Response response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if ((journalEntries != null)) {
                     if (journalEntries.getJournalEntries().isEmpty()) {
                        mNoMoreItems = true;
                   } else {
                         dataSet.addAll(journalEntries.getJournalEntries());
                        // The adapter is reloaded with the whole accumulated dataSet.
                        mRecyclerAdapter.replaceAll(dataSet);
                        mOffset = dataSet.size();
                    }
             }
            }

             @Override
             public void failure(RetrofitError error) {
                 mSwipeRefreshLayout.setRefreshing(false);
                 ApiGateway.handleError(getActivity(), error, R.string.error_message_fetch_journals);
            }
        });

         ((KaishiActivity)getActivity()).getApiService().getJournalEntries(mOffset, JOURNAL_SIZE, callback);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. A failed cast is rethrown as a
        // ClassCastException that names the context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // callback is set by the time the view is destroyed, because onViewCreated starts the
        // first load. deleteCallback stays null until an entry is deleted, which is why it is
        // checked.
        callback.cancel();
        if (deleteCallback != null) {
            deleteCallback.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that click handlers, which check mListener for null, stop calling into a
        // detached host.
        mListener = null;
    }

    /**
     * Callbacks to the host. This fragment calls the new-journal and belly-prompt methods itself;
     * the adapter is given the same listener.
     */
    public interface OnFragmentInteractionListener {
        void onEditClicked(JournalEntry header);

        void onEditBabyClicked(Baby baby);

        void onImageClicked(String imageUrl, String journalId, boolean autoPlay, boolean isOwner);

        void onBellyImageClicked(String journalId, String translucentColor);

        void onAudioClicked(String audioUrl, long durationMillis, String color, String journalId, boolean autoPlay);

        void onHeartbeatClicked(String elementValue, String translucentColor);

        void onVideoClicked(String videoUrl, String journalId, boolean autoPlay);

        void onNewJournalClicked();

        void onBellyPromptClicked(Intent cameraIntent, String imagePath);
    }

    /**
     * Public full reload, used by pull-to-refresh. It resets paging the same way the first load
     * does.
     */
    public void refresh() {
        getJournalEntries();
    }

    /**
     * The entry is removed from the list at once, without waiting for the server. Success does
     * nothing more, and failure only shows a toast, so the entry stays off the list until a reload
     * returns it.
     */
    @Override
    public void onItemDelete(String journalEntryId) {
        deleteCallback = new CancelableCallback<>(new Callback<EmptyEntity>() {
            @Override
            public void success(EmptyEntity emptyEntity, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });

        ((KaishiActivity) getActivity()).getApiService().deleteEntry(journalEntryId, deleteCallback);

        removeJournal(journalEntryId);
    }

    /**
     * With no entries, the empty view covers the list, the add button is hidden and
     * pull-to-refresh is disabled. A non-empty list reverses all three.
     */
    private void updateViews(List<JournalEntry> journalEntries) {
        if (journalEntries.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mNewJournalButton.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mNewJournalButton.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Redraws the adapter's current contents without handing it dataSet again, then syncs the
     * empty-state views.
     */
    public void updateList() {
        mRecyclerAdapter.notifyDataSetChanged();
        updateViews(dataSet);
    }

    /**
     * Applies one edited or new entry; a null entry only redraws. Matching uses JournalEntry
     * equality: an equal entry is replaced at its position, and one not found is inserted at the
     * top.
     */
    public void updateList(JournalEntry journalEntry) {
        if (journalEntry == null) {
            updateList();
        } else {
            if (dataSet.contains(journalEntry)) {
                dataSet.set(dataSet.indexOf(journalEntry), journalEntry);
                mRecyclerAdapter.replaceAll(dataSet);
            } else {
                dataSet.add(0, journalEntry);
                mRecyclerAdapter.replaceAll(dataSet);
            }

            updateViews(dataSet);
        }
    }

    /**
     * Finds the entry through a probe JournalEntry built from the id, using JournalEntry equality.
     * An id that is not in the list leaves dataSet unchanged, but the empty-state views are still
     * refreshed.
     */
    public void removeJournal(String journalEntryId) {
        int position =dataSet.indexOf(new JournalEntry(journalEntryId));
        if(position!=-1){
            dataSet.remove(position);
            mRecyclerAdapter.replaceAll(dataSet);
        }
        updateViews(dataSet);
    }
}
