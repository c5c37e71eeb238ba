/*
 * Part of the host program (not a test): signs a phone in on the API server stand-in through the
 * app's own ApiService and stores the session as the SMS-code login screen does, and lets the
 * main looper run until the app's callbacks have arrived. Used by AppHost and by the tests.
 */
package apphost;

import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import apiserver.ApiServer;
import retrofit2.Response;

public final class StartSession {

    private StartSession() {
    }

    /** The API server stand-in on the port the app's endpoint strings name. */
    public static ApiServer server() {
        return ApiServer.start();
    }

    public static User signIn(String phone) throws Exception {
        KaishiApp.getApiService().requestPhoneValidation(new PhoneNumber(phone)).execute();
        String code = server().lastSmsCode(phone);
        Response<User> response = KaishiApp.getApiService()
                .login(new LoginRequest(phone, code, LoginRequest.AccountType.Sms)).execute();
        if (!response.isSuccessful()) {
            throw new IllegalStateException("login refused: " + response.code());
        }
        User user = response.body();
        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
        Global.storeUcnCookie(response);
        Global.setMe(user);
        return user;
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for a while, for answers that change nothing a caller can poll. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }
}
