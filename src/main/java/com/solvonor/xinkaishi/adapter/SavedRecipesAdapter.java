/*
 * Shows the user's saved recipes as swipeable rows in a RecyclerView, each row bound from one
 * Recipe in the list given to the constructor. onCreateViewHolder inflates a row and looks up its
 * views once, and onBindViewHolder passes the item and its position to ViewHolder.init. init
 * clears the row, fills the name, description, images and cooking time, and sets the click
 * handlers. Swiping a row open shows a delete button. Pressing it removes the recipe from the
 * shared list, updates the RecyclerView and the swipe item manager, and reports the recipe id to
 * the ItemActionListener.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.fragment.ProfileSavesRecipesFragment;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.util.Strings;

public class SavedRecipesAdapter extends SwipeRecyclerViewAdapter<Recipe> {


    /**
     * Receives taps on a row; may be null, and then taps do nothing.
     */
    private final ProfileSavesRecipesFragment.OnFragmentInteractionListener mListener;
    /**
     * Told the id of each deleted recipe; may be null.
     */
    private final ItemActionListener itemActionListener;



    /**
     * The list is stored by reference, not copied, so a delete in this adapter also changes the
     * caller's list.
     */
    public SavedRecipesAdapter(List<Recipe> dataSet, ProfileSavesRecipesFragment.OnFragmentInteractionListener listener, ItemActionListener itemActionListener) {
        super();
        this.dataSet = dataSet;
        this.mListener = listener;
        this.itemActionListener = itemActionListener;
    }



    /**
     * Every row uses the same SwipeLayout id, so the position is ignored.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params from the XML are applied.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_nutrition_saved_recipe, parent, false);

        return new ViewHolder(view, parent.getContext());
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).init(position, dataSet.get(position));
    }



    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        protected View container;
        protected SwipeLayout swipeLayout;
        protected ImageView buttonDelete;
        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDescription;
        protected ImageView recipeNutrient1;
        protected ImageView recipeNutrient2;
        protected TextView recipeTime;
        protected ImageView recipeTimeIcon;



        public ViewHolder(final View view, final Context context) {
            super(view);

            this.context = context;

            container = view.findViewById(R.id.recipe_item_container);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            buttonDelete = (ImageView) view.findViewById(R.id.delete);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_image);
            recipeName = (TextView) view.findViewById(R.id.recipe_name);
            recipeDescription = (TextView) view.findViewById(R.id.recipe_desc);
            recipeNutrient1 = (ImageView) view.findViewById(R.id.nutrient_1);
            recipeNutrient2 = (ImageView) view.findViewById(R.id.nutrient_2);
            recipeTime = (TextView) view.findViewById(R.id.recipe_duration);
            recipeTimeIcon = (ImageView) view.findViewById(R.id.prep_time);

            // Added once per holder, so a recycled row keeps a single listener.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            });
        }



        /**
         * Runs on every bind, including for recycled holders, so it must overwrite or reset every
         * view it touches; the handlers set here replace the previous ones and capture this
         * position and item.
         */
        public void init(final int position, final Recipe item) {
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onRecipeClicked(item, true);
                }
            });

            recipeName.setText(item.getRecipeName());
            // With no image URL, any pending Picasso request is cancelled before the dark grey
            // fallback is set, so a late load for an earlier recipe cannot replace it.
            if (!Strings.isEmpty(item.getImgUrl()))
                Picasso.with(context)
                        .load(item.getImgUrl())
                        .resize(350, 350)
                        .centerCrop()
                        .placeholder(R.color.grey)
                        .into(recipeImage);
            else {
                Picasso.with(context).cancelRequest(recipeImage);
                recipeImage.setImageResource(R.color.dark_grey);
            }
            recipeDescription.setText(item.getRecipeDesc());

            final List<NutrientDetails> nutrients = item.getNutrientsList();

            if (nutrients != null && !nutrients.isEmpty()) {
                // At most two nutrient icons are shown. With three nutrients only the first two
                // load; with one, only the first slot is filled and the second stays empty from
                // resetAll.
                if (nutrients.size() > 1) {
                    if (!Strings.isEmpty(nutrients.get(0).getImgUrl()))
                        Picasso.with(context)
                                .load(nutrients.get(0).getImgUrl())
                                .resize(50, 50)
                                .into(recipeNutrient1);
                    if (!Strings.isEmpty(nutrients.get(1).getImgUrl()))
                        Picasso.with(context)
                                .load(nutrients.get(1).getImgUrl())
                                .resize(50, 50)
                                .into(recipeNutrient2);
                } else {
                    if (!Strings.isEmpty(nutrients.get(0).getImgUrl()))
                        Picasso.with(context)
                                .load(nutrients.get(0).getImgUrl())
                                .resize(50, 50)
                                .into(recipeNutrient1);
                }
            } else {
                recipeNutrient1.setImageDrawable(null);
                recipeNutrient2.setImageDrawable(null);
            }

            ColorUtil.highlightDefault(recipeTimeIcon.getDrawable(), context);
            // The cooking duration is the format argument of the x_minutes string resource.
            recipeTime.setText(context.getString(R.string.x_minutes, item.getCookingDuration()));

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // The handler uses the position captured at bind time. notifyItemRangeChanged from
            // that position onward makes the following rows rebind, so their captured positions
            // move down by one. For example, deleting position 2 of 5 leaves 4 items, and the rows
            // now at 2 and 3 rebind with those positions.
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swipe open state is kept by the item manager, so this row is dropped from
                    // its shown layouts and every row is closed after the list shrinks.
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();

                    if (itemActionListener != null)
                        itemActionListener.onItemDelete(item.getRecipeId());
                }
            });
            // Lets the swipe item manager apply this position's open or closed state to the row.
            mItemManger.bindView(itemView, position);
        }



        /**
         * Cancels pending nutrient icon loads so a recycled row does not get icons for the
         * previous recipe, then blanks every text and image.
         */
        private void resetAll() {
            Picasso.with(context).cancelRequest(recipeNutrient1);
            Picasso.with(context).cancelRequest(recipeNutrient2);
            recipeImage.setImageDrawable(null);
            recipeName.setText("");
            recipeDescription.setText("");
            recipeNutrient1.setImageDrawable(null);
            recipeNutrient2.setImageDrawable(null);
            recipeTime.setText("");
        }
    }
}
