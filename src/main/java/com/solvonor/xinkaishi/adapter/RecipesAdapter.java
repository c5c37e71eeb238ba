/*
 * Shows one week of recommended recipes in a RecyclerView whose position 0 is a summary row and
 * whose other positions are recipe cards. Sticky category headers are supplied through
 * StickyRecyclerHeadersAdapter. The week number, description and recipe list all come from one
 * WeeklyRecommendationsResponseWrapper, and replace swaps all three at once before redrawing. The
 * summary row binds from the week and description fields, recipe cards bind from their Recipe, and
 * sticky headers group positions by their recipe's category. Taps on a card go to an optional
 * fragment listener.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.nutrition.WeeklyRecommendationsResponseWrapper;
import com.solvonor.xinkaishi.fragment.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

import roboguice.util.Strings;

public class RecipesAdapter extends KaishiRecyclerAdapter<Recipe> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Kept apart from the list because only the summary row at position 0 reads them.
     */
    private int week;
    private String description;

    private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;


    public RecipesAdapter(WeeklyRecommendationsResponseWrapper dataSet,
                          NutritionRecommendationFragment.OnFragmentInteractionListener listener) {
        this.week = dataSet.getWeek();
        this.description = dataSet.getDescription();
        this.dataSet = dataSet.getRecipeList();
        this.mListener = listener;
    }

    public void replace(WeeklyRecommendationsResponseWrapper dataSet) {

        this.week = dataSet.getWeek();
        this.description = dataSet.getDescription();
        this.dataSet = dataSet.getRecipeList();

        // The whole list object is swapped, so only a full refresh tells the RecyclerView; no
        // per-item changes are computed here.
        notifyDataSetChanged();
    }


    @Override
    public long getHeaderId(int position) {

        // Items sharing a category string share an id, so a run of same-category recipes sits
        // under one sticky header. Items flagged as header views get -1 instead of a category id.
        return dataSet.get(position).isHeaderView()
                ? -1
                : dataSet.get(position).getCategory().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_nutrition_recommendations, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because this holder always comes from onCreateHeaderViewHolder above.
        TextView textView = ((HeaderViewHolder) viewHolder).headerText;

        // Any exception while reading the item's category is printed and swallowed. The label then
        // keeps whatever text it showed before.
        try {
            textView.setText(dataSet.get(position).getCategory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final RecyclerView.ViewHolder holder;

        // Type 0 is returned only for position 0, so only the first row uses the summary layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_header, parent, false);
            holder = new ViewHolderHeader(v, parent.getContext());
        } else {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.listitem_nutrition_recipe, parent, false);
            holder = new ViewHolder(v, parent.getContext());
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The summary row takes no item; it reads the adapter's week and description fields.
        if (holder instanceof ViewHolder) {

            ((ViewHolder) holder).init(dataSet.get(position));

        } else if (holder instanceof ViewHolderHeader) {

            ((ViewHolderHeader) holder).init();

        }
    }

    @Override
    public int getItemViewType(int position) {

        int i;
        // The type depends on position alone, not on the item, so whatever Recipe sits at index 0
        // is never drawn as a card.
        switch (position) {
            case 0:
                i = 0;
                break;
            default:
                i = 1;
                break;
        }

        return i;
    }

    // -------------------- //
    // View Holders         //
    // -------------------- //

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    /**
     * Summary row at the top of the list, separate from HeaderViewHolder, which only holds the
     * sticky category label.
     */
    private class ViewHolderHeader extends RecyclerView.ViewHolder {

        private final Context context;
        protected TextView recipeGroupName;
        protected TextView recipeGroupDescription;

        public ViewHolderHeader(View view, Context context) {
            super(view);
            this.context = context;
            recipeGroupName = (TextView) view.findViewById(R.id.recipe_group_header_name);
            recipeGroupDescription = (TextView) view.findViewById(R.id.recipe_group_header_desc);
        }

        public void init() {

            resetAll();

            // Shows one less than the stored week, floored at 0: week 5 shows 4, and week 0 or 1
            // shows 0.
            recipeGroupName.setText(context.getString(
                    R.string.recommendations_for, Math.max(0, week - 1)));

            recipeGroupDescription.setText(description);
        }

        private void resetAll() {

            recipeGroupName.setText("");
            recipeGroupDescription.setText("");
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        protected View container;
        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDescription;
        protected ImageView nutrientImage1;
        protected ImageView nutrientImage2;
        protected ImageView stopWatch;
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
            stopWatch = (ImageView) view.findViewById(R.id.prep_time);
            recipeDuration = (TextView) view.findViewById(R.id.recipe_duration);
        }

        public void init(final Recipe item) {

            resetAll();

            // The click listener captures this bind's recipe; rebinding the holder replaces it
            // with one for the new recipe.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRecipeClicked(item, false);
                    }
                }
            });

            if (!Strings.isEmpty(item.getImgUrl())) {
                Picasso.with(context)
                        .load(item.getImgUrl())
                        .centerCrop()
                        .resize(350, 350)
                        .into(recipeImage);
            }

            recipeName.setText(item.getRecipeName());

            recipeDescription.setText(item.getRecipeDesc());


            List<NutrientDetails> nutrients = item.getNutrientsList();

            // Only the first two nutrients get icons. No nutrients clears both slots, two or more
            // load items 0 and 1 into the two slots, and exactly one fills the first slot while
            // the second stays empty from resetAll. With three nutrients, the third is not shown.
            if (nutrients == null || nutrients.isEmpty()) {
                nutrientImage1.setImageDrawable(null);
                nutrientImage2.setImageDrawable(null);
            } else if (nutrients.size() > 1) {
                if (!Strings.isEmpty(nutrients.get(0).getImgUrl())) {
                    Picasso.with(context)
                            .load(nutrients.get(0).getImgUrl())
                            .resize(50, 50)
                            .into(nutrientImage1);
                }
                if (!Strings.isEmpty(nutrients.get(1).getImgUrl())) {
                    Picasso.with(context)
                            .load(nutrients.get(1).getImgUrl())
                            .resize(50, 50)
                            .into(nutrientImage2);
                }
            } else {
                if (!Strings.isEmpty(nutrients.get(0).getImgUrl())) {
                    Picasso.with(context)
                            .load(nutrients.get(0).getImgUrl())
                            .resize(50, 50)
                            .into(nutrientImage1);
                }
            }


            // The stopwatch icon comes from the layout and is tinted again on every bind.
            ColorUtil.highlightDefault(stopWatch.getDrawable(), context);

            // The cooking duration is formatted through the x_minutes string resource.
            recipeDuration.setText(context.getString(R.string.x_minutes, item.getCookingDuration()));
        }

        private void resetAll() {
            // Pending Picasso loads are cancelled before the views are cleared. An image requested
            // for the item this holder showed earlier then cannot land after the new item is
            // bound.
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
}
