/*
 * Drives WeChat registration against the test API server. The phone-and-password activity is
 * opened with the WeChat fragment key, an open id and an access token. The user then enters a
 * phone, requests an SMS code, types the code the server recorded and submits. Afterwards the test
 * checks three things: the app moved on to SplashActivity, the server's user for that phone
 * carries the open id as its third-party id, and Global holds that same user as the signed-in one.
 */
package com.solvonor.xinkaishi.activity.login;

import android.content.Intent;
import android.widget.EditText;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputClearBtn;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailsPhonePwdAtcivity;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeixinRegistePhoneValidateFragmentTest {

    @Test
    public void anUnknownWeChatAccountRegistersWithAValidatedPhone() throws Exception {
        final ApiServer server = StartSession.server();
        final String phone = "13900000731";
        // as WXEntryActivity opens it when the server does not know the WeChat account
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsPhonePwdAtcivity.class)
                .putExtra(ProfileDetailsPhonePwdAtcivity.KEY_FRAGMENT, ProfileDetailsPhonePwdAtcivity.KEY_CHANGE_WEIXIN_REGISTER_FRAGMENT)
                .putExtra(ProfileDetailsPhonePwdAtcivity.KEY_TITLE, R.string.title_validate_phone_num)
                .putExtra(ProfileDetailsPhonePwdAtcivity.KEY_OPENID, "wx-open-731")
                .putExtra(ProfileDetailsPhonePwdAtcivity.KEY_ACCESSTOKEN, "wx-token-731");
        final ProfileDetailsPhonePwdAtcivity activity = Robolectric.buildActivity(ProfileDetailsPhonePwdAtcivity.class, intent)
                .setup().get();
        // Lets the work queued by activity setup run before the test types into the form.
        StartSession.settle();

        ((TextInputClearBtn) activity.findViewById(R.id.login_phone)).getInput().setText(phone);
        activity.findViewById(R.id.btn_get_verification_code).performClick();
        // The code is requested in the background, so the test waits until the server has recorded
        // one for this phone before reading it back.
        StartSession.waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) activity.findViewById(R.id.verification_code)).setText(server.lastSmsCode(phone));
        // Fails here, before any submit, if the form does not accept the phone plus the server's
        // code as complete input.
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
        activity.findViewById(R.id.login_button).performClick();

        // Registration ends by starting a new screen, so the test waits for a started activity
        // rather than a fixed delay.
        StartSession.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("wx-open-731", server.userByPhone(phone).get("thirdPartyUserId").getAsString());
        // Matching ids ties the signed-in user in Global to the account the registration created.
        assertEquals(server.userByPhone(phone).get("id").getAsString(), Global.getMe().getId());
    }
}
