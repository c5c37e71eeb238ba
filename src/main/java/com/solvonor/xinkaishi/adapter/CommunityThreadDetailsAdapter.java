/*
 * Renders the comments of one community thread in a list, keeping a view holder in each row's tag.
 * getView inflates a row and tags it through setViewHolder. init then blanks the row with resetAll
 * and fills in the author, content, first image, time, level and nested replies, wiring the reply,
 * image and delete actions to the fragment listener. The thread passed in supplies the author id
 * that marks comments and replies by the thread's creator. Deleting asks for confirmation, calls
 * the API through the hosting KaishiActivity and reports the deleted id to the listener, and the
 * adapter itself removes nothing from its items.
 */
package com.solvonor.xinkaishi.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.KaishiActivity;
import com.solvonor.xinkaishi.bean.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.fragment.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.view.CommentReplyListItem;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Strings;

public class CommunityThreadDetailsAdapter extends KaishiAdapter<CommunityCommentDetails> {

    private CommunityThreadDetails mThread;

    private CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener;


    /**
     * The context goes to the base adapter and is later cast to KaishiActivity when a comment is
     * deleted, so it must be that activity for deletion to work. The listener may be null.
     */
    public CommunityThreadDetailsAdapter(Context mContext,
                                         CommunityThreadDetails mThread,
                                         CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener) {

        super(mContext);

        this.mThread = mThread;
        this.mListener = mListener;
    }

    /**
     * This method uses the View tagging technique to create the ViewHolder pattern. In doing so,
     * we store a reference to each view from the inflated layout, to be manipulated later
     * via the init() method.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // needsInflate starts true and nothing in this class sets it to false. A recycled
        // convertView is therefore always replaced by a newly inflated row with a new holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_community_comment, parent, false);
            setViewHolder(view);
        } else {
            if (((ViewHolder) view.getTag()).needsInflate) { // Inflate a fresh view instead of reusing the old one.
                view = mInflater.inflate(R.layout.listitem_community_comment, parent, false);
                setViewHolder(view);
            }
        }

        // The position is passed on because the level label is derived from it.
        init(getItem(position), view, position);

        return view;
    }


    /**
     * Fills a row whose holder sits in the view's tag. The cast relies on that tag having been set
     * by setViewHolder.
     */
    private void init(final CommunityCommentDetails item, View view, final int position) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // Every view starts hidden or blank, so the branches below only switch on what applies. A
        // removed comment therefore shows just the deleted label, the time, the level and its
        // replies.
        resetAll(holder);

