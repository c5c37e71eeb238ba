/*
 * Robolectric tests drive the login screen and the screens it hands over to, against the local API
 * server StartSession starts. Each test opens LoginActivity with the first-page intent that
 * ActionDomain builds, acts on its views, then follows started-activity intents by building each
 * next activity from the intent the previous one started. Accounts are prepared through the API
 * (signIn, requestPhoneValidation, resetPassword), and server state such as SMS codes and stored
 * users is read back through ApiServer helpers. Password-login tests first sign the session out
 * through Global, so the login screen is actually reached and used.
 */
package com.solvonor.xinkaishi.activity.login;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.PermissionsActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputClearBtn;
import com.solvonor.xinkaishi.activity.login.textinput.TextInputPsd;
import com.solvonor.xinkaishi.activity.my.procreate.NoPregnantBirthdaySelectorActivity;
import com.solvonor.xinkaishi.activity.my.procreate.ProCreateStatusChooseActivity;
import com.solvonor.xinkaishi.activity.webview.AgreementsActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.PasswordRequest;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StartSession.server();
        app = RuntimeEnvironment.getApplication();
        // Set before every test so that opening the first page goes to login, not to an
        // introduction.
        Global.setReadIntroVersionCode();
    }

    private LoginActivity openLogin() throws Exception {
        // Uses the same intent the app builds for its first page, so the login screen is reached
        // the way a signed-out user reaches it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ActionDomain.getFirstPageAction(app))
                .setup().get();
        // Settling lets work posted during setup finish before the test touches the views.
        StartSession.settle();
        return login;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(android.app.Activity a, int id) {
        // The unchecked cast lets callers get a typed view without writing a cast; a wrong type
        // fails with ClassCastException where the result is used.
        return (T) a.findViewById(id);
    }

    @Test
    public void smsCodeLoginGoesToTheLifeStageChooserWhichSavesTheStage() throws Exception {
        final String phone = "13900000701";
        final LoginActivity login = openLogin();
        ((TextInputClearBtn) view(login, R.id.login_phone)).getInput().setText(phone);
        View getCode = view(login, R.id.btn_get_verification_code);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The code is not shown in the app, so the test waits until the server has recorded the
        // SMS code for this phone and types it in.
        StartSession.waitFor(() -> server.lastSmsCode(phone) != null);

        ((EditText) view(login, R.id.verification_code)).setText(server.lastSmsCode(phone));
        View loginButton = view(login, R.id.login_button);
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        // Login runs asynchronously; peeking waits for the next activity without taking it from
        // the queue, so getNextStartedActivity can take it afterwards.
        StartSession.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent splashIntent = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(login.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // A fresh account has no life stage saved yet, so the splash screen sends it to the stage
        // chooser.
        Intent chooserIntent = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ProCreateStatusChooseActivity.class.getName(), chooserIntent.getComponent().getClassName());

        ProCreateStatusChooseActivity chooser = Robolectric.buildActivity(ProCreateStatusChooseActivity.class, chooserIntent)
                .setup().get();
        chooser.findViewById(R.id.procreate_no_pregnant).performClick();
        Intent birthdayIntent = Shadows.shadowOf(chooser).getNextStartedActivity();
        assertEquals(NoPregnantBirthdaySelectorActivity.class.getName(), birthdayIntent.getComponent().getClassName());

        NoPregnantBirthdaySelectorActivity birthday = Robolectric.buildActivity(NoPregnantBirthdaySelectorActivity.class,
                birthdayIntent).setup().get();
        ((DatePicker) view(birthday, R.id.baby_birthday_picker)).updateDate(1990, Calendar.MAY, 20);
        view(birthday, R.id.confirm_button).performClick();
        // Status 3 is what the server stores after the not-pregnant choice and a birthday; polling
        // covers the asynchronous save.
        StartSession.waitFor(() -> server.userByPhone(phone).get("procreateStatus").getAsInt() == 3);
        long saved = server.userByPhone(phone).getAsJsonObject("info").get("birthday").getAsLong();
        Calendar c = Calendar.getInstance();
        // The saved birthday is epoch milliseconds; only the year is compared, read in the default
        // time zone.
        c.setTimeInMillis(saved);
        assertEquals(1990, c.get(Calendar.YEAR));
        StartSession.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // MainActivity is looked for among activities started on the application rather than
            // on the birthday screen, and the looper is idled on each poll so the start can
            // happen.
            return Shadows.shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsFileDownloaded() throws Exception {
        LoginActivity login = openLogin();
        // a build with no channel asks the version of the empty channel
        StartSession.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", Shadows.shadowOf(offer).getTitle().toString());
        offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        StartSession.settle();
        android.app.DownloadManager downloads = (android.app.DownloadManager) login.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        android.net.Uri file = Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(Global.getDownloadIdAppUpdate())).getUri();
        try (java.util.zip.ZipInputStream apk = new java.util.zip.ZipInputStream(new java.net.URL(file.toString()).openStream())) {
            // The downloaded file is opened as a zip read from the request's URI; its first entry
            // must be version.txt, and its first line must name the offered version.
            assertEquals("version.txt", apk.getNextEntry().getName());
            assertTrue(new java.io.BufferedReader(new java.io.InputStreamReader(apk, "UTF-8")).readLine().startsWith("4.0.2"));
        }
    }

    @Test
    public void anEmptyPhoneNumberIsRefused() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) view(login, R.id.verification_code)).setText("123456");
        // With the phone field empty, a filled code field is not enough to enable either button.
        assertFalse(view(login, R.id.btn_get_verification_code).isEnabled());
        assertFalse(view(login, R.id.login_button).isEnabled());
    }

    @Test
    public void phoneAndPasswordLogin() throws Exception {
        final String phone = "13900000702";
        // signIn creates the account; validation and resetPassword then set its password with the
        // SMS code the server recorded.
        StartSession.signIn(phone);
        KaishiApp.getApiService().requestPhoneValidation(new PhoneNumber(phone)).execute();
        assertTrue(KaishiApp.getApiService()
                .resetPassword(new PasswordRequest(server.lastSmsCode(phone), phone, "secret88")).execute().isSuccessful());
        // Clearing the token, cookie and stored user signs the session out, so the first page is
        // the login screen and the login below is a real one.
        Global.clearOAuthToken();
        Global.clearUcnCookie();
        Global.deleteMe();

        final LoginActivity login = openLogin();
        // The header's right section switches to the password form, whose fragment must be visible
        // before typing.
        login.findViewById(R.id.header_right_section).performClick();
        StartSession.settle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()).isVisible());
        ((TextInputClearBtn) view(login, R.id.login_phone)).getInput().setText(phone);
        ((TextInputPsd) view(login, R.id.login_password)).getInput().setText("secret88");
        view(login, R.id.login_button).performClick();
        StartSession.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The signed-in user stored by the app must be the server's user for this phone.
        assertEquals(server.userByPhone(phone).get("id").getAsString(), Global.getMe().getId());
    }

    /** Signs the user out, then logs in with the phone and password on the login screen's password form. */
    private LoginActivity signedOutPasswordLogin(String phone, String password) throws Exception {
        // Same sign-out as in phoneAndPasswordLogin; the method returns right after the click, so
        // callers wait for the outcome themselves.
        Global.clearOAuthToken();
        Global.clearUcnCookie();
        Global.deleteMe();

        final LoginActivity login = openLogin();
        login.findViewById(R.id.header_right_section).performClick();
        StartSession.settle();
        ((TextInputClearBtn) view(login, R.id.login_phone)).getInput().setText(phone);
        ((TextInputPsd) view(login, R.id.login_password)).getInput().setText(password);
        view(login, R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        final String phone = "13900000703";
        StartSession.signIn(phone);
        KaishiApp.getApiService().requestPhoneValidation(new PhoneNumber(phone)).execute();
        KaishiApp.getApiService().resetPassword(new PasswordRequest(server.lastSmsCode(phone), phone, "secret88")).execute();

        final LoginActivity login = signedOutPasswordLogin(phone, "wrong999");
        StartSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.error_incorrect_psd)));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aPasswordLoginWithoutAPasswordSendsToTheCodeLogin() throws Exception {
        // an account made by the SMS-code login, which has set no password
        final String phone = "13900000704";
        StartSession.signIn(phone);

        final LoginActivity login = signedOutPasswordLogin(phone, "secret88");
        StartSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An account with no password set is refused with a toast that starts with the redirect
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.error_redirect_quick_login)));
        // In both refusal cases no activity may be started.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theTermsLinkOpensTheAgreement() throws Exception {
        LoginActivity login = openLogin();
        TextView prompt = view(login, R.id.agree_to_terms_prompt);
        // The prompt's link is a ClickableSpan in its text; calling onClick on the first span
        // stands in for a tap on the link.
        ClickableSpan[] links = ((Spanned) prompt.getText()).getSpans(0, prompt.getText().length(), ClickableSpan.class);
        links[0].onClick(prompt);
        Intent terms = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementsActivity.class.getName(), terms.getComponent().getClassName());

        AgreementsActivity agreements = Robolectric.buildActivity(AgreementsActivity.class, terms).setup().get();
        WebView web = view(agreements, R.id.agreement_webview);
        // The agreement screen must load the terms URL held in resources.
        assertEquals(app.getString(R.string.kaishi_terms_url), Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void weChatLoginWithoutWeChatInstalledSaysSo() throws Exception {
        LoginActivity login = openLogin();
        view(login, R.id.login_wechat).performClick();
        Intent wechat = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        // No app for this login is installed under Robolectric, so the entry activity shows the
        // not-installed toast and finishes itself.
        assertEquals(app.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theHiddenPermissionsScreenAsksForAGroup() throws Exception {
        LoginActivity login = openLogin();
        // The long press on the logo is called directly to reach the permissions screen.
        login.onLogoLongPressed();
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        view(permissions, R.id.permissions_camera_request_button).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(permissions).getLastRequestedPermission();
        // 202 is the request code the camera button uses, and it is passed back in the result
        // below.
        assertEquals(202, request.requestCode);

        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // The grant is made on the shadow application before the result is delivered, so the
        // screen's own permission check then finds the camera granted and disables the button.
        permissions.onRequestPermissionsResult(202, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(view(permissions, R.id.permissions_camera_request_button).isEnabled());
    }
}
