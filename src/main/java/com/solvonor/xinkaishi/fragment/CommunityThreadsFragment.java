/*
 * Shows a paged, pull-to-refresh list of community threads for one category, narrowed by search
 * keywords and by the filter that the host supplies. A full load cancels every pending request,
 * sets the offset back to 0 and replaces the adapter's items. Scrolling near the end calls
 * getMoreCommunityThreads, which asks for the next SIZE threads from mOffset and appends them.
 * setupRequestQueries fills the location and due-date fields just before each request. onResume
 * applies any thread that MainActivity holds as deleted, added or updated. The host must implement
 * OnFragmentInteractionListener and also be a KaishiActivity and a MainActivity, because the code
 * casts it to each of these.
 */
package com.solvonor.xinkaishi.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.adapter.CommunityThreadsAdapter;
import com.solvonor.xinkaishi.bean.CommunityCategory;
import com.solvonor.xinkaishi.bean.CommunityCategoryAll;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.CommunityThreadsList;
import com.solvonor.xinkaishi.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;

import java.util.Iterator;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class CommunityThreadsFragment extends RoboFragment {

    /**
     * Used both for the creation arguments and for the saved state, so both are read the same way.
     */
    private static final String KEY_CATEGORY = "key_category";
    /**
     * Page size sent with every request, for the first page and for each later page.
     */
    private final static int SIZE = 20;

    @InjectView(R.id.community_threads_list) RecyclerView mThreadsList;
    @InjectView(R.id.community_threads_status) TextView mThreadsListStatus;
    @InjectView(R.id.community_threads_swipe_refresh) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Query parameters that setupRequestQueries sets again before each request; each is null when
     * the current filter does not use it.
     */
    private Double mLatitude;
    private Double mLongitude;
    private Long mDueDate;
    private String mKeywords;

    private CommunityThreadsAdapter mRecyclerAdapter;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;
    private OnFragmentInteractionListener mListener;

    /**
     * Default category; onViewCreated replaces it with the value stored in the arguments or the
     * saved state.
     */
    private CommunityCategory mCategory = new CommunityCategoryAll();
    /**
     * List handed to the adapter; updateThread walks this list directly when it changes comment
     * counts.
     */
    private List<CommunityThreadDetails> dataSet = Lists.newArrayList();

    /**
     * Callbacks of requests still in flight; a full reload cancels and clears them, and
     * onDestroyView cancels them.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();

    /**
     * Set when a later page comes back empty; it stops onLoadMore from asking again until a full
     * reload clears it.
     */
    private boolean mNoMoreItems;
    /**
     * Count of raw threads received so far, used as the offset of the next page; it is counted
     * before curation, so it can differ from the number of rows shown.
     */
    private int mOffset;

    public static CommunityThreadsFragment newInstance(CommunityCategory category) {
        CommunityThreadsFragment fragment = new CommunityThreadsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_threads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
            mCategory = (CommunityCategory) getArguments().getSerializable(KEY_CATEGORY);

        // The saved state is read after the arguments, so after recreation its category takes
        // precedence.
        if (savedInstanceState != null) {
            mCategory = (CommunityCategory) savedInstanceState.getSerializable(KEY_CATEGORY);
        }

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange,
                R.color.default_theme_green,
                R.color.default_theme_pink,
                R.color.default_theme_blue,
                R.color.default_theme_purple);

        // mListener is already set here because onAttach runs before onViewCreated.
        mRecyclerAdapter = new CommunityThreadsAdapter(dataSet, mListener);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mThreadsList.setLayoutManager(mLayoutManager);

        mThreadsList.setAdapter(mRecyclerAdapter);
        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll of the list hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mThreadsList.getWindowToken(), 0);
            }

            @Override
            public void onLoadMore() {
                // Once an empty page has arrived, further load-more triggers do nothing.
                if (!mNoMoreItems)
                    getMoreCommunityThreads();
            }
        };
        mThreadsList.addOnScrollListener(mEndlessScrollListener);

        // The search box belongs to the activity's layout; when it is present, its text seeds the
        // keywords so the first load matches what is already typed.
        EditText searchEdit = (EditText) getActivity().findViewById(R.id.community_search_edit);
        if (searchEdit != null) {
            mKeywords = searchEdit.getText().toString().trim();
        }
        getCommunityThreads();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        getCommunityThreads(mKeywords);
    }

    public void getCommunityThreads() {
        getCommunityThreads(mKeywords);
    }

    /**
     * Starts over from offset 0 and replaces the list. Requests still pending are cancelled first,
     * so no earlier page or list lands after this one.
     */
    public void getCommunityThreads(String keywords) {
        mKeywords = keywords;
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
        callbacksList.clear();
        mNoMoreItems = false;
        mOffset = 0;

        Callback<CommunityThreadsList> callback = new CancelableCallback<>(new Callback<CommunityThreadsList>() {
            @Override
            public void success(CommunityThreadsList communityThreadsList, Response response) {
                // Stops the pull-to-refresh spinner, whether or not a refresh started this load.
                mSwipeRefreshLayout.setRefreshing(false);
                List<CommunityThreadDetails> threadsList = communityThreadsList.getThreadsList();
                // An empty first page shows the "no threads" message and empties the list by
                // replacing it with the empty result.
                if (threadsList.isEmpty()) {
                    mThreadsListStatus.setText(R.string.no_threads_yet);
                    mThreadsListStatus.setVisibility(View.VISIBLE);

                    mRecyclerAdapter.replaceAll(threadsList);
                } else {
                    mThreadsListStatus.setVisibility(View.GONE);
                    // The offset advances by the raw count while the adapter gets the curated
                    // list; for example, 20 received and 18 kept still gives an offset of 20.
                    mOffset += threadsList.size();
                    mRecyclerAdapter.replaceAll(communityThreadsList.getCuratedThreadsList(getActivity(), mCategory));
                    // Resets the scroll listener so that scrolling through the new list can
                    // trigger load-more again.
                    mEndlessScrollListener.reset();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                mThreadsListStatus.setText(R.string.error_fetching_community_threads);
                mThreadsListStatus.setVisibility(View.VISIBLE);

                // The scroll listener is reset on failure too, so it does not stay stuck on the
                // failed load.
                mEndlessScrollListener.reset();
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_community_threads);
            }
        });

        // This must run before the API call, because it fills mLatitude, mLongitude and mDueDate
        // and turns empty keywords into null.
        setupRequestQueries();

        ((KaishiActivity) getActivity())
                .getApiService()
                .getCommunityThreads(mKeywords, mCategory.getId(), mLatitude, mLongitude, mDueDate, 0, SIZE, callback);

        callbacksList.add((CancelableCallback) callback);
    }

    /**
     * Appends the page that starts at mOffset; unlike a full reload, it cancels nothing already in
     * flight.
     */
    private void getMoreCommunityThreads() {
        Callback<CommunityThreadsList> callback = new CancelableCallback<>(new Callback<CommunityThreadsList>() {
            @Override
            public void success(CommunityThreadsList communityThreadsList, Response response) {
                mSwipeRefreshLayout.setRefreshing(false);
                List<CommunityThreadDetails> threadsList = communityThreadsList.getThreadsList();
                if (threadsList.isEmpty()) {
                    // An empty page ends paging until getCommunityThreads runs again.
                    mNoMoreItems = true;
                } else {
                    mOffset += threadsList.size();
                    mRecyclerAdapter.addAll(communityThreadsList.getCuratedThreadsList(getActivity(), mCategory));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                // On failure the list, the status text and mNoMoreItems stay as they were.
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_community_threads);
            }
        });

        setupRequestQueries();

        ((KaishiActivity) getActivity())
                .getApiService()
                .getCommunityThreads(mKeywords, mCategory.getId(), mLatitude, mLongitude, mDueDate, mOffset, SIZE, callback);

        callbacksList.add((CancelableCallback) callback);
    }

    private void setupRequestQueries(){
        // With no host attached, the filter falls back to ALL.
        CommunityFragment.Filter mFilter = mListener != null ? mListener.getCommunityFilter() : CommunityFragment.Filter.ALL;
        switch (mFilter){
            case NEAR_ME:
                Location location = null;
                // Either the fine or the coarse location permission allows reading the last fix
                // that the passive provider knows of; without either, location stays null.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                }

                if(location == null)
                    Log.d("COMMUNITY", "Request Threads getLastKnownLocation failed...");

                // When no fix is available, both coordinates are sent as null.
                mLatitude = location == null ? null : location.getLatitude();
                mLongitude = location == null ? null : location.getLongitude();
                mDueDate = null;

                break;
            case LIKE_ME:
                mLatitude = null;
                mLongitude = null;
                // The LIKE_ME filter sends the current user's due date and no coordinates.
                mDueDate = Global.getMe().getUserInfo().getDueDate();
                break;
            default:
                mLatitude = null;
                mLongitude = null;
                mDueDate = null;
                break;
        }

        // An empty keyword string becomes null, so the request gets null instead of "".
        if(Strings.isEmpty(mKeywords)) {
            mKeywords = null;
        }
    }

    /**
     * Removes the first item equal to the given thread and notifies the adapter. MainActivity's
     * pending deletion is cleared only when a match is found; a null thread matches nothing.
     */
    public void removeDeletedThread(CommunityThreadDetails thread) {
        Iterator<CommunityThreadDetails> iterator = mRecyclerAdapter.getItems().iterator();
        while(iterator.hasNext()) {
            CommunityThreadDetails item = iterator.next();
            if (item.equals(thread)){
                iterator.remove();
                mRecyclerAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).setLastDeletedThread(null);
                break;
            }
        }
    }

    public void addThread(CommunityThreadDetails thread) {
        // Adds the thread at the top only if it belongs to this category or the fragment shows all
        // categories, and then clears MainActivity's pending addition.
        if (thread != null && (thread.getThread().getCategoryId().equals(mCategory.getId()) || mCategory.equals(new CommunityCategoryAll()))) {
            ((MainActivity) getActivity()).setLastAddedThread(null);
            mRecyclerAdapter.add(0, thread);
        }
    }

    public void updateThread(CommunityThreadDetails thread) {
        // Only a thread that the adapter already holds is updated. Each item in dataSet with the
        // same thread id gets the new comment count, and the loop does not stop at the first
        // match.
        if (thread != null && (thread.getThread().getCategoryId().equals(mCategory.getId()) || mCategory.equals(new CommunityCategoryAll())) && mRecyclerAdapter.getItems().contains(thread)) {
            for (CommunityThreadDetails threadDetails : dataSet){
                if (threadDetails.getThread().getId().equals(thread.getThread().getId())) {
                    threadDetails.getThread().setCommentCount(thread.getThread().getCommentCount());
                    ((MainActivity) getActivity()).setLastUpdatedThread(null);
                    mRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("SearchThreadsFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Only the category is saved; the list and the offset are not, so onViewCreated loads
        // everything again after recreation.
        outState.putSerializable(KEY_CATEGORY, mCategory);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the changes that MainActivity recorded while this list was out of view, in the
        // order delete, add, update.
        removeDeletedThread(((MainActivity) getActivity()).getLastDeletedThread());
        addThread(((MainActivity) getActivity()).getLastAddedThread());
        updateThread(((MainActivity) getActivity()).getLastUpdatedThread());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // that names the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, setupRequestQueries uses the ALL filter because mListener is null.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the pending callbacks so that late responses do not touch views that have been
        // destroyed; the list of callbacks is kept.
        for (CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

    /**
     * Implemented by the host activity: it supplies the active filter, and the adapter gets it so
     * that it can report thread clicks.
     */
    public interface OnFragmentInteractionListener {
        CommunityFragment.Filter getCommunityFilter();
        void onThreadClicked(CommunityThreadDetails threadDetails);
    }
}
