/*
 * Signs a phone in, opens the profile details screen and follows the login-password row to the
 * phone-and-password activity, started for a result. There it requests a fresh SMS code, types the
 * same new password twice, enters the code and submits; the activity must finish with RESULT_OK.
 * Two direct login calls then check that the new password is accepted and a different one is
 * refused.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.Activity;
import android.content.Intent;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputClearBtn;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.ChangePwdModule;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → details → password: a new password set with an SMS code, then used to log in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {

    private static final String PHONE = "13800017002";

    @Test
    public void passwordChangedWithSmsCodeThenUsedToLogIn() throws Exception {
        StartSession.server();
        StartSession.signIn(PHONE);
        // Signing in already left an SMS code on the server. Keeping that code lets the wait below
        // spot the fresh one by inequality, since mere presence would already be true.
        final String loginCode = StartSession.server().lastSmsCode(PHONE);
        ProfileDetailActivity details = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        details.findViewById(R.id.profile_login_pwd).performClick();
        // The details screen starts this activity for a result, so the intent is taken from its
        // for-result record.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ProfileDetailsPhonePwdAtcivity.class.getName(), intent.getComponent().getClassName());

        final Activity pwd = Robolectric.buildActivity(ProfileDetailsPhonePwdAtcivity.class, intent).setup().get();
        ChangePwdModule module = pwd.findViewById(R.id.change_pwd_module);
        pwd.findViewById(R.id.btn_get_verification_code).performClick();
        StartSession.waitFor(() -> !loginCode.equals(StartSession.server().lastSmsCode(PHONE)));
        ((TextInputClearBtn) pwd.findViewById(R.id.input_pwd)).getInput().setText("abc12345");
        ((TextInputClearBtn) pwd.findViewById(R.id.input_pwd_again)).getInput().setText("abc12345");
        // The code input is reached through ChangePwdModule rather than by a view id.
        module.getVericationCodeInput().setText(StartSession.server().lastSmsCode(PHONE));
        assertTrue(pwd.findViewById(R.id.change_button).isEnabled());
        pwd.findViewById(R.id.change_button).performClick();
        StartSession.waitFor(pwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());

        Response<User> login = KaishiApp.getApiService()
                .login(new LoginRequest(PHONE, "abc12345", LoginRequest.AccountType.Phone)).execute();
        assertTrue(login.isSuccessful());
        Response<User> old = KaishiApp.getApiService()
                .login(new LoginRequest(PHONE, "wrong999", LoginRequest.AccountType.Phone)).execute();
        // The second login uses a password that was never set, so a failure here shows the server
        // checks the stored password.
        assertFalse(old.isSuccessful());
    }
}
