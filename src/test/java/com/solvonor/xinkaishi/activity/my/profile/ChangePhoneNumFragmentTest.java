/*
 * Signs in, opens the phone-change screen from profile details, enters the signed-in phone itself,
 * requests and submits a code, then waits for the confirm dialog. The test confirms it, backs out
 * and destroys the screen at once, and then waits for the OAuth token to disappear. It passes only
 * if the session is wiped even though the screen is gone before the logout answer arrives.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Intent;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.my.profile.view.phone.PhoneVerifyFormModule;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apphost.StartSession;

import static org.robolectric.Shadows.shadowOf;

/** Me → details → 更换手机号: a phone the server reports as bound, confirmed as a logout. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumFragmentTest {

    private static final String PHONE = "13800017013";

    @Test
    public void boundPhoneLogoutStillWipesSessionAfterLeavingScreen() throws Exception {
        StartSession.server();
        StartSession.signIn(PHONE);
        // The sign-in code is kept so the wait below can tell when the verification request has
        // produced a different code.
        final String loginCode = StartSession.server().lastSmsCode(PHONE);
        ProfileDetailActivity details = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        details.findViewById(R.id.profile_details_phonenum).performClick();
        // The click only starts the phone screen for a result, so its intent is replayed into a
        // controller the test owns, which lets it drive pause, stop and destroy.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        ActivityController<ProfileDetailsPhonePwdAtcivity> controller =
                Robolectric.buildActivity(ProfileDetailsPhonePwdAtcivity.class, intent).setup();

        // The user's own phone: the server answers Duplicated.
        PhoneVerifyFormModule module = controller.get().findViewById(R.id.phone_verify_module);
        module.mPhoneInput.getInput().setText(PHONE);
        module.mGetVerificationCodeBtn.performClick();
        StartSession.waitFor(() -> !loginCode.equals(StartSession.server().lastSmsCode(PHONE)));
        module.mVerificationCodeInput.setText(StartSession.server().lastSmsCode(PHONE));
        controller.get().findViewById(R.id.login_button).performClick();
        // A latest dialog that lacks dialog_ok or is not showing does not count, so the wait ends
        // only on the confirm dialog.
        StartSession.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());

        // Confirm the logout, then leave the screen before its answer is delivered.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Back and the full teardown run straight after the confirm click on the test thread, so
        // the logout answer can only be handled after destroy.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        // Nothing else is asserted; the token going away is the whole check.
        StartSession.waitFor(() -> !Global.hasOAuthToken());
    }
}
