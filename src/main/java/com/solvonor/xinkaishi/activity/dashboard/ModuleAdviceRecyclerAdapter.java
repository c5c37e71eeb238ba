/*
 * Adapts a list of ModuleComment entries for a RecyclerView as one expert-advice header followed
 * by comment rows. getItemViewType picks the row kind from each entry's isHeader flag, and
 * onCreateViewHolder and onBindViewHolder then inflate and fill the matching holder. The header is
 * filled from the DashboardItemV2 passed to setUp, not from its list entry, so setUp must run
 * before any binding. The holders send like, unlike and delete requests through
 * KaishiApp.getApiService() and report changes to the OnFragmentInteractionListener. Like and
 * unlike calls are collected so that cancelCallback can cancel them when the screen goes away.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.ModuleCommentReplyListItem;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows come from the inherited dataSet; the header row is an entry whose isHeader() is true.
 */
public class ModuleAdviceRecyclerAdapter extends KaishiRecyclerAdapter<ModuleComment> {
    /**
     * Sent as the content type of comment-delete requests and passed on to each reply view; like
     * and unlike requests use the advice content type instead.
     */
    private String contentType;
    private Fragment fragment;
    private OnFragmentInteractionListener mDashboardListener;
    /**
     * Supplies the header's title, text, image and counters, and its id is used in comment-delete
     * requests; it is null until setUp runs.
     */
    private DashboardItemV2 mDashboardItem;

    /**
     * Each like or unlike call made from the header is appended here and never removed, so
     * cancelCallback cancels every one made so far.
     */
    private List<Call> callsList = new ArrayList<>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Assigned by ViewHolderHeader's constructor, so these three fields point at the views of the
     * most recently created header holder, and the header's init works on them.
     */
    private LinearLayout containerAdviceDetailLayout;
    private TextView txtAdviceDetail;
    private ImageView adviceListCaret;

    /**
     * Must be called before the adapter binds rows: header binding dereferences the dashboard
     * item, and the holders use the fragment, content type and listener.
     */
    public void setUp(Fragment fragment, String contentType, DashboardItemV2 dashboardItem, OnFragmentInteractionListener dashboardListener) {
        this.fragment = fragment;
        this.contentType = contentType;
        mDashboardItem = dashboardItem;
        mDashboardListener = dashboardListener;
    }

    /**
     * Cancels all like and unlike calls made through the header, for example when the owning
     * screen is torn down.
     */
    public void cancelCallback(){
        for (Call call: callsList) {
            call.cancel();
        }
    }

    /**
     * Changes only the counter held on the dashboard item, then rebinds every row so the header
     * shows the new total.
     */
    public void incrementCommentCount() {
        mDashboardItem.getExtras().setCommentsCount(mDashboardItem.getExtras().getCommentsCount() + 1);
        notifyDataSetChanged();
    }

    /**
     * Removes the deleted comment and its replies from the total; for example, a count of 10 and a
     * comment with 2 replies gives 10 - (1 + 2) = 7.
     */
    public void decrementCommentCount(int childCount) {
        mDashboardItem.getExtras().setCommentsCount(mDashboardItem.getExtras().getCommentsCount() - (1 + childCount));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;

        // The viewType comes from getItemViewType, which only returns TYPE_HEADER or TYPE_ITEM;
        // any other value throws.
        if(viewType == TYPE_HEADER){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_module_advice, parent, false);

            holder =  new ViewHolderHeader(v, parent.getContext());
        }else if(viewType == TYPE_ITEM){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_module_comment, parent, false);

