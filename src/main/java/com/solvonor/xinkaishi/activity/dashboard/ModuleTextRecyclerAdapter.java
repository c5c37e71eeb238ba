/*
 * Shows one dashboard module as a RecyclerView list: entries flagged as headers render the module
 * itself, and every other entry renders a comment with its nested replies. getItemViewType picks a
 * row type from the header's dashboard category, onCreateViewHolder builds the matching holder,
 * and onBindViewHolder fills it. Header rows are filled from the dashboard item, permanent record
 * and listener passed to setUp, not from the list entry, so setUp must run before any row is
 * bound. Like, unlike and delete requests run asynchronously through Retrofit and report back
 * through the fragment interaction listener.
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
import com.solvonor.xinkaishi.activity.dashboard.module.QuestionnaireModule;
import com.solvonor.xinkaishi.activity.dashboard.module.SurveyModule;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModuleTextRecyclerAdapter extends KaishiRecyclerAdapter<ModuleComment> {
    /**
     * Row type codes returned by getItemViewType; onCreateViewHolder accepts only these four
     * values.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER_DEVELOPMENT = 1;
    private static final int TYPE_HEADER_QUESTIONNAIRE = 2;
    private static final int TYPE_HEADER_SURVEY = 3;
    /**
     * Content type sent with comment deletion and passed to each reply row; set by setUp.
     */
    private String contentType;
    private DashboardItemV2 mDashboardItem;
    private OnFragmentInteractionListener mDashboardListener;
    private Fragment fragment;
    /**
     * Record passed to the questionnaire and survey header modules when they are bound.
     */
    private DashboardPermanentRecord permRecord;
    /**
     * Build the header views for questionnaire and survey rows inside onCreateViewHolder.
     */
    private QuestionnaireModule.Provider questionnaireModuleProvider = new QuestionnaireModule.Provider();
    private SurveyModule.Provider surveyModuleProvider = new SurveyModule.Provider();

    /**
     * Requests that cancelCallback can cancel; the like and unlike requests from the development
     * header are added here.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Stores the shared state that both header and comment rows read while binding. Call it before
     * the adapter's first bind, because binding reads mDashboardItem and the delete callback reads
     * fragment.
     */
    public void setUp(Fragment fragment, String contentTyp, DashboardItemV2 dashboardItem,
                      DashboardPermanentRecord permRecord,
                      OnFragmentInteractionListener listener) {
        this.fragment = fragment;
        this.contentType = contentTyp;
        this.mDashboardItem = dashboardItem;
        this.permRecord = permRecord;
        this.mDashboardListener = listener;

    }

    /**
     * Cancels every recorded request. The like handler's onFailure returns early for canceled
     * calls, so a cancel here leaves the optimistic like state as it is.
     */
    public void cancelCallback() {
        for (Call call : callsList) {
            call.cancel();
        }
    }

    /**
     * Adds one to the module's comment count. The full refresh lets the development header redraw
     * its comment label with the new total.
     */
    public void incrementCommentCount() {
        mDashboardItem.getExtras().setCommentsCount(mDashboardItem.getExtras().getCommentsCount() + 1);
        notifyDataSetChanged();
    }

    /**
     * Subtracts the removed comment plus all its replies. For example, a count of 10 and a comment
     * with 3 replies gives 10 - (1 + 3) = 6.
     */
    public void decrementCommentCount(int replies) {
        mDashboardItem.getExtras().setCommentsCount(mDashboardItem.getExtras().getCommentsCount() - (1 + replies));
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one comment row, including a container that receives one inflated view
     * per reply.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        protected View commentContainer;
        protected ImageView commentAuthorImage;
        protected TextView commentAuthorName;
        protected TextView commentTime;
        protected TextView commentContent;
        protected View commentReply;
        protected View commentDelete;
        protected LinearLayout commentRepliesContainer;

        private final Context context;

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
         * Fills the row from one comment. Holders are recycled, so resetAll runs first to clear
         * leftover text, listeners' visibility and reply views from the comment this holder showed
         * before.
         */
        private void init(final ModuleComment item, final OnFragmentInteractionListener mListener) {
            resetAll();
            commentAuthorName.setText(item.getUserInfo().getNickname());
            commentAuthorImage.setVisibility(View.VISIBLE);
            String imgUrl = item.getUserInfo().getImgUrl();
            // With no image URL the default profile drawable that resetAll set stays in place.
            if (!TextUtils.isEmpty(imgUrl)) {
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
                    // The listener can be null, so reply clicks are ignored when none was given to
                    // setUp.
                    if (mListener != null) {
                        mListener.onCommentReplyClicked(item);
                    }
                }
            });

            // Only the author or a super user may delete a comment
            if (item.getUserId().equals(Global.getMe().getId()) || Global.getMe().isSuperUser()) {
                commentDelete.setVisibility(View.VISIBLE);
                commentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Asks for confirmation before sending the delete request.
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.delete_comment_message))
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hides the soft keyboard using the window token of the
                                        // clicked delete button.
                                        InputMethodManager inputMethodManager =
                                                (InputMethodManager) context.getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(
                                                v.getWindowToken(), 0);

                                        // The comment is identified by the content type, the
                                        // module id and the comment id.
                                        Call<EmptyEntity> moduleCommentCall = KaishiApp.getApiService().deleteModuleComment(contentType, mDashboardItem.getId(), item.getId());
                                        moduleCommentCall.enqueue(new Callback<EmptyEntity>() {
                                            @Override
                                            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                                // On success the listener removes the comment; this
                                                // adapter does not change the count itself.
                                                if (response.isSuccessful()) {
                                                    if (mListener != null) {
                                                        mListener.onCommentDeleted(item);
                                                    }
                                                } else {
                                                    // Non-2xx responses and transport failures both
                                                    // report through ApiGateway with the same error
                                                    // message.
                                                    ApiGateway.handleError(fragment.getActivity(), response.raw(), R.string.error_message_comment_deletion);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                                ApiGateway.handleFailure(fragment.getActivity(), t, R.string.error_message_comment_deletion);
                                            }
                                        });

                                        // The dialog closes right after the request is queued,
                                        // without waiting for the response.
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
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


            // The replies list must be non-null, since isEmpty is called on it directly.
            List<ModuleComment> replies = item.getReplies();
            if (!replies.isEmpty()) {
                commentRepliesContainer.setVisibility(View.VISIBLE);

                for (ModuleComment communityCommentDetails : replies) {
                    // Each reply gets a new view from the reply layout, cast to
                    // ModuleCommentReplyListItem; the cast fails if the layout's root is another
                    // type.
                    ModuleCommentReplyListItem replyView = (ModuleCommentReplyListItem)
                            LayoutInflater.from(context)
                                    .inflate(R.layout.listitem_module_comment_reply, commentRepliesContainer, false);

                    // The position passed is the first index where indexOf finds an equal reply,
                    // along with the total reply count.
                    replyView.init(contentType, communityCommentDetails, replies.indexOf(communityCommentDetails), replies.size(),
                            mDashboardItem, mListener);

                    commentRepliesContainer.addView(replyView);
                }


            }
        }

        /**
         * Returns every view to its hidden, empty state so init shows only what the current
         * comment needs.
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
            // Removing old reply views avoids stacking replies from a recycled row on top of the
            // new ones.
            commentRepliesContainer.removeAllViews();
            commentRepliesContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a holder for one of the four row types. Any other value, including the -1 from
     * getItemViewType, throws a RuntimeException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER_DEVELOPMENT) {

            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_module_text, parent, false);
            holder = new ViewHolderHeaderDevelopment(headerView, parent.getContext());

        } else if (viewType == TYPE_HEADER_QUESTIONNAIRE) {
            // The provider supplies the questionnaire view, which the holder then casts to
            // QuestionnaireModule.
            View headerView = questionnaireModuleProvider.get(parent);
            holder = new ViewHolderHeaderQuestionnaire(headerView);
        } else if (viewType == TYPE_HEADER_SURVEY) {
            View headerView = surveyModuleProvider.get(parent);
            holder = new ViewHolderHeaderSurvey(headerView);
        } else if (viewType == TYPE_ITEM) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_module_comment, parent, false);
            holder = new ViewHolderItem(itemView, parent.getContext());
        } else {
            throw new RuntimeException("No matching type for: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows ignore the list entry at this position and bind from the adapter's shared
        // dashboard item instead.
        if (holder instanceof ViewHolderHeaderDevelopment) {
            ((ViewHolderHeaderDevelopment) holder).init(mDashboardItem, mDashboardListener);

        } else if (holder instanceof ViewHolderHeaderQuestionnaire) {
            ((ViewHolderHeaderQuestionnaire) holder).init(mDashboardItem, permRecord, mDashboardListener);
        } else if (holder instanceof ViewHolderHeaderSurvey) {
            ((ViewHolderHeaderSurvey) holder).init(mDashboardItem, permRecord, mDashboardListener);
        } else if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem) holder).init(dataSet.get(position), mDashboardListener);
        }
    }

    /**
     * Non-header entries are comment rows. Header entries map by their dashboard item's category:
     * baby or mother development goes to the text header, questionnaire and survey to their own
     * headers.
     */
    @Override
    public int getItemViewType(int position) {
        ModuleComment item = dataSet.get(position);
        int viewType = TYPE_ITEM;
        if (item.isHeader()) {
            switch (item.getDashboardItem().getCategory()) {
                case BabyDevelopment:
                case MotherDevelopment:
                    viewType = TYPE_HEADER_DEVELOPMENT;
                    break;
                case Questionnaire:
                    viewType = TYPE_HEADER_QUESTIONNAIRE;
                    break;
                case Survey:
                    viewType = TYPE_HEADER_SURVEY;
                    break;
                default:
                    // Any other header category yields -1, which onCreateViewHolder rejects.
                    viewType = -1;
                    break;
            }
        }
        return viewType;
    }

    /**
     * Orders entries by creation time, oldest first. For example, created values 200 and 100
     * compare as 1, so 100 comes first.
     */
    @Override
    protected void sortItems() {
        Collections.sort(dataSet, new Comparator<ModuleComment>() {
            @Override
            public int compare(ModuleComment moduleComment, ModuleComment t1) {
                if (moduleComment.getCreated() == t1.getCreated()) {
                    return 0;
                }
                return moduleComment.getCreated() > t1.getCreated() ? 1 : -1;
            }
        });
    }

    /**
     * Header for development modules: a category icon and title, the description text, and for
     * development categories a like and comment bar.
     */
    public class ViewHolderHeaderDevelopment extends RecyclerView.ViewHolder {
        protected ImageView titleIcon;
        protected TextView titleView;
        protected TextView textView;

        protected TextView commentsCount;
        protected TextView likesCount;
        protected View btnReply;
        protected ImageView likeUnlikeIcon;
        protected View likeUnlikeContainer;
        protected RelativeLayout commentLikeLayout;
        private final Context context;

        public ViewHolderHeaderDevelopment(View itemView, Context context) {
            super(itemView);
            this.context = context;
            titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);

            commentsCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
            likesCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
            btnReply = itemView.findViewById(R.id.btnReply);
            likeUnlikeIcon = (ImageView) itemView.findViewById(R.id.imgLikeUnlike);
            likeUnlikeContainer = itemView.findViewById(R.id.containerLikeUnlike);
            commentLikeLayout = (RelativeLayout) itemView.findViewById(R.id.comment_like_layout);
        }

        /**
         * Binds the header from the dashboard item. A null category falls back to Other, so the
         * icon, background, title and color calls always have a category to read.
         */
        public void init(final DashboardItemV2 item, final OnFragmentInteractionListener mListener) {
            DashboardItemV2.Category type = item.getCategory();
            String text = item.getExtras().getDescription();

            if (type == null) {
                type = DashboardItemV2.Category.Other;
            }
            titleIcon.setBackgroundResource(type.getBgDrawable());
            titleIcon.setImageResource(type.getIconDrawable());
            titleView.setText(type.getTitle());
            titleView.setTextColor(context.getResources().getColor(type.getTitleColor()));
            // An empty description leaves the text view's current text unchanged.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
            // The like and comment bar is shown only for baby and mother development; every other
            // category hides it.
            if (type == DashboardItemV2.Category.BabyDevelopment
                    || type == DashboardItemV2.Category.MotherDevelopment) {
                commentLikeLayout.setVisibility(View.VISIBLE);
                btnReply.setVisibility(View.VISIBLE);
                // The comment label is formatted with the count that incrementCommentCount and
                // decrementCommentCount adjust.
                commentsCount.setText(context.getString(R.string.lbl_comments, item.getExtras().getCommentsCount()));
                likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                if (item.getExtras().isLiked()) {
                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);

                } else {
                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                }

                // A click picks like or unlike from the current state, sends the request, and then
                // flips the state at once. The callback reverts that flip if the request does not
                // succeed.
                likeUnlikeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reverts the optimistic like toggle below when the request does not succeed
                        Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                            @Override
                            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                // The state was already flipped when the click was handled, so
                                // isLiked shows the new value. For example, an item with liked
                                // false and 5 likes becomes liked true with 6; an unsuccessful
                                // response then sees true and restores liked false with 5.
                                if (!response.isSuccessful()) {
                                    if (item.getExtras().isLiked()) {
                                        likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                        item.getExtras().setLiked(false);
                                        item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                                        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                        mListener.onModuleUpdated();
                                    } else {
                                        likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                        item.getExtras().setLiked(true);
                                        item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                                        likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                        mListener.onModuleUpdated();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                // Canceled calls from cancelCallback skip the revert, so the view
                                // and model keep the optimistic state.
                                if (call.isCanceled()) {
                                    return;
                                }
                                if (item.getExtras().isLiked()) {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                    item.getExtras().setLiked(false);
                                    item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                                    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                    mListener.onModuleUpdated();
                                } else {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                    item.getExtras().setLiked(true);
                                    item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);
                                    likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                                    mListener.onModuleUpdated();
                                }
                            }
                        };
                        if (item.getExtras().isLiked()) {

                            // Both like and unlike use the pregnancy content type name, not the
                            // contentType field, and are recorded in callsList for cancellation.
                            Call<EmptyEntity> unlikeModulePostCall = KaishiApp.getApiService().unlikeModulePost(DashboardItemV2.ContentType.pregnancy.name(), item.getId());
                            unlikeModulePostCall.enqueue(callback);
                            callsList.add(unlikeModulePostCall);
                        } else {
                            // Only likes are tracked as analytics events, with the item's category
                            // as the title property.
                            HashMap props = MPHashMap.buildHashMap(
                                    new MPEntry<>("Title", item.getCategory())
                            );
                            KaishiApp.TrackerAllMixpanelEvent("Global: Like", props, "Global: Like", props);

                            Call<EmptyEntity> likeModulePostCall = KaishiApp.getApiService().likeModulePost(DashboardItemV2.ContentType.pregnancy.name(), item.getId());
                            likeModulePostCall.enqueue(callback);
                            callsList.add(likeModulePostCall);
                        }

                        // Toggle the like state right away, before the request completes
                        if (item.getExtras().isLiked()) {
                            likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                            item.getExtras().setLiked(false);
                            item.getExtras().setLikesCount(item.getExtras().getLikesCount() - 1);
                            likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                            // Tells the listener the module changed after the model and the
                            // displayed count are updated.
                            mListener.onModuleUpdated();
                        } else {
                            likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                            item.getExtras().setLiked(true);
                            item.getExtras().setLikesCount(item.getExtras().getLikesCount() + 1);

                            likesCount.setText(String.valueOf(item.getExtras().getLikesCount()));
                            mListener.onModuleUpdated();
                        }

                    }
                });

                btnReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the like path, this click checks for a null listener before
                        // calling it.
                        if (mListener != null)
                            mListener.onTopicReplyClicked();
                    }
                });
            } else {
                commentLikeLayout.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Header for questionnaire modules; the row view itself is the QuestionnaireModule that the
     * provider built.
     */
    public class ViewHolderHeaderQuestionnaire extends RecyclerView.ViewHolder {
        private final QuestionnaireModule questionnaireModule;

        public ViewHolderHeaderQuestionnaire(View itemView) {
            super(itemView);
            this.questionnaireModule = (QuestionnaireModule) itemView;
        }

        public void init(final DashboardItemV2 item, final DashboardPermanentRecord permRecord, final OnFragmentInteractionListener mListener) {

            // The module's margins are set to zero before it is bound.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) questionnaireModule.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            questionnaireModule.setLayoutParams(layoutParams);

            // Binding is handed to the module with the shared dashboard item, permanent record and
            // listener.
            questionnaireModule.init(item, permRecord, mListener, true);
        }

    }

    /**
     * Header for survey modules; the row view is the SurveyModule from the provider and must be of
     * that type for the cast to work.
     */
    public class ViewHolderHeaderSurvey extends RecyclerView.ViewHolder {
        private final SurveyModule surveyModule;

        public ViewHolderHeaderSurvey(View itemView) {
            super(itemView);
            this.surveyModule = (SurveyModule) itemView;
        }

        public void init(final DashboardItemV2 item, final DashboardPermanentRecord permRecord, final OnFragmentInteractionListener mListener) {
            // Like the questionnaire header, the module's margins are cleared before binding.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) surveyModule.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            surveyModule.setLayoutParams(layoutParams);

            // Binding is handed to the survey module with the same arguments the questionnaire
            // header uses.
            surveyModule.init(item, permRecord, mListener, true);
        }

    }

}
