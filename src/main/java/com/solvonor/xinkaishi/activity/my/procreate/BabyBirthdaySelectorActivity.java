/*
 * Lets the user pick a baby's birth date and, depending on the FromScreenEnum extra, either adds a
 * new baby or updates the current one. Adding sends the gender-only Baby left in UserDomain by the
 * gender screen, then uploads a NEW_BABY journal entry. Each add path then shows the score prompt,
 * refetches the user with me(), rebuilds the shortcut toolbar and navigates according to its
 * origin. Editing saves the current baby's date and returns RESULT_OK. The global user in Global
 * is read and replaced along each path.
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

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.SplashActivity;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.my.profile.ProfileDetailActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class BabyBirthdaySelectorActivity extends KaishiActivity {

    private TitleBar titleBar;

    private TextView babyBirthDayEdit;
    private DatePicker babyBirthDayPicker;
    private Button confirmButton;

    /**
     * Origin of the visit, read from the extra_from_screen extra; it picks the button text and the
     * branch submit takes.
     */
    private FromScreenEnum fromScreenEnum;

    /**
     * Date preselected when the screen opens; it stays the current time unless editing a baby
     * whose stored birth date is positive.
     */
    private long babyBirthDayTimestamp = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solvonor.xinkaishi.R.layout.activity_baby_birthday_selector);

        fromScreenEnum = (FromScreenEnum) getIntent()
                .getSerializableExtra("extra_from_screen");

        // finish() does not return from onCreate, so findViews and initViews below still run when
        // the extra is missing.
        if (fromScreenEnum == null) {
            finish();
        } else if (fromScreenEnum == FromScreenEnum.fromSettingChangeItem) {
            if (Global.getMe().getCurrentBaby().getBirthDate() > 0) {
                babyBirthDayTimestamp = Global.getMe().getCurrentBaby().getBirthDate();
            }
        }

        findViews();
        initViews();
    }

    private void initViews() {
        // Registration shows start_exam_now on the button; other origins keep the layout's text.
        if (fromScreenEnum == FromScreenEnum.fromRegistration) {
            confirmButton.setText(com.solvonor.xinkaishi.R.string.start_exam_now);
        }

        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyBirthdaySelectorActivity.this.finish();
            }
        });

        // The label starts from babyBirthDayTimestamp; later changes come from the picker listener
        // and leave the field at its starting value.
        babyBirthDayEdit.setText(DateUtil.formatYearMonthDay(this, babyBirthDayTimestamp));
        // Capping the picker at the current time keeps a future birth date from being chosen.
        babyBirthDayPicker.setMaxDate(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(babyBirthDayTimestamp);
        // Calendar months count from 0 and seed the picker as they are, while the listener adds 1
        // before formatting: choosing 5 March gives monthOfYear 2 and shows month 3.
        babyBirthDayPicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                confirmButton.setEnabled(true);
                babyBirthDayEdit.setText(DateUtil.formatYearMonthDay(BabyBirthdaySelectorActivity.this, year, monthOfYear + 1, dayOfMonth));
            }
        });

        Util.setDatePickerDividerColor(babyBirthDayPicker, R.color.default_divider_color, R.dimen.due_date_picker_divider_height);
        babyBirthDayPicker.setCalendarViewShown(false);// Hide CalendarView
        babyBirthDayPicker.setSpinnersShown(true);
        // Blocking descendant focus keeps the spinners' inner text fields from taking focus, so
        // dates change by scrolling.
        babyBirthDayPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        if (babyBirthDayTimestamp > 0) {
        }

        // Clicks go through a ThrottleClickListener built with 10000L, whose click override starts
        // submit.
        confirmButton.setOnClickListener(new ThrottleClickListener(10000L) {
            @Override
            public void click(View v) {
                submit();
            }
        });
    }

    /**
     * Every branch first tracks the same analytics event. The three add-baby origins share
     * callAddBabyApi and differ only in what follows the score prompt; fromSettingChangeItem
     * updates the existing baby instead.
     */
    private void submit() {
        KaishiApp.TrackerAllMixpanelEvent("Differentiate Roles: Child Birthday", "Differentiate Roles: Child Birthday");
        switch (fromScreenEnum) {
            case fromDashboard:
                callAddBabyApi(new KaishiCallback<JournalEntry>(mCallList, this) {
                    @Override
                    protected void success(Response<JournalEntry> response) {
                        // After a successful add the confirm button and title bar back arrow are
                        // turned off, so the baby cannot be sent twice or the screen left that way
                        // while the prompt shows.
                        confirmButton.setEnabled(false);
                        titleBar.getLeftImageView().setVisibility(View.GONE);
                        // The user is refetched only when the score snackbar is dismissed, so
                        // navigation waits for the prompt to close.
                        showScorePrompt(response.body().getUserScoreDetail(), new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                Call<UserDetails> call = KaishiApp.getApiService().me();
                                // This callback's dismissProgress is empty, so the refetch leaves
                                // the progress view as it is.
                                call.enqueue(new KaishiCallback<UserDetails>(mCallList, BabyBirthdaySelectorActivity.this, true) {
                                    @Override
                                    protected void success(Response<UserDetails> response) {
                                        Global.setMe(response.body());
                                        resetShortCutArray();
                                        ActionItem actionItem = new ActionItem();
                                        actionItem.setType(ActionTypeEnum.RefreshAddBaby);
                                        // CLEAR_TOP brings a running MainActivity forward, closing
                                        // the activities above it, and hands it a RefreshAddBaby
                                        // action item.
                                        startActivity(new Intent(BabyBirthdaySelectorActivity.this, MainActivity.class)
                                                .putExtra("action_item", actionItem)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }

                                    @Override
                                    protected void dismissProgress() {
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    protected void dismissProgress() {
                        // Hides the progress view that callAddBabyApi opened and kept up through
                        // both the add and the journal upload.
                        dismissProgressView();
                    }
                });
                break;
            case fromRegistration:
                callAddBabyApi(new KaishiCallback<JournalEntry>(mCallList, this) {
                    @Override
                    protected void success(Response<JournalEntry> response) {
                        confirmButton.setEnabled(false);
                        titleBar.getLeftImageView().setVisibility(View.GONE);
                        showScorePrompt(response.body().getUserScoreDetail(), new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                Call<UserDetails> call = KaishiApp.getApiService().me();
                                call.enqueue(new KaishiCallback<UserDetails>(mCallList, BabyBirthdaySelectorActivity.this, true) {
                                    @Override
                                    protected void success(Response<UserDetails> response) {
                                        Global.setMe(response.body());
                                        resetShortCutArray();
                                        // Registration ends by going to SplashActivity instead of
                                        // MainActivity.
                                        startActivity(new Intent(BabyBirthdaySelectorActivity.this, SplashActivity.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }

                                    @Override
                                    protected void dismissProgress() {
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
                break;
            case fromSettingChangeStatus:
                callAddBabyApi(new KaishiCallback<JournalEntry>(mCallList, this) {
                    @Override
                    protected void success(Response<JournalEntry> response) {
                        showScorePrompt(response.body().getUserScoreDetail(), new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // If Global.hasMainBandStatus() is true, the profile is sent to
                                // updateProfile with isAllianzUser set to 0, then the user is
                                // refetched and the app goes to the first home menu. Otherwise
                                // only the refetch runs and ProfileDetailActivity opens with a
                                // RefreshAddBaby item.
                                if (Global.hasMainBandStatus()) {
                                    showProgressView(com.solvonor.xinkaishi.R.string.loading);
                                    User updateUser = Global.getMe();
                                    updateUser.isAllianzUser = 0;
                                    Call<User> call = KaishiApp.getApiService().updateProfile(updateUser);
                                    // This callback hides the progress view when the profile
                                    // update ends; the nested me() callback leaves it alone.
                                    KaishiCallback<User> c = new KaishiCallback<User>(mCallList, BabyBirthdaySelectorActivity.this, true) {
                                        @Override
                                        protected void success(Response<User> response) {
                                            Global.setMe(response.body());
                                            Call<UserDetails> call = KaishiApp.getApiService().me();
                                            call.enqueue(new KaishiCallback<UserDetails>(mCallList, BabyBirthdaySelectorActivity.this, true) {
                                                @Override
                                                protected void success(Response<UserDetails> response) {
                                                    Global.setMe(response.body());
                                                    resetShortCutArray();
                                                    goHomeFirstMenu();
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
                                    };
                                    call.enqueue(c);
                                } else {
                                    Call<UserDetails> call = KaishiApp.getApiService().me();
                                    call.enqueue(new KaishiCallback<UserDetails>(mCallList, BabyBirthdaySelectorActivity.this, true) {
                                        @Override
                                        protected void success(Response<UserDetails> response) {
                                            Global.setMe(response.body());
                                            resetShortCutArray();
                                            ActionItem actionItem = new ActionItem();
                                            actionItem.setType(ActionTypeEnum.RefreshAddBaby);
                                            startActivity(new Intent(BabyBirthdaySelectorActivity.this, ProfileDetailActivity.class)
                                                    .putExtra("action_item", actionItem)
                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        }

                                        @Override
                                        protected void dismissProgress() {
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
                break;
            case fromSettingChangeItem:
                // Editing changes only the current baby's date; no journal entry is uploaded.
                callUpdateBabyApi(new KaishiCallback<Baby>(mCallList, this) {
                    @Override
                    protected void success(Response<Baby> response) {
                        User me = Global.getMe();
                        // The server's baby replaces the current one on the global user, and
                        // RESULT_OK tells the caller the save went through.
                        me.setCurrentBaby(response.body());
                        Global.setMe(me);
                        resetShortCutArray();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
                break;
        }
    }

    /**
     * Writes the picked date onto the baby from Global.getMe().getCurrentBaby() and sends it to
     * updateBaby under its id; the global user gets the server's copy only in submit's success
     * handler.
     */
    private void callUpdateBabyApi(KaishiCallback<Baby> callback) {
        showProgressView(com.solvonor.xinkaishi.R.string.profile_details_saving);
        Baby baby = Global.getMe().getCurrentBaby();
        baby.setBirthDate(Util.getTimestampFromDatePicker(babyBirthDayPicker));
        Call<Baby> call = KaishiApp.getApiService().updateBaby(baby.getId(), null, baby, true);
        call.enqueue(callback);
    }

    /**
     * Runs two requests in sequence under one progress view: addBabyV2 sends the temporary baby,
     * and on success a NEW_BABY journal entry is uploaded with callback as its handler.
     * UserDomain.getTempBaby must hold the baby built by BabyGenderSelectorActivity.
     */
    private void callAddBabyApi(final KaishiCallback<JournalEntry> callback) {
        showProgressView(com.solvonor.xinkaishi.R.string.profile_details_saving);
        Baby baby = UserDomain.getTempBaby();
        baby.setBirthDate(Util.getTimestampFromDatePicker(babyBirthDayPicker));
        Call<UserDetails> call = KaishiApp.getApiService().addBabyV2(null, baby, true);
        call.enqueue(new KaishiCallback<UserDetails>(mCallList, BabyBirthdaySelectorActivity.this) {
            @Override
            protected void success(Response<UserDetails> response) {
                KaishiApp.getEventTracker().trackEvent("profileBabyAdded");
                Global.setMe(response.body());
                // The temporary baby is cleared once saved, and the server's current baby, taken
                // as the one just added, supplies the journal entry's id and date.
                UserDomain.setTempBaby(null);
                UserDetails user = response.body();
                Baby latestNewBaby = user.user.getCurrentBaby();
                JournalEntry journalEntry =
                        new JournalEntry(JournalEntry.ContentType.NEW_BABY)
                                .setUserBabyId(latestNewBaby.getId())
                                .setDate(latestNewBaby.getBirthDate());
                Call<JournalEntry> uploadEntryCall = KaishiApp.getApiService().uploadEntry(journalEntry, null, null);
                uploadEntryCall.enqueue(callback);

            }

            @Override
            public void failed() {
                // On failure the progress view is hidden unless the call was cancelled; after
                // success the empty dismissProgress below keeps it up through the journal upload.
                if (!call.isCanceled()) {
                    dismissProgressView();
                }
                super.failed();
            }

            @Override
            protected void dismissProgress() {
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(com.solvonor.xinkaishi.R.id.layout_header);
        babyBirthDayEdit = (TextView) findViewById(com.solvonor.xinkaishi.R.id.baby_birthday_edit);
        babyBirthDayPicker = (DatePicker) findViewById(com.solvonor.xinkaishi.R.id.baby_birthday_picker);
        confirmButton = (Button) findViewById(com.solvonor.xinkaishi.R.id.confirm_button);
    }

    /**
     * The origin travels as a Serializable extra that onCreate casts back to FromScreenEnum.
     */
    public static Intent getStartMeIntent(Context context, FromScreenEnum fromScreenEnum) {
        return new Intent(context, BabyBirthdaySelectorActivity.class)
                .putExtra("extra_from_screen", fromScreenEnum);
    }

    /**
     * Fixes the origin to fromSettingChangeItem, the branch that updates the existing baby.
     */
    public static Intent getStartMeIntent(Context context, long babyBirthday) {
        return new Intent(context, BabyBirthdaySelectorActivity.class)
                .putExtra("extra_from_screen", FromScreenEnum.fromSettingChangeItem)
                .putExtra("extra_baby_birthday", babyBirthday);
    }

    /**
     * Has ActionDomain handle a ToHomeFirstMenu action using the application context.
     */
    private void goHomeFirstMenu() {
        ActionItem actionItem = new ActionItem();
        actionItem.setType(ActionTypeEnum.ToHomeFirstMenu);
        ActionDomain actionDomain = new ActionDomain();
        actionDomain.handleAction(KaishiApp.context, actionItem);
    }

    /**
     * Rebuilds the default shortcut toolbar for the user's procreateStatus, stores it in Global
     * and sends the update through mCallList. Each path calls this after replacing the user, so
     * the shortcuts follow the new status.
     */
    private void resetShortCutArray() {
        ToolbarInfo toolbarInfo = ToolBar.getDefaultList(Global.getUserWrapper().user.procreateStatus);
        Global.setToolBar(toolbarInfo);
        ToolBar.updateToolbarList(this, mCallList, toolbarInfo);
    }
}
