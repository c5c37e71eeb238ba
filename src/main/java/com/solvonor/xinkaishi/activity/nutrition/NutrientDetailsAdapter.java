/*
 * Recycler adapter for the nutrient detail list: a row whose Recipe is flagged as a header shows
 * the nutrient's name, description and a horizontal strip of ingredient chips, and every other row
 * shows one recipe card. The name, description, ingredients and recipe list are held together and
 * swapped by replace after each fetch. Tapping a chip records its index in the static
 * SELECTED_INGREDIENT_POS and reports the ingredient id, or null when clearing, to the activity,
 * which refetches. On the next rebind the header rebuilds its chips, reapplies that index and
 * centres the chip after layout. Like taps flip the card at once, send a like or unlike request,
 * and flip it back if the request fails.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.IngredientView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Items come from the inherited dataSet list, one per row, with header rows marked by
 * isHeaderView.
 */
public class NutrientDetailsAdapter extends KaishiRecyclerAdapter<Recipe> {


    private List<IngredientDetails> ingredientList = new ArrayList<>();
    /**
     * Each like and unlike request is added here so cancelCallback can cancel them all.
     */
    private List<Call> callsList = new ArrayList<>();
    /**
     * Header fields read by ViewHolderHeader.init; constructor and replace set them together with
     * the recipe list.
     */
    private String nutrientName, nutrientDesc;
    private IngredientView.Provider ingredientViewProvider;
    /**
     * Receives recipe card taps; may be null, and clicks are then ignored.
     */
    private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;
    /**
     * Receives chip selection changes; may be null, and the chip's selected state still changes.
     */
    private NutrientDetailActivity.OnFragmentInteractionListener mIngredientsListener;
    /**
     * Static, so the selected ingredient survives header rebinds after each refetch, but it is
     * shared by every adapter instance; NutrientDetailActivity resets it when it goes away. -1
     * means no ingredient is selected.
     */
    public static int SELECTED_INGREDIENT_POS = -1;

