package com.oppo.alarmclock.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.alarmclock.R;

import java.util.Calendar;

/**
 * The time of an alarm row: time text, AM/PM marks, label and repeat days.
 * A live clock follows the current time; a static one shows what updateTime is given.
 */
public class DigitalClock extends LinearLayout {
    private static final String FORMAT_24 = "kk:mm";
    private static final String FORMAT_12 = "h:mm";

    protected int mTimeDisplayId = R.id.timeDisplay;
    protected int mAmPmId = View.NO_ID;
    protected int mAmId = R.id.am;
    protected int mPmId = R.id.pm;

    private boolean mLive = true;
    private boolean mAttached = false;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime(Calendar.getInstance());
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLive(boolean live) {
        if (mLive == live) {
            return;
        }
        if (mAttached) {
            if (live) {
                registerTimeReceiver();
            } else {
                getContext().unregisterReceiver(mTimeReceiver);
            }
        }
        mLive = live;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (mLive) {
            registerTimeReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLive) {
            getContext().unregisterReceiver(mTimeReceiver);
        }
        mAttached = false;
    }

    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
        updateTime(Calendar.getInstance());
    }

    public void updateTime(Calendar c) {
        boolean is24 = DateFormat.is24HourFormat(getContext());
        TextView timeDisplay = (TextView) findViewById(mTimeDisplayId);
        if (timeDisplay != null) {
            timeDisplay.setText(DateFormat.format(is24 ? FORMAT_24 : FORMAT_12, c));
        }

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
            boolean isAm = c.get(Calendar.AM_PM) == Calendar.AM;
            int on = getResources().getColor(R.color.ampm_on);
            int off = getResources().getColor(R.color.ampm_off);
            am.setTextColor(isAm ? on : off);
            pm.setTextColor(isAm ? off : on);
        }
    }
}
