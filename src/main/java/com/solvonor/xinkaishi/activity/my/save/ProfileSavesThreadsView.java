/*
 * Hosts the saved-threads list inside a MainActivity, which must also implement
 * OnFragmentInteractionListener. The constructor inflates the layout, checks the host and wires a
 * SavedThreadsAdapter that shares mDataSet. Attaching to a window then decides whether to call
 * loadSavedThreads, whose answer wraps each CommunityThread in a CommunityThreadDetails and hands
 * the list to the adapter. When a row is deleted, the adapter edits the shared list itself and
 * then calls onItemDelete here, which sends the removal request and refreshes the empty view.
 * Detaching cancels both pending requests and drops the listener.
 */
package com.solvonor.xinkaishi.activity.my.save;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.SavedThreadsList;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's saved community threads with swipe-to-delete and an empty state; it fetches
 * once on first attach (again on the next attach if a detach cancelled that fetch) and again
 * whenever the host reports a thread was unsaved elsewhere.
 */
public class ProfileSavesThreadsView extends FrameLayout implements ItemActionListener{

    private static final String TAG = "ProfileSavesThreadsView";

    private OnFragmentInteractionListener mListener;
    private RecyclerView mThreadsList;
    private TextView mStatus;
    private EmptyView mEmptyView;

    private SavedThreadsAdapter mRecyclerAdapter;
    private ArrayList<CommunityThreadDetails> mDataSet = new ArrayList<>();
    /**
     * True until the first fetch is answered, so the initial fetch waits for the view to be on
     * screen rather than running during construction, and a fetch cancelled by a detach runs again
     * on the next attach.
     */
    private boolean mOnCreateFetch;
    private Call<SavedThreadsList> getSavedThreadsCall;
    private Call<EmptyEntity> removeFavoriteCall;

    public ProfileSavesThreadsView(Context context) {
        this(context, null);
    }

    public ProfileSavesThreadsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileSavesThreadsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.fragment_profile_saves_threads, this, true);

        KaishiApp.getEventTracker().trackEvent("profileSavesThreadView");
        KaishiApp.TrackerAllMixpanelEvent(
                "Profile: My Saves",
                "Profile: My Saves");

        // The host context must implement OnFragmentInteractionListener. Any failed cast is
        // rethrown as a ClassCastException naming the context, so a wrong host fails during
        // construction rather than on the first row tap.
        try {
            mListener = (OnFragmentInteractionListener) getContext();
        } catch (Exception e) {
            throw new ClassCastException(getContext().toString() + " must implement OnFragmentInteractionListener");
        }

        findViews();
        initViews();
        mOnCreateFetch = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logging.d(TAG, "onFinishInflate");
    }

    private void initViews() {
        // The adapter keeps this same ArrayList instance, so a row deleted in the adapter is also
        // gone from mDataSet.
        mRecyclerAdapter = new SavedThreadsAdapter(mDataSet, mListener, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mThreadsList.setLayoutManager(mLayoutManager);
        mThreadsList.setAdapter(mRecyclerAdapter);

        // On the empty view's button, this opens MainActivity on the community screen.
        // FLAG_ACTIVITY_CLEAR_TOP drops any activities stacked above an existing MainActivity
        // instead of adding another one on top.
        mEmptyView.getGotoBtn().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("key_screen_name", "community");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity)getContext()).startActivity(intent);
            }
        });
    }

    private void findViews() {
        mThreadsList = (RecyclerView) findViewById(R.id.profile_saves_threads_list);
        mStatus = (TextView) findViewById(R.id.profile_saves_threads_status);
        mEmptyView = (EmptyView)findViewById(R.id.empty_view);
    }

    private void loadSavedThreads() {
        // The status text stays visible until dismissProgress hides it once the request is
        // answered.
        Util.displayView(mStatus, true);
        KaishiCallback<SavedThreadsList> callback = new KaishiCallback<SavedThreadsList>(null, getContext()) {
            @Override
            protected void success(Response<SavedThreadsList> response) {
                SavedThreadsList savedThreadsList = response.body();
                // The empty view follows the server's list: an empty items list shows it, and any
                // item hides it.
                Util.displayView(mEmptyView, savedThreadsList.getItems().isEmpty());
                // Each CommunityThread is wrapped in a CommunityThreadDetails because the adapter
                // works on that type.
                ArrayList<CommunityThreadDetails> threads = new ArrayList<>();
                for (CommunityThread savedThread : savedThreadsList.getItems()) {
                    threads.add(new CommunityThreadDetails(savedThread));
                }
                mRecyclerAdapter.replaceAll(threads);
            }

            @Override
            protected void dismissProgress() {
                // Runs for any answer, but not for a call cancelled on detach.
                mOnCreateFetch = false;
                Util.displayView(mStatus, false);
            }
        };
        // The same string resource is given for both error cases, so an error response and a
        // failed request show one message.
        callback.setErrorStrId(R.string.error_fetching_saved_threads);
        callback.setFailureStrId(R.string.error_fetching_saved_threads);
        getSavedThreadsCall = KaishiApp.getApiService().getSavedThreads();
        getSavedThreadsCall.enqueue(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logging.d(TAG, "onAttachedToWindow");
        // A non-null last unsaved thread means a thread was unsaved elsewhere while this view was
        // away. It is reset to null before the fetch, so one unsave causes one reload. For
        // example, after the first fetch has finished, an attach with a pending unsaved thread
        // reloads, and the next plain attach with null does nothing.
        CommunityThreadDetails unsavedThread = ((MainActivity)getContext()).getLastUnsavedThread();
        if (unsavedThread != null || mOnCreateFetch) {
            ((MainActivity)getContext()).setLastUnsavedThread(null);
            loadSavedThreads();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both calls are cancelled so no callback touches this view after it leaves the window. A
        // cancelled fetch also leaves mOnCreateFetch true.
        if (getSavedThreadsCall != null) {
            getSavedThreadsCall.cancel();
        }
        if (removeFavoriteCall != null) {
            removeFavoriteCall.cancel();
        }
        mListener = null;
    }

    @Override
    public void onItemDelete(String threadId) {
        // By the time this runs the adapter has already removed the row, so this request only
        // tells the server.
        removeFavoriteCall = KaishiApp.getApiService().removeFavorite(threadId);
        removeFavoriteCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (!response.isSuccessful()) {
                    ToastUtil.showShort(getContext(), R.string.deletion_failed);
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                // A call cancelled on detach also ends in onFailure. This check keeps it from
                // showing a deletion error.
                if (!call.isCanceled()) {
                    ToastUtil.showShort(getContext(), R.string.deletion_failed);
                }
            }
        });
        // This checks the adapter's items after the local removal, so deleting the last row shows
        // the empty view at once, without waiting for the server's answer.
        Util.displayView(mEmptyView, mRecyclerAdapter.getItems().isEmpty());
    }

    public interface OnFragmentInteractionListener {
        void onThreadClicked(CommunityThreadDetails thread);
    }
}
