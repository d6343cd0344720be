/*
 * Draws a small analog clock for the time in mTimeZone, with the day or night dial and hands
 * chosen by the hour. While the view is attached, mTicker calls onTimeChanged and reposts itself
 * for the next whole second. onTimeChanged takes a fresh Calendar, invalidates the view and passes
 * the same Calendar to the attached GlobalDigitalClock, so both faces show one reading. Changing
 * the zone or the digital clock refreshes at once rather than at the next tick.
 */
package com.oppo.alarmclock.globaltime;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.alarmclock.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The small dial of a city row: shows the time of the city's time zone, ticking every second,
 * and passes each time on to the row's digital clock.
 */
public class AnalogClockSmall extends View {

    private static final int TICK_PERIOD = 1000;

    private Drawable mDialDay;
    private Drawable mHourHandDay;
    private Drawable mMinuteHandDay;
    private Drawable mDialNight;
    private Drawable mHourHandNight;
    private Drawable mMinuteHandNight;
    private Drawable mSecondHand;

    private TimeZone mTimeZone = TimeZone.getDefault();
    private Calendar mCalendar = Calendar.getInstance();
    private GlobalDigitalClock mDigitalClock;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            onTimeChanged();
            long now = System.currentTimeMillis();
            // Delays until the next whole second: when now ends in 234 ms it waits 766 ms, so
            // ticks stay aligned even when a run is late.
            postDelayed(mTicker, TICK_PERIOD - now % TICK_PERIOD);
        }
    };

    public AnalogClockSmall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalogClockSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources r = context.getResources();
        // The day dial and hands may come from attributes and fall back to resources; the night
        // drawables and the second hand always come from resources.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyle, 0);
        mDialDay = a.getDrawable(R.styleable.AnalogClock_dial);
        if (mDialDay == null) {
            mDialDay = r.getDrawable(R.drawable.global_dial_day_small_land);
        }
        mHourHandDay = a.getDrawable(R.styleable.AnalogClock_hand_hour);
        if (mHourHandDay == null) {
            mHourHandDay = r.getDrawable(R.drawable.global_hour_day_small);
        }
        mMinuteHandDay = a.getDrawable(R.styleable.AnalogClock_hand_minute);
        if (mMinuteHandDay == null) {
            mMinuteHandDay = r.getDrawable(R.drawable.global_minute_day_small);
        }
        a.recycle();
        mDialNight = r.getDrawable(R.drawable.global_dial_night_small_land);
        mHourHandNight = r.getDrawable(R.drawable.global_hour_night_small);
        mMinuteHandNight = r.getDrawable(R.drawable.global_minute_night_small);
        mSecondHand = r.getDrawable(R.drawable.global_second_small);
    }

    public void setTimeZoneID(String tzId) {
        mTimeZone = TimeZone.getTimeZone(tzId);
        onTimeChanged();
    }

    public void setDigitalClock(GlobalDigitalClock clock) {
        mDigitalClock = clock;
        onTimeChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the ticker would keep reposting itself after the view leaves the window.
        removeCallbacks(mTicker);
    }

    private void onTimeChanged() {
        mCalendar = Calendar.getInstance(mTimeZone);
        invalidate();
        if (mDigitalClock != null) {
            mDigitalClock.onTimeChanged(mCalendar);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        // Day runs from 6:00 to 17:59.
        boolean isDay = hour < 18 && hour >= 6;

        int x = getWidth() / 2;
        int y = getHeight() / 2;
        Drawable dial = isDay ? mDialDay : mDialNight;
        // shrink the whole clock when the dial does not fit the view
        float scale = 1f;
        // Example: a 200 by 200 dial in a 150 by 180 view gives scale min(0.75, 0.9) = 0.75 about
        // the centre; a dial that fits is not enlarged.
        if (dial.getIntrinsicWidth() > getWidth() || dial.getIntrinsicHeight() > getHeight()) {
            scale = Math.min((float) getWidth() / dial.getIntrinsicWidth(),
                    (float) getHeight() / dial.getIntrinsicHeight());
        }
        canvas.save();
        canvas.scale(scale, scale, x, y);
        drawCentered(canvas, dial, x, y, 0);
        drawCentered(canvas, isDay ? mHourHandDay : mHourHandNight, x, y,
                (hour % 12) * 30f + minute * 0.5f);
        drawCentered(canvas, isDay ? mMinuteHandDay : mMinuteHandNight, x, y,
                minute * 6f + second * 0.1f);
        drawCentered(canvas, mSecondHand, x, y, second * 6f);
        canvas.restore();
    }

    private void drawCentered(Canvas canvas, Drawable d, int x, int y, float degrees) {
        // A drawable with no intrinsic size is stretched to the view.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
        canvas.save();
        canvas.rotate(degrees, x, y);
        // Bounds are centred on (x, y), the pivot of the rotation, so each hand turns about the
        // dial centre.
        d.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        d.draw(canvas);
        canvas.restore();
    }
}
