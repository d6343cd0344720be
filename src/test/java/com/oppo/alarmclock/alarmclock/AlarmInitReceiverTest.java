package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.oppo.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job: restore after boot or a time change. Rules: how late an alarm may still ring. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.alarmclock.alarmclock")
public class AlarmInitReceiverTest {
    /** The phone is off from before the alarm until minutesLate after it, then boots. */
    private static void boot(RingRun run, long time, int minutesLate) {
        ShadowAlarmManager.reset();
        SystemClock.setCurrentTimeMillis(time + minutesLate * 60000L);
        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        RingRun.idle(0);
    }

    @Test
    public void bootRingsAlarmMissedByUnderFourMinutesRepostsSnoozeAndArmsNext() throws Exception {
        RingRun run = new RingRun();
        Alarm missed = run.add(2, 0, "Missed");
        Alarm snoozed = run.add(30, 0x7f, "Snoozed");
        run.snoozed(snoozed, missed.time + 10 * 60000L, 1, 0);
        boot(run, missed.time, 3);
        RingRun.waitFor(() -> run.notification(snoozed) != null);
        assertEquals("Snoozed (snoozed)", shadowOf(run.notification(snoozed)).getContentTitle().toString());
        AlarmAlertFullScreen screen = run.start(true);
        assertEquals("Missed", ((TextView) screen.findViewById(R.id.alarm_clock_name)).getText().toString());
        assertEquals(missed.time + 10 * 60000L + 2000, run.next().getTriggerAtMs());
    }

    @Test
    public void timeChangeArmsTheNextAlarmAgain() throws Exception {
        RingRun run = new RingRun();
        Alarm daily = run.add(30, 0x7f, "Daily");
        SystemClock.setCurrentTimeMillis(RingRun.now() + 3600000L);
        run.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        RingRun.idle(0);
        assertEquals(1, shadowOf(run.am).getScheduledAlarms().size());
        assertEquals(Alarms.calculateAlarm(daily.hour, daily.minutes, daily.daysOfWeek).getTimeInMillis() + 2000,
                run.next().getTriggerAtMs());
    }

    /** Rules: on boot an alarm missed by four minutes or more and a snooze missed by a minute or more are
     *  not rung (the one-time alarm is turned off); an alarm delivered over ten minutes late is dropped. */
    @Test
    public void alarmsTooLateDoNotRing() throws Exception {
        RingRun run = new RingRun();
        Alarm missed = run.add(2, 0, "Missed");
        Alarm daily = run.add(30, 0x7f, "Daily");
        run.snoozed(daily, missed.time + 60000L, 1, 0);
        boot(run, missed.time, 4);
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertFalse(run.get(missed).enabled);
        assertEquals(Alarms.calculateAlarm(daily.hour, daily.minutes, daily.daysOfWeek).getTimeInMillis() + 2000,
                run.next().getTriggerAtMs());

        Alarm late = run.add(2, 0, "Late");
        ShadowAlarmManager.ScheduledAlarm armed = shadowOf(run.am).getNextScheduledAlarm();
        SystemClock.setCurrentTimeMillis(late.time + 10 * 60000L + 1000);
        armed.operation.send();
        RingRun.idle(0);
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertFalse(run.get(late).enabled);
    }
}
