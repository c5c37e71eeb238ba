/*
 * Turns a flat ingredient list into a clickable index of category names shown in a RecyclerView.
 * convertAndReplace groups the ingredients by category name, in first-seen order. It records the
 * first and last position each category would take if the groups were laid end to end.
 * onBindViewHolder shows each name and gives the selected row a white background. Selection is
 * only a stored position: setSelectedPosition does not refresh the list, so the caller must notify
 * the adapter for the change to show.
 */
package com.solvonor.xinkaishi.activity.community.thread.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryIndexAdapter extends KaishiRecyclerAdapter<CategoryIndexAdapter.CategoryIndex> {

    /**
     * Starts at 0, so the first row shows as selected until a caller sets another position.
     */
    private int mSelectedPosition;
    /**
     * Attached to each row when its holder is created, so a listener set later reaches only rows
     * created after that; a null listener leaves rows without a click handler.
     */
    private View.OnClickListener mItemListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_category_index, parent, false);
        rootView.setOnClickListener(mItemListener);
        return new ViewHolder(rootView);
    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Context context = viewHolder.parent.getContext();
        // Both branches set the background and text size, because a recycled holder may still
        // carry the look of a row it showed before.
        if (mSelectedPosition == position) {
            viewHolder.parent.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            // getDimension returns pixels, while setTextSize with one argument takes sp, so the
            // dimension is converted back to sp first.
            viewHolder.categoryTV.setTextSize(Util.pixelsToSp(context, context.getResources().getDimension(R.dimen.text_size_large)));
        } else {
            viewHolder.parent.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            viewHolder.categoryTV.setTextSize(Util.pixelsToSp(context, context.getResources().getDimension(R.dimen.text_size_large)));
        }

        viewHolder.categoryTV.setText(dataSet.get(position).fullName);
    }

    public void convertAndReplace(List<IngredientDetails> original){
        // The old index is dropped before grouping; an input with no named categories leaves the
        // list empty after the refresh.
        dataSet.clear();
        // LinkedHashMap keeps categories in the order they first appear, which sets both the row
        // order and the offsets below.
        LinkedHashMap<String, List<IngredientDetails>> categoryGroup = new LinkedHashMap<>();
        for(int i =0; i < original.size(); i++){
            IngredientDetails ingredientDetails = original.get(i);
            String categoryName = ingredientDetails.getCategoryName();
            // Ingredients with a null or empty category name are skipped and counted in no range.
            if(TextUtils.isEmpty(categoryName)){
                continue;
            }
            if(categoryGroup.containsKey(categoryName)){
                List<IngredientDetails> ingredientDetailsList = categoryGroup.get(categoryName);
                ingredientDetailsList.add(ingredientDetails);
            }else{
                List<IngredientDetails> ingredientDetailsList = new ArrayList<>();
                ingredientDetailsList.add(ingredientDetails);
                categoryGroup.put(categoryName, ingredientDetailsList);
            }
        }
        // start and end count positions in the grouped order, leaving out skipped items. They
        // match indices in the input list only when each category is already contiguous there and
        // no names are empty.
        Set<Map.Entry<String, List<IngredientDetails>>> entryList = categoryGroup.entrySet();
        int offset = 0;
        for(Map.Entry<String, List<IngredientDetails>> entry: entryList){
            String fullName = entry.getKey();
            // end is inclusive: groups of sizes 3 and 2 give ranges 0 to 2 and 3 to 4.
            int end = offset + entry.getValue().size() - 1;
            if(end < 0){
                end = 0;
            }
            add(new CategoryIndex(fullName, offset, end));
            offset += entry.getValue().size();
        }
        // One full refresh is issued after all rows have been added.
        notifyDataSetChanged();
    }

    public void setItemListener(View.OnClickListener itemListener){
        this.mItemListener = itemListener;
    }

    public void setSelectedPosition(int position){
        this.mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View parent;
        public TextView categoryTV;
        public ViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.category_tv_parent);
            categoryTV = (TextView) itemView.findViewById(R.id.category_tv);
        }
    }

    /**
     * An index row: a category name with the inclusive first and last positions of its
     * ingredients.
     */
    public static class CategoryIndex{
        public final String fullName;
        public final int start;
        public final int end;
        public CategoryIndex(String fullName, int start, int end){
            this.fullName = fullName;
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return "CategoryIndex{" +
                    "fullName='" + fullName + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    '}';
        }
    }

}
