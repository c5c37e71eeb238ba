/*
 * Menu screen with four entries. The main entry opens the local AFP and HCG form in
 * SexDetectionActivity, and the other three open pages in WebViewActivity. Each page URL is the
 * share base of the currently selected API endpoint with a path string resource appended. All four
 * entries share this activity's onClick, which tells them apart by comparing view references.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.net.ApiGateway;

public class SexDetectionMainActivity extends KaishiActivity implements View.OnClickListener {
    private static final String TAG = "SexDetectionMainActivity";
    private TitleBar mTitleBar;
    private View mItemMain;
    private View mItemHeartBeat;
    private View mItemKick;
    private View mItemVomit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_detection_main);
        findViews();
        KaishiApp.TrackerAllMixpanelEvent("Boy Or Girl: View", "Boy Or Girl: View");
    }

    private void findViews() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SexDetectionMainActivity.this.onBackPressed();
            }
        });
        mItemMain = findViewById(R.id.sex_detection_main_item);
        mItemHeartBeat = findViewById(R.id.sex_detection_heartbeat_item);
        mItemKick = findViewById(R.id.sex_detection_kick_item);
        mItemVomit = findViewById(R.id.sex_detection_vomit_item);
        mItemMain.setOnClickListener(this);
        mItemHeartBeat.setOnClickListener(this);
        mItemKick.setOnClickListener(this);
        mItemVomit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mItemMain) {
            Intent intent = new Intent(SexDetectionMainActivity.this, SexDetectionActivity.class);
            startActivity(intent);
        } else if (v == mItemHeartBeat) {
            // The endpoint is looked up on each click rather than stored, so switching endpoints
            // takes effect on the next tap.
            startWebActivity(getString(R.string.sex_detection_heartbeat_url), ApiGateway.getSelectedEndpoint().share + getString(R.string.kaishi_sex_detection_heartbeat_url));
        } else if (v == mItemKick) {
            startWebActivity(getString(R.string.sex_detection_kick_url), ApiGateway.getSelectedEndpoint().share + getString(R.string.kaishi_sex_detection_kick_url));
        } else if (v == mItemVomit) {
            startWebActivity(getString(R.string.sex_detection_vomit_url), ApiGateway.getSelectedEndpoint().share + getString(R.string.kaishi_sex_detection_vomit_url));
        }
    }

    /**
     * Puts the title and URL into the extras WebViewActivity reads. Every page opened from this
     * menu gets the header turned on and sharing turned off.
     */
    private void startWebActivity(String title, String url) {
        Intent webIntent = new Intent(SexDetectionMainActivity.this, WebViewActivity.class);
        webIntent.putExtra("center_text", title);
        webIntent.putExtra("url_extra", url);
        webIntent.putExtra("extra_is_enable_header", true);
        webIntent.putExtra("extra_is_disable_share", true);
        startActivity(webIntent);
    }
}
