/*
 * Settings screen for the timer's ringtone and alert type, built from a preference XML. On
 * creation it loads the stored ringtone URI. If that URI is invalid, it falls back to the system
 * default alarm URI and saves it. A readable title for the URI is then shown as the summary.
 * Tapping the ringtone entry launches a picker whose result is saved and shown, and tapping the
 * alert entry opens a single-choice dialog that saves the chosen index. A receiver registered in
 * onCreate and unregistered in onDestroy refreshes the title when external media is mounted or
 * shared.
 */
package com.oppo.alarmclock.Timer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Alarms;
import com.oppo.alarmclock.alarmclock.SetAlarm;
import com.oppo.alarmclock.utils.Log;

public class TimerSetting extends PreferenceActivity {

    private static final boolean DEBUG = true;
    private static final String TAG = "ClockTAG "
            + TimerSetting.class.getSimpleName();

    /**
     * Preference keys; they must match the keys declared in timer_setting_prefs, or findPreference
     * returns null and the summary calls below fail.
     */
    private static final String TIMER_RING_SET = "timer_ring_set";
    private static final String TIMER_ALERT_SET = "timer_alert_set";
    private Preference mTimerRingSet;
    private Preference mTimerAlertSet;
    public static SharedPreferences mDefaultSharedPreferences;
    private Uri mRingUri;
    private String ringTitle;
    private Ringtone mRingtone;
    private static final int RING_REQUEST_CODE = 1;
    private static final int SET_ALERT_DIALOG = 3;
    private ActionBar mActionBar = null;
    /**
     * Launch guard for the ringtone picker; cleared again in onActivityResult and onResume.
     */
    private boolean mChangeRingtoneFlag = false;
    private String[] mAlertTypeString;

