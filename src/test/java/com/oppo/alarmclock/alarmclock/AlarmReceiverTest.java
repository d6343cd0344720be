/*
 * Checks that two broadcasts bring the scheduled alarms in line with the provider. A data-cleared
 * broadcast cancels the scheduled alarm only when its package URI names this app. A
 * new-alarm-inserted broadcast schedules an alarm for a row written straight into the provider.
 * The broadcast helper hands each intent to the matching registered receivers, then runs the main
 * looper.
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** AlarmReceiver puts the alarm manager in step after the app's data is cleared or its alarms restored. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<ScheduledAlarm> armed() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The phone hands the broadcast to the manifest's receivers for it (the host skips scheme-only data filters). */
    private void broadcast(Intent intent) {
        // Calls onReceive on each matching receiver with the application as context, instead of
        // sending the intent through the system.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        // Idling runs work the receivers posted, so the assertions see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dataClearedDropsTheArmedAlarmAndARestoreArmsTheRestoredOnes() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 120);
        // Daily and enabled, two hours ahead, so one alarm is scheduled before the broadcasts.
        Ui.add(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 127, true, "");
        String cleared = "android.intent.action.OPPO_PACKAGE_DATA_CLEARED";
        // The URI names another package, so the scheduled alarm must stay.
        broadcast(new Intent(cleared, Uri.parse("package:com.example.other")));
        assertEquals(1, armed().size());
        // The same action naming this app's package cancels it.
        broadcast(new Intent(cleared, Uri.parse("package:com.oppo.alarmclock")));
        assertTrue(armed().isEmpty());

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 60);
        // Inserted through the resolver with raw column names, so nothing schedules this row until
        // the broadcast below.
        ContentValues restored = new ContentValues();
        restored.put("hour", soon.get(Calendar.HOUR_OF_DAY));
        restored.put("minutes", soon.get(Calendar.MINUTE));
        restored.put("daysofweek", 127);
        restored.put("enabled", 1);
        Uri row = app.getContentResolver().insert(Alarm.Columns.CONTENT_URI, restored);
        broadcast(new Intent("oppo.intent.action.OPPO_NEW_ALARMCLOCK_INSERTED"));
        assertEquals(1, armed().size());
        // The row id is the last path segment of the URI the insert returned, and the scheduled
        // intent must carry that same id.
        assertEquals(Integer.parseInt(row.getLastPathSegment()),
                Alarms.getAlarmFromIntent(shadowOf(armed().get(0).operation).getSavedIntent()).id);
    }
}
