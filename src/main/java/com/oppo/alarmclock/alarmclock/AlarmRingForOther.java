/*
 * Lists every stored alarm with a checkbox so that a ringtone URI received in the RING_URI extra
 * can be applied to the chosen alarms. onResume reloads the alarm cursor and sizes mCheckSet to
 * its row count, one flag per cursor position. Row clicks flip those flags, and the confirm button
 * is enabled only while at least one flag is set. On confirm, each checked row's alarm id is read
 * at that cursor position and the URI is checked, falling back to the system default alarm
 * ringtone if invalid. saveRing then writes the URI and a title to that alarm before rescheduling.
 * When no URI was supplied the list gets no adapter and stays empty.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaFile;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoShortCutButton;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets the user apply a ringtone chosen elsewhere to one or more existing alarms.
 */
public class AlarmRingForOther extends Activity
        implements OppoShortCutButton.OnShortCutButtonListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "ClockTAG AlarmRingForOther";
    static final String RING_URI = "ring_uri";
    private static final int SHORTCUT_CONFIRM = 1;
    private static final int SHORTCUT_CANCELED = 2;
    private Set<Integer> mCheckedSet = new HashSet<Integer>();

    private Cursor mCursor;
    /**
     * One flag per cursor position, true when that alarm is checked; onItemClick and bindView both
     * index it by list position, so it must stay the same length as mCursor.
     */
    private boolean[] mCheckSet;

    /**
     * Set once the check array matches the cursor, after which bindView restores each row's box
     * from mCheckSet.
     */
    private boolean isSelect = false;
    private boolean show = false;

    private OppoShortCutButton shortbtn = null;

    private OppoListView mListView;

    String mAm;
    String mPm;

    String ringUri;
    private String mDefaultAlarmNames[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_alert);

        shortbtn = (OppoShortCutButton) findViewById(R.id.alarm_shortcut_button);
        shortbtn.setShortButtonListener(this);

        // Confirm stays disabled until onItemClick sees at least one checked row.
        shortbtn.setButtonPositiveEnbale(false);

        mListView = (OppoListView) findViewById(R.id.set_alert_list);

        TextView tv = (TextView) findViewById(android.R.id.empty);
        if (tv != null) {
            mListView.setEmptyView(tv);
        }

        // Localized AM and PM strings, written into each row when newView inflates it.
        String[] ampm = new DateFormatSymbols().getAmPmStrings();
        mAm = ampm[0];
        mPm = ampm[1];

        ringUri = this.getIntent().getStringExtra(RING_URI);
        mDefaultAlarmNames = getResources().getStringArray(
                R.array.default_alarm_names);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing URI passes true, which leaves the list without an adapter.
        updateListLayout(ringUri == null);
    }

    private void updateListLayout(boolean other) {
        // The previous cursor is closed before the new query so repeated resumes do not leave
        // cursors open.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = Alarms.getAlarmsCursor(getContentResolver());
        if (mCursor != null) {
            // Check flags survive a resume only while the row count is unchanged; any change in
            // count clears all of them and disables confirm again, since positions may no longer
            // point at the same alarms.
            if (mCheckSet == null
                    || mCursor.getCount() != mCheckSet.length) {
                mCheckSet = new boolean[mCursor.getCount()];
                for (int i = 0; i < mCheckSet.length; i++) {
                    mCheckSet[i] = false;
                }
                shortbtn.setButtonPositiveEnbale(false);
            }
            if (!(other) && (mCursor != null)) {
                mListView.setAdapter(new DeleteAdapter(this, mCursor));
                mListView.setOnItemClickListener(this);
            } else {
                mListView.setAdapter(null);
            }
            isSelect = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onShortCutButtonClick(View v) {
        // Shortcut buttons are told apart by view id, 1 for confirm and 2 for cancel.
        if (SHORTCUT_CANCELED == v.getId()) {
            finish();
        } else if (SHORTCUT_CONFIRM == v.getId()) {
            for (int i = 0; i < mCheckSet.length ; i++) {
                if (mCheckSet[i]) {
                    // The flag index is a cursor position, so the cursor is moved there to read
                    // that row's alarm id.
                    mCursor.moveToPosition(i);
                    int id = mCursor.getInt(Alarm.Columns.ALARM_ID_INDEX);
                    Log.i(TAG, "onShortCutButtonClick ringUri =" + ringUri);
                    boolean isUriValid = Alarms.isMediaUriValid(this, Uri
                            .parse(ringUri));
                    if (!isUriValid) {
                        // ringUri itself is overwritten, so later checked alarms in the same loop
                        // also receive the default alarm ringtone.
                        ringUri = RingtoneManager.getDefaultUri(
                                RingtoneManager.TYPE_ALARM).toString();
                        Uri.parse(ringUri).getLastPathSegment();
                    }
                    String ringTitle = getAudioTitle(Uri.parse(ringUri));
                    saveRing(this, id, ringUri, ringTitle);
                    show = true;
                }
                setResult(RESULT_OK);
                if (show) {
                }
            }
            finish();
        }
    }

    /**
     * Writes the URI to the alert column and the title to ringName for the alarm row whose id is
     * idx, then calls Alarms.setNextAlert so the next alert is recomputed from the updated table;
     * confirming three checked alarms therefore reschedules three times.
     */
    public static void saveRing(Context context, int idx, String ring,
            String ringName) {
        Log.i(TAG, "saveRing");

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("alert", ring);
        values.put("ringName", ringName);
        cr.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, idx),
                values, null, null);

        Alarms.setNextAlert(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        CheckBox cb = (CheckBox) v.findViewById(R.id.alarm_delete_alarmButton);
        cb.setChecked(!cb.isChecked());

        // The box cannot take touches, so the row click toggles both the visible box and this flag
        // to keep them in step.
        mCheckSet[pos] = !mCheckSet[pos]; // true -> false : false -> true
        // Recounts every flag to decide whether confirm may be enabled; unchecking the last
        // checked row gives 0 and disables it.
        int count = 0;
        for (int i = 0; i < mCheckSet.length; i++) {
            if (mCheckSet[i]) {
                count++;
            }
        }
        if (count == 0) {
            shortbtn.setButtonPositiveEnbale(false);
        } else {
            shortbtn.setButtonPositiveEnbale(true);
        }
    }

    private class DeleteAdapter extends CursorAdapter {
        LayoutInflater mInflater;

        public DeleteAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final Alarm alarm = new Alarm(cursor);

            CheckBox onButton = (CheckBox) view
                    .findViewById(R.id.alarm_delete_alarmButton);
            // The box ignores touches so that only the row click in onItemClick changes it.
            onButton.setClickable(false);
            if (isSelect) {
                onButton.setChecked(mCheckSet[cursor.getPosition()]);
            }
            view.setTag(onButton);

            final DigitalClock2 digitalClock = (DigitalClock2)
                    view.findViewById(R.id.alarm_delete_digitalClock);
            // Only hour and minute are set; the date and the remaining fields keep the current
            // moment's values.
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarm.hour);
            c.set(Calendar.MINUTE, alarm.minutes);
            digitalClock.updateTime(c);

            final TextView daysOfWeekView = (TextView) digitalClock
                    .findViewById(R.id.alarm_delete_daysOfWeek);
            final String daysOfWeekStr = alarm.daysOfWeek.toString(
                    AlarmRingForOther.this, true);
            // Rows with an empty repeat description hide that field instead of showing a blank
            // line.
            if ((daysOfWeekStr != null) && daysOfWeekStr.length() != 0) {
                daysOfWeekView.setText(daysOfWeekStr);
                daysOfWeekView.setVisibility(View.VISIBLE);
            } else {
                daysOfWeekView.setVisibility(View.GONE);
            }

            final TextView labelView =
                    (TextView) digitalClock.findViewById(R.id.alarm_delete_label);
            // don't forget about default label
            if (alarm.label != null && alarm.label.length() != 0) {
                // A non-negative index means the label is one of the default names and is shown in
                // its localized form from default_alarm_names; any other label is shown as stored.
                int curDefaultNameId = ClockUtils.getDefaultAlarmNameId(context, alarm.label);
                labelView.setText(curDefaultNameId >= 0 ? mDefaultAlarmNames[curDefaultNameId] : alarm.label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // CursorAdapter reuses row views, so per-alarm data is set in bindView and only the
            // fixed AM/PM text is set here.
            final View ret = mInflater.inflate(R.layout.alarm_time_delete,
                    parent, false);
            TextView tv = (TextView) ret.findViewById(R.id.alarm_delete_am);
            tv.setText(mAm);
            tv = (TextView) ret.findViewById(R.id.alarm_delete_pm);
            tv.setText(mPm);

            DigitalClock2 digitalClock =
                    (DigitalClock2) ret.findViewById(R.id.alarm_delete_digitalClock);
            digitalClock.setLive(false);
            return ret;
        }
    };

    public String getAudioTitle(Uri ringtone) {
        String title = "";
        MediaFile.getDefaultAlarmUri(this);
        title = getResources().getString(R.string.default_alarm_summary);
        String targetUriStr = getResources().getString(R.string.alert_no_ring);
        if (ringtone == null) {
            title = targetUriStr;
        } else {
            String toStr = ringtone.toString();

            if (toStr.startsWith("content://media/external/")) {
                Cursor cursor = this.getContentResolver().query(ringtone,
                        new String[] { "_id", "_data" }, null, null, null);
                if ((cursor != null) && (cursor.getCount() != 0)) {
                    cursor.moveToFirst();
                    title = ClockUtils.getLastPathSegment(cursor.getString(1));

                    if (cursor != null) {
                        cursor.close();
                    }
                    Log.v(TAG, "getAudioTitle() title: " + title);
                } else {
                    Log.w(TAG, "cursor == null");
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return title;
    }
}
