/*
 * Shows one user's profile page: a RecyclerView whose item 0 is a header object holding the user's
 * details, followed by that user's community threads loaded in pages of PAGE_SIZE. The details
 * come from the saved state or the launching intent, and are fetched again from the API on every
 * resume and pull-to-refresh to update the header, title text and blurred background. A forced
 * load restarts at offset 0 and replaces the list, while scrolling near the end appends the next
 * page as long as the last page was full. Each enqueued call is added to the inherited mCallList
 * and removed again by its callback.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.KaiShiSnackbar;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadsList;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.BlurTransform;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeopleHomepageActivity extends KaishiActivity implements PeopleHomePageAdapter.HomepageAdapterListener, ImageFragment.OnFragmentInteractionListener {
    public static final int PAGE_SIZE = 20;
    private ViewHeaderObj viewHeaderObj;

    /**
     * Starts true so onLoadMore does nothing until the first response has reported a full page.
     */
    private boolean mNoMoreItems = true;

    private PeopleHomePageAdapter mPeopleHomePageAdapter;
    private TextView mEmptyViewText;

    private View fragmentContainer;
    protected TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    protected ImageView mProfileImageBackground;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private View mEmptyView;

    /**
     * Number of threads loaded so far, sent as the offset of the next page request.
     */
    private int mOffset;
    private UserDetails mUserDetails;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_homepage);

        // Saved state takes precedence over the intent extra; initViews and both API calls
        // dereference mUserDetails.user, so one of these sources must supply the details.
        if (savedInstanceState == null && getIntent().hasExtra("extra_user_detail")) {
            mUserDetails = (UserDetails) getIntent().getSerializableExtra("extra_user_detail");
        }
        if (savedInstanceState != null) {
            mUserDetails = (UserDetails) savedInstanceState.getSerializable("extra_user_detail");
        }

        // Order matters: the views must be found before initViews configures them, and the adapter
        // and header object must exist before callInitApi's response fills the list.
        findViews();
        initViews();
        callInitApi();
        KaishiApp.TrackerAllMixpanelEvent("HomePage: View", "HomePage: View");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_user_detail", mUserDetails);
    }


    private void callInitApi() {
        // The spinner is turned on by hand because setRefreshing(true) does not invoke the refresh
        // listener, so the first load is started directly.
        mSwipeRefreshLayout.setRefreshing(true);
        forceRefreshHisThreads();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display triggers a details fetch
        // too, and the header is brought up to date whenever the screen returns to the front.
        fetchRealUserDetail();
    }

    private void initViews() {
        mTitleBar.setTransparencyWithAnim(true);
        mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPeopleHomePageAdapter = new PeopleHomePageAdapter(new ArrayList<CommunityThreadDetails>(), this);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mPeopleHomePageAdapter);
        mPeopleHomePageAdapter.setHeaderListener(this);

        // The header object is kept in a field because forced loads replace every adapter item and
        // must put this same object back at position 0.
        viewHeaderObj = new ViewHeaderObj(mUserDetails);
        mPeopleHomePageAdapter.add(viewHeaderObj);

        loadProfileBackground();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRealUserDetail();
                forceRefreshHisThreads();
            }
        });

        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = mLayoutManager.findFirstVisibleItemPosition();
                // Any first visible position past 0 means the header has scrolled away completely,
                // so the title bar becomes opaque.
                if (position > 0) {
                    mTitleBar.setTransparencyWithAnim(false);
                } else {
                    // show the title once the header nickname has scrolled under the title bar
                    TextView nickname = (TextView) recyclerView.getChildAt(0).findViewById(R.id.profile_nickname);
                    // With the header as child 0, this compares the nickname's bottom with the
                    // title bar's bottom: a nickname at top 300 and height 40 ends at 340, below a
                    // bar ending at 56, so the bar stays transparent and untitled until the
                    // nickname's bottom reaches 56 or less.
                    if (Util.getRelativeTop(nickname) + nickname.getHeight() > Util.getRelativeTop(mTitleBar)
                            + mTitleBar.getHeight()) {
                        mTitleBar.showCenterText(false);
                        mTitleBar.setTransparencyWithAnim(true);
                    } else {
                        mTitleBar.showCenterText(true);
                        mTitleBar.setTransparencyWithAnim(false);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                // Further pages are requested only after the last response returned a full page.
                if (!mNoMoreItems) {
                    getMoreCommunityThreads(false);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);

        boolean isMe = false;
        if (UserDomain.isMe(mUserDetails.user)) {
            isMe = true;
        }

        if (isMe) {
            mEmptyViewText.setText(R.string.empty_my_threads);
        } else {
            mEmptyViewText.setText(R.string.empty_his_threads);
        }
    }

    private void loadProfileBackground() {
        // Without user info the background is left as it is.
        if (mUserDetails.user.getUserInfo() != null) {
            String imgPath = mUserDetails.user.getUserInfo().getImgUrl();
            try {
                // If building the blurred request throws, the catch repeats the same load without
                // the blur transform.
                KaishiApp.getPicasso().load(imgPath).resize(360, 360).centerCrop().transform(new BlurTransform(RenderScript.create(this), 25))
                        .placeholder(R.drawable.background_default_profile).error(R.drawable.background_default_profile)
                        .into(mProfileImageBackground);
            } catch (Exception e) {
                KaishiApp.getPicasso().load(imgPath).resize(360, 360).centerCrop()
                        .placeholder(R.drawable.background_default_profile).  error(R.drawable.background_default_profile)
                        .into(mProfileImageBackground);
            }
        }
    }

    private void getMoreCommunityThreads(final boolean force) {
        int _offset = mOffset;
        // A forced load ignores the running offset and asks for the first page.
        if (force) {
            _offset = 0;
        }

        final Call<CommunityThreadsList> communityThreadsListCall = KaishiApp.getApiService()
                .getHisThreads(mUserDetails.user.getId(), _offset, PAGE_SIZE);

        communityThreadsListCall.enqueue(new Callback<CommunityThreadsList>() {
            @Override
            public void onResponse(Call<CommunityThreadsList> call, Response<CommunityThreadsList> response) {
                mCallList.remove(communityThreadsListCall);
                if (force) {
                    // After a forced load the spinner is hidden two seconds later whether or not
                    // the response succeeded; on failure it is hidden at once.
                    mSwipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2000L);
                }

                if (response.isSuccessful()) {
                    List<CommunityThreadDetails> threadList = response.body().getThreadsList();
                    // A short page marks the end: 20 results leave more loading possible, 13 stop
                    // it.
                    mNoMoreItems = threadList.size() < PAGE_SIZE;

                    if (force) {
                        if (threadList.isEmpty()) {
                            // An empty first page shows the empty view and reduces the list to the
                            // header alone.
                            Util.displayView(mEmptyView, true);
                            // replaceAll also drops the header, so it is re-inserted at index 0 in
                            // both branches.
                            mPeopleHomePageAdapter.replaceAll(threadList);
                            mPeopleHomePageAdapter.add(0, viewHeaderObj);
                        } else {
                            Util.displayView(mEmptyView, false);
                            mPeopleHomePageAdapter.replaceAll(threadList);
                            mPeopleHomePageAdapter.add(0, viewHeaderObj);
                            // A first page of 20 sets the offset to 20, so the next page request
                            // starts there.
                            mOffset = threadList.size();
                            // Restarts the scroll listener's load-more tracking for the replaced
                            // list.
                            mEndlessScrollListener.reset();
                        }
                    } else {
                        // Appended pages go after the existing threads and move the offset on, for
                        // example from 20 to 40.
                        mPeopleHomePageAdapter.addAll(threadList);
                        mOffset += threadList.size();
                    }

                } else {
                    ApiGateway.handleError(PeopleHomepageActivity.this, response.raw(), R.string.error_api_call_generic_msg);
                }
            }

            @Override
            public void onFailure(Call<CommunityThreadsList> call, Throwable t) {
                if (force) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mCallList.remove(communityThreadsListCall);
                // Cancelled calls end here silently; only other failures are reported to the user.
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(PeopleHomepageActivity.this, t, R.string.error_api_call_generic_msg);
                }
            }
        });

        // The call is recorded after enqueueing; each callback path removes it again.
        mCallList.add(communityThreadsListCall);
    }

    private void forceRefreshHisThreads() {
        getMoreCommunityThreads(true);
    }

    private void fetchRealUserDetail() {
        // Requests the details by the id of the user currently shown, so mUserDetails must already
        // be set.
        final Call<UserDetails> userDetailsCall = KaishiApp.getApiService().getUserDetails(mUserDetails.user.getId());
        userDetailsCall.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                mCallList.remove(call);
                if (response.isSuccessful()) {
                    mUserDetails = response.body();
                    // Relies on item 0 always being the header object; it is updated in place and
                    // only that row is redrawn.
                    ViewHeaderObj headerObj = ((ViewHeaderObj) mPeopleHomePageAdapter.getItem(0));
                    headerObj.userDetails = mUserDetails;
                    mPeopleHomePageAdapter.notifyItemChanged(0);
                    if (mUserDetails.user.getUserInfo() != null) {
                        mTitleBar.getCenterTextView().setText(mUserDetails.user.getUserInfo().getNickname());
                    }
                    loadProfileBackground();
                } else {
                    ApiGateway.handleError(PeopleHomepageActivity.this, response.raw(), R.string.error_api_call_generic_msg);
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                mCallList.remove(call);
                if (!call.isCanceled()) {
                    ApiGateway.handleFailure(PeopleHomepageActivity.this, t, R.string.error_api_call_generic_msg);
                }
            }
        });

        mCallList.add(userDetailsCall);
    }


    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mRecyclerView = (RecyclerView) findViewById(R.id.people_threads);
        mProfileImageBackground = (ImageView) findViewById(R.id.profile_background);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyViewText = (TextView) mEmptyView.findViewById(R.id.empty_view_tv);
        fragmentContainer = findViewById(R.id.thread_fragment_container);
    }

    @Override
    public void onContentDeleted() {

    }

    @Override
    public void onThreadClicked(CommunityThreadDetails threadDetails) {
        if (threadDetails != null) {
            // Request code 105 ties the thread screen's result to the check in onActivityResult.
            startActivityForResult(new Intent(this, ThreadActivity.class).putExtra("extra_thread", threadDetails), 105);
        }
    }

    @Override
    public void onImageClicked(ArrayList<String> imgUrls, int selectedImageIndex, boolean deleteFlag) {
        // The container is made visible before the viewer fragment is added on the back stack;
        // onBackPressed hides it again when that entry is popped.
        fragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().setTransitionStyle(4097)
                .add(R.id.thread_fragment_container, ImageViewerFragment.newInstance(imgUrls, selectedImageIndex, deleteFlag),
                        ImageViewerFragment.class.getSimpleName()).addToBackStack(null).commit();
    }

    @Override
    public void onAuthorClicked(CommunityThreadDetails item) {

    }

    @Override
    public void showFollowSuccess(BindFollowBean bindFollowBean) {
        // A score prompt appears only when data is present, the rule name is non-empty and the
        // score earned is positive.
        if (bindFollowBean.data != null && !TextUtils.isEmpty(bindFollowBean.data.scoreRuleName) && bindFollowBean.data.scoreEarned > 0) {
            String scoreUpdateStr = getString(R.string.score_update_success, bindFollowBean.data.scoreRuleName, String.valueOf(bindFollowBean.data.scoreEarned));
            showPrompt(scoreUpdateStr, null);

        }
    }

    @Override
    public void showUnFollowSuccess() {
        KaiShiSnackbar.show(findViewById(android.R.id.content), getString(R.string.unfollow_he_success), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105 ) {
            // Result codes 2 and 3 from the thread screen reload the thread list from offset 0
            // with the spinner shown.
            if (resultCode == 3 || resultCode == 2)
                callInitApi();
        }
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns true only when a back-stack entry was popped, which here
        // means the image viewer was closed; otherwise the activity handles back normally.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }
}
