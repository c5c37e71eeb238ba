package com.solvonor.xinkaishi.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.KaishiApiError;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.net.adapter.OneZeroBooleanSerializer;
import com.solvonor.xinkaishi.net.adapter.ProcreateStatusSerializer;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.gson.OneZero;
import com.squareup.okhttp.Cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services, keeps the list of API endpoints (from resources) and turns failed
 * calls into messages for the user.
 *
 * Every request carries the session: the OAuth token saved by Global.setOAuthToken as
 * "Authorization: Bearer &lt;token&gt;", and the "ucn" cookie saved by Global.storeUcnCookie as a Cookie
 * header. A 401 answer means the session is gone: the stored session is cleared and the app goes
 * back to its launcher.
 */
public class ApiGateway {

    private static final String TAG = "ApiGateway";

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String AUTHORIZATION_PREFIX = "Bearer ";
    private static final String HEADER_COOKIE = "Cookie";

    private static final int TIMEOUT_SECONDS = 30;
    private static final int DOWNLOAD_TIMEOUT_SECONDS = 120;
    /** Only this much of an error body is read to find the server's message. */
    private static final long MAX_ERROR_BODY = 64 * 1024;

    private static final List<Endpoint> sEndpoints = new ArrayList<>();
    private static Gson sGson;

    /**
     * One server environment: the API base url plus the web hosts the pages and shares use. share,
     * mall and oss have no trailing slash, because callers append paths that start with one.
     */
    public static class Endpoint {
        public String name;
        public String api;
        public String share;
        public String mall;
        public String oss;

        public Endpoint(String name, String api, String share, String mall, String oss) {
            this.name = name;
            this.api = api;
            this.share = share;
            this.mall = mall;
            this.oss = oss;
        }
    }

    /**
     * Holder put on each request as a tag; the interceptor fills it with the server's error body,
     * so handleError can show it although Retrofit hands out the raw response without its body.
     */
    static class ServerError {
        KaishiApiError error;
    }

