/*
 * Fills a RecyclerView with a user's profile header above that user's community threads. Any item
 * that is a ViewHeaderObj is drawn with the header layout, and every other item is handed to
 * CommunityThreadsAdapterV2. getItemViewType picks the header type from the item's class,
 * onCreateViewHolder inflates a VHHeader for that type, and onBindViewHolder passes the header
 * item's UserDetails to VHHeader.init. The header's follow and unfollow buttons call the API,
 * change the shared UserDetails in place and rebind the header, reporting success to the listener
 * given through setHeaderListener.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsAdapterV2;
import com.solvonor.xinkaishi.activity.community.thread.main.list.CommunityThreadsView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.ScoreLevelUtil;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeopleHomePageAdapter extends CommunityThreadsAdapterV2{
    /**
     * The layout resource id doubles as the view-type value, so one constant both marks header
     * rows and names the layout inflated for them.
     */
    private int TYPE_HEAD = R.layout.view_homepage_header;
    /**
     * Assigned only by setHeaderListener, since the constructor's listener goes to the superclass;
     * the header's follow and unfollow success callbacks are invoked on this field.
     */
    private HomepageAdapterListener listener;

    public PeopleHomePageAdapter(List<CommunityThreadDetails> dataSet, HomepageAdapterListener listener) {
        super(dataSet, null, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Matches the value getItemViewType returns for ViewHeaderObj items; all other types are
        // built by the thread adapter.
        if(viewType == TYPE_HEAD){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(TYPE_HEAD, parent, false);
             holder = new VHHeader(itemView);
        }else{
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHHeader) {
            // The cast relies on VHHeader holders being created only for TYPE_HEAD, which
            // getItemViewType returns only when the item at that position is a ViewHeaderObj.
            ViewHeaderObj viewHeaderObj = (ViewHeaderObj)getItem(position);
            ((VHHeader) holder).init(viewHeaderObj.userDetails, listener);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header detection is by the item's runtime class, so a ViewHeaderObj anywhere in the data
        // set gets the header layout, not only at position 0.
        return getItem(position) instanceof ViewHeaderObj ? TYPE_HEAD : super.getItemViewType(position);
    }

    /**
     * Header holder.
     */
    private class VHHeader extends RecyclerView.ViewHolder{
        private ImageView mProfileImg;
        private TextView pregnancyInfo;
        private TextView mName;
        private TextView mInfo;
        private Button mFollowBtn;
        private TextView mFollowNum;
        private TextView mFanNum;
        private TextView mHisThreadLabel;
        private View mSpace1;
        private BadgeLayout mBadgeLayout;
        /**
         * Looks up each header view once so that rebinding after a follow or unfollow reuses the
         * same references.
         */
        public VHHeader(View itemView) {
            super(itemView);
            mProfileImg = (ImageView)itemView.findViewById(R.id.profile_image);
            mName = (TextView)itemView.findViewById(R.id.profile_nickname);
            mInfo = (TextView)itemView.findViewById(R.id.profile_info);
            mSpace1 = itemView.findViewById(R.id.space_1);
            mFollowBtn = (Button)itemView.findViewById(R.id.follow_btn);
            mFollowNum = (TextView)itemView.findViewById(R.id.follows_num);
            mFanNum = (TextView)itemView.findViewById(R.id.fans_num);
            mHisThreadLabel = (TextView)itemView.findViewById(R.id.label_his_thread);
            pregnancyInfo = (TextView)itemView.findViewById(R.id.pregnancy_info);
            mBadgeLayout = (BadgeLayout)itemView.findViewById(R.id.homepage_badge);
        }

        /**
         * Binds the header from userDetails; nulls are handled by two separate guards, so the
         * avatar can load even when score or summary data is missing.
         */
        public void init(final UserDetails userDetails, final HomepageAdapterListener listener) {
            if (userDetails != null && userDetails.user != null
                    && userDetails.user.getUserInfo() != null) {
                String imgPath = userDetails.user.getUserInfo().getImgUrl();
                // Loads the avatar at 250 by 250, center-cropped and clipped to a circle, showing
                // the default profile icon while loading and on error.
                KaishiApp.getPicasso().load(imgPath)
                        .resize(250, 250).centerCrop()
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.icon_default_profile)
                        .error(R.drawable.icon_default_profile)
                        .into(mProfileImg);
            }
            // Everything below needs user, userScore, summary and user info together; if any is
            // null, these views keep whatever they showed before.
            if (userDetails != null && userDetails.user != null
                    && userDetails.userScore != null
                    && userDetails.summary != null
                    && userDetails.user.getUserInfo() != null) {
                String nickName = userDetails.user.getUserInfo().getNickname();
                // An empty nickname leaves the previous text in place instead of clearing it.
                if(!TextUtils.isEmpty(nickName)) {
                    mName.setText(nickName);
                }
                ScoreLevelUtil.setScoreLvStr(KaishiApp.context, mInfo, userDetails.userScore, false);

                // Computed once and captured by the click listeners below, so the follows and fans
                // screens open in "mine" or "other user" mode to match the bound profile.
                final boolean isMe = UserDomain.isMe(userDetails.user);
                // Your own profile has no follow button, because you cannot follow yourself.
                if(isMe){
                    Util.displayView(mFollowBtn, false);
                }else {
                    Util.displayView(mFollowBtn, true);
                    View.OnClickListener onClickListener;
                    // isMyIdol picks both the button label and its action: followed users get an
                    // unfollow button, others get a follow button.
                    if (userDetails.isMyIdol) {
                        mFollowBtn.setText(R.string.unfollow_he);
                        onClickListener = bindUnFollowOnClickListener(userDetails, PeopleHomePageAdapter.this.listener);
                    } else {
                        mFollowBtn.setText(R.string.follow_he);
                        onClickListener = bindFollowOnClickListener(userDetails, PeopleHomePageAdapter.this.listener);
                    }
                    mFollowBtn.setOnClickListener(onClickListener);
                }

                // summary.idols is formatted into the follow_num string; the fan count below uses
                // summary.fans, which the follow callbacks change.
                mFollowNum.setText(KaishiApp.context.getString(R.string.follow_num, userDetails.summary.idols));
                mFollowNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        if (isMe) {
                            intent = FollowActvity.getMyFollows(view.getContext());
                        } else {
                            intent = FollowActvity.getOtherFollows(view.getContext(), userDetails.user);
                        }
                        view.getContext().startActivity(intent);
                    }
                });
                mFanNum.setText(KaishiApp.context.getString(R.string.fan_num, userDetails.summary.fans));
                mFanNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        if (isMe) {
                            intent = FollowActvity.getMyFans(view.getContext());
                        } else {
                            intent = FollowActvity.getOtherFans(view.getContext(), userDetails.user);
                        }
                        view.getContext().startActivity(intent);
                    }
                });

                if(isMe) {
                    mHisThreadLabel.setText(R.string.my_threads);
                }else {
                    mHisThreadLabel.setText(R.string.his_threads);
                }
                // A null pregnancyInfo clears the text and hides the spacer, so a recycled header
                // does not show stale info or leave a gap.
                if(userDetails.pregnancyInfo == null) {
                    pregnancyInfo.setText("");
                    mSpace1.setVisibility(View.GONE);
                } else {
                    pregnancyInfo.setText(userDetails.pregnancyInfo);
                    mSpace1.setVisibility(View.VISIBLE);
                }
                // Badges are laid out only when the list is non-empty; with an empty list the
                // badge layout is left as it was.
                if (!CollectionUtil.isEmpty(userDetails.userScore.getUserBadges())) {
                    mBadgeLayout.initViews(userDetails.userScore.getUserBadges());
                }
            }
        }

        /**
         * Builds the unfollow action; on a successful response it changes userDetails in place and
         * calls init again, so the button switches to "follow" without the adapter being notified.
         */
        private View.OnClickListener bindUnFollowOnClickListener(final UserDetails userDetails, final HomepageAdapterListener mListener){
            return new ThrottleClickListener() {
                @Override
                public void click(final View view) {
                    Call<EmptyEntity> call = KaishiApp.getApiService().unfan(userDetails.user.getId());
                    call.enqueue(new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                            // Only the HTTP status is checked here, unlike the follow path, which
                            // also checks the body's success flag.
                            if (response.isSuccessful()) {
                                userDetails.isMyIdol = false;
                                // Adjusts the local count to match the server without refetching,
                                // for example 10 fans become 9 after an unfollow.
                                --userDetails.summary.fans;
                                mListener.showUnFollowSuccess();
                                VHHeader.this.init(userDetails, mListener);
                            } else {
                                // Non-success responses go to ApiGateway.handleError, and network
                                // failures to handleFailure, both with the generic error message;
                                // userDetails is left unchanged in either case.
                                ApiGateway.handleError(view.getContext(), response.raw(), R.string.error_api_call_generic_msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                            ApiGateway.handleFailure(view.getContext(), t, R.string.error_api_call_generic_msg);
                        }
                    });
                }
            };
        }

        /**
         * Builds the follow action, the mirror of the unfollow one: success sets isMyIdol and
         * raises the fan count, for example 10 to 11, then rebinds.
         */
        private View.OnClickListener bindFollowOnClickListener(final UserDetails userDetails, final HomepageAdapterListener mListener){
            return new ThrottleClickListener() {
                @Override
                public void click(final View view) {
                    Call<BindFollowBean> call = KaishiApp.getApiService().fan(userDetails.user.getId());
                    call.enqueue(new Callback<BindFollowBean>() {
                        @Override
                        public void onResponse(Call<BindFollowBean> call, Response<BindFollowBean> response) {
                            // Success needs both a 2xx status and success set in the
                            // BindFollowBean body; otherwise the raw response is passed to the
                            // error handler.
                            if (response.isSuccessful() && response.body().success) {
                                userDetails.isMyIdol = true;
                                ++userDetails.summary.fans;
                                // The response body goes to the listener so the host screen can
                                // show the follow result.
                                mListener.showFollowSuccess(response.body());
                                // Rebinding swaps the label to "unfollow" and replaces the click
                                // listener, so the next tap sends an unfan request.
                                VHHeader.this.init(userDetails, mListener);
                            } else {
                                ApiGateway.handleError(view.getContext(), response.raw(), R.string.error_api_call_generic_msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<BindFollowBean> call, Throwable t) {
                            ApiGateway.handleFailure(view.getContext(), t, R.string.error_api_call_generic_msg);
                        }
                    });
                }
            };
        }

    }

    /**
     * Call this before header buttons can be tapped, because their success callbacks call methods
     * on this listener.
     */
    public void setHeaderListener(HomepageAdapterListener listener){
        this.listener = listener;
    }

    /**
     * Adds the follow and unfollow success callbacks to the thread list's fragment interaction
     * callbacks.
     */
    public interface HomepageAdapterListener extends CommunityThreadsView.OnFragmentInteractionListener{
        void showUnFollowSuccess();
        void showFollowSuccess(BindFollowBean bindFollowBean);
    }
}
