/*
 * Lists the user's saved recipes in a RecyclerView shown as a page of the saves pager.
 * Construction inflates the layout, requires the context to implement
 * NutritionRecommendationFragment.OnFragmentInteractionListener, and sets mOnCreateFetch. Each
 * attach fetches the list while that flag is set or while MainActivity holds a last unsaved
 * recipe. Results replace the adapter's contents, and the empty view, whose button opens recipe
 * recommendations, shows when there are no saves. Detaching cancels outstanding calls and clears
 * the listener.
 */
package com.solvonor.xinkaishi.activity.my.save;

import android.content.Context;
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
import com.solvonor.xinkaishi.activity.base.view.SimpleDividerItemDecoration;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.nutrition.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.SavedRecipesList;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSavesRecipesView extends FrameLayout implements ItemActionListener {

  private RecyclerView mRecipesList;
  private SavedRecipesAdapter mRecyclerAdapter;
  /**
   * Initial list handed to the adapter; fetched results go in later through replaceAll.
   */
  private List<Recipe> mDataSet = new ArrayList<>();
  private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;
  private Call<SavedRecipesList> getSavedRecipesCall;
  private boolean mOnCreateFetch;
  private Call<EmptyEntity> removeFavoriteCall;
  private EmptyView emptyView;
  private TextView mStatus;

  public ProfileSavesRecipesView(final Context context) {
    this(context, null);
  }

  public ProfileSavesRecipesView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProfileSavesRecipesView(final Context context, final AttributeSet attrs,
      final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.fragment_profile_saves_recipes, this, true);

    // Tracked once per construction, not once per display.
    KaishiApp.getEventTracker().trackEvent("profileSavesRecipeView");

    // A context that does not implement the listener becomes a ClassCastException that names the
    // context.
    try {
      mListener = (NutritionRecommendationFragment.OnFragmentInteractionListener) getContext();
    } catch (final Exception e) {
      throw new ClassCastException(getContext().toString()
          + " must implement NutritionRecommendationFragment.OnFragmentInteractionListener");
    }

    findViews();
    initViews();
    // Fetch on attached to window, until a fetch is answered.
    mOnCreateFetch = true;
  }

  private void findViews() {
    mRecipesList = (RecyclerView) findViewById(R.id.profile_saves_recipes_list);
    mStatus = (TextView) findViewById(R.id.profile_saves_recipes_status);
    emptyView = (EmptyView) findViewById(R.id.empty_view);
  }

  private void initViews() {
    mRecyclerAdapter = new SavedRecipesAdapter(mDataSet, mListener, this);
    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

    mRecipesList.setLayoutManager(mLayoutManager);
    mRecipesList.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 0));
    mRecipesList.setAdapter(mRecyclerAdapter);

    // Builds a RecipeRecommend action and hands it to ActionDomain with this view's context.
    emptyView.getGotoBtn().setOnClickListener(new ThrottleClickListener() {
      @Override
      public void click(View v) {
        ActionItem actionItem = new ActionItem();
        actionItem.setType(ActionTypeEnum.RecipeRecommend);

        new ActionDomain().handleAction(getContext(), actionItem);
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The cast requires MainActivity as the context. A non-null last unsaved recipe, or a first
    // fetch not yet answered, triggers a refetch; clearing it first keeps the next attach from
    // refetching for the same recipe.
    final Recipe unsavedRecipe = ((MainActivity) getContext()).getLastUnsavedRecipe();
    if (unsavedRecipe != null || mOnCreateFetch) {
      // clear the last unsaved recipe
      ((MainActivity) getContext()).setLastUnsavedRecipe(null);
      loadSavedRecipes();
    }
  }

  public void loadSavedRecipes() {
    // The status view stays visible while the request runs; dismissProgress hides it.
    Util.displayView(mStatus, true);
    final KaishiCallback<SavedRecipesList> callback = new KaishiCallback<SavedRecipesList>(null,
        getContext()) {
      @Override
      protected void success(final Response<SavedRecipesList> response) {
        final SavedRecipesList savesList = response.body();
        // Uses the fresh response, so the empty view shows exactly when zero items came back.
        Util.displayView(emptyView, savesList.getItems().isEmpty());
        // 确保列表是新的列表，不影响原来的数据源
        final List<Recipe> recipes = new ArrayList<>();
        for (Recipe recipe : savesList.getItems()) {
          recipes.add(recipe);
        }
        mRecyclerAdapter.replaceAll(recipes);
      }

      @Override
      protected void dismissProgress() {
        // Runs for any answer, but not for a call cancelled on detach.
        mOnCreateFetch = false;
        Util.displayView(mStatus, false);
      }
    };
    callback.setFailureStrId(R.string.error_fetching_saved_recipes);
    callback.setErrorStrId(R.string.error_fetching_saved_recipes);
    // This stored call is the one onDetachedFromWindow cancels.
    getSavedRecipesCall = KaishiApp.getApiService().getSavedRecipes();
    getSavedRecipesCall.enqueue(callback);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (getSavedRecipesCall != null) {
      getSavedRecipesCall.cancel();
    }
    if (removeFavoriteCall != null) {
      removeFavoriteCall.cancel();
    }
    // Only the constructor assigns mListener, so it stays null after this detach.
    mListener = null;
  }

  @Override
  public void onItemDelete(final String recipeId) {
    // The list is not changed here, and the empty-view check below reads the adapter's current
    // items right away, without waiting for the server.
    removeFavoriteCall = KaishiApp.getApiService().removeFavorite(recipeId);
    removeFavoriteCall.enqueue(new Callback<EmptyEntity>() {
      @Override
      public void onResponse(final Call<EmptyEntity> call, final Response<EmptyEntity> response) {
        // An unsuccessful answer only shows a toast; nothing here refetches the list.
        if (!response.isSuccessful()) {
          ToastUtil.showShort(getContext(), R.string.deletion_failed);
        }
      }

      @Override
      public void onFailure(final Call<EmptyEntity> call, final Throwable t) {
        // do nothing if call is cancelled
        if (!call.isCanceled()) {
          ToastUtil.showShort(getContext(), R.string.deletion_failed);
        }
      }
    });
    Util.displayView(emptyView, mRecyclerAdapter.getItems().isEmpty());
  }

  /**
   * Finds the listed recipe with indexOf, so it matches by Recipe.equals. Only the comment count,
   * like count and liked flag are copied into it, and a recipe not in the list is ignored.
   */
  public void onModuleUpdated(final Recipe updatedRecipe) {
    final int position = mRecyclerAdapter.getItems().indexOf(updatedRecipe);
    if (position != -1) {
      final Recipe recipe = mRecyclerAdapter.getItems().get(position);
      recipe.setCommentsCount(updatedRecipe.getCommentsCount());
      recipe.setLikesCount(updatedRecipe.getLikesCount());
      recipe.setLiked(updatedRecipe.isLiked());
      // Redraws every row, even though only one item changed.
      mRecyclerAdapter.notifyDataSetChanged();
    }
  }

}
