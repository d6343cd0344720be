/*
 * Robolectric tests of the alarm tab in AlarmClock. Each test seeds alarms, then checks three
 * things against each other: the list, header and option-menu bar on screen; the rows in the
 * provider, read through Alarms cursors; and the alarms scheduled on the shadow AlarmManager. The
 * helpers armed, armedId and count read that state back after each step. armedId also requires
 * exactly one scheduled alarm and takes the alarm id from the intent saved in that alarm's
 * PendingIntent.
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.widget.OppoOptionMenuBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The alarm tab: list and header, add from the menu bar, a row's switch, deleting several. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Runs before every test and sets the 24-hour clock, so row times read like "07:05" and match
     * the String.format pattern in the first test.
     */
    @Before
    public void clock24() {
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
    }

    /**
     * Returns a Calendar that many minutes after now, with seconds kept. For example, at 10:15:40
     * in(210) gives 13:45:40. Callers only pass on its hour and minute.
     */
    private static Calendar in(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    private List<ScheduledAlarm> armed() {
        return shadowOf(am).getScheduledAlarms();
    }

    private int armedId() {
        // This assertion makes armedId fail the test when none or several alarms are scheduled,
        // not only when the ids differ.
        assertEquals(1, armed().size());
        return Alarms.getAlarmFromIntent(shadowOf(armed().get(0).operation).getSavedIntent()).id;
    }

    /**
     * Counts every provider row from getAlarmsCursor and closes the cursor, so repeated calls
     * don't leave cursors open.
     */
    private int count() {
        Cursor c = Alarms.getAlarmsCursor(resolver);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void listShowsRowsUnderTimeToNearestAlarmAndEmptyViewWhenNone() {
        AlarmClock clock = Ui.alarmTab();
        // R.id.bottle is the view shown while the list is empty.
        assertEquals(View.VISIBLE, clock.findViewById(R.id.bottle).getVisibility());
        // With no rows, Select appears in parentheses, which the assertion message reads as
        // nothing to select.
        assertEquals("nothing to select", "Add (Select) Settings", Ui.bar(clock, R.id.oppo_option_menu_bar));

        // The alarm goes off at the start of its minute while now carries seconds, so a little
        // under 3 h 30 min remains. That is why the header may read 29 or 30 minutes.
        Calendar soon = in(3 * 60 + 30);
        // Day mask 127 sets all seven day bits ("Every day"); mask 31 sets the five low bits
        // ("Monday to Friday").
        Ui.add(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 127, true, "Gym");
        // Same time, but disabled and with an empty label, so its row text has two spaces between
        // time and days.
        Ui.add(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 31, false, "");
        Ui.settle();

        // Once rows exist, the empty view is gone and Select is no longer in parentheses.
        assertEquals(View.GONE, clock.findViewById(R.id.bottle).getVisibility());
        assertEquals("Add Select Settings", Ui.bar(clock, R.id.oppo_option_menu_bar));
        String header = ((TextView) clock.findViewById(R.id.nearest_next_alarm)).getText().toString();
        assertTrue(header, header.matches("Next alarm in 3 hours (29|30) minutes"));
        String time = String.format("%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        // Both alarms share one time, and the enabled one is expected in row 0.
        View on = Ui.row(clock, 0);
        assertEquals(time + " Gym Every day",
                Ui.text(on, R.id.timeDisplay) + " " + Ui.text(on, R.id.label) + " " + Ui.text(on, R.id.daysOfWeek));
        assertTrue(((Switch) on.findViewById(R.id.alarmButton)).isChecked());
        View off = Ui.row(clock, 1);
        assertEquals(time + "  Monday to Friday",
                Ui.text(off, R.id.timeDisplay) + " " + Ui.text(off, R.id.label) + " " + Ui.text(off, R.id.daysOfWeek));
        assertFalse(((Switch) off.findViewById(R.id.alarmButton)).isChecked());
    }

    @Test
    public void addFromMenuBarSavesAnEnabledRowAndArmsIt() {
        AlarmClock clock = Ui.alarmTab();
        Ui.tapMenu(clock, R.id.menu_add_clock);
        SetAlarm set = Ui.next(clock, SetAlarm.class);
        // Five hours ahead, so the saved alarm is in the future and gets scheduled.
        Calendar at = in(5 * 60);
        ((OppoAnalogClockTimePicker) set.findViewById(R.id.timePicker))
                .setCurrentTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // Save is reached through the custom action-bar view, not an options menu.
        set.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
        Ui.settle();

        assertTrue(set.isFinishing());
        Cursor c = Alarms.getAlarmsCursor(resolver);
        assertTrue(c.moveToFirst());
        Alarm saved = new Alarm(c);
        c.close();
        assertTrue(saved.enabled);
        // Compared as minutes of the day; for example 14:05 gives 14*60+5 = 845 on both sides.
        assertEquals(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE), saved.hour * 60 + saved.minutes);
        assertEquals(saved.id, armedId());
        // The trigger is the computed alarm time plus 2000 ms, the same two-second offset the ring
        // tests expect.
        assertEquals(Alarms.calculateAlarm(saved.hour, saved.minutes, saved.daysOfWeek).getTimeInMillis() + 2000,
                armed().get(0).triggerAtTime);
        assertTrue(((Switch) Ui.row(clock, 0).findViewById(R.id.alarmButton)).isChecked());
    }

    /**
     * Counts observers on the alarms URI whose classes are nested in AlarmClockFragment, so
     * observers registered by other classes don't count.
     */
    private int watchers() {
        int n = 0;
        for (ContentObserver o : shadowOf(resolver).getContentObservers(Alarm.Columns.CONTENT_URI)) {
            n += o.getClass().getEnclosingClass() == AlarmClockFragment.class ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tabResumedAgainAndAgainWatchesTheAlarmsOnceAndItsMenuAnswersAtOnce() {
        ActivityController<AlarmClock> tab = Robolectric.buildActivity(AlarmClock.class).setup().visible();
        for (int i = 0; i < 3; i++) {
            // the delayed init only, with no wait for other threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each round must still show one observer; registering again on every resume would
            // raise the count to 2, then 3.
            assertEquals(1, watchers());
            tab.pause().resume();
        }
        Ui.tapMenu(tab.get(), R.id.menu_add_clock);
        // The add item starts SetAlarm at once, with no further idling of the looper after the
        // pause/resume rounds.
        assertEquals(SetAlarm.class.getName(), shadowOf(tab.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addIsRefusedAtTenAlarms() {
        // The alarms are added before the tab opens, so the tab builds its bar from a full list.
        for (int i = 0; i < AlarmClockFragment.MAX_ALARM_COUNT; i++) {
            Ui.add(i + 1, 0, 0, false, "");
        }
        AlarmClock clock = Ui.alarmTab();
        assertEquals("(Add) Select Settings", Ui.bar(clock, R.id.oppo_option_menu_bar));
        // Clicks the view tagged with the add menu item directly, then checks that no activity was
        // started.
        clock.findViewById(R.id.oppo_option_menu_bar).findViewWithTag(
                ((OppoOptionMenuBar) clock.findViewById(R.id.oppo_option_menu_bar)).findMenuItem(R.id.menu_add_clock))
                .performClick();
        assertNull(shadowOf(clock).getNextStartedActivity());
    }

    @Test
    public void rowSwitchTurnsTheAlarmOffAndOnInProviderAndAlarmManager() {
        // One hour ahead with day mask 0, a one-time alarm that is scheduled while enabled.
        Calendar at = in(60);
        int id = Ui.add(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0, true, "");
        AlarmClock clock = Ui.alarmTab();
        Switch sw = (Switch) Ui.row(clock, 0).findViewById(R.id.alarmButton);

        sw.performClick();
        // The flag reaches the provider only after some settling, so waitEnabled polls for it.
        waitEnabled(id, false);
        assertTrue(armed().isEmpty());
        // With the only alarm off, nothing is scheduled and the header shows the no-alarm text.
        assertEquals("No alarm is on", ((TextView) clock.findViewById(R.id.nearest_next_alarm)).getText().toString());

        sw.performClick();
        waitEnabled(id, true);
        assertEquals(id, armedId());
    }

    /**
     * Polls the provider up to 50 rounds of Ui.settle until the enabled flag matches, so a flag
     * that never changes fails the test rather than hanging. One more settle lets follow-up work
     * such as scheduling run before the final check.
     */
    private void waitEnabled(int id, boolean enabled) {
        for (int i = 0; i < 50 && Alarms.getAlarm(resolver, id).enabled != enabled; i++) {
            Ui.settle();
        }
        Ui.settle();
        assertEquals(enabled, Alarms.getAlarm(resolver, id).enabled);
    }

    @Test
    public void markChooseDeleteAndConfirmRemovesTheRowsAndTheirAlarms() {
        int keep = 0;
        for (int i = 0; i < 3; i++) {
            // Three daily alarms at 0:00, 8:00 and 16:00; keep records the id of the 8:00 one.
            int id = Ui.add(i * 8, 0, 127, true, "");
            keep = i == 1 ? id : keep;
        }
        AlarmClock clock = Ui.alarmTab();
        assertEquals("Add Select Settings", Ui.bar(clock, R.id.oppo_option_menu_bar));
        Ui.tapMenu(clock, R.id.menu_mark_alarmclock);
        // In marking mode only Delete is offered, in parentheses until a row is marked.
        assertEquals("nothing marked yet", "(Delete)", Ui.bar(clock, R.id.oppo_option_menu_bar));
        ListView list = (ListView) clock.findViewById(R.id.listview);
        list.performItemClick(Ui.row(clock, 0), 1, list.getItemIdAtPosition(1));
        list.performItemClick(Ui.row(clock, 2), 3, list.getItemIdAtPosition(3));
        Ui.tapMenu(clock, R.id.menu_delect_alarmclock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();

        assertEquals(1, count());
        // Only the middle alarm remains scheduled, so the two deleted alarms were also cancelled.
        assertEquals(keep, armedId());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("Add Select Settings", Ui.bar(clock, R.id.oppo_option_menu_bar));

        // a long press starts marking with its row marked
        list.getOnItemLongClickListener().onItemLongClick(list, Ui.row(clock, 0), 1, list.getItemIdAtPosition(1));
        assertEquals("Delete", Ui.bar(clock, R.id.oppo_option_menu_bar));
    }
}
