package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.util.AttributeSet;

import com.oppo.alarmclock.R;

/**
 * The time of a row in the alarm delete list; same as DigitalClock with that layout's ids.
 */
public class DigitalClock2 extends DigitalClock {

    public DigitalClock2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTimeDisplayId = R.id.alarm_delete_timeDisplay;
        mAmPmId = R.id.alarm_delete_am_pm;
        mAmId = R.id.alarm_delete_am;
        mPmId = R.id.alarm_delete_pm;
    }
}
