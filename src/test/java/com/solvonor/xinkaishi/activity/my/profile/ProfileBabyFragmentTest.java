/*
 * Drives the Me tab's baby screens under Robolectric and checks each change against the API
 * service, not the screen alone. Each test opens the main screen for a phone and moves between the
 * baby list fragment and its details fragment by clicks and back-stack pops. Loading and saving
 * finish after the click returns, so each step waits through StartSession. The first test creates
 * a current baby through the API, then adds, edits and deletes a second one. The second signs in a
 * pregnant user and checks which added baby becomes current.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.MainActivityTest;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Me → babies: a baby added, renamed and deleted, each kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBabyFragmentTest {

    /**
     * One day in milliseconds, 86,400,000. The 24L makes the whole product long, so 30 * DAY
     * (2,592,000,000) does not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Reads the babies back from the API service synchronously, so assertions see what was saved
     * rather than what the list shows. Callers rely on the order: index 1 is the second baby.
     */
    private static List<Baby> serverBabies() throws Exception {
        return KaishiApp.getApiService().getBabies().execute().body().getBabies();
    }

    @Test
    public void babyAddedEditedAndDeleted() throws Exception {
        final MainActivity main = MeTab.openMain("13800017003");
        // the user's first baby, as the life-stage screens leave it: born a month ago, current
        Baby first = new Baby().setName("大宝").setGender(Baby.Gender.Female)
                .setBirthDate(System.currentTimeMillis() - 30 * DAY);
        // Creates the first baby through the API rather than the UI and stores the returned baby
        // as the current one on Global's user. The list then holds exactly two babies once one is
        // added.
        Global.setMe(Global.getMe().setCurrentBaby(KaishiApp.getApiService().addBaby(null, first, true).execute().body()));

        MeTab.open(main).getView().findViewById(R.id.profile_baby).performClick();
        // Both conditions are needed: the fragment must be on top and must also have created its
        // view before findViewById can be used.
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyFragment && MeTab.current(main).getView() != null);
        final View list = MeTab.current(main).getView();
        // Waits until the profile_baby_spinner view is gone before the header's add button is
        // used.
        StartSession.waitFor(() -> list.findViewById(R.id.profile_baby_spinner).getVisibility() == View.GONE);

        // add: name, gender from the list dialog, birthday from the date dialog, save
        list.findViewById(R.id.header_right_image).performClick();
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyDetailsFragment && MeTab.current(main).getView() != null);
        View details = MeTab.current(main).getView();
        ((EditText) details.findViewById(R.id.profile_baby_name_edit)).setText("二宝");
        details.findViewById(R.id.profile_baby_gender_text).performClick();
        // Picks the first entry of the gender list dialog, passing no view and id 0. The Male
        // assertion below shows which gender that entry gives.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        details.findViewById(R.id.profile_baby_birthday_edit).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 with day 20 is May 20.
        date.updateDate(2020, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending work so the date dialog's choice reaches the details fragment before the
        // save click.
        StartSession.settle();
        details.findViewById(R.id.header_right_text).performClick();
        // Two babies on the server means the save went through. Index 1 is the one just added,
        // after the baby created through the API.
        StartSession.waitFor(() -> serverBabies().size() == 2);
        Baby added = serverBabies().get(1);
        assertEquals("二宝", added.getName());
        assertEquals(Baby.Gender.Male, added.getGender());

        // edit: back to the list, open the new baby, rename it
        main.getSupportFragmentManager().popBackStack();
        // Popping the back stack returns from details to the list, whose view is then looked up
        // afresh.
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyFragment && MeTab.current(main).getView() != null);
        final RecyclerView babies = MeTab.current(main).getView().findViewById(R.id.profile_baby_list);
        StartSession.waitFor(() -> babies.getAdapter().getItemCount() == 2);
        // Forces a measure and layout pass so the RecyclerView has bound its rows before row()
        // searches them.
        layout(babies);
        View row = row(babies, "二宝");
        row.findViewById(R.id.baby_container).performClick();
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyDetailsFragment && MeTab.current(main).getView() != null);
        details = MeTab.current(main).getView();
        ((EditText) details.findViewById(R.id.profile_baby_name_edit)).setText("小二");
        // a weight mistyped as a lone point is not saved, and the save button stays usable
        ((EditText) details.findViewById(R.id.profile_baby_weight_edit)).setText(".");
        // A save with the weight "." must leave the save button enabled. The button is read right
        // after the click, with no wait.
        details.findViewById(R.id.header_right_text).performClick();
        assertTrue(details.findViewById(R.id.header_right_text).isEnabled());
        ((EditText) details.findViewById(R.id.profile_baby_weight_edit)).setText("3.5");
        details.findViewById(R.id.header_right_text).performClick();
        StartSession.waitFor(() -> "小二".equals(serverBabies().get(1).getName()));
        // Delta 0: the stored weight must be exactly 3.5.
        assertEquals(3.5, serverBabies().get(1).getWeight(), 0);

        // delete: the row's delete button
        main.getSupportFragmentManager().popBackStack();
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyFragment && MeTab.current(main).getView() != null);
        final RecyclerView again = MeTab.current(main).getView().findViewById(R.id.profile_baby_list);
        StartSession.waitFor(() -> again.getAdapter().getItemCount() == 2);
        layout(again);
        row(again, "小二").findViewById(R.id.delete).performClick();
        // The delete button should shrink the adapter from 2 rows to 1. The server then keeps only
        // the baby created through the API.
        StartSession.waitFor(() -> again.getAdapter().getItemCount() == 1);
        assertEquals(1, serverBabies().size());
        assertEquals("大宝", serverBabies().get(0).getName());
    }

    @Test
    public void pregnantUsersNewbornBecomesCurrentButNotHerOlderChild() throws Exception {
        // a pregnant user has no current baby, as the due-date screen saves her
        MainActivityTest.pregnantUser("13800017004", 100);
        final MainActivity main = MeTab.openMain("13800017004");
        MeTab.open(main).getView().findViewById(R.id.profile_baby).performClick();
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyFragment && MeTab.current(main).getView() != null);
        // her older child, born before this pregnancy, is added but not made current
        addBaby(main, "大宝", 2020);
        // A birthday in 2020 leaves the current baby unset. The user record fetched fresh from the
        // API below still has none.
        StartSession.waitFor(() -> serverBabies().size() == 1);
        assertNull(KaishiApp.getApiService().me().execute().body().user.getCurrentBaby());

        // the newborn, born today, is
        main.getSupportFragmentManager().popBackStack();
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyFragment && MeTab.current(main).getView() != null);
        // Year 0 makes addBaby keep the date picker's default date, so this baby's birthday is
        // today.
        addBaby(main, "小宝", 0);
        // Waits on both the server list and Global's user, because the next assertion needs the
        // current baby to have been set.
        StartSession.waitFor(() -> serverBabies().size() == 2 && Global.getMe().getCurrentBaby() != null);
        assertEquals("小宝", KaishiApp.getApiService().me().execute().body().user.getCurrentBaby().getName());
    }

    /** The list's add button, then name, gender and birthday (a year's May 20, or today for 0), saved. */
    private static void addBaby(final MainActivity main, String name, int year) throws Exception {
        // Expects the baby list fragment to be on top. It clicks add, fills the details fragment
        // the same way as the first test and saves, but does not wait for the save; callers wait
        // on the server.
        MeTab.current(main).getView().findViewById(R.id.header_right_image).performClick();
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileBabyDetailsFragment && MeTab.current(main).getView() != null);
        View details = MeTab.current(main).getView();
        ((EditText) details.findViewById(R.id.profile_baby_name_edit)).setText(name);
        details.findViewById(R.id.profile_baby_gender_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        details.findViewById(R.id.profile_baby_birthday_edit).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (year != 0) date.updateDate(year, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSession.settle();
        details.findViewById(R.id.header_right_text).performClick();
    }

    /**
     * Measures and lays the list out at exactly 1080 by 1920 pixels so its rows are bound as
     * children before they are searched.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Searches only the rows currently laid out and returns the first whose baby_name text starts
     * with the name. A longer shown text still matches. If no row matches, the test fails with an
     * AssertionError.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.baby_name)).getText().toString().startsWith(name)) return child;
        }
        throw new AssertionError("no row for " + name);
    }
}
