/*
 * Shows a list of Baby records as swipeable RecyclerView rows, each with a round photo, a
 * name-and-age line and a delete button that a swipe reveals. The adapter keeps the caller's list
 * and two optional listeners. onCreateViewHolder inflates a row, and onBindViewHolder hands the
 * item and its position to ViewHolder.init, which binds the views and wires the clicks. Deleting
 * removes the item from that same list, updates the RecyclerView and then reports the baby's id.
 * Each row is registered with the inherited mItemManger at the end of binding.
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
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.fragment.ProfileBabyFragment;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.util.Strings;

/**
 * Adapter class to present the list of Baby objects using RecyclerView.
 * 
 * The data set is passed in via the constructor. Each item is a swipe layout
 * that reveals a delete button, which removes the item from the list.
 */
public class BabyRecyclerAdapter extends SwipeRecyclerViewAdapter<Baby> {

    private ProfileBabyFragment.OnFragmentInteractionListener listener;
    private ItemActionListener itemActionListener;

    /**
     * The list is stored by reference, not copied, so deletions made here also change the caller's
     * list. Both listeners may be null and are checked before each use.
     */
    public BabyRecyclerAdapter(List<Baby> dataSet,
                               ProfileBabyFragment.OnFragmentInteractionListener listener,
                               ItemActionListener itemActionListener) {

        this.listener = listener;
        this.dataSet = dataSet;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, the one that ViewHolder looks up inside
        // listitem_baby.
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listitem_baby, parent, false);

        return new ViewHolder(view, parent.getContext()); // Pass in the context separately to use for loading images asynchronously.
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parent, int position) {

        ((ViewHolder) parent).init(dataSet.get(position), position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        protected View container;

        protected SwipeLayout swipeLayout;
        protected ImageView babyImage;
        protected TextView babyName;
        protected ImageView buttonDelete;


        public ViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            container = itemView.findViewById(R.id.baby_container);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            babyImage = (ImageView) itemView.findViewById(R.id.baby_image);
            babyName = (TextView) itemView.findViewById(R.id.baby_name);
            buttonDelete = (ImageView)  itemView.findViewById(R.id.delete);
        }

        /**
         * Binds one baby into a possibly recycled row. resetAll runs first so that text or an
         * image request from the previous baby cannot show up here. The delete handler captures
         * position and later uses it as the index to remove.
         */
        public void init(final Baby baby, final int position) {
            resetAll();

            // The photo is center-cropped to 80 by 80 pixels and then made round. If loading
            // fails, Picasso shows icon_default_baby, and onError passes that drawable to
            // ColorUtil.highlightDefault.
            Picasso.with(context)
                    .load(baby.getImgUrl())
                    .centerCrop()
                    .resize(80, 80)
                    .transform(new CircleTransform())
                    .error(R.drawable.icon_default_baby)
                    .into(babyImage, new Callback() {
                        @Override
                        public void onSuccess() {}
                        @Override
                        public void onError() {
                            ColorUtil.highlightDefault(babyImage.getDrawable(), context);
                        }
                    });
            // Shows the name and formatted age joined by a bullet, as name • age.
            babyName.setText(Strings.join(" \u2022 ", baby.getName(), DateUtil.formatAge(baby.getBirthDate())));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBabyItemClicked(baby);
                    }
                }
            });

            // LayDown keeps the delete button fixed under the row while the surface slides away.
            // Once the swipe is fully open, the button plays a 500 ms Tada animation after a 100
            // ms delay.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order matters. The item leaves dataSet before notifyItemRemoved, so the
                    // count RecyclerView reads already matches. notifyItemRangeChanged then
                    // rebinds the following rows, so their handlers capture shifted positions. For
                    // example, deleting index 1 of 5 leaves 4 items and rebinds from index 1 on.
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();

                    // The listener receives only the baby's id, and only after the local list and
                    // the RecyclerView have been updated.
                    if (BabyRecyclerAdapter.this.itemActionListener != null) {
                        itemActionListener.onItemDelete(baby.getId());
                    }
                }
            });

            // Hands the fully bound row and its position to the swipe item manager inherited from
            // the base adapter.
            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {

            // Cancelling first stops a slow load started for this row's previous baby from landing
            // on the reused ImageView after the new baby is bound.
            Picasso.with(context).cancelRequest(babyImage);  // Cancel the image load request.
            babyImage.setImageResource(R.drawable.icon_my_baby);
            babyName.setText("");
        }
    }
}
