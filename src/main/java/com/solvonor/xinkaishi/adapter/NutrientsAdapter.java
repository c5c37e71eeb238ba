/*
 * Lists nutrients as a RecyclerView of rows, each with an image and a name, using one layout for
 * every item. Binding a row clears it, loads the image with Picasso when its URL is non-empty and
 * sets a click handler that passes the bound NutrientDetails to the fragment listener. The list is
 * set once in the constructor.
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
import com.solvonor.xinkaishi.fragment.NutritionNutrientFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.util.Strings;

public class NutrientsAdapter extends KaishiRecyclerAdapter<NutrientDetails> {
    private NutritionNutrientFragment.OnFragmentInteractionListener mListener;

    public NutrientsAdapter(List<NutrientDetails> dataSet, NutritionNutrientFragment.OnFragmentInteractionListener listener) {
        this.dataSet = dataSet;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_nutrient, parent, false);
        return new ViewHolder(v, parent.getContext());
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).init(dataSet.get(position));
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

        /**
         * The click listener is created on each bind so that a recycled row reports the nutrient
         * it now shows, not the one it showed before.
         */
        public void init(final NutrientDetails item) {
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onNutrientSelected(item);
                }
            });


            // With an empty URL no load starts, and the image stays empty from resetAll.
            if (!Strings.isEmpty(item.getImgUrl()))
                Picasso.with(context).load(item.getImgUrl()).into(nutrientImage);
            nutrientName.setText(item.getName());
        }

        /**
         * Cancels any pending load before clearing the image, so a slow request from the previous
         * binding cannot fill this row later.
         */
        private void resetAll() {
            Picasso.with(context).cancelRequest(nutrientImage);
            nutrientImage.setImageDrawable(null);
            nutrientName.setText("");
        }
    }
}
