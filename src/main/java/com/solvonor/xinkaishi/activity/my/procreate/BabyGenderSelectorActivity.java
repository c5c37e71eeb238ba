/*
 * Asks for the baby's gender at the start of the add-baby and edit-baby flows. Each choice logs an
 * analytics event and goes through complete. When editing, it saves the gender on the current baby
 * at once and returns RESULT_OK. Otherwise it stores a new Baby holding only the gender in
 * UserDomain and opens BabyBirthdaySelectorActivity with the same origin, which reads that
 * temporary baby when adding.
 */
package com.solvonor.xinkaishi.activity.my.procreate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.util.Global;

import retrofit2.Call;
import retrofit2.Response;

public class BabyGenderSelectorActivity extends KaishiActivity {

    private TitleBar titleBar;

    private FromScreenEnum fromScreenEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solvonor.xinkaishi.R.layout.activity_baby_gender_selector);

        // Clearing the temporary baby first keeps one left from an earlier unfinished flow from
        // reaching the birthday screen.
        UserDomain.setTempBaby(null);
        fromScreenEnum = (FromScreenEnum) getIntent()
                .getSerializableExtra("extra_from_screen");
        // A missing origin is treated as editing the current baby, whereas the birthday screen
        // finishes in that case.
        if (fromScreenEnum == null) {
            fromScreenEnum = FromScreenEnum.fromSettingChangeItem;
        }
        findViews();
        initViews();
    }

    private void initViews() {
        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyGenderSelectorActivity.this.finish();
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(com.solvonor.xinkaishi.R.id.layout_header);
    }

    /**
     * Takes a View so it can act as a click handler; the gender goes with the tracked event as a
     * property.
     */
    public void onChooseBoy(View view) {
        MPHashMap genderMap = MPHashMap.buildHashMap(new MPEntry<>("Gender",
                "Boy"));
        KaishiApp.TrackerAllMixpanelEvent("Differentiate Roles: Gender", genderMap, "Differentiate Roles: Gender", genderMap);
        complete(Baby.Gender.Male);
    }

    public void onChooseGirl(View view) {
        MPHashMap genderMap = MPHashMap.buildHashMap(new MPEntry<>("Gender",
                "Girl"));
        KaishiApp.TrackerAllMixpanelEvent("Differentiate Roles: Gender", genderMap, "Differentiate Roles: Gender", genderMap);
        complete(Baby.Gender.Female);
    }

    public void complete(Baby.Gender gender) {

        // fromSettingChangeItem saves to the server now; every other origin waits until a birth
        // date is picked.
        switch (fromScreenEnum) {
            case fromSettingChangeItem:
                callUpdateBabyApi(gender, new KaishiCallback<Baby>(mCallList, this) {
                    @Override
                    protected void success(Response<Baby> response) {
                        User me = Global.getMe();
                        me.setCurrentBaby(response.body());
                        Global.setMe(me);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void dismissProgress() {
                        dismissProgressView();
                    }
                });
                break;
            default:
                Baby baby = new Baby();
                baby.setGender(gender);
                UserDomain.setTempBaby(baby);
                // The birthday screen opens without this one finishing, so going back from it
                // returns here.
                startActivity(BabyBirthdaySelectorActivity.getStartMeIntent(this, fromScreenEnum));
                break;
        }
    }

    /**
     * Sets the gender on the baby from Global.getMe().getCurrentBaby() and sends it to updateBaby
     * under the saving progress view, which the callback hides in dismissProgress.
     */
    private void callUpdateBabyApi(Baby.Gender gender, KaishiCallback<Baby> callback) {
        showProgressView(com.solvonor.xinkaishi.R.string.profile_details_saving);
        Baby baby = Global.getMe().getCurrentBaby();
        baby.setGender(gender);
        Call<Baby> call = KaishiApp.getApiService().updateBaby(baby.getId(), null, baby, true);
        call.enqueue(callback);
    }

    public static Intent getStartMeIntent(Context context, FromScreenEnum fromScreenEnum) {
        return new Intent(context, BabyGenderSelectorActivity.class)
                .putExtra("extra_from_screen", fromScreenEnum);
    }
}
