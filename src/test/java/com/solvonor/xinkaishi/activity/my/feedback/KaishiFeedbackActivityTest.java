/*
 * Opens the feedback screen from the Me tab for a signed-in phone and checks two outcomes. A
 * filled message, sent with the header's right button, must appear once in the server's feedback
 * store for the signed-in user. An empty message must show the on-screen error text and leave no
 * feedback from that user in the store. mine() performs the store lookup that both tests rely on.
 */
package com.solvonor.xinkaishi.activity.my.feedback;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → feedback: a message sent to the server; an empty one refused on the screen. */
@RunWith(RobolectricTestRunner.class)
public class KaishiFeedbackActivityTest {

    private static List<JsonObject> mine() {
        List<JsonObject> out = new ArrayList<>();
        // Holds the store's monitor while walking its feedback list, so the read does not
        // interleave with writes that lock the same store.
        synchronized (StartSession.server().store()) {
            for (JsonObject f : StartSession.server().store().feedback) {
                // Only entries whose userId is the signed-in user's id count, so each test sees
                // only the feedback from its own phone.
                if (Global.getMe().getId().equals(f.get("userId").getAsString())) out.add(f);
            }
        }
        return out;
    }

    private static KaishiFeedbackActivity openFeedback(String phone) throws Exception {
        MainActivity main = MeTab.openMain(phone);
        MeTab.open(main).getView().findViewById(R.id.profile_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KaishiFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KaishiFeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackSent() throws Exception {
        KaishiFeedbackActivity feedback = openFeedback("13800017007");
        // The phone field must come prefilled with the signed-in phone, before anything is typed.
        assertEquals("13800017007", ((EditText) feedback.findViewById(R.id.phone_num)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加宝宝辅食的食谱");
        feedback.findViewById(R.id.header_right_section).performClick();
        // The test waits for exactly one entry, and only then checks that its JSON text holds the
        // typed message.
        StartSession.waitFor(() -> mine().size() == 1);
        assertTrue(mine().get(0).toString().contains("希望增加宝宝辅食的食谱"));
    }

    @Test
    public void emptyFeedbackRefused() throws Exception {
        KaishiFeedbackActivity feedback = openFeedback("13800017008");
        feedback.findViewById(R.id.header_right_section).performClick();
        // Settling lets any request the tap started run out, so the zero count below means none
        // reached the server.
        StartSession.settle();
        TextView error = feedback.findViewById(R.id.feedback_err);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("反馈内容太短了", error.getText().toString());
        // No stored entry shows the refusal happened on the screen alone.
        assertEquals(0, mine().size());
    }
}
