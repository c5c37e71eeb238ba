/*
 * Hosts a WebView page whose address, title and options come from the launching intent, under a
 * title bar with back, close and share controls. onCreate wires the title bar, configures the
 * WebView, and installs a page client that tracks loading, titles and share state. It also
 * installs a chrome client that sends file-upload requests to a system image picker, whose result
 * returns through onActivityResult. Page scripts reach the native side through a JavaScript bridge
 * that runs each request on the UI thread to share, open customer service, adjust title-bar
 * buttons or close the screen. shareBean is shared by the default share button, the bridge and
 * onPageFinished. A receiver registered in onResume and removed in onPause reloads the page when
 * connectivity returns after an offline start.
 */
package com.solvonor.xinkaishi.activity.webview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.profile.ProfileCustomerActivity;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.MallWebShareBean;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends KaishiActivity {
    protected TitleBar mTitleBar;
    private ProgressBar progressBar;

    /**
     * When true, the first load sends the headers from ApiGateway.getH5Headers; onCreate also
     * forces it on for addresses under the mall endpoint.
     */
    private boolean mGetEnableHeader;
    /**
     * When true, both right icons are hidden and no default share listener is attached.
     */
    private boolean mDisableShare;

    /**
     * Loaded while closing so the page stops; onPageFinished ignores this address and its title.
     */
    public static final String ABOUT_BLANK = "about:blank";
    /**
     * Enables the third right icon, which opens the rank rule page.
     */
    private boolean mIsAlianRun;

    /**
     * Request code that ties the picker result in onActivityResult back to a pending upload
     * callback.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10085;

    /**
     * Pending upload callbacks: the single-Uri form comes from the openFileChooser variants, the
     * array form from onShowFileChooser; each is answered once and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    protected WebView mWebView;
    /**
     * Address from the intent; empty means the terms page is loaded instead. It is also the share
     * fallback for mall pages and for productShare.
     */
    protected String url;
    // center title
    @Nullable
    private String centerText;
    protected TextView subtitle;
    protected View subTitleDivider;

    /**
     * Share target, built lazily by the default share button or set by the bridge; shareUrl
     * records the page address where onShareCommon set it.
     */
    private ShareBean shareBean;
    private String shareUrl;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        findViews();
        // Intent extras are read before any view is configured, so findViews must already have
        // run.
        centerText = getIntent().getStringExtra("center_text");
        url = getIntent().getStringExtra("url_extra");
        // A title passed by the caller wins; when it is empty, onPageFinished fills the bar from
        // the page title instead.
        if (!TextUtils.isEmpty(centerText))
            mTitleBar.setCenterText(centerText);

        mGetEnableHeader = getIntent().getBooleanExtra("extra_is_enable_header", false);
        mDisableShare = getIntent().getBooleanExtra("extra_is_disable_share", false);
        mIsAlianRun = getIntent().getBooleanExtra("extra_is_anlianrun", false);
        // Any address that begins with the selected endpoint's mall prefix gets the H5 headers,
        // even if the caller did not ask for them.
        if (url != null) {
            String mallUrl = ApiGateway.getSelectedEndpoint().mall;
            if (url.startsWith(mallUrl)) mGetEnableHeader = true;
        }

        // The back arrow walks the web history first and closes the screen only when there is
        // nothing to go back to.
        mTitleBar.getLeftImageView().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                if (mWebView.canGoBack()) mWebView.goBack();
                else closePage();
            }
        });
        // The second left icon closes the screen at once, whatever the history; onPageFinished
        // shows it only when history exists.
        mTitleBar.getLeftImageView2().setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                closePage();
            }
        });
        mTitleBar.setIconTintColor(R.color.web_view_page_title_bar_icon);

        if(mDisableShare) {
            mTitleBar.getRightImageView().setVisibility(View.GONE);
            mTitleBar.getRightImageView2().setVisibility(View.GONE);
        } else {
            mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("KaishiActivity", "onClick:默认分享 ");

                    // The default target is built once and cached. Mall pages get fixed title,
                    // content and icon; other pages use the current title bar text. A bridge call
                    // may already have replaced it before the first click.
                    if (shareBean == null) {
                        String mallUrl = ApiGateway.getSelectedEndpoint().mall;
                        if (url != null && url.startsWith(mallUrl)) {
                            shareBean = new ShareBean(ShareType.Common, getString(R.string.share_mall_title), getString(R.string.share_mall_content), R.drawable.icon_share_mall, url, null);
                        } else {
                            shareBean = new ShareBean(ShareType.Common, mTitleBar.getCenterText().toString(), null, 0, url, null);
                        }
                    }

                    ShareActivity.startMe(WebViewActivity.this, shareBean);
                }
            });

            if (mIsAlianRun) {
                Util.displayView(mTitleBar.getRightImageView3(), true);
                // The icon shows its first-visit form until the rank introduction has been opened
                // once; the click loads the rule page from the oss endpoint and records the visit.
                if (!Global.getAlianrunRankIntroductionVisited()) {
                    mTitleBar.getRightImageView3().setImageResource(R.drawable.icon_anlianrun_rank_first);
                } else {
                    mTitleBar.getRightImageView3().setImageResource(R.drawable.icon_anlianrun_rank_normal);
                }
                mTitleBar.getRightImageView3().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWebView.loadUrl(ApiGateway.getSelectedEndpoint().oss + getString(R.string.anlianrank_rule));
                        if (!Global.getAlianrunRankIntroductionVisited()) {
                            Global.setAlianrunRankIntroductionVisited(true);
                        }
                    }
                });
            }
        }


        // init webSettings
        mWebView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on for the page scripts and for the xksJsBridge interface added
        // below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets secure pages load plain HTTP resources on API 21 and later.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //set-up WebView UA
        String originalUS = mWebView.getSettings().getUserAgentString();
        // Appends the app's own token to the default user agent so pages can tell they run inside
        // the app.
        mWebView.getSettings().setUserAgentString(originalUS + " "
                + getString(R.string.kaishi_user_agent, "4.0.1"));
        mWebView.addJavascriptInterface(new JsBridge(), "xksJsBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads exist, but only the one matching the running SDK delegates, so
                // each navigation is checked once; returning false lets the WebView load the
                // address itself.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                        WebViewActivity.this.overrideUrlLoading(view, url) : false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        WebViewActivity.this.overrideUrlLoading(view, request.getUrl().toString()) : false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // When offline, the WebView is made INVISIBLE rather than GONE, because reload()
                // checks for exactly INVISIBLE before reloading on reconnect.
                if (Global.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    mWebView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showKaishiToast(WebViewActivity.this, R.string.network_error);
                    progressBar.setVisibility(View.INVISIBLE);
                    mWebView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A share target set by the bridge belongs to the page it came from; once the
                // loaded address differs, it is dropped so the default share rebuilds it.
                if (!TextUtils.isEmpty(shareUrl) && !shareUrl.equals(view.getUrl())) {
                    shareBean = null;
                }
                // On the rank page, the share and rank icons are shown; on the rank rule page,
                // both are hidden.
                if (view.getUrl().contains(getString(R.string.anlianrank_contains))) {
                    Util.displayView(mTitleBar.getRightImageView(), true);
                    Util.displayView(mTitleBar.getRightImageView3(), true);
                    if (!Global.getAlianrunRankIntroductionVisited()) {
                        mTitleBar.getRightImageView3().setImageResource(R.drawable.icon_anlianrun_rank_first);
                    } else {
                        mTitleBar.getRightImageView3().setImageResource(R.drawable.icon_anlianrun_rank_normal);
                    }
                } else if (view.getUrl().contains(getString(R.string.anlianrank_rule))) {
                    Util.displayView(mTitleBar.getRightImageView(), false);
                    Util.displayView(mTitleBar.getRightImageView3(), false);
                }

                progressBar.setVisibility(View.GONE);
                // The page title is used only when no title came from the intent, and never the
                // blank page's title.
                if (TextUtils.isEmpty(centerText) && !ABOUT_BLANK.equals(view.getTitle()))
                    mTitleBar.setCenterText(view.getTitle());
                // The close icon appears only when there is history, and is left alone while the
                // blank page loads during closing.
                if (!ABOUT_BLANK.equals(url)) {
                    mTitleBar.showLeftImageView2(mWebView.canGoBack());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100, matching the bar reset to 0 in onPageStarted.
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("KaishiActivity", "onConsoleMessage: " + consoleMessage.message() + ",line:" + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }

            // file chooser callbacks not declared in the public WebChromeClient API
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                // Older WebView versions call these openFileChooser variants by name rather than
                // through a declared override; each stores the single-Uri callback and opens the
                // picker.
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // Returning true claims the request, so the callback must be answered later, including
            // with null when the picker is cancelled; onActivityResultAboveL does this.
            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        // With no address, the terms page loads; headers are attached only when enabled.
        HashMap<String, String> headers = ApiGateway.getH5Headers(this);
        if (TextUtils.isEmpty(url)) {
            if(mGetEnableHeader) mWebView.loadUrl(getString(R.string.kaishi_terms_url), headers);
            else mWebView.loadUrl(getString(R.string.kaishi_terms_url));
        } else {
            if(mGetEnableHeader) mWebView.loadUrl(url, headers);
            else mWebView.loadUrl(url);
        }
    }

    private void closePage() {
        // Loading the blank page after finish stops any content still running in the page.
        finish();
        mWebView.loadUrl(ABOUT_BLANK);
    }

    /**
     * Must run before any view field is used; onCreate calls it right after setContentView.
     */
    private void findViews() {
        subtitle = findViewById(R.id.subtitle);
        subTitleDivider = findViewById(R.id.subtitle_divider);

        mWebView = findViewById(R.id.agreement_webview);
        mTitleBar = findViewById(R.id.layout_header);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onBackPressed() {
        // Hardware back mirrors the back arrow: history first, then close the screen and blank the
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
            mWebView.loadUrl(ABOUT_BLANK);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
        // Unregistering uses the same lazily created receiver that onResume registered, so the
        // pair always matches.
        unregisterReceiver(getNetworkChangedReceiver());
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        mWebView.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(getNetworkChangedReceiver(), intentFilter);
    }

    private NetworkChangedReceiver receiver;

    /**
     * Creates the receiver on first use and returns that same instance afterwards.
     */
    private BroadcastReceiver getNetworkChangedReceiver() {
        if (receiver == null) {
            receiver = new NetworkChangedReceiver();
        }
        return receiver;
    }

    private class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Every connectivity broadcast is forwarded; reload() decides whether anything
                // happens.
                reload();
            }
        }
    }

    private void reload() {
        // Reloads only if the WebView was hidden by an offline start and the network is now
        // available; a visible page is never reloaded.
        if (mWebView.getVisibility() == View.INVISIBLE && Global.isNetworkAvailable()) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.reload();
        }
    }

    /**
     * Only mailto: addresses are intercepted. They open an email chooser addressed to the contact
     * address, with a subject that includes the app versionName. If the package lookup fails, the
     * result stays false and the WebView handles the address.
     */
    private boolean overrideUrlLoading(WebView view, String url) {
        boolean result = false;

        Logging.d(WebViewActivity.class.getSimpleName(), "open url: " + url);

        if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.contact_us_email), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_email_subject,
                        getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /* picture related*/

    private void openImageChooserActivity() {
        // Asks for any openable image through a system chooser; the result returns with
        // FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result with no pending callback is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;

            // The array callback is answered first when both are pending; the single-Uri one is
            // answered only when it is alone.
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (null != uploadMessage) {

                // Cancel or missing data yields null, which tells the page that no file was
                // chosen.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Results stay null unless the pick succeeded. ClipData fills one entry per item; a data
        // string then replaces that with a one-element array. For example, two clip items and no
        // data string give an array of 2, while a single pick with a data string gives an array of
        // 1.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered exactly once and then cleared, so the next upload request
        // starts clean.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    /**
     * Page scripts call these methods off the UI thread, so each method posts its work with
     * runOnUiThread before touching views or starting activities.
     */
    final class JsBridge {

        @JavascriptInterface
        public void customerService() {
            Log.e("KaishiActivity", "customerService: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(WebViewActivity.this, ProfileCustomerActivity.class));
                }
            });
        }


        @JavascriptInterface
        public void onShareCommon(final String data) {
            Log.e("KaishiActivity", "onShareCommon: " + data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(data)) {
                        MallWebShareBean model = new Gson().fromJson(data.toString(), MallWebShareBean.class);

                        if (TextUtils.isEmpty(model.title)) model.title = mWebView.getTitle();
                        if (TextUtils.isEmpty(model.desc)) model.desc = "";
                        if (TextUtils.isEmpty(model.url)) model.url = mWebView.getUrl();

                        shareBean = new ShareBean(ShareType.Common, model.title, model.desc, 0, model.url, model.imgUrl);
                        shareUrl = mWebView.getUrl();
                    }
                }
            });

        }

        @JavascriptInterface
        public void appNavBtn(final String data) {
            Log.e("KaishiActivity", "appNavBtn: " + data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String showShareBtn = "";
                    try {
                        showShareBtn = new JSONObject(data).getString("showShareBtn");
                    } catch (JSONException ignored) {
                    }
                    if (!TextUtils.isEmpty(showShareBtn)) {
                        Util.displayView(mTitleBar.getRightImageView(), Boolean.valueOf(showShareBtn));
                        if (Boolean.valueOf(showShareBtn))
                            mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.e("KaishiActivity", "onClick: 分享");
                                    // This listener shares shareBean as it is at click time, which
                                    // may come from an earlier bridge call or the default button.
                                    ShareActivity.startMe(WebViewActivity.this, shareBean);
                                }
                            });
                    }

                    String showCustomerServiceBtn = "";
                    try {
                        showCustomerServiceBtn = new JSONObject(data).getString("showCustomerServiceBtn");
                    } catch (JSONException ignored) {
                    }
                    if (!TextUtils.isEmpty(showCustomerServiceBtn)) {
                        // The customer service label and color are set before visibility, so they
                        // apply whether the button is shown or hidden.
                        mTitleBar.getRightTextView().setText("客服");
                        mTitleBar.getRightTextView().setTextColor(ContextCompat.getColor(KaishiApp.context, R.color.default_sub_title_text));
                        Util.displayView(mTitleBar.getRightTextView(), Boolean.valueOf(showCustomerServiceBtn));
                        if (Boolean.valueOf(showCustomerServiceBtn))
                            mTitleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.e("KaishiActivity", "onClick: 客服");
                                    startActivity(new Intent(WebViewActivity.this, ProfileCustomerActivity.class));
                                }
                            });
                    }
                }
            });
        }

        @JavascriptInterface
        public void backToMallHome() {
            Log.e("KaishiActivity", "backToMallHome: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("KaishiActivity", "backToMallHome: ");
                    // Dispatches a Mall action through ActionDomain to open the mall home, then
                    // closes this screen.
                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(ActionTypeEnum.Mall);
                    new ActionDomain().handleAction(KaishiApp.context, actionItem);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeWebView() {
            Log.e("KaishiActivity", "closeWebView: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    finish();
                }
            });
        }


        @JavascriptInterface
        public void productShare(final String data) {
            Log.e("KaishiActivity", "productShare: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(data)) {
                        // Unlike onShareCommon, this reads the description field and falls back to
                        // the address this screen was opened with. It opens the share screen at
                        // once and does not update shareUrl.
                        MallWebShareBean model = new Gson().fromJson(data.toString(), MallWebShareBean.class);

                        if (TextUtils.isEmpty(model.title)) model.title = mWebView.getTitle();
                        if (TextUtils.isEmpty(model.description)) model.description = "";
                        if (TextUtils.isEmpty(model.url)) model.url = url;

                        shareBean = new ShareBean(ShareType.Common, model.title, model.description, 0, model.url, model.imgUrl);

                        ShareActivity.startMe(WebViewActivity.this, shareBean);
                    }
                }
            });

        }
    }
}
