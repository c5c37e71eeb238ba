/*
 * Binds one top-level comment of a community thread into a recycled list row and handles what the
 * user can do with it. getView fills in the floor dividers, the author details and badges, the
 * content and first image, the time and the floor label. It then wires the taps: the avatar, name
 * and image go to the fragment listener, while the comment body either replies or opens the
 * comment menu. A long press opens a menu with copy, and also delete for the user's own comments
 * or for a super user. A confirmed delete calls the API and reports the removed id to the
 * listener.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityComment;
import com.solvonor.xinkaishi.bean.community.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ScoreLevelUtil;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ViewParentCommentObj extends ViewObject<CommunityCommentDetails> {

    private final CommunityThreadDetailsFragment.OnFragmentInteractionListener listener;
    private final CommunityThreadDetails threadDetail;
    /**
     * Floor 1 gets the first-floor label and divider, and any other value gets the other divider;
     * the same number fills the floor label when display is enabled.
     */
    private final int floor;
    /**
     * Dialogs and the clipboard use this construction-time context, not the context passed to
     * getView.
     */
    private final Context ctx;
    private boolean enableFloorDisplay;
    /**
     * createdTime and floorNumber cache this comment's strings after the first bind; null means
     * they are not built yet.
     */
    private String createdTime;
    private String floorNumber;

    public ViewParentCommentObj(CommunityCommentDetails raw, CommunityThreadDetailsFragment.OnFragmentInteractionListener listener, CommunityThreadDetails threadDetail, int floor, Context context, boolean enableFloorDisplay) {
        super(ViewType.parentComment, raw);
        this.listener = listener;
        this.threadDetail = threadDetail;
        this.floor = floor;
        this.ctx = context;
        this.enableFloorDisplay = enableFloorDisplay;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_community_comment_parent, null);
            viewHolder = new ViewHolder();
            viewHolder.findViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For example, floor 3 hides the first-floor label and divider and shows the
        // one-more-floor divider.
        Util.displayView(viewHolder.firstFloorLabel, floor == 1);
        Util.displayView(viewHolder.firstFloorDivider, floor == 1);
        Util.displayView(viewHolder.oneMoreFloorDivider, floor != 1);

        // Author profile
        final CommunityComment communityComment = raw.getComment();
        // One listener is shared by the avatar and the name, and it does nothing when no fragment
        // listener was given.
        View.OnClickListener gotoPeopleHomepage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClicked(communityComment);
                }
            }
        };
        viewHolder.commentAuthorImage.setOnClickListener(gotoPeopleHomepage);
        viewHolder.commentAuthorName.setOnClickListener(gotoPeopleHomepage);
        viewHolder.commentAuthorName.setText(communityComment.getUserInfo().getNickname());
        String imgUrl = communityComment.getUserInfo().getImgUrl();
        // With an empty image URL no load is started; the default profile image is shown instead.
        if (!TextUtils.isEmpty(imgUrl)) {
            KaishiApp.getPicasso().load(imgUrl).resize(50, 50).centerCrop().transform(new CircleTransform())
                    .placeholder(R.drawable.icon_default_profile)
                    .error(R.drawable.icon_default_profile)
                    .into(viewHolder.commentAuthorImage);
        } else {
            // Cancelling matters because a recycled view may still have a pending load for another
            // author's avatar, which would replace the default image when it finished.
            KaishiApp.getPicasso().cancelRequest(viewHolder.commentAuthorImage);
            viewHolder.commentAuthorImage.setImageResource(R.drawable.icon_default_profile);
        }
        // Shows the label when the comment's user id equals the thread author's id; equals is
        // called on the comment's id, so that id must be non-null.
        boolean isAuthor = communityComment.getUserId().equals(threadDetail.getThread().getUserId());
        Util.displayView(viewHolder.commentAuthorTCLabel, isAuthor);
        viewHolder.commentAuthorPregnancyInfo.setText(raw.pregnancyInfo);
        // The space1 spacer is shown only when there is pregnancy text, so an empty text leaves no
        // gap.
        if (TextUtils.isEmpty(raw.pregnancyInfo)) {
            viewHolder.space1.setVisibility(View.GONE);
        } else {
            viewHolder.space1.setVisibility(View.VISIBLE);
        }
        // Badges are drawn only when a score exists and lists at least one badge; otherwise the
        // badges and the spacer are hidden.
        if (raw.userScore == null || CollectionUtil.isEmpty(raw.userScore.getUserBadges())) {
            viewHolder.badgeLayout.setVisibility(View.GONE);
            viewHolder.space2.setVisibility(View.GONE);
        } else {
            viewHolder.badgeLayout.setVisibility(View.VISIBLE);
            viewHolder.badgeLayout.initViews(raw.userScore.getUserBadges());
            viewHolder.space2.setVisibility(View.VISIBLE);
        }

        // Without a score the level text is left untouched, so a recycled view keeps the text from
        // its previous bind; a debug log records the comment id.
        if (raw.userScore != null) {
            ScoreLevelUtil.setScoreLvStr(context, viewHolder.commentAuthorLv, raw.userScore);
        } else {
            Logging.d("userScore is null, commentId=" + raw.getComment().getId());
        }

        // Content and media
        Util.displayView(viewHolder.commentContent, !TextUtils.isEmpty(communityComment.getContent()));
        // The text is set even when empty; the line above has already hidden the view in that
        // case.
        viewHolder.commentContent.setText(communityComment.getContent());


        final List<String> mediaUrls = communityComment.getMediaUrls();
        // Only the first media URL is shown, and the list itself must be non-null. An empty list
        // or an empty first URL hides the image.
        if (!mediaUrls.isEmpty() && !TextUtils.isEmpty(mediaUrls.get(0))) {
            viewHolder.commentImage.setVisibility(View.VISIBLE);
            KaishiApp.getPicasso().load(mediaUrls.get(0))
                    .fit().centerCrop()
                    .placeholder(R.drawable.pic_holder)
                    .error(R.drawable.icon_no_image)
                    .into(viewHolder.commentImage);
            viewHolder.commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The viewer receives a one-element list holding that first URL, with
                        // index 0 as the starting picture.
                        ArrayList<String> photoPaths = new ArrayList<>(1);
                        photoPaths.add(mediaUrls.get(0));
                        listener.onImageClicked(photoPaths, 0, false);
                    }
                }
            });
        } else {
            // Clearing the drawable keeps a hidden, recycled view from holding the previous
            // comment's picture.
            viewHolder.commentImage.setImageDrawable(null);
            viewHolder.commentImage.setVisibility(View.GONE);
        }

        viewHolder.commentContainer.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Tapping the user's own comment opens the same menu as a long press; any other
                // comment asks the listener to start a reply to raw. This check uses
                // UserDomain.isMe, while the long-press choice below also admits super users, so a
                // super user who taps someone else's comment replies but gets delete on a long
                // press.
                if(UserDomain.isMe(raw.comment.getUserId())){
                    myCommentLongClickListener.onLongClick(v);
                }else{
                    listener.onCommentReplyClicked(raw);

                }
            }
        });

        // Own comments and super users get the copy-and-delete menu; everyone else gets copy only.
        if (communityComment.getUserId().equals(Global.getMe().getId()) || Global.getMe().isSuperUser()) {
            viewHolder.commentContainer.setOnLongClickListener(myCommentLongClickListener);
        } else {
            viewHolder.commentContainer.setOnLongClickListener(otherCommentLongClickListener);
        }

        // The time is formatted on the first bind with that bind's context and then reused, so
        // later binds of this object show the same text.
        if (createdTime == null) {
            createdTime = DateUtil.formatTime(context, communityComment.getCreated());
        }
        viewHolder.commentTime.setText(createdTime);

        // For example, floor 5 with display enabled gives thread_level_x formatted with 5; with
        // display disabled the label is an empty string, cached the same way as the time.
        if (floorNumber == null) {
            if (enableFloorDisplay) {
                floorNumber = context.getString(R.string.thread_level_x, floor);
            } else {
                floorNumber = "";
            }
        }
        viewHolder.commentLevel.setText(floorNumber);

        return convertView;
    }

    /**
     * Long-press menu for comments the user may not delete, built from
     * my_comments_options_arr_copy; only item 0, copy, has an action. It hides the keyboard first
     * and returns true, so the press is consumed.
     */
    private View.OnLongClickListener otherCommentLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.hideKeyboard(v.getContext(), v);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setItems(R.array.my_comments_options_arr_copy,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // raw is read when the item is chosen, and its content goes to the
                                // clipboard as plain text labelled with the comments string.
                                final CommunityComment communityComment = raw.getComment();
                                dialog.dismiss();
                                switch(which){
                                case 0:
                                    // Copy
                                    ClipboardManager clipboard = (ClipboardManager)
                                            ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(ctx.getString(R.string.comments), communityComment.getContent());
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                }
                            }
                        });
                builder.show();
                return true;
            }
        };

    /**
     * Long-press menu for the user's own comments and for super users: item 0 copies the content
     * and item 1 asks to confirm the deletion.
     */
    private View.OnLongClickListener myCommentLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.hideKeyboard(v.getContext(), v);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setItems(R.array.my_comments_options_arr,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final CommunityComment communityComment = raw.getComment();
                                dialog.dismiss();
                                switch(which){
                                case 0:
                                    // Copy
                                    ClipboardManager clipboard = (ClipboardManager)
                                            ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(ctx.getString(R.string.comments), communityComment.getContent());
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                case 1:
                                    // Delete
                                    new AlertDialog.Builder(ctx)
                                            .setMessage(ctx.getString(R.string.delete_comment_message))
                                            .setPositiveButton(R.string.delete,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Deletes by the comment's id, and on a successful
                                                            // response reports that same id to the listener.
                                                            // dismissProgress is overridden with an empty body,
                                                            // so nothing is dismissed when the call ends.
                                                            KaishiApp.getApiService().deleteThreadOrComment(communityComment.getId()).enqueue(new KaishiCallback<EmptyEntity>(null, ctx) {
                                                                @Override
                                                                protected void success(Response<EmptyEntity> response) {
                                                                    listener.onCommentDeleted(communityComment.getId());
                                                                }

                                                                @Override
                                                                protected void dismissProgress() {

                                                                }
                                                            });
                                                            // The confirm dialog closes as soon as the request
                                                            // is queued, without waiting for the response.
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.do_not_delete,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                    break;
                                }
                            }
                        });
                builder.show();
                return true;
            }
        };

    /**
     * Holds the views found once per inflated row, so later binds skip the id lookups.
     */
    public static class ViewHolder {

        public TextView commentContent;
        public View commentContainer;
        ImageView commentImage;
        ImageView commentAuthorImage;
        TextView commentAuthorLv;
        public TextView commentAuthorName;
        View commentAuthorTCLabel;
        public TextView commentAuthorPregnancyInfo;
        TextView commentTime;
        public TextView commentLevel;
        View commentReply;

        View firstFloorLabel;
        View firstFloorDivider;
        View oneMoreFloorDivider;
        BadgeLayout badgeLayout;

        View space1;
        View space2;

        /**
         * The lookups run against the comment row layout and must complete before getView reads
         * any field.
         */
        public void findViews(View view) {
            commentContainer = view.findViewById(R.id.thread_comment_container);
            commentAuthorImage = (ImageView) view.findViewById(R.id.thread_comment_author_image);
            commentAuthorName = (TextView) view.findViewById(R.id.thread_comment_author_name);
            commentAuthorTCLabel = view.findViewById(R.id.thread_comment_tc_label);
            commentAuthorPregnancyInfo = (TextView) view.findViewById(R.id.community_thread_pregnancy_info);
            commentAuthorLv = (TextView) view.findViewById(R.id.community_thread_all_lv);
            commentTime = (TextView) view.findViewById(R.id.thread_comment_timestamp);
            commentLevel = (TextView) view.findViewById(R.id.thread_comment_level);
            commentContent = (TextView) view.findViewById(R.id.thread_comment_content);
            commentImage = (ImageView) view.findViewById(R.id.thread_comment_image);
            commentReply = view.findViewById(R.id.thread_comment_reply_button);
            firstFloorLabel = view.findViewById(R.id.thread_comment_first_floor_label);
            firstFloorDivider = view.findViewById(R.id.thread_comment_first_floor_divider);
            oneMoreFloorDivider = view.findViewById(R.id.thread_comment_one_more_floor_divider);
            space1 = view.findViewById(R.id.space_1);
            space2 = view.findViewById(R.id.space_2);
            badgeLayout = (BadgeLayout)view.findViewById(R.id.community_thread_badge);
        }

    }
}
