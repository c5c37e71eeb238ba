/*
 * Reuses the base web view screen for the terms page: after the base setup and its first load, it
 * records a view event, retitles the bar, loads the terms address and shows the subtitle row.
 */
package com.solvonor.xinkaishi.activity.webview;

import android.os.Bundle;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;

public class AgreementsActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KaishiApp.getEventTracker().trackEvent("termsView");
        mTitleBar.setCenterText(R.string.login);
        url = getString(R.string.kaishi_terms_url);
        mWebView.loadUrl(url);
        subtitle.setVisibility(View.VISIBLE);
        subTitleDivider.setVisibility(View.VISIBLE);
    }
}
