/*
 * Ringing scenarios driven by RingRun. It adds alarms, fires and rings them, and holds screen and
 * klaxon, which act as controllers of the full-screen alert and of the object that plays the
 * sound; the tests expect both to be null after a ring ends. The assertions read the player
 * through the klaxon's mMediaPlayer field and check the shadow vibrator, notifications, the snooze
 * counts in Alarms, and the trigger time of the next scheduled alarm. Phone calls are simulated by
 * setting call states on ShadowTelephonyManager.
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.alarmclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs: the armed alarm goes off and rings; nobody answers; the outside stops it; a call comes; a second alarm comes. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.oppo.alarmclock.alarmclock")
public class AlarmRingTest {
    @Test
    public void armedAlarmRingsWithScreenSoundAndNotification() throws Exception {
        RingRun run = new RingRun();
        // Turns the vibrate preference on so the ring can be checked to vibrate.
        run.app.getSharedPreferences(AlarmCommonSet.SHARED_PREFS_NAME, 0).edit()
                .putBoolean(AlarmCommonSet.VABRATE_PREFERENCE, true).commit();
        Alarm alarm = run.add(2, 0, "Wake up");
        // Day mask 0x7f sets all seven bits, so this alarm repeats daily and is next in line after
        // the first rings.
        Alarm later = run.add(10, 0x7f, "Daily");
        // The scheduled trigger is the alarm time plus 2000 ms.
        assertEquals(alarm.time + 2000, run.next().getTriggerAtMs());

        AlarmAlertFullScreen screen = run.ring();
        assertEquals("Wake up", ((TextView) screen.findViewById(R.id.alarm_clock_name)).getText().toString());
        // Digits are drawn from num_0 plus the digit, so num_0 to num_9 must have consecutive
        // resource ids. For example, minute 37 gives num_0+3 and num_0+7.
        assertEquals(R.drawable.num_0 + alarm.minutes / 10,
                shadowOf(((ImageView) screen.findViewById(R.id.minute_tens)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.num_0 + alarm.minutes % 10,
                shadowOf(((ImageView) screen.findViewById(R.id.minute_units)).getDrawable()).getCreatedFromResId());
        // The klaxon's player is read by reflection, because the tests have no other way to reach
        // it.
        MediaPlayer player = ReflectionHelpers.getField(run.klaxon.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(run.app, RingRun.RING), shadowOf(player).getDataSource());
        AudioManager audio = (AudioManager) run.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(shadowOf((Vibrator) run.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("Wake up", shadowOf(run.notification(alarm)).getContentTitle().toString());
        // After the first alarm rings, the next scheduled alarm is the daily one, again 2000 ms
        // after its computed time.
        assertEquals(Alarms.calculateAlarm(later.hour, later.minutes, later.daysOfWeek).getTimeInMillis() + 2000,
                run.next().getTriggerAtMs());
    }

    @Test
    public void unansweredOrInterruptedRingSnoozesAndTheOutsideCanLeaveSilencedNotice() throws Exception {
        RingRun run = new RingRun();
        Alarm alarm = run.add(2, 0, "Wake up");
        run.ring();
        // Fifty seconds pass with no answer, and the ring is expected to snooze itself once.
        RingRun.idle(50000);
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 1);
        assertNull(run.screen);
        assertNull(run.klaxon);
        // The snooze falls five minutes after the current minute, plus 2000 ms. For example, at
        // 10:03:27 that is 10:08:02.
        assertEquals(RingRun.now() / 60000 * 60000 + 5 * 60000 + 2000, run.next().getTriggerAtMs());
        assertEquals("Wake up (snoozed)", shadowOf(run.notification(alarm)).getContentTitle().toString());

        Intent killed = new Intent(Alarms.ALARM_KILLED);
        Alarms.setAlarmToIntent(alarm, killed);
        // ALARM_KILLED carries the alarm and a timeout of 1, which appears in the notification
        // text.
        run.app.sendBroadcast(killed.putExtra(Alarms.ALARM_KILLED_TIMEOUT, 1));
        RingRun.idle(0);
        assertEquals("Alarm silenced after 1 minutes", shadowOf(run.notification(alarm)).getContentText().toString());

        run.ring();
        // A shutdown during the ring also snoozes, raising the count to 2.
        run.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 2);
        assertEquals(2, Alarms.getSnoozeTimes(run.app, alarm));
        assertEquals(RingRun.now() / 60000 * 60000 + 5 * 60000 + 2000, run.next().getTriggerAtMs());
    }

    @Test
    public void outsideBroadcastsSilenceSnoozeAndStopTheRing() throws Exception {
        RingRun run = new RingRun();
        Alarm alarm = run.add(2, 0, "Wake up");
        run.ring();
        // Stopping the ring silences the sound but leaves the screen open.
        run.app.sendBroadcast(new Intent(AlarmAlert.ACTION_STOP_RING));
        RingRun.idle(0);
        assertFalse(AlarmKlaxon.mPlaying);
        assertFalse(run.screen.get().isFinishing());
        run.app.sendBroadcast(new Intent(Alarms.ALARM_GO_SNOOZE));
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 1);
        assertNull(run.screen);
        assertTrue(run.sent(Alarms.ALARM_SNOOZED));
        run.ring();
        // The gesture-mute broadcast snoozes like ALARM_GO_SNOOZE.
        run.app.sendBroadcast(new Intent("com.gesture.ring.forTurnMute"));
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 2);
        assertNull(run.screen);
        run.ring();
        // ALARM_GO_STOP dismisses: the one-time alarm is disabled, nothing is scheduled, and
        // ALARM_STOPED is broadcast.
        run.app.sendBroadcast(new Intent(Alarms.ALARM_GO_STOP));
        run.settle(() -> true);
        assertNull(run.screen);
        assertNull(run.klaxon);
        assertFalse(run.get(alarm).enabled);
        assertNull(run.next());
        assertTrue(run.sent(Alarms.ALARM_STOPED));
    }

    @Test
    public void callStopsAndSnoozesTheRingAndAnAlarmDueInACallRingsAfterIt() throws Exception {
        RingRun run = new RingRun();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE));
        Alarm alarm = run.add(2, 0, "Wake up");
        run.ring();
        // An incoming call stops the ring, snoozes it and schedules the snooze.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        run.settle(() -> Alarms.getSnoozeTimes(run.app, alarm) == 1 && run.next() != null);
        assertNull(run.screen);
        assertNull(run.klaxon);

        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The alarm comes due during a call, and neither an activity nor a service is started for
        // it.
        run.fire();
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertNull(shadowOf(run.app).getNextStartedService());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Two seconds after the call ends, the held alarm starts its screen and plays.
        RingRun.idle(2000);
        assertEquals("Wake up", ((TextView) run.start(true).findViewById(R.id.alarm_clock_name)).getText().toString());
        assertTrue(AlarmKlaxon.mPlaying);
    }

    /**
     * Reads the label shown on the alert screen.
     */
    private static String label(AlarmAlertFullScreen screen) {
        return ((TextView) screen.findViewById(R.id.alarm_clock_name)).getText().toString();
    }

    @Test
    public void alarmStartingInACallPlaysTheQuietInCallRing() throws Exception {
        RingRun run = new RingRun();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE));
        Alarm alarm = run.add(2, 0, "Wake up");
        run.fire();
        // The call starts after the alarm fired but before the ring starts.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        run.start(true);
        RingRun.idle(2000);
        MediaPlayer player = ReflectionHelpers.getField(run.klaxon.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        // In a call the player runs at left volume 0.125; the ring is not stopped, the screen
        // stays and no snooze is recorded.
        assertEquals(0.125f, shadowOf(player).getLeftVolume(), 0);
        assertNull(shadowOf(run.app).getNextStoppedService());
        assertFalse(run.screen.get().isFinishing());
        assertEquals(0, Alarms.getSnoozeTimes(run.app, alarm));
    }

    @Test
    public void secondAlarmDueInACallReplacesTheOneHeldBack() throws Exception {
        RingRun run = new RingRun();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Alarm first = run.add(2, 0, "First");
        run.add(3, 0, "Second");
        // Both alarms come due during one call, so neither starts while the phone is off hook.
        run.fire();
        run.fire();
        assertNull(shadowOf(run.app).getNextStartedActivity());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        RingRun.idle(2000);
        // When the call ends only the second is shown, and the first, a one-time alarm, is left
        // disabled.
        assertEquals("Second", label(run.start(true)));
        assertFalse(run.get(first).enabled);
    }

    @Test
    public void alertWithoutItsAlarmRingsTheAlarmDueThisMinute() throws Exception {
        RingRun run = new RingRun();
        Alarm alarm = run.add(2, 0, "Wake up");
        // The clock is set to the alarm's time plus 2000 ms, and the alert broadcast carries no
        // alarm. The alarm due in this minute is the one expected to ring.
        SystemClock.setCurrentTimeMillis(alarm.time + 2000);
        run.app.sendBroadcast(new Intent(Alarms.ALARM_ALERT_ACTION));
        RingRun.idle(0);
        assertEquals("Wake up", label(run.start(true)));
    }

    @Test
    public void secondAlarmGoingOffWhileTheScreenShowsTakesTheScreen() throws Exception {
        RingRun run = new RingRun();
        run.add(2, 0, "First");
        Alarm second = run.add(3, 0, "Second");
        run.ring();
        run.fire();
        // The second alarm's start intent is delivered to the screen already showing, which
        // switches to it.
        run.screen.newIntent(shadowOf(run.app).getNextStartedActivity());
        RingRun.idle(0);
        assertEquals("Second", label(run.screen.get()));
        run.touch();
        // Touching the screen now acts on the second alarm, whose snooze count becomes 1.
        run.settle(() -> Alarms.getSnoozeTimes(run.app, second) == 1);
    }

    @Test
    public void focusLossWhileThePlayerIsGoneAfterAnErrorLeavesTheRingToItsRetry() throws Exception {
        RingRun run = new RingRun();
        run.add(2, 0, "Wake up");
        run.ring();
        MediaPlayer player = ReflectionHelpers.getField(run.klaxon.get(), "mMediaPlayer");
        // A server-died error, followed by a transient focus loss while the player is gone.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        AudioManager audio = (AudioManager) run.app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        RingRun.idle(3000);
        // Read again, because after the retry the klaxon holds a new player that must be playing,
        // with the screen still open.
        player = ReflectionHelpers.getField(run.klaxon.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertFalse(run.screen.get().isFinishing());
    }
}
