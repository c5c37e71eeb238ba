/*
 * Shows one prenatal check-up passed in as a PrexInfo extra and lets the user toggle its status,
 * change its date and change its reminder, each through its own API call. findViews reads the
 * extra into prex, wires the three actions, fills the date and reminder labels and builds the
 * explanation rows. onCreate tracks the view only after findViews, because the tracker call needs
 * prex. Every successful call hands the server's reply to updatePrexInfo, which copies it into
 * prex, sets RESULT_OK and redraws. That result is what makes the calling list screen reload.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.tools.view.DatePickerDialog;
import com.solvonor.xinkaishi.activity.tools.view.DatePickerOkClickListener;
import com.solvonor.xinkaishi.activity.tools.view.PregnancyCheckExplainItem;
import com.solvonor.xinkaishi.activity.tools.view.PregnancyCheckItem;
import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerDialog;
import com.solvonor.xinkaishi.activity.tools.view.RemindDatePickerOkClickListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrenatalExaminationInfo;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrexInfo;
import com.solvonor.xinkaishi.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class PregnancyCheckDetailsActivity extends KaishiActivity {
    private static final String TAG = "PregnancyCheckDetailsActivity";
    /**
     * Header item that mirrors prex and carries the status toggle; upDateSelectTime redraws it
     * after each change.
     */
    private PregnancyCheckItem pregnancyCheckItem;
    /**
     * Working copy of the check-up. updatePrexInfo changes it in place so the labels follow the
     * server's replies.
     */
    private PrexInfo prex;

    /**
     * Formats the year, month and day with Chinese unit characters, followed by the weekday name
     * in parentheses, using the Chinese locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日(E)", Locale.CHINA);

    private LinearLayout mPregnancyCheckDetailsExplainLayout;
    private ViewGroup mPregnancyCheckDetailsSelectLayout;
    private ViewGroup mPregnancyCheckDetailsSelectRemindLayout;
    private TextView mPregnancyCheckDetailsSelectTime;
    private TextView mPregnancyCheckDetailsSelectRemindTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_check_details);
        findViews();
        KaishiApp.trackUserDomain.trackViewPregnancyCheckupDetail(prex);
    }

    private void findViews() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PregnancyCheckDetailsActivity.this.onBackPressed();
            }
        });
        pregnancyCheckItem = (PregnancyCheckItem) findViewById(R.id.pregnancy_check_details_item);
        // Must be read here, before the listeners below fire and before upDateSelectTime and
        // initExplainLayout read it.
        prex = (PrexInfo) getIntent().getSerializableExtra("extra_prex");
        pregnancyCheckItem.mCheckChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the id, as the list screen's toggle does, and takes the new state
                // from the reply instead of changing the field locally.
                final PrenatalExaminationInfo info = new PrenatalExaminationInfo();
                info.id = prex.prexInfoId;
                Call<PrenatalExaminationInfo> changeStatus = KaishiApp.getApiService().changeStatus(info);
                changeStatus.enqueue(new KaishiCallback<PrenatalExaminationInfo>(mCallList, PregnancyCheckDetailsActivity.this) {
                    @Override
                    protected void success(Response<PrenatalExaminationInfo> response) {
                        PrenatalExaminationInfo prenatalExaminationInfo = response.body();
                        updatePrexInfo(prenatalExaminationInfo);
                    }

                    @Override
                    protected void dismissProgress() {

                    }
                });
            }
        });

        mPregnancyCheckDetailsSelectLayout = (ViewGroup) findViewById(R.id.pregnancy_check_details_select_layout);
        mPregnancyCheckDetailsSelectRemindLayout = (ViewGroup) findViewById(R.id.pregnancy_check_details_select_remind_layout);
        mPregnancyCheckDetailsSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Pregnant Check-up: Check Date", "Pregnant Check-up: Check Date");
                DatePickerDialog.Builder builder = new DatePickerDialog.Builder(PregnancyCheckDetailsActivity.this);
                // The picker opens on the current check-up date, and onDateChanged receives the
                // chosen value as a long.
                DatePickerDialog dialog = builder.create(prex.prexDate);
                dialog.setOkClickListener(new DatePickerOkClickListener() {
                    @Override
                    public void onDateChanged(long time) {
                        Logging.d(TAG, "onSelected time = " + time);
                        PrenatalExaminationInfo info = new PrenatalExaminationInfo();
                        info.id = prex.prexInfoId;
                        // The chosen time goes out with the id. prex changes only when the reply
                        // arrives through updatePrexInfo.
                        info.prexDate = time;
                        Call<PrenatalExaminationInfo> changePrexDate = KaishiApp.getApiService().changePrexDate(info);
                        changePrexDate.enqueue(new KaishiCallback<PrenatalExaminationInfo>(mCallList, PregnancyCheckDetailsActivity.this) {
                            @Override
                            protected void success(Response<PrenatalExaminationInfo> response) {
                                PrenatalExaminationInfo prenatalExaminationInfo = response.body();
                                updatePrexInfo(prenatalExaminationInfo);
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }
                });
                dialog.show();
            }
        });
        mPregnancyCheckDetailsSelectRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaishiApp.TrackerAllMixpanelEvent("Pregnant Check-up: Alarm Time", "Pregnant Check-up: Alarm Time");
                RemindDatePickerDialog.Builder builder = new RemindDatePickerDialog.Builder(PregnancyCheckDetailsActivity.this);
                // The picker opens on the current reminder value and lists the entries of
                // R.array.remind_list.
                RemindDatePickerDialog dialog = builder.create(prex.prexRemind, R.array.remind_list);
                dialog.setOkClickListener(new RemindDatePickerOkClickListener() {
                    @Override
                    public void onSelected(int index) {
                        Logging.d(TAG, "onSelected index = " + index);
                        PrenatalExaminationInfo info = new PrenatalExaminationInfo();
                        info.id = prex.prexInfoId;
                        // The index reported by the picker is sent unchanged as the new reminder
                        // value.
                        info.prexRemind = index;
                        Call<PrenatalExaminationInfo> changePrexRemind = KaishiApp.getApiService().changePrexRemind(info);
                        changePrexRemind.enqueue(new KaishiCallback<PrenatalExaminationInfo>(mCallList, PregnancyCheckDetailsActivity.this) {
                            @Override
                            protected void success(Response<PrenatalExaminationInfo> response) {
                                PrenatalExaminationInfo prenatalExaminationInfo = response.body();
                                updatePrexInfo(prenatalExaminationInfo);
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }
                });
                dialog.show();
            }
        });
        mPregnancyCheckDetailsSelectTime = (TextView) findViewById(R.id.pregnancy_check_details_select_time);
        mPregnancyCheckDetailsSelectRemindTime = (TextView) findViewById(R.id.pregnancy_check_details_select_remind_time);
        // Called only after both labels are found, since upDateSelectTime writes to both.
        upDateSelectTime();
        mPregnancyCheckDetailsExplainLayout = (LinearLayout) findViewById(R.id.pregnancy_check_details_explain_layout);
        initExplainLayout(prex);
    }

    /**
     * Copies status, date and reminder from the reply into prex and leaves the descriptive text
     * fields as they were, so the explanation rows are not rebuilt. RESULT_OK is set on each
     * successful change. One change is therefore enough for the list screen to reload when this
     * screen closes.
     */
    private void updatePrexInfo(PrenatalExaminationInfo prenatalExaminationInfo) {
        prex.prexStatus = prenatalExaminationInfo.prexStatus;
        prex.prexDate = prenatalExaminationInfo.prexDate;
        prex.prexRemind = prenatalExaminationInfo.prexRemind;
        setResult(RESULT_OK);
        upDateSelectTime();
    }

    /**
     * Adds one explanation row for each filled text field, in a fixed order: major, purpose, item,
     * prepare, reminder. Null or empty fields are skipped, so a check-up with only a purpose shows
     * a single row.
     */
    private void initExplainLayout(PrexInfo prex) {
        if (!TextUtils.isEmpty(prex.prexMajor)) {
            addItem(R.string.pregnancy_check_explain_major, prex.prexMajor);
        }
        if (!TextUtils.isEmpty(prex.prexPurpose)) {
            addItem(R.string.pregnancy_check_explain_purpose, prex.prexPurpose);
        }
        if (!TextUtils.isEmpty(prex.prexItem)) {
            addItem(R.string.pregnancy_check_explain_item, prex.prexItem);
        }
        if (!TextUtils.isEmpty(prex.prexPrepare)) {
            addItem(R.string.pregnancy_check_explain_prepare, prex.prexPrepare);
        }
        if (!TextUtils.isEmpty(prex.prexReminder)) {
            addItem(R.string.pregnancy_check_explain_reminder, prex.prexReminder);
        }
    }

    private void upDateSelectTime() {
        // prexDate is read as milliseconds since the epoch.
        mPregnancyCheckDetailsSelectTime.setText(format.format(new Date(prex.prexDate)));

        String[] remindOptions = getResources().getStringArray(R.array.remind_list);
        // The stored reminder is one-based while the array is zero-based. A prexRemind of 1 shows
        // the first entry of remind_list, and 3 shows the third. The value must lie between 1 and
        // the array length.
        mPregnancyCheckDetailsSelectRemindTime.setText(remindOptions[prex.prexRemind - 1]);
        // Redraws the header item so its status matches the latest copy of prex.
        pregnancyCheckItem.init(prex);
    }

    /**
     * Builds one explanation row from the provider, sets its title from a string resource and its
     * body from the text, and appends it after the rows already added.
     */
    private void addItem(int remindRes, String body) {
        PregnancyCheckExplainItem.Provider provider = new PregnancyCheckExplainItem.Provider();
        PregnancyCheckExplainItem item = provider.get(this);
        item.titile.setText(remindRes);
        item.body.setText(body);
        mPregnancyCheckDetailsExplainLayout.addView(item);
    }
}
