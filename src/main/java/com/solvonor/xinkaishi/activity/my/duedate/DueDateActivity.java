/*
 * Hosts a tab pager of due-date fragments and receives the date they produce through the listener
 * interfaces it implements. fromScreenEnum comes from the launching intent, falls back to
 * fromSettingChangeItem, and is read by the calculator fragment. Leaving by back or the title
 * arrow finishes with RESULT_CANCELED. onDueDateUpdated saves the date to the server and finishes
 * with RESULT_OK only after the refreshed user arrives.
 */
package com.solvonor.xinkaishi.activity.my.duedate;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.my.procreate.FromScreenEnum;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import retrofit2.Call;
import retrofit2.Response;

public class DueDateActivity extends KaishiActivity implements DueDateFragment.OnFragmentInteractionListener, DueDateCalculatorFragment.OnFragmentInteractionListener {

    public static final int FROM_INIT = 0;
    public static final int FROM_MODIFY = 1;
    public static final String KEY_FROM = "key_form";

    private TitleBar mTitleBar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private DueDatePagerAdapter mAdapter;
    /**
     * Public so that DueDateCalculatorFragment can read it through a cast of its host activity.
     */
    public FromScreenEnum fromScreenEnum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView so the value is set before any fragment asks for it.
        fromScreenEnum = (FromScreenEnum) getIntent().getSerializableExtra("extra_from_screen");
        if(fromScreenEnum == null)fromScreenEnum = FromScreenEnum.fromSettingChangeItem;
        setContentView(R.layout.activity_due_date);

        findViews();
        initViews();
    }

    private void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mTitleBar = (TitleBar) findViewById(R.id.layout_header);
    }

    private void initViews() {
        mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });

        mAdapter = new DueDatePagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);
        // The tabs take their titles from the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);

        // Applies the bundled font asset to the tab labels.
        Util.changeTabFont(mTabLayout, "fonts/SYFZLTKHJW.TTF");
    }

    @Override
    public void onBackPressed() {
        // System back and the title bar's left arrow both go through onComplete, so both cancel.
        onComplete();
    }

    private void onComplete() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Order matters: edit a copy of the cached user, send updateProfile, then on success refetch me
     * and only then finish with RESULT_OK. The cached user changes only through Global.setMe.
     */
    @Override
    public void onDueDateUpdated(long dueDateTimestamp) {
        showProgressView(R.string.loading);
        // Serializing to JSON and parsing it back gives a separate object graph, so the edits
        // below leave Global's user untouched until the server replies.
        final User user = new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class);
        user.getUserInfo().setDueDate(dueDateTimestamp);
        // An image url equal to "img/url", ignoring case, is sent as null rather than as a url.
        if ("img/url".equalsIgnoreCase(user.getUserInfo().getImgUrl())) {
            user.getUserInfo().setImgUrl(null);
        }
        // The profile is sent with no current baby, pregnant status and the other flag set to 0.
        user.setCurrentBaby(null);
        user.procreateStatus = ProcreateStatus.pregnant;
        user.isAllianzUser = 0;
        Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
        KaishiCallback<User> callback = new KaishiCallback<User>(mCallList, this) {
            @Override
            protected void success(Response<User> response) {
                // Caches the updated user first, then fetches the full user details.
                Global.setMe(response.body());

                Call<UserDetails> call = KaishiApp.getApiService().me();
                call.enqueue(new KaishiCallback<UserDetails>(DueDateActivity.this.mCallList, DueDateActivity.this, true) {
                    @Override
                    protected void success(Response<UserDetails> response) {
                        Global.setMe(response.body());
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void dismissProgress() {

                    }
                });
            }

            @Override
            protected void dismissProgress() {
                // Hides the progress view that onDueDateUpdated showed.
                dismissProgressView();
            }
        };
        // Error responses and failures show the same message.
        callback.setErrorStrId(R.string.error_saving_due_date);
        callback.setFailureStrId(R.string.error_saving_due_date);
        updateProfileCall.enqueue(callback);
    }
}
