/*
 * Checks that a product page opened in WebViewActivity can call back into the app through the
 * JavaScript interface registered as "xksJsBridge". A productShare call with a JSON payload must
 * start ShareActivity carrying a ShareBean built from that payload, and a closeWebView call must
 * finish the activity. openProductPage starts the test server and a signed-in session before
 * building the activity. bridge takes the registered interface off the page's WebView so the test
 * can call it the way the page's script would.
 */
package com.solvonor.xinkaishi.activity.webview;

import android.content.Intent;
import android.webkit.WebView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.net.ApiGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A mall product page: its script calls the app's xksJsBridge to share and to close. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The product page as the mall opens it (MainActivity.onMallHotProductClick). */
    private static WebViewActivity openProductPage() throws Exception {
        // The server and sign-in come first so that setup(), which runs the activity's creation,
        // finds a running server and a signed-in user.
        StartSession.server();
        StartSession.signIn("13800018004");
        Intent intent = new Intent(KaishiApp.context, WebViewActivity.class);
        intent.putExtra("url_extra", ApiGateway.getSelectedEndpoint().mall + "/product/p2");
        intent.putExtra("extra_is_enable_header", true);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Finds the page's WebView by agreement_webview and returns the object Robolectric's shadow
     * recorded under the name "xksJsBridge"; the cast fails if some other type was registered
     * under that name.
     */
    private static WebViewActivity.JsBridge bridge(WebViewActivity page) {
        WebView web = page.findViewById(R.id.agreement_webview);
        return (WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("xksJsBridge");
    }

    @Test
    public void pageSharesAndClosesThroughTheBridge() throws Exception {
        WebViewActivity page = openProductPage();
        // the server answers the product's page
        assertTrue(com.solvonor.xinkaishi.activity.dashboard.DashboardFragmentTest.fetch(page.getIntent().getStringExtra("url_extra")).contains("婴儿纯棉连体衣"));
        // xksJsBridge.productShare(JSON.stringify({...})) as the product page calls it
        bridge(page).productShare("{\"title\":\"婴儿纯棉连体衣\",\"description\":\"柔软透气\",\"url\":\"http://127.0.0.1:18080/mall/product/p2?share=1\"}");
        StartSession.settle();
        // The title and shareUrl checked below are the payload's "title" and "url" fields, so
        // ShareBean's shareUrl is filled from the JSON key "url".
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareBean bean = (ShareBean) share.getSerializableExtra("extra_share_obj");
        assertEquals("婴儿纯棉连体衣", bean.title);
        assertEquals("http://127.0.0.1:18080/mall/product/p2?share=1", bean.shareUrl);

        // xksJsBridge.closeWebView()
        bridge(page).closeWebView();
        StartSession.settle();
        assertTrue(page.isFinishing());
    }
}
