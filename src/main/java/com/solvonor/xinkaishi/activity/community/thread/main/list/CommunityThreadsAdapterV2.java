/*
 * Adapts a list of CommunityThreadDetails into the rows of a community feed in a RecyclerView.
 * getItemViewType picks a layout id for each position. Special row objects (followed topic, top
 * spacer, hot topic section) and recommend items get their own rows. Other items follow the
 * adapter-wide mType that the constructor derives from the category, or that setType sets later.
 * onCreateViewHolder inflates the layout matching that id, and onBindViewHolder casts the holder
 * back by the same id and calls its init. Holders share the adapter's listeners, the from flag,
 * item_space and topicLogic. They send thread, author and image clicks to the fragment listener
 * and log analytics events on some clicks.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendLayout;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.view.RecommendCircleImageView;
import com.solvonor.xinkaishi.activity.community.topic.HotTopicListActivity;
import com.solvonor.xinkaishi.activity.community.topic.MyFollowedTopicsActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjTopic;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjTopicSection;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewTopicInfo;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryDiscussion;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.topic.TopicLogic;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.NetWorkUtil;
import com.solvonor.xinkaishi.util.ScoreLevelUtil;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;
import com.solvonor.xinkaishi.util.picasso.PicassoRoundTransform;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityThreadsAdapterV2 extends KaishiRecyclerAdapter< CommunityThreadDetails> {

    private static final String TAG = "CommunityThreadsAdapterV2";
    /**
     * Receives thread, author and image clicks from the holders; the thread and image click
     * handlers check it for null before calling it.
     */
    private com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView.OnFragmentInteractionListener mFragmentInteractionListener;

    /**
     * Each view type is the layout resource that onCreateViewHolder inflates for it, so a type and
     * its layout can never drift apart. The values are distinct because they are distinct layout
     * resources.
     */
    public static final int TYPE_TOP_SPACE = R.layout.listitem_community_top_space;
    public static final int TYPE_TOP_AND_HOT = R.layout.listitem_community_thread_top;
    public static final int TYPE_NORMAL = R.layout.listitem_community_thread_nomal;
    public static final int TYPE_DISCUSSION = R.layout.listitem_community_thread_hot_discussion;
    public static final int TYPE_ALL = R.layout.listitem_community_thread_all;
    public static final int TYPE_RECOMMEND = R.layout.listitem_community_thread_recommend;
    public static final int TYPE_TOPIC = R.layout.listitem_follow_topic_item;
    public static final int TYPE_HOT_TOPIC = R.layout.listitem_hot_topic_section;
    /**
     * Stays null when the three-argument constructor is used; ViewHolderRecommend checks for null
     * before calling it.
     */
    private com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendLayout.OnRecommendListClickListener mRecommendListClickListener;

    /**
     * The hot discussion click handler reads the field when the click happens, not at bind time,
     * so calling this after rows are bound still affects later clicks on them.
     */
    public void setFrom(FROM from) {
        this.from = from;
    }

    public enum FROM {
        DASHBOARD
    }

    /**
     * Null by default, which means no dashboard event is logged on discussion row clicks.
     */
    private FROM from;
    /**
     * -1 means unset. Only a positive value, in pixels as passed to setItemSpace, overrides the
     * height of the item space view in discussion and normal rows.
     */
    private int item_space = -1;

    /**
     * Delegates all type selection to the three-argument constructor and only adds the recommend
     * list listener on top.
     */
    public CommunityThreadsAdapterV2(List<CommunityThreadDetails> dataSet , CommunityCategory communityCategory, CommunityThreadsView.OnFragmentInteractionListener listener,
                                     RecommendLayout.OnRecommendListClickListener recommendListClickListener){
     this(dataSet, communityCategory, listener);
        mRecommendListClickListener = recommendListClickListener;
    }

    /**
     * Keeps the caller's list itself as the inherited dataSet, so the caller's later changes to it
     * show up after a notify call. A null category, or one whose name equals the fixed name
     * string, gives TYPE_ALL. A category that CommunityCategory.equals finds equal to a new
     * CommunityCategoryDiscussion gives TYPE_DISCUSSION. Any other category gives TYPE_NORMAL.
     */
    public CommunityThreadsAdapterV2(List<CommunityThreadDetails> dataSet , CommunityCategory communityCategory , CommunityThreadsView.OnFragmentInteractionListener listener) {
        this.dataSet = dataSet;
        mFragmentInteractionListener = listener;
        // The null test runs first, so getName is never called on null; comparing from the
        // constant side also tolerates a null name.
        if(communityCategory == null || "热门精华".equals(communityCategory.getName())){
            mType = TYPE_ALL;
        }else{
            if(communityCategory.equals(new CommunityCategoryDiscussion())){
                mType = (TYPE_DISCUSSION);
            }else{
                mType = (TYPE_NORMAL);
            }
        }
    }

    /**
     * getItemViewType reads mType on every call, so a new type takes effect for a row only when it
     * is next bound or laid out.
     */
    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Java runs this initializer before the constructor body, and every constructor path assigns
     * mType again, so this default never survives construction.
     */
    private int mType  =  TYPE_ALL;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_ALL:
                View all_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_thread_all, parent, false);
                holder = new ViewHolderAll(all_view , parent.getContext());
                break;
            case TYPE_TOP_AND_HOT:
                View top_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_thread_top, parent, false);
                holder = new ViewHolderTopAndHot(top_view, parent.getContext());
                break;
            case TYPE_DISCUSSION:
                View dis_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_thread_hot_discussion, parent, false);
                holder = new ViewHolderHotDiscussion(dis_view, parent.getContext());
                break;
            case TYPE_NORMAL:
                View normal_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_thread_nomal, parent, false);
                holder = new ViewHolderNormal(normal_view, parent.getContext());
                break;
            case TYPE_TOP_SPACE:
                View top_space_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_top_space, parent, false);
                holder = new VHTopSpace(top_space_view, parent.getContext());
                break;
            case TYPE_RECOMMEND:
                View recommend_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_thread_recommend, parent, false);
                holder = new ViewHolderRecommend(recommend_view, parent.getContext());
                break;
            case TYPE_TOPIC:
                View topic_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_follow_topic_item, parent, false);
                holder = (VHCommunityTopic)new VHCommunityTopic(topic_view, parent.getContext());
                break;
            case TYPE_HOT_TOPIC:
                View hot_topic_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_hot_topic_section, parent, false);
                holder = (VHHotTopic)new VHHotTopic(hot_topic_view, parent.getContext());
                break;
            default:
                View default_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_community_thread_all, parent, false);
                holder = new ViewHolderAll(default_view , parent.getContext());
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type){
            case TYPE_ALL:
                ((ViewHolderAll)holder).init(dataSet.get(position), position);
                break;
            case TYPE_TOP_AND_HOT:
                ((ViewHolderTopAndHot)holder).init(dataSet.get(position), position);
                break;
            case TYPE_DISCUSSION:
                ((ViewHolderHotDiscussion)holder).init(dataSet.get(position), position);
                break;
            case TYPE_NORMAL:
                ((ViewHolderNormal)holder).init(dataSet.get(position), position);
                break;
            case TYPE_TOP_SPACE:
                break;
            case TYPE_RECOMMEND:
                ((ViewHolderRecommend)holder).init(dataSet.get(position), position);
                break;
            case TYPE_TOPIC:
                ((VHCommunityTopic)holder).init(dataSet.get(position), position);
                break;
            case TYPE_HOT_TOPIC:
                ((VHHotTopic)holder).init(dataSet.get(position), position);
                break;
            default:
                ((ViewHolderAll)holder).init(dataSet.get(position), position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        CommunityThreadDetails c = dataSet.get(position);

        if(c instanceof ViewObjTopic){
            return TYPE_TOPIC;
        }else if(c instanceof ViewTopSpace){
            return TYPE_TOP_SPACE;
        }else if(c instanceof ViewObjHotTopic){
            return TYPE_HOT_TOPIC;
        }else if(c.isRecommend){
            return TYPE_RECOMMEND;
        }else if(TYPE_DISCUSSION == mType){
            return mType;
        }else if(TYPE_NORMAL == mType && c.getThread().showOnTop){
            return TYPE_TOP_AND_HOT;
        }else{
            return mType;
        }
    }

    /**
     * Row for one followed topic: a 50x50 image, the name, and a click that opens the topic page.
     * When the item is not a ViewObjTopic, or its raw topic is null, nothing is set, so the views
     * keep whatever was last bound to this holder.
     */
    private class VHCommunityTopic extends RecyclerView.ViewHolder{
        private ImageView topicImg;
        private TextView topicName;

        public VHCommunityTopic(View itemView, Context context) {
            super(itemView);
            topicImg = (ImageView)itemView.findViewById(R.id.topic_img);
            topicName = (TextView)itemView.findViewById(R.id.topic_name);
        }

        public void init(CommunityThreadDetails communityThreadDetails, int position){
            if(communityThreadDetails instanceof ViewObjTopic) {
                final ViewObjTopic data = (ViewObjTopic) communityThreadDetails;
                if (data.raw != null) {
                    Picasso.with(itemView.getContext()).load(data.raw.imgPath).resize(50, 50).into(topicImg);
                    topicName.setText(data.raw.name);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicMainActivity.startMe(itemView.getContext(),data.raw);
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills a section of hot or followed topics into lines of two slots, text and text2, inflated
     * anew on each bind. The section must hold at least one topic, because index 0 is read
     * unconditionally.
     */
    private class VHHotTopic extends RecyclerView.ViewHolder{

        public final Context context;
        public final LinearLayout container;
        public VHHotTopic(View itemView, Context context) {
            super(itemView);
            this.context = context;
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }

        public void init(CommunityThreadDetails communityThreadDetails, int position){
            if(communityThreadDetails instanceof ViewObjHotTopic){
                final ViewObjHotTopic data = (ViewObjHotTopic) communityThreadDetails;
                // The holder is reused across binds, so lines from the previous item are removed
                // before new ones are added.
                container.removeAllViews();
                int loopCount = 1;
                if(data.raw.size() > 2){
                    loopCount = 2;
                }
                for(int i = 0 ; i < loopCount ; i++){
                    // With a null parent, the item root's XML layout attributes are not turned
                    // into layout params; addView below gives it the container's default params
                    // instead.
                    View view = LayoutInflater.from(context).inflate(R.layout.listitem_hot_topic_section_item,null,false);
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    final Topic firstData = data.raw.get(i*2);
                    tv.setText(firstData.name);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackEvent(firstData);
                            TopicMainActivity.startMe(view.getContext() , firstData);
                        }
                    });
                    // The right slot is filled only if an element exists at index i*2+1; on the
                    // first line it shows that topic.
                    if(data.raw.size() - 1 >= i*2 + 1){
                        if(i*2 + 1 == 1){
                            final Topic secondData = data.raw.get(i*2 + 1);
                            tv = (TextView) view.findViewById(R.id.text2);
                            tv.setText(secondData.name);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    trackEvent(secondData);
                                    TopicMainActivity.startMe(view.getContext(), secondData);
                                }
                            });
                        }else if(data instanceof ViewObjTopicSection){
                            tv = (TextView) view.findViewById(R.id.text2);
                            tv.setText(R.string.more_followed_topics);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    KaishiApp.TrackerAllMixpanelEvent("Community: HotTopicMore Click", "Community: HotTopicMore Click");
                                    view.getContext().startActivity(new Intent(view.getContext(), MyFollowedTopicsActivity.class));
                                }
                            });
                        }else {
                            tv = (TextView) view.findViewById(R.id.text2);
                            tv.setText(R.string.more_topics);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    KaishiApp.TrackerAllMixpanelEvent("Community: HotTopicMore Click", "Community: HotTopicMore Click");
                                    view.getContext().startActivity(new Intent(view.getContext(), HotTopicListActivity.class));
                                }
                            });
                        }
                    }
                    container.addView(view);
                }
            }else{
                Logging.w("hot topic section data is different data type!");
            }
        }

        /**
         * Sends one click event with the topic title in one property map and the topic id in the
         * other.
         */
        private void trackEvent(Topic topic){
            HashMap hashMap = MPHashMap.buildHashMap(new MPEntry<String, Object>("Title", topic.name));
            HashMap kaishiMixpanelMap = MPHashMap.buildHashMap(new MPEntry<String, Object>("topicId", topic.id));
            KaishiApp.TrackerAllMixpanelEvent("Community: HotTopicItem Click" , hashMap , "Community: HotTopicItem Click" , kaishiMixpanelMap);
        }
    }

    /**
     * Spacer row with nothing to bind; its height comes from its layout.
     */
    private class VHTopSpace extends RecyclerView.ViewHolder{

        public VHTopSpace(View itemView, Context context) {
            super(itemView);
        }
    }

    /**
     * Row showing avatars of recommended hot users. A click on the row opens the full
     * recommendation list.
     */
    private class ViewHolderRecommend extends RecyclerView.ViewHolder{
        /**
         * Upper bound on avatars drawn: 5 users give 3 avatars, 2 users give 2.
         */
        private static final int MAX_LENGTH = 3;
        /**
         * Supplies the avatar views added to the container on each bind; one provider per holder.
         */
        RecommendCircleImageView.Provider recommendImgprovider = new RecommendCircleImageView.Provider();
        private final Context context;
        private ImageView recommendBt;
        private ViewGroup container;
        private View layout;

        public ViewHolderRecommend(View itemView, Context context) {
            super(itemView);
            this.context = context;
            container = (ViewGroup) itemView.findViewById(R.id.community_recommend_container);
            recommendBt = (ImageView) itemView.findViewById(R.id.community_recommend_enter_bt);
            layout =  itemView.findViewById(R.id.community_recommend_layout);
        }

        public void init(final CommunityThreadDetails item, int position) {

            // The click always logs the event, but only forwards the item when a listener is set
            // and the item has hot users. hotUsers must be non-null, as it is read without a check
            // here and below.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KaishiApp.TrackerAllMixpanelEvent("Community: HotFollowRecommend Click", "Community: HotFollowRecommend Click");
                    if (mRecommendListClickListener != null && !item.hotUsers.isEmpty()) {
                        mRecommendListClickListener.onRecommendListClick(item);
                    }

                }
            });
            final List<UserDetails> hotUsers = item.hotUsers;
            // Old avatars are removed first because the holder is recycled. With an empty user
            // list the container is left empty, and its visibility stays as it was.
            container.removeAllViews();
            if(!hotUsers.isEmpty()){
                // The container is hidden while avatars are added and shown again once all are in.
                container.setVisibility(View.GONE);
                // The test i != MAX_LENGTH stops the loop after the third avatar, since i starts
                // at 0.
                for(int i = 0; i < hotUsers.size() && i != MAX_LENGTH ; i++){
                    final UserDetails userDetails = hotUsers.get(i);
                    RecommendCircleImageView image = recommendImgprovider.get(context);
                    container.addView(image);
                    String imgUrl = userDetails.user.getUserInfo().getImgUrl();
                    // Each avatar is loaded at 80x80, center-cropped, with the default profile
                    // image while loading and on failure.
                    KaishiApp.getPicasso().load(imgUrl).resize(80, 80).centerCrop().placeholder(R.drawable.icon_default_profile).error(R.drawable.icon_default_profile).into(image.imageView);
                }
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compact pinned-thread row: hot and essence markers, the subject, and a trailing empty view
     * after the last hot thread.
     */
    private class ViewHolderTopAndHot extends RecyclerView.ViewHolder{

        protected View container;
        protected View threadhot;
        protected View threadEssence;
        protected TextView threadTitle;
        protected View threadEmptyView;
        private final Context context;
        protected View space;

        public ViewHolderTopAndHot(View itemView, Context context) {
            super(itemView);
            this.context = context;
            container = (View) itemView.findViewById(R.id.community_thread_top_container);
            threadhot =(View) itemView.findViewById(R.id.community_thread_top_hot);
            threadEssence = (View) itemView.findViewById(R.id.community_thread_top_essence);
            threadTitle = (TextView)itemView.findViewById(R.id.community_thread_top_title);
            threadEmptyView = itemView.findViewById(R.id.community_thread_top_empty_view);
        }

        public void init(final CommunityThreadDetails item, int position) {
            // Clears the previous binding first; the title is only set when the subject is
            // non-empty, so without this a recycled row could show an old title.
            resetAll();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mFragmentInteractionListener != null){
                        mFragmentInteractionListener.onThreadClicked(item);
                    }
                }
            });
            threadhot.setVisibility(item.getThread().isHot()?View.VISIBLE:View.GONE);
            threadEssence.setVisibility(item.getThread().isEssence()?View.VISIBLE:View.GONE);
            if(!TextUtils.isEmpty(item.getThread().getSubject())){
                threadTitle.setText(item.getThread().getSubject());
            }
            // Shows the extra empty view only under the thread flagged as the last hot one, so it
            // separates the pinned block from the rows after it.
            threadEmptyView.setVisibility(item.getThread().isLastHot() ? View.VISIBLE : View.GONE);
        }

        private void resetAll(){
            threadhot.setVisibility(View.GONE);
            threadEssence.setVisibility(View.GONE);
            threadTitle.setText("");
            threadEmptyView.setVisibility(View.GONE);
         }
    }



    /**
     * Discussion row: title, optional first-image preview, popular, link and questionnaire
     * markers, category name, comment count and optional spacing. When the adapter comes from the
     * dashboard, a click also logs which row was tapped.
     */
    private class ViewHolderHotDiscussion extends RecyclerView.ViewHolder{
        protected View container;
        protected TextView threadTitle;
        protected ImageView threadPreview;
        protected View threadIsPopular;
        protected View threadHasInvestigation;
        protected View threadHasLink;
        protected TextView threadInfo;
        protected TextView threadCommentCount;
        protected View threadItemSpace;
        private final Context context;

        public ViewHolderHotDiscussion(View itemView, Context context) {
            super(itemView);
            this.context = context;
            container = itemView.findViewById(R.id.community_thread_hot_discussion_container);
            threadTitle = (TextView)itemView.findViewById(R.id.community_thread_hot_discussion_title);
            threadPreview = (ImageView)itemView.findViewById(R.id.community_thread_hot_discussion_image_preview);
            threadIsPopular = itemView.findViewById(R.id.community_thread_hot_discussion_popular);
            threadHasInvestigation = itemView.findViewById(R.id.community_thread_hot_discussion_investigation);
            threadHasLink= itemView.findViewById(R.id.community_thread_hot_discussion_links);
            threadInfo = (TextView)itemView.findViewById(R.id.community_thread_hot_discussion_thread_info);
            threadCommentCount = (TextView)itemView.findViewById(R.id.community_thread_hot_discussion_comment_count);
            threadItemSpace = itemView.findViewById(R.id.community_thread_hot_discussion_item_space);
        }

        public void init(final CommunityThreadDetails item, final int position) {
            // Restores defaults first, because title and preview are only set when data exists.
            resetAll();
            View.OnClickListener gotoPeopleHomepageOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentInteractionListener.onAuthorClicked(item);
                }
            };

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(FROM.DASHBOARD == from){
                        // The logged index is 1-based and is captured at bind time, so position 0
                        // is logged as 1. If rows shift without a rebind, the old position is
                        // reported.
                        HashMap mixPanelMap = MPHashMap.buildHashMap(new MPEntry<String, Object>("index", position+1));
                        HashMap kaishiMixpanelMap = MPHashMap.buildHashMap(new MPEntry<String, Object>("postId", item.getThread().getId()));
                        KaishiApp.TrackerAllMixpanelEvent("Dashboard: HotPost" , mixPanelMap , "Dashboard: HotPost" , kaishiMixpanelMap);
                    }
                    if(mFragmentInteractionListener != null){
                        mFragmentInteractionListener.onThreadClicked(item);
                    }
                }
            });

            if(!TextUtils.isEmpty(item.getThread().getSubject())){
                threadTitle.setText(Util.formatTextMaxLineEnd(item.getThread().getSubject()));
            }
            // The preview appears only when the media list is non-empty and its first URL is
            // non-empty; getMediaUrls must not return null.
            if(!item.getThread().getMediaUrls().isEmpty() && !TextUtils.isEmpty(item.getThread().getMediaUrls().get(0))){
                threadPreview.setVisibility(View.VISIBLE);
                // Loads at most 250x250, with onlyScaleDown so small images are not enlarged,
                // center-cropped with rounded corners. A placeholder shows while loading and a
                // no-image drawable on failure.
                KaishiApp.getPicasso().load(NetWorkUtil.getImagePath(item.getThread().getMediaUrls().get(0))).resize(250, 250).onlyScaleDown().placeholder(R.drawable.pic_holder).centerCrop().error(R.drawable.icon_no_image).transform(PicassoRoundTransform.getPicassoRoundTransform(context)).into(threadPreview);
                threadPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mFragmentInteractionListener!=null){
                            // Opens the viewer at index 0 because the preview shows the first URL.
                            // The cast requires getMediaUrls to return an actual ArrayList, or the
                            // click throws ClassCastException.
                            mFragmentInteractionListener.onImageClicked((ArrayList<String>) item.getThread().getMediaUrls(), 0, false);
                        }
                    }
                });
            }
            threadIsPopular.setVisibility(item.getThread().isPopular() ? View.VISIBLE : View.GONE);
            threadHasLink.setVisibility(TextUtils.isEmpty(item.getThread().getLink()) ? View.GONE : View.VISIBLE);
            threadHasInvestigation.setVisibility(item.getThread().getQuestionnNaire()!=null ? View.VISIBLE : View.GONE);
            // The category name is prefixed with a bullet between spaces. getCategoryById must
            // return a category for every thread shown, since its name is read without a null
            // check.
            threadInfo.setText(" \u2022 "+item.getThread().getCategoryById().getName());
            threadCommentCount.setText(String.valueOf(item.getThread().getCommentCount()));

            // Only a positive item_space changes the height. resetAll does not restore it, so with
            // zero or less the height stays as the layout or an earlier bind left it. The cast
            // requires the space view to sit inside a RelativeLayout.
            if(item_space > 0){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)threadItemSpace.getLayoutParams();
                layoutParams.height = item_space;
                threadItemSpace.setLayoutParams(layoutParams);
            }
        }

        /**
         * Puts every field that init sets conditionally back to its empty state; the comment count
         * falls back to "0".
         */
        private void resetAll(){
            threadTitle.setText("");
            threadPreview.setVisibility(View.GONE);
            threadIsPopular.setVisibility(View.GONE);
            threadHasInvestigation.setVisibility(View.GONE);
            threadHasLink.setVisibility(View.GONE);
            threadInfo.setText("");
            threadCommentCount.setText("0");
        }

    }


    /**
     * Full thread row without the multi-image grid: author avatar, name, official mark, level,
     * title, body with topic links, first-image preview, markers, category, time, comment and like
     * counts, pregnancy info and badges.
     */
    private class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected View container;
        protected ImageView threadAuthorImage;
        protected TextView threadAuthorName;
        protected View threadOfficial;
        protected TextView threadLv;
        protected View space1;
        protected TextView threadTitle;
        protected TextView threadBody;
        protected ImageView threadPreview;
        protected View threadIsPopular;
        protected View threadHasInvestigation;
        protected View threadHasLink;
        protected TextView threadInfo;
        protected TextView threadTime;
        protected TextView threadCommentCount;
        protected TextView threadLikeCount;
        protected ImageView threadLikeImage;
        protected View threadMiddleSpace;
        protected View threadItemSpace;
        protected TextView threadPregnancyInfo;
        protected View space2;
        protected BadgeLayout badgeLayout;

        private final Context context;

        public ViewHolderNormal(View itemView, Context context) {
            super(itemView);
            this.context = context;
            container = itemView.findViewById(R.id.community_thread_nomal_container);
            // The author image view in this layout must be a CircleImageView, or this cast throws.
            threadAuthorImage = (CircleImageView)itemView.findViewById(R.id.community_thread_nomal_author_image);
            threadAuthorName = (TextView)itemView.findViewById(R.id.community_thread_nomal_author_name);
            threadOfficial = itemView.findViewById(R.id.community_thread_nomal_official) ;
            threadLv =(TextView) itemView.findViewById(R.id.community_thread_nomal_lv);
            space1 =  itemView.findViewById(R.id.community_thread_normal_space_1);
            threadTitle = (TextView)itemView.findViewById(R.id.community_thread_nomal_title);
            threadBody = (TextView) itemView.findViewById(R.id.community_thread_nomal_body);
            threadPreview = (ImageView) itemView.findViewById(R.id.community_thread_nomal_image_preview);
            threadIsPopular = (View) itemView.findViewById(R.id.community_thread_nomal_popular);
            threadHasInvestigation = (View) itemView.findViewById(R.id.community_thead_nomal_investigation);
            threadHasLink = (View) itemView.findViewById(R.id.community_thread_nomal_links);
            threadInfo = (TextView) itemView.findViewById(R.id.community_thread_nomal_thread_info);
            threadTime = (TextView) itemView.findViewById(R.id.community_thread_nomal_thread_time);
            threadCommentCount = (TextView) itemView.findViewById(R.id.community_thread_nomal_comment_count);
            threadLikeCount = (TextView) itemView.findViewById(R.id.community_thread_all_like_count);
            threadLikeImage = (ImageView) itemView.findViewById(R.id.community_thread_all_like_count_image);
            threadMiddleSpace = itemView.findViewById(R.id.community_thread_nomal_middle_container_split);
            threadItemSpace = (View)itemView.findViewById(R.id.community_thread_nomal_item_space);
            threadPregnancyInfo = (TextView) itemView.findViewById(R.id.community_thread_pregnancy_normal_info);
            space2 = itemView.findViewById(R.id.community_thread_normal_space_2);
            badgeLayout = (BadgeLayout) itemView.findViewById(R.id.community_thread_normal_badge);
        }

        public void init(final CommunityThreadDetails item, int position) {
            resetAll();
            View.OnClickListener gotoPeopleHomepageOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentInteractionListener.onAuthorClicked(item);
                }
            };

            threadAuthorImage.setOnClickListener(gotoPeopleHomepageOnClickListener);
            threadAuthorName.setOnClickListener(gotoPeopleHomepageOnClickListener);
            // likeDetail must be non-null for every item bound here, as its count is read
            // directly.
            threadLikeCount.setText(String.valueOf(item.likeDetail.count));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mFragmentInteractionListener != null){
                        mFragmentInteractionListener.onThreadClicked(item);
                    }
                }
            });
            // When the thread has no user info, the author views keep the defaults from resetAll.
            if(item.getThread().getUserInfo()!=null){
                String userImageUrl =  item.getThread().getUserInfo().getImgUrl();
                if(!TextUtils.isEmpty(userImageUrl)){
                    KaishiApp.getPicasso().load(userImageUrl).resize(50, 50).placeholder(R.drawable.icon_default_profile).centerCrop().into(threadAuthorImage);
                }
                if(!TextUtils.isEmpty(item.getThread().getUserInfo().getNickname())){
                    threadAuthorName.setText(item.getThread().getUserInfo().getNickname());
                }
                threadOfficial.setVisibility(item.getThread().getUserInfo().isVip() ? View.VISIBLE : View.GONE);
            }

            // Level text is shown only with a score present; ScoreLevelUtil writes it into the
            // view that was just made visible.
            if(item.getUserScore() != null){
                threadLv.setVisibility(View.VISIBLE);
                ScoreLevelUtil.setScoreLvStr(context , threadLv , item.getUserScore());
            }

            if(!TextUtils.isEmpty(item.getThread().getSubject())){
                threadTitle.setText(Util.formatTextMaxLineEnd(item.getThread().getSubject()));
            }
            if(!TextUtils.isEmpty(item.getThread().getContent())){
                threadBody.setText(Util.formatTextMaxLineEnd(item.getThread().getContent()));
                // Runs after setText, so the topic lookup gets the view already holding the
                // formatted body. The topics found are then applied to the same view.
                ArrayList<ViewTopicInfo> topic = topicLogic.findTopic(threadBody , item.topics);
                topicLogic.setupTopic(threadBody , topic);
            }
            // Like the discussion row, only the first URL is previewed, and a click opens the
            // viewer at index 0.
            if(!item.getThread().getMediaUrls().isEmpty() && !TextUtils.isEmpty(item.getThread().getMediaUrls().get(0))){
                threadPreview.setVisibility(View.VISIBLE);
                KaishiApp.getPicasso().load(NetWorkUtil.getImagePath(item.getThread().getMediaUrls().get(0))).resize(250, 250).onlyScaleDown().placeholder(R.drawable.pic_holder).centerCrop().error(R.drawable.icon_no_image).transform(PicassoRoundTransform.getPicassoRoundTransform(context)).into(threadPreview);
                threadPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mFragmentInteractionListener!=null){
                            mFragmentInteractionListener.onImageClicked((ArrayList<String>) item.getThread().getMediaUrls(), 0, false);
                        }
                    }
                });
            }
            threadIsPopular.setVisibility(item.getThread().isPopular() ? View.VISIBLE : View.GONE);
            threadHasLink.setVisibility(TextUtils.isEmpty(item.getThread().getLink()) ? View.GONE : View.VISIBLE);
            threadHasInvestigation.setVisibility(item.getThread().getQuestionnNaire() == null ? View.GONE : View.VISIBLE);
            threadInfo.setText(" \u2022 "+item.getThread().getCategoryById().getName());
            threadTime.setText(DateUtil.formatTime(context , item.getThread().getUpdated()));
            threadCommentCount.setText(String.valueOf(item.getThread().getCommentCount()));

            // A positive item_space both sets the bottom spacing and hides the middle split view;
            // resetAll does not show it again.
            if(item_space > 0){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)threadItemSpace.getLayoutParams();
                layoutParams.height = item_space;
                threadItemSpace.setLayoutParams(layoutParams);
                threadMiddleSpace.setVisibility(View.GONE);
            }

            // Pregnancy info turns on both its text and the first spacer, so the spacer appears
            // only alongside it.
            if (!TextUtils.isEmpty(item.pregnancyInfo)) {
                space1.setVisibility(View.VISIBLE);
                threadPregnancyInfo.setVisibility(View.VISIBLE);
                threadPregnancyInfo.setText(item.pregnancyInfo);
            }

            // Badges and the second spacer are set up only when the score has at least one badge;
            // otherwise resetAll leaves the badge layout hidden.
            if (item.userScore != null && !CollectionUtil.isEmpty(item.userScore.getUserBadges())) {
                badgeLayout.initViews(item.userScore.getUserBadges());
                space2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Puts the author image back to the default profile drawable and hides or clears every
         * optional part, so no recycled row shows data from an earlier thread.
         */
        private void resetAll(){
            threadAuthorImage.setImageResource(R.drawable.icon_default_profile);
            threadAuthorName.setText("");
            threadOfficial.setVisibility(View.GONE);
            threadLv.setVisibility(View.GONE);
            threadLv.setText("");
            space1.setVisibility(View.GONE);
            threadTitle.setText("");
            threadBody.setText("");
            threadPreview.setVisibility(View.GONE);
            threadIsPopular.setVisibility(View.GONE);
            threadHasInvestigation.setVisibility(View.GONE);
            threadHasLink.setVisibility(View.GONE);
            threadInfo.setText("");
            threadTime.setText("");
            threadCommentCount.setText("0");
            threadPregnancyInfo.setText("");
            space2.setVisibility(View.GONE);
            badgeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * One TopicLogic per adapter, shared by the normal and all-in-one holders to mark topics
     * inside thread bodies.
     */
    private TopicLogic topicLogic = new TopicLogic();

    /**
     * All-in-one thread card. It adds essence and hot markers and a grid of image slots to the
     * normal row's fields. The slot count is the number of children in the image container, not
     * the number of URLs.
     */
    private class ViewHolderAll extends RecyclerView.ViewHolder{

        private final Context context;
        protected View container;
        protected ImageView threadAuthorImage;
        protected TextView threadTime;
        protected TextView threadAuthorName;
        protected View threadOfficial;
        protected TextView threadLv;
        protected View space1;
        protected View threadEssence;
        protected View threadHot;
        protected TextView threadTitle;
        protected ViewGroup threadImageContainer;
        protected TextView threadBody;
        protected View threadIsPopular;
        protected View threadHasInvestigation;
        protected View threadHasLink;
        protected TextView threadInfo;
        protected TextView threadCommentCount;
        protected TextView threadLikeCount;
        protected ImageView threadLikeImage;
        protected TextView threadPregnancyInfo;
        protected View space2;
        protected BadgeLayout badgeLayout;

        private final DisplayUtil displayUtil;

        public ViewHolderAll(View itemView, Context context) {
            super(itemView);
            this.context = context;
            // Used only to get the screen width that caps the first image's height.
            displayUtil = new DisplayUtil(context);
            container = itemView.findViewById(R.id.community_thread_all_container);
            threadAuthorImage = (ImageView)itemView.findViewById(R.id.community_thread_all_author_image);
            threadTime = (TextView)itemView.findViewById(R.id.community_thread_all_thread_time);
            threadAuthorName = (TextView)itemView.findViewById(R.id.community_thread_all_author_name);
            threadOfficial = itemView.findViewById(R.id.community_thread_all_official);
            threadLv =(TextView) itemView.findViewById(R.id.community_thread_all_lv);
            space1 =  itemView.findViewById(R.id.community_thread_all_space_1);
            threadEssence = itemView.findViewById(R.id.community_thread_all_essence);
            threadHot =itemView.findViewById(R.id.community_thread_all_hot) ;
            threadTitle = (TextView)itemView.findViewById(R.id.community_thread_all_title);
            threadImageContainer = (ViewGroup) itemView.findViewById(R.id.community_thread_all_image_container);
            threadBody = (TextView)itemView.findViewById(R.id.community_thread_all_body);
            threadIsPopular = (View) itemView.findViewById(R.id.community_thread_all_popular);
            threadHasInvestigation = (View) itemView.findViewById(R.id.community_thead_all_investigation);
            threadHasLink = (View) itemView.findViewById(R.id.community_thread_all_links);
            threadInfo = (TextView) itemView.findViewById(R.id.community_thread_all_thread_info);
            threadCommentCount = (TextView) itemView.findViewById(R.id.community_thread_all_comment_count);
            threadLikeCount = (TextView) itemView.findViewById(R.id.community_thread_all_like_count);
            threadLikeImage = (ImageView) itemView.findViewById(R.id.community_thread_all_like_count_image);
            threadPregnancyInfo = (TextView) itemView.findViewById(R.id.community_thread_all_pregnancy_info);
            space2 = itemView.findViewById(R.id.community_thread_all_space_2);
            badgeLayout = (BadgeLayout) itemView.findViewById(R.id.community_thread_all_badge);
        }

        public void init(final CommunityThreadDetails item, final int position) {
            resetAll();

            View.OnClickListener gotoPeopleHomepageOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentInteractionListener.onAuthorClicked(item);
                }
            };

            threadAuthorImage.setOnClickListener(gotoPeopleHomepageOnClickListener);
            threadAuthorName.setOnClickListener(gotoPeopleHomepageOnClickListener);
            threadLikeCount.setText(String.valueOf(item.likeDetail.count));
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mFragmentInteractionListener != null){
                        mFragmentInteractionListener.onThreadClicked(item);
                    }
                }
            });

            if(item.getThread().getUserInfo()!=null){
                String userImageUrl = item.getThread().getUserInfo().getImgUrl();
                if(!TextUtils.isEmpty(userImageUrl)){
                    KaishiApp.getPicasso().load(userImageUrl).resize(50, 50).centerCrop().transform(new CircleTransform()).placeholder(R.drawable.icon_default_profile).error(R.drawable.icon_default_profile).into(threadAuthorImage);
                }
                // The time is set inside the user-info check, so a thread without user info shows
                // an empty time here, unlike the normal row.
                threadTime.setText(DateUtil.formatTime(context , item.getThread().getUpdated()));

                if(!TextUtils.isEmpty(item.getThread().getUserInfo().getNickname())){
                    threadAuthorName.setText(item.getThread().getUserInfo().getNickname());
                }
                threadOfficial.setVisibility(item.getThread().getUserInfo().isVip() ? View.VISIBLE : View.GONE);
            }

            if(item.getUserScore() != null){
                threadLv.setVisibility(View.VISIBLE);
                ScoreLevelUtil.setScoreLvStr(context , threadLv , item.getUserScore());
            }

            threadEssence.setVisibility(item.getThread().isEssence() ? View.VISIBLE : View.GONE);
            threadHot.setVisibility(item.getThread().isHot() ? View.VISIBLE : View.GONE);
            if(!TextUtils.isEmpty(item.getThread().getSubject())){
                threadTitle.setText(Util.formatTextMaxLineEnd(item.getThread().getSubject()));
            }
            if(!TextUtils.isEmpty(item.getThread().getContent())){
                // The body is hidden by resetAll and shown only when there is content to put in
                // it.
                threadBody.setVisibility(View.VISIBLE);
                threadBody.setText(Util.formatTextMaxLineEnd(item.getThread().getContent()));
                ArrayList<ViewTopicInfo> topic = topicLogic.findTopic(threadBody , item.topics);
                topicLogic.setupTopic(threadBody , topic);
            }
            threadIsPopular.setVisibility(item.getThread().isPopular() ? View.VISIBLE : View.GONE);
            threadHasLink.setVisibility(TextUtils.isEmpty(item.getThread().getLink()) ? View.GONE : View.VISIBLE);
            threadHasInvestigation.setVisibility(item.getThread().getQuestionnNaire() == null ? View.GONE : View.VISIBLE);
            threadInfo.setText(" \u2022 "+item.getThread().getCategoryById().getName());
            threadCommentCount.setText(String.valueOf(item.getThread().getCommentCount()));

            // Child i gets URL i when both exist and the URL is non-empty; all other slots stay
            // hidden from resetAll. With 3 slots and 2 URLs, slots 0 and 1 show and slot 2 stays
            // hidden. With 5 URLs, only the first 3 show, but a click still passes the full list
            // of 5.
            if(!item.getThread().getMediaUrls().isEmpty()){
                threadImageContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < threadImageContainer.getChildCount(); i++) {
                    // Every child of the image container must be an ImageView, both here and in
                    // resetAll.
                    ImageView preview = (ImageView) threadImageContainer.getChildAt(i);
                    if(preview != null && i < item.getThread().getMediaUrls().size()){
                        final String url = item.getThread().getMediaUrls().get(i);
                        if(!TextUtils.isEmpty(url)){
                            preview.setVisibility(View.VISIBLE);
                            // Only the first slot is capped, at half the screen width; a
                            // 1080-pixel-wide screen gives a maximum height of 540.
                            if(i==0){
                                preview.setMaxHeight(displayUtil.getScreenWidth() / 2);
                            }

                            // A single image is scaled to fit inside 360x360 and keeps its whole
                            // frame. With several images each is center-cropped into a 250x250
                            // square. Neither is enlarged when it is already smaller.
                            if (item.getThread().getMediaUrls().size() == 1) {

                                KaishiApp.getPicasso()
                                        .load(NetWorkUtil.getImagePath(item.getThread().getMediaUrls().get(i), true))
                                        .centerInside()
                                        .resize(360, 360)
                                        .onlyScaleDown()
                                        .error(R.drawable.icon_no_image)
                                        .into(preview);
                            } else {

                                KaishiApp.getPicasso()
                                        .load(NetWorkUtil.getImagePath(item.getThread().getMediaUrls().get(i), true))
                                        .centerCrop()
                                        .resize(250, 250)
                                        .onlyScaleDown()
                                        .error(R.drawable.icon_no_image)
                                        .into(preview);
                            }

                            preview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(mFragmentInteractionListener!=null){
                                        mFragmentInteractionListener.onImageClicked(
                                                (ArrayList<String>) item.getThread().getMediaUrls()
                                                , item.getThread().getMediaUrls().indexOf(url), false);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // Pregnancy info shows its text and the first spacer together; resetAll hides both
            // again.
            if (!TextUtils.isEmpty(item.pregnancyInfo)) {
                threadPregnancyInfo.setVisibility(View.VISIBLE);
                threadPregnancyInfo.setText(item.pregnancyInfo);
                space1.setVisibility(View.VISIBLE);
            }

            if (item.userScore != null && !CollectionUtil.isEmpty(item.userScore.getUserBadges())) {
                badgeLayout.initViews(item.userScore.getUserBadges());
                space2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the card to its empty state before each bind.
         */
        private void resetAll(){
            threadAuthorImage.setImageResource(R.drawable.icon_default_profile);
            threadTime.setText("");
            threadAuthorName.setText("");
            threadOfficial.setVisibility(View.GONE);
            threadLv.setVisibility(View.GONE);
            threadLv.setText("");
            space1.setVisibility(View.GONE);
            threadEssence.setVisibility(View.GONE);
            threadHot.setVisibility(View.GONE);
            threadTitle.setText("");
            threadImageContainer.setVisibility(View.GONE);
            // The null bitmap set last replaces the placeholder just set. Each slot thus ends
            // hidden, with no image and no click listener, until init binds a URL to it.
            for (int i = 0; i < threadImageContainer.getChildCount(); i++) {
                ImageView preview = (ImageView) threadImageContainer.getChildAt(i);
                preview.setImageResource(R.drawable.pic_holder);
                preview.setVisibility(View.GONE);
                preview.setImageBitmap(null);
                preview.setOnClickListener(null);
            }
            threadBody.setVisibility(View.GONE);
            threadBody.setText("");
            threadIsPopular.setVisibility(View.GONE);
            threadHasInvestigation.setVisibility(View.GONE);
            threadHasLink.setVisibility(View.GONE);
            threadInfo.setText("");
            threadCommentCount.setText("0");
            threadPregnancyInfo.setText("");
            threadPregnancyInfo.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
            badgeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Read on each bind, so rows already on screen keep their spacing until they are bound again;
     * only values above zero have an effect.
     */
    public void setItemSpace(int item_space) {
        this.item_space = item_space;
    }
}
