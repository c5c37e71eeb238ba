/*
 * Shows one nutrient's detail screen in a RecyclerView: a header with the nutrient's name, its
 * description and a horizontally scrolling row of ingredient filters, followed by recipe cards.
 * The header is not a separate item; it is whichever Recipe in the recipe list reports
 * isHeaderView, and getItemViewType turns that flag into view type 0. Tapping an ingredient
 * toggles which single filter is selected, stores its child index in the static
 * SELECTED_INGREDIENT_POS and reports the ingredient id, or null on deselect, to the ingredients
 * listener. Because that index is static, every header bind reapplies it and, once layout has run,
 * scrolls the chosen filter to the middle of the screen.
 */
package com.solvonor.xinkaishi.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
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
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.fragment.NutrientDetailsFragment;
import com.solvonor.xinkaishi.fragment.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.view.IngredientView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.util.Strings;

public class NutrientDetailsAdapter extends KaishiRecyclerAdapter<Recipe> {

    // position of currently selected ingredient, -1 if none
    public static int SELECTED_INGREDIENT_POS = -1;

    private String nutrientName;
    private String nutrientDesc;
    /**
     * The header holder reads this list, along with the name and description fields, each time it
     * binds, so replacing them changes what the next bind shows.
     */
    private List<IngredientDetails> ingredientList = Lists.newArrayList();
    private IngredientView.Provider ingredientViewProvider;
    private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;
    private NutrientDetailsFragment.OnFragmentInteractionListener mIngredientsListener;

