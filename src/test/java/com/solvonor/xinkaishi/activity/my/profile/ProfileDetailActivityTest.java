/*
 * Changes the nickname in the details activity, which Me starts for a result. The new name is
 * checked three ways: in the server's stored user record, in the activity's RESULT_OK, and on the
 * Me fragment. The last check happens once that result has been handed back to the main activity.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.activity.my.main.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → details: the nickname changed, saved on the server and shown on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailActivityTest {

    @Test
    public void nicknameChangedAndShownOnMe() throws Exception {
        MainActivity main = MeTab.openMain("13800017001");
        ProfileFragment me = MeTab.open(main);
        me.getView().findViewById(R.id.profile_image).performClick();
        // The details screen is started for a result, so the recorded intent is taken together
        // with its request so the result can be delivered back later.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileDetailActivity.class.getName(), forResult.intent.getComponent().getClassName());

        final ActivityController<ProfileDetailActivity> details =
                Robolectric.buildActivity(ProfileDetailActivity.class, forResult.intent).setup();
        // Runs pending work before the nickname field is edited.
        StartSession.settle();
        EditText nickname = details.get().findViewById(R.id.profile_details_nickname_edit);
        nickname.setText("小豆妈妈");
        details.get().findViewById(R.id.header_right_section).performClick();
        // Saving ends with the activity finishing. Waiting for that means the save has completed
        // before the server record is read.
        StartSession.waitFor(() -> details.get().isFinishing());

        assertEquals("小豆妈妈", StartSession.server().userByPhone("13800017001")
                .getAsJsonObject("info").get("nickName").getAsString());
        ShadowActivity shadowDetails = shadowOf(details.get());
        assertEquals(Activity.RESULT_OK, shadowDetails.getResultCode());
        // Robolectric does not deliver activity results on its own. This passes the details
        // activity's code and intent to main, so main's result handling runs before the Me
        // fragment is read.
        shadowOf(main).receiveResult(forResult.intent, shadowDetails.getResultCode(), shadowDetails.getResultIntent());
        StartSession.settle();
        TextView shown = me.getView().findViewById(R.id.profile_nickname);
        assertEquals("小豆妈妈", shown.getText().toString());
    }
}
