/*
 * Tests HeartRateDataOperator under Robolectric with the app's real resources. Readings are
 * inserted for two accounts and two types, and a repeat of the same account and time is refused.
 * Reads are then checked for filtering by account, type and day and for ordering by time, followed
 * by deletion for one account.
 */
package com.ixdevia.desaypatterns.patterns;

import android.content.Context;

import com.solvonor.xinkaishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The band's heart-rate store: a day's readings kept per account and type, duplicates refused. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateDataOperatorTest {

    /**
     * Every time falls on one fixed day with seconds and milliseconds zeroed, so two calls with
     * the same hour and minute give equal Dates, which the duplicate check relies on.
     */
    private static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 3, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * The same Date is passed for both DataTime arguments.
     */
    private static DataHeartRate reading(String account, Date time, int type, int rate) {
        return new DataHeartRate(account, new DataTime(time, time), type, rate, false);
    }

    @Test
    public void storesTheDaysReadingsAndReadsThemBackInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // Fails early if the app's resources are not loaded under Robolectric.
        assertEquals("新开始", context.getString(R.string.app_name));
        HeartRateDataOperator store = new HeartRateDataOperator(context);

        assertTrue(store.insertHeartRate(reading("u1", at(9, 30), DataHeartRate.HEART_RATE_TYPE_AUTO, 88)));
        assertTrue(store.insertHeartRate(reading("u1", at(8, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, 72)));
        assertTrue(store.insertHeartRate(reading("u1", at(10, 0), DataHeartRate.HEART_RATE_TYPE_USER, 95)));
        assertTrue(store.insertHeartRate(reading("u2", at(8, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, 60)));
        // same account and time: refused, whatever the value
        assertFalse(store.insertHeartRate(reading("u1", at(8, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, 99)));

        // Although 9:30 was inserted first, the 8:00 reading (72) comes back before the 9:30 one
        // (88). The 10:00 reading is left out by its type and u2 by its account.
        List<DataHeartRate> auto = store.getHeartRate("u1", at(12, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, false);
        assertEquals(2, auto.size());
        assertEquals(72, auto.get(0).getHeartRateValue());
        assertEquals(88, auto.get(1).getHeartRateValue());
        // Of u1's automatic readings that day, 9:30 is the latest, so 88 is returned.
        assertEquals(88, store.getLastHeartRate("u1", at(12, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, true).getHeartRateValue());

        Calendar nextDay = Calendar.getInstance();
        nextDay.setTime(at(8, 0));
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        // The following day has no readings, so null is returned rather than an earlier day's
        // value.
        assertNull(store.getLastHeartRate("u1", nextDay.getTime(), DataHeartRate.HEART_RATE_TYPE_AUTO, true));

        // u1 has two automatic readings and one user reading; the refused duplicate was never
        // stored, so 3 rows are deleted.
        assertEquals(3, store.deleteUserHeartRate("u1"));
        assertTrue(store.getHeartRate("u1", at(12, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, false).isEmpty());
        // Deleting u1's readings leaves u2's single reading in place.
        assertEquals(1, store.getHeartRate("u2", at(12, 0), DataHeartRate.HEART_RATE_TYPE_AUTO, false).size());
    }
}
