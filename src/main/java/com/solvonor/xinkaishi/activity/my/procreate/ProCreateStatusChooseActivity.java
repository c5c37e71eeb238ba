/*
 * Lets the user choose a procreate status (pregnant, not pregnant, has a baby) or the ALP option;
 * the public onChoose handlers take a View, matching layout click handlers. Each handler checks
 * two things: the isAnlianrun flag read once in onCreate, and whether the cached user already
 * holds the chosen status. A matching status only re-saves the profile with isAllianzUser cleared
 * when the flag is set, or just finishes when it is not. Otherwise it opens a follow-up screen
 * (due date, birthday, baby gender), or saves at once when a birthday is already known. Every save
 * sends updateProfile and then me(), stores both results in Global, and then navigates by
 * fromScreenEnum.
 */
package com.solvonor.xinkaishi.activity.my.procreate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.my.duedate.DueDateActivity;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.Global;

import retrofit2.Call;
import retrofit2.Response;

public class ProCreateStatusChooseActivity extends KaishiActivity {

    /**
     * onActivityResult acts only when this request code comes back together with RESULT_OK.
     */
    private static final int REQUEST_CODE_DUE_DATE = 1;

    private TitleBar titleBar;
    private FromScreenEnum fromScreenEnum;
    /**
     * Read once at creation, so a change to the band status while this screen is open is not seen
     * by the handlers.
     */
    private boolean isAnlianrun;
    private TextView mSportTxt;

    public static Intent getStartMeIntent(Context context, FromScreenEnum fromScreenEnum) {
        return new Intent(context, ProCreateStatusChooseActivity.class)
                .putExtra("extra_from_screen", fromScreenEnum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procreate_status_choose);
        fromScreenEnum = (FromScreenEnum) getIntent().getSerializableExtra("extra_from_screen");
        isAnlianrun = Global.hasMainBandStatus();
        if (fromScreenEnum == null) {
            finish();
        }
        findViews();
        initViews();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        mSportTxt = (TextView) findViewById(R.id.mSportTxt);
    }



    private void initViews() {
        // From registration the back arrow is hidden and onBackPressed does nothing, so the user
        // can leave only by choosing a status.
        if(fromScreenEnum == FromScreenEnum.fromRegistration){
            titleBar.getLeftImageView().setVisibility(View.GONE);
        }else{
            titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }



    }

