/*
 * Binds saved recipes to swipeable rows whose revealed delete button removes the recipe. Each bind
 * clears the holder, fills the image, name and description, and sends a row tap to the nutrition
 * fragment's listener. It also registers the row with the base class's mItemManger. The delete
 * button edits the shared dataSet, notifies the RecyclerView, closes open rows and then passes the
 * recipe id to the ItemActionListener.
 */
package com.solvonor.xinkaishi.activity.my.save;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.SwipeRecyclerViewAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.activity.nutrition.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SavedRecipesAdapter extends SwipeRecyclerViewAdapter<Recipe> {

    private final NutritionRecommendationFragment.OnFragmentInteractionListener mListener;
    private final ItemActionListener itemActionListener;

    public SavedRecipesAdapter(List<Recipe> dataSet, NutritionRecommendationFragment.OnFragmentInteractionListener listener,
                               ItemActionListener itemActionListener) {
        // The list is kept by reference, not copied, so removals here are seen by whoever passed
        // it in.
        this.dataSet = dataSet;
        mListener = listener;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, whatever its position.
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_nutrition_saved_recipe, parent, false),
                parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        final Recipe item = dataSet.get(position);
        viewHolder.init(position, item);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        protected View container;
        protected SwipeLayout swipeLayout;
        protected ImageView buttonDelete;
        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDesc;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.recipe_item_container);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            buttonDelete = (ImageView)view.findViewById(R.id.delete);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_image);
            recipeName = (TextView) view.findViewById(R.id.recipe_name);
            recipeDesc = (TextView) view.findViewById(R.id.recipe_desc);
            // Added once per holder, so a recycled row keeps a single listener.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // When a row's swipe opens, the delete button plays a 500 ms Tada animation
                    // after a 100 ms delay.
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.delete));
                }
            });
        }

        public void init(final int position, final Recipe item){
            // The previous recipe's image and text are cleared first, since holders are reused
            // across positions.
            resetAll();

            // With a URL, Picasso loads an 80 by 80 center-cropped image with a grey placeholder.
            // Without one, the pending request for this view is cancelled, so an earlier recipe's
            // image cannot arrive later over the dark grey fill.
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                Picasso.with(context)
                        .load(item.getImgUrl())
                        .resize(80, 80)
                        .centerCrop()
                        .placeholder(R.color.grey)
                        .into(recipeImage);
            } else { // recipe without image
                Picasso.with(context).cancelRequest(recipeImage);
                recipeImage.setImageResource(R.color.dark_grey);
            }
            recipeName.setText(item.getRecipeName());
            recipeDesc.setText(item.getRecipeDesc());
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRecipeClicked(item, true);
                }
            });

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // position is the one captured at bind time. notifyItemRangeChanged rebinds the rows
            // from the removed index on, so their listeners capture their new positions. With A,
            // B, C, D, E, deleting B at 1 leaves A, C, D, E and rebinds from 1, so C's delete
            // button now removes index 1.
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();
                    // The id goes out only after the local removal. A null listener just skips the
                    // callback.
                    if (itemActionListener != null) {
                        itemActionListener.onItemDelete(item.getRecipeId());
                    }
                }
            });

            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            recipeImage.setImageDrawable(null);
            recipeName.setText("");
            recipeDesc.setText("");
        }
    }
}
