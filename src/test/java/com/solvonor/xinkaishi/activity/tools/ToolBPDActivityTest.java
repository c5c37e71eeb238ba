/*
 * Checks the B-scan reference tool for a user at week 20. The activity fills
 * this_week_result_container with ProfileMenuItem rows that pair a measurement name with its
 * range, and range looks a value up by row label. The week row starts NumberPickerActivity for a
 * result. The test builds that picker from the started intent, picks week 30 and submits. It then
 * hands the picker's result code and intent back through receiveResult, after which the rows must
 * show week 30's values.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.my.main.views.ProfileMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolBPDActivityTest {

    @Test
    public void showsTheBScanValuesOfTheUsersWeekAndOfAPickedWeek() throws Exception {
        ToolsTestUser.pregnantAtWeek("13800001131", 20);
        final ToolBPDActivity a = Robolectric.buildActivity(ToolBPDActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolBPDActivity.class)).setup().get();
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.this_week_result_container);
        // The rows are filled after setup, so the test waits for at least one before reading them.
        StartSession.waitFor(() -> rows.getChildCount() > 0);

        ProfileMenuItem week = (ProfileMenuItem) a.findViewById(R.id.pregnancy_week);
        assertEquals("孕20", week.getRightLabel().getText().toString());
        assertEquals("4.88±0.58cm", range(rows, "双顶径(BPD)"));
        assertEquals("3.35±0.47cm", range(rows, "股骨长(FL)"));
        // early-pregnancy values are offered as links of other weeks
        ViewGroup others = (ViewGroup) a.findViewById(R.id.other_week_result_container);
        // For week 20, exactly two links to other weeks are expected.
        assertEquals(2, others.getChildCount());

        // the week row opens the picker; week 30 is chosen
        week.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        NumberPickerActivity picker = Robolectric.buildActivity(NumberPickerActivity.class, pick.intent).setup().get();
        NumberPicker np = (NumberPicker) picker.findViewById(R.id.number_picker);
        assertEquals(20, np.getValue());
        np.setValue(30);
        // NumberPicker.setValue does not notify its listener. The listener is therefore read from
        // the picker's private field and called by hand with old value 20 and new value 30, as a
        // user scroll would.
        NumberPicker.OnValueChangeListener l = ReflectionHelpers.getField(np, "mOnValueChangeListener");
        l.onValueChange(np, 20, 30);
        picker.findViewById(R.id.number_picker_submit).performClick();
        // Robolectric does not route the result back by itself, so receiveResult delivers the
        // picker's code and data to the starting activity.
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        StartSession.waitFor(() -> "7.83±0.62cm".equals(range(rows, "双顶径(BPD)")));
        assertEquals("孕30", week.getRightLabel().getText().toString());
    }

    private static String range(LinearLayout rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ProfileMenuItem item = (ProfileMenuItem) rows.getChildAt(i);
            if (name.equals(item.getLabel().getText().toString())) return item.getRightLabel().getText().toString();
        }
        // Returns null when no row has that label, so a waited equals check against it simply
        // stays false.
        return null;
    }
}
