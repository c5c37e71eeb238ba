/*
 * Tests that a badge the user holds, once switched on in the badge activity, is saved and then
 * appears on the Me tab. The Me fragment's click only records an intent, so the test builds
 * ProfileBadgeActivity itself from that intent. It lays out the activity's list to reach the rows
 * and reads the shown badges back through the API service. It then returns to Me and waits for the
 * badge layout to fill.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.BadgeLayout;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.activity.my.main.ProfileFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.score.Badge;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → badges: a badge the user holds switched on, then shown on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBadgeActivityTest {

    @Test
    public void badgeChosenAndShownOnMe() throws Exception {
        final MainActivity main = MeTab.openMain("13800017006");
        final ProfileFragment me = MeTab.open(main);
        me.getView().findViewById(R.id.badge_layout).performClick();
        // Robolectric records the started activity instead of launching it; the recorded intent is
        // used below to build the activity by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileBadgeActivity.class.getName(), intent.getComponent().getClassName());

        ProfileBadgeActivity badges = Robolectric.buildActivity(ProfileBadgeActivity.class, intent).setup().get();
        final RecyclerView list = badges.findViewById(R.id.badge_recycleview);
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A forced layout so that findViewByPosition can return both rows. Position 0 is the badge
        // the user holds and position 1 one not held.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View held = list.getLayoutManager().findViewByPosition(0);
        View notHeld = list.getLayoutManager().findViewByPosition(1);
        assertEquals("新手妈妈", ((TextView) held.findViewById(R.id.badge_title)).getText().toString());
        // a badge not earned yet (100 coins) offers no switch
        assertEquals(View.INVISIBLE, notHeld.findViewById(R.id.badge_switch).getVisibility());

        SwitchButton on = held.findViewById(R.id.badge_switch);
        assertFalse(on.isChecked());
        on.performClick();
        // Turning the switch on should make the server list exactly one shown badge; waitFor
        // retries the API read until it does.
        StartSession.waitFor(() -> shownBadges().size() == 1);
        assertEquals("新手妈妈", shownBadges().get(0).name);

        // back on the Me tab the refreshed details show the chosen badge
        badges.finish();
        MeTab.returnTo();
        final BadgeLayout layout = me.getView().findViewById(R.id.badge_layout);
        // Back on Me, the badge layout must become visible and hold at least one child view.
        StartSession.waitFor(() -> layout.getVisibility() == View.VISIBLE && layout.getChildCount() > 0);
    }

    private static List<Badge> shownBadges() throws Exception {
        return KaishiApp.getApiService().getUserDetails(Global.getMe().getId()).execute().body().userScore.getUserBadges();
    }
}
