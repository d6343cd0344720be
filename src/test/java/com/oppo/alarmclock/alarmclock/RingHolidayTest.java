package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.oppo.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Jobs: alarms skipped on statutory days off; the morning voice reminder. Rules: the holiday skip. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.alarmclock.alarmclock")
public class RingHolidayTest {
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 5);
        return c.getTimeInMillis();
    }

    private static RingRun holidaysOff(long time) {
        RingRun run = new RingRun(time);
        run.app.getSharedPreferences(AlarmCommonSet.SHARED_PREFS_NAME, 0).edit()
                .putBoolean("preferences_alarm_feast_not_remind", true).commit();
        return run;
    }

    @Test
    public void alarmOnAStatutoryDayOffIsSkipped() throws Exception {
        RingRun run = holidaysOff(at(2015, 10, 1, 7, 58));
        Alarm work = run.add(2, 0x7f, "Work");
        run.fire();
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertNull(shadowOf(run.app).getNextStartedService());
        assertNull(run.notification(work));
        assertEquals(at(2015, 10, 2, 8, 0) - 3000, run.next().getTriggerAtMs());
    }

    /** Rules: a one-time alarm on a day off is turned off, and is armed without waking a powered-off phone;
     *  with the setting off an alarm on a day off rings. */
    @Test
    public void holidaySkipTurnsOffOneTimeAlarmsAndFollowsTheSetting() throws Exception {
        RingRun run = holidaysOff(at(2015, 10, 7, 7, 58));
        shadowOf(run.app.getPackageManager()).setSystemFeature("oppo.hw.manufacturer.mtk", true);
        Alarm once = run.add(2, 0, "Once");
        assertEquals(1, shadowOf(run.am).getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, run.next().getType());
        run.fire();
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertFalse(run.get(once).enabled);

        shadowOf(run.app.getPackageManager()).setSystemFeature("oppo.hw.manufacturer.mtk", false);
        run.app.getSharedPreferences(AlarmCommonSet.SHARED_PREFS_NAME, 0).edit()
                .putBoolean("preferences_alarm_feast_not_remind", false).commit();
        run.add(2, 0, "Once more");
        run.ring();
        assertTrue(AlarmKlaxon.mPlaying);
    }

    @Test
    public void voiceReminderPlaysForTheLastMorningAlarm() throws Exception {
        RingRun run = new RingRun(at(2026, 3, 2, 7, 28));
        run.add(-28, 0x7f, "Early");
        run.add(2, 0x7f, "Late");
        run.ring();
        MediaPlayer player = ReflectionHelpers.getField(run.klaxon.get(), "mMediaPlayer");
        AssetFileDescriptor voice = run.app.getResources().openRawResourceFd(R.raw.alarm);
        assertEquals(DataSource.toDataSource(voice.getFileDescriptor(), voice.getStartOffset(), voice.getLength()),
                shadowOf(player).getDataSource());
    }
}
