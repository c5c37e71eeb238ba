/*
 * Lets the user pick a baby's birth date and saves it as the new profile state. The submit path
 * works on a Gson copy of the cached user from Global.getMe(): it clears the due date and current
 * baby, zeroes isAllianzUser and sets the birthday from the picker. It then sends the copy with
 * updateProfile and, on success, calls me() to refresh the cached user. Once the score prompt is
 * dismissed, it routes the user on depending on which screen opened this one.
 */
package com.solvonor.xinkaishi.activity.my.procreate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class NoPregnantBirthdaySelectorActivity extends KaishiActivity {

    private TitleBar titleBar;
    private TextView babyBirthDayEdit;
    private DatePicker babyBirthDayPicker;
    private Button confirmButton;
    /**
     * Starts at the moment the activity is created, so the label and spinners open on today;
     * submit reads the picker itself, not this field.
     */
    private long babyBirthDayTimestamp = System.currentTimeMillis();
    /**
     * Taken from the launching intent; it decides the confirm button text and where the user goes
     * after a successful save.
     */
    private FromScreenEnum fromScreenEnum;

    public static Intent getStartMeIntent(Context context, FromScreenEnum fromScreenEnum){
        // The extra key must match the one onCreate reads, or fromScreenEnum comes back null and
        // the activity finishes.
        return new Intent(context, NoPregnantBirthdaySelectorActivity.class)
                .putExtra("extra_from_screen", fromScreenEnum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_pregnent_birthday_selector);
        fromScreenEnum = (FromScreenEnum) getIntent().getSerializableExtra("extra_from_screen");
        if(fromScreenEnum == null){
            finish();
        }else{
            if(fromScreenEnum == FromScreenEnum.fromSettingChangeItem){

            }
        }
        findViews();
        initViews();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        babyBirthDayEdit = (TextView) findViewById(R.id.baby_birthday_edit);
        babyBirthDayPicker = (DatePicker) findViewById(R.id.baby_birthday_picker);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    private void initViews() {
        if(fromScreenEnum == FromScreenEnum.fromRegistration){
            confirmButton.setText(R.string.start_exam_now);
        }
        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        babyBirthDayEdit.setText(DateUtil.formatYearMonthDay(NoPregnantBirthdaySelectorActivity.this, babyBirthDayTimestamp));
        // Capping the picker at the current time keeps a birth date in the future from being
        // chosen.
        babyBirthDayPicker.setMaxDate(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(babyBirthDayTimestamp);
        babyBirthDayPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // DatePicker reports months from 0, so the label adds 1: picking March
                        // gives monthOfYear 2, shown as month 3.
                        confirmButton.setEnabled(true);
                        babyBirthDayEdit.setText(DateUtil.formatYearMonthDay(NoPregnantBirthdaySelectorActivity.this, year, monthOfYear + 1, dayOfMonth));
                    }
                });
        Util.setDatePickerDividerColor(babyBirthDayPicker, R.color.default_divider_color,
                R.dimen.due_date_picker_divider_height);
        babyBirthDayPicker.setCalendarViewShown(false);
        babyBirthDayPicker.setSpinnersShown(true);
        // Blocking descendant focus stops the spinners' inner text fields from taking focus and
        // opening the keyboard, so the date is changed only by scrolling.
        babyBirthDayPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        if (babyBirthDayTimestamp > 0){
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


    }

    /**
     * Two chained calls: updateProfile sends the edited copy, then me() fetches the full user, and
     * each success replaces the cached user in Global.
     */
    private void submit() {
        showProgressView(R.string.loading);
        // The JSON round trip builds a separate User, so the edits below do not touch the cached
        // user unless the server accepts them.
        final User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
        // Saved before the field is zeroed, because the settings branch below routes on the value
        // the user had before saving.
        final int isAllianzUser = user.isAllianzUser;
        user.getUserInfo().setDueDate(0);
        user.setCurrentBaby(null);
        user.isAllianzUser = 0;
        user.getUserInfo().setBirthday(Util.getTimestampFromDatePicker(babyBirthDayPicker));
        Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
        updateProfileCall.enqueue(new KaishiCallback<User>(mCallList, NoPregnantBirthdaySelectorActivity.this, true) {
            @Override
            protected void success(Response<User> response) {
                Global.setMe(response.body());
                final Response<User> mResponse = response;
                Call<UserDetails> call = KaishiApp.getApiService().me();
                call.enqueue(new KaishiCallback<UserDetails>(mCallList, NoPregnantBirthdaySelectorActivity.this, true) {
                    @Override
                    protected void success(Response<UserDetails> response) {
                        Global.setMe(response.body());
                        // The score shown comes from the updateProfile response, not from the me()
                        // response; navigation waits until the snackbar is dismissed.
                        showScorePrompt(mResponse.body().getUserScoreDetail(), new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // From registration it goes to the home first menu. From a status
                                // change it rebuilds the shortcuts, then opens the profile if the
                                // old flag was 0 or goes home if it was 1. Any other entry screen
                                // stays here after the prompt.
                                if(fromScreenEnum == FromScreenEnum.fromRegistration){
                                    goHomeFirstMenu();
                                    finish();
                                }else if(fromScreenEnum == FromScreenEnum.fromSettingChangeStatus){
                                    resetShortCutArray();
                                    if(isAllianzUser == 0){
                                        startActivity(new Intent(NoPregnantBirthdaySelectorActivity.this, ProfileDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }else if(isAllianzUser == 1){
                                        goHomeFirstMenu();
                                        finish();
                                    }
                                }
                            }
                        });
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

    /**
     * Builds an action item of type ToHomeFirstMenu and hands it to ActionDomain with the
     * application context rather than this activity.
     */
    private void goHomeFirstMenu(){
        ActionItem actionItem = new ActionItem();
        actionItem.setType(ActionTypeEnum.ToHomeFirstMenu);
        new ActionDomain().handleAction(KaishiApp.context, actionItem);
    }

    /**
     * Rebuilds the toolbar from the default list for the stored procreate status, keeps it in
     * Global and sends it through ToolBar.updateToolbarList. Here it runs only after the refreshed
     * user has been stored.
     */
    private void resetShortCutArray() {
    //Reset shortcut array
    ToolbarInfo toolbarInfo = ToolBar.getDefaultList(Global.getUserWrapper().user.procreateStatus);
    Global.setToolBar(toolbarInfo);
    ToolBar.updateToolbarList(this, mCallList, toolbarInfo);
}
}
