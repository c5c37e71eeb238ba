/*
 * Loads an ad page from the intent into a WebView under a title bar and a progress bar. The
 * WebViewClient shows progress while a page loads. When no centre text was passed, it uses the
 * page title as the title. It shows the second left button, which closes the page, only while the
 * WebView has history to go back in. Back steps through that history first. closePage ends the
 * screen, starts the first page when this activity is the task root, and blanks the WebView.
 * Pause, resume and destroy are passed on to the WebView.
 */
package com.solvonor.xinkaishi.activity.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.ApiGateway;

import java.util.HashMap;

/**
 * The page of an ad (AdUtil.getAdIntent: extras "url_extra", "center_text",
 * "extra_is_enable_header"). Opened from the full-screen start ad, the ad closes before the app's
 * first screen is shown, so leaving this page from the bottom of the task opens that first screen.
 */
public class AdWebViewActivity extends KaishiActivity {
    /**
     * Loaded on close; onPageFinished ignores this value both as a page title and as a finished
     * url.
     */
    public static final String ABOUT_BLANK = "about:blank";

    private TitleBar mTitleBar;
    private ProgressBar progressBar;
    private WebView mWebView;
    private String url;
    private String centerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_webview);
        mTitleBar = findViewById(R.id.layout_header);
        progressBar = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.ad_webview);

        url = getIntent().getStringExtra("url_extra");
        centerText = getIntent().getStringExtra("center_text");
        // Off by default; when set, the page is requested with the headers returned by
        // ApiGateway.getH5Headers.
        boolean enableHeader = getIntent().getBooleanExtra("extra_is_enable_header", false);
        // A passed title wins: it is set here, and onPageFinished falls back to the page title
        // only when this is empty.
        if (!TextUtils.isEmpty(centerText)) {
            mTitleBar.setCenterText(centerText);
        }
        // The first left button steps back through the page history; the second closes the page at
        // once.
        mTitleBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.getLeftImageView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        // DOM storage and JavaScript are turned on for the ad pages, and on Lollipop and later,
        // http content may load inside https pages.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Reset to 0 so a new page does not start from the last page's value;
                // onProgressChanged raises it from there.
                progressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                String title = view.getTitle();
                if (TextUtils.isEmpty(centerText) && !TextUtils.isEmpty(title) && !ABOUT_BLANK.equals(title)) {
                    mTitleBar.setCenterText(title);
                }
                // Skipped for the blank page loaded by closePage, so the close button keeps its
                // state while the activity finishes.
                if (!ABOUT_BLANK.equals(url)) {
                    mTitleBar.showLeftImageView2(mWebView.canGoBack());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        // With no url there is nothing to show, so the page closes at once and the return skips
        // loading.
        if (TextUtils.isEmpty(url)) {
            closePage();
            return;
        }
        if (enableHeader) {
            HashMap<String, String> headers = ApiGateway.getH5Headers(this);
            mWebView.loadUrl(url, headers);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closePage();
        }
    }

    private void closePage() {
        // With nothing beneath this activity in the task, the first page is started before
        // finishing, so closing does not leave the app.
        if (isTaskRoot()) {
            startActivity(ActionDomain.getFirstPageAction(this));
        }
        finish();
        // Replacing the ad page with a blank one stops it from running on while the activity winds
        // down.
        mWebView.loadUrl(ABOUT_BLANK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
