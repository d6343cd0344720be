package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.TextView;

import com.oppo.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs: snooze or dismiss the ringing alarm; the snooze notification. Rules: the snooze limits. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.alarmclock.alarmclock")
public class SnoozeTest {
    @Test
    public void touchClockSnoozesFiveTimesThenDismissTurnsTheAlarmOff() throws Exception {
        RingRun run = new RingRun();
        Alarm alarm = run.add(2, 0, "Wake up");
        for (int i = 1; i <= 5; i++) {
            final int times = i;
            run.ring();
            run.touch();
            run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == times);
            assertNull("screen closed", run.screen);
            assertNull("ring stopped", run.klaxon);
            assertEquals(alarm.time + i * 5 * 60000L + 2000, run.next().getTriggerAtMs());
            assertEquals("Wake up (snoozed)", shadowOf(run.notification(alarm)).getContentTitle().toString());
        }
        AlarmAlertFullScreen screen = run.ring();
        assertEquals("No snooze", ((TextView) screen.findViewById(R.id.reAlertNotice)).getText().toString());
        screen.findViewById(R.id.dismiss).performClick();
        run.settle(() -> true);
        assertNull(run.screen);
        assertNull(run.klaxon);
        assertFalse(run.get(alarm).enabled);
        assertNull(run.next());
        assertNull(run.notification(alarm));
    }

    @Test
    public void tappingOrSweepingTheSnoozeNotificationCancelsTheSnooze() throws Exception {
        RingRun run = new RingRun();
        Alarm alarm = run.add(2, 0, "Wake up");
        run.ring();
        run.touch();
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 1);
        Notification n = run.notification(alarm);
        assertSame(n.contentIntent, n.deleteIntent);
        n.contentIntent.send();
        RingRun.idle(0);
        assertEquals(0, Alarms.getSnoozeTimes(run.app, alarm));
        assertNull(run.notification(alarm));
        assertNull(run.next());
        assertFalse(run.get(alarm).enabled);
    }

    /** Rules: the press dismisses once five snoozes are used, with snooze off, and for an alarm deleted after use. */
    @Test
    public void pressDismissesWhenNoSnoozeIsLeftOrAllowed() throws Exception {
        RingRun run = new RingRun();
        Alarm used = run.add(2, 0, "Used");
        run.ring();
        run.snoozed(used, RingRun.now(), 5, 1);
        run.touch();
        run.settle(() -> true);
        assertNull(run.screen);
        assertFalse(run.get(used).enabled);
        assertEquals(0, Alarms.getSnoozeTimes(run.app, used));

        Alarm once = run.alarm(2, 0x7f, "Once");
        once.deleteAfterUse = 1;
        once = run.add(once);
        run.ring();
        run.touch();
        run.settle(() -> true);
        assertNull(run.get(once));

        run.app.getSharedPreferences(AlarmCommonSet.SHARED_PREFS_NAME, 0).edit().putString("snoozeTime", "0").commit();
        Alarm off = run.add(2, 0x7f, "Off");
        run.ring();
        run.touch();
        run.settle(() -> true);
        assertNull(run.screen);
        assertEquals(0, Alarms.getSnoozeTimes(run.app, off));
        assertEquals(Alarms.calculateAlarm(off.hour, off.minutes, off.daysOfWeek).getTimeInMillis() + 2000,
                run.next().getTriggerAtMs());
    }

    /** Rule: a ring nobody sees snoozes itself when it times out, while fewer than five snoozes are used. */
    @Test
    public void unseenRingSnoozesItselfUpToFiveTimes() throws Exception {
        RingRun run = new RingRun();
        Alarm alarm = run.add(2, 0, "Wake up");
        run.fire();
        run.start(false);
        RingRun.idle(50000);
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 1);
        assertEquals(RingRun.now() / 60000 * 60000 + 5 * 60000 + 2000, run.next().getTriggerAtMs());

        run.snoozed(alarm, run.next().getTriggerAtMs() - 2000, 5, 0);
        run.fire();
        run.start(false);
        RingRun.idle(50000);
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 0);
        assertEquals(0, Alarms.getSnoozeTimes(run.app, alarm));
        assertEquals(alarm.time + 24 * 3600000L + 2000, run.next().getTriggerAtMs());
    }
}
