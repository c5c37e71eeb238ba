/*
 * Shows a recipe card with its name, description, an image loaded by Picasso, and counts of
 * comments and likes. Tapping the card or its description tracks the click and reports the recipe
 * to the listener. The like icon updates the recipe and counter at once, sends a like or unlike
 * request, and flips back if that request fails. Those requests are kept so cancelCallback can
 * stop them. updateLikesAndCommentsCount redraws the counters from a newer Recipe.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeModule extends RelativeLayout {

  /**
   * Set by init and mutated in place by like clicks; updateLikesAndCommentsCount falls back to it
   * when given null.
   */
  private Recipe recipe;
  private TextView recipeTitle;
  private TextView recipeContent;
  private ImageView recipeImage;
  private TextView commentsCount;
  private TextView likesCount;
  private ImageView likeUnlikeIcon;
  private View container;

  /**
   * Every like and unlike call is added here and never removed, so cancelCallback reaches all
   * calls made by this view.
   */
  private List<Call> callsList = new ArrayList<>();

  public RecipeModule(Context context) {
    super(context);
  }

  public RecipeModule(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RecipeModule(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFinishInflate() {
    // Child fields stay null until inflation finishes, so init must come after it.
    super.onFinishInflate();

    container = this.findViewById(R.id.module_recipe_container);
    recipeImage = (ImageView) this.findViewById(R.id.module_recipe_bg);
    recipeTitle = (TextView) this.findViewById(R.id.module_recipe_content_title);
    recipeContent = (TextView) this.findViewById(R.id.module_recipe_content_text);
    commentsCount = (TextView) this.findViewById(R.id.txtCommentCount);
    likesCount = (TextView) this.findViewById(R.id.txtLikeCount);
    likeUnlikeIcon = (ImageView) this.findViewById(R.id.imgLikeUnlike);
  }

  public RecipeModule init(final Recipe recipe, final OnFragmentInteractionListener mListener) {
    this.recipe = recipe;

    recipeTitle.setText(recipe.getRecipeName());
    recipeContent.setText(recipe.getRecipeDesc());
    // Picasso loads the image asynchronously; the title and text appear before the image does.
    Picasso.with(getContext()).load(recipe.getImgUrl()).into(recipeImage);

    // One listener serves both the container and the description. Tracking and the callback happen
    // only when a listener exists, but clearFocus always runs.
    OnClickListener onClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          HashMap<String, Object> mParam = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", "Recipe"));
          KaishiApp.TrackerAllMixpanelEvent("Global: Content Item", mParam, "Global: Content Item", mParam);
          mListener.onRecipeClicked(recipe, false);
        }
        recipeContent.clearFocus();
      }
    };
    container.setOnClickListener(onClickListener);
    recipeContent.setOnClickListener(onClickListener);

    commentsCount.setText(getContext().getString(R.string.lbl_comments, recipe.getCommentsCount()));
    likesCount.setText(String.valueOf(recipe.getLikesCount()));

    if (recipe.isLiked()) {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
    } else {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
    }

    likeUnlikeIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // Unlike the questionnaire card, no listener is told about a revert; only this view and
        // the Recipe object change.
        Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
          @Override
          public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
            if (!response.isSuccessful()) {
              // local hardcoded update as api call failed
              if (recipe.isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                recipe.setLiked(false);
                recipe.setLikesCount(recipe.getLikesCount() - 1);
                likesCount.setText(String.valueOf(recipe.getLikesCount()));
              } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                recipe.setLiked(true);
                recipe.setLikesCount(recipe.getLikesCount() + 1);
                likesCount.setText(String.valueOf(recipe.getLikesCount()));
              }
            }
          }

          @Override
          public void onFailure(Call<EmptyEntity> call, Throwable t) {
            // local hardcoded update as api call failed
            if (recipe.isLiked()) {
              likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
              recipe.setLiked(false);
              recipe.setLikesCount(recipe.getLikesCount() - 1);
              likesCount.setText(String.valueOf(recipe.getLikesCount()));
            } else {
              likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
              recipe.setLiked(true);
              recipe.setLikesCount(recipe.getLikesCount() + 1);
              likesCount.setText(String.valueOf(recipe.getLikesCount()));
            }
          }
        };

        // The call is chosen from the state before the local flip below, so this block must stay
        // ahead of it.
        if (recipe.isLiked()) {
          retrofit2.Call<EmptyEntity> unlikeRecipeCall = KaishiApp.getApiService().unlikeRecipe(recipe.getRecipeId());
          unlikeRecipeCall.enqueue(callback);
          callsList.add(unlikeRecipeCall);
        } else {
          HashMap<String, Object> mParam = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", "Recipe"));
          KaishiApp.TrackerAllMixpanelEvent("Global: Like", mParam, "Global: Like", mParam);
          retrofit2.Call<EmptyEntity> likeRecipeCall = KaishiApp.getApiService().likeRecipe(recipe.getRecipeId());
          likeRecipeCall.enqueue(callback);
          callsList.add(likeRecipeCall);
        }

        // local hardcoded update
        if (recipe.isLiked()) {
          likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
          recipe.setLiked(false);
          recipe.setLikesCount(recipe.getLikesCount() - 1);
          likesCount.setText(String.valueOf(recipe.getLikesCount()));
        } else {
          likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
          recipe.setLiked(true);
          recipe.setLikesCount(recipe.getLikesCount() + 1);
          likesCount.setText(String.valueOf(recipe.getLikesCount()));
        }
      }
    });
    return this;
  }

  /**
   * Only redraws the counters. The recipe field keeps its old object, so later like clicks still
   * toggle and count from the recipe given to init.
   */
  public void updateLikesAndCommentsCount(Recipe newRecipe) {
    if (newRecipe == null) {
      newRecipe = recipe;
    }

    commentsCount.setText(getContext().getString(R.string.lbl_comments, newRecipe.getCommentsCount()));
    likesCount.setText(String.valueOf(newRecipe.getLikesCount()));

    if (newRecipe.isLiked()) {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
    } else {
      likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
    }
  }

  /**
   * With Retrofit, a cancelled call reports onFailure, and that callback then flips the like state
   * back.
   */
  public void cancelCallback() {
    for (Call call : callsList) {
      call.cancel();
    }
  }

  /**
   * Passes the module_recipe layout id to NomalViewProvider.
   */
  public static class Provider extends NomalViewProvider<RecipeModule> {
    public Provider() {
      super(R.layout.module_recipe);
    }
  }
}
