/*
 * Tests the power-off alarm path, which runs only when the system feature oppo.hw.manufacturer.mtk
 * is set on the shadow package manager. Each test resets the shadow alarm manager, moves the clock
 * to the due time, overrides sys.boot.reason with "1" and broadcasts to PoweroffAlarmReceiver with
 * the package name. The receiver must then start the ring screen. Dismissing that screen asks
 * whether to turn the phone on and, on yes, broadcasts a normal boot.
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.oppo.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Job: the power-off alarm (phones with the feature oppo.hw.manufacturer.mtk). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.alarmclock.alarmclock")
public class PoweroffAlarmTest {
    @Test
    public void alarmBootsThePhoneRingsAndDismissAsksToPowerOn() throws Exception {
        RingRun run = new RingRun();
        shadowOf(run.app.getPackageManager()).setSystemFeature("oppo.hw.manufacturer.mtk", true);
        Alarm alarm = run.add(2, 0, "Wake up");
        // With the feature on, the scheduled alarm has type 8.
        assertEquals(8, run.next().getType());

        // Clears the scheduled alarms, so the ring below can only come from the receiver
        // broadcast.
        ShadowAlarmManager.reset();
        SystemClock.setCurrentTimeMillis(alarm.time);
        ShadowSystemProperties.override("sys.boot.reason", "1");
        run.app.sendBroadcast(new Intent().setClass(run.app, PoweroffAlarmReceiver.class)
                .putExtra("packageName", run.app.getPackageName()));
        RingRun.idle(0);
        AlarmAlertFullScreen screen = run.start(true);
        assertEquals("Wake up", ((TextView) screen.findViewById(R.id.alarm_clock_name)).getText().toString());
        assertTrue(AlarmKlaxon.mPlaying);

        // Dismiss does not close the screen at once; it opens a dialog first.
        screen.findViewById(R.id.dismiss).performClick();
        RingRun.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Turn the phone on?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingRun.idle(0);
        // The screen finishes only after a further three seconds, alongside the normal-boot
        // broadcast.
        RingRun.idle(3000);
        assertTrue(screen.isFinishing());
        assertTrue(run.sent("android.intent.action.normal.boot"));
    }

    /** Rule: with no nearest alarm stored, the alarm that went off last rings, past one-time alarms set for later. */
    @Test
    public void withNoStoredNearestAlarmTheLastAlarmDueRings() throws Exception {
        // A fixed start time, so the day and minute arithmetic gives the same result on every run.
        RingRun run = new RingRun(new GregorianCalendar(2026, Calendar.MARCH, 4, 12, 0, 5).getTimeInMillis());
        shadowOf(run.app.getPackageManager()).setSystemFeature("oppo.hw.manufacturer.mtk", true);
        // A one-time alarm whose due time has passed, set for later.
        run.add(-10, 0, "Tomorrow");
        Alarm daily = run.add(2, 0x7f, "Daily");
        ShadowAlarmManager.reset();
        // The clock moves to two seconds after the daily alarm's next computed time.
        SystemClock.setCurrentTimeMillis(Alarms.calculateAlarm(daily.hour, daily.minutes, daily.daysOfWeek)
                .getTimeInMillis() + 2000);
        // Clearing nearest_alarm_info leaves no stored nearest alarm, so the receiver must pick
        // the last alarm due, here the daily one.
        run.app.getSharedPreferences("nearest_alarm_info", 0).edit().clear().commit();
        ShadowSystemProperties.override("sys.boot.reason", "1");
        run.app.sendBroadcast(new Intent().setClass(run.app, PoweroffAlarmReceiver.class)
                .putExtra("packageName", run.app.getPackageName()));
        RingRun.idle(0);
        AlarmAlertFullScreen screen = run.start(true);
        assertEquals("Daily", ((TextView) screen.findViewById(R.id.alarm_clock_name)).getText().toString());
    }
}