    /**
     * Counts the user as already pregnant only when the status is pregnant and a due date is set.
     * A pregnant status with a due date of 0 still goes to DueDateActivity.
     */
    public void onChooseHasPregnant(View view){
        KaishiApp.trackUserDomain.trackChoosePregnantStatus(ProcreateStatus.pregnant);
        if(isAnlianrun){
            // Flag set and already pregnant: the only change sent is clearing isAllianzUser, so
            // the server keeps the existing status and due date.
            if(Global.getMe().procreateStatus == ProcreateStatus.pregnant && Global.getMe().getUserInfo().getDueDate() != 0){
                showProgressView(R.string.loading);
                // The JSON round trip gives a separate User, so the cached user changes only
                // through Global.setMe after the server answers.
                User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);

                user.isAllianzUser = 0;
                Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
                updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, ProCreateStatusChooseActivity.this, true) {
                    @Override
                    protected void success(Response<User> response) {
                        Global.setMe(response.body());
                        Call<UserDetails> call = KaishiApp.getApiService().me();
                        call.enqueue(new KaishiCallback<UserDetails>(mCallList, ProCreateStatusChooseActivity.this, true) {
                            @Override
                            protected void success(Response<UserDetails> response) {
                                Global.setMe(response.body());
                                // Registration simply ends this step. Any other entry screen also
                                // rebuilds the shortcut bar for the refreshed status and jumps to
                                // the home first menu.
                                if(fromScreenEnum == FromScreenEnum.fromRegistration){
                                    finish();
                                }else{
                                    resetShortCutArray();
                                    goHomeFirstMenu();
                                    finish();
                                }
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
            }else{
                // The entry screen is passed on to DueDateActivity; what happens after it returns
                // is decided in onActivityResult.
                startActivityForResult(new Intent(ProCreateStatusChooseActivity.this, DueDateActivity.class).putExtra("extra_from_screen", fromScreenEnum), REQUEST_CODE_DUE_DATE);
            }
        }else{
            if (Global.getMe().procreateStatus == ProcreateStatus.pregnant && Global.getMe().getUserInfo().getDueDate() != 0){
                if(fromScreenEnum == FromScreenEnum.fromSettingChangeStatus){
                    // Only the settings entry gets an explicit RESULT_CANCELED, because the status
                    // did not change.
                    setResult(RESULT_CANCELED);
                }
                finish();
            }else{
                startActivityForResult(new Intent(ProCreateStatusChooseActivity.this, DueDateActivity.class).putExtra("extra_from_screen", fromScreenEnum), REQUEST_CODE_DUE_DATE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(fromScreenEnum == FromScreenEnum.fromRegistration){

        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From registration it finishes. From a status change it rebuilds the shortcuts, then
        // opens the profile with CLEAR_TOP when the flag is off, or goes home when it is on. Other
        // entry screens leave this activity open.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_DUE_DATE){
            switch (fromScreenEnum){
                case fromRegistration:
                    finish();
                    break;
                case fromSettingChangeStatus:
                    //Reset shortcut array
                    resetShortCutArray();
                    if(!isAnlianrun){
                        startActivity(new Intent(ProCreateStatusChooseActivity.this, ProfileDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else{
                        goHomeFirstMenu();
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Four paths. With the flag set and the status already not pregnant, it only clears
     * isAllianzUser. Otherwise a known birthday lets it save at once; for example, status pregnant
     * with a birthday set sends due date 0, no current baby and flag 0. A birthday of 0 opens the
     * birthday selector instead.
     */
    public void onChooseNoPregnant(View view){
        KaishiApp.trackUserDomain.trackChoosePregnantStatus(ProcreateStatus.nopregnant);
        if(isAnlianrun){
            if(Global.getMe().procreateStatus == ProcreateStatus.nopregnant){
                showProgressView(R.string.loading);
                User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
                user.isAllianzUser = 0;
                Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
                updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, ProCreateStatusChooseActivity.this, true) {
                    @Override
                    protected void success(Response<User> response) {
                        Global.setMe(response.body());
                        Call<UserDetails> call = KaishiApp.getApiService().me();
                        call.enqueue(new KaishiCallback<UserDetails>(mCallList, ProCreateStatusChooseActivity.this, true) {
                            @Override
                            protected void success(Response<UserDetails> response) {
                                Global.setMe(response.body());
                                if(fromScreenEnum == FromScreenEnum.fromRegistration){
                                    finish();
                                }else{
                                    resetShortCutArray();
                                    goHomeFirstMenu();
                                    finish();
                                }
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
            }else{
                // A non-zero birthday means the birth date is already known, so the pregnancy data
                // is cleared without asking for a date again.
                if(Global.getMe().getUserInfo().getBirthday() != 0){
                    showProgressView(R.string.loading);
                    User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
                    // The due date and current baby are cleared as well, so the saved profile
                    // carries no leftover pregnancy or baby data.
                    user.getUserInfo().setDueDate(0);
                    user.isAllianzUser = 0;
                    user.setCurrentBaby(null);
                    Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
                    updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, ProCreateStatusChooseActivity.this, true) {
                        @Override
                        protected void success(Response<User> response) {
                            Global.setMe(response.body());
                            Call<UserDetails> call = KaishiApp.getApiService().me();
                            call.enqueue(new KaishiCallback<UserDetails>(mCallList, ProCreateStatusChooseActivity.this, true) {
                                @Override
                                protected void success(Response<UserDetails> response) {
                                    Global.setMe(response.body());
                                    if(fromScreenEnum == FromScreenEnum.fromRegistration){
                                        finish();
                                    }else{
                                        resetShortCutArray();
                                        goHomeFirstMenu();
                                        finish();
                                    }
                                }

                                @Override
                                protected void dismissProgress() {

                                }
                            });
                        }

                        @Override
                        protected void dismissProgress() {
                            dismissProgressView();
                        }
                    });
                }else{
                    // This activity is not finished, so it stays beneath the birthday selector,
                    // which handles saving and navigation itself.
                    startActivity(NoPregnantBirthdaySelectorActivity.getStartMeIntent(this, fromScreenEnum));
                }
            }
        }else{
            // Flag not set and the status is unchanged: nothing is sent and the screen just
            // closes.
            if (Global.getMe().procreateStatus == ProcreateStatus.nopregnant){
                if(fromScreenEnum == FromScreenEnum.fromSettingChangeStatus){
                    setResult(RESULT_CANCELED);
                }
                finish();
            }else{
                if(Global.getMe().getUserInfo().getBirthday() != 0){
                    showProgressView(R.string.loading);
                    // The same clearing as the flag-set path, except that isAllianzUser is left as
                    // it is.
                    User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
                    user.getUserInfo().setDueDate(0);
                    user.setCurrentBaby(null);
                    Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
                    updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, ProCreateStatusChooseActivity.this, true) {
                        @Override
                        protected void success(Response<User> response) {
                            Global.setMe(response.body());
                            Call<UserDetails> call = KaishiApp.getApiService().me();
                            call.enqueue(new KaishiCallback<UserDetails>(mCallList, ProCreateStatusChooseActivity.this, true) {
                                @Override
                                protected void success(Response<UserDetails> response) {
                                    // Unlike the flag-set path, this one always ends on the
                                    // profile screen, whatever screen opened this one.
                                    Global.setMe(response.body());
                                    //Reset shortcut array
                                    resetShortCutArray();
                                    startActivity(new Intent(ProCreateStatusChooseActivity.this, ProfileDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }

                                @Override
                                protected void dismissProgress() {

                                }
                            });
                        }

                        @Override
                        protected void dismissProgress() {
                            dismissProgressView();
                        }
                    });
                }else{
                    startActivity(NoPregnantBirthdaySelectorActivity.getStartMeIntent(this, fromScreenEnum));
                }
            }
        }
    }

    /**
     * Looks only at the status, with no date check. Any user not yet in gotBaby is sent to the
     * baby gender selector with the same entry screen, and this activity stays open beneath it.
     */
    public void onChooseHasBaby(View view) {
        KaishiApp.trackUserDomain.trackChoosePregnantStatus(ProcreateStatus.gotBaby);
        if(isAnlianrun){
            if(Global.getMe().procreateStatus == ProcreateStatus.gotBaby){
                showProgressView(R.string.loading);
                User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
                user.isAllianzUser = 0;
                Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
                updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, ProCreateStatusChooseActivity.this, true) {
                    @Override
                    protected void success(Response<User> response) {
                        Global.setMe(response.body());
                        Call<UserDetails> call = KaishiApp.getApiService().me();
                        call.enqueue(new KaishiCallback<UserDetails>(mCallList, ProCreateStatusChooseActivity.this, true) {
                            @Override
                            protected void success(Response<UserDetails> response) {
                                Global.setMe(response.body());
                                if(fromScreenEnum == FromScreenEnum.fromRegistration){
                                    finish();
                                }else{
                                    resetShortCutArray();
                                    goHomeFirstMenu();
                                    finish();
                                }
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
            }else{
                startActivity(BabyGenderSelectorActivity.getStartMeIntent(this, fromScreenEnum));
            }
        }else{
            if (Global.getMe().procreateStatus == ProcreateStatus.gotBaby){
                if(fromScreenEnum == FromScreenEnum.fromSettingChangeStatus){
                    setResult(RESULT_CANCELED);
                }
                finish();
            }else{
                startActivity(BabyGenderSelectorActivity.getStartMeIntent(this, fromScreenEnum));
            }
        }
    }

    private void goHomeFirstMenu(){
        ActionItem actionItem = new ActionItem();
        actionItem.setType(ActionTypeEnum.ToHomeFirstMenu);
        new ActionDomain().handleAction(KaishiApp.context, actionItem);
    }

    /**
     * The reverse of the other handlers: when the flag is already set it just closes, and
     * otherwise it saves the profile with isAllianzUser set to 1. This path does not rebuild the
     * shortcut bar.
     */
    public void onChooseALP(View view) {
        //Isallianz 1 手环用户
        if(isAnlianrun){
            if(fromScreenEnum == FromScreenEnum.fromSettingChangeStatus){
                setResult(RESULT_CANCELED);
            }
            finish();
        }else{
            showProgressView(R.string.loading);
            User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
            user.isAllianzUser = 1;
            Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
            updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, ProCreateStatusChooseActivity.this, true) {
                @Override
                protected void success(Response<User> response) {
                    Global.setMe(response.body());
                    Call<UserDetails> call = KaishiApp.getApiService().me();
                    call.enqueue(new KaishiCallback<UserDetails>(mCallList, ProCreateStatusChooseActivity.this, true) {
                        @Override
                        protected void success(Response<UserDetails> response) {
                            Global.setMe(response.body());
                            // Registration only finishes; any other entry screen also jumps to the
                            // home first menu.
                            if(fromScreenEnum == FromScreenEnum.fromRegistration){
                                finish();
                            }else{
                                goHomeFirstMenu();
                                finish();
                            }
                        }

                        @Override
                        protected void dismissProgress() {

                        }
                    });
                }

                @Override
                protected void dismissProgress() {
                    dismissProgressView();
                }
            });
        }

    }

    /**
     * Builds the default toolbar for the procreate status held in Global's user wrapper, stores it
     * and pushes it through ToolBar.updateToolbarList. Every shown caller runs it after storing
     * the refreshed user, or after DueDateActivity returns OK.
     */
    private void resetShortCutArray() {
        ToolbarInfo toolbarInfo = ToolBar.getDefaultList(Global.getUserWrapper().user.procreateStatus);
        Global.setToolBar(toolbarInfo);
        ToolBar.updateToolbarList(this, mCallList, toolbarInfo);
    }
}
