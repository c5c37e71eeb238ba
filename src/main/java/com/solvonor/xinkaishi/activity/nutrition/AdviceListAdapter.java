/*
 * Binds a list of DashboardItemV2 articles to rows of a RecyclerView. The constructor keeps the
 * caller's list as the data set; AdviceListFragment passes in its own list. Each bind first clears
 * the recycled row. It then fills the title, like count and icon, comment count, creation date
 * and, when a URL is present, a thumbnail. Tapping a row hands its item to the listener.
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
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdviceListAdapter extends KaishiRecyclerAdapter<DashboardItemV2> {

    /**
     * Supplied by the constructor; it can be null, which is why the click handler checks it.
     */
    private AdviceListFragment.OnFragmentInteractionListener mListener;

    public AdviceListAdapter(List<DashboardItemV2> dataSet, AdviceListFragment.OnFragmentInteractionListener listener) {
        // The list is stored by reference, not copied, so this adapter and AdviceListFragment
        // share the same list object.
        this.dataSet = dataSet;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_advice_article, parent, false);
        return new ViewHolder(itemView, parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder target = (ViewHolder) holder;
        target.init(dataSet.get(position));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        protected View container;
        protected TextView articleTitle;
        protected TextView articleLikes;
        protected ImageView articleLikeIcon;
        protected TextView articleComments;
        protected TextView articleTimestamp;
        protected ImageView articleImage;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.advice_article_container);
            articleTitle = (TextView) view.findViewById(R.id.advice_article_title);
            articleLikes = (TextView) view.findViewById(R.id.advice_article_likes);
            articleLikeIcon = (ImageView) view.findViewById(R.id.advice_article_like_icon);
            articleComments = (TextView) view.findViewById(R.id.advice_article_comments);
            articleTimestamp = (TextView) view.findViewById(R.id.advice_article_timestamp);
            articleImage = (ImageView) view.findViewById(R.id.advice_article_image);
        }

        public void init(final DashboardItemV2 item) {
            // Rows are recycled, so the previous item's values are cleared first. Without this
            // step, an item with no image URL would keep the picture from the row it reuses.
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAdviceClicked(item);
                    }
                }
            });
            articleTitle.setText(item.getTitle());
            articleLikes.setText(String.valueOf(item.getExtras().getLikesCount()));
            // The like icon shows the on drawable only when the current user has liked the item;
            // otherwise it shows the off drawable.
            articleLikeIcon.setImageResource(item.getExtras().isLiked() ? R.drawable.button_like_on : R.drawable.button_like_off);
            // The comment count is passed as the format argument of the x_comments string.
            articleComments.setText(context.getString(R.string.x_comments, item.getExtras().getCommentsCount()));
            // getCreated is read as epoch milliseconds. The pattern prints the year, the month
            // without a leading zero and the day padded to two digits, in the Chinese locale.
            articleTimestamp.setText(new SimpleDateFormat("yyyy年M月dd日", Locale.CHINA).format(new Date(item.getCreated())));
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                // The image is scaled to 250 by 250 pixels and center-cropped to fill that square,
                // not letterboxed.
                Picasso.with(context)
                        .load(item.getImgUrl())
                        .resize(250, 250)
                        .centerCrop()
                        .into(articleImage);
            }
        }

        private void resetAll() {
            articleTitle.setText("");
            articleLikes.setText("");
            articleLikeIcon.setImageResource(R.drawable.button_like_off);
            articleComments.setText("");
            articleTimestamp.setText("");
            articleImage.setImageDrawable(null);
        }
    }
}
