/*
 * Opens the common alarm settings screen and checks which preferences appear for the current date
 * and region. It also checks that taps on them are stored where the static getters of
 * AlarmCommonSet read them. The holiday option only appears in the 2014 to 2015 date window inside
 * China. Outside China the voice reminder is also removed. The flip-to-snooze value lives in a
 * system setting rather than in the screen's own preferences.
 */
package com.oppo.alarmclock.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.GregorianCalendar;

/** The common alarm settings as the region and the year offer them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCommonSetTest {
    private static final String FEAST = "preferences_alarm_feast_not_remind";
    private static final String VOICE = "preferences_voice_reminder_event";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screen is made visible and settled before it is returned, so that preference taps reach
     * a laid-out list.
     */
    private static AlarmCommonSet open() {
        AlarmCommonSet set = Robolectric.buildActivity(AlarmCommonSet.class).setup().visible().get();
        Ui.settle();
        return set;
    }

    @Test
    public void settingsAreKeptAndHolidaysAreOfferedInChinaIn2014And2015Only() throws Exception {
        // A stored true is ignored outside the offered years: the preference is missing, and the
        // getter still reports false.
        app.getSharedPreferences(AlarmCommonSet.SHARED_PREFS_NAME, 0).edit().putBoolean(FEAST, true).commit();
        assertNull(open().findPreference(FEAST));
        assertFalse(AlarmCommonSet.getIsFeastNotRemindValue(app));

        // GregorianCalendar months count from zero, so 9 is October 2014, inside the offered
        // years.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2014, 9, 1).getTimeInMillis());
        AlarmCommonSet set = open();
        Ui.tapPref(set, "snoozeTime");
        // The third snooze entry is stored as 2 and shown as 10 minutes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Ui.settle();
        Ui.tapPref(set, AlarmCommonSet.VABRATE_PREFERENCE);
        Ui.tapPref(set, "preferences_alarm_turn_up_snooze");
        Ui.tapPref(set, VOICE);
        Ui.tapPref(set, FEAST);

        assertEquals("10 minutes", set.findPreference("snoozeTime").getSummary());
        assertEquals(2, AlarmCommonSet.getSnoozeValue(app));
        assertEquals(2, AlarmCommonSet.getVabrateValue(app));
        assertTrue(AlarmCommonSet.getTurnSnoozeValue(app));
        // Tapping flip-to-snooze writes 1 to the system setting, not only to the screen's
        // preferences.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "oppo_smart_apperceive_gesture_alarmMute"));
        assertFalse(AlarmCommonSet.getReminderValue(app));
        assertTrue(AlarmCommonSet.getIsFeastNotRemindValue(app));
    }

    @Test
    public void flipToSnoozeIsTheSystemSettingWhereverItIsChanged() {
        // The getter reads the system setting itself, so a value written before the screen opens
        // or after it closes is what it reports.
        Settings.System.putInt(app.getContentResolver(), "oppo_smart_apperceive_gesture_alarmMute", 1);
        assertTrue("on before the screen was ever opened", AlarmCommonSet.getTurnSnoozeValue(app));
        Ui.tapPref(open(), "preferences_alarm_turn_up_snooze");
        assertFalse(AlarmCommonSet.getTurnSnoozeValue(app));
        Settings.System.putInt(app.getContentResolver(), "oppo_smart_apperceive_gesture_alarmMute", 1);
        assertTrue("turned on again elsewhere", AlarmCommonSet.getTurnSnoozeValue(app));
    }

    @Test
    public void outsideChinaTheVoiceReminderAndHolidaysAreGone() {
        // Overriding the region system property to US hides the voice reminder and the holidays
        // while the vibrate setting stays, and the reminder getter then reports false.
        ShadowSystemProperties.override("persist.sys.oppo.region", "US");
        AlarmCommonSet set = open();
        assertNull(set.findPreference(VOICE));
        assertNull(set.findPreference(FEAST));
        assertNotNull(set.findPreference(AlarmCommonSet.VABRATE_PREFERENCE));
        assertFalse(AlarmCommonSet.getReminderValue(app));
    }
}
