/*
 * Shows one city's clock: the time, an optional AM/PM label, the city name, a date, and text
 * giving how far that city's day and hour lie from the device's own zone. The constructor inflates
 * a row layout chosen by the view's tag, finds the text views, loads the two offset string arrays
 * and fixes a 12- or 24-hour pattern from the system setting. Callers set the name with
 * setTimeCityname and the zone with setTimezone, then push calendars to onTimeChanged. The date
 * and offset text are refreshed there only after a zone has been stored, because
 * updateTimeZoneOffset reads that stored zone.
 */
package com.oppo.alarmclock.globaltime;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemProperties;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.CountryHelperFactory;
import com.oppo.alarmclock.alien.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GlobalDigitalClock extends RelativeLayout {
    /**
     * Last calendar passed to onTimeChanged.
     */
    private Calendar mCalendar;

    private static final String m12 = "hh:mm";

    private static final String m24 = "kk:mm";

    private static final String ampm = "aa";

    /**
     * Chosen once by setFormat during construction, so it does not follow later changes to the
     * system 12/24-hour setting.
     */
    String mFormat;

    private View mView;

    private TextView mCityTime;

    private TextView mCityAmpm;

    private TextView mCityName;

    private TextView mCityDate;

    private TextView mCityDateOffset;

    /**
     * Indexed by dayoffset + 1, so index 0 is shown when the city's weekday is one after the
     * device's, index 1 on the same day, and index 2 when it is one before.
     */
    private String[] mDayOffsetStrings;

    /**
     * Index 0 or 2 is used when the device is ahead of the city, and 1 or 3 when it is behind;
     * each receives the absolute hour gap as its argument.
     */
    private String[] mHourOffsetFormatStrings;

    private Typeface mFontFace1;

    public String getCityname() {
        return mCityName.getText().toString();
    }

    private TimeZone mTimeZone;

    public GlobalDigitalClock(Context context) {
        this(context, null);

    }

    public GlobalDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFontFace1 = Typeface.create("sans-serif-light", Typeface.NORMAL);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Both "small" and any other tag get the list layout; only "big" gets the grid layout.
        // With this view as the root, the inflated children are attached here and inflate returns
        // this view.
        if ("small".equals(this.getTag())) {
            mView = mInflater.inflate(R.layout.global_digitalclock_inlist_layout, this);
        } else if ("big".equals(this.getTag())) {
            mView = mInflater.inflate(R.layout.global_digitalclock_ingrid_layout, this);
        } else {
            // Default layout.
            mView = mInflater.inflate(R.layout.global_digitalclock_inlist_layout, this);
        }
        mCityTime = (TextView) mView.findViewById(R.id.global_city_time);
        mCityAmpm = (TextView) mView.findViewById(R.id.global_city_ampm);
        mCityName = (TextView) mView.findViewById(R.id.global_city_cityname);
        mCityDate = (TextView) mView.findViewById(R.id.global_city_date);
        mCityDateOffset = (TextView) mView.findViewById(R.id.global_city_date_offset);
        mDayOffsetStrings = context.getResources().getStringArray(R.array.global_timezone_day_offset);
        mHourOffsetFormatStrings = context.getResources().getStringArray(R.array.global_timezone_hours_format);
        initClock(context);
    }

    private void initClock(Context context) {
        setFormat();
    }

    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    /**
     * The AM/PM label's visibility set here is what onTimeChanged later checks to decide whether
     * to fill that label.
     */
    private void setFormat() {
        if (get24HourMode()) {
            mFormat = m24;
            mCityAmpm.setVisibility(View.GONE);
        } else {
            mFormat = m12;
            mCityAmpm.setVisibility(View.VISIBLE);
        }
    }

    public void onTimeChanged(Calendar c) {
        // Every occurrence of the character 周 is stripped from the formatted time before it is
        // shown.
        String tmpString = ((String) android.text.format.DateFormat.format(mFormat, c))
                .replace("周", "");
        mCityTime.setText(tmpString);
        if (mCityAmpm.getVisibility() == View.VISIBLE) {
            mCityAmpm.setText(android.text.format.DateFormat.format(ampm, c));
            // The region property falls back to "CN" when unset; any other region replaces the
            // "aa" text with the result of Utils.getAMPM.
            if (!SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("CN")) {
                mCityAmpm.setText(Utils.getAMPM(c, Utils.AUTO));
            }
        }

        // Until setTimezone has stored a zone, only the time and AM/PM fields change.
        if (mTimeZone != null) {
            Date date = new Date(c.getTimeInMillis());
            java.text.DateFormat dateFormat = getDateFormatDate();
            dateFormat.setTimeZone(mTimeZone);
            // The month/day text, e.g. "03/07", is written first only so that the country helper
            // can read it back and return the final date string.
            mCityDate.setText(android.text.format.DateFormat.format("MM/dd", c));
            mCityDate.setText(CountryHelperFactory.getInstance(getContext()).getLocalDate(c,
                    mCityDate.getText().toString()));
            updateTimeZoneOffset();
        }

        mCalendar = c;
    }

    public void setTimezone(TimeZone tz) {
        Calendar time = Calendar.getInstance(tz);
        Date date = new Date(time.getTimeInMillis());
        java.text.DateFormat dateFormat = getDateFormatDate();
        dateFormat.setTimeZone(tz);
        mCityDate.setText(android.text.format.DateFormat.format("MM/dd", time));
        mCityDate.setText(CountryHelperFactory.getInstance(getContext()).getLocalDate(time,
                mCityDate.getText().toString()));

        // The zone must be stored before updateTimeZoneOffset runs, because that method builds its
        // calendar from mTimeZone.
        mTimeZone = tz;
        updateTimeZoneOffset();
    }

    /**
     * Compares the current wall clock in the device zone and in the city zone field by field. For
     * example, with the device at Monday 01:00 and the city at Sunday 20:00, the weekdays are 2
     * and 1, so dayoffset is 1. The hours give 1 - 20 = -19, which becomes 5 after adding 24. The
     * result is mDayOffsetStrings[2] followed by ", " and format string 0 filled with "5".
     */
    private void updateTimeZoneOffset() {
        Calendar time = Calendar.getInstance(mTimeZone);
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int dayoffset = now.get(Calendar.DAY_OF_WEEK) - time.get(Calendar.DAY_OF_WEEK);
        int houroffset = now.get(Calendar.HOUR_OF_DAY) - time.get(Calendar.HOUR_OF_DAY);
        int minuteoffset = now.get(Calendar.MINUTE) - time.get(Calendar.MINUTE);
        // Calendar weekdays run from Sunday = 1 to Saturday = 7. A device Sunday against a city
        // Saturday gives -6, which means the device is one day later; the opposite pairing gives
        // 6.
        if (dayoffset == -6) {
            dayoffset = 1;
        }
        if (dayoffset == 6) {
            dayoffset = -1;
        }
        // Once the days differ, the hour gap is corrected by 24 so that it measures elapsed hours
        // rather than clock-face hours.
        if (dayoffset == 1) {
            houroffset += 24;
        } else if (dayoffset == -1) {
            houroffset -= 24;
        }
        float fHouroffset = houroffset;
        // Only half-hour minute gaps are folded in. For example, with the device at 10:00 and the
        // city at 09:30, the hours give 1 and the minutes give -30, so the result is 0.5. Any
        // other non-zero minute gap is logged, and the whole-hour value is kept.
        if (minuteoffset == 30) {
            fHouroffset = houroffset + 0.5f;
        } else if (minuteoffset == -30) {
            fHouroffset = houroffset - 0.5f;
        } else if (minuteoffset != 0) {
            Log.e("clockdev", "ERROR minute offset:" + minuteoffset);
        }
        // "##.#" prints at most one decimal, so 5.0 becomes "5" and 5.5 stays "5.5". The sign is
        // dropped because the chosen format string carries the direction.
        DecimalFormat df = new DecimalFormat("##.#");
        String sHouroffset = df.format(fHouroffset > 0 ? fHouroffset : -fHouroffset);
        StringBuilder sbBuilder = new StringBuilder();
        if (mDayOffsetStrings != null) {
            sbBuilder.append(mDayOffsetStrings[dayoffset + 1]);
        }
        if (mDayOffsetStrings != null) {
            // A gap above one hour uses the plural-style entries 0 or 1. A gap of one hour or
            // less, such as 1 or 0.5, uses entries 2 or 3. A zero gap adds nothing after the day
            // label.
            if (fHouroffset > 0) {
                sbBuilder.append(", ");
                if (fHouroffset > 1) {
                    sbBuilder.append(String.format(mHourOffsetFormatStrings[0], sHouroffset));
                } else {
                    sbBuilder.append(String.format(mHourOffsetFormatStrings[2], sHouroffset));
                }
            } else if (fHouroffset < 0) {
                sbBuilder.append(", ");
                if (fHouroffset < -1) {
                    sbBuilder.append(String.format(mHourOffsetFormatStrings[1], sHouroffset));
                } else {
                    sbBuilder.append(String.format(mHourOffsetFormatStrings[3], sHouroffset));
                }
            }
        }
        mCityDateOffset.setText(sbBuilder.toString());
    }

    public void setTimeCityname(String cityname) {
        mCityName.setText(cityname);
    }

    /**
     * Returns the device's short date format for the current context.
     */
    private java.text.DateFormat getDateFormatDate() {
        return DateFormat.getDateFormat(getContext());
    }
}
