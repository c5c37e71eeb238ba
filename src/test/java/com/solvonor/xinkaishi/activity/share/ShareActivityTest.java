/*
 * Exercises the share sheet reached from the Me tab. openShareSheet opens the main screen for a
 * phone and clicks the profile share entry. It then checks that the started intent targets
 * ShareActivity and builds that activity from it. One test follows the system share entry into a
 * chooser and inspects the text it sends; the other checks which entries are visible. Each test
 * signs in its own phone number.
 */
package com.solvonor.xinkaishi.activity.share;

import android.content.Intent;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → share the app: the share sheet, its system share and its WeChat entries. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The share sheet as the Me tab's share entry opens it (MainActivity.onShareClicked). */
    private static ShareActivity openShareSheet(String phone) throws Exception {
        MainActivity main = MeTab.openMain(phone);
        MeTab.open(main).getView().findViewById(R.id.profile_share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        StartSession.settle();
        return sheet;
    }

    @Test
    public void systemShareCarriesTheLink() throws Exception {
        ShareActivity sheet = openShareSheet("13800018002");
        sheet.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT, so the action and text are
        // read from that inner intent, not from the chooser itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("新开始：孕期育儿好帮手，推荐给你！"));
        // The text is passed as the assertion message so a failure shows the whole shared text.
        // The link must point at the local test server on port 18080.
        assertTrue(text, text.contains("http://127.0.0.1:18080/share/app"));
    }

    @Test
    public void wechatEntriesHiddenWhenWechatNotInstalled() throws Exception {
        ShareActivity sheet = openShareSheet("13800018003");
        // Robolectric's package manager has no WeChat app installed, so both WeChat rows are
        // expected GONE while the system share entry stays visible.
        assertEquals(View.GONE, sheet.findViewById(R.id.wechat).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.wechat_moments).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_other).getVisibility());
    }
}