        // Returning true consumes touches on the comment body so they never reach the list. Child
        // buttons with click listeners still get their touches first, because a parent's touch
        // listener runs only when no child handles the event.
        holder.commentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Intercept touch event bubbling to the list container.
                return true;
            }
        });

        if (item.getComment().isRemoved()) {
            holder.commentAuthorName.setText(R.string.comment_deleted);
        } else {
            holder.commentAuthorName.setText(item.getComment().getUserInfo().getNickname());

            // The avatar is made visible even without a URL, keeping the default profile icon set
            // by resetAll. With a URL, a 50 by 50 crop is loaded using that icon as the
            // placeholder.
            holder.commentAuthorImage.setVisibility(View.VISIBLE);
            String url = item.getComment().getUserInfo().getImgUrl();
            if (!Strings.isEmpty(url)) {
                Picasso.with(mContext)
                        .load(url)
                        .resize(50, 50)
                        .placeholder(R.drawable.icon_default_profile)
                        .centerCrop()
                        .into(holder.commentAuthorImage);
            }

            // The TC label appears only when the comment author's id equals the id of the thread's
            // author.
            holder.commentAuthorTCLabel
                    .setVisibility(item.getComment().getUserId().equals(mThread.getThread().getUserId()) ? View.VISIBLE : View.GONE);

            holder.commentContent.setVisibility(View.VISIBLE);
            holder.commentContent.setText(item.getComment().getContent());

            // Only the first media URL is used. An empty list or an empty first entry leaves the
            // image hidden, and a tap opens that same URL through the listener.
            final List<String> mediaUrls = item.getComment().getMediaUrls();

            if (!mediaUrls.isEmpty() && !Strings.isEmpty(mediaUrls.get(0))) {
                holder.commentImage.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                    .load(mediaUrls.get(0))
                    .resize(200, 200)
                    .centerCrop()
                    .into(holder.commentImage);

                holder.commentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImageClicked(mediaUrls.get(0));
                        }
                    }
                });
            }

            // The reply button passes the whole comment item, not just its id, to the listener.
            holder.commentReply.setVisibility(View.VISIBLE);
            holder.commentReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCommentReplyClicked(item);
                    }
                }
            });

            // Deletion is offered only when the comment's author id equals the id of the user
            // returned by Global.getMe().
            if (item.getComment().getUserId().equals(Global.getMe().getId())) {
                holder.commentDelete.setVisibility(View.VISIBLE);
                holder.commentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.delete_comment_message))
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hides the keyboard using the window token of the tapped
                                    // delete button before the request goes out.
                                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    ((KaishiActivity) mContext).getApiService()
                                        .deleteThreadOrComment(item.getComment().getId(), new Callback<EmptyEntity>() {
                                            @Override
                                            public void success(EmptyEntity entity, Response response) {
                                                // On success only the deleted id is reported, and
                                                // the comment stays in the items until the listener
                                                // changes the data.
                                                if (mListener != null) {
                                                    mListener.onCommentDeleted(item.getComment().getId());
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // On failure ApiGateway.handleError handles the
                                                // error, using the comment-deletion message
                                                // resource.
                                                ApiGateway.handleError(mContext, error,
                                                    R.string.error_message_thread_comment_deletion);
                                            }
                                        });

                                    // The dialog closes as soon as the asynchronous request is
                                    // issued, without waiting for success or failure.
                                    dialog.dismiss();
                                }

                            })
                            .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    }
                });
            }
        }

        // The time comes from the comment's creation time. For the level, the first comment in the
        // list (position 0) shows level 2, and the next one shows level 3.
        holder.commentTime.setText(DateUtil.formatTime(item.getComment().getCreated()));

        // Add 2 to start of positions because the first thread is number 1.
        holder.commentLevel.setText(mContext.getString(R.string.thread_level_x, position + 2));

        // Each reply becomes a CommentReplyListItem in the container that resetAll emptied. It
        // receives its index in the reply list, the reply count, the thread author's id and the
        // listener.
        if (!item.getReplies().isEmpty()) {
            holder.commentRepliesContainer.setVisibility(View.VISIBLE);
            for (CommunityCommentDetails commentReply : item.getReplies()) {

                // Inflating with a null parent means the root layout_ attributes of the reply
                // layout are not applied, and addView gives the item the container's default
                // layout parameters.
                CommentReplyListItem replyItem =
                        (CommentReplyListItem)mInflater.inflate(R.layout.listitem_community_comment_reply, null, false);

                replyItem.init(commentReply, item.getReplies().indexOf(commentReply),
                        item.getReplies().size(), mThread.getThread().getUserId(), mListener);

                holder.commentRepliesContainer.addView(replyItem);
            }
        }
    }


    /**
     * Returns every view to its blank state. Clearing the image click listener and removing all
     * reply views keep a previous comment's handler or replies from surviving a reuse of the
     * holder.
     */
    private void resetAll(ViewHolder holder) {

        holder.commentAuthorImage.setImageResource(R.drawable.icon_default_profile);
        holder.commentAuthorImage.setVisibility(View.GONE);

        holder.commentAuthorName.setText("");

        holder.commentAuthorTCLabel.setVisibility(View.GONE);

        holder.commentTime.setText("");
        holder.commentLevel.setText("");
        holder.commentContent.setText("");
        holder.commentContent.setVisibility(View.GONE);

        holder.commentImage.setImageDrawable(null);
        holder.commentImage.setOnClickListener(null);
        holder.commentImage.setVisibility(View.GONE);

        holder.commentReply.setVisibility(View.GONE);

        holder.commentDelete.setVisibility(View.GONE);

        holder.commentRepliesContainer.removeAllViews();
        holder.commentRepliesContainer.setVisibility(View.GONE);
    }


    /**
     * Looks up each child view once and stores it in a new holder set as the view's tag, which
     * getView and init later read back.
     */
    private void setViewHolder(View view) {
        // Modifying tag because views being inflated may contain child views to manipulate.
        // The ListView and GridView both re-use convertViews.

        ViewHolder holder = new ViewHolder();

        holder.commentContainer = view.findViewById(R.id.thread_comment_container);

        holder.commentAuthorImage = (ImageView) view.findViewById(R.id.thread_comment_author_image);
        holder.commentAuthorName = (TextView)view.findViewById(R.id.thread_comment_author_name);
        holder.commentAuthorTCLabel = view.findViewById(R.id.thread_comment_tc_label);
        holder.commentTime = (TextView)view.findViewById(R.id.thread_comment_timestamp);
        holder.commentLevel = (TextView)view.findViewById(R.id.thread_comment_level);
        holder.commentContent = (TextView)view.findViewById(R.id.thread_comment_content);
        holder.commentImage = (ImageView) view.findViewById(R.id.thread_comment_image);
        holder.commentReply = view.findViewById(R.id.thread_comment_reply_button);
        holder.commentDelete = view.findViewById(R.id.thread_comment_delete_button);

        holder.commentRepliesContainer = (LinearLayout) view.findViewById(R.id.thread_comment_replies_container);

        view.setTag(holder);
    }

    /**
     * Holds the child views of one comment row. setViewHolder fills every field except
     * needsInflate, which keeps its initial value.
     */
    private class ViewHolder {

        protected boolean needsInflate = true;

        protected View commentContainer;

        protected ImageView commentAuthorImage;
        protected TextView commentAuthorName;
        protected View commentAuthorTCLabel;

        protected TextView commentTime;
        protected TextView commentLevel;
        protected TextView commentContent;
        protected ImageView commentImage;
        protected View commentReply;
        protected View commentDelete;

        protected LinearLayout commentRepliesContainer;
    }


    /**
     * Returns the base adapter's item list itself rather than a copy, so changes made by callers
     * affect what this adapter shows.
     */
    public List<CommunityCommentDetails> getItems() {

        return mItems;
    }
}
