/*
 * Works with the ProfileDetailsFragment in main_fragment_container and routes new intents, back
 * presses and results from other screens into it. Leaving the page asks whether to save when the
 * fragment reports changes. Otherwise it finishes with RESULT_OK and the current user, or with
 * RESULT_CANCELED. onActivityResult picks a fragment update by request code, mostly reading fresh
 * values from Global.getMe(). Each step looks the fragment up again and skips its work when no
 * added fragment is found.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

public class ProfileDetailActivity extends KaishiActivity implements ProfileDetailsFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both WeChat extras have to be non-empty to start the WeChat change; the fragment's
        // status is refreshed from Global.getMe() either way.
        String mOpenId = intent.getStringExtra("extra_key_openid");
        String mAccessToken = intent.getStringExtra("extra_key_AccessToken");
        ProfileDetailsFragment fragment = (ProfileDetailsFragment) getCurrentMainFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.updateStatus(Global.getMe());
            if(!TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mAccessToken)){
                fragment.toModifyWeChat(mOpenId,mAccessToken);
            }
        }
    }

    @Override
    public void onUpdateSuccess(User user) {
        // The keyboard is hidden before finishing, and the updated user goes back to the caller
        // under "extra_user" with RESULT_OK.
        Util.hideKeyboard(this, findViewById(android.R.id.content));
        Intent data = new Intent();
        data.putExtra("extra_user", user);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public void onLeavePage() {
        final ProfileDetailsFragment fragment = (ProfileDetailsFragment) getCurrentMainFragment();
        if (fragment != null) {
            boolean changed = fragment.getDataChangedStatus();
            // Unsaved changes prompt the user; with no changes, a user that needs refreshing is
            // returned as a success; otherwise the page is cancelled.
            if (changed) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.want_save)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Saving does not finish the activity here; only the fragment's
                                // update() is called.
                                fragment.update();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Discarding the changes closes the page with RESULT_CANCELED.
                                cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else if (fragment.shouldRefreshUser()) {
                // Nothing was edited on this page, but the fragment reports the user should be
                // refreshed, so the current user is returned with RESULT_OK.
                onUpdateSuccess(Global.getMe());
            } else {
                cancel();
            }
        }
    }

    public void cancel() {
        Util.hideKeyboard(ProfileDetailActivity.this, findViewById(android.R.id.content));
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through onLeavePage instead of super, so it gets the same save prompt and
        // result handling as the header.
        onLeavePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ProfileDetailsFragment fragment = (ProfileDetailsFragment) getCurrentMainFragment();
        if (fragment != null) {
            // Only RESULT_OK results are handled; cancelled results from child screens change
            // nothing.
            if (resultCode == RESULT_OK) {
                if (requestCode == 100) {
                    // Request code 100 carries a photo file path under "file_extra".
                    String photoPath = data.getStringExtra("file_extra");
                    fragment.updateProfileImage(photoPath);
                } else if (requestCode == 111 ||
                        requestCode == 112) {
                    if (fragment != null && fragment.isAdded()) {
                        fragment.initView();
                    }
                    // For 112 the score prompt appears only when more than zero points were
                    // earned; for 111 it appears whenever result data exists, even if it holds no
                    // score detail.
                    if (requestCode == 112) {
                        if (data != null) {
                            UserScoreDetail userScoreDetail = (UserScoreDetail) data.getSerializableExtra("extra_user_score");
                            if (userScoreDetail != null && userScoreDetail.getScoreEarned() > 0) {
                                showScorePrompt(userScoreDetail, null);
                            }
                        }
                    } else {
                        if (data != null) {
                            UserScoreDetail userScoreDetail = (UserScoreDetail) data.getSerializableExtra("extra_user_score");
                            showScorePrompt(userScoreDetail, null);
                        }
                    }
                } else if (requestCode == 115) {
                    if (fragment.isAdded()) {
                        // Codes 115, 122 and 121 take the new value from Global.getMe() rather
                        // than from the returned intent.
                        fragment.updateDueDate(Global.getMe().getUserInfo().getDueDate());
                    }
                } else if (requestCode == 122) {
                    if (fragment.isAdded()) {
                        fragment.updateBabyGender(Global.getMe().getCurrentBaby().getGender());
                    }
                } else if (requestCode == 121) {
                    if (fragment.isAdded()) {
                        fragment.updateBabyBirthday(Global.getMe().getCurrentBaby().getBirthDate());
                    }
                }

            }
        }

    }

    @Nullable
    private Fragment getCurrentMainFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (frag != null && !frag.isAdded()) {
            frag = null;
        }
        return frag;
    }

}
