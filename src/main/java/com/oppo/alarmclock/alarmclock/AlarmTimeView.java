/*
 * Compound view that shows an alarm's label and the current clock time, with the digits drawn as
 * images. update chooses the 24- or 12-hour pattern from the system setting and formats the
 * current time. Outside the CN region it uses a region-specific formatter instead. It then hands
 * the text to updateTime, which splits it at the colon and maps each digit character to a
 * drawable. The AM/PM view's visibility, set in update, decides whether updateTime fills in the
 * suffix.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.os.SystemProperties;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.Utils;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.util.OppoThailandCalendarUtil;

import java.util.Calendar;

public class AlarmTimeView extends RelativeLayout {
    private ImageView mImgHourTens;
    private ImageView mImgHourUnits;
    private ImageView mImgMinuteTens;
    private ImageView mImgMinuteUnits;

    private TextView mAlarmName;
    private TextView mAmPm;

    /**
     * kk gives hours 1 to 24 with two digits, so a 24-hour string always has a two-digit hour.
     */
    private String mFormat24 = "kk:mm";
    /**
     * h has no leading zero, so a 12-hour string can have a one-digit hour, as in "7:05 PM".
     */
    private String mFormat12 = "h:mm aa";


    /**
     * Drawables for the digits 0 to 9, indexed by the digit's value.
     */
    private int mImgSrcs[];

    private String mDefaultAlarmNames[];
    private Context mContext;

    public AlarmTimeView(Context context) {
        this(context, null);
    }

    public AlarmTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findViewsById(context);
        mImgSrcs = new int[] { R.drawable.num_0, R.drawable.num_1,
                R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
                R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
                R.drawable.num_8, R.drawable.num_9 };
        mDefaultAlarmNames = getResources().getStringArray(
                R.array.default_alarm_names);
        mContext = context;

    }

    private void findViewsById(Context context) {
        LayoutInflater.from(context).inflate(R.layout.time_view, this, true);
        mImgHourTens = (ImageView) findViewById(R.id.hour_tens);
        mImgHourUnits = (ImageView) findViewById(R.id.hour_units);
        mImgMinuteTens = (ImageView) findViewById(R.id.minute_tens);
        mImgMinuteUnits = (ImageView) findViewById(R.id.minute_units);
        mAlarmName = (TextView) findViewById(R.id.alarm_clock_name);
        mAmPm = (TextView) findViewById(R.id.ampm);
    }

    private boolean is24HourFormat() {
        return DateFormat.is24HourFormat(getContext());
    }

    public void update(Alarm alarm) {
        // show the localized name for default labels
        if (alarm.label != null && !alarm.label.equals("")) {
            // A non-negative index marks a default label, shown in its localized form from
            // default_alarm_names; other labels are shown as stored.
            int curDefaultNameId = ClockUtils.getDefaultAlarmNameId(mContext,
                    alarm.label);
            String alarmName = (curDefaultNameId >= 0) ? mDefaultAlarmNames[curDefaultNameId]
                    : alarm.label;
            mAlarmName.setText(alarmName);
            mAlarmName.setVisibility(View.VISIBLE);
        } else
            mAlarmName.setVisibility(View.GONE);
        String time;
        if (is24HourFormat()) {
            // Formats the current time, not the alarm's own hour and minute.
            time = (String) DateFormat.format(mFormat24,
                    System.currentTimeMillis());
            // INVISIBLE keeps the AM/PM slot in the layout; updateTime also skips the suffix when
            // this view is not VISIBLE.
            mAmPm.setVisibility(View.INVISIBLE);
        } else {
            time = (String) DateFormat.format(mFormat12,
                    System.currentTimeMillis());
            mAmPm.setVisibility(View.VISIBLE);
        }

        Log.d("AlarmTimeView", time);

        // The region comes from a system property that defaults to CN; outside CN the time is
        // reformatted with the region-specific formatter using the same pattern.
        if (!SystemProperties.get("persist.sys.oppo.region", "CN")
                .equalsIgnoreCase("CN")) {
            time = (String) OppoThailandCalendarUtil.OppoAndroidDateFormat
                    .oppoFormat(is24HourFormat() ? mFormat24 : mFormat12,
                            System.currentTimeMillis());
        }

        updateTime(time);
    }

    public void updateTime(String time) {
        String trimmed = time.trim();
        // The text needs a colon followed by at least two characters, or the indexing below
        // throws; "7:05 PM" splits into "7" and "05 PM", and only the first two minute characters
        // are read, so the suffix is ignored here.
        String[] timeValues = trimmed.split(":");
        String hour = timeValues[0];
        String minute = timeValues[1];

        Log.d("AlarmTimeView", "hour = " + hour);
        Log.d("AlarmTimeView", "minute = " + minute);

        // A one-digit hour hides the tens image; subtracting 0x30, the code of '0', turns a digit
        // character into its value, so '7' gives 7.
        if (hour.length() == 1) {
            mImgHourTens.setVisibility(View.GONE);
            mImgHourUnits.setImageResource(mImgSrcs[hour.charAt(0) - 0x30]);
        } else {
            // Reads the hour digits from the trimmed string, which are the same characters as hour
            // when the hour has two digits; "09:30" gives tens 0 and units 9.
            int hourTens = trimmed.charAt(0) - 0x30;
            Log.d("AlarmTimeView", "hourTens = " + hourTens);
            int hourUnits = trimmed.charAt(1) - 0x30;
            Log.d("AlarmTimeView", "hourUnits = " + hourUnits);
            mImgHourTens.setImageResource(mImgSrcs[hourTens]);
            mImgHourTens.setVisibility(View.VISIBLE);
            mImgHourUnits.setImageResource(mImgSrcs[hourUnits]);
        }
        int minuteTens = minute.charAt(0) - 0x30;
        int minuteUnits = minute.charAt(1) - 0x30;
        mImgMinuteTens.setImageResource(mImgSrcs[minuteTens]);
        mImgMinuteUnits.setImageResource(mImgSrcs[minuteUnits]);

        if (mAmPm.getVisibility() == View.VISIBLE) {
            // Takes the last two characters, so "7:05 PM" shows "PM"; outside CN that text is
            // replaced by Utils.getAMPM for the current calendar.
            mAmPm.setText(time.substring(time.length()-2, time.length()));
            if (!SystemProperties.get("persist.sys.oppo.region", "CN")
                    .equalsIgnoreCase("CN")) {
                mAmPm.setText(Utils.getAMPM(
                        Calendar.getInstance(), -1));
            }
        }
    }
}
