package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.ClockUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The alarm editor: edit from the list, the work-week screen, SET_ALARM, an empty label and a cancelled edit. */
@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void clock24() {
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
    }

    private static void save(SetAlarm set) {
        set.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
        Ui.settle();
        assertTrue(set.isFinishing());
    }

    private static void setTime(SetAlarm set, int hour, int minute) {
        ((OppoAnalogClockTimePicker) set.findViewById(R.id.timePicker)).setCurrentTime(hour, minute);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
    }

    private static SeekBar seekBar(View v) {
        if (v instanceof SeekBar) {
            return (SeekBar) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Alarm alarm(int id) {
        return Alarms.getAlarm(resolver, id);
    }

    private ScheduledAlarm armed() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        return shadowOf(am).getScheduledAlarms().get(0);
    }

    @Test
    public void tapOnRowEditsTimeRepeatLabelRingAndVolume() {
        int id = Ui.add(8, 0, 0, true, "Old");
        com.oppo.alarmclock.AlarmClock clock = Ui.alarmTab();
        ListView list = (ListView) clock.findViewById(R.id.listview);
        list.performItemClick(Ui.row(clock, 0), 1, list.getItemIdAtPosition(1));
        SetAlarm set = Ui.next(clock, SetAlarm.class);

        setTime(set, 9, 45);
        Ui.tapPref(set, "alert_cycle_plane");
        shadowOf(dialog()).clickOnItem(3);
        Ui.settle();
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(2);
        ok();
        Ui.tapPref(set, "time_and_label");
        ((EditText) dialog().findViewById(R.id.rename_dialog_edit)).setText("Work");
        ok();
        Ui.tapPref(set, "ring");
        IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals("oppo.intent.action.ACTION_MUSIC_SELECT", pick.intent.getAction());
        Uri bells = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bells)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Bells"));
        Ui.tapPref(set, "volume");
        seekBar(dialog().getWindow().getDecorView()).setProgress(5);
        Ui.settle();
        ok();
        assertTrue("the sample's call receiver is let go with the dialog", shadowOf(app).getRegisteredReceivers()
                .stream().noneMatch(r -> r.broadcastReceiver.getClass().getName().endsWith("$InCallingReceiver")));
        save(set);

        Alarm a = alarm(id);
        assertEquals("9:45 5 Work " + bells + " Bells 5 true",
                a.hour + ":" + a.minutes + " " + a.daysOfWeek.getCoded() + " " + a.label + " " + a.alert + " "
                        + a.ringName + " " + a.volume + " " + a.enabled);
        View row = Ui.row(clock, 0);
        assertEquals("09:45 Work Mon, Wed", Ui.text(row, R.id.timeDisplay) + " "
                + Ui.text(row, R.id.label) + " " + Ui.text(row, R.id.daysOfWeek));
    }

    @Test
    public void cancelledEditKeepsTheAlarmAndAnEmptyLabelIsStoredEmpty() {
        int id = Ui.add(8, 0, 0, true, "Old");
        Intent edit = new Intent(app, SetAlarm.class).putExtra("alarm_id", id);
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class, edit).setup().visible().get();
        Ui.settle();
        setTime(set, 10, 0);
        set.getActionBar().getCustomView().findViewById(R.id.cancel_menu_item).performClick();
        assertTrue(set.isFinishing());
        assertEquals(8, alarm(id).hour);

        set = Robolectric.buildActivity(SetAlarm.class, edit).setup().visible().get();
        Ui.settle();
        Ui.tapPref(set, "time_and_label");
        ((EditText) dialog().findViewById(R.id.rename_dialog_edit)).setText("");
        ok();
        assertEquals("Alarm", set.findPreference("time_and_label").getSummary());
        set.onBackPressed();
        ok();
        assertTrue(set.isFinishing());
        assertEquals("", alarm(id).label);
    }

    @Test
    public void workWeekAlarmOpensItsDetailsWithItsDaysAndBackThenSaveKeepsThemAndSkipsTheWeekend() {
        int id = Ui.add(7, 0, 31, true, "");
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class,
                new Intent(app, SetAlarm.class).putExtra("alarm_id", id)).setup().visible().get();
        Ui.settle();
        int checked = app.getResources().getColor(R.color.alarm_cycle_pref_text_checked_color);
        int[] strip = {R.id.alarm_cycle1, R.id.alarm_cycle2, R.id.alarm_cycle3, R.id.alarm_cycle4,
                R.id.alarm_cycle5, R.id.alarm_cycle6, R.id.alarm_cycle7};
        StringBuilder marked = new StringBuilder();
        for (int day : strip) {
            marked.append(((TextView) set.findViewById(day)).getCurrentTextColor() == checked ? "x" : "-");
        }
        assertEquals("the editor's strip marks Mon-Fri", "xxxxx--", marked.toString());
        set.findViewById(R.id.btn_alarm_cycle_details_settings).performClick();
        IntentForResult details = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(SetAlarm.ALERT_CYCLE_DETAILS_REQUEST_CODE, details.requestCode);
        AlarmCycleDetailsActivity week = Robolectric.buildActivity(AlarmCycleDetailsActivity.class,
                details.intent).setup().get();
        assertTrue(((RadioButton) week.findViewById(R.id.normal_weekend_radio)).isChecked());
        week.onBackPressed();
        shadowOf(set).receiveResult(details.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        save(set);

        Alarm a = alarm(id);
        assertEquals(31, a.daysOfWeek.getCoded());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (!next.after(Calendar.getInstance()) || next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        assertEquals(next.getTimeInMillis() + 2000, armed().triggerAtTime);
    }

    @Test
    public void ringHandedOverWithoutAUriLeavesTheEditorAndItsRing() {
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class,
                new Intent(app, SetAlarm.class).putExtra(AlarmClockFragment.ADD_ALARM, true)).setup().visible().get();
        Ui.settle();
        CharSequence ring = set.findPreference("ring").getSummary();
        Ui.tapPref(set, "ring");
        app.sendBroadcast(new Intent().setClassName(app, AlarmRingForOtherReceiver.class.getName()));
        Ui.settle();
        assertEquals(ring, set.findPreference("ring").getSummary());
        save(set);
    }

    @Test
    public void setAlarmIntentOpensTheFilledEditorAndWithSkipUiSavesAtOnce() {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 6)
                .putExtra(AlarmClock.EXTRA_MINUTES, 30).putExtra(AlarmClock.EXTRA_MESSAGE, "Run");
        assertEquals(SetAlarm.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // a new process, in which nothing but the alarm provider has started
        ClockUtils.DEFAULT_RING_VOLUME = -1;
        Robolectric.setupContentProvider(AlarmProvider.class, "com.oppo.alarmclock.alarmclock");
        SetAlarm set = Robolectric.buildActivity(SetAlarm.class, intent).setup().get();
        Ui.settle();
        View screen = set.getWindow().getDecorView();
        assertEquals("06:30 Run", Ui.text(screen, R.id.timer_time_hour_data) + ":"
                + Ui.text(screen, R.id.timer_time_minute_data) + " " + set.findPreference("time_and_label").getSummary());
        save(set);
        assertEquals("enabled at the default volume", "true 5", alarm(1).enabled + " " + alarm(1).volume);

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 60);
        intent.putExtra(AlarmClock.EXTRA_HOUR, soon.get(Calendar.HOUR_OF_DAY))
                .putExtra(AlarmClock.EXTRA_MINUTES, soon.get(Calendar.MINUTE)).putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        set = Robolectric.buildActivity(SetAlarm.class, intent).setup().get();
        assertTrue(set.isFinishing());
        Alarm quick = alarm(2);
        assertEquals("Run true 5", quick.label + " " + quick.enabled + " " + quick.volume);
        assertEquals(Alarms.calculateAlarm(quick.hour, quick.minutes, quick.daysOfWeek).getTimeInMillis() + 2000,
                armed().triggerAtTime);
    }
}
