/*
 * A TextView that renders whatever Calendar callers pass to onTimeChanged, using a pattern of time
 * followed by date. setFormat picks "k:mm" for 24-hour mode or "hh:mm a" for 12-hour mode, then
 * appends the system date format. The view does not tick on its own and only changes when
 * onTimeChanged is called. The inner observer rebuilds the pattern, which takes effect on the next
 * onTimeChanged.
 */
package com.oppo.alarmclock.globaltime;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DigitalClock extends TextView {

    onTimeChangeListen mTimeChangeListen;

    interface onTimeChangeListen {
        public void onTimeChanged(int hour, int minute);
    }

    Calendar mCalendar;

    private static final String m12 = "M/d(E) a hh:mm";
    private static final String m24 = "M/d(E) k:mm";
    private static final String m12u = "d/M(E) a hh:mm";
    private static final String m24u = "d/M(E) k:mm";
    String mFormat;

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        getContext().getResources();
        setFormat();
    }

    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private String getSystemDateFormat() {
        String separator = Settings.System.getString(getContext().getContentResolver(),
                Settings.System.DATE_FORMAT);
        if (separator == null) {
            // With no stored date format, the locale's best pattern for year, month and day is
            // used.
            separator = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMdd");
        }
        return separator;
    }

    private void setFormat() {
        if (get24HourMode()) {
            mFormat = "k:mm " + getSystemDateFormat();
        } else {
            mFormat = "hh:mm a    " + getSystemDateFormat();
        }
    }

    public void onTimeChanged(Calendar c) {
        String tmpString = (String) android.text.format.DateFormat.format(mFormat, c);
        // Removes every occurrence of that character from the formatted text before display.
        tmpString = tmpString.replace("周", "");
        setText(tmpString);
    }

    /**
     * Rebuilds mFormat on the Handler of the thread that created it. The shown text stays the same
     * until the next onTimeChanged.
     */
    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            setFormat();
        }
    }
}