    /**
     * Needs a non-null ingredient list, since the header calls isEmpty on it, and a recipe list
     * for the inherited dataSet.
     */
    public NutrientDetailsAdapter(NutrientDetails dataSet, IngredientView.Provider ingredientViewProvider,
                                  NutrientDetailActivity.OnFragmentInteractionListener ingredientsListener, NutritionRecommendationFragment.OnFragmentInteractionListener listener) {
        this.nutrientName = dataSet.getName();
        this.nutrientDesc = dataSet.getDescription();
        this.ingredientList = dataSet.getIngredients();
        this.dataSet = dataSet.getRecipes();
        this.ingredientViewProvider = ingredientViewProvider;
        this.mListener = listener;
        this.mIngredientsListener = ingredientsListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 from getItemViewType is the header, any other value is a recipe card.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_nutrition_details, parent, false);
            holder = new ViewHolderHeader(v, parent.getContext());
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_recipe, parent, false);
            holder = new ViewHolder(v, parent.getContext());
        }
        return holder;
    }

    /**
     * Swaps all four fields and redraws every row, so the header rebinds with the new ingredients
     * and rebuilds its chips from scratch.
     */
    public void replace(NutrientDetails dataSet) {
        this.nutrientName = dataSet.getName();
        this.nutrientDesc = dataSet.getDescription();
        this.ingredientList = dataSet.getIngredients();
        this.dataSet = dataSet.getRecipes();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header takes no item because it reads the adapter's nutrient fields instead.
        if (holder instanceof ViewHolder)
            ((ViewHolder) holder).init(dataSet.get(position));
        else if (holder instanceof ViewHolderHeader)
            ((ViewHolderHeader) holder).init();
    }

    @Override
    public int getItemViewType(int position) {
        // In the activity's data only the placeholder inserted at index 0 carries the header flag.
        return dataSet.get(position).isHeaderView() ? 0 : 1;
    }

    /**
     * Cancels every stored call; the list itself is left as is.
     */
    public void cancelCallback() {
        for (Call call : callsList) {
            call.cancel();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        protected View container;
        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDescription;
        protected ImageView nutrientImage1;
        protected ImageView nutrientImage2;
        protected ImageView prepTime;
        protected TextView recipeDuration;
        protected TextView commentsCount;
        protected TextView likesCount;
        protected ImageView likeUnlikeIcon;
        protected View likeUnlikeContainer;

        private final Context context;

        public ViewHolder(View view, Context context) {
            super(view);

            this.context = context;

            container = view.findViewById(R.id.recipe_item_container);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_image);
            recipeName = (TextView) view.findViewById(R.id.recipe_name);
            recipeDescription = (TextView) view.findViewById(R.id.recipe_desc);
            nutrientImage1 = (ImageView) view.findViewById(R.id.nutrient_1);
            nutrientImage2 = (ImageView) view.findViewById(R.id.nutrient_2);
            prepTime = (ImageView) view.findViewById(R.id.prep_time);
            recipeDuration = (TextView) view.findViewById(R.id.recipe_duration);
            // itemView is the view passed to super, so these lookups search the same row as the
            // ones above.
            commentsCount =  (TextView) itemView.findViewById(R.id.txtCommentCount);
            likesCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
            likeUnlikeIcon = (ImageView) itemView.findViewById(R.id.imgLikeUnlike);
            likeUnlikeContainer = itemView.findViewById(R.id.containerLikeUnlike);

        }

        /**
         * Holders are recycled, so resetAll runs first; otherwise a previous recipe's pending
         * image or text could appear on this row.
         */
        public void init(final Recipe item) {
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cards in this list always open the recipe with isSaved false.
                    if (mListener != null) {
                        mListener.onRecipeClicked(item, false);
                    }
                }
            });

            // A URL loads a 360 by 360 centre-cropped image with a grey placeholder; no URL fills
            // the image with dark grey.
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                Picasso.with(context).load(item.getImgUrl())
                        .centerCrop().resize(360, 360)
                        .placeholder(R.color.grey).into(recipeImage);
            } else {
                recipeImage.setImageResource(R.color.dark_grey);
            }

            recipeName.setText(item.getRecipeName());
            recipeDescription.setText(item.getRecipeDesc());

            List<NutrientDetails> nutrients = item.getNutrientsList();
            // At most two nutrient icons are drawn: none for a null or empty list, the first two
            // when there are two or more, else only the first. An icon with an empty URL stays
            // cleared from resetAll.
            if (nutrients == null || nutrients.isEmpty()) {
                nutrientImage1.setImageDrawable(null);
                nutrientImage2.setImageDrawable(null);
            } else if (nutrients.size() > 1) {
                if (!TextUtils.isEmpty(nutrients.get(0).getImgUrl()))
                    Picasso.with(context).load(nutrients.get(0).getImgUrl()).resize(50, 50).into(nutrientImage1);
                if (!TextUtils.isEmpty(nutrients.get(1).getImgUrl()))
                    Picasso.with(context).load(nutrients.get(1).getImgUrl()).resize(50, 50).into(nutrientImage2);
            } else {
                if (!TextUtils.isEmpty(nutrients.get(0).getImgUrl()))
                    Picasso.with(context).load(nutrients.get(0).getImgUrl()).resize(50, 50).into(nutrientImage1);
            }

            // Duration and comment count are formatted into string resources; the like count is
            // shown as a bare number.
            recipeDuration.setText(context.getString(R.string.x_minutes, item.getCookingDuration()));
            commentsCount.setText(context.getString(R.string.lbl_comments, item.getCommentsCount()));
            likesCount.setText(String.valueOf(item.getLikesCount()));
            if(item.isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
            } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
            }

            likeUnlikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both a non-success response and a network failure undo the flip done at the
                    // end of this click by flipping the item again; a successful response changes
                    // nothing.
                    Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                            if (!response.isSuccessful()) {
                                // Example: liked with 5 likes; the tap sends unlike and shows 4
                                // unliked, and if that request fails the item is unliked here, so
                                // this branch restores liked with 5.
                                if (item.isLiked()) {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                    item.setLiked(false);
                                    item.setLikesCount(item.getLikesCount() - 1);
                                    likesCount.setText(String.valueOf(item.getLikesCount()));
                                } else {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                    item.setLiked(true);
                                    item.setLikesCount(item.getLikesCount() + 1);
                                    likesCount.setText(String.valueOf(item.getLikesCount()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                            if (item.isLiked()) {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                item.setLiked(false);
                                item.setLikesCount(item.getLikesCount() - 1);
                                likesCount.setText(String.valueOf(item.getLikesCount()));
                            } else {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                item.setLiked(true);
                                item.setLikesCount(item.getLikesCount() + 1);
                                likesCount.setText(String.valueOf(item.getLikesCount()));
                            }
                        }
                    };

                    // The request follows the state before the flip: a liked recipe sends unlike,
                    // an unliked one sends like.
                    if(item.isLiked()) {
                        Call<EmptyEntity> unlikeRecipeCall = KaishiApp.getApiService().unlikeRecipe(item.getRecipeId());
                        unlikeRecipeCall.enqueue(callback);
                        callsList.add(unlikeRecipeCall);
                    } else {
                        Call<EmptyEntity> likeRecipeCall = KaishiApp.getApiService().likeRecipe(item.getRecipeId());
                        likeRecipeCall.enqueue(callback);
                        callsList.add(likeRecipeCall);
                    }

                    // The optimistic flip runs right after enqueue; Retrofit on Android delivers
                    // the callback later on the main thread, so the callback always sees the
                    // flipped state.
                    if (item.isLiked()) {
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                        item.setLiked(false);
                        item.setLikesCount(item.getLikesCount() - 1);
                        likesCount.setText(String.valueOf(item.getLikesCount()));
                    } else {
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                        item.setLiked(true);
                        item.setLikesCount(item.getLikesCount() + 1);
                        likesCount.setText(String.valueOf(item.getLikesCount()));
                    }
                }
            });
        }

        /**
         * Pending Picasso loads are cancelled so a late image from an earlier recipe cannot land
         * in this recycled view; counts and the like icon are not cleared because init always sets
         * them.
         */
        private void resetAll() {
            Picasso.with(context).cancelRequest(recipeImage);
            Picasso.with(context).cancelRequest(nutrientImage1);
            Picasso.with(context).cancelRequest(nutrientImage2);
            recipeImage.setImageDrawable(null);
            recipeName.setText("");
            recipeDescription.setText("");
            nutrientImage1.setImageDrawable(null);
            nutrientImage2.setImageDrawable(null);
            recipeDuration.setText("");
        }

    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder {

        protected TextView nutrientHeaderText;
        protected TextView nutrientHeaderDesc;
        protected TextView ingredientsFilter;
        protected View lineBreak1;
        protected View lineBreak2;
        protected HorizontalScrollView ingredientsScrollView;
        protected LinearLayout ingredientsContainer;

        private final Context context;

        public ViewHolderHeader(View view, Context context) {
            super(view);

            this.context = context;

            nutrientHeaderText = (TextView) view.findViewById(R.id.nutrient_header_text);
            nutrientHeaderDesc = (TextView) view.findViewById(R.id.nutrient_header_desc);
            ingredientsFilter = (TextView) view.findViewById(R.id.ingredients_filter);
            lineBreak1 = view.findViewById(R.id.ingredients_scrollview_line1);
            lineBreak2 = view.findViewById(R.id.ingredients_scrollview_line2);
            ingredientsScrollView = (HorizontalScrollView) view.findViewById(R.id.ingredients_scrollview);
            ingredientsContainer = (LinearLayout) view.findViewById(R.id.ingredients_layout);

        }

        /**
         * With an empty ingredient list the filter label, lines and strip stay hidden from
         * resetAll.
         */
        public void init() {
            resetAll();

            nutrientHeaderText.setText(context.getString(R.string.nutrient_importance, nutrientName));
            nutrientHeaderDesc.setText(nutrientDesc);

            if (!ingredientList.isEmpty()) populateIngredientsView(ingredientList);
        }

        private void populateIngredientsView(final List<IngredientDetails> ingredientList) {

            lineBreak1.setVisibility(View.VISIBLE);
            lineBreak2.setVisibility(View.VISIBLE);
            ingredientsFilter.setVisibility(View.VISIBLE);
            ingredientsScrollView.setVisibility(View.VISIBLE);

            // The number of chips added in this bind; the click handlers loop over exactly this
            // many children.
            final int childCount = ingredientList.size();

            for (final IngredientDetails ingredient : ingredientList) {
                // The provider returns a view for the container, which is cast to IngredientView
                // and filled from the ingredient.
                IngredientView ingredientView = (IngredientView) ingredientViewProvider.get(ingredientsContainer);
                ingredientView.init(ingredient);
                ingredientView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example with chips A, B, C: tapping an unselected B clears all, stores 1
                        // and reports B's id; tapping B again clears all, stores -1 and reports
                        // null so the unfiltered list is fetched.
                        if(v.isSelected() == false) {
                            for (int i = 0; i < childCount; i++) {
                                ingredientsContainer.getChildAt(i).setSelected(false);
                            }
                            // The index is taken from the container at click time, so it matches
                            // the chip's position in this strip.
                            SELECTED_INGREDIENT_POS = ingredientsContainer.indexOfChild(v);
                            if (mIngredientsListener != null)
                                mIngredientsListener.onIngredientSelected(ingredient.getId());
                            v.setSelected(true);
                        } else {
                            for (int i = 0; i < childCount; i++) {
                                ingredientsContainer.getChildAt(i).setSelected(false);
                            }
                            SELECTED_INGREDIENT_POS = -1;
                            if(mIngredientsListener != null)
                                mIngredientsListener.onIngredientSelected(null);
                            v.setSelected(false);
                        }
                    }
                });
                ingredientsContainer.addView(ingredientView);
            }

            // Chips are rebuilt unselected on every bind, so the stored index is reapplied at
            // once; if the new list is shorter, getChildAt returns null and no chip is selected.
            if(SELECTED_INGREDIENT_POS != -1) {
                for (int i = 0; i < childCount; i++) {
                    ingredientsContainer.getChildAt(i).setSelected(false);
                }
                View v = ingredientsContainer.getChildAt(SELECTED_INGREDIENT_POS);
                if(v != null)
                    v.setSelected(true);
            }

            // Centring needs the chip's measured left and width, which exist only after layout;
            // the listener removes itself, so it runs once per bind, and the observer is fetched
            // again because an earlier one can become dead.
            ViewTreeObserver viewTreeObserver = ingredientsContainer.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // removeOnGlobalLayoutListener needs API 16, which this annotation marks.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    restoreSelectedIngredientState();
                    ingredientsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Repeats the selection pass with the current child count and then scrolls the chosen chip
         * into view.
         */
        private void restoreSelectedIngredientState() {
            int childCount = ingredientsContainer.getChildCount();
            if(SELECTED_INGREDIENT_POS != -1) {
                for (int i = 0; i < childCount; i++) {
                    ingredientsContainer.getChildAt(i).setSelected(false);
                }
                View v = ingredientsContainer.getChildAt(SELECTED_INGREDIENT_POS);
                if(v != null) {
                    v.setSelected(true);
                    scrollToCenter(v, ingredientsScrollView);
                }
            }
        }

        /**
         * Subtracts half the screen width from the chip's centre, with getLeft measured inside the
         * container. Example: left 600, width 120, screen 1080 gives 600 + 60 - 540 = 120; chips
         * near the start give a negative value, which HorizontalScrollView clamps to 0.
         */
        private void scrollToCenter(View selectedView, HorizontalScrollView horizontalScrollView) {
            Point screenSize = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getSize(screenSize);
            int selectedLeft = selectedView.getLeft();
            int selectedWidth = selectedView.getWidth();
            int scrollTo = selectedLeft + selectedWidth / 2 - screenSize.x/2;
            horizontalScrollView.scrollTo(scrollTo, 0);
        }

        /**
         * Removing the old chips keeps a rebind from appending a second set; the filter section
         * stays hidden until populateIngredientsView shows it.
         */
        private void resetAll() {
            nutrientHeaderText.setText("");
            nutrientHeaderDesc.setText("");
            lineBreak1.setVisibility(View.GONE);
            lineBreak2.setVisibility(View.GONE);
            ingredientsFilter.setVisibility(View.GONE);
            ingredientsScrollView.setVisibility(View.GONE);
            ingredientsContainer.removeAllViews();
        }
    }
}
