/*
 * ViewPager that stops intercepting touches while the static flag mFgCountdownTime on the
 * countdown picker class is true, so swipes reach the picker instead of turning pages.
 */
package com.oppo.alarmclock.Timer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TimerViewPager extends ViewPager {

    public TimerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (OppoCountdownTimePicker.mFgCountdownTime) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }
}
