/*
 * Shows a paged feed of recommended posts with pull-to-refresh and endless scrolling, plus a
 * section of followed topics. getRecommends loads the first page at offset 0 whenever the view is
 * attached or refreshed. getMoreRecommendThreads asks for the next page at mOffset, and
 * showCommunityThreads advances mOffset by the size of each page it shows. Each time the window
 * becomes visible, updateFollowTopics refills the shared followTopics list and inserts, redraws or
 * removes a topic section at adapter position 1. Page requests are kept in callsList and cancelled
 * on detach.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.recommend;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsAdapterV2;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjTopicSection;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryAll;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.IdolPostDetailsList;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.CommunityDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendLayout extends LinearLayout {
    /**
     * Page size used by both the first-page request and every later page request.
     */
    private static final int RECOMMEND_SIZE = 20;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mThreadsList;
    private EmptyView mEmptyView;
    private CommunityThreadsAdapterV2 mRecyclerAdapter;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;
    /**
     * Set when a later page comes back empty, which stops onLoadMore from asking again;
     * getRecommends clears it.
     */
    private boolean mNoMoreItems;
    /**
     * Count of display items shown so far, used as the offset of the next page request; for
     * example, after a first page of 20 items the next call is getIdolsPosts(20, 20).
     */
    private int mOffset;

    /**
     * Requests kept so onDetachedFromWindow can cancel them; the list is also handed to
     * KaishiCallback in updateFollowTopics.
     */
    private ArrayList<Call<?>> callsList = new ArrayList<>();
    private CommunityDomain communityDomain = new CommunityDomain();
    /**
     * One list object, refilled in place and never replaced, so buildRecommendsList and
     * ViewObjTopicSection both work on the same followed topics.
     */
    private List<Topic> followTopics = new ArrayList<>();


    /**
     * Supplies this view type with the same layout resource that the constructor inflates.
     */
    public static class Provider extends NomalViewProvider<RecommendLayout>{

        public Provider() {
            super(R.layout.view_recommend_layout);
        }
    }


    public RecommendLayout(Context context) {
        this(context, null);
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_recommend_layout, this, true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.community_recommend_swipe_refresh);
        mThreadsList = (RecyclerView) findViewById(R.id.community_recommend_list);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mEmptyView.setClickable(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange,
                R.color.default_theme_green, R.color.default_theme_pink,
                R.color.default_theme_blue, R.color.default_theme_purple);

        // Stays null when the host context does not implement OnRecommendListClickListener; the
        // adapter then gets null for it.
        OnRecommendListClickListener listener = null;

        try {
            listener = (OnRecommendListClickListener)getContext();
        }catch (ClassCastException e){
            //do nothing
        }

        // Unlike the listener above, this cast is unguarded, so the context must implement
        // CommunityThreadsView.OnFragmentInteractionListener or construction throws
        // ClassCastException.
        mRecyclerAdapter = new CommunityThreadsAdapterV2(new ArrayList<CommunityThreadDetails>(), new CommunityCategoryAll(),
                (CommunityThreadsView.OnFragmentInteractionListener)getContext(), listener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mThreadsList.setLayoutManager(mLayoutManager);
        mThreadsList.setAdapter(mRecyclerAdapter);

        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hides the soft keyboard on every scroll of the list, before any load-more check
                // is acted on.
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mThreadsList.getWindowToken(), 0);
            }

            @Override
            public void onLoadMore() {
                // Once an empty page has been seen, further scrolling to the end sends no more
                // requests until the next refresh.
                if (!mNoMoreItems) {
                    getMoreRecommendThreads();
                }
            }
        };
        mThreadsList.addOnScrollListener(mEndlessScrollListener);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecommends();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach reloads from the first page, so a re-attached view starts over at offset 0.
        getRecommends();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE){
            // Followed topics are fetched again each time the window becomes visible; if the feed
            // has not loaded yet, the adapter is empty and no section is inserted.
            updateFollowTopics();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Retrofit reports a cancelled call through onFailure with isCanceled() true, which the
        // first-page callback checks so a detached view is not updated.
        for (Call<?> call : callsList) {
            call.cancel();
        }
    }

    /**
     * Resets paging state and loads the first page, which then replaces all current rows.
     */
    public void getRecommends() {
        mNoMoreItems = false;
        mOffset=0;
        Call<IdolPostDetailsList> getCommunityThreadsCall = KaishiApp.getApiService().getIdolsPosts(0, RECOMMEND_SIZE);
        getCommunityThreadsCall.enqueue(new Callback<IdolPostDetailsList>() {
            @Override
            public void onResponse(Call<IdolPostDetailsList> call, Response<IdolPostDetailsList> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                showNetWorkView(false);
                if (response.isSuccessful()) {
                    IdolPostDetailsList list = response.body();
                    // An empty first page shows the empty message, but the list is still built and
                    // shown so the adapter is cleared.
                    if (list.items.isEmpty()) {
                        showEmptyView();
                    }
                    // Only the first page is built with the flag set to true and with the followed
                    // topics.
                    List<CommunityThreadDetails> displayList = communityDomain.buildRecommendsList(list, true, followTopics);
                    showCommunityThreads(displayList, true);
                } else {
                    mEndlessScrollListener.reset();
                    showNetWorkView(true);
                    ApiGateway.handleError(getContext(), response.raw(), R.string.error_fetching_recommend);
                }
            }

            @Override
            public void onFailure(Call<IdolPostDetailsList> call, Throwable t) {
                if (!call.isCanceled()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    showNetWorkView(true);
                    mEndlessScrollListener.reset();
                }
            }
        });
        callsList.add(getCommunityThreadsCall);
    }



    private void updateFollowTopics(){
        Call<List<Topic>> call = KaishiApp.getApiService().getFollowTopic(0, 5);
        call.enqueue(new KaishiCallback<List<Topic>>(callsList, getContext()) {
            @Override
            protected void success(Response<List<Topic>> response) {
                List<Topic> _followTopics = response.body();
                // the topic section goes right after the first item
                int targetPos = 1;
                // Whether the adapter already holds a topic section decides if one still has to
                // be inserted; otherwise the section at position 1 is only redrawn, since it is
                // built on the same followTopics list that was refilled in place.
                boolean firstTime = !(mRecyclerAdapter.getDataSet().size() > targetPos
                        && mRecyclerAdapter.getDataSet().get(targetPos) instanceof ViewObjTopicSection);
                followTopics.clear();
                followTopics.addAll(_followTopics);
                if (!firstTime && CollectionUtil.isEmpty(_followTopics)) {
                    // A section with no topics can't be drawn, so it is taken out.
                    mRecyclerAdapter.getDataSet().remove(targetPos);
                    mRecyclerAdapter.notifyItemRemoved(targetPos);
                } else if (!firstTime) {
                    mRecyclerAdapter.notifyItemChanged(targetPos);
                } else if(!CollectionUtil.isEmpty(_followTopics) && mRecyclerAdapter.getDataSet().size() > 0){
                    ViewObjTopicSection viewObjTopic = new ViewObjTopicSection(followTopics);
                    mRecyclerAdapter.add(targetPos, viewObjTopic);
                    mRecyclerAdapter.notifyItemChanged(targetPos);
                }
            }

            // Overridden as empty, so this callback does no progress handling of its own.
            @Override
            protected void dismissProgress() {

            }
        });
    }



    /**
     * true shows the general empty message in place of the list; false hides the empty view and
     * shows the list.
     */
    private void showNetWorkView(boolean show) {
        mEmptyView.setText(R.string.empty_common_string);
        Util.displayView(mEmptyView, show);
        Util.displayView(mThreadsList, !show);
    }

    /**
     * Unlike showNetWorkView, this keeps the list visible together with the empty message.
     */
    private void showEmptyView() {
        mEmptyView.setText(R.string.empty_community_recommend_string);
        Util.displayView(mEmptyView, true);
        Util.displayView(mThreadsList, true);
    }

    /**
     * clear=true replaces the adapter contents, as for a first page; clear=false appends a later
     * page. An empty first page clears the rows but leaves mOffset at 0, while an empty later page
     * sets mNoMoreItems.
     */
    private void showCommunityThreads(List<CommunityThreadDetails> threadsList, boolean clear) {
        if (clear) {
            if (threadsList.isEmpty()) {
                mRecyclerAdapter.replaceAll(threadsList);
            } else {
                mOffset += threadsList.size();
                mRecyclerAdapter.replaceAll(threadsList);
                mEndlessScrollListener.reset();
            }
        } else {
            if (threadsList.isEmpty()) {
                mNoMoreItems = true;
            } else {
                mOffset += threadsList.size();
                mRecyclerAdapter.addAll(threadsList);
            }
        }
    }


    private void getMoreRecommendThreads() {
        // Requests the page that follows the items already shown, using the running mOffset.
        Call<IdolPostDetailsList> getCommunityThreadsCall = KaishiApp.getApiService().getIdolsPosts(mOffset, RECOMMEND_SIZE);
        getCommunityThreadsCall.enqueue(new Callback<IdolPostDetailsList>() {
            @Override
            public void onResponse(Call<IdolPostDetailsList> call, Response<IdolPostDetailsList> response) {
                if (response.isSuccessful()) {
                    IdolPostDetailsList list = response.body();
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Later pages are built with false and no topic list, so topic data only goes
                    // into the first page.
                    List<CommunityThreadDetails> displayList = communityDomain.buildRecommendsList(list,false,null);
                    showCommunityThreads(displayList, false);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mEndlessScrollListener.reset();
                    ApiGateway.handleError(getContext(), response.raw(), R.string.error_fetching_recommend);
                }
            }

            @Override
            public void onFailure(Call<IdolPostDetailsList> call, Throwable t) {
                // Unlike the first-page callback, this stops the refresh spinner and resets the
                // scroll listener even when the call was cancelled; only the error report is
                // skipped.
                mSwipeRefreshLayout.setRefreshing(false);
                mEndlessScrollListener.reset();
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(getContext(), t, R.string.error_fetching_recommend);
                }
            }
        });
        callsList.add(getCommunityThreadsCall);
    }

    /**
     * Lets outside code watch the scrolling of the inner list next to the endless-scroll listener.
     */
    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener){
        mThreadsList.addOnScrollListener(onScrollListener);
    }

    /**
     * A thread entry that carries only a list of hot users, with a fixed thread id and isRecommend
     * set.
     */
    public static class RecommendHeader extends CommunityThreadDetails {

        public RecommendHeader(List<UserDetails> hotUsers) {
            this.thread.setId("000-111");
            this.hotUsers = hotUsers;
            this.isRecommend = true;
        }
    }

    /**
     * Optional callback that the host context may implement; if it does, it is passed to the
     * adapter.
     */
    public interface OnRecommendListClickListener{
        void onRecommendListClick(CommunityThreadDetails threadDetails);
    }
}
