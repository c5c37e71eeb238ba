/*
 * Tests the daily sign-in: building ScoreActivity signs the user in, and the first sign-in of a
 * day earns 5 coins. Each signIn call builds a fresh ScoreActivity. The tests compare the balance
 * read through the API service before and after with what the screen and the sign-in dialog
 * fragment show. A repeat sign-in on the same day leaves the balance unchanged and shows no
 * dialog. This holds both when the app still keeps the date and when that date is cleared. The
 * score details screen then lists the sign-in.
 */
package com.solvonor.xinkaishi.activity.my.score;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.MainActivityTest;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Me → daily sign-in: today's first sign-in earns coins, a second one the same day does not. */
@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    /** The coin balance the server now holds for the signed-in user. */
    private static long serverScore(String phone) throws Exception {
        // Looks the balance up by the id of the user held in Global, from the user details' score,
        // read synchronously.
        return KaishiApp.getApiService().getUserDetails(Global.getMe().getId()).execute().body().userScore.getScoreEarned();
    }

    /**
     * Builds and sets up a new ScoreActivity, which performs the sign-in. It waits until the
     * congratulation text is filled, then lets remaining work settle, so callers can read the
     * balance and the dialog straight away.
     */
    private static ScoreActivity signIn(Intent intent) throws Exception {
        final ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        final TextView days = activity.findViewById(R.id.congratulation_word);
        StartSession.waitFor(() -> days.getText().length() > 0);
        StartSession.settle();
        return activity;
    }

    @Test
    public void todaysSignInRaisesScoreOnce() throws Exception {
        final String phone = "13800017004";
        MainActivity main = MeTab.openMain(phone);
        MeTab.open(main).getView().findViewById(R.id.profile_sign_in).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
        // Read before the activity is built, because building it is what signs in.
        long before = serverScore(phone);

        ScoreActivity first = signIn(intent);
        // One sign-in adds exactly 5: a balance of 120 becomes 125, both on the server and in the
        // balance label.
        assertEquals(before + 5, serverScore(phone));
        assertEquals("已连续签到1天", ((TextView) first.findViewById(R.id.congratulation_word)).getText().toString());
        assertEquals("积分余额：" + (before + 5), ((TextView) first.findViewById(R.id.score_balance)).getText().toString());
        // The dialog is found by tag on the activity's framework fragment manager, not the support
        // one.
        assertNotNull(first.getFragmentManager().findFragmentByTag(ScoreActivity.TAG_ScoreSigninDialogFragment));

        ScoreActivity second = signIn(intent);
        // A second activity on the same day must neither add coins nor show the dialog.
        assertEquals(before + 5, serverScore(phone));
        assertNull(second.getFragmentManager().findFragmentByTag(ScoreActivity.TAG_ScoreSigninDialogFragment));

        // back on Me, the sign-in row says today's sign-in is done
        MeTab.returnTo();
        final View row = MeTab.current(main).getView().findViewById(R.id.profile_sign_in);
        // The Me row's texts are polled until one of them exactly equals 已签到.
        StartSession.waitFor(() -> MainActivityTest.texts(row).contains("已签到"));
    }

    @Test
    public void afterASignInTheScoreDetailsListIt() throws Exception {
        MainActivity main = MeTab.openMain("13800017006");
        // Signs in with an intent of its own instead of through Me, so a sign-in entry exists
        // before the details screen opens.
        signIn(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ScoreActivity.class));

        MeTab.open(main).getView().findViewById(R.id.profile_score_and_task).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ScoreDetailsActivity details = Robolectric.buildActivity(ScoreDetailsActivity.class, intent).setup().get();
        ((ViewPager) details.findViewById(R.id.score_view_pager)).setCurrentItem(1);
        final RecyclerView list = details.findViewById(R.id.score_details_recyclerview);
        StartSession.waitFor(() -> list.getChildCount() > 0);
        assertEquals("每日签到", ((TextView) list.getChildAt(0).findViewById(R.id.score_item_title)).getText().toString());
        assertEquals("+5", ((TextView) list.getChildAt(0).findViewById(R.id.score_item_value)).getText().toString());
    }

    @Test
    public void serverRefusesSecondSignInOfTheDay() throws Exception {
        final String phone = "13800017005";
        MeTab.openMain(phone);
        long before = serverScore(phone);
        signIn(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ScoreActivity.class));
        // the date the app keeps is lost (a reinstall): the app asks again, the server pays nothing
        Global.setSignInDate("");
        ScoreActivity again = signIn(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ScoreActivity.class));
        // The balance after both activities is still before plus 5, and the second shows no
        // dialog. The server therefore refused the repeat even without the app's kept date.
        assertEquals(before + 5, serverScore(phone));
        assertNull(again.getFragmentManager().findFragmentByTag(ScoreActivity.TAG_ScoreSigninDialogFragment));
    }
}
