/*
 * Builds the customer-service screen. onCreate fills three contact rows from string resources and
 * gives each row one action. The phone and e-mail rows hand an intent to startSafely, which shows
 * a toast instead of crashing when no app can take the intent. The WeChat row only copies the
 * account to the clipboard and confirms with a toast. Each row's shown text and its action read
 * the same string resource, so editing a contact value in resources changes both at once.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;

/**
 * Customer service (from "Me" and from the web pages' customerService bridge): the service hours
 * and three ways to reach it, a call, the WeChat service account (copied for pasting into WeChat's
 * search) and an e-mail.
 */
public class ProfileCustomerActivity extends KaishiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_customer);

        TitleBar titleBar = findViewById(R.id.layout_header);
        titleBar.setCenterText(R.string.customer_service_title);
        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left section works as back and only closes this screen.
                finish();
            }
        });

        ((TextView) findViewById(R.id.customer_service_phone_value)).setText(R.string.customer_service_phone);
        ((TextView) findViewById(R.id.customer_service_wechat_value)).setText(R.string.customer_service_wechat);
        ((TextView) findViewById(R.id.customer_service_email_value)).setText(R.string.contact_us_email);

        findViewById(R.id.customer_service_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in rather than calling, so
                // no call permission is needed and the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.customer_service_phone), null));
                startSafely(intent);
            }
        });
        findViewById(R.id.customer_service_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "wechat" is only the clip's label; the text pasted is the account string itself.
                clipboard.setPrimaryClip(ClipData.newPlainText("wechat", getString(R.string.customer_service_wechat)));
                Toast.makeText(ProfileCustomerActivity.this, R.string.customer_service_wechat_copied, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.customer_service_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.contact_us_email), null));
                // The mailto scheme limits the chooser to apps that handle e-mail addresses, and
                // the chooser lets the user pick one each time.
                startSafely(Intent.createChooser(intent, getString(R.string.customer_service_email_label)));
            }
        });
    }

    /**
     * Both launches go through here; on a device with no app for the intent the user sees
     * customer_service_no_app and stays on this screen.
     */
    private void startSafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.customer_service_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
