/*
 * A FrameLayout that shows community threads for one category and optional keywords, in pages,
 * with pull-to-refresh and a category selector that hides and shows as the list scrolls. On
 * attach, the hosting context is bound as both listeners and setupTabs fetches categories, falling
 * back to the list cached in Global, then initCategoriesListView fills the selector and selects a
 * tab. loadData(category) picks the row layout and due date, then getCommunityThreads cancels
 * pending calls, resets paging and replaces the adapter content. The endless scroll listener calls
 * getMoreCommunityThreads, which appends from mOffset. Both loaders share mOffset, mNoMoreItems
 * and callsList. When the view becomes visible it applies deletes, adds and updates that
 * MainActivity has left pending.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.list;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.community.thread.main.CommunityFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryAlike;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryAll;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryList;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadsList;
import com.solvonor.xinkaishi.domain.CommunityDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityThreadsView extends FrameLayout {
    /**
     * Page size, sent as the limit of every thread request, first page and later ones alike.
     */
    private final static int SIZE = 20;

    /**
     * Starts as the "all" category; loadData compares the requested category against it to decide
     * whether a reload is needed.
     */
    private CommunityCategory mCategory = new CommunityCategoryAll();
    private String mKeywords;
    private RecyclerView mThreadsList;
    private TextView mThreadsListStatus;
    private EmptyView mEmptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set when a next-page request returns no threads; onLoadMore then does nothing until
     * getCommunityThreads resets it to false.
     */
    private boolean mNoMoreItems;
    /**
     * Count of server threads received so far, used as the offset of the next page; for example,
     * two full pages of 20 leave it at 40.
     */
    private int mOffset;
    /**
     * Sent only for the "alike" category when the current user has a due date above zero; null
     * otherwise, so the request carries no date.
     */
    private Long mDueDate;

    private CommunityThreadsAdapterV2 mRecyclerAdapter;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;
    private CommunityFragment.OnFragmentInteractionListener mCommunityFragmentListener;
    /**
     * Every thread request is kept here so onDetachedFromWindow can cancel all of them; a fresh
     * load cancels and clears the earlier ones.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Tracked apart from callsList so onDetachedFromWindow can cancel the category request too.
     */
    private Call<CommunityCategoryList> getCommunityCategoriesCall;

    public CategorySelector categorySelector;

    /**
     * Stays true until a first-page thread request succeeds; while it is true, every attach
     * refetches the categories.
     */
    private  boolean needRefresh = true;

    private OnThreadScrollListener mScrollListener;

    /**
     * Decides when a scroll event is far enough to toggle the category selector.
     */
    private DistanceCount count;

    public CommunityThreadsView(Context context) {
        this(context, null);
    }

    public CommunityThreadsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private CommunityDomain communityDomain = new CommunityDomain();

    public CommunityThreadsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_community_threads, this, true);
        findViews();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange
                , R.color.default_theme_green, R.color.default_theme_pink
                , R.color.default_theme_blue, R.color.default_theme_purple);

        // The context is cast to this class's OnFragmentInteractionListener, so a host that does
        // not implement it fails here with ClassCastException.
        mRecyclerAdapter = new CommunityThreadsAdapterV2(new ArrayList<CommunityThreadDetails>(), mCategory, (OnFragmentInteractionListener) getContext());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mThreadsList.setLayoutManager(mLayoutManager);
        mThreadsList.setAdapter(mRecyclerAdapter);

        // onLoadMore only fetches when the end has not been reached; onScrolled also dismisses any
        // open soft keyboard on every scroll event.
        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int vx, int vy) {
                super.onScrolled(recyclerView, vx, vy);
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(CommunityThreadsView.this.mThreadsList.getWindowToken(), 0);
            }

            @Override
            public void onLoadMore() {
                if (!mNoMoreItems) {
                    getMoreCommunityThreads();
                }
            }
        };

        mThreadsList.addOnScrollListener(mEndlessScrollListener);
        // Reports the estimated scroll offset and delta to mScrollListener, which is null before
        // attach and after detach, hence the check.
        mThreadsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int y = getScrollYDistance(recyclerView);
                if (mScrollListener != null) {
                    mScrollListener.onScroll(y, dy);
                }
            }
        });

        // Reads the initial keywords, trimmed, only when the inflated layout contains a
        // search_edit view.
        EditText searchEdit = (EditText) findViewById(R.id.search_edit);
        if (searchEdit != null) {
            mKeywords = searchEdit.getText().toString().trim();
        }

        // Pull-to-refresh reloads the first page with the keywords last used.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCommunityThreads();
            }
        });
        count = new DistanceCount(getContext());
    }

    public void setupTabs() {
        // Once a thread load has succeeded, later attaches keep the selector as it is and skip the
        // category request.
        if (needRefresh) {

            getCommunityCategoriesCall = KaishiApp.getApiService().getCommunityCategories();
            getCommunityCategoriesCall.enqueue(new Callback<CommunityCategoryList>() {
                @Override
                public void onResponse(Call<CommunityCategoryList> call, Response<CommunityCategoryList> response) {
                    if (response.isSuccessful()) {
                        if (getContext() != null) {
                            CommunityCategoryList communityCategoryList = response.body();
                            if (communityCategoryList != null && communityCategoryList.getCategoryList() != null) {
                                // The server list is wrapped with "all" first and "alike" last; a
                                // null body or null list leaves the selector untouched.
                                communityCategoryList.getCategoryList().add(0, new CommunityCategoryAll());
                                communityCategoryList.getCategoryList().add(new CommunityCategoryAlike());
                                initCategoriesListView(communityCategoryList.getCategoryList(), mCommunityFragmentListener);
                            }
                        }
                    } else {
                        // An unsuccessful response falls back to the categories cached in Global.
                        if (getContext() != null) {
                            initCategoriesListView(Global.getCommunityCategories(), mCommunityFragmentListener);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommunityCategoryList> call, Throwable t) {
                    // A call cancelled by onDetachedFromWindow does not initialise the selector.
                    if (!call.isCanceled()) {
                        initCategoriesListView(Global.getCommunityCategories(), mCommunityFragmentListener);
                    }
                }
            });
        }
    }

    private void findViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.community_threads_swipe_refresh);
        mThreadsList = (RecyclerView) findViewById(R.id.community_threads_list);
        mThreadsListStatus = (TextView) findViewById(R.id.community_threads_status);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        categorySelector = (CategorySelector) findViewById(R.id.community_category_selector);
    }

    public interface OnThreadScrollListener {
        void onScroll(int vy, int dy);
    }

    /**
     * Estimates the scroll offset by assuming every row is as tall as the first visible one:
     * position 3, height 200, top -50 gives 3*200 + 50 = 650. Returns 0 when that row has no view.
     */
    public int getScrollYDistance(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        if (firstVisiableChildView == null) {
            return 0;
        }
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    public void loadData(CommunityCategory category) {
        // Any non-null category whose name differs from this literal gets the normal row layout;
        // null or that name gets the "all" layout.
        if (category != null && !"热门精华".equals(category.getName())) {
            mRecyclerAdapter.setType(R.layout.listitem_community_thread_nomal);
        } else {
            mRecyclerAdapter.setType(R.layout.listitem_community_thread_all);
        }
        // The "alike" category is matched with equals against a fresh instance.
        if (category != null && new CommunityCategoryAlike().equals(category) && Global.getMe().getUserInfo().getDueDate() > 0) {
            mDueDate = Global.getMe().getUserInfo().getDueDate();
        } else {
            mDueDate = null;
        }
        // Reloads when the category changes, or when it is unchanged but nothing has been loaded
        // yet (offset still 0).
        if (!mCategory.equals(category)) {
            mCategory = category;
            getCommunityThreads();
        } else if (mOffset == 0) {
            getCommunityThreads();
        }
    }

    public void getCommunityThreads() {
        getCommunityThreads(mKeywords);
    }

    /**
     * Starts a fresh first-page load: pending thread calls are cancelled and forgotten, the end
     * flag is cleared and the offset returns to 0.
     */
    public void getCommunityThreads(String keywords) {
        mKeywords = keywords;
        for (Call call : callsList) {
            call.cancel();
        }
        callsList.clear();
        mNoMoreItems = false;
        mOffset = 0;
        // Empty keywords become null before they go into the request.
        setupRequestQueries();

        Call<CommunityThreadsList> getCommunityThreadsCall = KaishiApp.getApiService().getCommunityThreads(
                mKeywords, mCategory.getCategoryId(), null, null, mDueDate, 0, SIZE);
        getCommunityThreadsCall.enqueue(new Callback<CommunityThreadsList>() {
            @Override
            public void onResponse(Call<CommunityThreadsList> call, Response<CommunityThreadsList> response) {
                // Refresh spinner, status text and empty view are reset whatever the outcome.
                mSwipeRefreshLayout.setRefreshing(false);
                mThreadsListStatus.setVisibility(View.GONE);
                showEmptyView(false);
                if (response.isSuccessful()) {
                    // Only a successful first page clears needRefresh, which stops later attaches
                    // from refetching the categories.
                    needRefresh = false;
                    CommunityThreadsList communityThreadsList = response.body();
                    List<CommunityThreadDetails> threadsList = communityThreadsList.getThreadsList();
                    // On an empty result the adapter is still replaced with the returned list, so
                    // stale rows from an earlier load disappear.
                    if (communityThreadsList.isEmpty()) {
                        showEmptyView(true);
                        mRecyclerAdapter.replaceAll(threadsList);
                    } else {
                        // The offset grows by the raw thread count, not by the number of rows
                        // buildThreadList produces for display.
                        mOffset = mOffset + threadsList.size();
                        List<CommunityThreadDetails> threadList = communityDomain.buildThreadList(communityThreadsList, mCategory);
                        mRecyclerAdapter.replaceAll(threadList);
                        mEndlessScrollListener.reset();
                    }
                } else {
                    // The endless scroll listener is reset after every outcome except
                    // cancellation.
                    mEndlessScrollListener.reset();
                    ApiGateway.handleError(getContext(), response.raw(), R.string.error_fetching_community_threads);
                }
            }

            @Override
            public void onFailure(Call<CommunityThreadsList> call, Throwable t) {
                // A cancelled call leaves the UI alone, so a superseded request cannot overwrite a
                // newer one.
                if (!call.isCanceled()) {
                    mThreadsListStatus.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    showErrorView(true);
                    mEndlessScrollListener.reset();
                }
            }

        });
        callsList.add(getCommunityThreadsCall);
    }

    /**
     * Shows or hides the "no threads" message, with the list always in the opposite state.
     */
    private void showEmptyView(boolean toShow) {
        mEmptyView.setText(R.string.no_threads_with_keywords_yet);
        Util.displayView(mEmptyView, toShow);
        Util.displayView(mThreadsList, !toShow);
    }

    /**
     * Same toggle as showEmptyView but with the generic message; used when the first page fails.
     */
    private void showErrorView(boolean toShow) {
        mEmptyView.setText(R.string.empty_common_string);
        Util.displayView(mEmptyView, toShow);
        Util.displayView(mThreadsList, !toShow);
    }

    /**
     * Requests the page starting at mOffset, e.g. offset 20 with size 20 asks for threads 20 to
     * 39. Earlier calls are not cancelled; this one is added to callsList.
     */
    private void getMoreCommunityThreads() {
        setupRequestQueries();

        Call<CommunityThreadsList> getCommunityThreadsCall = KaishiApp.getApiService().getCommunityThreads(
                mKeywords, mCategory.getCategoryId(), null, null, mDueDate, mOffset, SIZE);
        getCommunityThreadsCall.enqueue(new Callback<CommunityThreadsList>() {
            @Override
            public void onResponse(Call<CommunityThreadsList> call, Response<CommunityThreadsList> response) {
                if (response.isSuccessful()) {
                    CommunityThreadsList communityThreadsList = response.body();
                    mSwipeRefreshLayout.setRefreshing(false);
                    List<CommunityThreadDetails> threadsList = communityThreadsList.getThreadsList();
                    // An empty page marks the end of the list until the next fresh load.
                    if (threadsList.isEmpty()) {
                        mNoMoreItems = true;
                    } else {
                        mOffset = mOffset + threadsList.size();
                        // Rows are appended from getCuratedThreadsList for the current category,
                        // while the offset counts the raw threads.
                        mRecyclerAdapter.addAll(communityThreadsList.getCuratedThreadsList(mCategory));
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mEndlessScrollListener.reset();
                    ApiGateway.handleError(getContext(), response.raw(), R.string.error_fetching_community_threads);
                }
            }

            @Override
            public void onFailure(Call<CommunityThreadsList> call, Throwable t) {
                // Unlike the first-page handler, the scroll listener is reset even when the call
                // was cancelled.
                mEndlessScrollListener.reset();
                if (!call.isCanceled()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ApiGateway.handleFailure(getContext(), t, R.string.error_fetching_community_threads);
                }
            }
        });
        callsList.add(getCommunityThreadsCall);
    }


    private void setupRequestQueries() {
        if (TextUtils.isEmpty(mKeywords)) mKeywords = null;
    }

    /**
     * Removes the first item equal to the given thread, redraws the whole list and clears the
     * pending delete in MainActivity; if nothing matches, the pending value is kept.
     */
    public void removeDeletedThread(CommunityThreadDetails thread) {
        for (Iterator<CommunityThreadDetails> itr = mRecyclerAdapter.getItems().iterator(); itr.hasNext(); ) {
            CommunityThreadDetails item = itr.next();
            if (item.equals(thread)) {
                itr.remove();
                mRecyclerAdapter.notifyDataSetChanged();
                ((MainActivity) getContext()).setLastDeletedThread(null);
                break;
            }
        }
    }

    /**
     * Inserts nothing directly: when the new thread is in the current category, or the view shows
     * "all", it clears the pending add and reloads the first page.
     */
    public void addThread(CommunityThreadDetails thread) {
        if (thread != null
                && (thread.getThread().getCategoryId().equals(mCategory.getCategoryId())
                || mCategory.equals(new CommunityCategoryAll()))) {
            ((MainActivity) getContext()).setLastAddedThread(null);
            getCommunityThreads();
        }
    }

    /**
     * Applies only when the thread is in the current category (or "all" is shown) and the adapter
     * holds an equal item; then each row with the same thread id gets the new comment count and
     * like detail and is redrawn.
     */
    public void updateThread(CommunityThreadDetails thread) {
        if (thread != null
                && (thread.getThread().getCategoryId().equals(mCategory.getCategoryId())
                || mCategory.equals(new CommunityCategoryAll()))
                && mRecyclerAdapter.getItems().contains(thread)) {
            int position = 0;
            for (CommunityThreadDetails threadDetails : mRecyclerAdapter.getDataSet()) {
                if (threadDetails.getThread().getId().equals(thread.getThread().getId())) {
                    threadDetails.getThread().setCommentCount(thread.getThread().getCommentCount());
                    threadDetails.likeDetail = thread.likeDetail;
                    ((MainActivity) getContext()).setLastUpdatedThread(null);
                    mRecyclerAdapter.notifyItemChanged(position);
                }
                position++;
            }
        }
    }

    /**
     * Stores the list in Global, restores the tab saved by onDetachedFromWindow and falls back to
     * "all" when that tab is no longer in the list.
     */
    public void initCategoriesListView(List<CommunityCategory> categoriesList, CommunityFragment.OnFragmentInteractionListener mListener) {
        if (categoriesList != null) {

            Global.setCommunityCategories(categoriesList);
            CommunityCategory currentTab = Global.getCommunityTabPosition();
            if (!categoriesList.contains(currentTab)) {
                currentTab = new CommunityCategoryAll();
            }
            categorySelector.init(categoriesList, mCommunityFragmentListener);
            categorySelector.select(currentTab);
        }
    }

    /**
     * Reselects the tab saved in Global.
     */
    public void newThreadPosted() {
        CommunityCategory currentTab = Global.getCommunityTabPosition();
        categorySelector.select(currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * The context must implement both OnFragmentInteractionListener and OnThreadScrollListener;
     * otherwise a ClassCastException naming the missing interface is thrown. Categories are then
     * fetched.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            mCommunityFragmentListener = (CommunityFragment.OnFragmentInteractionListener) getContext();
        } catch (Exception e) {
            throw new ClassCastException(getContext().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            mScrollListener = (OnThreadScrollListener) getContext();
        } catch (Exception e) {
            throw new ClassCastException(getContext().toString()
                    + " must implement OnThreadScrollListener");
        }
        setupTabs();
    }

    /**
     * Saves the current category for the next initCategoriesListView, cancels every request and
     * drops both listeners.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Global.setCommunityTabPosition(getCategory());
        if (getCommunityCategoriesCall != null) {
            getCommunityCategoriesCall.cancel();
        }
        for (Call call : callsList) {
            call.cancel();
        }
        mCommunityFragmentListener = null;
        mScrollListener = null;
    }

    /**
     * Only when DistanceCount allows it: scrolling down past the selector's height hides it,
     * scrolling up shows it.
     */
    public void onScroll(int y, int dy) {
        boolean needShow = count.needshow(y, dy);
        if (needShow) {
            if (dy > 0 && y >= categorySelector.getViewHeight()) {
                categorySelector.hidden();
            } else if (dy < 0) {
                categorySelector.show();
            }
        }
    }

    // Decides when the category selector should be toggled based on scroll position and distance
    public class DistanceCount {
        /**
         * Scroll offset recorded at the last decision that returned true.
         */
        int lasty = 0;
        private static final String TAG = "DistanceCount";
        boolean show = false;
        /**
         * Minimum upward travel, 80 dp converted to pixels, before the selector is shown again
         * away from the top.
         */
        public int MAX_VALUE = 80;

        public DistanceCount(Context context) {
            MAX_VALUE = new DisplayUtil(context).dpToPixel(80);
        }

        /**
         * Any downward scroll returns true. Upward scroll returns true near the top (y below
         * selector height) or, after a downward scroll, once travel since lasty exceeds MAX_VALUE.
         * With MAX_VALUE 200 and lasty 1000, y 900 returns false and y 790 returns true.
         */
        public boolean needshow(int y, int dy) {

            boolean needShow = false;
            if (dy > 0) {
                show = true;
                lasty = y;
                needShow = true;
            } else if (dy < 0) {
                if (show) {
                    if (y < categorySelector.getViewHeight()) {
                        show = false;
                        lasty = y;
                        needShow = true;
                    } else if (Math.abs(lasty - y) > MAX_VALUE) {
                        show = false;
                        lasty = y;
                        needShow = true;
                    }
                } else if (y < categorySelector.getViewHeight()) {
                    show = true;
                    lasty = y;
                    needShow = true;
                }
            }
            return needShow;
        }
    }


    public CommunityCategory getCategory() {
        return mCategory;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        mThreadsList.addOnScrollListener(onScrollListener);
    }

    /**
     * The adapter checks keep this from running before the adapter and its items exist; when
     * visible inside MainActivity, pending delete, add and update are applied in that order.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && getContext() instanceof MainActivity && mRecyclerAdapter != null && mRecyclerAdapter.getItems() != null) {
            MainActivity activity = (MainActivity) getContext();
            removeDeletedThread(activity.getLastDeletedThread());
            addThread(activity.getLastAddedThread());
            updateThread(activity.getLastUpdatedThread());
        }
    }

    /**
     * Callbacks the adapter calls for author, thread and image taps; the context passed in the
     * constructor must implement them.
     */
    public interface OnFragmentInteractionListener {
        void onAuthorClicked(CommunityThreadDetails threadDetails);

        void onThreadClicked(CommunityThreadDetails threadDetails);

        void onImageClicked(ArrayList<String> imageUrls, int initialPosition, boolean canDelete);
    }
}
