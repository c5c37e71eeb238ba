/*
 * Shows the terms page from a configured URL in a WebView under a header with a title and a back
 * arrow. The back arrow steps back through the WebView's own history first, and leaves the screen
 * only when there is no history left. Link taps are intercepted: mailto links open an email
 * chooser, and other links are not followed.
 */
package com.solvonor.xinkaishi.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Util;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class AgreementsFragment extends RoboFragment {



    @InjectView(R.id.agreement_webview)
    WebView mWebView;

    @InjectView(R.id.header_left_image)
    ImageView headerBackButton;
    @InjectView(R.id.main_title)
    TextView txtTitle;


    public static AgreementsFragment newInstance() {
        return new AgreementsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agreements, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle.setText(R.string.phone_registration);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is checked first, so a page reached inside the WebView is left before
                // the fragment is. getActivity() is null-checked because the click can arrive
                // after the fragment has detached.
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else if (getActivity() != null) {
                    Util.hideKeyboard(getActivity(), v);
                    getActivity().onBackPressed();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The recipient comes from resources rather than from the link, so any address
                // named in the page's mailto link is ignored.
                if (url.startsWith("mailto:")) {
                    try {
                        Intent feedback = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", getString(R.string.contact_us_email), null));
                        // The subject is formatted with the installed app's versionName, which is
                        // read from PackageManager for this package.
                        feedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_email_subject, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
                        startActivity(Intent.createChooser(feedback, getString(R.string.contact_us)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // Returning false when the version lookup fails hands the mailto URL back
                        // to the WebView to handle itself.
                        return false;
                    }
                    return true;
                }
                // Returning true for every other URL means a link tap never moves the WebView away
                // from the terms page.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.loadUrl(getString(R.string.kaishi_terms_url));
    }
}
