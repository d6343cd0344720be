/*
 * Lets the user choose how an alarm repeats and stores the choice as a day bitmask in mTotal,
 * which setTotalNum and getTotalNum pass in and out. A click opens a single-choice dialog of
 * preset repeats. Picking a preset copies its mask from DaysOfWeek.SPE_WEEK_NUMS. The custom entry
 * instead opens a second dialog of day checkboxes, and the checked days' bits are summed back into
 * mTotal. After every change refreshBtns rewrites the summary from mTotal, so the shown text
 * follows the stored mask.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Alarm.DaysOfWeek;
import com.oppo.alarmclock.utils.Log;

public class AlarmRepeatPreference extends Preference {

    private static final String TAG = "ClockTAG AlarmCyclePreference";
    private static final boolean DEBUG = true;
    private Context mContext = null;
    private int mTotal = 0;
    /**
     * Working check state for the seven day boxes in the custom dialog; it is refilled from mTotal
     * each time that dialog opens, and the dialog writes each toggle straight into it.
     */
    private boolean[] mWeekBtnChecked = { false, false, false, false, false, false, false };
    /**
     * Bit value for each day position; the OK handler adds the entry at index j when box j is
     * checked, and only the first seven entries are reached because that loop runs over the
     * seven-entry check array.
     */
    private int[] mWeekAddNum = { 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80 };
    /**
     * Labels for the preset dialog; a clicked position is used directly as an index into
     * SPE_WEEK_NUMS, so this array's order must line up with the REPEATS_TYPE_* and REPEATS_CUSTOM
     * indices.
     */
    String[] mRepeatItem;

    public AlarmRepeatPreference(Context context) {
        this(context, null);
    }

    public AlarmRepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRepeatItem = context.getResources()
                .getStringArray(R.array.alarm_repeat_strings);
    }

    protected void onBindView(View view) {
        super.onBindView(view);

        // The listener is set again on every bind; returning false leaves the click unconsumed so
        // the default preference handling still runs.
        this.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showRepeatsDialog();
                return false;
            }
        });

        refreshBtns();
    }

    public void setTotalNum(int num) {
        mTotal = num;
        refreshBtns();
    }

    public int getTotalNum() {
        return mTotal;
    }

    private void refreshBtns() {
        // Decodes the mask and formats it with the preset labels, so a mask equal to a preset is
        // shown by that preset's name.
        Alarm.DaysOfWeek d = new Alarm.DaysOfWeek(mTotal);
        this.setSummary(d.toString(mContext, true,
                Alarm.DaysOfWeek.SPE_WEEK_NUMS, mRepeatItem));
    }

    private void showRepeatsDialog() {
        // Maps the current mask to the row to pre-check; a mask that matches none of once, daily
        // or weekdays marks the custom row.
        int value = DaysOfWeek.REPEATS_CUSTOM;
        if (mTotal == DaysOfWeek.SPE_WEEK_NUMS[DaysOfWeek.REPEATS_TYPE_ONCE]) {
            value = DaysOfWeek.REPEATS_TYPE_ONCE;
        } else if (mTotal == DaysOfWeek.SPE_WEEK_NUMS[DaysOfWeek.REPEATS_TYPE_DAILY]) {
            value = DaysOfWeek.REPEATS_TYPE_DAILY;
        } else if (mTotal == DaysOfWeek.SPE_WEEK_NUMS[DaysOfWeek.REPEATS_TYPE_WEEKDAYS]) {
            value = DaysOfWeek.REPEATS_TYPE_WEEKDAYS;
        }
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.alert_cycle_title)
                .setSingleChoiceItems(mRepeatItem, value,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int position) {
                                if (DEBUG) {
                                    Log.d(TAG,
                                            "REPEAT clicked position = "
                                                    + position);
                                }
                                // The custom row opens the day picker and leaves mTotal unchanged
                                // until that picker's OK; any other row takes its preset mask at
                                // once.
                                if (position == DaysOfWeek.REPEATS_CUSTOM) {
                                    showRepeatCustomDialog();
                                } else {
                                    mTotal = DaysOfWeek.SPE_WEEK_NUMS[position];
                                    refreshBtns();
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        null);
        dialog = null;
        if (builder != null) {
            dialog = builder.create();
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    private void showRepeatCustomDialog() {
        Dialog dialog;
        Alarm.DaysOfWeek d = new Alarm.DaysOfWeek(mTotal);
        boolean[] array = d.getBooleanArray();
        // Copies no more entries than both arrays hold, so a longer decoded array cannot overrun
        // the seven boxes.
        System.arraycopy(array, 0, mWeekBtnChecked, 0,
                (array.length > mWeekBtnChecked.length) ? mWeekBtnChecked.length
                        : array.length);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        // dismiss the dialog when the back key is pressed
                        if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
                            dialog.dismiss();
                        }
                        // Returning false leaves the key event unconsumed after the dismiss.
                        return false;
                    }
                })
                .setMultiChoiceItems(R.array.days_of_week, mWeekBtnChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which, boolean isChecked) {
                                mWeekBtnChecked[which] = isChecked;
                            }
                        })
                .setTitle(R.string.alert_cycle_title)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel does nothing, so mTotal keeps its old value even if boxes
                            // were toggled.
                            public void onClick(DialogInterface dialog,
                                    int id) {
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // Rebuilds the mask from the boxes; for example checking boxes 0
                                // and 2 gives 0x1 + 0x4 = 5, and no checked boxes gives 0.
                                int temp = 0;
                                for (int j = 0; j < mWeekBtnChecked.length; j++) {
                                    if (mWeekBtnChecked[j]) {
                                        temp += mWeekAddNum[j];
                                    }
                                }
                                mTotal = temp;
                                refreshBtns();
                            }
                        });
        dialog = null;
        if (builder != null) {
            dialog = builder.create();
        }
        if (dialog != null) {
            dialog.show();
        }
    }
}
