/*
 * Walks the baby health check from its action-item intent: the entry screen finishes and starts
 * either the questions or, once today is answered, the result screen. Helpers lay out lists at a
 * large fixed size to find rows by text, drag the weight ruler with synthetic touch events and
 * read today's saved record straight from the server's store. Tests check the saved weight and
 * score, a decimal-comma locale, sharing the score, refusal of an empty save and the monthly
 * statistics. setUp signs in a new phone number for each test so no saved check leaks between
 * tests.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.thread.newpost.NewThreadActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthyCheckActivityTest {

    /**
     * Class-wide counter, so successive tests in one run sign in as 13915001000, 13915001001 and
     * so on.
     */
    private static int phones;
    /**
     * The signed-in user, whose id forms the key of today's stored record.
     */
    private User me;

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        me = StartSession.signIn("1391500" + (1000 + phones++));
    }

    /** The intent the app builds for a baby health check action item (dashboard shortcut, push). */
    private static Intent babyCheck() {
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.BabyHealthyCheck);
        return KaishiApp.getActionMapping(item);
    }

    /** Opens the health check and follows it to the screen it starts. */
    private static Intent enterCheck() throws Exception {
        // The entry activity only routes: it finishes after starting the next screen, and that
        // recorded intent is returned.
        final HealthyCheckActivity entry = Robolectric.buildActivity(HealthyCheckActivity.class, babyCheck()).setup().get();
        StartSession.waitFor(() -> entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // Fails fast when the recorded intent targets another screen than the one the test
        // expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView list, String text) {
        // A 20000-pixel-tall layout makes the RecyclerView bind every row at once, so rows far
        // down the list exist as children; throws AssertionError when no row shows the text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) return child;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View v, String text) {
        // Matches only whole, exact text, searching the view and then its descendants depth-first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void drag(View view, float fromX, float toX) {
        // Down, move and up at the view's vertical middle, 500 ms and 1500 ms after the down; the
        // first time argument of obtain is the gesture's down time, shared by all three events.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private JsonObject today() {
        // Key is the user id, the literal 2 and today's date as eight digits, formatted with
        // Locale.US so digits stay ASCII even while a test has changed the default locale; the
        // refusal test expects null when nothing was saved.
        String key = me.getId() + "|2|" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        synchronized (StartSession.server().store()) {
            return StartSession.server().store().kind("healthyCheck").get(key);
        }
    }

    /** Answers today's baby check: weight with the ruler, "sleeps well" yes; returns the weight shown. */
    private String answerToday(final QuestionsActivity questions) throws Exception {
        // One drag of 100 pixels; only its single weight is returned.
        return answerToday(questions, 100).get(0);
    }

    /** The same, setting the weight once for each drag (its length in pixels); returns each weight shown. */
    private List<String> answerToday(final QuestionsActivity questions, int... drags) throws Exception {
        final RecyclerView list = questions.findViewById(R.id.question_list);
        // The questions load after setup, so answering waits until more than five rows are in the
        // adapter.
        StartSession.waitFor(() -> list.getAdapter().getItemCount() > 5);
        List<String> weights = new ArrayList<>();
        for (int drag : drags) {
            row(list, "记录宝宝体重").findViewById(R.id.question_input).performClick();
            StartSession.settle();
            View ruler = questions.findViewById(R.id.ruler_view);
            // Drags left from x = 600 by the given length, for example 600 → 500 for 100 pixels,
            // which moves the ruler off its starting weight.
            drag(ruler, 600, 600 - drag);
            // The weight is read before done is clicked, since done closes the ruler.
            weights.add(((TextView) questions.findViewById(R.id.ruler_text)).getText().toString());
            questions.findViewById(R.id.ruler_done).performClick();
            StartSession.settle();
        }
        row(list, "宝宝今天睡得好吗").findViewById(R.id.question_choose_yes).performClick();
        questions.findViewById(R.id.save).performClick();
        // Saving finishes the questions screen once the server has accepted the answers.
        StartSession.waitFor(() -> questions.isFinishing());
        return weights;
    }

    @Test
    public void todaysQuestionsAnsweredWithTheRulerAreSavedAndTheResultShown() throws Exception {
        QuestionsActivity questions = follow(QuestionsActivity.class, enterCheck());
        String weight = answerToday(questions);

        JsonObject saved = today();
        String kept = null;
        for (JsonElement d : saved.getAsJsonArray("details")) {
            // The detail with quesQuestionnaireId 211 is the one whose answer the test compares
            // with the ruler's weight.
            if (d.getAsJsonObject().get("quesQuestionnaireId").getAsLong() == 211) {
                kept = d.getAsJsonObject().get("answer").getAsString();
            }
        }
        assertTrue(!"3.0".equals(weight) && !"3".equals(weight)); // moved off the ruler's start
        // Both sides are compared as floats, so "3.5" and "3.50" count as equal.
        assertEquals(Float.valueOf(weight), Float.valueOf(kept));
        assertEquals(35, saved.get("totalScore").getAsInt());

        ResultActivity result = follow(ResultActivity.class, shadowOf(questions).getNextStartedActivity());
        assertEquals("35", ((TextView) result.findViewById(R.id.today_score).findViewById(R.id.score)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.edit_today_health_check).getVisibility());
    }

    @Test
    public void aWeightChangedWithTheRulerIsSavedAsChangedAlsoWithADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma; the old default is restored in finally so
        // later tests see the usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // the ruler opens again at the weight set first, 3,x in this locale
            List<String> weights = answerToday(follow(QuestionsActivity.class, enterCheck()), 50, 100);
            // The ruler must show a dot even while the default locale would format with a comma.
            assertTrue(weights.get(0).contains("."));
            assertNotEquals(weights.get(0), weights.get(1));
            String kept = null;
            for (JsonElement d : today().getAsJsonArray("details")) {
                if (d.getAsJsonObject().get("quesQuestionnaireId").getAsLong() == 211) {
                    // A second weight detail would trip this, so changing the weight must replace
                    // the answer rather than add one.
                    assertNull(kept);
                    kept = d.getAsJsonObject().get("answer").getAsString();
                }
            }
            assertEquals(Float.valueOf(weights.get(1)), Float.valueOf(kept));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void secondEntryGoesStraightToTheResult() throws Exception {
        answerToday(follow(QuestionsActivity.class, enterCheck()));

        // With today's record present, entering again lands on the result screen directly.
        ResultActivity result = follow(ResultActivity.class, enterCheck());
        assertEquals("35", ((TextView) result.findViewById(R.id.today_score).findViewById(R.id.score)).getText().toString());

        // sharing the result opens a new post that holds the score
        result.findViewById(R.id.header_right_section).performClick();
        NewThreadActivity post = follow(NewThreadActivity.class, shadowOf(result).getNextStartedActivity());
        StartSession.settle();
        assertEquals("分享宝宝的健康自测：35分",
                ((TextView) post.findViewById(R.id.new_thread_content_edit)).getText().toString());
    }

    @Test
    public void savingWithNoAnswerIsRefused() throws Exception {
        final QuestionsActivity questions = follow(QuestionsActivity.class, enterCheck());
        final RecyclerView list = questions.findViewById(R.id.question_list);
        StartSession.waitFor(() -> list.getAdapter().getItemCount() > 5);
        questions.findViewById(R.id.save).performClick();
        // With no answer given, save shows a warning toast and stores nothing, so today() returns
        // null.
        StartSession.settle();

        assertEquals(questions.getString(R.string.healthy_check_save_warning), ShadowToast.getTextOfLatestToast());
        assertNull(today());
    }

    @Test
    public void categoryStatisticsShowTheMonthsAnswers() throws Exception {
        answerToday(follow(QuestionsActivity.class, enterCheck()));
        ResultActivity result = follow(ResultActivity.class, enterCheck());
        result.findViewById(R.id.analysis_button).performClick();

        final StatisticActivity stats = follow(StatisticActivity.class, shadowOf(result).getNextStartedActivity());
        final RecyclerView list = stats.findViewById(R.id.content);
        // Statistics list four categories once loaded.
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 4);
        View sleep = row(list, "吃奶睡眠");
        // The label is formatted with a count of 1, the single answer given this month.
        assertEquals(stats.getString(R.string.healthy_check_label, 1),
                ((TextView) sleep.findViewById(R.id.content_label)).getText().toString());
        sleep.performClick();

        final StatisticDetailActivity detail = follow(StatisticDetailActivity.class, shadowOf(stats).getNextStartedActivity());
        final RecyclerView days = detail.findViewById(R.id.content);
        // The detail lists one day, today, whose row reports good sleep.
        StartSession.waitFor(() -> days.getAdapter().getItemCount() == 1);
        assertTrue(hasText(row(days, "睡眠：好"), "睡眠：好"));
    }
}
