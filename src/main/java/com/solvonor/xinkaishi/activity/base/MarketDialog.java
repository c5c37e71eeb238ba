/*
 * Runs a three-screen prompt that reuses one title and two buttons, rewriting their texts and
 * click listeners at each step. On the first screen, OK moves to the agree screen, and cancel
 * moves to the refuse screen and records a rejection in MarketPreferences. On the agree screen, OK
 * opens this app's store page, records a rejection and closes. On the refuse screen, OK opens
 * KaishiFeedbackActivity and closes. The remaining buttons just close, and every close goes
 * through finishActivity, which turns off the exit animation. The static queryInstalledMarketPkgs
 * lists packages that offer an app-market activity.
 */
package com.solvonor.xinkaishi.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.my.feedback.KaishiFeedbackActivity;
import com.solvonor.xinkaishi.app.market.MarketPreferences;
import com.solvonor.xinkaishi.util.Logging;

import java.util.HashSet;
import java.util.List;

public class MarketDialog extends KaishiActivity implements OnClickListener {

    private TextView tx_title;
    private TextView tx_bt_ok;
    private TextView tx_bt_cancel;

    // status
    private static final int STATUS_NOMAL = 0;
    private static final int STATUS_AGREE = 1;
    private static final int STATUS_REFUSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_dialog);
        findViews();
        // Views must be found before setUpStatus writes to them, and every launch starts on the
        // first screen.
        setUpStatus(STATUS_NOMAL);
    }

    /**
     * A view keeps a single click listener, so each call replaces the listeners on both buttons
     * and the buttons always act for the last status set. A value other than the three constants
     * changes nothing.
     */
    private void setUpStatus(int status) {
        if (STATUS_NOMAL == status) {
            tx_title.setText(R.string.market_dialog_title);
            tx_bt_ok.setText(R.string.market_dialog_bt_ok);
            tx_bt_cancel.setText(R.string.market_dialog_bt_cancel);

            tx_bt_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUpStatus(STATUS_AGREE);
                }
            });

            tx_bt_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUpStatus(STATUS_REFUSE);
                    // The rejection is recorded as soon as cancel is tapped, before the user picks
                    // anything on the refuse screen.
                    reject();
                }
            });
        } else if (STATUS_AGREE == status) {
            tx_title.setText(R.string.market_dialog_agree_title);
            tx_bt_ok.setText(R.string.market_dialog_agree_bt_ok);
            tx_bt_cancel.setText(R.string.market_dialog_agree_bt_cancel);

            tx_bt_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarket();
                    // The rejection is recorded even after the store opens. If no app handles the
                    // link, openMarket catches the error, and the rejection and close still run.
                    reject();
                    finishActivity();
                }
            });

            tx_bt_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        } else if (STATUS_REFUSE == status) {
            tx_title.setText(R.string.market_dialog_refuse_title);
            tx_bt_ok.setText(R.string.market_dialog_refuse_bt_ok);
            tx_bt_cancel.setText(R.string.market_dialog_refuse_bt_cancel);

            tx_bt_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFeedbackActivity();
                    finishActivity();
                }
            });

            tx_bt_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        }
    }

    private void findViews() {
        tx_title = (TextView) findViewById(R.id.market_dialog_title);
        tx_bt_ok = (TextView) findViewById(R.id.market_dialog_bt_ok);
        tx_bt_cancel = (TextView) findViewById(R.id.market_dialog_bt_cancel);
    }

    /**
     * Runs only for views that have this activity set as their listener, while setUpStatus
     * installs separate anonymous listeners on both buttons. Here OK opens the store, records a
     * rejection and closes; cancel records a rejection and closes.
     */
    @Override
    public void onClick(View view) {
        if (view == tx_bt_ok) {
            openMarket();
            reject();
            finishActivity();
        } else if (view == tx_bt_cancel) {
            reject();
            finishActivity();
        }
    }

    private void reject() {
        MarketPreferences.setReject();
    }

    private void startFeedbackActivity() {
        Intent intent = new Intent(this, KaishiFeedbackActivity.class);
        startActivity(intent);
    }

    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK starts the store in its own task, apart from this activity, which finishes
            // right after.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty set for a null context or when no activity matches. The HashSet keeps one
     * entry per package even when a package exposes several market activities.
     */
    public static HashSet<String> queryInstalledMarketPkgs(Context context) {
        HashSet<String> pkgs = new HashSet<String>();

        if (context == null)
            return pkgs;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> infos = pManager.queryIntentActivities(intent, 0);
        Logging.d("infos = " + infos.size());
        if (infos == null || infos.size() == 0) {
            return pkgs;
        }

        int size = infos.size();
        for (int i = 0; i < size; i++) {
            // Starts empty, so an entry whose activityInfo cannot be read fails the isEmpty check
            // and is skipped instead of ending the loop.
            String pkgName = "";
            try {
                ActivityInfo activityInfo = infos.get(i).activityInfo;
                pkgName = activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                pkgs.add(pkgName);
            }
        }
        return pkgs;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finishActivity runs so that this exit also skips the
        // transition animation.
        super.onBackPressed();
        finishActivity();
    }

    public void finishActivity() {
        finish();
        // Passing 0 for both animations right after finish removes the exit transition; the call
        // must follow finish to apply to this close.
        overridePendingTransition(0, 0);
    }
}
