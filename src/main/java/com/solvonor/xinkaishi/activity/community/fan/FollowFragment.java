/*
 * Shows a paged list of the fans or follows of the user named in a FollowDetails. The type comes
 * from the fragment's arguments, or from saved state when the arguments lack it. onViewCreated
 * builds the header, adapter, endless-scroll listener and pull-to-refresh. onStart and refresh
 * load the first page at offset 0 and replace the list. Scrolling near the end loads the next page
 * from mOffset and appends it. mOffset and mNoMoreItems are shared by both paths. Every request is
 * recorded in callsList and cancelled in onStop, together with the adapter's follow requests. The
 * host context must implement OnFragmentInteractionListener, which onAttach enforces.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendListActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.FollowDetails;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.bean.user.UserDetailsList;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFragment extends Fragment {

    public static final String KEY_TYPE = "key_type";
    private FollowDetails followType;
    private OnFragmentInteractionListener mListener;
    /**
     * Page requests from both getData and getMoreData, cancelled in onStop.
     */
    private List<Call> callsList = new ArrayList<Call>();

    public static FollowFragment newInstance(FollowDetails type) {
        FollowFragment fragment = new FollowFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state is read first, and the arguments, checked next, overwrite it. Saved state
        // only counts when the arguments lack the key. followType must end up non-null, since
        // initView and the loaders dereference it.
        if (savedInstanceState != null) {
            followType = (FollowDetails) savedInstanceState.getSerializable(KEY_TYPE);
        }
        if (getArguments() != null && getArguments().getSerializable(KEY_TYPE) != null) {
            followType = (FollowDetails) getArguments().getSerializable(KEY_TYPE);
        }
        initView(view);
        // Tracking runs once per view creation, after the views are set up, with the resolved
        // type.
        KaishiApp.trackUserDomain.trackFollowView(followType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every onStart reloads the first page. Coming back after onStop, which cancelled pending
        // requests, therefore starts again from offset 0.
        getData();
    }

    private TextView txtTitle;
    private TextView mHeadLeftText;
    private TextView mHeadRightText;
    private ImageView mHeadLeftImage;
    private RecyclerView mRecyclerView;
    private EmptyView mEmptyLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;

    FollowAdapter mAdaper;
    /**
     * Page size sent with every request.
     */
    private static final int SIZE = 20;
    /**
     * The number of rows loaded so far, which is also the offset of the next page.
     */
    private int mOffset = 0;
    /**
     * Set when a later page comes back empty. It blocks further loads until getData clears it.
     */
    private boolean mNoMoreItems;
    private void initView(View view) {
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        mHeadLeftImage = (ImageView) view.findViewById(R.id.header_left_image);
        mHeadLeftText = (TextView) view.findViewById(R.id.header_left_text);
        mHeadRightText = (TextView) view.findViewById(R.id.header_right_text);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.follow_details_swipe_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.follow_details_recyclerview);
        mEmptyLayout = (EmptyView) view.findViewById(R.id.follow_details_empty_layout);

        txtTitle.setText(followType.getTitleRes());
        mHeadLeftText.setVisibility(View.GONE);
        mHeadLeftImage.setVisibility(View.VISIBLE);
        mHeadLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back image just hands the press to the activity.
                getActivity().onBackPressed();
            }
        });

        // onAttach has already run, so mListener is the host activity here, and the adapter keeps
        // that reference.
        mAdaper = new FollowAdapter(mListener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdaper);

        mEndlessScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 2) {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                Logging.d("onLoadMore");
                // Once the end has been reached, further scroll triggers send no request.
                if (mNoMoreItems == false)
                    getMoreData();
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh uses the same path as onStart, so it resets paging rather than
                // appending.
                getData();
            }
        });
    }

    /**
     * get first page list
     */
    private void getData() {
        // Both are reset before the request. For example, after 45 rows a refresh sets mOffset
        // back to 0 and allows paging again.
        mNoMoreItems = false;
        mOffset = 0;
        Call<UserDetailsList> repos = null;
        // Both fan types call getFans and both follow types call getFollows, each with the shown
        // user's id. For any other type repos stays null and nothing is requested.
        if (FollowDetails.FollowType.MyFans == followType.getFollowType() || FollowDetails.FollowType.OtherFans == followType.getFollowType()) {
            repos = KaishiApp.getApiService().getFans(followType.getUser().getId(), 0, SIZE);
        } else if (FollowDetails.FollowType.OtherFollows == followType.getFollowType() || FollowDetails.FollowType.MyFollows == followType.getFollowType()) {
            repos = KaishiApp.getApiService().getFollows(followType.getUser().getId(), 0, SIZE);
        }
        if (repos != null) {
            final Call<UserDetailsList> finalRepos = repos;
            repos.enqueue(new Callback<UserDetailsList>() {
                @Override
                public void onResponse(Call<UserDetailsList> call, Response<UserDetailsList> response) {
                    if (response.isSuccessful()) {
                        List<UserDetails> list = response.body().getItems();
                        getDataSuccess(list);
                    } else {
                        getDataError(response.raw());
                    }
                }

                @Override
                public void onFailure(Call<UserDetailsList> call, Throwable t) {
                    // Cancelling in onStop also lands in onFailure. Checking isCanceled keeps a
                    // cancelled request from clearing the list or showing an error.
                    if (!finalRepos.isCanceled()) {
                        getDataFail(t);
                    }
                }
            });
            callsList.add(repos);
        }
    }

    /**
     * get the next page from the current offset
     */
    private void getMoreData() {
        Call<UserDetailsList> repos = null;
        if (FollowDetails.FollowType.MyFans == followType.getFollowType() || FollowDetails.FollowType.OtherFans == followType.getFollowType()) {
            // Requests resume at mOffset. For example, after pages of 20 and 20 the next request
            // asks for offset 40.
            repos = KaishiApp.getApiService().getFans(followType.getUser().getId(), mOffset, SIZE);
        } else if (FollowDetails.FollowType.OtherFollows == followType.getFollowType() || FollowDetails.FollowType.MyFollows == followType.getFollowType()) {
            repos = KaishiApp.getApiService().getFollows(followType.getUser().getId(), mOffset, SIZE);
        }
        if (repos != null) {
            final Call<UserDetailsList> finalRepos = repos;
            repos.enqueue(new Callback<UserDetailsList>() {
                @Override
                public void onResponse(Call<UserDetailsList> call, Response<UserDetailsList> response) {
                    if (response.isSuccessful()) {
                        List<UserDetails> list = response.body().getItems();
                        getMoreSuccess(list);
                    } else {
                        getMoreError(response.raw());
                    }
                }

                @Override
                public void onFailure(Call<UserDetailsList> call, Throwable t) {
                    if (!finalRepos.isCanceled()) {
                        getMoreFail(t);
                    }
                }
            });
            callsList.add(repos);
        }
    }

    /**
     * The whole list is replaced. An empty result shows the type's empty text and possibly a go-to
     * button. A non-empty one hides the empty view and advances the offset.
     */
    private void getDataSuccess(List<UserDetails> list) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (list.isEmpty()) {
            Logging.d("list empty");
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setText(followType.getEmptyStrRes());
            setGotoButtonAction(mEmptyLayout,followType);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            // getData set mOffset to 0, so this makes it equal to the first page's size, for
            // example 20.
            mOffset += list.size();
            // Resets the scroll listener's loading state so the new list can trigger a next-page
            // load.
            mEndlessScrollListener.reset();
        }
        mAdaper.replaceAll(list);
    }

    /**
     * Only the current user's own fan and follow lists get a go-to button that opens
     * RecommendListActivity. For another user's lists the button is left untouched.
     */
    private void setGotoButtonAction(EmptyView mEmptyLayout, FollowDetails followDetails) {
        if(followDetails == null || followDetails.getFollowType() == null ) {
            return;
        }
        if(followDetails.getFollowType() == FollowDetails.FollowType.MyFans ||
                followDetails.getFollowType() == FollowDetails.FollowType.MyFollows) {

            if(followDetails.getFollowType() == FollowDetails.FollowType.MyFans){
                mEmptyLayout.getGotoBtn().setText(R.string.follow_others_first);
                mEmptyLayout.getGotoBtn().setVisibility(View.VISIBLE);
            } else if(followDetails.getFollowType() == FollowDetails.FollowType.MyFollows) {
                mEmptyLayout.getGotoBtn().setText(R.string.follow_others_now);
                mEmptyLayout.getGotoBtn().setVisibility(View.VISIBLE);
            }
            // A throttled listener, so quick repeated taps do not open several recommendation
            // screens.
            mEmptyLayout.getGotoBtn().setOnClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    Intent intent = new Intent(getContext(), RecommendListActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * A failed first page clears the list and hides the empty view. ApiGateway then reports the
     * raw HTTP response, with error_fetching_follows as the message id.
     */
    private void getDataError(okhttp3.Response raw) {
        mEmptyLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mEndlessScrollListener.reset();
        mAdaper.replaceAll(new ArrayList<UserDetails>());
        ApiGateway.handleError(getActivity(), raw, R.string.error_fetching_follows);
    }

    /**
     * Same clean-up as getDataError, but for a network failure, reported through handleFailure.
     */
    private void getDataFail(Throwable t) {
        mEmptyLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        mEndlessScrollListener.reset();
        mAdaper.replaceAll(new ArrayList<UserDetails>());
        ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_follows);
    }

    /**
     * An empty page marks the end. Otherwise the offset advances and the rows are appended, for
     * example 20 plus 7 gives 27.
     */
    private void getMoreSuccess(List<UserDetails> list) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (list.isEmpty()) {
            mNoMoreItems = true;
        } else {
            mOffset += list.size();
            mAdaper.addAll(list);
        }
    }

    /**
     * Rows already loaded are kept. Only the loading state is reset and the error reported, so
     * scrolling can try the same offset again.
     */
    private void getMoreError(okhttp3.Response raw) {
        mSwipeRefreshLayout.setRefreshing(false);
        mEndlessScrollListener.reset();
        ApiGateway.handleError(getActivity(), raw, R.string.error_fetching_follows);
    }

    private void getMoreFail(Throwable t) {
        mSwipeRefreshLayout.setRefreshing(false);
        mEndlessScrollListener.reset();
        ApiGateway.handleFailure(getActivity(), t, R.string.error_fetching_follows);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the type can be restored when the arguments do not carry it.
        outState.putSerializable(KEY_TYPE, followType);
    }

    @Override
    public void onStop() {
        // Cancels the adapter's follow requests first, then every page request. The page callbacks
        // skip cancelled requests through their isCanceled checks.
        super.onStop();
        if (mAdaper != null)
            mAdaper.onDestroyView();

        for (Call call : callsList) {
            call.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the cast failure is rethrown as a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter keeps the listener it was given when the view was built; only this field is
        // cleared.
        mListener = null;
    }

    /**
     * Implemented by FollowActvity. Row taps and follow results are passed up through it.
     */
    public interface OnFragmentInteractionListener {
        void onItemClick(UserDetails details);

        void showToast(BindFollowBean bean);
    }
}
