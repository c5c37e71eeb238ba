/*
 * Extends the community thread adapter so that one list can mix a topic header, banner rows and
 * ordinary thread rows. getItemViewType picks a type from each item's class and uses layout
 * resource ids as the type values. onCreateViewHolder builds a VHTopic or a VHBanner for those two
 * types and leaves every other type to the superclass, and onBindViewHolder dispatches the same
 * way. Follow taps in the header go to the OnFollowListener, which the adapter copies into each
 * header holder when it is created, so setOnFollowListener must be called before the header is
 * created. Banner taps are tracked and then passed to ActionDomain.
 */
package com.solvonor.xinkaishi.activity.community.topic.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsAdapterV2;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjBanner;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjTopic;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.community.topic.TopicUser;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.BlurTransform;

import java.util.List;

public class TopicDetailListAdapter extends CommunityThreadsAdapterV2 {

    /**
     * Layout ids serve as view type values; distinct layouts have distinct ids, so these types
     * cannot clash with each other or with the thread layout returned for other items.
     */
    public static final int TYPE_TOPIC = R.layout.listitem_topic_header;
    private static final int TYPE_BANNER = R.layout.listitem_topic_banner;

    /**
     * Receives the topic, the user's follow record and the header's adapter position; the record
     * may be null or have an empty id when the topic is not followed.
     */
    interface OnFollowListener {
        void onFollow(Topic topic, TopicUser topicUser, int position);
    }

    private OnFollowListener onFollowListener;