    public static synchronized void initEndpoints(Context context) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.core_api_endpoint_names);
        String[] apis = res.getStringArray(R.array.core_api_endpoint_urls);
        String[] shares = res.getStringArray(R.array.core_api_endpoint_share_urls);
        String[] malls = res.getStringArray(R.array.core_api_endpoint_mall_urls);
        String[] osses = res.getStringArray(R.array.core_api_endpoint_oss_urls);
        // Clearing first makes a second call replace the list instead of appending to it.
        sEndpoints.clear();
        // The five arrays are matched by index. Each of the other arrays needs at least as many
        // items as names, or this throws.
        for (int i = 0; i < names.length; i++) {
            sEndpoints.add(new Endpoint(names[i], apis[i], shares[i], malls[i], osses[i]));
        }
    }

    private static synchronized List<Endpoint> getEndpoints() {
        // The list is loaded on first use. While the app context is null it stays empty.
        if (sEndpoints.isEmpty() && KaishiApp.context != null) {
            initEndpoints(KaishiApp.context);
        }
        return sEndpoints;
    }

    /**
     * The endpoint Global.getEndpointSelected() names; an index outside the list gives the last one.
     */
    public static Endpoint getSelectedEndpoint() {
        List<Endpoint> endpoints = getEndpoints();
        int selected = Global.getEndpointSelected();
        // The list must not be empty here. With no endpoints, selected becomes -1 and get throws.
        if (selected < 0 || selected >= endpoints.size()) {
            selected = endpoints.size() - 1;
        }
        return endpoints.get(selected);
    }

    /**
     * One Gson, made on first use, converts OneZero and ProcreateStatus the same way for request
     * and response bodies.
     */
    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(OneZero.class, new OneZeroBooleanSerializer())
                    .registerTypeAdapter(ProcreateStatus.class, new ProcreateStatusSerializer())
                    .create();
        }
        return sGson;
    }

    public static ApiService getApiService(Context context) {
        // A new client and Retrofit are built per call, so the base url follows the endpoint
        // selected at that moment.
        return buildRetrofit(buildClient(TIMEOUT_SECONDS)).create(ApiService.class);
    }

    /**
     * Same server and session as getApiService, with longer timeouts for file downloads (the file
     * urls are absolute, so the base url does not matter for them).
     */
    public static ApiService getDownloadApiService(Context context) {
        return buildRetrofit(buildClient(DOWNLOAD_TIMEOUT_SECONDS)).create(ApiService.class);
    }

    private static Retrofit buildRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(getSelectedEndpoint().api)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();
    }

    private static OkHttpClient buildClient(int timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new SessionInterceptor())
                .build();
    }

    /**
     * Adds the session headers to every request and keeps the server's error body of a failed
     * answer in the request's ServerError tag.
     */
    static class SessionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // The token and cookie are read from preferences on every request, so a login or
            // logout takes effect on the next call without rebuilding the client.
            String token = getOAuthToken();
            if (!TextUtils.isEmpty(token)) {
                // header() replaces any Authorization header the service method already set.
                builder.header(HEADER_AUTHORIZATION, AUTHORIZATION_PREFIX + token);
            }
            String cookie = getUcnCookie();
            if (!TextUtils.isEmpty(cookie)) {
                builder.header(HEADER_COOKIE, cookie);
            }
            // Each request gets its own holder, keyed by class, which getServerErrorMessage reads
            // back through response.request().
            ServerError holder = new ServerError();
            builder.tag(ServerError.class, holder);
            Response response = chain.proceed(builder.build());
            if (!response.isSuccessful()) {
                holder.error = readServerError(response);
            }
            return response;
        }
    }

    private static KaishiApiError readServerError(Response response) {
        try {
            // peekBody copies at most MAX_ERROR_BODY bytes and leaves the body unread for
            // Retrofit. A longer body is cut off and then fails to parse, which gives null.
            ResponseBody body = response.peekBody(MAX_ERROR_BODY);
            String text = body.string();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return getGson().fromJson(text, KaishiApiError.class);
        } catch (Exception e) {
            // Not JSON or not readable: there is no server message to show.
            return null;
        }
    }

    private static String getOAuthToken() {
        if (KaishiApp.context == null) return null;
        // A missing token reads as "", which the callers treat as no token.
        return PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(Global.PREF_KEY_OAUTH_TOKEN, "");
    }

    /**
     * The stored value is the whole Set-Cookie line ("ucn=...; Path=/"); only its name=value part
     * is sent back.
     */
    private static String getUcnCookie() {
        if (KaishiApp.context == null) return null;
        String setCookie = PreferenceManager.getDefaultSharedPreferences(KaishiApp.context)
                .getString(Global.PREF_KEY_UCN_HEADER, "");
        if (TextUtils.isEmpty(setCookie)) return null;
        // "ucn=abc; Path=/" becomes "ucn=abc". A value without ';' is sent whole.
        int end = setCookie.indexOf(';');
        return end >= 0 ? setCookie.substring(0, end) : setCookie;
    }

    /**
     * Headers for web pages of our own hosts (mall, score pages), carrying the same session as the
     * API calls.
     */
    public static HashMap<String, String> getH5Headers(Activity activity) {
        HashMap<String, String> headers = new HashMap<>();
        String token = getOAuthToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put(HEADER_AUTHORIZATION, AUTHORIZATION_PREFIX + token);
        }
        String cookie = getUcnCookie();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put(HEADER_COOKIE, cookie);
        }
        // Global.getMe() must not be null here.
        String userId = Global.getMe().getId();
        if (!TextUtils.isEmpty(userId)) {
            headers.put("userId", userId);
        }
        return headers;
    }

    /**
     * Drops an image url from the Picasso disk cache, so its next load goes to the network.
     */
    public static void invalidateCache(String url) {
        if (TextUtils.isEmpty(url)) return;
        Cache cache = KaishiApp.getPicassoDiskCache();
        if (cache == null) return;
        try {
            // Removing through this iterator evicts that entry from the cache.
            Iterator<String> urls = cache.urls();
            while (urls.hasNext()) {
                // The match is exact, so the same image under a different url stays cached.
                if (url.equals(urls.next())) {
                    urls.remove();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "invalidateCache: " + e.getMessage());
        }
    }

    /**
     * The server answered with an error. Shows the given message, followed by the server's own
     * message when it sent one. A 401 to a request that carried a session means the session has
     * ended: it is cleared and the app restarts at its launcher, which leads to the login. (A 401
     * without a session, such as a wrong password at login, only shows the message.)
     */
    public static void handleError(Context context, Response response, int messageId) {
        if (context == null) return;
        // Only a 401 to a request that carried a token or cookie ends the session.
        if (response != null && response.code() == 401 && hadSession(response.request())) {
            handleLoggedOut(context);
            return;
        }
        String message = context.getString(messageId);
        String serverMessage = getServerErrorMessage(response);
        if (!TextUtils.isEmpty(serverMessage)) {
            // The format takes the app's message first, then the server's.
            message = context.getString(R.string.core_error_with_server_message, message, serverMessage);
        }
        Log.w(TAG, "handleError: " + (response != null ? response.code() + " " + response.request().url() : "no response"));
        ToastUtil.showShort(context, message);
    }

    /**
     * The call did not reach the server or its answer could not be read. A call the screen
     * cancelled itself shows nothing.
     */
    public static void handleFailure(Context context, Throwable throwable, int messageId) {
        if (context == null) return;
        // OkHttp reports a cancelled call as an IOException with the message "Canceled".
        if (throwable instanceof IOException && "Canceled".equals(throwable.getMessage())) return;
        Log.w(TAG, "handleFailure", throwable);
        String message = context.getString(messageId);
        // The network check only appends a hint. The base message is shown either way.
        if (!Global.isNetworkAvailable()) {
            message = context.getString(R.string.core_error_with_server_message, message,
                    context.getString(R.string.core_error_no_network));
        }
        ToastUtil.showShort(context, message);
    }

    /**
     * The errorMsg of the server's error body (KaishiApiError), or null.
     */
    public static String getServerErrorMessage(Response response) {
        if (response == null) return null;
        // The result is null when the request did not pass through SessionInterceptor, or when the
        // answer succeeded and holder.error stayed null.
        ServerError holder = response.request().tag(ServerError.class);
        if (holder == null || holder.error == null) return null;
        return holder.error.getErrorMsg();
    }

    private static boolean hadSession(Request request) {
        // Either header counts, whether or not the server accepted it.
        return request.header(HEADER_AUTHORIZATION) != null || request.header(HEADER_COOKIE) != null;
    }

    private static void handleLoggedOut(Context context) {
        // The session is cleared before SplashActivity starts, so the launcher finds the user
        // logged out.
        Global.clearOAuthToken();
        Global.clearUcnCookie();
        Global.deleteMe();
        ToastUtil.showShort(context, R.string.core_error_logged_out);
        Intent launcher = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed when the context is not an Activity. CLEAR_TASK drops the old screens
        // so Back cannot return to them.
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launcher);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
