/*
 * Shows a time passed to updateTime in an alarm row. The time text is in 24-hour form or h:mm,
 * following Alarms.get24HourMode. The AM/PM views are hidden in 24-hour mode; otherwise they are
 * coloured to mark the current half of the day. The view ids live in protected fields so a
 * subclass can point them at another layout.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.alarmclock.R;

import java.util.Calendar;

/**
 * The time of an alarm row: time text and AM/PM marks, showing the time updateTime is given.
 */
public class DigitalClock extends LinearLayout {
    private static final String FORMAT_12 = "h:mm";

    protected int mTimeDisplayId = R.id.timeDisplay;
    protected int mAmPmId = View.NO_ID;
    protected int mAmId = R.id.am;
    protected int mPmId = R.id.pm;

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rows never follow the current time: they show their alarm's time. */
    public void setLive(boolean live) {
    }

    public void updateTime(Calendar c) {
        boolean is24 = Alarms.get24HourMode(getContext());
        TextView timeDisplay = (TextView) findViewById(mTimeDisplayId);
        if (timeDisplay != null) {
            timeDisplay.setText(DateFormat.format(is24 ? Alarms.M24 : FORMAT_12, c));
        }

        // mAmPmId defaults to NO_ID, so the container is looked up only when a subclass sets one.
        View amPm = mAmPmId == View.NO_ID ? null : findViewById(mAmPmId);
        TextView am = (TextView) findViewById(mAmId);
        TextView pm = (TextView) findViewById(mPmId);
        int visibility = is24 ? View.GONE : View.VISIBLE;
        if (amPm != null) {
            amPm.setVisibility(visibility);
        }
        if (am != null && pm != null) {
            am.setVisibility(visibility);
            pm.setVisibility(visibility);
            // Example: 14:05 in 12-hour mode shows 2:05, with PM in the on colour and AM in the
            // off colour.
            boolean isAm = c.get(Calendar.AM_PM) == Calendar.AM;
            int on = getResources().getColor(R.color.ampm_on);
            int off = getResources().getColor(R.color.ampm_off);
            am.setTextColor(isAm ? on : off);
            pm.setTextColor(isAm ? off : on);
        }
    }
}
