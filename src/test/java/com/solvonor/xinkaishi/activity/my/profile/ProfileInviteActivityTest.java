/*
 * Checks the invite screen reached from Me and the distributor card on Me. The first test builds
 * the invite activity from the intent Me recorded and waits for the invitation text. It expects
 * the text to end with the user's invite link, then checks that the share button hands the same
 * link to ShareActivity. The second test uses a distributor's phone, checks that the card is
 * visible and that tapping it opens DistributionActivity.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.distribution.DistributionActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → invite: the server's invitation text is shown and shared with the user's invitation link; a distributor's card. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInviteActivityTest {

    @Test
    public void invitationShownAndShared() throws Exception {
        MainActivity main = MeTab.openMain("13800017012");
        MeTab.open(main).getView().findViewById(R.id.profile_invite).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileInviteActivity.class.getName(), intent.getComponent().getClassName());
        ProfileInviteActivity invite = Robolectric.buildActivity(ProfileInviteActivity.class, intent).setup().get();
        final TextView text = invite.findViewById(R.id.invite_score);
        StartSession.waitFor(() -> text.getText().length() > 0);
        // The expected link is the local test host's invite path followed by the signed-in user's
        // id, so it differs for each user.
        String link = "http://127.0.0.1:18080/share/invite/" + Global.getMe().getId();
        // The shown text is passed as the failure message so a mismatch prints what was actually
        // displayed.
        assertTrue(text.getText().toString(), text.getText().toString().endsWith(link));

        invite.findViewById(R.id.invite_bt_send).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity receives a serialized ShareBean under the extra key extra_share_obj; only
        // its shareUrl is compared.
        assertEquals(link, ((ShareBean) share.getSerializableExtra("extra_share_obj")).shareUrl);
        // not a distributor: no distribution card
        assertEquals(View.GONE, MeTab.current(main).getView().findViewById(R.id.profile_distribution).getVisibility());
    }

    @Test
    public void distributorHasTheDistributionCard() throws Exception {
        // a phone data.json names as a distributor
        MainActivity main = MeTab.openMain("13800003401");
        View card = MeTab.open(main).getView().findViewById(R.id.profile_distribution);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The click goes to the card's inner container view, not to the card view itself.
        card.findViewById(R.id.container).performClick();
        assertEquals(DistributionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
