package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.alarmclock.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * The phone's part in the ringing tests (run with the app's classes instrumented, so that they read the
 * phone's clock): the clock, the media store holding the ring, the player playing any sound, armed alarms
 * going off, and the screens and services the app starts, finishes and stops.
 */
class RingRun {
    static final Uri RING = Uri.parse("content://media/internal/audio/media/7");
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ActivityController<AlarmAlertFullScreen> screen;
    ServiceController<AlarmKlaxon> klaxon;

    RingRun() {
        this(java.time.Instant.now().toEpochMilli() / 60000 * 60000 + 5000);
    }

    /** A fresh phone whose clock reads the given time. */
    RingRun(long time) {
        SystemClock.setCurrentTimeMillis(time);
        // a new app process: none of the state an earlier test left in the app's statics
        AlarmKlaxon.mPlaying = false;
        AlarmAlert.isAlive = false;
        AlarmReceiver.delDelayAlarm();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound at " + offset);
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /** An enabled alarm in the provider, due the given minutes from now (repeating on days, if any). */
    Alarm add(int minutesAhead, int days, String label) {
        return add(alarm(minutesAhead, days, label));
    }

    Alarm alarm(int minutesAhead, int days, String label) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now() + minutesAhead * 60000L);
        Alarm a = new Alarm();
        a.hour = c.get(Calendar.HOUR_OF_DAY);
        a.minutes = c.get(Calendar.MINUTE);
        a.daysOfWeek = new Alarm.DaysOfWeek(days);
        a.time = days == 0 ? Alarms.calculateAlarm(a.hour, a.minutes, a.daysOfWeek).getTimeInMillis() : 0;
        a.enabled = true;
        a.label = label;
        a.alert = RING;
        a.ringName = "Bells";
        a.volume = 4;
        return a;
    }

    Alarm add(Alarm a) {
        Alarms.addAlarmAndEnable(app, a, true);
        Cursor cur = app.getContentResolver().query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
                null, null, "_id DESC");
        cur.moveToFirst();
        a = new Alarm(cur);
        cur.close();
        return a;
    }

    Alarm get(Alarm alarm) {
        return Alarms.getAlarm(app.getContentResolver(), alarm.id);
    }

    ShadowAlarmManager.ScheduledAlarm next() {
        return shadowOf(am).peekNextScheduledAlarm();
    }

    /** A snooze row as the app keeps it. */
    void snoozed(Alarm alarm, long time, int times, int isAlert) {
        ContentValues v = new ContentValues();
        v.put("_id", alarm.id);
        v.put("snooze_time", time);
        v.put("times", times);
        v.put("isalert", isAlert);
        app.getContentResolver().delete(Alarm.Columns_Snooze.CONTENT_URI, "_id=" + alarm.id, null);
        app.getContentResolver().insert(Alarm.Columns_Snooze.CONTENT_URI, v);
    }

    Notification notification(Alarm alarm) {
        return shadowOf(nm).getNotification(alarm.id);
    }

    boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** The clock reaches the next armed alarm, which goes off. */
    void fire() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        alarm.operation.send();
        idle(0);
    }

    /** The next alarm goes off and its screen and ring start. */
    AlarmAlertFullScreen ring() throws Exception {
        fire();
        return start(true);
    }

    /** Starts the service the app asked for and opens its screen (if shown), and waits until the ring plays. */
    AlarmAlertFullScreen start(boolean shown) {
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            klaxon = Robolectric.buildService(AlarmKlaxon.class, service).create().startCommand(0, 1);
        }
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (shown) {
            screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, started[0]).setup();
        }
        waitFor(() -> AlarmKlaxon.mPlaying);
        return shown ? screen.get() : null;
    }

    /** Presses the clock in the middle of the touch clock and releases it there. */
    void touch() {
        View arrows = screen.get().findViewById(R.id.arrowsview);
        int[] at = new int[2];
        arrows.getLocationInWindow(at);
        float x = at[0] + arrows.getWidth() / 2f;
        float y = at[1] + arrows.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** Waits for the app's background work, then ends the screen and service the app finished or stopped. */
    void settle(BooleanSupplier done) {
        waitFor(() -> done.getAsBoolean() && !Ui.appAtWork());
        if (screen != null && screen.get().isFinishing()) {
            screen.pause().stop().destroy();
            screen = null;
        }
        if (klaxon != null && shadowOf(app).getNextStoppedService() != null) {
            klaxon.destroy();
            klaxon = null;
        }
    }

    /**
     * Waits until the condition holds (30 s of real time at most): the app's threads run in real time, and while
     * none of them is at work a frame passes, up to 2 s of the phone's time.
     */
    static void waitFor(BooleanSupplier done) {
        Instant deadline = Instant.now().plusSeconds(30);
        boolean met = done.getAsBoolean();
        for (int frames = 0; !met; met = done.getAsBoolean()) {
            assertTrue("waited in vain", Instant.now().isBefore(deadline));
            if (frames < 100 && !Ui.appAtWork()) {
                idle(0);
                frames++;
            } else {
                Thread.yield();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        idle(0);
    }

    /** Lets the given time pass, and at least one screen frame (which lifts the drawing's hold on the queue). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 20));
    }

    /** The phone's media store: every ring it is asked about exists. */
    public static class MediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "title"});
            c.addRow(new Object[] {7, "Bells"});
            return c;
        }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