    public static final String ACTION_RINETONE_SELECT = "oppo.intent.action.ACTION_MUSIC_SELECT";
    public static String IN_ORDER_TO_SHOW_RINGTITLE = "to_show_ring_title";
    public static final String EXTRA_RINGTONE_SHOW_DEFAULT = "isHasDefaultItem";
    private String[] mOldList = null;
    private String[] mNewList = null;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.alarm_common_settings);
        addPreferencesFromResource(R.xml.timer_setting_prefs);
        // ringtone titles to replace and their replacements, from platform resources
        mOldList = this.getResources().getStringArray(201785345);
        mNewList = this.getResources().getStringArray(201785344);

        mTimerRingSet = findPreference(TIMER_RING_SET);
        mTimerAlertSet = findPreference(TIMER_ALERT_SET);
        mDefaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        mRingUri = TimerAlarm.getTimerAlarmUri(this);

        if (DEBUG) {
            Log.d(TAG, "onCreate() ringUri: " + mRingUri + "; TIMER_DEFAULT:"
                    + TimerAlarm.TIMER_DEFAULT);
        }
        // An invalid stored URI is replaced by the default alarm URI, and both that URI and its
        // last path segment are saved so later reads get the fallback; the title shown is still
        // recomputed from the URI just below.
        boolean isUriValid = Alarms.isMediaUriValid(this, mRingUri);
        if (!isUriValid) {
            mRingUri = RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_ALARM);
            ringTitle = mRingUri.getLastPathSegment();
            TimerAlarm.saveRingTitle(this, ringTitle);
            TimerAlarm.saveUri(this, mRingUri.toString());
        }
        ringTitle = getAudioTitle(mRingUri);
        mRingtone = RingtoneManager.getRingtone(this, mRingUri);
        // A URI that yields no Ringtone object or no title shows the generic default summary
        // instead.
        if (mRingtone == null || ringTitle == null) {
            ringTitle = getResources()
                    .getString(R.string.default_alarm_summary);
        }
        mTimerRingSet.setSummary(ringTitle);

        mAlertTypeString = getResources().getStringArray(R.array.oppo_AlertType);
        // The stored alert type is used directly as an array index, so it must lie within the
        // bounds of mAlertTypeString.
        mTimerAlertSet.setSummary(
                mAlertTypeString[TimerAlarm.getAlertType(this)]);
        setActionBar();

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_MEDIA_SHARED);
        ifilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount and share broadcasts carry file: data URIs, so without this scheme the
        // filter would match neither action.
        ifilter.addDataScheme("file");
        registerReceiver(mBrodcastReceiver, ifilter);
    }

    protected void setActionBar() {
        mActionBar = getActionBar();
        if (mActionBar != null) {
            // The mask also clears the logo option, and the next call then turns show-home off,
            // leaving only the up affordance with the title.
            mActionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                            | ActionBar.DISPLAY_USE_LOGO);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setTitle(R.string.text_set_ring);
        }
    }

    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive: " + intent.getAction());
            if (Intent.ACTION_MEDIA_SHARED.equals(intent.getAction()) ||
                    Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                // Storage becoming available or unavailable can change whether the external file
                // is found, so the summary is recomputed from the saved URI.
                setRingTitle();
            }
        }
    };

    private void setRingTitle() {
        if (mTimerRingSet != null) {
            mRingUri = TimerAlarm.getTimerAlarmUri(TimerSetting.this);
            ringTitle = getAudioTitle(mRingUri);
            if (DEBUG) {
                Log.d(TAG, "setRingTitle() ringTitle: " + ringTitle
                        + "; mRingUri: " + mRingUri);
            }
            if (ringTitle == null) {
                ringTitle = getResources()
                        .getString(R.string.default_alarm_summary);
            }
            mTimerRingSet.setSummary(ringTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only the home/up item finishes the activity.
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference == mTimerRingSet) {
            if (!mChangeRingtoneFlag) {
                // keeps the ringtone picker from being launched twice
                mChangeRingtoneFlag = true;
                Intent intent = SetAlarm.buildRingtonePickIntent(this,
                        mRingUri == null ? null : mRingUri, false);
                intent.putExtra("isHasMoreItem", false);
                intent.putExtra("NO_ONLINE", true);
                startActivityForResult(intent, RING_REQUEST_CODE);
            }
        } else if (preference == mTimerAlertSet) {
            showDialog(SET_ALERT_DIALOG);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
        case SET_ALERT_DIALOG:
            d = getSetAlertDialog();
            break;
        default:
            d = super.onCreateDialog(id);
            break;
        }
        return d;
    }

    private Dialog getSetAlertDialog() {
        // The dialog opens with the saved type checked; because both buttons call removeDialog,
        // the cached dialog is discarded and the next showDialog rebuilds it with the current
        // selection.
        int item = TimerAlarm.getAlertType(this);
        return new AlertDialog.Builder(this)
                .setTitle(R.string.alert_type_title)
                .setSingleChoiceItems(mAlertTypeString, item,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Choosing an item saves its index and updates the summary at
                                // once, with no separate confirm step.
                                TimerAlarm.saveAlertType(TimerSetting.this,
                                        which);
                                mTimerAlertSet.setSummary(
                                        mAlertTypeString[which]);
                                TimerSetting.this.removeDialog(SET_ALERT_DIALOG);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialoginterface, int i) {
                                TimerSetting.this.removeDialog(SET_ALERT_DIALOG);
                            }
                        })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the launch guard whenever the activity comes back, including when the picker
        // delivered no result.
        if (mChangeRingtoneFlag) {
            mChangeRingtoneFlag = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // A cancelled or empty picker result only releases the launch guard; the stored ringtone
        // stays unchanged.
        if (data == null) {
            mChangeRingtoneFlag = false;
            return;
        }
        if (requestCode == RING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mChangeRingtoneFlag = false;
            mRingUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            ringTitle = getAudioTitle(mRingUri);
            if (ringTitle == null) {
                ringTitle = getResources().getString(R.string.default_alarm_summary);
            }
            mTimerRingSet.setSummary(ringTitle);
            TimerAlarm.saveRingTitle(this, ringTitle);
            // A null picked URI is stored as the string silent rather than as an empty value.
            if (mRingUri != null) {
                TimerAlarm.saveUri(this, mRingUri.toString());
            } else {
                TimerAlarm.saveUri(this, "silent");
            }
        }
    }

    public String getAudioTitle(Uri uri) {
        Uri defaultUri = TimerAlarm.getAlarmDefaultUri(this);
        String ringTitle = this.getResources().getString(R.string.default_alarm_summary);
        String title = getResources().getString(R.string.alert_no_ring);
        if (uri != null) {
            if (uri.equals(defaultUri)) {
                title = getRingToneTitle(this, uri);
            } else {
                // External media URIs are resolved through the media store, so the title is the
                // file name taken from the DATA path rather than the ringtone's own title.
                if (uri.toString().startsWith("content://media/external/")) {
                    String[] cursor_cols = new String[] {
                            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
                    };
                    Cursor cursor = getContentResolver().query(uri, cursor_cols, null, null, null);
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        title = Uri.parse(cursor.getString(1)).getLastPathSegment();
                        if (cursor != null) {
                            cursor.close();
                        }
                        Log.v(TAG, "getAudioTitle() title: " + title);
                        return title;
                    }
                    Log.w(TAG, "cursor == null");
                    if (cursor != null) {
                        cursor.close();
                    }
                    return ringTitle;
                }
                title = getRingToneTitle(this, uri);
            }
        }
        return title;
    }

    /**
     * Returns the default summary when no Ringtone can be built for the URI. Otherwise the first
     * mOldList entry contained in the title is swapped for the mNewList entry at the same index,
     * so mNewList must be at least as long as mOldList; for example, a title containing
     * mOldList[2] returns mNewList[2].
     */
    private String getRingToneTitle(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        String title;
        if (ringtone == null) {
            Log.v(TAG, "getAudioTitle() null ");
            title = getResources().getString(R.string.default_alarm_summary);
        } else {
            title = ringtone.getTitle(context);
            // replace known ringtone titles with their unified names
            if (title != null) {
                for (int i = 0; i < mOldList.length; i++) {
                    if (title.contains(mOldList[i])) {
                        title = mNewList[i];
                        return title;
                    }
                }
            }
        }
        return title;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBrodcastReceiver);
    }
}
