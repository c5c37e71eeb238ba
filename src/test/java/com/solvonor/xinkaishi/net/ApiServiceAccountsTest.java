/*
 * Exercises the account endpoints of ApiService against the test ApiServer. It covers SMS
 * validation followed by login with the issued code, refusal of a wrong code, and adding a baby
 * and then listing it. setUp keeps the server handle, which is used to read issued codes and
 * stored users, and the Retrofit service the app uses. Each call runs synchronously with
 * execute().
 */
package com.solvonor.xinkaishi.net;

import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.BabyListResponse;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apphost.StartSession;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceAccountsTest {

    private ApiServer server;
    private ApiService api;

    @Before
    public void setUp() {
        server = StartSession.server();
        api = KaishiApp.getApiService();
    }

    @Test
    public void aPhoneLogsInWithTheIssuedCode() throws Exception {
        String phone = "+8613900000721";
        assertTrue(api.requestPhoneValidation(new PhoneNumber(phone)).execute().isSuccessful());
        // The server keeps the code it issued for each phone, so the test reads it there instead
        // of receiving an SMS.
        String code = server.lastSmsCode(phone);
        assertNotNull(code);

        Response<User> response = api.login(new LoginRequest(phone, code, LoginRequest.AccountType.Sms)).execute();
        assertTrue(response.isSuccessful());
        User user = response.body();
        // The phone had no account before this login, so the response reports a new phone.
        assertTrue(user.isNewPhone());
        assertEquals(server.userByPhone(phone).get("id").getAsString(), user.getId());
        // The token and cookie from this response are stored before me() below, which then answers
        // as the logged-in user with the same id.
        Global.setOAuthToken(user.getUserPrivateInfo().getToken());
        Global.storeUcnCookie(response);
        assertEquals(user.getId(), api.me().execute().body().user.getId());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String phone = "13900000722";
        api.requestPhoneValidation(new PhoneNumber(phone)).execute();
        // Picks a code that cannot match: "111111" if the issued code happens to be "000000",
        // otherwise "000000".
        String wrong = "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000";

        Response<User> response = api.login(new LoginRequest(phone, wrong, LoginRequest.AccountType.Sms)).execute();
        assertFalse(response.isSuccessful());
        // The error body is read once with string() and parsed by the app's Gson into
        // KaishiApiError to get its error code.
        assertEquals("InvalidInput", ApiGateway.getGson()
                .fromJson(response.errorBody().string(), com.solvonor.xinkaishi.bean.KaishiApiError.class).getErrorCode());
        // A refused login leaves no user record for the phone.
        assertEquals(null, server.userByPhone(phone));
    }

    @Test
    public void anAddedBabyIsListed() throws Exception {
        StartSession.signIn("13900000723");
        Baby baby = new Baby();
        baby.setGender(Baby.Gender.Male);
        // The birth date is in epoch milliseconds and is compared unchanged after the round trip.
        baby.setBirthDate(1700000000000L);
        Response<UserDetails> added = api.addBabyV2(null, baby, true).execute();
        assertTrue(added.isSuccessful());
        // The new baby's id is taken from the user details returned by the add call, where it is
        // the current baby.
        String id = added.body().user.getCurrentBaby().getId();

        BabyListResponse list = api.getBabies().execute().body();
        // The freshly signed-in user's list holds exactly this one baby.
        assertEquals(1, list.getBabies().size());
        Baby listed = list.getBabies().get(0);
        assertEquals(id, listed.getId());
        assertEquals(Baby.Gender.Male, listed.getGender());
        assertEquals(1700000000000L, listed.getBirthDate());
    }
}
