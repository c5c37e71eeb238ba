/*
 * Lists the current user's saved recipes in a vertical RecyclerView. They are loaded once per view
 * creation through the API service, using the id from Global.getMe(). Each fetched SavedRecipe is
 * unwrapped to its Recipe and handed to SavedRecipesAdapter. The adapter also receives the
 * activity as click listener and this fragment as ItemActionListener for deletions. onResume
 * removes the recipe the activity recorded as last unsaved, so a recipe unsaved on another screen
 * is gone when the user returns. Both network callbacks are cancelled in onDestroyView, once the
 * views they update no longer exist.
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
import com.solvonor.xinkaishi.adapter.SavedRecipesAdapter;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.SavedRecipe;
import com.solvonor.xinkaishi.bean.SavedRecipesList;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.listener.ItemActionListener;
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

public class ProfileSavesRecipesFragment extends RoboFragment implements ItemActionListener {
    /**
     * This field is kept so onDestroyView can cancel the load that is still in flight.
     */
    private CancelableCallback<SavedRecipesList> callback;
    /**
     * Only the latest delete request is held. Deleting a second item replaces this reference, so
     * only that request can be cancelled later.
     */
    private CancelableCallback<EmptyEntity> deleteCallback;
    
    @InjectView(R.id.profile_saves_recipes_list)
    RecyclerView mRecipesList;
    @InjectView(R.id.profile_saves_recipes_status)
    TextView mStatus;

    /**
     * This is the backing list given to the adapter when it is constructed.
     */
    private List<Recipe> mDataSet = Lists.newArrayList();

    private SavedRecipesAdapter mRecyclerAdapter;

    private OnFragmentInteractionListener mListener;

    public static ProfileSavesRecipesFragment newInstance() {
        return new ProfileSavesRecipesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_saves_recipes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)getActivity()).getEventTracker().trackEvent("profileSavesRecipeView");

        // onAttach runs before onViewCreated, so mListener already holds the attached activity
        // when the adapter receives it.
        mRecyclerAdapter = new SavedRecipesAdapter(mDataSet, mListener, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecipesList.setLayoutManager(mLayoutManager);
        mRecipesList.setAdapter(mRecyclerAdapter);
        
        // The callback is built before the request is sent, so the field can be cancelled from
        // onDestroyView.
        callback = new CancelableCallback<SavedRecipesList>(new Callback<SavedRecipesList>() {
            
            @Override
            public void success(SavedRecipesList savesList, Response arg1) {
                // The empty message appears only when the server returns zero items. Otherwise it
                // is hidden before the list is filled.
                mStatus.setText(R.string.no_saved_recipes);
                mStatus.setVisibility(savesList.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                
                List<Recipe> threads = Lists.newArrayList();
                
                // Each wrapper is unwrapped so the adapter holds plain Recipe objects.
                // removeUnsavedRecipe later compares these with equals.
                for (SavedRecipe savedThread : savesList.getItems()) {
                    threads.add(savedThread.getRecipe());
                }
                
                mRecyclerAdapter.replaceAll(threads);
            }
            
            @Override
            public void failure(RetrofitError error) {
                mStatus.setText(R.string.no_saved_recipes);
                // A failure brings no items, so the message follows mDataSet instead. The error is
                // then reported through ApiGateway with a recipe-specific text.
                mStatus.setVisibility(mDataSet.isEmpty() ? View.VISIBLE : View.GONE);
                ApiGateway.handleError(getActivity(), error, R.string.error_fetching_saved_recipes);                
            }
        });
        
        ((KaishiActivity)getActivity()).getApiService().getSavedRecipes(Global.getMe().getId(), callback);
    }
    
    /**
     * Walks the adapter's own list and removes the first entry equal to recipe, then redraws the
     * whole list and updates the empty message. The activity's record is cleared only when a match
     * was found. If nothing matches, the list and the record are left as they were.
     */
    public void removeUnsavedRecipe(Recipe recipe) {
        for (Iterator<Recipe> iterator = mRecyclerAdapter.getItems().iterator(); iterator.hasNext(); ) {
            Recipe item = iterator.next();
            
            if (item.equals(recipe)) {
                // The entry is removed through the iterator, because removing from the list
                // directly while looping would throw ConcurrentModificationException.
                iterator.remove();
                
                mRecyclerAdapter.notifyDataSetChanged();
                mStatus.setText(R.string.no_saved_recipes);
                mStatus.setVisibility(mRecyclerAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                
                // clear the last unsaved recipe data
                ((MainActivity)getActivity()).setLastUnsavedRecipe(null);
                
                // The loop stops at the first match, so one call removes at most one entry, even
                // if duplicates exist.
                break;
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated. On first display the load may still be pending, so
        // the removal acts on whatever items the adapter holds at that moment.
        removeUnsavedRecipe(((MainActivity)getActivity()).getLastUnsavedRecipe());
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // callback exists once the view has been created. deleteCallback stays null until the
        // first deletion, hence both checks.
        if (callback != null) callback.cancel();
        if (deleteCallback != null) deleteCallback.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener. A failed cast is
        // rethrown with the context's name in the message.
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
        // Clearing the field keeps the fragment from holding the detached activity.
        mListener = null;
    }

    /**
     * The adapter is given an implementation of this in onViewCreated. The boolean travels
     * alongside the clicked recipe.
     */
    public interface OnFragmentInteractionListener {
        void onRecipeClicked(Recipe thread, boolean shouldShowLikeButton);
    }

    @Override
    public void onItemDelete(String id) {
        // The delete request reports only failure, as a short toast. Success needs no further step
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
        
        ((KaishiActivity)getActivity()).getApiService().removeFavorite(id, deleteCallback);
        
        // The empty message is refreshed from the adapter's current items right after the request
        // is sent, not after the server answers.
        mStatus.setText(R.string.no_saved_recipes);
        mStatus.setVisibility(mRecyclerAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