    public TopicDetailListAdapter(List<CommunityThreadDetails> dataSet, CommunityCategory communityCategory, CommunityThreadsView.OnFragmentInteractionListener listener) {
        super(dataSet, communityCategory, listener);
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    @Override
    public int getItemViewType(int position) {
        CommunityThreadDetails item = getItem(position);

        // The type is chosen by the item's runtime class: a ViewObjTopic gives the header, a
        // ViewObjBanner gives the banner, and anything else gives the normal thread layout that
        // the superclass inflates.
        if (item instanceof ViewObjTopic) {
            return TYPE_TOPIC;
        } else if (item instanceof ViewObjBanner) {
            return TYPE_BANNER;
        } else {
            return R.layout.listitem_community_thread_nomal;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TOPIC: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_topic_header, parent, false);
                VHTopic viewHolder = new VHTopic(view, parent.getContext());
                // The listener is copied into the holder once, here, so a later
                // setOnFollowListener call does not reach header holders that already exist.
                viewHolder.setOnFollowListener(onFollowListener);
                return viewHolder;
            }

            case TYPE_BANNER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_topic_banner, parent, false);
                return new VHBanner(view, parent.getContext());
            }

            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so binding follows the same class checks
        // as creation and each cast matches the holder built for that type.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case TYPE_TOPIC:
                ((VHTopic) holder).init(dataSet.get(position), position);
                break;
            case TYPE_BANNER:
                ((VHBanner) holder).init(dataSet.get(position), position);
                break;
            default:
                super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Header row holding the topic logo, a blurred copy of it as background, the name, an optional
     * description and a follow button whose label shows the current follow state.
     */
    public static class VHTopic extends RecyclerView.ViewHolder {

        public ImageView topicImgBg;
        public ImageView topicImg;
        public TextView topicName;
        public TextView topicDesc;
        public Button topicFollowBtn;

        private Context context;
        private OnFollowListener onFollowListener;

        public VHTopic(View itemView, Context context) {
            super(itemView);
            this.context = context;
            topicImgBg = (ImageView) itemView.findViewById(R.id.topic_logo_background);
            topicImg = (ImageView) itemView.findViewById(R.id.topic_logo);
            topicName = (TextView) itemView.findViewById(R.id.topic_name);
            topicDesc = (TextView) itemView.findViewById(R.id.topic_desc);
            topicFollowBtn = (Button) itemView.findViewById(R.id.follow_topic_btn);
        }

        /**
         * Items of any other class only log a warning and leave the views as they were last bound.
         */
        public void init(CommunityThreadDetails communityThreadDetails, int position) {
            if (communityThreadDetails instanceof ViewObjTopic) {
                final ViewObjTopic data = (ViewObjTopic) communityThreadDetails;
                // The logo is fetched at 250x250 and centre-cropped, and the default topic icon
                // shows while it loads or if loading fails.
                KaishiApp.getPicasso().load(data.raw.imgPath)
                        .resize(250, 250)
                        .centerCrop()
                        .placeholder(R.drawable.icon_default_topic)
                        .error(R.drawable.icon_default_topic)
                        .into(topicImg);
                // The background loads the same image at 360x360 with a RenderScript blur of
                // radius 25.
                try {
                    KaishiApp.getPicasso().load(data.raw.imgPath)
                            .resize(360, 360)
                            .centerCrop()
                            .transform(new BlurTransform(RenderScript.create(context), 25))
                            .placeholder(R.drawable.icon_default_topic)
                            .into(topicImgBg);
                } catch (Exception e) {
                    // If building the blurred request throws, the same load is repeated without
                    // the blur, so the background still shows the image.
                    KaishiApp.getPicasso().load(data.raw.imgPath)
                            .resize(360, 360)
                            .centerCrop()
                            .placeholder(R.drawable.icon_default_topic)
                            .into(topicImgBg);
                }
                topicName.setText(data.raw.name);
                // The description view is hidden when the text is null or empty, and shown
                // otherwise.
                Util.displayView(topicDesc, !TextUtils.isEmpty(data.raw.desc));
                topicDesc.setText(data.raw.desc);
                // The topic counts as followed only when topicUser is non-null and has a non-empty
                // id, so a record with an empty id counts as not followed.
                updateFollowBtn(data.topicUser != null && !TextUtils.isEmpty(data.topicUser.id));
                topicFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is read again at click time rather than captured at bind time,
                        // so the event matches the data as it is when tapped.
                        boolean hasFollowed = data.topicUser != null && !TextUtils.isEmpty(data.topicUser.id);
                        // isFollow records the action being taken, which is the opposite of the
                        // current state: tapping while followed logs false.
                        KaishiApp.TrackerAllMixpanelEvent(
                                "Community: " + "View Topic Follow",
                                "Community: " + "View Topic Follow",
                                MPHashMap.buildHashMap(
                                        new MPEntry<>("isFollow", !hasFollowed)
                                )
                        );
                        // getAdapterPosition gives the header's current position; the listener
                        // must be set beforehand, because it is called without a null check.
                        onFollowListener.onFollow(data.raw, data.topicUser, getAdapterPosition());
                    }
                });
            } else {
                Logging.w("topic header data is different data type!");
            }
        }

        /**
         * Only the label changes: true shows the unfollow text and false shows the follow text.
         */
        private void updateFollowBtn(boolean followed) {
            if (followed) {
                topicFollowBtn.setText(R.string.unfollow_he);
            } else {
                topicFollowBtn.setText(R.string.follow_he);
            }
        }

        public void setOnFollowListener(OnFollowListener onFollowListener) {
            this.onFollowListener = onFollowListener;
        }
    }

    /**
     * Banner row that shows an ad image and runs the banner's action when tapped.
     */
    private class VHBanner extends RecyclerView.ViewHolder {

        private final ImageView bannerImg;
        private final Context context;

        public VHBanner(View itemView, Context context) {
            super(itemView);
            this.context = context;
            bannerImg = (ImageView) itemView.findViewById(R.id.banner_image);
        }

        public void init(CommunityThreadDetails details, int position) {
            // The item is looked up by the holder's adapter position; the details argument is not
            // read.
            final ViewObjBanner data = (ViewObjBanner) getItem(getAdapterPosition());

            // centerInside with onlyScaleDown fits the image within 360x360, keeps its aspect
            // ratio and never enlarges a smaller image.
            KaishiApp.getPicasso().load(data.raw.getImageUrl())
                    .resize(360, 360).centerInside().onlyScaleDown()
                    .into(bannerImg);

            bannerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, for example after
                    // it was removed, so the tap is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is looked up again for the current position, so the action matches
                    // the banner now at that position.
                    ViewObjBanner _data = (ViewObjBanner) getItem(adapterPosition);
                    final ActionItem actionItem = _data.raw;

                    // The click is tracked with the banner item captured at bind time and the
                    // "topicDetail" source label before the action runs.
                    KaishiApp.trackUserDomain.trackAdClick(data.raw, "topicDetail");

                    new ActionDomain().handleAction(context, actionItem);
                }
            });
        }
    }
}
