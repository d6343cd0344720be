/*
 * Shows the alarm settings screen and offers static readers that other code calls to get the same
 * settings. The screen and the readers share one SharedPreferences file named SHARED_PREFS_NAME,
 * except the flip-to-mute switch, which mirrors an integer in Settings.System. onCreate picks the
 * preference XML by the region system property, ClockUtils.isCmccVersion and the current year,
 * then wires the snooze list and the switch, so every XML it may load has to define both keys.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.CountryHelperFactory;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.preference.OppoSwitchPreference;

public class AlarmCommonSet extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    public static final String SHARED_PREFS_NAME = "com.android.clock_preferences";
    public static final String VABRATE_PREFERENCE = "preferences_alarm_vabrate";
    private static final String SNOOZE_PREFERENCE = "snoozeTime";
    private static final String TURN_SNOOZE_PREFERENCE = "preferences_alarm_turn_up_snooze";
    private static final String VOICE_REMINDER_PREFERENCE = "preferences_voice_reminder_event";
    // Whether festival reminders are suppressed
    private static final String FEAST_NOT_REMIND_PREFERENCE =
        "preferences_alarm_feast_not_remind";
    
    private ActionBar mActionBar = null;
    private boolean mIsCmccVersion = false;
    // Years in which the festival preferences are offered
    private static final int LIMIT_YEAR_MIN = 2014;
    private static final int LIMIT_YEAR_MAX = 2015;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
        setContentView(R.layout.alarm_common_settings);
       
        Time nowTime = new Time();
        nowTime.setToNow();
        mIsCmccVersion = ClockUtils.isCmccVersion(AlarmCommonSet.this);
        // Region defaults to CN when the property is unset; only CN gets the year-dependent
        // screens.
        String customize = SystemProperties.get("persist.sys.oppo.region", "CN");
        if(customize.equalsIgnoreCase("CN")) {
            if (mIsCmccVersion) {   
                // Inside the LIMIT_YEAR range, inclusive at both ends, the festival variant loads.
                // Outside it, the no-festival XML is used and FEAST_NOT_REMIND is forced to false,
                // so getIsFeastNotRemindValue cannot return a leftover true.
                if (nowTime.year <= LIMIT_YEAR_MAX && nowTime.year >= LIMIT_YEAR_MIN) {
                    addPreferencesFromResource(R.xml.alarm_common_prefs_cmcc);
                } else {
                    addPreferencesFromResource(R.xml.alarm_common_prefs_cmcc_no_festival);
                    SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(FEAST_NOT_REMIND_PREFERENCE, false);
                    editor.commit();
                }
            } else {
                if (nowTime.year <= LIMIT_YEAR_MAX && nowTime.year >= LIMIT_YEAR_MIN) {
                    addPreferencesFromResource(R.xml.alarm_common_prefs);
                } else {
                    addPreferencesFromResource(R.xml.alarm_common_prefs_no_festival);
                    SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(FEAST_NOT_REMIND_PREFERENCE, false);
                    editor.commit();
                }
           }
        } else {
            addPreferencesFromResource(R.xml.alarm_common_prefs_ex);
        }
        mSnoozePref = (ListPreference) findPreference(SNOOZE_PREFERENCE);
        // getEntry gives the visible label of the stored value, so the summary shows the current
        // choice as soon as the screen opens.
        mSnoozePref.setSummary(mSnoozePref.getEntry());
        mSnoozePref.setOnPreferenceChangeListener(this);

        if (!customize.equalsIgnoreCase("CN")) {
            // feature 1: voice reminder
            if (!CountryHelperFactory.getInstance(this).isVisible(1)) {
                // Outside CN, features 1 and 2 are removed whenever CountryHelperFactory reports
                // them hidden for the country.
                CountryHelperFactory.getInstance(this).removePreference(
                        this, VOICE_REMINDER_PREFERENCE);
            }
            
            // feature 2: festival reminder
            if (!CountryHelperFactory.getInstance(this).isVisible(2)) {
                CountryHelperFactory.getInstance(this).removePreference(
                        this, FEAST_NOT_REMIND_PREFERENCE);
            }
        }
        // The switch state is read from the system setting rather than the prefs file, so it picks
        // up changes made elsewhere each time the screen opens.
        boolean flip = Settings.System.getInt(getContentResolver(), 
                "oppo_smart_apperceive_gesture_alarmMute", 0) == 1 ? true : false;
        mTurnPref = (OppoSwitchPreference) findPreference(TURN_SNOOZE_PREFERENCE);
        mTurnPref.setChecked(flip);
        mTurnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Writes 1 or 0 back to the same system setting; returning true lets the switch
                // also save its own preference value.
                int check = (Boolean) newValue ? 1 : 0;
                Settings.System.putInt(getContentResolver(), 
                        "oppo_smart_apperceive_gesture_alarmMute", check);
                return true;
            }
        });
        mActionBar = getActionBar();
        if (mActionBar != null) {
            // The mask sets show-home and home-as-up and clears use-logo; the next line then hides
            // home again, leaving only the up affordance.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home finishes the screen, and true is returned for every item, so no item reaches
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private ListPreference mSnoozePref;
    private OppoSwitchPreference mTurnPref;

    /**
     * Only the snooze list is registered with this listener; it stores the new value itself and
     * refreshes the summary from the matching entry. Any other preference gets false, which
     * rejects the change.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (mSnoozePref == preference) {
            mSnoozePref.setValue((String) newValue);
            mSnoozePref.setSummary(mSnoozePref.getEntry());
            return true;
        }
        return false;
    }

    /**
     * Maps the stored snooze string to 0, 1 or 2 by comparing it with the three value resources; a
     * missing preference defaults to value_1, and an unknown string also gives 1.
     */
    public static int getSnoozeValue(final Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(SHARED_PREFS_NAME, 0);
        final String snooze = settings
                .getString(
                        SNOOZE_PREFERENCE,
                        context.getString(R.string.oppo_time_of_snooze_value_1));
        int snoozevalue;
        if (snooze
                .equals(context.getString(R.string.oppo_time_of_snooze_value_0))) {
            snoozevalue = 0;
        } else if (snooze
                .equals(context.getString(R.string.oppo_time_of_snooze_value_1))) {
            snoozevalue = 1;
        } else if (snooze
                .equals(context.getString(R.string.oppo_time_of_snooze_value_2))) {
            snoozevalue = 2;
        } else {
            snoozevalue = 1;
        }
        return snoozevalue;
    }

    public static int getVabrateValue(final Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(SHARED_PREFS_NAME, 0);
        // Returns 2 when the vibrate preference is on and 0 otherwise, defaulting to off.
        final boolean vabrate = settings.getBoolean(VABRATE_PREFERENCE, false);
        return !vabrate ? 0 : 2;
    }

    public static boolean getTurnSnoozeValue(final Context context) {
        // Reads the same system setting as the switch on the screen, treating a missing value as
        // off.
        return Settings.System.getInt(context.getContentResolver(),
                "oppo_smart_apperceive_gesture_alarmMute", 0) == 1;
    }
    
    public static boolean getReminderValue(final Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(SHARED_PREFS_NAME, 0);
        // Defaults to on when never set.
        boolean getValue = settings.getBoolean(VOICE_REMINDER_PREFERENCE, true);
        String spStr = SystemProperties.get("persist.sys.oppo.region", "CN");
        // voice reminder is off outside the CN region
        return !spStr.equalsIgnoreCase("CN") ? false : getValue;
    }

    public static boolean getIsFeastNotRemindValue(final Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(SHARED_PREFS_NAME, 0);
        // Defaults to false, which is also the value onCreate writes outside the year range.
        boolean getValue = settings.getBoolean(FEAST_NOT_REMIND_PREFERENCE, false);

        return getValue;
    }
}
