/*
 * Lists ingredients grouped under sticky category headers, showing each one's image, name and four
 * edibility icons for the pregnancy, breastfeeding, confinement and infancy stages. The
 * sticky-header library asks getHeaderId for each position, and rows that share a category name
 * get the same id and so share one header. The SectionIndexer methods map between sections, which
 * are the distinct category names in the order they first appear, and list positions. Tapping a
 * row passes its IngredientDetails to the fragment listener.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.fragment.NutritionAdviceFragment;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.LinkedHashSet;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Sets;

import roboguice.util.Strings;

public class NutritionAdviceAdapter extends KaishiRecyclerAdapter<IngredientDetails>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, SectionIndexer {

    private NutritionAdviceFragment.OnFragmentInteractionListener mListener;

    public NutritionAdviceAdapter(List<IngredientDetails> dataSet,
                                  NutritionAdviceFragment.OnFragmentInteractionListener listener) {
        this.dataSet = dataSet;
        this.mListener = listener;
    }

    /**
     * Swaps the list and calls notifyDataSetChanged, so both rows and headers are rebound from the
     * new data.
     */
    public void replace(List<IngredientDetails> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the category name's hash, so every row in one category returns the same id; a
        // null category name throws here.
        return dataSet.get(position).getCategoryName().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_nutrition_recipe_advice, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView = ((HeaderViewHolder) viewHolder).headerText;
        // Any exception while reading the category is caught and printed, and the header then
        // keeps whatever text it held before.
        try {
            textView.setText(dataSet.get(position).getCategoryName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public Object[] getSections() {
        // The LinkedHashSet drops duplicate names but keeps the order in which they first appear;
        // categories A, A, B, A give the sections [A, B].
        LinkedHashSet<String> ingredientGroupNames = Sets.newLinkedHashSet();
        for (IngredientDetails ingredient : dataSet) {
            ingredientGroupNames.add(ingredient.getCategoryName());
        }
        return ingredientGroupNames.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first position whose category hash matches the section's hash; with
        // categories A, A, B, A, section 1 (B) gives position 2. If none matches, it returns 0.
        for (int i = 0; i < dataSet.size() ; i++) {
            if (( getSections()[sectionIndex].hashCode()) == dataSet.get(i).getCategoryName().hashCode()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the end is clamped to the last item; with 4 items, position 7 is treated
        // as 3.
        if (position >= dataSet.size()) {
            position = dataSet.size() - 1;
        }
        // Finds the section whose hash matches the row's category; with categories A, A, B, A,
        // position 3 gives section 0.
        for (int i = 0; i < getSections().length; i++) {
            if (( getSections()[i].hashCode()) == dataSet.get(position).getCategoryName().hashCode()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_nutrition_advice, parent, false), parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).init(dataSet.get(position));
    }

    /**
     * Holds only the header's text view, which onBindHeaderViewHolder reaches through a cast to
     * this type.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        protected RelativeLayout container;
        protected ImageView ingredientImage;
        protected TextView ingredientName;
        protected ImageView pregnancyStageImage;
        protected ImageView breastFeedingStageImage;
        protected ImageView confinementStageImage;
        protected ImageView infancyStageImage;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;

            container = (RelativeLayout) view.findViewById(R.id.ingredient_advice_container);
            ingredientImage = (ImageView) view.findViewById(R.id.ingredient_image);
            ingredientName = (TextView) view.findViewById(R.id.ingredient_name);
            pregnancyStageImage = (ImageView) view.findViewById(R.id.pregancy_image);
            breastFeedingStageImage = (ImageView) view.findViewById(R.id.breastfeeding_image);
            confinementStageImage = (ImageView) view.findViewById(R.id.confinement_image);
            infancyStageImage = (ImageView) view.findViewById(R.id.infant_image);
        }

        public void init(final IngredientDetails item) {
            resetAll();

            // With an empty URL no load starts, and the image stays empty from resetAll.
            if (!Strings.isEmpty(item.getImgUrl())) {
                Picasso.with(context)
                        .load(item.getImgUrl())
                        .centerCrop()
                        .resize(80, 80)
                        .into(ingredientImage);
            }

            ingredientName.setText(item.getName());
            // NutritionUtil maps each stage's edibility value to a drawable resource, and the
            // result is set on that stage's icon.
            pregnancyStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getPregnantEdible()));
            breastFeedingStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getBreastFeedingEdible()));
            confinementStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getConfinementEdible()));
            infancyStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getBabyEdible()));

            // The listener is created on each bind so that it captures the ingredient the row
            // currently shows.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAdviceSelected(item);
                    }
                }
            });
        }

        /**
         * Clears the image, the name and all four stage icons so that nothing from a recycled
         * row's previous ingredient remains.
         */
        private void resetAll() {
            ingredientImage.setImageDrawable(null);
            ingredientName.setText("");
            pregnancyStageImage.setImageDrawable(null);
            breastFeedingStageImage.setImageDrawable(null);
            confinementStageImage.setImageDrawable(null);
            infancyStageImage.setImageDrawable(null);
        }
    }
}
