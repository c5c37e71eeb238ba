/*
 * A Robolectric test of following from the recommended-users screen. It waits for a user's name in
 * the list, taps the follow button in that user's row, and then checks through the API service
 * that the signed-in user now follows user p2.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.recommend;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.CommunityViews;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apphost.StartSession;

@RunWith(RobolectricTestRunner.class)
public class RecommendListActivityTest {

    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        me = StartSession.signIn("1397" + (System.nanoTime() % 1000000 + 1000000));
    }

    /**
     * follows asks the API for the signed-in user's follows with the arguments 0 and 20. It
     * returns true only when an item among those returned by that one call has the given user id.
     */
    private boolean follows(String userId) throws Exception {
        List<UserDetails> idols = KaishiApp.getApiService().getFollows(me.getId(), 0, 20).execute().body().getItems();
        for (UserDetails d : idols) if (userId.equals(d.user.getId())) return true;
        return false;
    }

    @Test
    public void recommendedUserFollowed() throws Exception {
        // the follow list's "find people" button
        final RecommendListActivity page = Robolectric.buildActivity(RecommendListActivity.class,
                new Intent(KaishiApp.context, RecommendListActivity.class)).setup().get();
        final RecyclerView list = page.findViewById(R.id.recommend_recyclerview);
        StartSession.waitFor(() -> CommunityViews.texts(list).contains("糖糖妈"));
        View row = CommunityViews.row(list, "糖糖妈");
        // The follow button is looked up inside the row that shows 糖糖妈, so the click follows that
        // user and no other row's.
        row.findViewById(R.id.follow_button).performClick();
        StartSession.waitFor(() -> follows("p2"));
    }
}
