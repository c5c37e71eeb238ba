/*
 * Renders the header of a community thread detail screen. It shows the author's avatar, name, post
 * time, title, category, pregnancy info, badges, level, the flags for essence, hot, official,
 * popular, link and questionnaire, and a follow button. The constructor inflates the layout and
 * finds the child views once. `init` then fills them from one `CommunityThreadDetails` and wires
 * author clicks to the listener passed to it. `updateFollowBtn` can be called again later to
 * switch the follow button between its followed and not-followed looks.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.ScoreLevelUtil;
import com.solvonor.xinkaishi.util.Util;

public class ThreadInfoHeader extends FrameLayout {
    private BadgeLayout badgeLayout;
    private TextView threadLv, threadAuthorName, threadTime, threadTitle, threadAuthorPregnancyInfo, followBtn;
    private ImageView threadAuthorImage;
    private View threadEssence, threadHot, threadIsFromOfficial, space1;
    /**
     * Holds ALL until `init` stores the caller's filter; `getCurrentFilter` returns whichever
     * value was stored last.
     */
    private CommunityThreadDetailsFragment.Filter mLastFilter = CommunityThreadDetailsFragment.Filter.ALL;
    protected View threadHasInvestigation, threadHasLink, threadIsPopular;
    protected TextView threadInfo;

    private final CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener;

    public ThreadInfoHeader(Context context, AttributeSet attrs, CommunityThreadDetailsFragment.OnFragmentInteractionListener listener) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.header_community_thread, this);

        mListener = listener;
        findViews();
        // The follow button's tag mirrors its followed state; it reads true from here until `init`
        // or `updateFollowBtn` sets the real value.
        followBtn.setTag(true);
    }

    private void findViews() {
        threadAuthorImage = (ImageView) findViewById(R.id.thread_author_image);
        threadAuthorName = (TextView) findViewById(R.id.thread_author_name);
        threadTime = (TextView) findViewById(R.id.thread_timestamp);
        threadLv = (TextView) findViewById(R.id.community_thread_all_lv);
        space1= findViewById(R.id.community_thread_space_1);
        threadAuthorPregnancyInfo = (TextView) findViewById(R.id.community_thread_pregnancy_info);
        badgeLayout = (BadgeLayout) findViewById(R.id.community_thread_badge);
        threadEssence = findViewById(R.id.community_thread_all_essence);
        threadHot = findViewById(R.id.community_thread_all_hot);
        threadTitle = (TextView) findViewById(R.id.thread_title);
        threadIsFromOfficial = findViewById(R.id.community_thread_all_official);
        followBtn = (TextView) findViewById(R.id.follow_button);
        threadIsPopular = findViewById(R.id.community_thread_all_popular);
        threadHasInvestigation = findViewById(R.id.community_thead_all_investigation);
        threadHasLink = findViewById(R.id.community_thread_all_links);
        threadInfo = (TextView) findViewById(R.id.community_thread_all_thread_info);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Binds every view from `thread` and returns this so the call can be chained. Author clicks go
     * to the listener given here, not to the one passed to the constructor. `thread.getThread()`,
     * its user info and its category are dereferenced without checks, so they must be present.
     */
    public ThreadInfoHeader init(final CommunityThreadDetails thread, final CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener, CommunityThreadDetailsFragment.Filter mLastFilter) {
        this.mLastFilter = mLastFilter;
        OnClickListener gotoPeopleHomepageOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAuthorClicked(thread);
            }
        };
        threadAuthorImage.setOnClickListener(gotoPeopleHomepageOnClickListener);
        threadAuthorName.setOnClickListener(gotoPeopleHomepageOnClickListener);

        String imgUrl = thread.getThread().getUserInfo().getImgUrl();
        // An empty URL is passed as null, so Picasso shows the default profile placeholder instead
        // of requesting an empty path.
        KaishiApp.getPicasso().load(TextUtils.isEmpty(imgUrl) ? null : imgUrl)
                .resize(50, 50).placeholder(R.drawable.icon_default_profile)
                .centerCrop().into(threadAuthorImage);
        threadAuthorName.setText(thread.getThread().getUserInfo().getNickname());
        threadTime.setText(DateUtil.formatTime(getContext(),
                thread.getThread().getCreated()));

        Util.displayView(threadEssence, thread.getThread().isEssence());
        Util.displayView(threadHot, thread.getThread().isHot());
        threadTitle.setText(thread.getThread().getSubject());
        Util.displayView(threadIsFromOfficial, thread.getThread().getUserInfo().isVip());
        threadIsPopular.setVisibility(thread.getThread().isPopular() ? View.VISIBLE : View.GONE);

        // The link and questionnaire markers show only when the thread has a non-empty link or a
        // non-null questionnaire.
        threadHasLink.setVisibility(android.text.TextUtils.isEmpty(thread.getThread().getLink()) ? View.GONE : View.VISIBLE);
        threadHasInvestigation.setVisibility(thread.getThread().getQuestionnNaire() == null ? View.GONE : View.VISIBLE);
        // Prefixes the category name with a bullet, so a category named "Diet" shows as " • Diet".
        threadInfo.setText(" • " + thread.getThread().getCategoryById().getName());

        threadAuthorPregnancyInfo.setText(thread.pregnancyInfo);

        space1.setVisibility(View.VISIBLE);
        // Badges are set up only when a score exists and its badge list is non-empty; otherwise
        // the badge layout keeps whatever it held before.
        if (thread.userScore != null && !CollectionUtil.isEmpty(thread.userScore.getUserBadges())) {
            badgeLayout.initViews(thread.userScore.getUserBadges());
        }

        // The level text shows only when the author has a score, and `ScoreLevelUtil` formats it
        // into `threadLv`.
        if (thread.getUserScore() != null) {
            threadLv.setVisibility(View.VISIBLE);
            ScoreLevelUtil.setScoreLvStr(getContext(), threadLv, thread.getUserScore());
        } else {
            threadLv.setVisibility(View.GONE);
        }

        // The follow button is hidden on the current user's own threads; for anyone else it
        // reflects `thread.isIdol`.
        if (!UserDomain.isMe(thread.getThread().getUserId())) {
            updateFollowBtn(thread.isIdol);
        } else {
            Util.displayView(followBtn, false);
        }
        return this;
    }


    public CommunityThreadDetailsFragment.Filter getCurrentFilter() {
        return mLastFilter;
    }


    public TextView getFollowBtn() {
        return followBtn;
    }

    /**
     * Shows the follow button and stores the state in its tag. With true, the button is disabled,
     * reads "followed" and is light grey. With false, it is enabled, reads "follow" and uses the
     * theme's default color.
     */
    public void updateFollowBtn(boolean hasFollowed) {
        Util.displayView(followBtn, true);
        followBtn.setTag(hasFollowed);
        followBtn.setEnabled(!hasFollowed);
        @StringRes
        int followButtonText = R.string.follow_he;
        @ColorInt
        int followButtonColor = ColorUtil.getDefault(getContext());
        if (hasFollowed) {
            followButtonText = R.string.fragment_item_button_followed;
            followButtonColor = ContextCompat.getColor(getContext(), R.color.light_grey);
        }
        followBtn.setText(followButtonText);
        followBtn.setTextColor(followButtonColor);
    }
}
