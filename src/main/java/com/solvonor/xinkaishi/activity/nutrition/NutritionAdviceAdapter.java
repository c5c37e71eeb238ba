/*
 * Lists IngredientDetails grouped by category name, with sticky headers and a SectionIndexer for
 * fast scrolling. Rows share a header id when their category names are equal, and each header
 * shows that name. Sections are the distinct category names in order of first appearance, rebuilt
 * from dataSet on every call. Each row shows a picture, the name and four edibility icons, and a
 * tap sends the item to onAdviceSelected. replace swaps in a new list and redraws everything.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.LinkedHashSet;
import java.util.List;

public class NutritionAdviceAdapter extends KaishiRecyclerAdapter<IngredientDetails>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, SectionIndexer {

    private NutritionAdviceFragment.OnFragmentInteractionListener mListener;

    public NutritionAdviceAdapter(List<IngredientDetails> dataSet, NutritionAdviceFragment.OnFragmentInteractionListener listener) {
        this.dataSet = dataSet;
        mListener = listener;
    }

    /**
     * Swaps the whole list reference and redraws every row and header, with no per-item change
     * notices.
     */
    public void replace(List<IngredientDetails> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the hash of the category name, so rows with equal category names get equal ids
        // and share one header.
        return dataSet.get(position).getCategoryName().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_nutrition_recipe_advice, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView = ((HeaderViewHolder)viewHolder).headerText;
        // Any exception while binding is printed and the header keeps whatever text it had.
        try
        {
            textView.setText(dataSet.get(position).getCategoryName());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    @Override
    public Object[] getSections() {
        // LinkedHashSet drops repeats but keeps first-appearance order: categories [A, A, B, A]
        // give sections [A, B].
        LinkedHashSet<String> ingredientGroupNames = new LinkedHashSet<>();
        for(IngredientDetails ingredient : dataSet) {
            ingredientGroupNames.add(ingredient.getCategoryName());
        }

        return ingredientGroupNames.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first row whose category hash equals the section's hash, or 0 if none does.
        // For rows [A, A, B], section 1 (B) gives position 2. getSections() is rebuilt on each
        // pass of the loop.
        for (int i = 0; i < dataSet.size(); i++) {
            if (getSections()[sectionIndex].hashCode() == dataSet.get(i).getCategoryName().hashCode()) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end are clamped to the last row: with 3 rows, position 5 becomes 2.
        if(position >= dataSet.size()) {
            position = dataSet.size() - 1;
        }

        // Finds the index of the section whose hash matches this row's category. For rows [A, A,
        // B], position 1 gives section 0 and position 2 gives section 1, with 0 as the fallback.
        for (int i = 0; i < getSections().length; i++) {
            if (getSections()[i].hashCode() == dataSet.get(position).getCategoryName().hashCode()) {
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

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        protected RelativeLayout container;

        protected ImageView ingredientImage;
        protected TextView ingredientName;

        protected PregnancyAlert pregnancy;
        protected PregnancyAlert breastFeeding;
        protected PregnancyAlert confinement;
        protected PregnancyAlert infancy;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;

            container = (RelativeLayout) view.findViewById(R.id.ingredient_advice_container);

            ingredientImage = (ImageView) view.findViewById(R.id.ingredient_image);
            ingredientName = (TextView) view.findViewById(R.id.ingredient_name);

            pregnancy = (PregnancyAlert) view.findViewById(R.id.pregnancy);
            breastFeeding = (PregnancyAlert) view.findViewById(R.id.breastfeeding);
            confinement = (PregnancyAlert) view.findViewById(R.id.confinement);
            infancy = (PregnancyAlert) view.findViewById(R.id.infant);
        }

        public void init(final IngredientDetails item) {
            // Clears the picture, name and all four icons so nothing from the recycled row shows
            // through. This matters when the new item has no image URL.
            resetAll();

            if (!TextUtils.isEmpty(item.getImgUrl())){
                // Picasso scales the picture to 80 by 80 pixels, cropping it around the center.
                Picasso.with(context).load(item.getImgUrl()).centerCrop().resize(80, 80).into(ingredientImage);
            }

            ingredientName.setText(item.getName());
            // Each of the four edibility values (pregnant, breastfeeding, confinement, baby) goes
            // through NutritionUtil to become a drawable resource for its icon.
            pregnancy.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getPregnantEdible()));
            breastFeeding.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getBreastFeedingEdible()));
            confinement.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getConfinementEdible()));
            infancy.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getBabyEdible()));

            // The tap arrives through ThrottleClickListener's click callback rather than onClick.
            // It captures this bind's item, and a null listener makes it do nothing.
            container.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void click(View v) {
                    if (mListener != null) {
                        mListener.onAdviceSelected(item);
                    }
                }
            });
        }

        private void resetAll() {
            ingredientImage.setImageDrawable(null);
            ingredientName.setText("");
            pregnancy.setImageDrawable(null);
            breastFeeding.setImageDrawable(null);
            confinement.setImageDrawable(null);
            infancy.setImageDrawable(null);
        }
    }
}
