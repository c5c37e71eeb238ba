/*
 * A Robolectric test of following from a user's homepage. The intent that
 * KaishiApp.getActionMapping builds for a fan action item opens PeopleHomepageActivity for user
 * p1. Tapping the follow text there turns it into the unfollow text. The signed-in user's follow
 * list, opened through FollowActvity.getMyFollows, must then show that user's name.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;


@RunWith(RobolectricTestRunner.class)
public class PeopleHomepageActivityTest {

    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        // The phone number is "1394" plus a seven-digit part taken from the clock: a remainder of
        // 123456 gives 1123456, making "13941123456". The other test classes use other prefixes.
        me = StartSession.signIn("1394" + (System.nanoTime() % 1000000 + 1000000));
    }

    @Test
    public void followedUserIsInMyFollowList() throws Exception {
        // the intent the app builds for a "new fan" push: that user's homepage
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.Fans);
        item.objId = "p1";
        final PeopleHomepageActivity home = Robolectric.buildActivity(PeopleHomepageActivity.class,
                KaishiApp.getActionMapping(item)).setup().get();
        final RecyclerView threads = home.findViewById(R.id.people_threads);
        // Both the name and the follow text have to be in the laid-out list before the button is
        // looked up and clicked.
        StartSession.waitFor(() -> CommunityViews.texts(threads).contains("小鹿妈妈")
                && CommunityViews.texts(threads).contains("关注TA"));
        CommunityViews.withText(threads, "关注TA").performClick();
        StartSession.waitFor(() -> CommunityViews.texts(threads).contains("取消关注"));

        // Me -> my follows
        Intent follows = FollowActvity.getMyFollows(home);
        final FollowActvity list = Robolectric.buildActivity(FollowActvity.class, follows).setup().get();
        final RecyclerView people = list.findViewById(R.id.follow_details_recyclerview);
        StartSession.waitFor(() -> CommunityViews.texts(people).contains("小鹿妈妈"));
    }
}