    /**
     * Splits the NutrientDetails apart: name, description and ingredients feed the header, while
     * the recipes become dataSet, so item count and positions come from the recipe list alone.
     */
    public NutrientDetailsAdapter(NutrientDetails dataSet, IngredientView.Provider ingredientViewProvider,
                                  NutrientDetailsFragment.OnFragmentInteractionListener ingredientsListener,
                                  NutritionRecommendationFragment.OnFragmentInteractionListener listener) {
        nutrientName = dataSet.getName();
        nutrientDesc = dataSet.getDescription();
        ingredientList = dataSet.getIngredients();
        this.dataSet = dataSet.getRecipes();
        this.ingredientViewProvider = ingredientViewProvider;
        this.mListener = listener;
        this.mIngredientsListener = ingredientsListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Type 0 comes from getItemViewType for a recipe flagged as the header; every other recipe
        // gets the card layout.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_nutrition_details, parent, false);
            holder = new ViewHolderHeader(v, parent.getContext());
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_recipe, parent, false);
            holder = new ViewHolder(v, parent.getContext());
        }
        return holder;
    }

    /**
     * Swaps in all header fields and the recipe list, then calls notifyDataSetChanged so every
     * visible holder rebinds; the provider and both listeners are kept.
     */
    public void replace(NutrientDetails dataSet) {
        this.nutrientName = dataSet.getName();
        nutrientDesc = dataSet.getDescription();
        ingredientList = dataSet.getIngredients();
        this.dataSet = dataSet.getRecipes();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class; the header's own Recipe entry is never read, because the
        // header takes all its data from the adapter fields.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).init(dataSet.get(position));
        } else if (holder instanceof ViewHolderHeader) {
            ((ViewHolderHeader) holder).init();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, recipes flagged [header, normal, normal] give view types 0, 1, 1.
        return dataSet.get(position).isHeaderView() ? 0 : 1;
    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder {
        private final Context context;
        protected TextView nutrientHeaderText;
        protected TextView nutrientHeaderDesc;
        protected TextView ingredientsFilter;

        protected View lineBreak1;
        protected View lineBreak2;

        protected HorizontalScrollView ingredientsScrollView;
        protected LinearLayout ingredientsContainer;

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

        public void init() {
            // Holders are recycled, so the header is cleared first; without removeAllViews in
            // resetAll, every rebind would append a second set of filters.
            resetAll();

            nutrientHeaderText.setText(context.getString(R.string.nutrient_importance, nutrientName));
            nutrientHeaderDesc.setText(nutrientDesc);

            // make ingredients filter view appear
            if (!ingredientList.isEmpty()) {
                populateIngredientsView(ingredientList);
            }
        }

        /**
         * Makes the filter row and its dividers visible, then adds one IngredientView per
         * ingredient, in list order, each with a click handler that toggles selection.
         */
        private void populateIngredientsView(final List<IngredientDetails> ingredientList) {
            lineBreak1.setVisibility(View.VISIBLE);
            lineBreak2.setVisibility(View.VISIBLE);
            ingredientsFilter.setVisibility(View.VISIBLE);
            ingredientsScrollView.setVisibility(View.VISIBLE);

            // The click loops rely on the container holding exactly these children, which holds
            // because resetAll removed the previous ones; for 3 ingredients they clear children 0
            // to 2.
            final int childCount = ingredientList.size();
            for (final IngredientDetails ingredient : ingredientList) {
                // The provider receives the container as the parent, but the view is still added
                // explicitly further down, after its listener is set.
                IngredientView ingredientView = (IngredientView) ingredientViewProvider.get(ingredientsContainer);
                ingredientView.init(ingredient);
                ingredientView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a new filter first clears all of them so at most one is
                        // selected; tapping the second filter sets SELECTED_INGREDIENT_POS to 1
                        // and reports that ingredient's id.
                        if (!v.isSelected()) {
                            for (int j = 0; j < childCount; j++)
                                ingredientsContainer.getChildAt(j).setSelected(false);
                            // The index comes from the view's position in the container, so it
                            // matches the getChildAt lookups used when selection is restored.
                            SELECTED_INGREDIENT_POS = ingredientsContainer.indexOfChild(v);
                            if (mIngredientsListener != null)
                                mIngredientsListener.onIngredientSelected(ingredient.getId());
                            v.setSelected(true);
                        } else {
                            // Tapping the already selected filter clears every selection, resets
                            // the index to -1 and reports null.
                            for (int j = 0; j < childCount; j++)
                                ingredientsContainer.getChildAt(j).setSelected(false);
                            SELECTED_INGREDIENT_POS = -1;
                            if (mIngredientsListener != null)
                                mIngredientsListener.onIngredientSelected(null);
                            v.setSelected(false);
                        }
                    }
                });
                ingredientsContainer.addView(ingredientView);
            }

            // restore selected ingredient state if there's any
            if (SELECTED_INGREDIENT_POS != -1) {
                for (int i = 0; i < childCount; i++) {
                    ingredientsContainer.getChildAt(i).setSelected(false);
                }

                // getChildAt returns null for an index outside the children, so an index left over
                // from a longer list selects nothing.
                View selected = ingredientsContainer.getChildAt(SELECTED_INGREDIENT_POS);
                if (selected != null) {
                    selected.setSelected(true);
                }
            }

            // Selection is applied again after layout because scrollToCenter needs each child's
            // measured left edge and width, which are not set until the container has been laid
            // out.
            ViewTreeObserver observer = ingredientsContainer.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    restoreSelectedIngredientState();
                    // Removing the listener makes it run once per populate; otherwise every later
                    // layout pass would scroll the row back to the selected filter.
                    ingredientsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        private void restoreSelectedIngredientState() {
            // Uses the container's live child count, not the captured list size, to clear the
            // selection before reapplying it.
            int childCount = ingredientsContainer.getChildCount();

            // restore selected ingredient state if there's any
            if (SELECTED_INGREDIENT_POS != -1) {
                for (int i = 0; i < childCount; i++) {
                    ingredientsContainer.getChildAt(i).setSelected(false);
                }

                View selected = ingredientsContainer.getChildAt(SELECTED_INGREDIENT_POS);

                if (selected != null) {
                    selected.setSelected(true);
                    scrollToCenter(selected, ingredientsScrollView);
                }
            }
        }

        /**
         * Scrolls the container so that the selected item sits at the center of the screen
         */
        private void scrollToCenter(View selected, HorizontalScrollView scrollContainer) {
            // Uses the full width of the default display, not the scroll view's width, as the
            // reference for centering.
            Point point = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getSize(point);

            // For example, a filter with left 600 and width 100 on a 1080-pixel-wide screen gives
            // 600 + 50 - 540 = 110, which puts the filter's center at 540 when the scroll view
            // starts at the screen's left edge.
            int pos = selected.getLeft() + selected.getWidth() / 2 - point.x / 2;
            scrollContainer.scrollTo(pos, 0);
        }

        /**
         * Hides the filter row and its dividers by default; only a non-empty ingredient list makes
         * init show them again.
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

    /**
     * Binds one recipe card: image, name, description, up to two nutrient icons and the cooking
     * time.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        protected View container;

        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDescription;

        protected ImageView nutrientImage1;
        protected ImageView nutrientImage2;

        protected ImageView prepTime;
        protected TextView recipeDuration;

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
        }

        public void init(final Recipe item) {
            // Cancels pending nutrient-icon loads first, so a recycled card does not later receive
            // icons meant for the recipe it showed before.
            resetAll();

            // The listener is created on each bind so it captures the current item; a recycled
            // card reports the recipe it now shows.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRecipeClicked(item, false);
                    }
                }
            });

            //Set Image
            if (!Strings.isEmpty(item.getImgUrl()))
                Picasso.with(context)
                        .load(item.getImgUrl())
                        .centerCrop()
                        .resize(350, 350)
                        .placeholder(R.color.grey)
                        .into(recipeImage);
            else {
                // With no image URL, any pending load for this view is cancelled so it cannot
                // replace the dark grey fill after this point.
                Picasso.with(context).cancelRequest(recipeImage);
                recipeImage.setImageResource(R.color.dark_grey);
            }

            recipeName.setText(item.getRecipeName());
            recipeDescription.setText(item.getRecipeDesc());

            // Only the first two nutrients get icons and the rest are ignored; with one nutrient
            // the second slot stays empty from resetAll, and an empty URL leaves its slot empty.
            List<NutrientDetails> nutrients = item.getNutrientsList();
            if (nutrients != null && !nutrients.isEmpty()) {
                if (nutrients.size() > 1) {
                    if (!Strings.isEmpty(nutrients.get(0).getImgUrl()))
                        Picasso.with(context).load(nutrients.get(0).getImgUrl()).resize(50, 50).into(nutrientImage1);
                    if (!Strings.isEmpty(nutrients.get(1).getImgUrl()))
                        Picasso.with(context).load(nutrients.get(1).getImgUrl()).resize(50, 50).into(nutrientImage2);
                } else {
                    if (!Strings.isEmpty(nutrients.get(0).getImgUrl()))
                        Picasso.with(context).load(nutrients.get(0).getImgUrl()).resize(50, 50).into(nutrientImage1);
                }
            } else {
                nutrientImage1.setImageDrawable(null);
                nutrientImage2.setImageDrawable(null);
            }
            ColorUtil.highlightDefault(prepTime.getDrawable(), context);
            // The cooking duration is formatted into the x_minutes string resource.
            recipeDuration.setText(context.getString(R.string.x_minutes, item.getCookingDuration()));
        }

        /**
         * Does not cancel the recipe image request, because init either starts a new load into
         * that view or cancels it itself.
         */
        private void resetAll() {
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
}
