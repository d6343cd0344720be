package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.widget.OppoOptionMenuBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the app's looper and worker threads run until done; the menu bars and the alarm tab's rows. */
public final class Ui {
    private Ui() {
    }

    /** Lets the app's own threads finish their work, then the phone's clock move on (2.4 s) and the looper run. */
    public static void settle() {
        for (int i = 0; i < 6; i++) {
            waitFor("the app's threads", () -> !appAtWork());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        waitFor("the app's threads", () -> !appAtWork());
    }

    /** Runs the looper (the phone's clock stands) until the condition holds; fails after 30 s of real time. */
    public static void waitFor(String what, BooleanSupplier done) {
        Instant deadline = Instant.now().plusSeconds(30);
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (Instant.now().isAfter(deadline)) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether one of the app's own threads works (not asleep between ticks), or a handler thread has work. */
    static boolean appAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            boolean asleep = stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread")
                    && stack[0].getMethodName().startsWith("sleep");
            if (e.getKey().getClass().getName().startsWith("com.oppo.alarmclock.") && !asleep) {
                return true;
            }
            if (e.getKey() instanceof HandlerThread && (!shadowOf(((HandlerThread) e.getKey()).getLooper()).isIdle()
                    || Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.oppo.alarmclock.")))) {
                return true;
            }
        }
        return false;
    }

    /** Stores an alarm through the app's own Alarms.addAlarm (which also arms the next one); returns its id. */
    public static int add(int hour, int minute, int days, boolean enabled, String label) {
        Uri uri = Alarms.addAlarm(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                .getContentResolver(), enabled, hour, minute, new Alarm.DaysOfWeek(days), 2, label, 1,
                Settings.System.DEFAULT_ALARM_ALERT_URI.toString(), "", 7, "");
        return Integer.parseInt(uri.getLastPathSegment());
    }

    public static AlarmClock alarmTab() {
        AlarmClock clock = Robolectric.buildActivity(AlarmClock.class).setup().visible().get();
        settle();
        return clock;
    }

    /** Taps the menu bar's button for the item id, which must be shown and enabled (the bar's own click path). */
    public static void tapMenu(Activity activity, int id) {
        OppoOptionMenuBar bar = (OppoOptionMenuBar) activity.findViewById(R.id.oppo_option_menu_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button.getTag() == bar.findMenuItem(id)) {
                assertTrue("menu button shown and enabled", button.isShown() && button.isEnabled());
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no menu button " + id);
    }

    /** A menu bar's buttons as shown: their titles, a disabled one in brackets. */
    public static String bar(Activity activity, int barId) {
        ViewGroup bar = (ViewGroup) activity.findViewById(barId);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView button = (TextView) bar.getChildAt(i);
            if (button.isShown()) {
                shown.append(shown.length() > 0 ? " " : "").append(button.isEnabled() ? button.getText()
                        : "(" + button.getText() + ")");
            }
        }
        return shown.toString();
    }

    /** Row i (0-based, after the header) of the alarm list. */
    public static View row(Activity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        View row = list.getChildAt(list.getHeaderViewsCount() + i);
        assertNotNull("row " + i, row);
        return row;
    }

    /** Taps the preference with the key in a preference screen's list. */
    public static void tapPref(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The phone's media store in a run: every sound asked about is the file /sdcard/Music/Bells.ogg. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            String[] columns = p != null ? p : new String[] {"_id", "_data", "title"};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals("_id") ? (Object) 5 : columns[i].equals("_data")
                        ? "/sdcard/Music/Bells.ogg" : columns[i].startsWith("\"") ? columns[i].replace("\"", "") : "Bells";
            }
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static String text(View parent, int id) {
        View v = parent.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** The activity the app asked the phone to open, built from that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        settle();
        return activity;
    }
}
