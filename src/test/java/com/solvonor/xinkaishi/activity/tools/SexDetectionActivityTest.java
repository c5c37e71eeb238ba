/*
 * Tests the sex detection tools. openCalculator builds the menu activity and clicks its first
 * item. It checks that the started intent targets SexDetectionActivity and builds that activity
 * from it. enter types the afp and hcg values and presses commit. Answers are read from the dialog
 * or toast left behind, using Robolectric's record of the latest of each. A third test follows the
 * menu's web entry into WebViewActivity and fetches its page from the local server.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SexDetectionActivityTest {

    /** The tools menu opens the calculator screen from its first item. */
    private static SexDetectionActivity openCalculator() {
        SexDetectionMainActivity main = Robolectric.buildActivity(SexDetectionMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SexDetectionMainActivity.class)).setup().get();
        main.findViewById(R.id.sex_detection_main_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SexDetectionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SexDetectionActivity.class, next).setup().get();
    }

    private static void enter(SexDetectionActivity a, String afp, String hcg) {
        ((EditText) a.findViewById(R.id.sex_detection_value_afp)).setText(afp);
        ((EditText) a.findViewById(R.id.sex_detection_value_hcg)).setText(hcg);
        a.findViewById(R.id.sex_detection_commit).performClick();
    }

    @Test
    public void calculatorAnswersForTheEnteredValues() {
        SexDetectionActivity a = openCalculator();
        enter(a, "0.8", "1.6");
        // getLatestDialog returns the most recently created dialog, so isShowing confirms that the
        // answer is actually on screen.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("很可能是女孩", ((TextView) d.findViewById(R.id.sex_detection_dialog_text)).getText().toString());

        // The first answer is dismissed with its OK button before the second pair of values is
        // committed, so the next read comes from the new result.
        d.findViewById(R.id.sex_detection_dialog_ok).performClick();
        enter(a, "1.3", "0.7");
        assertEquals("可能是男孩", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.sex_detection_dialog_text)).getText().toString());
    }

    @Test
    public void aMissingValueIsRefused() {
        SexDetectionActivity a = openCalculator();
        // A value of only a space counts as missing: the toast text is checked, and no dialog may
        // have been created at all.
        enter(a, "0.8", " ");
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theWebToolsOpenInTheWebView() throws Exception {
        SexDetectionMainActivity main = Robolectric.buildActivity(SexDetectionMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SexDetectionMainActivity.class)).setup().get();
        main.findViewById(R.id.sex_detection_kick_item).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("胎动测男女", web.getStringExtra("center_text"));
        // The URL must lead to the local test server's share path. Fetching it below confirms the
        // page contains the same title that was passed as center_text.
        assertTrue(web.getStringExtra("url_extra").startsWith("http://127.0.0.1:18080/share"));
        // the server answers the page
        assertTrue(com.solvonor.xinkaishi.activity.dashboard.DashboardFragmentTest.fetch(web.getStringExtra("url_extra")).contains("胎动测男女"));
    }
}
