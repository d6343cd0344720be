/*
 * Draws an analog clock dial with hour, minute and second hands, a digital time label and a
 * translucent overlay. Time enters through setElapseTime, which turns a millisecond timestamp into
 * hand angles, a day or night dial and a month/day string, then requests a redraw. After onResume,
 * a background thread sends a message to ClockHandler every 500 ms while no animation runs. The
 * handler picks a whole-second target time and animates the hands from their current angles to it,
 * and the animation's end passes that target back to setElapseTime. onHeightChange sets one alpha
 * that drives both the overlay and the fading of the label, and onPause stops the thread.
 */
package com.oppo.alarmclock.globaltime;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.CountryHelperFactory;
import com.oppo.alarmclock.utils.Log;
import com.oppo.alarmclock.view.OppoDragListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OppoGlobalClockView extends View implements OppoDragListView.DragListListener {

    public static final String TAG = "ClockTAG OppoGlobalClockView";

    /**
     * Sleep in milliseconds between ticker messages to ClockHandler.
     */
    private static final int INTERVAL_PERIOD = 500;

    /**
     * Twelve hours in milliseconds (43,200,000), the modulus used to fold a large gap between the
     * target and the shown time.
     */
    private static final long HALF_DAY_DURATION = 12 * 60 * 60 * 1000;

    private static final int INVALIDATE = 0;
    /**
     * Duration for a catch-up animation; it is also the lead added to the current time when
     * picking the target second.
     */
    private static final int ANI_DURATION = 250;
    /**
     * Shorter duration used for the ordinary one-second step.
     */
    private static final int NORMOAL_DURATION = 100;

    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    private int mMinSecond = 0;

    /**
     * Hand angles in degrees, clockwise from twelve o'clock. setElapseTime and each animation
     * frame write them, and the draw methods read them.
     */
    private float mHourDegree = 0;
    private float mMinDegree = 0;
    private float mSecDegree = 0;
    /**
     * Timestamp in milliseconds last applied by setElapseTime; the handler compares its new target
     * against it.
     */
    private long mElapseTime = 0;
    /**
     * Whole-second target of the latest animation; onAnimationEnd applies it through
     * setElapseTime.
     */
    private long mAnimationTrigger;

    private Drawable mDialDay;
    private Drawable mDialNight;

    /**
     * mDial1 is the face that is drawn and points at mDialDay or mDialNight; its cached size
     * drives measuring and scaling.
     */
    private Drawable mDial1;
    private Drawable mDial2;
    private Drawable mDial3;
    
    private Drawable mHourHand;
    private Drawable mHourHandShadow;
    private Drawable mMinHand;
    private Drawable mMinHandShadow;
    private Drawable mSecondHand;
    private Drawable mSecondHandShadow;
    
    /**
     * The hour hand's intrinsic size is used as the centred bounds for all three hands and their
     * shadows.
     */
    private int mHourHandWidth;
    private int mHourHandHeight;
    private int mShadowOffsetY;
    
    private int mDial1Width;
    private int mDial1Height;
    
    private int mDial2Width;
    private int mDial2Height;
    
    private int mDial3Width;
    private int mDial3Height;
    
    private int mViewTextSize = 0;
    /**
     * Width of "00:00" at mViewTextSize, used to centre the fixed HH:mm label.
     */
    private float m_HM_length = 0;
    private Paint mViewTextPaint;
    private Point mCenter;
    private int mSystemBackgroundColor;
    
    private int mViewTextColor;
    
    /**
     * Overlay alpha from 0 to 255, set by onHeightChange.
     */
    private int mAlpha;
    
    /**
     * Month/day string built by setElapseTime; it is empty until the first call.
     */
    private String mLocalDateText = "";
    private String mLocalTimeText;
    private int mLocalTimeTextSize;
    private int mLocalTimeTextColor;
    private int mLocalDateTextSize;
    
    private ValueAnimator mAnimator;
    private boolean isRunAnimation = false;
    
    public OppoGlobalClockView(Context context) {
        this(context, null);
    }

    public OppoGlobalClockView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.oppoStopWatchStyle);
    }

    public OppoGlobalClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Log.i(TAG, "OppoAlarmClockView");

        final Resources r = context.getResources();

        mDialDay = r.getDrawable(R.drawable.global_dial_day_bg);
        mDialNight = r.getDrawable(R.drawable.global_dial_night_bg);
        
        // Starts on the day face; setElapseTime switches faces by hour.
        mDial1 = mDialDay;
        
        mDial2 = r.getDrawable(R.drawable.timer_plate_clock_center);
        mDial3 = r.getDrawable(R.drawable.timer_plate_bg2);
        
        // Sizes are read once here; onMeasure and onDraw scale against mDial1Width and
        // mDial1Height.
        mDial1Width = mDial1.getIntrinsicWidth();
        mDial1Height = mDial1.getIntrinsicHeight();
        
        mDial2Width = mDial2.getIntrinsicWidth();
        mDial2Height = mDial2.getIntrinsicHeight();
        
        mDial3Width = mDial3.getIntrinsicWidth();
        mDial3Height = mDial3.getIntrinsicHeight();
        
        mHourHand = r.getDrawable(R.drawable.hour_hand);
        mHourHandShadow = r.getDrawable(R.drawable.hour_hand_shadow);
        mMinHand = r.getDrawable(R.drawable.min_hand);
        mMinHandShadow = r.getDrawable(R.drawable.min_hand_shadow);
        mSecondHand = r.getDrawable(R.drawable.sec_hand);
        mSecondHandShadow = r.getDrawable(R.drawable.sec_hand_shadow);
        
        mHourHandWidth = mHourHand.getIntrinsicWidth();
        mHourHandHeight = mHourHand.getIntrinsicHeight();
        mShadowOffsetY = r.getDimensionPixelSize(R.dimen.alarm_clock_view_hand_shadow_offset_y);
        
        mSystemBackgroundColor = r.getColor(R.color.system_background);

        mViewTextSize = r.getDimensionPixelSize(R.dimen.view_stopwatch_textsize);
        mViewTextColor = r.getColor(R.color.view_stopwatch_textcolor);

        mViewTextPaint = new Paint();
        final Typeface fontFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mViewTextPaint.setTypeface(fontFace);
        mViewTextPaint.setAntiAlias(true);

        mViewTextPaint.setTextSize(mViewTextSize);
        mViewTextPaint.setColor(mViewTextColor);

        // Measured while the paint holds mViewTextSize, so it matches the size drawTimeText sets
        // before drawing.
        m_HM_length = mViewTextPaint.measureText("00:00");
        
        mLocalTimeText = r.getString(R.string.local_date);
        mLocalTimeTextSize = r.getDimensionPixelSize(R.dimen.local_time_textsize);
        mLocalTimeTextColor = r.getColor(R.color.local_time_color);
        mLocalDateTextSize = r.getDimensionPixelSize(R.dimen.local_date_textsize);
        
    }
    
    /**
     * Only shrinks the dial, never enlarges it, and ignores an axis whose mode is UNSPECIFIED. For
     * a 600x600 dial with an AT_MOST width of 400 and an unspecified height, the factors are 0.667
     * and 1, so it requests 400x400 before resolveSizeAndState applies the specs.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize =  MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1.0f;
        float heightScale = 1.0f;

        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < mDial1Width) {
            widthScale = (float) widthSize / mDial1Width;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < mDial1Height) {
            heightScale = (float) heightSize / mDial1Height;
        }

        // Pick the smaller factor to fit both axes
        final float scaleFactor = Math.min(widthScale, heightScale);

        // Both axes use one factor, so the requested size keeps the dial's aspect ratio.
        setMeasuredDimension(
                resolveSizeAndState((int) (mDial1Width * scaleFactor), widthMeasureSpec, 0),
                resolveSizeAndState((int) (mDial1Height * scaleFactor), heightMeasureSpec, 0));
    }

    /**
     * Order sets the layering: dial, then the second, minute and hour hands, the centre cap over
     * their pivots, the overlay over all of these, and last the label, which fades by its own
     * alpha. Scaling happens around the view centre only when the view is smaller than the dial.
     * The flag pairs save with restore.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int availableWidth = getWidth();
        final int availableHeight = getHeight();

        final boolean scale = availableWidth < mDial1Width
                || availableHeight < mDial1Height;
        if (scale) {
            // A 300x500 view with a 600x600 dial gives min(0.5, 0.833) = 0.5.
            final float scaleFactor =
                    Math.min((float) availableWidth / mDial1Width,
                            (float) availableHeight / mDial1Height);
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor,
                    availableWidth / 2, availableHeight / 2);
        }
        
        drawClock(canvas);
        drawSecondHand(canvas);
        drawMinHand(canvas);
        drawHourHand(canvas);
        drawCenterBg(canvas);
        drawTransparentBg(canvas);
        drawTimeText(canvas);
        
        if (scale) {
            canvas.restore();
        }
        
    }
    
    /**
     * Fills the whole clip with the system background colour. At alpha 0 nothing shows, and at 255
     * it hides everything drawn before it.
     */
    private void drawTransparentBg(Canvas canvas) {
        canvas.drawARGB(mAlpha, Color.red(mSystemBackgroundColor),
                Color.green(mSystemBackgroundColor), Color.blue(mSystemBackgroundColor));
    }

    /**
     * Pads one digit with a leading zero: 7 becomes "07", while 12 stays "12".
     */
    private String convertTimeToString(int time) {
        return time < 10 ? "0" + String.valueOf(time) : String.valueOf(time);
    }

    /**
     * Draws the label string and, one line below it, mLocalDateText, each centred horizontally,
     * starting at 1.5 times the centre y. It leaves the shared paint set to the local colour and
     * the date size.
     */
    private void drawLocalTime(Canvas canvas) {
        mViewTextPaint.setColor(mLocalTimeTextColor);
        mViewTextPaint.setTextSize(mLocalTimeTextSize);

        float m_width = mViewTextPaint.measureText(mLocalTimeText);
        float start_x_point = -(m_width / 2);
        
        canvas.save();
        // Putting x = 0 at the horizontal centre lets a start of minus half the width centre the
        // text.
        canvas.translate(getCenter().x, getCenter().y * 1.5f - mLocalTimeTextSize);
        canvas.drawText(mLocalTimeText, start_x_point, 0, mViewTextPaint);
        
        mViewTextPaint.setTextSize(mLocalDateTextSize);
        m_width = mViewTextPaint.measureText(mLocalDateText);
        start_x_point = -(m_width / 2);
        // Moves down by 1.5 date text sizes for the second line.
        canvas.translate(0, (float)(mLocalDateTextSize * 1.5));
        canvas.drawText(mLocalDateText, start_x_point, 0, mViewTextPaint);
        canvas.restore();
    }
    
    /**
     * Draws the shadow first, shifted down by mShadowOffsetY, and then the hand at the true centre
     * with the same rotation, so the hand covers its shadow. Bounds centred on the origin make the
     * rotation pivot the drawable's centre.
     */
    private void drawHourHand(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y + mShadowOffsetY);
        mHourHandShadow.setBounds(-mHourHandWidth / 2, -mHourHandHeight / 2, 
                mHourHandWidth / 2, mHourHandHeight / 2);
        canvas.rotate(mHourDegree);
        mHourHandShadow.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mHourHand.setBounds(-mHourHandWidth / 2, -mHourHandHeight / 2, 
                mHourHandWidth / 2, mHourHandHeight / 2);
        canvas.rotate(mHourDegree);
        mHourHand.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Same shadow-then-hand pattern as the hour hand, rotated by mMinDegree.
     */
    private void drawMinHand(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y + mShadowOffsetY);
        mMinHandShadow.setBounds(-mHourHandWidth / 2, -mHourHandHeight / 2, 
                mHourHandWidth / 2, mHourHandHeight / 2);
        canvas.rotate(mMinDegree);
        mMinHandShadow.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mMinHand.setBounds(-mHourHandWidth / 2, -mHourHandHeight / 2, 
                mHourHandWidth / 2, mHourHandHeight / 2);
        canvas.rotate(mMinDegree);
        mMinHand.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Same pattern rotated by mSecDegree; onDraw calls it first, so the minute and hour hands lie
     * on top.
     */
    private void drawSecondHand(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y + mShadowOffsetY);
        mSecondHandShadow.setBounds(-mHourHandWidth / 2, -mHourHandHeight / 2, 
                mHourHandWidth / 2, mHourHandHeight / 2);
        canvas.rotate(mSecDegree);
        mSecondHandShadow.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mSecondHand.setBounds(-mHourHandWidth / 2, -mHourHandHeight / 2, 
                mHourHandWidth / 2, mHourHandHeight / 2);
        canvas.rotate(mSecDegree);
        mSecondHand.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Draws mDial3 centred on the view.
     */
    private void drawClockBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial3.setBounds(-mDial3Width / 2, -mDial3Height / 2, mDial3Width / 2, mDial3Height / 2);
        mDial3.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws whichever face setDialViw last chose.
     */
    private void drawClock(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial1.setBounds(-mDial1Width / 2, -mDial1Height / 2, mDial1Width / 2, mDial1Height / 2);
        mDial1.draw(canvas);
        canvas.restore();
    }
    
    private void drawCenterBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial2.setBounds(-mDial2Width / 2, -mDial2Height / 2, mDial2Width / 2, mDial2Height / 2);
        mDial2.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Formats the device's current wall-clock time, not mElapseTime. It uses "HH:mm" (for example
     * "14:05") when the system is set to 24-hour format, otherwise "hh:mm aa" (for example "02:05
     * PM" in an English locale).
     */
    private String getTimeText() {
        SimpleDateFormat sdf;
        if (DateFormat.is24HourFormat(getContext())) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm aa");
        }
        return sdf.format(new Date());
    }
    
    /**
     * When the region property is "CN" the label shows mHour:mMinute from setElapseTime with the
     * precomputed width. Otherwise it shows getTimeText() and measures that string.
     */
    private void drawTimeText(Canvas canvas) {
        String textData1 = convertTimeToString(mHour) + ":" + convertTimeToString(mMinute);
        float m_width = m_HM_length;
        String region = SystemProperties.get("persist.sys.oppo.region", "CN");
        if (!region.equalsIgnoreCase("CN")) {
            textData1 = getTimeText();
            m_width = mViewTextPaint.measureText(textData1);
        }
        mViewTextPaint.setTextSize(mViewTextSize);
        final Paint.FontMetrics fm = mViewTextPaint.getFontMetrics();
        // Puts the glyphs' vertical middle on y = 0. With a top of -30 and a bottom of 8,
        // base_y_point is 11.
        final float base_y_point = -(fm.bottom + fm.top) / 2;
        final float start_x_point = -(m_width / 2);

        canvas.save();
        canvas.translate(getCenter().x, 1.5f * base_y_point);

        final int baseAlpha = mAlpha;
        // The label stays invisible while mAlpha is at most 127.5, then rises linearly. mAlpha 200
        // gives (200 - 127.5) * 2 = 145, and 255 gives 255.
        int alpha = (int)(((baseAlpha - 127.5) >= 0.0 ? (baseAlpha - 127.5) : 0.0) * 2.0);

        // setColor also sets alpha, so setAlpha must follow it.
        mViewTextPaint.setColor(0xff0b984b);
        mViewTextPaint.setAlpha(alpha);
        float radius = 3;
        float borderWidth = 3.0f;
        // The shadow is offset 3 px right and down with a blur radius of 3, and its alpha is about
        // a tenth of the text alpha (25 when the text is at 255).
        mViewTextPaint.setShadowLayer(borderWidth, radius, radius,
                Color.argb((int)( 25.0f * alpha / 255.0f), 0, 0, 0));
        canvas.drawText(textData1, start_x_point, base_y_point, mViewTextPaint);
        canvas.restore();
    }

    public void preStartTimer() {
        postInvalidate();
    }

    /**
     * Zeroes the digital fields; the hand angles and the dial are left as they are.
     */
    public void reSetTimer() {
        mHour = 0;
        mMinute = 0;
        mSecond = 0;
        mMinSecond = 0;

        postInvalidate();
    }

    /**
     * Recomputed from the current size on each call, so drawing follows layout changes.
     */
    private Point getCenter() {
        mCenter = new Point(getWidth() / 2, getHeight() / 2);
        return mCenter;
    }

    /**
     * Milliseconds within the second, for example 12,345 gives 345.
     */
    private int getMinSecond(long time) {
        return (int) (time % 1000);
    }

    public long getElapseTime() {
        return mElapseTime;
    }

    public String getLocalDate() {
        return mLocalDateText;
    }

    /**
     * Time.set splits the timestamp in the default time zone. The day face covers 06:00 to 17:59.
     * Time months are 0-based, so 7 March becomes "03/07". Outside region "CN" the helper receives
     * that string along with a Calendar for the same instant.
     */
    public void setElapseTime(long elapseTime) {
        mElapseTime = elapseTime;
        Time t = new Time();
        t.set(elapseTime);
        mHour = t.hour;
        mMinute = t.minute;
        mSecond = t.second;
        mMinSecond = getMinSecond(elapseTime);
        setDialViw(mHour < 18 && mHour >= 6);
        mLocalDateText = convertTimeToString(t.month + 1) + "/" + convertTimeToString(t.monthDay);
        if (!SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("CN")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(elapseTime);
            mLocalDateText = CountryHelperFactory.getInstance(getContext()).getLocalDate(c, mLocalDateText);
        }
        // 30 degrees per hour, 0.5 per minute and 1/120 per second. 15:30:00 gives 450 + 15 = 465
        // degrees, which draws the same as 105.
        mHourDegree = mHour * 0.5f * 60 + mMinute * 0.5f + mSecond * 0.5f / 60;
        mMinDegree = mMinute * 6.0f + mSecond * 0.1f;
        // The second hand moves in whole 6-degree steps; milliseconds are ignored.
        mSecDegree = mSecond * 6;
        postInvalidate();
    }
    
    private void setDialViw(boolean isDay){
        if(isDay){
            mDial1 = mDialDay;
        }else{
            mDial1 = mDialNight;
        }
    }
    
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * view, so the animation code below runs there.
     */
    public Handler ClockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INVALIDATE) {
                // The target works out to (now + 500) rounded down to a whole second, because
                // ANI_DURATION is added twice.
                long nowMillis = System.currentTimeMillis() + ANI_DURATION;
                // Round to the next whole second, shifted by the animation duration
                mAnimationTrigger = ANI_DURATION + nowMillis - (ANI_DURATION + nowMillis) % 1000;
                final int duration;
                // The 250 ms path is taken only when the first target is more than 1000 ms past
                // mElapseTime. Otherwise the lead shrinks to 350 ms. For example, with mElapseTime
                // 10,000,000 and now 10,000,700, the first target 10,001,000 is not beyond
                // 10,001,000, so the duration is 100 and the target is recomputed as
                // floor(10,001,050) = 10,001,000.
                if (mAnimationTrigger > mElapseTime + ANI_DURATION * 4) {
                    duration = ANI_DURATION;
                } else {
                    duration = NORMOAL_DURATION;
                    mAnimationTrigger = duration + nowMillis - (duration + nowMillis) % 1000;
                }
                // An equal target is already shown, so this tick does nothing.
                if (mAnimationTrigger != mElapseTime){
                    Log.d(TAG, "now-e:" + (mAnimationTrigger - mElapseTime) + "\n"
                            + "mAnimationTrigger:" + mAnimationTrigger + "\n"
                            + "mElapseTime:" + mElapseTime);
                    // Folds the stored time so it lies at most 12 hours plus one second behind the
                    // target. A gap of 30 hours plus one second leaves mElapseTime six hours
                    // behind. The animation's start angles come from the hand fields, not from
                    // this value.
                    if(mAnimationTrigger - mElapseTime - 1000 > HALF_DAY_DURATION){
                        mElapseTime = mAnimationTrigger - (mAnimationTrigger - mElapseTime - 1000) % HALF_DAY_DURATION;
                    }
                    
                    // Cancels any earlier animator so only one animator writes the angle fields.
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(duration);
                    mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    // The start angles are captured as finals for the listener; the end angles
                    // come from the target time.
                    final float tempHourDegree = mHourDegree;
                    final float tempMinDegree = mMinDegree;
                    final float tempSecDegree = mSecDegree;
                    
                    Time t = new Time();
                    t.set(mAnimationTrigger);
                    int dhour = t.hour;
                    int dminute = t.minute;
                    int dsecond = t.second;
                    
                    // The modulo keeps the end hour angle below 360, so 15:30:00 gives 105.
                    final float dstHourDegree = (dhour * 30 + dminute * 0.5f + dsecond * 0.5f / 60) % 360;
                    final float dstMinDegree = dminute * 6.0f + dsecond * 0.1f;
                    final float dstSecDegree = dsecond * 6;
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percentage = (Float) animation.getAnimatedValue();
                            // Each hand moves forward only, by getGapDegree times the eased
                            // fraction. For example, a second hand at 354 heading to 0 turns 6
                            // degrees to 360, which draws as 0.
                            mHourDegree = tempHourDegree + getGapDegree(dstHourDegree, tempHourDegree) * percentage ;
                            mMinDegree = tempMinDegree + getGapDegree(dstMinDegree, tempMinDegree) * percentage;
                            mSecDegree = tempSecDegree + getGapDegree(dstSecDegree, tempSecDegree) * percentage;
                            // The update listener runs on the looper thread that started the
                            // animator, so a direct invalidate is used.
                            invalidate();
                        }
                    });
                    mAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // While this is true, the ticker thread sends no messages, so a
                            // running animation is not restarted.
                            isRunAnimation = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.d(TAG, "onAnimationEnd");
                            isRunAnimation = false;
                            // Snaps every field, including mElapseTime, the dial and the date, to
                            // the target, so the next tick compares against it.
                            setElapseTime(mAnimationTrigger);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}
                    });
                    mAnimator.start();
                }
            }
        }
    };
    
    /**
     * Maps a 0 to 1 fraction to alpha by truncation, so 0.5 gives 127.
     */
    public void onHeightChange(float percentage) {
        int alpha = (int)(percentage * 255);
        setBgAlpha(alpha);
        postInvalidate();
    }

    private void setBgAlpha(int alpha) {
        mAlpha = alpha;
    }

    Thread mClockThread = null;

    /**
     * Loop flag read by ClockThread; it starts true, so no ticking happens before onResume.
     */
    public boolean stop = true;

    public void onPause() {
        stopClockThread();
    }

    public void onResume() {
        startClockThread();
    }
    
    /**
     * Starts a thread only when none is alive, so repeated onResume calls do not create
     * duplicates.
     */
    private void startClockThread() {
        if (mClockThread == null || !mClockThread.isAlive()) {
            stop = false;
            mClockThread = new ClockThread();
            mClockThread.start();
        }
    }
    
    /**
     * The interrupt wakes a sleeping thread so it returns at once instead of after up to 500 ms.
     * Dropping the reference lets the next start create a fresh thread.
     */
    private void stopClockThread() {
        if (mClockThread != null) {
            stop = true;
            mClockThread.interrupt();
            mClockThread = null;
        }
    }

    class ClockThread extends Thread {
        public ClockThread() {
            super(new Runnable() {
                @Override
                public void run() {
                    while (!stop) {
                        try {
                            Thread.sleep(INTERVAL_PERIOD);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt ends the loop for good, so a stopped thread is never
                            // reused.
                            return;
                        }
                        if(!isRunAnimation){
                            ClockHandler.sendEmptyMessage(INVALIDATE);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Returns the clockwise distance from src to dst, adding 360 while it is negative; a positive
     * gap is returned unchanged. A non-modded start of 465 and an end of 105 give -360 + 360 = 0,
     * so the hour hand stays put.
     */
    private float getGapDegree(float dst, float src){
        float gap = dst - src;
        while(gap < 0){
            gap += 360;
        }
        return gap;
    }

}
