/*
 * Shows a list of NutrientDetails as rows inflated from listitem_nutrition_nutrient, each with a
 * picture loaded by Picasso and the nutrient name. Tapping a row passes that row's item to the
 * fragment listener. Holders are recycled, so each bind first clears the row and cancels its
 * pending image request before filling it again.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NutrientsAdapter extends KaishiRecyclerAdapter<NutrientDetails> {
    /**
     * May be null, in which case row taps do nothing.
     */
    private NutritionNutrientFragment.OnFragmentInteractionListener mListener;

    public NutrientsAdapter(List<NutrientDetails> dataSet, NutritionNutrientFragment.OnFragmentInteractionListener listener){
        this.dataSet = dataSet;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_nutrient, parent, false);
        // The parent's context goes to the holder so it can start and cancel Picasso requests.
        return new ViewHolder(v, parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).init(dataSet.get(position));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        protected View container;
        protected ImageView nutrientImage;
        protected TextView nutrientName;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.nutrient_container);
            nutrientImage = (ImageView) view.findViewById(R.id.nutrient_image);
            nutrientName = (TextView) view.findViewById(R.id.nutrient_name);
        }

        public void init(final NutrientDetails item) {
            // Reset first because the holder may still show the previous item: a new item with no
            // image URL would otherwise keep the old picture.
            resetAll();
            // The new listener captures this bind's item and replaces the one set when the holder
            // was last bound.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNutrientSelected(item);
                    }
                }
            });

            // TextUtils.isEmpty is true for both null and "", so in either case no load starts and
            // the image stays cleared.
            if (!TextUtils.isEmpty(item.getImgUrl())){
                Picasso.with(context).load(item.getImgUrl()).into(nutrientImage);
            }
            nutrientName.setText(item.getName());
        }

        private void resetAll() {
            // Cancelling stops a slow load started for the previous item from landing in this
            // reused image view after the new item is bound.
            Picasso.with(context).cancelRequest(nutrientImage);
            nutrientImage.setImageDrawable(null);
            nutrientName.setText("");
        }
    }
}
