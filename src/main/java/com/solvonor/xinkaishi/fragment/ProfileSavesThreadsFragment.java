/*
 * Lists the current user's saved community threads in a vertical RecyclerView through
 * SavedThreadsAdapter. The list is fetched by user id each time the view is created. Every
 * SavedThread is wrapped in a new CommunityThreadDetails before the adapter's items are replaced.
 * Deletions come back through onItemDelete, which sends a remove-favorite request. onResume drops
 * the thread the activity recorded as last unsaved. The load and delete callbacks are both
 * cancelled when the view is destroyed.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.adapter.SavedThreadsAdapter;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.SavedThread;
import com.solvonor.xinkaishi.bean.SavedThreadsList;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.Global;

import java.util.ArrayList;
import java.util.Iterator;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfileSavesThreadsFragment extends RoboFragment implements ItemActionListener {
    /**
     * This field is kept so the pending list request can be cancelled in onDestroyView.
     */
    private CancelableCallback<SavedThreadsList> callback;
    /**
     * This field holds only the most recent delete request. It is overwritten on each deletion.
     */
    private CancelableCallback<EmptyEntity> deleteCallback;
    
    @InjectView(R.id.profile_saves_threads_list)
    RecyclerView mThreadsList;
    @InjectView(R.id.profile_saves_threads_status)
    TextView mStatus;

    /**
     * This list is handed to the adapter at construction. The failure branch reads it to decide
     * whether to show the empty message.
     */
    private ArrayList<CommunityThreadDetails> mDataSet = Lists.newArrayList();

    private SavedThreadsAdapter mRecyclerAdapter;

    private OnFragmentInteractionListener mListener;

    public static ProfileSavesThreadsFragment newInstance() {
        return new ProfileSavesThreadsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_saves_threads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)getActivity()).getEventTracker().trackEvent("profileSavesThreadView");

        // mListener is assigned in onAttach, which precedes this call, so the adapter gets the
        // activity as its thread-click listener.
        mRecyclerAdapter = new SavedThreadsAdapter(mDataSet, mListener, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mThreadsList.setLayoutManager(mLayoutManager);
        mThreadsList.setAdapter(mRecyclerAdapter);
        
        callback = new CancelableCallback<SavedThreadsList>(new Callback<SavedThreadsList>() {
            
            @Override
            public void success(SavedThreadsList savedThreadsList, Response arg1) {
                // The message text is set on both paths. Visibility depends on whether the server
                // returned any saved threads.
                mStatus.setText(R.string.no_saved_threads);
                mStatus.setVisibility(savedThreadsList.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                
                ArrayList<CommunityThreadDetails> threads = Lists.newArrayList();
                
                for (SavedThread savedThread : savedThreadsList.getItems()) {
                    // A new CommunityThreadDetails is built around each saved thread. Later
                    // matches in removeUnsavedThread therefore rely on
                    // CommunityThreadDetails.equals, not on object identity.
                    threads.add(new CommunityThreadDetails(savedThread.getThread()));
                }
                
                mRecyclerAdapter.replaceAll(threads);
            }
            
            @Override
            public void failure(RetrofitError error) {
                mStatus.setText(R.string.no_saved_threads);
                // No response items are available here, so visibility follows mDataSet before the
                // error is passed to ApiGateway with a thread-specific message.
                mStatus.setVisibility(mDataSet.isEmpty() ? View.VISIBLE : View.GONE);
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_saved_threads);                
            }
        });
        
        ((KaishiActivity)getActivity()).getApiService().getSavedThreads(Global.getMe().getId(), callback);
    }
    
    /**
     * Scans the adapter's items for the first one equal to thread, removes it, refreshes the list
     * and the empty message, then clears the activity's last-unsaved record. When no item matches,
     * the record is kept and nothing is redrawn.
     */
    public void removeUnsavedThread(CommunityThreadDetails thread) {
        for (Iterator<CommunityThreadDetails> iterator = mRecyclerAdapter.getItems().iterator(); iterator.hasNext(); ) {
            CommunityThreadDetails item = iterator.next();
            
            if (item.equals(thread)) {
                // The iterator's own remove is used, which is the only way to change this list
                // during the loop without a ConcurrentModificationException.
                iterator.remove();
                
                mRecyclerAdapter.notifyDataSetChanged();
                mStatus.setText(R.string.no_saved_threads);
                mStatus.setVisibility(mRecyclerAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                
                // clear the last unsaved thread data
                ((MainActivity)getActivity()).setLastUnsavedThread(null);
                
                // Breaking here limits each call to a single removal.
                break;
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The activity's record is read on every resume. Returning from a thread that was unsaved
        // there removes it from this list.
        removeUnsavedThread(((MainActivity)getActivity()).getLastUnsavedThread());
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // deleteCallback is null until an item has been deleted, so each field is checked
        // separately.
        if (callback != null) callback.cancel();
        if (deleteCallback != null) deleteCallback.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails immediately with a
        // ClassCastException naming that context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so the detached activity is not kept by this fragment.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onThreadClicked(CommunityThreadDetails thread);
    }

    @Override
    public void onItemDelete(String threadId) {
        // Success needs no handling. Failure only shows a toast, and the list is not restored
        // here.
        deleteCallback = new CancelableCallback<EmptyEntity>(new Callback<EmptyEntity>() {
            
            @Override
            public void success(EmptyEntity arg0, Response arg1) {
                // No-op
            }
            
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getActivity(), R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });
        
        ((KaishiActivity)getActivity()).getApiService().removeFavorite(threadId, deleteCallback);
        
        // The empty state is recomputed from the adapter's items as soon as the request is issued,
        // without waiting for its result.
        mStatus.setText(R.string.no_saved_threads);
        mStatus.setVisibility(mRecyclerAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
