/*
 * Turns a flat list of nutrition search results into a RecyclerView with five row kinds: section
 * header, load-more row, recipe, ingredient advice and nutrient. getItemViewType maps each item to
 * a number from 0 to 4, onCreateViewHolder inflates the layout and holder for that number, and
 * onBindViewHolder hands the item to that holder's init. Each holder clears its views in resetAll
 * before binding, because RecyclerView reuses holders for other items. Row taps go to one of four
 * fragment listeners given at construction, and each may be null. Load-more taps also read the
 * three section sizes kept by this adapter.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.NutritionSearchImpl;
import com.solvonor.xinkaishi.fragment.NutritionAdviceFragment;
import com.solvonor.xinkaishi.fragment.NutritionNutrientFragment;
import com.solvonor.xinkaishi.fragment.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.fragment.NutritionSearchFragment;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.util.Strings;

public class NutritionSearchAdapter extends KaishiRecyclerAdapter<NutritionSearchImpl> {

    /**
     * Item counts per result section, read only by the load-more rows, which request the count
     * plus 10. These fields change only through the setters, so if no setter is called after a
     * load, further taps request the same number again.
     */
    private int recipeListSize;
    private int nutrientListSize;
    private int ingredientListSize;

    /**
     * Any of these four listeners may be null; every click handler checks its listener first and
     * does nothing when it is missing.
     */
    private NutritionSearchFragment.OnFragmentInteractionListener mLoadMoreListener;
    private NutritionRecommendationFragment.OnFragmentInteractionListener mRecipeListener;
    private NutritionAdviceFragment.OnFragmentInteractionListener mRecipeAdviceListener;
    private NutritionNutrientFragment.OnFragmentInteractionListener mNutrientListener;

    public NutritionSearchAdapter(List<NutritionSearchImpl> dataSet,
                                  int recipeListSize,
                                  int nutrientListSize,
                                  int ingredientListSize,
                                  NutritionSearchFragment.OnFragmentInteractionListener loadMoreListener,
                                  NutritionRecommendationFragment.OnFragmentInteractionListener recipeListener,
                                  NutritionAdviceFragment.OnFragmentInteractionListener recipeAdviceListener,
                                  NutritionNutrientFragment.OnFragmentInteractionListener nutrientListener) {
        // The caller's list is kept as the adapter's data, so later edits to it reach the rows
        // once the adapter is notified.
        this.dataSet = dataSet;
        this.recipeListSize = recipeListSize;
        this.nutrientListSize = nutrientListSize;
        this.ingredientListSize = ingredientListSize;
        this.mLoadMoreListener = loadMoreListener;
        this.mRecipeListener = recipeListener;
        this.mRecipeAdviceListener = recipeAdviceListener;
        this.mNutrientListener = nutrientListener;
    }

    public int getRecipeListSize() {
        return recipeListSize;
    }

    public int getNutrientListSize() {
        return nutrientListSize;
    }

    public int getIngredientListSize() {
        return ingredientListSize;
    }

    public void setRecipeListSize(int recipeListSize) {
        this.recipeListSize = recipeListSize;
    }

    public void setNutrientListSize(int nutrientListSize) {
        this.nutrientListSize = nutrientListSize;
    }

    public void setIngredientListSize(int ingredientListSize) {
        this.ingredientListSize = ingredientListSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final RecyclerView.ViewHolder holder;

        // These numbers must match the ones getItemViewType returns. Any number other than 0 to 3
        // falls through to the nutrient layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_search_header, parent, false);
            holder = new ViewHolderHeader(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_search_load_more, parent, false);
            // The load-more, recipe and advice holders keep the parent's Context for Picasso and
            // tinting. The nutrient holder takes its Context from its own container view instead.
            holder = new ViewHolderLoadMore(v, parent.getContext());
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_search_recipe, parent, false);
            holder = new ViewHolderRecipe(v, parent.getContext());
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_search_advice, parent, false);
            holder = new ViewHolderAdvice(v, parent.getContext());
        } else {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_search_nutrient, parent, false);
            holder = new ViewHolderNutrient(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding dispatches on the holder's class, not on the view type. It stays in step with
        // onCreateViewHolder only while each type number creates a distinct holder class.
        if (holder instanceof ViewHolderLoadMore) {

            ((ViewHolderLoadMore) holder).init(dataSet.get(position));

        } else if (holder instanceof ViewHolderHeader) {

            ((ViewHolderHeader) holder).init(dataSet.get(position));

        } else if (holder instanceof ViewHolderRecipe) {

            ((ViewHolderRecipe) holder).init(dataSet.get(position));

        } else if (holder instanceof ViewHolderAdvice) {

            ((ViewHolderAdvice) holder).init(dataSet.get(position));

        } else if (holder instanceof ViewHolderNutrient) {

            ((ViewHolderNutrient) holder).init(dataSet.get(position));

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so the header flag beats the load-more flag, which beats
        // the result type. For example, an item flagged load-more whose type is RECIPE yields 1,
        // not 2. Any type other than RECIPE or ADVICE, null included, yields 4.
        return dataSet.get(position).isHeaderType()
                ? 0 // header type
                : dataSet.get(position).isLoadMore()
                ? 1
                : dataSet.get(position).getResultType() == NutritionUtil.NutritionSearchResultType.RECIPE
                ? 2 // recipe
                : dataSet.get(position).getResultType() == NutritionUtil.NutritionSearchResultType.ADVICE
                ? 3 // advice
                : 4; // nutrient
    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder {

        protected TextView headerText;

        public ViewHolderHeader(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.header_text);
        }

        public void init(NutritionSearchImpl item) {

            // Clears the label left from whichever item this reused holder showed before.
            resetAll();

            headerText.setText(item.getHeaderName());
        }

        private void resetAll() {
            headerText.setText("");
        }
    }

    private class ViewHolderLoadMore extends RecyclerView.ViewHolder {

        private final Context context;
        protected View container;
        protected ImageView loadMoreImage;

        public ViewHolderLoadMore(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.recipe_group_header_container);
            loadMoreImage = (ImageView) view.findViewById(R.id.img_more_recipes);
        }

        public void init(final NutritionSearchImpl item) {

            resetAll();

            // The arrow is set again on each bind because resetAll removed it. The tint comes
            // after, so it acts on the drawable just set.
            loadMoreImage.setImageResource(R.drawable.icon_downward_arrow);
            ColorUtil.highlightDefault(loadMoreImage.getDrawable(), context);

            // The listener captures this bind's item; rebinding the holder to another item
            // replaces it with one for the new item.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreListener != null) {
                        // The requested size is the section's current size plus 10: with
                        // recipeListSize 10, a tap asks for 20. ADVICE rows call the ingredient
                        // callback using ingredientListSize, and a type outside these three cases
                        // does nothing.
                        switch (item.getLoadMoreType()) {
                            case RECIPES:
                                mLoadMoreListener.onRecipeLoadMoreSelected(recipeListSize + 10);
                                break;
                            case NUTRIENTS:
                                mLoadMoreListener.onNutrientLoadMoreSelected(nutrientListSize + 10);
                                break;
                            case ADVICE:
                                mLoadMoreListener.onIngredientLoadMoreSelected(ingredientListSize + 10);
                                break;
                        }
                    }
                }
            });
        }

        private void resetAll() {
            loadMoreImage.setImageDrawable(null);
        }
    }

    private class ViewHolderNutrient extends RecyclerView.ViewHolder {

        protected RelativeLayout parent;
        protected ImageView nutrientImage;
        protected TextView nutrientName;

        public ViewHolderNutrient(View view) {
            super(view);
            parent = (RelativeLayout) view.findViewById(R.id.nutrient_container);
            nutrientImage = (ImageView) view.findViewById(R.id.nutrient_image);
            nutrientName = (TextView) view.findViewById(R.id.nutrient_name);
        }

        public void init(final NutritionSearchImpl item) {

            resetAll();

            // An image is loaded only for a non-empty URL, scaled to 80 by 80. Otherwise the image
            // stays empty from resetAll.
            if (!Strings.isEmpty(item.getNutrient().getImgUrl())) {
                Picasso.with(parent.getContext())
                        .load(item.getNutrient().getImgUrl())
                        .resize(80, 80)
                        .into(nutrientImage);
            }

            nutrientName.setText(item.getNutrient().getName());

            // A tap passes the nutrient object itself to the listener, not the search item that
            // wraps it.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNutrientListener != null) {
                        mNutrientListener.onNutrientSelected(item.getNutrient());
                    }
                }
            });
        }

        private void resetAll() {
            nutrientImage.setImageDrawable(null);
            nutrientName.setText("");
        }
    }

    private class ViewHolderAdvice extends RecyclerView.ViewHolder {

        private final Context context;
        protected RelativeLayout parent;
        protected ImageView ingredientImage;
        protected TextView ingredientName;
        protected ImageView pregnancyStageImage;
        protected ImageView breastFeedingStageImage;
        protected ImageView confinementStageImage;
        protected ImageView infancyStageImage;

        public ViewHolderAdvice(View view, Context context) {
            super(view);
            this.context = context;
            parent = (RelativeLayout) view.findViewById(R.id.ingredient_advice_container);
            ingredientImage = (ImageView) view.findViewById(R.id.ingredient_image);
            ingredientName = (TextView) view.findViewById(R.id.ingredient_name);
            pregnancyStageImage = (ImageView) view.findViewById(R.id.pregancy_image);
            breastFeedingStageImage = (ImageView) view.findViewById(R.id.breastfeeding_image);
            confinementStageImage = (ImageView) view.findViewById(R.id.confinement_image);
            infancyStageImage = (ImageView) view.findViewById(R.id.infant_image);
        }

        public void init(final NutritionSearchImpl item) {

            resetAll();

            // Unlike the nutrient row, a missing URL here fills the image with the dark grey
            // colour resource. Loaded images are centre-cropped to 80 by 80.
            if (!Strings.isEmpty(item.getIngredientDetails().getImgUrl())) {
                Picasso.with(context)
                        .load(item.getIngredientDetails().getImgUrl())
                        .resize(80, 80)
                        .centerCrop()
                        .into(ingredientImage);
            } else {
                ingredientImage.setImageResource(R.color.dark_grey);
            }

            ingredientName.setText(item.getIngredientDetails().getName());

            // NutritionUtil picks each of the four stage icons from the ingredient's matching
            // edibility value. One row thus shows pregnancy, breastfeeding, confinement and baby
            // edibility side by side.
            pregnancyStageImage.setImageResource(
                    NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getPregnantEdible()));
            breastFeedingStageImage.setImageResource(
                    NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getBreastFeedingEdible()));
            confinementStageImage.setImageResource(
                    NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getConfinementEdible()));
            infancyStageImage.setImageResource(
                    NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getBabyEdible()));

            // A tap hands over the ingredient details, not the search item.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecipeAdviceListener != null) {
                        mRecipeAdviceListener.onAdviceSelected(item.getIngredientDetails());
                    }
                }
            });
        }

        /**
         * ingredientImage is not cleared here because init always sets it again, either by Picasso
         * or by the grey fill.
         */
        private void resetAll() {

            ingredientName.setText("");
            pregnancyStageImage.setImageDrawable(null);
            breastFeedingStageImage.setImageDrawable(null);
            confinementStageImage.setImageDrawable(null);
            infancyStageImage.setImageDrawable(null);
        }
    }

    private class ViewHolderRecipe extends RecyclerView.ViewHolder {

        private final Context context;
        protected RelativeLayout parent;
        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDescription;

        public ViewHolderRecipe(View view, Context context) {
            super(view);
            this.context = context;
            parent = (RelativeLayout) view.findViewById(R.id.recipe_item_container);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_image);
            recipeName = (TextView) view.findViewById(R.id.recipe_name);
            recipeDescription = (TextView) view.findViewById(R.id.recipe_desc);
        }

        public void init(final NutritionSearchImpl item) {

            resetAll();

            // As in the other rows, nothing is loaded for an empty URL, and the image stays
            // cleared by resetAll.
            if (!Strings.isEmpty(item.getRecipe().getImgUrl())) {
                Picasso.with(context)
                        .load(item.getRecipe().getImgUrl())
                        .resize(80, 80)
                        .centerCrop()
                        .into(recipeImage);
            }

            recipeName.setText(item.getRecipe().getRecipeName());
            recipeDescription.setText(item.getRecipe().getRecipeDesc());


            // A tap passes the recipe itself with false as the second argument, the same call
            // RecipesAdapter makes for its recipe cards.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecipeListener != null) {
                        mRecipeListener.onRecipeClicked(item.getRecipe(), false);
                    }
                }
            });
        }

        private void resetAll() {

            recipeImage.setImageDrawable(null);

            recipeName.setText("");
            recipeDescription.setText("");
        }
    }
}
