/*
 * Checks the due-date screen against the in-process server. The calculator page derives a due date
 * from a cycle length and the last period and saves it. A save that cannot reach the server must
 * leave the cached user as it was. Both tests sign in, cache the server's user through
 * Global.setMe and open DueDateActivity. They then pick the right fragment's view from the support
 * fragments and drive its pickers.
 */
package com.solvonor.xinkaishi.activity.my.duedate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DueDateActivityTest {

    @Test
    public void dueDateComputedFromLastPeriodAndCycleIsSaved() throws Exception {
        StartSession.server();
        final String userId = StartSession.signIn("13800001151").getId();
        // Caches the profile that the screen reads and that the asserts below compare against.
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        // Me → Details → due day
        final DueDateActivity a = Robolectric.buildActivity(DueDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DueDateActivity.class)).setup().get();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Lets the pager create the calculator page before the fragments are searched.
        ShadowLooper.idleMainLooper();
        View calculator = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DueDateCalculatorFragment) calculator = f.getView();
        }

        NumberPicker cycle = (NumberPicker) calculator.findViewById(R.id.menstruation_cycle_picker);
        cycle.setValue(30);
        // NumberPicker.setValue does not notify its listener, so the private listener field is
        // read and called by hand with the change from 28 to 30.
        NumberPicker.OnValueChangeListener l = ReflectionHelpers.getField(cycle, "mOnValueChangeListener");
        l.onValueChange(cycle, 28, 30);
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.add(Calendar.DAY_OF_MONTH, -40);
        ((DatePicker) calculator.findViewById(R.id.latest_menstruation_picker)).updateDate(lastPeriod.get(Calendar.YEAR),
                lastPeriod.get(Calendar.MONTH), lastPeriod.get(Calendar.DAY_OF_MONTH));

        // due date = last period + cycle + 252 days = 242 days from today
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 242);
        // Calendar months start at 0, hence the +1 in the expected year年month月day日 text.
        assertEquals(due.get(Calendar.YEAR) + "年" + (due.get(Calendar.MONTH) + 1) + "月" + due.get(Calendar.DAY_OF_MONTH) + "日",
                ((TextView) calculator.findViewById(R.id.due_date)).getText().toString());

        calculator.findViewById(R.id.start_exam_button).performClick();
        // The activity finishes only after the save, so the result code and the stored user are
        // read after that.
        StartSession.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject user = StartSession.server().user(userId);
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(user.getAsJsonObject("info").get("dueDate").getAsLong());
        // Only the day of the year is compared, because the stored value is a timestamp whose time
        // of day can differ from now.
        assertEquals(due.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        // the profile read back: pregnant, in week 5
        assertEquals(ProcreateStatus.pregnant, Global.getMe().procreateStatus);
        assertEquals(5, Global.getUserWrapper().pregnancyWeeks);
    }

    @Test
    public void aDueDateTheServerNeverGetsLeavesTheCachedUserAsItWas() throws Exception {
        StartSession.server();
        StartSession.signIn("13800001152");
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        final long oldDueDate = Global.getMe().getUserInfo().getDueDate();
        final ProcreateStatus oldStatus = Global.getMe().procreateStatus;
        final DueDateActivity a = Robolectric.buildActivity(DueDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DueDateActivity.class)).setup().get();
        View picker = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The first page's fragment holds the plain due-date picker, so no page change is
            // needed.
            if (f instanceof DueDateFragment) picker = f.getView();
        }
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 100);
        ((DatePicker) picker.findViewById(R.id.due_date_picker)).updateDate(due.get(Calendar.YEAR),
                due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));

        // the save does not reach the server
        StartSession.server().stop();
        try {
            picker.findViewById(R.id.start_exam_button).performClick();
            StartSession.waitFor(() -> a.getString(R.string.error_saving_due_date).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StartSession.server();
        }
        // After the failed save the screen stays open, and the cached due date and status keep
        // their old values.
        assertFalse(a.isFinishing());
        assertEquals(oldDueDate, Global.getMe().getUserInfo().getDueDate());
        assertEquals(oldStatus, Global.getMe().procreateStatus);
    }
}
