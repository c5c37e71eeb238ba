/*
 * Binds UserDetails rows for the follow list. Holders are recycled, so each bind first resets the
 * row's views, then fills in the avatar, nickname, score level, badges and follow button. A row
 * tap is forwarded to the listener. A tap on an unfollowed button enqueues a fan request and
 * stores the Call in callsList, so onDestroyView can cancel it. When the request succeeds, the
 * item's isMyIdol is updated, the button is redrawn only if the holder still shows that item, and
 * the response goes to the listener's showToast. The id of the current user is captured once and
 * used to hide the follow button on the user's own row.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ScoreLevelUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowAdapter extends KaishiRecyclerAdapter<UserDetails> {

    /**
     * Follow requests started from button taps in any row. They are all cancelled together by
     * onDestroyView.
     */
    private List<Call> callsList = new ArrayList<Call>();

    public FollowFragment.OnFragmentInteractionListener mlistener;
    /**
     * Set once in the constructor, which needs Global.getMe() to be non-null at that point. Each
     * bind compares it with the row's user id.
     */
    public String meId = "";

    public FollowAdapter(FollowFragment.OnFragmentInteractionListener mlistener) {
        this.mlistener = mlistener;
        meId = Global.getMe().getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself. The parent's
        // context is kept for Picasso, string lookups and score formatting.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_follow, parent, false), parent.getContext());
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this ViewHolder. dataSet is the
     * list kept by the base adapter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).init(dataSet.get(position));

    }

    /**
     * Holds one row's views. context comes from the RecyclerView's parent.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        protected View content;
        protected CircleImageView followAuthorImage;
        protected TextView followNick;
        protected TextView followLv;
        protected View followSpace2;
        protected BadgeLayout followBadge;
        protected TextView followButton;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            content = view.findViewById(R.id.follow_content);
            followAuthorImage = (CircleImageView) view.findViewById(R.id.follow_author_image);
            followNick = (TextView) view.findViewById(R.id.follow_nick);
            followLv = (TextView) view.findViewById(R.id.follow_lv);
            followSpace2 = view.findViewById(R.id.follow_space_2);
            followBadge = (BadgeLayout) view.findViewById(R.id.follow_badge);
            followButton = (TextView) view.findViewById(R.id.follow_button);

        }

        /**
         * reset runs before the null checks, so a recycled row never shows the previous item's
         * avatar, name, followed state or badges. If the item or its user info is missing, the row
         * keeps those reset values.
         */
        public void init(final UserDetails item) {
            reset();
            // item.user itself must be non-null; only item and its user info are checked.
            if (item == null || item.user.getUserInfo() == null) {
                return;
            }
            final String avatarUrl = item.user.getUserInfo().getImgUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The image is scaled to 50x50 and center-cropped, with the default profile icon
                // shown while it loads. With an empty URL the icon set by reset stays.
                Picasso.with(context).load(avatarUrl).resize(50, 50).placeholder(R.drawable.icon_default_profile).centerCrop().into(followAuthorImage);
            }

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mlistener != null) {
                        mlistener.onItemClick(item);
                    }
                }
            });

            String nickName = item.user.getUserInfo().getNickname();
            if (!TextUtils.isEmpty(nickName)) {
                followNick.setText(nickName);
            }

            // item.userScore must be non-null here and again at the badge check below.
            ScoreLevelUtil.setScoreLvStr(context, followLv, item.userScore);
            // The button's look and enabled state follow the item's current isMyIdol, which a
            // finished follow may have changed.
            setFollow(followButton, item.isMyIdol);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured at tap time. A successful follow writes back to item.isMyIdol, so a
                    // rebind keeps the followed state.
                    final boolean isMyIdol = item.isMyIdol;
                    // Only the follow direction exists here. A followed button is disabled by
                    // setFollow, and a tap while isMyIdol is true does nothing.
                    if (!isMyIdol) {

                        // Keyed by the row user's id. Both callbacks capture item, so the result
                        // is applied to the UserDetails object even if the holder has moved on.
                        Call<BindFollowBean> repos = KaishiApp.getApiService().fan(item.user.getId());
                        repos.enqueue(new Callback<BindFollowBean>() {
                            @Override
                            public void onResponse(Call<BindFollowBean> call, Response<BindFollowBean> response) {
                                // A non-successful response changes nothing. onFailure is empty,
                                // so network errors and cancellations are dropped without a
                                // message.
                                if (response.isSuccessful()) {
                                    // The button is only redrawn while the holder still shows
                                    // this item.
                                    item.isMyIdol = !isMyIdol;
                                    // NO_POSITION means the holder is no longer bound. The
                                    // identity check against dataSet catches a holder that was
                                    // recycled to another item, so the wrong row is not redrawn.
                                    int pos = getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION && dataSet.get(pos) == item) {
                                        setFollow(followButton, !isMyIdol);
                                    }
                                    if(mlistener != null) {
                                        mlistener.showToast(response.body());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BindFollowBean> call, Throwable t) {
                            }
                        });
                        // Recorded after enqueue so the fragment's onStop, through onDestroyView,
                        // can cancel it while it is still in flight.
                        callsList.add(repos);
                    }
                }
            });

            // INVISIBLE, unlike GONE, keeps the button's space, so the user's own row lines up
            // with the others.
            if(meId.equals(item.user.getId())){
                followButton.setVisibility(View.INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }

            // The badge views and the spacer are set only when the list has badges. Otherwise the
            // spacer stays GONE from reset.
            if(!CollectionUtil.isEmpty(item.userScore.getUserBadges())){
                followBadge.initViews(item.userScore.getUserBadges());
                followSpace2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Puts every per-item view back to its default state before a bind.
         */
        private void reset() {
            followAuthorImage.setImageResource(R.drawable.icon_default_profile);
            followNick.setText("");
            setFollow(followButton, false);
            followBadge.setVisibility(View.GONE);
            followSpace2.setVisibility(View.GONE);
        }

        /**
         * Followed means a disabled button with the "followed" text in light black. Not followed
         * means an enabled button with the "follow" text in theme pink. A null button is ignored.
         */
        private void setFollow(TextView followBtn, boolean isMyIdol) {
            if (followBtn != null) {
                if (isMyIdol) {
                    followBtn.setEnabled(false);
                    followBtn.setText(R.string.fragment_item_button_followed);
                    followBtn.setTextColor(followBtn.getContext().getResources().getColor(R.color.text_light_black));
                } else {
                    followBtn.setEnabled(true);
                    followBtn.setText(R.string.fragment_item_button_follow);
                    followBtn.setTextColor(followBtn.getContext().getResources().getColor(R.color.default_theme_pink));
                }
            }
        }
    }

    /**
     * Called from FollowFragment.onStop. It cancels every follow request this adapter has
     * recorded, and the empty onFailure above absorbs the resulting callbacks.
     */
    public void onDestroyView() {
        for (Call call : callsList) {
            call.cancel();
        }
    }
}
