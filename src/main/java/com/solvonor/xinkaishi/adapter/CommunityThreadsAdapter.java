/*
 * Shows community threads as RecyclerView rows that summarise each thread: title, first image,
 * author, time, category, comment count, and flags for popular, pictures and link.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the thread to ViewHolder.init,
 * which blanks the row with resetAll and then binds it. Tapping a row reports its thread to the
 * fragment listener when one was given.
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
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.fragment.CommunityThreadsFragment;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import roboguice.util.Strings;

public class CommunityThreadsAdapter extends KaishiRecyclerAdapter<CommunityThreadDetails> {


    private CommunityThreadsFragment.OnFragmentInteractionListener mListener;


    /**
     * The list is kept by reference, so changes to the caller's list appear once the adapter is
     * notified. The listener may be null.
     */
    public CommunityThreadsAdapter(List<CommunityThreadDetails> dataSet,
                                   CommunityThreadsFragment.OnFragmentInteractionListener listener) {

        this.dataSet = dataSet;
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_community_thread, viewGroup, false);

        // Pass in the context separately to use for loading images asynchronously.
        return new ViewHolder(view, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder holder = (ViewHolder) viewHolder;
        // Binding depends only on the item, never on the position.
        holder.init(dataSet.get(position));
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        protected View container;
        protected ImageView threadImage;
        protected View threadIsPopular;
        protected TextView threadTitle;
        protected View threadHasPicture;
        protected View threadHasLink;
        protected ImageView threadUserIcon;
        protected TextView threadInfo;
        protected TextView threadCommentCount;



        public ViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            container = itemView.findViewById(R.id.community_thread_container);
            threadTitle = (TextView) itemView.findViewById(R.id.community_thread_title);
            threadImage = (ImageView) itemView.findViewById(R.id.community_thread_image);
            threadIsPopular = itemView.findViewById(R.id.community_thread_popular);
            threadHasPicture = itemView.findViewById(R.id.community_thread_pictures);
            threadHasLink = itemView.findViewById(R.id.community_thread_links);
            threadUserIcon = (ImageView) itemView.findViewById(R.id.community_thread_user_icon);
            threadInfo = (TextView) itemView.findViewById(R.id.community_thread_thread_info);
            threadCommentCount = (TextView)itemView.findViewById(R.id.community_thread_comment_count);
        }


        /**
         * Fills a row after resetAll has blanked it, so the title, image, info, count and flags
         * never keep values from a thread bound earlier in this holder.
         */
        public void init(final CommunityThreadDetails item) {

            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onThreadClicked(item);
                    }
                }
            });

            threadTitle.setText(item.getThread().getSubject());

            // The image is loaded and cropped to 200 by 200 only when the first media URL is
            // non-empty. Otherwise it stays cleared by resetAll.
            if (!item.getThread().getMediaUrls().isEmpty()
                    && !Strings.isEmpty(item.getThread().getMediaUrls().get(0))) {

                Picasso.with(context)
                        .load(item.getThread().getMediaUrls().get(0))
                        .resize(200, 200)
                        .centerCrop()
                        .into(threadImage);
            }

            // The info line joins the nickname, update time and category name with bullets, as
            // nickname • time • category. The category is looked up by id using the context.
            threadInfo.setText(StringUtil.join(" \u2022 ", item.getThread().getUserInfo().getNickname(),
                    DateUtil.formatTime(item.getThread().getUpdated()), item.getThread().getCategoryById(context).getName()));

            threadIsPopular.setVisibility(item.getThread().isPopular() ? View.VISIBLE : View.GONE);
            // The picture flag checks only that the media list is non-empty. For example, a list
            // whose first URL is empty shows the flag but loads no image.
            threadHasPicture.setVisibility(item.getThread().getMediaUrls().isEmpty() ? View.GONE : View.VISIBLE);
            threadHasLink.setVisibility(Strings.isEmpty(item.getThread().getLink()) ? View.GONE : View.VISIBLE);
            threadCommentCount.setText(String.valueOf(item.getThread().getCommentCount()));

            // The user icon keeps the drawable from its layout, and that drawable is passed to
            // ColorUtil.highlightDefault on every bind.
            ColorUtil.highlightDefault(threadUserIcon.getDrawable(), context);
        }


        /**
         * Clears the text, image and flags and sets the comment count to 0, so nothing carries
         * over from the last thread bound in this holder.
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
