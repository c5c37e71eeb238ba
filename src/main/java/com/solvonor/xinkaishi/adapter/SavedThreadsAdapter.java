/*
 * Shows the user's saved community threads as swipeable rows in a RecyclerView, each bound from
 * one CommunityThreadDetails in the list given to the constructor. onCreateViewHolder inflates a
 * row and looks up its views once, and onBindViewHolder passes the item and its position to
 * ViewHolder.init. init resets the row, then fills the title, the first media image, a line of
 * author, time and category, the popular, picture and link markers and the comment count. A swipe
 * shows a delete button that removes the thread from the shared list and reports its thread id;
 * tapping the row hands the item to the fragment listener.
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
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.fragment.ProfileSavesThreadsFragment;
import com.solvonor.xinkaishi.listener.ItemActionListener;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.util.Strings;

public class SavedThreadsAdapter extends SwipeRecyclerViewAdapter<CommunityThreadDetails> {

    /**
     * Told the thread id of each deleted row; may be null.
     */
    private final ItemActionListener itemActionListener;
    /**
     * Receives taps on a row; may be null, and then taps do nothing.
     */
    private ProfileSavesThreadsFragment.OnFragmentInteractionListener mListener;



    /**
     * The list is stored by reference, so rows deleted here also disappear from the caller's list.
     */
    public SavedThreadsAdapter(List<CommunityThreadDetails> dataSet, ProfileSavesThreadsFragment.OnFragmentInteractionListener listener,
                               ItemActionListener itemActionListener) {
        super();
        this.dataSet = dataSet;
        this.mListener = listener;
        this.itemActionListener = itemActionListener;
    }



    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent
        // supplies the layout params.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_community_saved_thread, parent, false);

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
        protected TextView threadTitle;
        protected ImageView threadImage;
        protected View threadIsPopular;
        protected View threadHasPicture;
        protected View threadHasLink;
        protected ImageView threadUserIcon;
        protected TextView threadInfo;
        protected TextView threadCommentCount;
        /**
         * Kept so the next bind can remove the listener this holder added before.
         */
        private SimpleSwipeListener swipeListener;



        public ViewHolder(final View view, final Context context) {
            super(view);

            this.context = context;

            container = view.findViewById(R.id.community_thread_container);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            buttonDelete = (ImageView) view.findViewById(R.id.delete);
            threadTitle = (TextView) view.findViewById(R.id.community_thread_title);
            threadImage = (ImageView) view.findViewById(R.id.community_thread_image);
            threadIsPopular = view.findViewById(R.id.community_thread_popular);
            threadHasPicture = view.findViewById(R.id.community_thread_pictures);
            threadHasLink = view.findViewById(R.id.community_thread_links);
            threadUserIcon = (ImageView) view.findViewById(R.id.community_thread_user_icon);
            threadInfo = (TextView) view.findViewById(R.id.community_thread_thread_info);
            threadCommentCount = (TextView) view.findViewById(R.id.community_thread_comment_count);
        }



        /**
         * Called on every bind, including for recycled holders, so each view is reset first and
         * every handler is replaced with one that captures this position and item.
         */
        public void init(final int position, final CommunityThreadDetails item) {
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onThreadClicked(item);
                }
            });

            threadTitle.setText(item.getThread().getSubject());

            // Needs a non-null media list. Only the first URL is loaded, and only when it is
            // non-empty; otherwise the image stays cleared by resetAll.
            if (!item.getThread().getMediaUrls().isEmpty() && !Strings.isEmpty(item.getThread().getMediaUrls().get(0)))
                Picasso.with(context)
                        .load(item.getThread().getMediaUrls().get(0))
                        .resize(200, 200)
                        .centerCrop()
                        .into(threadImage);

            // The line is built from three parts: the author nickname, the formatted update time
            // and the category name looked up with the context, passed to StringUtil.join with " •
            // " as the separator.
            threadInfo.setText(StringUtil.join(" • ",
                    item.getThread().getUserInfo().getNickname(),
                    DateUtil.formatTime(item.getThread().getUpdated()),
                    item.getThread().getCategoryById(context).getName()));

            threadIsPopular.setVisibility(item.getThread().isPopular() ? View.VISIBLE : View.GONE);
            // The picture marker depends only on whether the media list is empty, not on whether
            // its first URL is usable.
            threadHasPicture.setVisibility(item.getThread().getMediaUrls().isEmpty() ? View.GONE : View.VISIBLE);
            threadHasLink.setVisibility(Strings.isEmpty(item.getThread().getLink()) ? View.GONE : View.VISIBLE);
            threadCommentCount.setText(String.valueOf(item.getThread().getCommentCount()));

            ColorUtil.highlightDefault(threadUserIcon.getDrawable(), context);

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // Each bind replaces the listener added by the previous bind, so a reused row
            // plays the shake animation once when it opens.
            if (swipeListener != null)
                swipeLayout.removeSwipeListener(swipeListener);
            swipeListener = new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.delete));
                }
            };
            swipeLayout.addSwipeListener(swipeListener);

            // The position is the one captured at bind time. notifyItemRangeChanged from it to the
            // end rebinds the later rows, so their delete handlers get their new positions. For
            // example, deleting position 1 of 4 leaves 3 items, and the rows now at 1 and 2
            // rebind.
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swipe item manager tracks open rows, so this row is dropped from its
                    // shown layouts and every row is closed once the list shrinks.
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();

                    if (itemActionListener != null)
                        itemActionListener.onItemDelete(item.getThread().getId());
                }
            });
            // Lets the swipe item manager apply this position's open or closed state to the row.
            mItemManger.bindView(itemView, position);
        }



        /**
         * Restores the row's empty state: texts blank, image cleared, all three markers hidden and
         * the comment count showing 0.
         */
        private void resetAll() {
            threadTitle.setText("");
            threadImage.setImageDrawable(null);
            threadIsPopular.setVisibility(View.GONE);
            threadHasPicture.setVisibility(View.GONE);
            threadHasLink.setVisibility(View.GONE);
            threadInfo.setText("");
            threadCommentCount.setText("0");
        }
    }
}