            holder = new ViewHolderItem(v, parent.getContext());
        }else{
            throw new RuntimeException("No matching type for: "+viewType);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the holder class rather than the view type; the header ignores its own
        // dataSet entry and binds mDashboardItem.
        if (holder instanceof ViewHolderHeader) {
            ((ViewHolderHeader) holder).init(mDashboardItem, mDashboardListener);
        } else if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem) holder).init(dataSet.get(position), mDashboardListener);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Row kind is a property of each data item, so placing the header entry in dataSet decides
        // where the header appears.
        ModuleComment item = dataSet.get(position);
        return item.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    protected void sortItems() {
        // Orders dataSet ascending by created time, oldest first.
        Collections.sort(dataSet, new Comparator<ModuleComment>() {
            @Override
            public int compare(ModuleComment lhs, ModuleComment rhs) {
                // Newest comments sort last. Two comments with the same created time compare as
                // equal, so the stable sort keeps their existing order.
                return lhs.getCreated() > rhs.getCreated() ? 1 : (lhs.getCreated() < rhs.getCreated() ? -1 : 0);
            }
        });
    }

    /**
     * Header row: article image, title, date, description, like and comment counters, and buttons
     * that open the advice list or start a reply.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        private final Context context;
        protected TextView titleView;
        private final TextView dateView;
        protected TextView textView;
        protected TextView commentsCount;
        protected TextView likesCount;
        protected View btnReply;
        protected ImageView likeUnlikeIcon;
        protected View likeUnlikeContainer;
        protected RelativeLayout commentLikeLayout;
        private final ImageView articleImage;

        /**
         * Besides filling its own fields, the constructor stores the advice-detail views in the
         * adapter's shared fields.
         */
        public ViewHolderHeader(View itemView, Context context) {
            super(itemView);
            this.context = context;

            titleView = (TextView) itemView.findViewById(R.id.title_view);
            dateView = (TextView) itemView.findViewById(R.id.date_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            commentsCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
            likesCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
            btnReply = itemView.findViewById(R.id.btnReply);
            likeUnlikeIcon = (ImageView) itemView.findViewById(R.id.imgLikeUnlike);
            likeUnlikeContainer = itemView.findViewById(R.id.containerLikeUnlike);
            commentLikeLayout = (RelativeLayout) itemView.findViewById(R.id.comment_like_layout);

            containerAdviceDetailLayout = (LinearLayout) itemView.findViewById(R.id.containerAdviceDetail);
            txtAdviceDetail = (TextView) itemView.findViewById(R.id.txtAdviceDetail);
            adviceListCaret = (ImageView) itemView.findViewById(R.id.caret);

            articleImage = (ImageView) itemView.findViewById(R.id.article_image);
        }


        /**
         * Sets every view and listener on each bind so that a recycled header shows the current
         * item.
         */
        public void init(final DashboardItemV2 item, final OnFragmentInteractionListener mListener) {

            // With no image URL, the image view is not reloaded and keeps whatever it showed
            // before.
            if(!TextUtils.isEmpty(item.getImgUrl())) {
                KaishiApp.getPicasso()
                        .load(item.getImgUrl())
                        .centerCrop()
                        .resize(360, 360)
                        .into(articleImage);
            }

            titleView.setText(item.getTitle());
            // Formats the created time with a fixed Chinese pattern in Locale.CHINA: four-digit
            // year, unpadded month, two-digit day.
            dateView.setText(new SimpleDateFormat("yyyy年M月dd日", Locale.CHINA).format(item.getCreated()));

            // Uses the description if it has text and falls back to the full content when the
            // description is null or empty.
            String descr = item.getExtras().getDescription();
            if(TextUtils.isEmpty(descr)){
                textView.setText(item.getContent());
            }else{
                textView.setText(descr);
            }

            containerAdviceDetailLayout.setVisibility(View.VISIBLE);

            // One listener is shared by the container, its text and the caret, so a tap on any of
            // them opens the advice list.
            View.OnClickListener showListClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.showAdviceList();
                    }
                }
            };
            containerAdviceDetailLayout.setOnClickListener(showListClickListener);
            txtAdviceDetail.setOnClickListener(showListClickListener);
            adviceListCaret.setOnClickListener(showListClickListener);

            commentLikeLayout.setVisibility(View.VISIBLE);
            btnReply.setVisibility(View.VISIBLE);

            // The comment count is formatted into the lbl_comments string resource; the like count
            // is shown as a bare number.
            commentsCount.setText(context.getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
            likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));

            if(item.getExtras().isLiked()){
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
            }else{
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
            }

            // The UI updates at once while the request is still in flight. Which request is sent
            // depends on the liked state before the tap; then the local state is toggled. If the
            // request fails or returns a non-success response, the callback toggles the state
            // back.
            likeUnlikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                            // A successful response changes nothing, because the optimistic toggle
                            // already applied the new state.
                            if (!response.isSuccessful()) {
                                // At this point isLiked reflects the optimistic toggle, so
                                // flipping it again undoes the tap; for example, liking at 5 likes
                                // shows 6, and a rejected request brings it back to liked=false,
                                // 5.
                                if(item.getExtras().isLiked()){
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                    item.getExtras().setLiked(false);
                                    item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                                    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                    mListener.onModuleUpdated();
                                    mListener.onAdviceListItemUpdated(item);
                                }else{
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                    item.getExtras().setLiked(true);
                                    item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                                    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                    mListener.onAdviceListItemUpdated(item);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                            // Network or conversion failure: undoes the optimistic toggle the same
                            // way as a non-success response.
                            if(item.getExtras().isLiked()){
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                item.getExtras().setLiked(false);
                                item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                mListener.onModuleUpdated();
                                mListener.onAdviceListItemUpdated(item);
                            }else{
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                item.getExtras().setLiked(true);
                                item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                mListener.onModuleUpdated();
                                mListener.onAdviceListItemUpdated(item);
                            }
                        }
                    };
                    // Chooses the request from the state before the toggle below: an item already
                    // liked gets an unlike call.
                    if(item.getExtras().isLiked()){
                        Call<EmptyEntity> unlikeModulePostCall = KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.advice.name(), item.getId());
                        unlikeModulePostCall.enqueue(callback);
                        callsList.add(unlikeModulePostCall);
                    }else{
                        // Only a like, not an unlike, is reported to Mixpanel, under the title
                        // ExpertAdvice.
                        HashMap<String, Object> mpValues = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", "ExpertAdvice"));
                        KaishiApp.TrackerAllMixpanelEvent("Global: Like", mpValues, "Global: Like", mpValues);
                        Call<EmptyEntity> likeModulePostCall = KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.advice.name(), item.getId());
                        likeModulePostCall.enqueue(callback);
                        callsList.add(likeModulePostCall);
                    }
                    // This optimistic toggle must follow the request choice above; reversing the
                    // order would send the opposite request.
                    if(item.getExtras().isLiked()){
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                        item.getExtras().setLiked(false);
                        item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                        mListener.onModuleUpdated();
                        mListener.onAdviceListItemUpdated(item);
                    }else{
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                        item.getExtras().setLiked(true);
                        item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                        mListener.onModuleUpdated();
                        mListener.onAdviceListItemUpdated(item);
                    }
                }
            });

            // The header reply button starts a reply to the topic itself, unlike the row reply
            // button, which replies to a specific comment.
            btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTopicReplyClicked();
                    }
                }
            });
        }
    }

    /**
     * Comment row: author avatar and name, time, text, reply and delete buttons, and the comment's
     * replies rendered inline below it.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        private final Context context;
        protected ImageView commentAuthorImage;
        protected TextView commentAuthorName;
        protected TextView commentTime;
        protected TextView commentContent;
        protected LinearLayout commentRepliesContainer;
        protected View commentReply;
        protected View commentDelete;
        protected View commentContainer;

        public ViewHolderItem(View itemView, Context context) {
            super(itemView);
            this.context = context;

            commentContainer = itemView.findViewById(R.id.module_comment_container);
            commentAuthorImage = (ImageView) itemView.findViewById(R.id.module_comment_author_image);
            commentAuthorName = (TextView) itemView.findViewById(R.id.module_comment_author_name);
            commentTime = (TextView) itemView.findViewById(R.id.module_comment_timestamp);
            commentContent = (TextView) itemView.findViewById(R.id.module_comment_content);
            commentReply = itemView.findViewById(R.id.module_comment_reply_button);
            commentDelete = itemView.findViewById(R.id.module_comment_delete_button);
            commentRepliesContainer = (LinearLayout) itemView.findViewById(R.id.module_comment_replies_container);
        }

        /**
         * resetAll runs first so that a recycled holder starts hidden and empty; this step shows
         * only what this comment needs.
         */
        private void init(final ModuleComment item, final OnFragmentInteractionListener mListener) {
            resetAll();

            commentAuthorName.setText(item.getUserInfo().getNickname());
            commentAuthorImage.setVisibility(View.VISIBLE);
            String imgUrl = item.getUserInfo().getImgUrl();
            // With no avatar URL, the default profile image set by resetAll stays in place.
            if(!TextUtils.isEmpty(imgUrl)) {
                Picasso.with(context)
                        .load(imgUrl)
                        .resize(50, 50)
                        .placeholder(R.drawable.icon_default_profile)
                        .centerCrop()
                        .into(commentAuthorImage);
            }

            commentContent.setVisibility(View.VISIBLE);
            commentContent.setText(item.getContent());

            commentReply.setVisibility(View.VISIBLE);
            commentReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCommentReplyClicked(item);
                    }
                }
            });

            // The delete button appears only for the comment's author or a super user; getUserId()
            // must not be null here.
            if(item.getUserId().equals(Global.getMe().getId()) || Global.getMe().isSuperUser()){
                commentDelete.setVisibility(View.VISIBLE);
                commentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Deletion first asks for confirmation; only the positive button sends a
                        // request.
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.delete_comment_message))
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hides the soft keyboard using the tapped delete button's
                                        // window token before the request is sent.
                                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                        // The request names the content type, the dashboard item
                                        // and the comment; the list is not changed here but
                                        // through onCommentDeleted once the server confirms.
                                        Call<EmptyEntity> call = KaishiApp.getApiService().deleteModuleComment(contentType, mDashboardItem.getId(), item.getId());
                                        call.enqueue(new Callback<EmptyEntity>() {
                                            @Override
                                            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                                if (response.isSuccessful()) {
                                                    if (mListener != null) {
                                                        mListener.onCommentDeleted(item);
                                                    }
                                                } else {
                                                    // Error reporting uses the fragment from setUp, so
                                                    // setUp must have been given a fragment.
                                                    ApiGateway.handleError(fragment.getActivity(), response.raw(), R.string.error_message_comment_deletion);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                                ApiGateway.handleFailure(fragment.getActivity(), t, R.string.error_message_comment_deletion);
                                            }
                                        });
                                        // The dialog closes right after the request is queued,
                                        // without waiting for the result.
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

            commentTime.setText(DateUtil.formatTime(context, item.getCreated()));

            // Each reply gets its own inflated view added to the container; resetAll removed the
            // views from the previous bind.
            List<ModuleComment> replies = item.getReplies();
            if (!replies.isEmpty()) {
                commentRepliesContainer.setVisibility(View.VISIBLE);
                for (final ModuleComment communityCommentDetails : replies) {
                    final ModuleCommentReplyListItem replyView = (ModuleCommentReplyListItem) LayoutInflater.from(context).inflate(R.layout.listitem_module_comment_reply, commentRepliesContainer, false);
                    // Passes each reply's position and the total count; indexOf returns the first
                    // equal element, so the position matches the loop index only when replies are
                    // distinct under equals.
                    replyView.init(contentType, communityCommentDetails, replies.indexOf(communityCommentDetails), replies.size(), mDashboardItem, mListener);
                    commentRepliesContainer.addView(replyView);
                }
            }
        }

        /**
         * Puts every view back to its unbound state; without removeAllViews, reply views from
         * earlier binds would pile up in recycled rows.
         */
        private void resetAll() {
            commentAuthorImage.setImageResource(R.drawable.icon_default_profile);
            commentAuthorImage.setVisibility(View.GONE);

            commentAuthorName.setText("");
            commentTime.setText("");
            commentContent.setText("");
            commentContent.setVisibility(View.GONE);

            commentReply.setVisibility(View.GONE);
            commentDelete.setVisibility(View.GONE);

            commentRepliesContainer.removeAllViews();
            commentRepliesContainer.setVisibility(View.GONE);
        }

    }

}
