/*
 * Tests two routes by which a ring URI from another app reaches the alarms. In the first,
 * AlarmRingForOtherHandle starts a chooser for result; after the user's choice the handle finishes
 * with RESULT_OK and only the chosen alarms take the ring. In the second, a broadcast to
 * AlarmRingForOtherReceiver sets the ring of a new alarm whose SetAlarm editor is picking one.
 * ring(id) reads an alarm's alert and ring name for comparison; both routes must store the URI
 * with the name "Bells.ogg".
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oppo.alarmclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A ring handed over by another app: applied to the alarms chosen, or to the new alarm being edited. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingForOtherTest {
    /**
     * A content URI under the "media" authority; an alarm keeps it as its alert.
     */
    private static final String RING = "content://media/external/audio/media/5";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mediaStore() {
        // Registers a provider for the "media" authority, the one RING points to, before each
        // test.
        Robolectric.setupContentProvider(Ui.Media.class, "media");
    }

    /**
     * Joins the alert and ring name with a space, so one string comparison checks both.
     */
    private String ring(int id) {
        Alarm a = Alarms.getAlarm(app.getContentResolver(), id);
        return a.alert + " " + a.ringName;
    }

    @Test
    public void ringFromAnotherAppGoesToTheAlarmsChosenThere() {
        int first = Ui.add(7, 0, 0, true, "");
        int second = Ui.add(8, 0, 0, true, "");
        int third = Ui.add(9, 0, 0, true, "");
        // Kept to show that an alarm left unchosen keeps its ring.
        String before = ring(second);
        AlarmRingForOtherHandle handle = Robolectric.buildActivity(AlarmRingForOtherHandle.class,
                new Intent().putExtra(AlarmRingForOther.RING_URI, RING)).setup().get();
        // The handle starts the chooser for result as soon as it is set up; the intent and request
        // are taken from here.
        IntentForResult choose = shadowOf(handle).getNextStartedActivityForResult();
        AlarmRingForOther other = Robolectric.buildActivity(AlarmRingForOther.class, choose.intent)
                .setup().visible().get();
        Ui.settle();
        // The confirm button is the child with id 1 inside the shortcut-button container, and it
        // stays disabled until an alarm is chosen.
        View confirm = other.findViewById(R.id.alarm_shortcut_button).findViewById(1);
        assertFalse(confirm.isEnabled());
        ListView list = (ListView) other.findViewById(R.id.set_alert_list);
        // There is no header here, so positions 0 and 2 are the first and third alarms.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(other.isFinishing());
        // Robolectric doesn't pass results back by itself, so the chooser's result code and intent
        // are handed to the handle here.
        shadowOf(handle).receiveResult(choose.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());

        assertTrue(handle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(handle).getResultCode());
        assertEquals(RING + " Bells.ogg", ring(first));
        assertEquals(RING + " Bells.ogg", ring(third));
        assertEquals(before, ring(second));
    }

    @Test
    public void ringSentWhileTheEditorPicksForANewAlarmGoesToThatAlarm() {
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class,
                new Intent(app, SetAlarm.class).putExtra(AlarmClockFragment.ADD_ALARM, true)).setup().visible().get();
        Ui.settle();
        // Tapping the "ring" preference puts the editor into picking a ring before the broadcast
        // arrives.
        Ui.tapPref(set, "ring");
        // An explicit broadcast, addressed by class name to the receiver.
        app.sendBroadcast(new Intent().setClassName(app, AlarmRingForOtherReceiver.class.getName())
                .putExtra(AlarmRingForOther.RING_URI, RING));
        Ui.settle();
        // The preference summary shows the ring name before anything is saved.
        assertEquals("Bells.ogg", set.findPreference("ring").getSummary());
        set.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
        // The saved alarm is expected under id 1, the first row written in this test's provider.
        assertEquals(RING + " Bells.ogg", ring(1));
    }
}
