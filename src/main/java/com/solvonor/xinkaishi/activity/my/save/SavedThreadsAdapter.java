/*
 * Binds saved community threads to swipeable rows for ProfileSavesThreadsView, which passes in its
 * list, its host listener and itself as the ItemActionListener. Each bind resets the holder and
 * fills title, author, category and time, comment count and the first media image; a row tap goes
 * to onThreadClicked. The revealed delete button removes the row from the shared list, rebinds the
 * rows after it, closes open swipes and hands the thread id to onItemDelete, which sends the
 * removal to the server.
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
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.NetWorkUtil;
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.util.picasso.PicassoRoundTransform;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SavedThreadsAdapter extends SwipeRecyclerViewAdapter<CommunityThreadDetails> {

    private ProfileSavesThreadsView.OnFragmentInteractionListener mListener;
    private final ItemActionListener itemActionListener;

    public SavedThreadsAdapter(List<CommunityThreadDetails> dataSet, ProfileSavesThreadsView.OnFragmentInteractionListener listener,
                               ItemActionListener itemActionListener) {
        this.dataSet = dataSet;
        mListener = listener;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_community_saved_thread, parent, false),
                parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        final CommunityThreadDetails item = dataSet.get(position);
        viewHolder.init(position, item);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        protected View container;
        protected SwipeLayout swipeLayout;
        protected ImageView buttonDelete;
        protected ImageView threadAuthorImage;
        protected TextView threadTitle;
        protected ImageView threadImage;
        protected TextView threadNickName;
        protected TextView threadInfo;
        protected TextView threadCommentCount;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.community_thread_container);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            buttonDelete = (ImageView)view.findViewById(R.id.delete);
            // The author view is cast to CircleImageView but kept in an ImageView field, so the
            // layout must use a CircleImageView for that id.
            threadAuthorImage = (CircleImageView) view.findViewById(R.id.community_thread_author_image);
            threadTitle = (TextView) view.findViewById(R.id.community_thread_title);
            threadImage = (ImageView) view.findViewById(R.id.community_thread_image);
            threadNickName = (TextView) view.findViewById(R.id.community_thread_nickname);
            threadInfo = (TextView) view.findViewById(R.id.community_thread_thread_info);
            threadCommentCount = (TextView) view.findViewById(R.id.community_thread_comment_count);
            // Added once per holder, so a recycled row keeps a single listener.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // This plays the 500 ms Tada on the delete button, 100 ms after the row opens.
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.delete));
                }
            });
        }

        public void init(final int position, final CommunityThreadDetails item){
            // resetAll restores blank text, the default profile icon, a zero count and a hidden
            // but space-keeping image. That way nothing from a recycled row survives in fields the
            // data below leaves unset.
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is checked because the field is not final and may be null when a
                    // row is tapped.
                    if (mListener != null) {
                        mListener.onThreadClicked(item);
                    }
                }
            });

            threadTitle.setText(item.getThread().getSubject());
            // getMediaUrls() must return a list, not null. Only the first URL is used, and an
            // empty first URL counts as no image.
            if (!item.getThread().getMediaUrls().isEmpty()
                    && !TextUtils.isEmpty(item.getThread().getMediaUrls().get(0))) {
                Picasso.with(context).load(item.getThread().getMediaUrls().get(0)).resize(250, 250).centerCrop().into(threadImage);
            }
            // The author picture loads only when both user info and its URL are present; otherwise
            // resetAll's default profile icon stays.
            if (item.getThread().getUserInfo() != null) {
                String imgUrl = item.getThread().getUserInfo().getImgUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    KaishiApp.getPicasso()
                            .load(imgUrl)
                            .resize(50, 50)
                            .placeholder(R.drawable.icon_default_profile)
                            .centerCrop()
                            .into(threadAuthorImage);
                }
            }
            // A thread without user info shows an empty nickname, which also clears any nickname
            // left from a recycled row.
            threadNickName.setText(item.getThread().getUserInfo() != null
                    ? item.getThread().getUserInfo().getNickname() : "");
            // This joins the category name and the formatted update time with a bullet separator:
            // the category name, then " • ", then the time.
            threadInfo.setText(StringUtil.join(" • ",
                    item.getThread().getCategoryById().getName(),
                    DateUtil.formatTime(context, item.getThread().getUpdated())));
            threadCommentCount.setText(String.valueOf(item.getThread().getCommentCount()));

            CommunityThread thread = item.getThread();
            // When a first media URL exists, the image view becomes visible. Otherwise it stays
            // INVISIBLE from resetAll, keeping its layout space.
            if (!thread.getMediaUrls().isEmpty()
                    && !TextUtils.isEmpty(thread.getMediaUrls().get(0))) {

                threadImage.setVisibility(View.VISIBLE);
                // This request targets the same ImageView as the one above, and Picasso lets a
                // newer request on a target replace the older one. So the image shown is this one:
                // the path from NetWorkUtil.getImagePath, rounded, with a placeholder while
                // loading and a no-image icon on error.
                KaishiApp.getPicasso()
                        .load(NetWorkUtil.getImagePath(thread.getMediaUrls().get(0)))
                        .resize(250, 250)
                        .placeholder(R.drawable.pic_holder)
                        .centerCrop()
                        .error(R.drawable.icon_no_image)
                        .transform(PicassoRoundTransform.getPicassoRoundTransform(context))
                        .into(threadImage);
            }

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Deletion uses the bind-time position and rebinds later rows. For example, deleting
            // index 2 of five leaves four, and the rows from 2 on are rebound to capture their new
            // positions.
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemManger.removeShownLayouts(swipeLayout);
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();
                    if (itemActionListener != null) {
                        // This passes the thread's id, which ProfileSavesThreadsView.onItemDelete
                        // sends to the server as a favorite removal.
                        itemActionListener.onItemDelete(item.getThread().getId());
                    }
                }
            });

            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            threadTitle.setText("");
            threadAuthorImage.setImageResource(R.drawable.icon_default_profile);
            threadImage.setVisibility(View.INVISIBLE);
            threadInfo.setText("");
            threadCommentCount.setText("0");
        }
    }
}
