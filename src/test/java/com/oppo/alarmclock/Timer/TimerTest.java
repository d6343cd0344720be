/*
 * Drives the timer tab of the main clock, the timer settings screen, the timer service, the alert
 * screens and the ringing service under Robolectric. Each test checks its results through shadows
 * of the alarm manager, notifications, media players, the vibrator and started activities.
 * timerTab binds the test to the running TimerService and stores it in service, which run then
 * polls. Because the service counts on its own thread in real time, run waits for that thread
 * before it idles the main looper. The alert tests list the service as running, and the ring tests
 * register media info for a fixed URI, so that the alert and the player can proceed.
 */
package com.oppo.alarmclock.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 31-33: countdown on the timer tab, its ring setting, the end alert; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * A fixed media URI used as the picked ring; playersOf registers media info for it so players
     * can load it.
     */
    private static final Uri RING = Uri.parse("content://media/internal/audio/media/7");
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by the test's own binding in timerTab and null before that; run and the countdown tests
     * read it.
     */
    private TimerService service;
    /**
     * Kept so that tests can pause, resume and destroy the clock after timerTab has built it.
     */
    private ActivityController<AlarmClock> tab;

    @Test
    public void countdownStartPauseContinueReset() {
        Activity clock = timerTab();
        ViewGroup bar = clock.findViewById(R.id.oppo_time_option_menu_bar);
        TextView start = (TextView) bar.getChildAt(0);
        // With no time set, Start only shows the set-time tip and schedules no alarm.
        start.performClick();
        assertEquals(app.getString(R.string.time_set_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Turning the dial to 93 degrees sets the minutes, and the test expects 15.
        turnDial(clock.findViewById(R.id.timer_layout), 93);
        assertEquals("15", text(clock, R.id.timer_time_minute_data));
        start.performClick();
        // The remaining time until the alarm fires. Fifteen minutes is 900000 ms, and the check
        // allows about a second either way: more than 899000 and at most 901000.
        long wake = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(wake > 900000 - 1000 && wake <= 901000);
        run(clock, 3000, "00:14:57");
        assertEquals("Pause", start.getText().toString());
        // The running countdown posts an ongoing notification whose text starts with the remaining
        // time and whose tap sends ACTION_TIMER_CLICK.
        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertTrue(note.extras.getString(Notification.EXTRA_TEXT).startsWith("00:14:5"));
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(TimerService.ACTION_TIMER_CLICK, shadowOf(note.contentIntent).getSavedIntent().getAction());

        // A second tap pauses: ten seconds pass but the display stays, the alarm is cancelled and
        // the notification is removed.
        start.performClick();
        run(clock, 10000, "00:14:57");
        assertEquals("Resume", start.getText().toString());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());

        // Resuming counts on from 14:57 and arms exactly one alarm again.
        start.performClick();
        run(clock, 2000, "00:14:55");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The second button in the bar resets the timer to zero, clears the alarm and removes the
        // notification.
        bar.getChildAt(1).performClick();
        run(clock, 500, "00:00:00");
        assertEquals("Start", start.getText().toString());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
    }

    @Test
    public void ringAndAlertTypeAreKept() {
        TimerSetting setting = Robolectric.buildActivity(TimerSetting.class).setup().get();
        ListView list = setting.getListView();
        list.performItemClick(null, 0, 0);
        // The second click on the ring item comes before any result, so it must not start a second
        // picker.
        list.performItemClick(null, 0, 0);
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(TimerSetting.ACTION_RINETONE_SELECT, pick.getAction());
        assertNull("the picker opens once", shadowOf(setting).getNextStartedActivityForResult());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, RING));
        assertEquals(RING, TimerAlarm.getTimerAlarmUri(setting));
        list.performItemClick(null, 0, 0);
        // A result without a picked URI is stored as no ring, which the getter reports as null.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertNull("no ring picked = silent", TimerAlarm.getTimerAlarmUri(setting));

        // Item 1 opens the alert-type dialog. Choosing its second entry stores type 1 and updates
        // the summary.
        list.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, TimerAlarm.getAlertType(setting));
        assertEquals("Vibrate only", setting.findPreference("timer_alert_set").getSummary().toString());
    }

    @Test
    public void timeUpRingsUntilOk() throws Exception {
        TimerAlarm.saveUri(app, RING.toString());
        List<ShadowMediaPlayer> players = playersOf(RING);
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        // Timer 0 is given 5 seconds and started directly on a service built here, not through the
        // tab.
        service.setTotalTime(5000, 0);
        service.startTimer(0);
        // The alert is only raised while the timer service is listed as running; see
        // alertOnlyForTheRunningAppAfterAnyCall.
        appServiceRunning();

        // Sends the armed pending intent itself instead of moving the clock to its trigger time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(TimerAlert.class.getName(), shown.getComponent().getClassName());
        TimerAlert alert = Robolectric.buildActivity(TimerAlert.class, shown).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.timer_finished), shadowOf(dialog).getTitle().toString());
        // Robolectric only records a started service, so the ring service is created here from the
        // recorded intent.
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(TimerAlarm.TIMER_KLAXON, ring.getAction());
        ServiceController<TimerKlaxon> klaxon = Robolectric.buildService(TimerKlaxon.class, ring).create()
                .startCommand(0, 1);
        // The newest player is the one the ring service just made.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, RING), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Pressing OK stops the ring service within half a second. Destroying it takes the player
        // to END, and the alert finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(TimerAlarm.TIMER_KLAXON, shadowOf(app).getNextStoppedService().getAction());
        klaxon.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(alert.isFinishing());
        service.stopTimer(0);
    }

    @Test
    public void dialHoursWrapWithinADay() {
        Activity clock = timerTab();
        View dial = clock.findViewById(R.id.timer_layout);
        clock.findViewById(R.id.timer_time_hour_zone).performClick();
        // The finger goes down at 45 degrees, goes once round clockwise and lifts at 45 again.
        turnDial(dial, 45, 135, 225, 315, 45);
        assertEquals("past 12 the hours go on", "13", text(clock, R.id.timer_time_hour_data));
        turnDial(dial, 135, 225, 315, 45);
        assertEquals("past 24 they start again", "01", text(clock, R.id.timer_time_hour_data));
        // A single angle gives a down and an up at the same point. Touching at 345 takes the hand
        // from where it was left back across 12.
        turnDial(dial, 345);
        assertEquals("back past 0 is 23", "23", text(clock, R.id.timer_time_hour_data));
    }

    @Test
    public void runningCountdownOutlivesATurnAndTheClosedClock() {
        Activity clock = timerTab();
        TextView start = (TextView) ((ViewGroup) clock.findViewById(R.id.oppo_time_option_menu_bar)).getChildAt(0);
        turnDial(clock.findViewById(R.id.timer_layout), 93);
        start.performClick();
        // Calls onConfigurationChanged on the same instance, so the activity is not recreated and
        // the tab must survive the call.
        clock.onConfigurationChanged(new Configuration(clock.getResources().getConfiguration()));
        assertTrue("the tab stays in the clock", start.isShown());
        run(clock, 3000, "00:14:57");
        assertEquals("Pause", start.getText().toString());

        // After the clock is destroyed, the tab's bindings are gone, but the countdown keeps
        // running in the service.
        tab.pause().stop().destroy();
        assertEquals("only the test's own binding is left", 1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(service.isStart(0));
        service.stopTimer(0);
    }

    @Test
    public void resumeKeepsOneBindingPerTimerAndThePage() {
        Activity clock = timerTab();
        // Adds a second timer, so the rebuilt pager after resume has two pages.
        service.registerTimer();
        tab.pause().resume();
        ViewPager pages = clock.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // A further pause and resume rebuilds the pages again. The binding count must not grow,
        // and the current page must stay at 0.
        tab.pause().resume();
        assertEquals("the replaced page lets go of its binding", bound,
                shadowOf(app).getBoundServiceConnections().size());
        assertEquals("the page shown stays", 0, pages.getCurrentItem());
    }

    @Test
    public void alertOnlyForTheRunningAppAfterAnyCall() {
        // With no running services listed, the broadcast opens nothing.
        Intent timeUp = new Intent(TimerAlarm.TIMER_ALERT_ACTION);
        app.sendBroadcast(timeUp);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no timer service, no alert", shadowOf(app).getNextStartedActivity());

        appServiceRunning();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard restricts input, the alert opens as the full-screen variant.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        app.sendBroadcast(timeUp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimerAlertFullScreen.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(keyguard).setinRestrictedInputMode(false);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // During a call no alert opens, but once the call state returns to idle the held-back
        // alert opens as TimerAlert.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(timeUp);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("held back during a call", shadowOf(app).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimerAlert.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringFollowsAlertTypeAndStopsAfterAMinute() {
        List<ShadowMediaPlayer> players = playersOf(RING);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Alert type 1 vibrates without making a player; a silent URI with type 0 does neither.
        ServiceController<TimerKlaxon> klaxon = ring(RING.toString(), 1);
        assertTrue("vibrate only", players.isEmpty() && shadowOf(vibrator).isVibrating());
        klaxon.destroy();

        klaxon = ring(TimerAlarm.TIMER_SILENT, 0);
        assertTrue("silent ring only", players.isEmpty() && !shadowOf(vibrator).isVibrating());
        klaxon.destroy();

        klaxon = ring(RING.toString(), 2);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // After 60 seconds of the phone's clock, the ring service stops itself, and its last
        // broadcast is the stop-alert action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());
        assertEquals("OPPO_TIMER_STOP_ALERT", shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void twoTimersRunTogetherEachWithItsOwnAlert() throws Exception {
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        // registerTimer returns the new timer's index, which is used with every later call for
        // that timer.
        int second = service.registerTimer();
        service.setTotalTime(5000, 0);
        service.setTotalTime(8000, second);
        service.startTimer(0);
        service.startTimer(second);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // Pausing timer 0 cancels its alarm, so the next scheduled alarm is the second timer's.
        // Its alert carries that index as a string extra.
        service.pauseTimer(0);
        appServiceRunning();
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(second),
                shadowOf(app).getNextStartedActivity().getStringExtra(TimerAlarm.TIMER_INDEX));
        service.stopTimer(0);
        service.stopTimer(second);
    }

    @Test
    public void forceCloseAllCancelsTheArmedTimerAlert() {
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        service.setTotalTime(5000, 0);
        service.startTimer(0);
        // This broadcast must cancel the alarm armed for the running timer.
        app.sendBroadcast(new Intent(TimerAlarm.FORCE_CLOSE_ALL_PROCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        service.stopTimer(0);
    }

    @Test
    public void ringDuringACallStaysAtTheInCallVolume() {
        List<ShadowMediaPlayer> players = playersOf(RING);
        // A 30-second duration keeps the ring playing through the 10 seconds idled below, so the
        // volume is read while it still plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ServiceController<TimerKlaxon> klaxon = ring(RING.toString(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // While the call is off-hook, the left volume stays at 0.125 instead of rising.
        assertEquals(0.125f, player.getLeftVolume(), 0.001f);
        klaxon.destroy();
    }

    /**
     * Builds the ring intent that the alert sends, with a URI string and an alert type, then
     * creates the service and starts it with start id 1.
     */
    private ServiceController<TimerKlaxon> ring(String uri, int alertType) {
        Intent intent = new Intent(TimerAlarm.TIMER_KLAXON).setPackage(app.getPackageName())
                .putExtra(TimerAlarm.TIMER_RINGTONE_URI, uri).putExtra(TimerAlarm.TIMER_ALERT_TYPE, alertType);
        return Robolectric.buildService(TimerKlaxon.class, intent).create().startCommand(0, 1);
    }

    private Activity timerTab() {
        tab = Robolectric.buildActivity(AlarmClock.class).setup().visible();
        Activity clock = tab.get();
        // Navigation item 2 is the timer tab; the two-second idle lets the tab switch finish.
        clock.getActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // HostApplication hands out TimerService's binder, so this binding reaches the same
        // service as the tab. The idle that follows delivers onServiceConnected and sets service.
        app.bindService(new Intent(app, TimerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((TimerService.TimerBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // only the test moves the phone's clock
        ShadowChoreographer.setPaused(true);
        return clock;
    }

    /** A finger put on the dial's ring at the given angle (clockwise from 12) and moved on through the rest. */
    private static void turnDial(View dial, int... degrees) {
        // The radius is the middle of the dial's touch band: its inner distance plus half its
        // length.
        float r = dial.getResources().getDimension(R.dimen.view_timer_touch_distance)
                + dial.getResources().getDimension(R.dimen.view_timer_touch_distance_len) / 2;
        // Scaled down when the view is narrower than the plate drawable, and never scaled up. A
        // 480-pixel view with a 600-pixel plate gives a factor of 0.8.
        r *= Math.min(1f, dial.getWidth() / (float) dial.getResources()
                .getDrawable(R.drawable.timer_plate_bg1).getIntrinsicWidth());
        // Runs one step more than there are angles: the last step repeats the final angle as
        // ACTION_UP. For 93 this sends a down at 93 and an up at 93.
        for (int i = 0; i <= degrees.length; i++) {
            double a = Math.toRadians(degrees[Math.min(i, degrees.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == degrees.length ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            // Screen y grows downward, so 0 degrees is straight above the centre and 90 is to its
            // right.
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, dial.getWidth() / 2f + r * (float) Math.sin(a),
                    dial.getHeight() / 2f - r * (float) Math.cos(a), 0));
        }
    }

    /**
     * Lets the given time pass on the phone's clock; a running timer's service takes it in with the next tick of
     * its thread (real time), and the tab shows it at its next refresh (every 100 ms).
     */
    private void run(Activity clock, long millis, String shows) {
        // Read before the clock moves, so the wait can tell when the service's thread has taken
        // off at least millis.
        long remain = service.getRemainTime(0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // A paused timer does not count down, so waiting for it would never end.
        if (service.isStart(0)) {
            Ui.waitFor("the service's tick", () -> service.getRemainTime(0) <= remain - millis);
        }
        // The 100 ms idle lets the tab's refresh run before the display is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(shows, time(clock));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String time(Activity clock) {
        return text(clock, R.id.timer_time_hour_data) + ":" + text(clock, R.id.timer_time_minute_data) + ":"
                + text(clock, R.id.timer_time_second_data);
    }

    /** Players made from now on; the phone has the given ring. */
    private List<ShadowMediaPlayer> playersOf(Uri ring) {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer created afterwards adds its shadow to the returned list; the list
        // keeps growing across the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        return players;
    }

    /** The phone lists the app's timer service among the running ones. */
    private void appServiceRunning() {
        // Replaces the activity manager's list of running services with one entry naming
        // TimerService.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TimerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }
}
