/*
 * Checks Alarms.calculateAlarm against an independent reference, expected, for several day masks
 * and for times at, just after and half a day from now. Also checks the alternate-Saturday logic
 * of Alarm.DaysOfWeek on a fixed Saturday and the weeks after it. The last test writes raw rows
 * through insert and checks the list order, the next-alert choice, snooze records and deletes in
 * the provider.
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules under the alarm jobs: the next time of an alarm, and the provider's selections the code uses. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** The first hour:minute after this minute on a day of the mask (bit 0 Monday .. bit 6 Sunday; 0 any day). */
    private static long expected(int hour, int minute, int days) {
        Calendar c = Calendar.getInstance();
        // thisMinute is now truncated to the minute; the loop treats a time equal to it as already
        // passed.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long thisMinute = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        while (c.getTimeInMillis() <= thisMinute
                || days != 0 && (days & 1 << (c.get(Calendar.DAY_OF_WEEK) + 5) % 7) == 0) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    private static long next(int hour, int minute, int days) {
        return Alarms.calculateAlarm(hour, minute, new Alarm.DaysOfWeek(days)).getTimeInMillis();
    }

    @Test
    public void nextAlarmIsTheFirstComingTimeOnARepeatDay() {
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);
        // An alarm at the current minute counts as passed and moves to tomorrow. At minute 59, (m
        // + 1) % 60 wraps to minute 0 of the same hour, which has also passed.
        assertEquals(expected(h, m, 0), next(h, m, 0));
        assertEquals(expected(h, (m + 1) % 60, 0), next(h, (m + 1) % 60, 0));
        // The masks are Monday to Friday (31), Monday to Saturday (63), Sunday only (64), every
        // day (0x7f), and Monday plus Thursday (1 | 1 << 3).
        for (int days : new int[] {31, 63, 64, 0x7f, 1 | 1 << 3}) {
            assertEquals("days " + days, expected(h, m, days), next(h, m, days));
            assertEquals("days " + days, expected((h + 12) % 24, m, days), next((h + 12) % 24, m, days));
        }
    }

    @Test
    public void alternateSaturdaysAreWorkedEveryOtherWeek() {
        // The calendar is a Saturday at 07:00.
        Calendar saturday = new GregorianCalendar(2024, Calendar.JUNE, 1, 7, 0);
        // Mask 128 is bit 7, above the seven day bits; setStaggerHolidays then marks this Saturday
        // as in a big week (true) or a small week (false).
        Alarm.DaysOfWeek bigWeek = new Alarm.DaysOfWeek(128);
        bigWeek.setStaggerHolidays(saturday.getTimeInMillis(), true);
        Alarm.DaysOfWeek smallWeek = new Alarm.DaysOfWeek(128);
        smallWeek.setStaggerHolidays(saturday.getTimeInMillis(), false);

        // On this Saturday the big week gives 2 and the small week 0. The coded array shows Monday
        // to Friday true and the weekend false for the big week.
        assertEquals(2, bigWeek.getNextAlarm(saturday));
        assertEquals(0, smallWeek.getNextAlarm(saturday));
        assertEquals("[true, true, true, true, true, false, false]",
                Arrays.toString(bigWeek.getCodedArray(saturday.getTimeInMillis())));
        // A week later the results swap, so the Saturday alternates every other week.
        saturday.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(0, bigWeek.getNextAlarm(saturday));
        assertEquals(2, smallWeek.getNextAlarm(saturday));
        saturday.add(Calendar.DAY_OF_YEAR, 1);
        // From the following Sunday the result is 1, and from the Wednesday after it 0.
        assertEquals(1, bigWeek.getNextAlarm(saturday));
        saturday.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals(0, bigWeek.getNextAlarm(saturday));
    }

    /**
     * Writes a row with raw column names, alarmtime included, and returns the id from the new
     * row's URI.
     */
    private int insert(int hour, int minute, int days, boolean enabled, long alarmTime) {
        ContentValues v = new ContentValues();
        v.put("hour", hour);
        v.put("minutes", minute);
        v.put("daysofweek", days);
        v.put("enabled", enabled ? 1 : 0);
        v.put("alarmtime", alarmTime);
        return Integer.parseInt(resolver.insert(Alarm.Columns.CONTENT_URI, v).getLastPathSegment());
    }

    @Test
    public void providerServesTheSelectionsOfTheListTheNextAlertAndTheSnoozes() {
        int late = insert(9, 0, 127, true, 0);
        int offEarly = insert(6, 0, 127, false, 0);
        int onEarly = insert(6, 0, 127, true, 0);
        // A one-time alarm whose stored alarmtime is an hour in the past.
        int passed = insert(5, 0, 0, true, System.currentTimeMillis() - 3600000);

        Cursor list = Alarms.getAlarmsEnableOrderCursor(resolver);
        StringBuilder order = new StringBuilder();
        while (list.moveToNext()) {
            order.append(list.getInt(0)).append(' ');
        }
        list.close();
        // The order puts the passed alarm first, then 6:00 enabled before 6:00 disabled, then
        // 9:00.
        assertEquals(passed + " " + onEarly + " " + offEarly + " " + late + " ", order.toString());

        // The next alert is the enabled 6:00 alarm. Choosing it also leaves the past one-time
        // alarm disabled.
        assertEquals(onEarly, Alarms.calculateNextAlert(app).id);
        assertFalse(Alarms.getAlarm(resolver, passed).enabled);
        // An id with no row gives null rather than an alarm.
        assertNull(Alarms.getAlarm(resolver, 99));

        Alarms.saveSnoozeAlert(app, late, System.currentTimeMillis() + 60000, 1);
        // A second save for the same alarm replaces the first, so the count read back is 3.
        Alarms.saveSnoozeAlert(app, late, System.currentTimeMillis() + 120000, 3);
        assertEquals(3, Alarms.getSnoozeTimes(app, Alarms.getAlarm(resolver, late)));
        // disableSnoozeAlert returns 1 here, and afterwards the count reads 0.
        assertEquals(1, Alarms.disableSnoozeAlert(app, late));
        assertEquals(0, Alarms.getSnoozeTimes(app, Alarms.getAlarm(resolver, late)));

        assertEquals(1, resolver.delete(Alarm.Columns.CONTENT_URI, "_id=" + offEarly, null));
        Alarms.deleteAlarm(app, late);
        // Of the four rows, the direct delete and deleteAlarm remove two, leaving onEarly and
        // passed.
        assertNull(Alarms.getAlarm(resolver, late));
        Cursor left = Alarms.getAlarmsCursor(resolver);
        assertEquals(2, left.getCount());
        left.close();
    }
}
