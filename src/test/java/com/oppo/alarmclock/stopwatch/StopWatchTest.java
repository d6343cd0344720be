/*
 * Tests the stopwatch tab together with its StopWatchService, with the clock under the test's
 * control. stopwatchTab opens AlarmClock on tab 3, keeps the bar's two buttons, the dial, the lap
 * list and the notification manager, binds the service and pauses the Choreographer. runTo waits
 * until the service's tick thread is idle, drops queued ticks, moves the clock to a time measured
 * from start(), and gives a running service one tick. lap() renders a lap row as shown to the
 * user.
 */
package com.oppo.alarmclock.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

/** Job 35 on the stopwatch tab, then the lap rules. */
@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {
    /**
     * Kept so closedClockLeavesTheStopwatchRunningInItsService can pause, stop and destroy the
     * activity.
     */
    private ActivityController<AlarmClock> tab;
    private Activity clock;
    private TextView left;
    private TextView right;
    private OppoStopWatch dial;
    private ListView laps;
    private NotificationManager notes;
    /**
     * elapsedRealtime taken by start(); runTo targets are measured from it.
     */
    private long started;
    private StopWatchService service;
    /** StopWatchService's tick message. */
    private static final int INVALIDATE = 1111;

    @Before
    public void stopwatchTab() {
        tab = Robolectric.buildActivity(AlarmClock.class).setup().visible();
        clock = tab.get();
        clock.getActionBar().setSelectedNavigationItem(3);
        // Two seconds let the tab switch and its views settle before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup bar = clock.findViewById(R.id.stopwatch_option_menu_bar);
        // The left button starts, pauses and resumes; the right one records laps and resets, as
        // the assertions show.
        left = (TextView) bar.getChildAt(0);
        right = (TextView) bar.getChildAt(1);
        dial = (OppoStopWatch) clock.findViewById(R.id.oppo_stopwatch_clock);
        laps = (ListView) clock.findViewById(R.id.stopwatch_record_list);
        notes = (NotificationManager) clock.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bound through the application context, so the binding outlives the activity and is the
        // one left after it is destroyed.
        clock.getApplicationContext().bindService(new Intent(clock, StopWatchService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((StopWatchService.StopWatchBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, so service is set before any test runs.
        shadowOf(Looper.getMainLooper()).idle();
        // only the test moves the phone's clock
        ShadowChoreographer.setPaused(true);
    }

    /** A stopwatch left running would go on ticking into the tests that follow. */
    @After
    public void resetStopwatch() {
        service.reposition();
    }

    @Test
    public void startLapPauseContinueReset() {
        assertFalse("no lap before the start", right.isEnabled());
        start();
        // Twelve 100 ms steps, each with one dispatched tick, bring the dial to exactly 1200.
        for (int i = 1; i <= 12; i++) {
            runTo(100 * i);
        }
        assertEquals(1200, dial.getElapseTime());
        Notification note = shadowOf(notes).getAllNotifications().get(0);
        // The notification text may read 00:00 or 00:01 at 1.2 seconds.
        assertTrue(note.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("00:0[01]"));
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(StopWatchService.ACTION_STOP_WATCH_CLICK,
                shadowOf(note.contentIntent).getSavedIntent().getAction());
        // Records lap 1 at 1200 ms; the second click at 3200 records lap 2, and laps hold the
        // total time, newest first.
        right.performClick();
        runTo(3200);
        right.performClick();
        assertEquals("2 00:03.20", lap(0));
        assertEquals("1 00:01.20", lap(1));

        runTo(3250);
        left.performClick();
        // Lets the pause take effect before the elapse time is sampled.
        shadowOf(Looper.getMainLooper()).idle();
        int paused = dial.getElapseTime();
        runTo(9000);
        // Time passed while paused, yet the elapse time is unchanged and the notification is gone.
        assertEquals(paused, dial.getElapseTime());
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
        assertEquals("Resume", left.getText().toString());
        assertEquals("Reset", right.getText().toString());

        left.performClick();
        runTo(10000);
        // Resumed at 9000 and run to 10000, so exactly 1000 ms is added.
        assertEquals("the pause adds nothing", paused + 1000, dial.getElapseTime());
        // Pauses again so the right button becomes Reset.
        left.performClick();
        right.performClick();
        // 300 ms gives the reset time to clear the dial and the laps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, dial.getElapseTime());
        assertEquals("laps cleared", "", lap(0).trim());
        assertEquals("Start", left.getText().toString());
        assertFalse(right.isEnabled());
    }

    @Test
    public void lapsAreNumberedNewestFirstInMinutesSecondsHundredths() {
        start();
        // 65430 ms is 1 minute and 5.43 seconds, shown as 01:05.43.
        runTo(65430);
        right.performClick();
        // 3725430 ms is 62 minutes and 5.43 seconds; minutes do not roll over into hours, so the
        // lap reads 62:05.43.
        runTo(3725430);
        right.performClick();
        assertEquals("2 62:05.43", lap(0));
        assertEquals("1 01:05.43", lap(1));
    }

    @Test
    public void turnKeepsTheTabAndARunningStopwatch() {
        start();
        runTo(1500);
        // A configuration change in the middle of a run.
        clock.onConfigurationChanged(new Configuration(clock.getResources().getConfiguration()));
        assertTrue("the tab stays in the clock", dial.isShown());
        assertEquals("Pause", left.getText().toString());
        assertTrue(right.isEnabled());
        runTo(2500);
        assertEquals(2500, dial.getElapseTime());
    }

    @Test
    public void closedClockLeavesTheStopwatchRunningInItsService() {
        start();
        runTo(1000);
        // Closing the activity removes its own binding while the service keeps counting.
        tab.pause().stop().destroy();
        assertEquals("only the test's own binding is left", 1,
                shadowOf(clock.getApplication()).getBoundServiceConnections().size());
        runTo(3000);
        // mCountTime keeps advancing with no activity attached.
        assertEquals(3000, service.mCountTime);

        // a service destroyed while it runs ends its ticks
        ServiceController<StopWatchService> other = Robolectric.buildService(StopWatchService.class).create();
        // Thread snapshot taken before start, so the new TimerThread can be found afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        other.get().start();
        Thread ticks = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && t.getClass().getName().equals("java.util.TimerThread")).findFirst().get();
        other.destroy();
        // Destroying the service must end its tick thread.
        Ui.waitFor("the end of a destroyed service's ticks", () -> !ticks.isAlive());
    }

    private void start() {
        // Taken just before the click, so runTo's targets count from the start.
        started = SystemClock.elapsedRealtime();
        left.performClick();
    }

    /**
     * Moves the phone's clock to the given time after the start, once the service's tick thread is out of a tick
     * (ticks sent at the time before the move add nothing); a running stopwatch gets the tick its thread sends.
     */
    private void runTo(long elapsed) {
        // Waits until no thread has a frame in a StopWatchService inner class, so no tick is
        // running while the clock moves.
        Ui.waitFor("the service's tick thread", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getClassName().startsWith(StopWatchService.class.getName() + "$")));
        // Drops ticks queued before the move, which would otherwise add time twice.
        service.StopWatchHandler.removeMessages(INVALIDATE);
        // Advances by the difference to started plus elapsed; started 1000, now 1200 and elapsed
        // 300 give an advance of 100 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(started + elapsed - SystemClock.elapsedRealtime()));
        if (service.mStatus == 1) {
            // Dispatched on this thread, so the tick runs before the looper is idled.
            service.StopWatchHandler.dispatchMessage(Message.obtain(service.StopWatchHandler, INVALIDATE));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lap row at the given place under the list's header, as shown: number, time. */
    private String lap(int row) {
        // Offset by the header count, with a null convertView so a fresh row view is built.
        View view = laps.getAdapter().getView(laps.getHeaderViewsCount() + row, null, laps);
        // Number and time are joined by a space; the hundredths text follows the time directly.
        return ((TextView) view.findViewById(R.id.record_seq)).getText() + " " + ((TextView) view.findViewById(R.id.record_time)).getText()
                + ((TextView) view.findViewById(R.id.record_time_ms)).getText();
    }
}
