/*
 * An interactive analog time picker view. It draws an hour hand with its shadow, a minute thumb
 * that circles the centre showing its minute number, and the time as digits in the middle, all
 * scaled down when the view is smaller than the dial image. Touch drags set the hand angles, and
 * calcTimeByDegree turns those angles back into a 24-hour hour and a minute, notifies a listener
 * and plays a click. Setters go the other way, deriving angles from the time in calcDegreeByTime.
 * The previous angles are kept so each drag step can tell its direction and spot a crossing of 12
 * o'clock.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.util.Calendar;

public class OppoAnalogClockPicker extends View {
    // clock face and hands
    public Drawable mClockDrawable;
    public Drawable mHourDrawable;
    public Drawable mHourShadowDrawable;
    public Drawable mMinuteDrawable;

    // initialize time
    int mHour = 0;
    int mMinute = 0;

    /**
     * Angles in degrees measured clockwise from 12 o'clock. The hour angle includes the minute
     * fraction, half a degree per minute.
     */
    double mHourDegree = 0;
    double mMinuteDegree = 0;

    /**
     * Angles from the last calcTimeByDegree or calcDegreeByTime call; deasil compares against them
     * to find the drag direction.
     */
    private double mOldHourDegree;
    private double mOldMinuteDegree;

    // style of text
    private int mHourTextSize = 0;
    private int mMinuteTextSize = 0;

    private int mHourTextSizeLarge = 0;
    private int mMinuteTextSizeLarge = 0;

    private int mHourOffset = 0;
    private int mMinuteOffset = 0;

    private int mHourMarginbottomOffset = 0;
    private int mPickerShadowOffset = 0;

    private int mClockTextColor;
    private int mHourTextColor;
    private int mMinuteTextColor;

    /**
     * Touches do nothing until setIsTouchable(true), but onTouchEvent still consumes them.
     */
    private boolean mIsTouchable = false;
    private OnTimeChangedListener mOnTimeChangedListener;

    private Calendar mCalendar;

    private Point mCenter; // center of the dial
    private int mDialWidth; // dial width
    private int mDialHeight; // dial height

    private int mHourDialWidth;
    private int mHourDialHeight;

    /**
     * A touch closer to the centre than mDistanceHour, scaled, grabs the hour hand.
     * mDistanceMinute is the radius at which the minute thumb is drawn.
     */
    private int mDistanceHour; // distance the hour and center
    private int mDistanceMinute; // distance the minute and center

    private int mMinuThumbWidth;
    private int mMinuThumbHeight;

    /**
     * Results of deasil.
     */
    private static final int NO_ROTATION = 0;
    private static final int CLOCKWISE = 1;
    private static final int COUNTER_CLOCKWISE = 2;

    /**
     * whichMove returns MOVE_HOUR or MOVE_MINUTE.
     */
    static final int MOVE_HOUR = 0;
    static final int MOVE_MINUTE = 1;
    static final int MOVE_NOTHING = 2;

    // Sound effects
    private SoundPool mSoundPool;
    private int clickSoundId;

    /**
     * Which hand the current gesture drags. Set on ACTION_DOWN and cleared by any action other
     * than a move.
     */
    boolean movehour = false;

    boolean moveminute = false;

    private Paint mPaint; // for text paint
    private Paint mTextPaint;

    /**
     * Width of the text "00" in the small paint; together with m_hour_length it centres the digit
     * pair.
     */
    private float m_minute_length;

    private Paint mTextPaintSmall;

    private float m_hour_length;

    /**
     * Every dimension and colour attribute defaults to 0 when unset. initDrawable must run before
     * measuring, and initTimeBySystem gives the hands a starting position before the first draw.
     */
    public OppoAnalogClockPicker(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

        Resources r = context.getResources();
        
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.OppoAnalogClockPicker, defStyle, 0);

        mClockDrawable = r.getDrawable(R.drawable.oppo_clock_bg);
        mHourDrawable = r.getDrawable(R.drawable.oppo_hour_thumb_picker);
        mHourShadowDrawable = r.getDrawable(R.drawable.oppo_hour_shadow_picker);
        mMinuteDrawable = r.getDrawable(R.drawable.oppo_minute_thumb_picker);
        
        mMinuteTextSize = a.getDimensionPixelSize(R.styleable.OppoAnalogClockPicker_minute_textsize_picker, 0);
       
        mHourTextSizeLarge = a.getDimensionPixelSize(R.styleable.OppoAnalogClockPicker_hour_textsize_large_picker,
                0);
       
        mMinuteTextSizeLarge = a.getDimensionPixelSize(R.styleable.OppoAnalogClockPicker_minute_textsize_large_picker,
                0);

        mDistanceHour = a.getDimensionPixelSize(R.styleable.OppoAnalogClockPicker_hour_distance_picker, 0);

        mDistanceMinute = a.getDimensionPixelSize(R.styleable.OppoAnalogClockPicker_minute_distance_picker, 0); //Just use for layout

        mHourMarginbottomOffset = a.getDimensionPixelSize(
                R.styleable.OppoAnalogClockPicker_hour_marginbottom_offset, 0);

        mPickerShadowOffset = a.getDimensionPixelSize(R.styleable.OppoAnalogClockPicker_picker_shadow_offset,
                0);

        mClockTextColor = a.getColor(R.styleable.OppoAnalogClockPicker_clock_textColor_picker, 0);
        mHourTextColor = a.getColor(R.styleable.OppoAnalogClockPicker_hour_textColor_picker, 0);
        mMinuteTextColor = a.getColor(R.styleable.OppoAnalogClockPicker_minute_textColor_picker, 0);

        // The TypedArray is recycled only after the last attribute read.
        a.recycle();

        initDrawable();
        initTimeBySystem();
        
        String mClickSoundPath = Environment.getRootDirectory() + "/media/audio/ui/numberpicker_click.ogg";
        // A pool with one stream. The id returned by load is what calcTimeByDegree passes to play.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        clickSoundId = mSoundPool.load(mClickSoundPath, 0);
        
        // Draws the minute number on the thumb. Align.CENTER makes the x coordinate the text's
        // centre; the later setColor replaces the red.
        Paint _p1 = new Paint();
        mPaint = _p1;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(mMinuteTextSize);
        mPaint.setColor(mMinuteTextColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        
        //spec value to calc value length
        String _len_text = "00";
       
        // Draws the large hour digits. Its left-aligned "00" width is measured once, so the layout
        // does not shift with the actual digits.
        Paint _p2 = new Paint();
        _p2.setAntiAlias(true);
        mTextPaint = _p2;
        mTextPaint.setTextSize(mHourTextSizeLarge);
        mTextPaint.setColor(mClockTextColor);
        
        m_hour_length = mTextPaint.measureText(_len_text);
        
        Paint _p3 = new Paint();
        _p3.setAntiAlias(true);
        mTextPaintSmall = _p3;
        mTextPaintSmall.setTextSize(mMinuteTextSizeLarge);
        mTextPaintSmall.setColor(mClockTextColor);
        
        m_minute_length = mTextPaintSmall.measureText(_len_text);
        
    }

    /**
     * Caches intrinsic sizes. The dial size drives onMeasure, the scale in onDraw and the hit
     * radius in whichMove.
     */
    private void initDrawable() {
        mHourOffset = hourOffset();
        mMinuteOffset = minuteOffset();

        mDialWidth = mClockDrawable.getIntrinsicWidth();
        mDialHeight = mClockDrawable.getIntrinsicHeight();

        mHourDialWidth = mHourDrawable.getIntrinsicWidth();
        mHourDialHeight = mHourDrawable.getIntrinsicHeight();

        mMinuThumbWidth = mMinuteDrawable.getIntrinsicWidth();
        mMinuThumbHeight = mMinuteDrawable.getIntrinsicHeight();

    }

    /**
     * Starts from the current local time as a 0–23 hour and a minute.
     */
    private void initTimeBySystem() {
        long _time = System.currentTimeMillis();
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(_time);

        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);

        calcDegreeByTime();
    }

    public OppoAnalogClockPicker(Context context) {
        this(context, null);
    }

    public OppoAnalogClockPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.oppoAnalogClockPickerStyle);
    }

    /**
     * Requests the dial's intrinsic size, shrunk uniformly when a bounded spec is smaller. For
     * example, with a 600x600 dial, width AT_MOST 450 and height UNSPECIFIED, the scales are 0.75
     * and 1, so the view asks for 450x450.
     */
    @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1.0f;
        float heightScale = 1.0f;
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < mDialWidth) {
            widthScale = widthSize / (float)mDialWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < mDialHeight) {
            heightScale = heightSize / (float)mDialHeight;
        }
        float scale = Math.min(widthScale, heightScale);

        setMeasuredDimension(
            resolveSizeAndState((int)(mDialWidth * scale), widthMeasureSpec, 0),
            resolveSizeAndState((int)(mDialHeight * scale), heightMeasureSpec, 0));
    }

    public void setIsTouchable(boolean bTouch) {
        mIsTouchable = bTouch;
    }

    /**
     * ACTION_DOWN picks a hand by distance from the centre and jumps it to the touch, and
     * ACTION_MOVE keeps updating only that hand. Returning true keeps the rest of the gesture
     * coming to this view.
     */
    @Override
        public boolean onTouchEvent(MotionEvent event) {
        if (mIsTouchable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if ((whichMove(event)) == MOVE_MINUTE) {
                        moveminute = true;
                        movehour = false;

                        mMinuteDegree = calcDegree((int)event.getX(), (int)event.getY());
                        calcTimeByDegree();
                        postInvalidate();

                    } else if ((whichMove(event)) == MOVE_HOUR) {
                        moveminute = false;
                        movehour = true;

                        mHourDegree = calcDegree((int)event.getX(), (int)event.getY());
                        calcTimeByDegree();
                        postInvalidate();
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (moveminute) {
                        movehour = false;

                        mMinuteDegree = calcDegree((int)event.getX(), (int)event.getY());

                        calcTimeByDegree();
                        postInvalidate();
                    }
                    if (movehour) {
                        moveminute = false;

                        mHourDegree = calcDegree((int)event.getX(), (int)event.getY());
                        calcTimeByDegree();
                        postInvalidate();

                    }
                }
                break;
                default: {
                    moveminute = false;
                    movehour = false;
                    postInvalidate();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Gives the standard math angle, counter-clockwise from 3 o'clock, in (-180, 180]. The y
     * difference is flipped so that up is positive.
     */
    private double calcMathDegree(int x, int y) {
        int rx = x - getCenter().x;
        int ry = getCenter().y - y; // screen y axis points down
        double dAngle = Math.atan2(ry, rx);// computes the phase
        // theta in (-PI, PI]
        return Math.toDegrees(dAngle);
    }

    /**
     * Maps a math angle to a clock angle: 90 (up) gives (450-90)%360 = 0, 0 (right) gives 90 and
     * -90 gives 270 then 180. The mapping is its own inverse, so drawMinute uses it to turn a
     * clock angle back into a math angle.
     */
    private double fixDegree(double degree) {
        degree = (degree + 360) % 360;
        degree = (450 - degree) % 360; // measured clockwise from 12 o'clock
        return degree;
    }

    private double calcDegree(int x, int y) {
        return fixDegree(calcMathDegree(x, y));
    }

    /**
     * Minutes are floor(angle/6) and hours floor(angle/30), giving 0–11; the branches below
     * restore the 24-hour value. For example, at 22:59 the minute hand is at 354 and the hour hand
     * at 329.5, so the hour is 10, plus 12 for PM. Dragging the minute hand to 2 makes deasil
     * report CLOCKWISE with a smaller angle, so the time becomes 23:00 and the hour hand becomes
     * 330.17.
     */
    private void calcTimeByDegree() {
        int _tmp_minute = mMinute;
        int _tmp_hour = mHour;
        boolean _isPM = false;
        if (mHour >= 12) {
            _isPM = true;
        }

        mMinute = (int)(mMinuteDegree / 6);
        mHour = (int)(mHourDegree / 30);

        if (moveminute) {
            if (_isPM) {
                mHour += 12;
            }
            // adjust hour when the minute hand passes 12 o'clock
            if ((CLOCKWISE == deasil(mMinuteDegree, mOldMinuteDegree))) {

                if (mMinuteDegree < mOldMinuteDegree) {
                    mHour++;
                    mHour = mHour % 24;
                }

            } else { // COUNTER_CLOCKWISE
                if (mMinuteDegree > mOldMinuteDegree) {
                    mHour--;
                    if (mHour < 0) {
                        mHour += 24;
                    }
                }
            }
            // keep the hour hand in step with the minute hand
            mHourDegree = (mHour % 12) * 30 + (mMinuteDegree / 12.0);
        }

        // move hour
        if (movehour) {
            // A forward crossing of 12 in AM gives PM: at 11:30, angle 345 dragged to 5 is
            // CLOCKWISE with 5 <= 345, so the hour becomes 0 + 12 = 12. The branches that keep PM
            // add 12, and the rest stay AM. For example, at 0:30 (angle 15) dragged back to 350,
            // CCW with 350 >= 15 gives 11 + 12 = 23.
            if ((CLOCKWISE == deasil(mHourDegree, mOldHourDegree))) { // move
                                                                      // clockwise
                // at am, move clockwise and degree from bigger to smaller means
                // hour devanced 1 round
                if (!_isPM && (mHourDegree <= mOldHourDegree)) {
                    mHour += 12;
                    mHour = mHour % 24;
                } else if (_isPM && (mHourDegree >= mOldHourDegree)) {
                    mHour += 12;
                    mHour = mHour % 24;
                }
            } else if ((COUNTER_CLOCKWISE == deasil(mHourDegree, mOldHourDegree))) { // move
                                                                                     // counter_clockwise
                if (_isPM && (mHourDegree <= mOldHourDegree)) {
                    mHour += 12;
                    mHour = mHour % 24;
                } else if (!_isPM && (mHourDegree >= mOldHourDegree)) {
                    mHour += 12;
                    mHour = mHour % 24;
                }
            } else {
                if (_isPM) {
                    mHour += 12;
                    mHour = mHour % 24;
                }
            }

        }

        // Saved so the next event measures its direction from this step.
        mOldMinuteDegree = mMinuteDegree;
        mOldHourDegree = mHourDegree;

        // Compares the 12-hour value and the minute, so the listener and the click fire only when
        // one of them changes.
        if ((((_tmp_hour % 12) != (mHour % 12)) || _tmp_minute != mMinute)) {
            onTimeChanged();
            // 滑動變化時播放 mousedown聲效
            mSoundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        }
    }
    
    /**
     * Detaches and drops the four drawables. The draw methods then skip them through their null
     * checks, while the cached sizes stay in use.
     */
    public  void clearUp() {
        Log.d("dbg","dbg ClockPicker clearUp()...");
        if (mClockDrawable != null) {
            mClockDrawable.setCallback(null);
            mClockDrawable = null;
        }

        if (mHourDrawable != null) {
            mHourDrawable.setCallback(null);
            mHourDrawable = null;
        }

        if (mHourShadowDrawable != null) {
            mHourShadowDrawable.setCallback(null);
            mHourShadowDrawable = null;
        }

        if (mMinuteDrawable != null) {
            mMinuteDrawable.setCallback(null);
            mMinuteDrawable = null;
        }
    }

    /**
     * Rebuilds the pool released in onDetachedFromWindow. On the first attach the constructor's
     * pool exists, so nothing is created.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
            clickSoundId = mSoundPool.load(Environment.getRootDirectory() + "/media/audio/ui/numberpicker_click.ogg", 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSoundPool.release();
        mSoundPool = null;
    }

    /**
     * Picks the shorter way round. Old 350 to new 10 differs by 340 > 180, so it is CLOCKWISE; old
     * 10 to new 350 is COUNTER_CLOCKWISE; old 30 to 40 is CLOCKWISE. A difference of exactly 180
     * counts as COUNTER_CLOCKWISE in both branches.
     */
    private int deasil(double degree, double oldDegree) {
        int iResult = CLOCKWISE;
        if (degree == oldDegree) {
            iResult = NO_ROTATION;
        } else if (degree > oldDegree) {
            if (!((degree - oldDegree) < 180)) {
                iResult = COUNTER_CLOCKWISE;
            }

        } else {
            if (!((oldDegree - degree) > 180)) {
                iResult = COUNTER_CLOCKWISE;
            }
        }

        return iResult;
    }

    /**
     * The scale is about the view's centre and uses the same factor as whichMove, so hit testing
     * matches what is drawn.
     */
    @Override
        protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int _width = getWidth();
        final int _height = getHeight();
        boolean _drawTrickSize = false;
        float _scale = 1.0f;

        // adjust drawable size
        if (_width < mDialWidth || _height < mDialHeight) {
            _drawTrickSize = true;

            final float scaleWidth = (float)_width / mDialWidth;
            final float scaleHeight = (float)_height / mDialHeight;
            _scale = Math.min(scaleWidth, scaleHeight);

            canvas.save();
            canvas.scale(_scale, _scale, _width / 2, _height / 2);
        }

        // Order sets stacking: shadow under the hour hand, then the minute thumb, then the digits
        // on top.
        drawHourShadow(canvas);
        drawHour(canvas);
        drawMinute(canvas);
        darawTimeText(canvas);

        if (_drawTrickSize) {
            canvas.restore();
        }
    }

    /**
     * Both numbers are zero-padded to two digits. With m_hour_length 80 and m_minute_length 40,
     * the hour starts at x = -60 and the minute at x = 20, so the pair spans -60 to 60 around the
     * centre.
     */
    private void darawTimeText(Canvas canvas) {
        String _tmp_hour = String.valueOf(mHour);
        if (mHour < 10) {
            _tmp_hour = "0" + _tmp_hour;
        }

        String _tmp_minute = String.valueOf(mMinute);
        if (mMinute < 10) {
            _tmp_minute = "0" + _tmp_minute;
        }

        canvas.save();

        canvas.translate(getCenter().x, getCenter().y);

        FontMetrics fm = mTextPaint.getFontMetrics();

        // -(bottom+top)/2 centres the large text vertically on the centre line, then the offset
        // lifts it. The minute digits share this baseline.
        float base_y_point = (-(fm.bottom + fm.top) / 2 - mHourMarginbottomOffset);
        float start_x_point = -(m_hour_length + m_minute_length)/2;
        canvas.drawText(_tmp_hour, start_x_point , base_y_point, mTextPaint);
        canvas.drawText(_tmp_minute, start_x_point + m_hour_length, base_y_point, mTextPaintSmall);

        canvas.restore();
    }

    /**
     * Canvas rotation is clockwise on screen, matching clock angles, so at angle 0 the hand image
     * shows its unrotated orientation.
     */
    private void drawHour(Canvas canvas) {
        if (mHourDrawable != null) {
            canvas.save();

            canvas.translate(getCenter().x, getCenter().y);
            mHourDrawable.setBounds(-mHourDialWidth / 2, -mHourDialHeight / 2, mHourDialWidth / 2, mHourDialHeight / 2);
            canvas.rotate((float)mHourDegree);
            mHourDrawable.draw(canvas);

            canvas.restore();
        }
    }

    private void drawHourShadow(Canvas canvas) {
        if (mHourShadowDrawable != null) {
            canvas.save();

            // The offset is applied before rotating, so the shadow always sits straight below the
            // hand whatever its angle.
            canvas.translate(getCenter().x, getCenter().y + mPickerShadowOffset);
            mHourShadowDrawable.setBounds(-mHourDialWidth / 2, -mHourDialHeight / 2, mHourDialWidth / 2,
                    mHourDialHeight / 2);
            canvas.rotate((float)mHourDegree);
            mHourShadowDrawable.draw(canvas);

            canvas.restore();
        }
    }

    private void drawMinute(Canvas canvas) {

        if (mMinuteDrawable != null) {

            // Minute 15 is clock 90, which gives math 0, so cos is 1 and sin is 0 and the thumb
            // sits to the right of the centre. The y term is subtracted because screen y points
            // down.
            double _radins = Math.toRadians(fixDegree(mMinuteDegree));
            canvas.save();

            canvas.translate((float)(getCenter().x + (mDistanceMinute) * Math.cos(_radins)),
                    (float)(getCenter().y - (mDistanceMinute) * Math.sin(_radins)));
            mMinuteDrawable.setBounds(-mMinuThumbWidth / 2, -mMinuThumbHeight / 2, mMinuThumbWidth / 2,
                    mMinuThumbHeight / 2);
            canvas.rotate((float)mMinuteDegree);
            mMinuteDrawable.draw(canvas);

            String _tmp_minute = String.valueOf(mMinute);
            
            FontMetrics fm = mPaint.getFontMetrics();

            // The number is drawn at the thumb's origin with a baseline a quarter of the font
            // height below it, and it rotates with the thumb.
            float base_y_point = (fm.bottom - fm.top)/4;

            canvas.drawText(_tmp_minute, 0, base_y_point, mPaint);

            canvas.restore();
        }

    }

    /**
     * Draws the dial background centred at its intrinsic size.
     */
    private void drawClock(Canvas canvas) {
        if (mClockDrawable != null) {
            canvas.save();

            canvas.translate(getCenter().x, getCenter().y);
            mClockDrawable.setBounds(-mDialWidth / 2, -mDialHeight / 2, mDialWidth / 2, mDialHeight / 2);
            mClockDrawable.draw(canvas);

            canvas.restore();
        }
    }

    private void calcDegreeByTime() {
        calcDegreeByTime(mHour, mMinute);
    }

    /**
     * 6 degrees per minute, and 30 per hour plus half a degree per minute: 14:45 gives a minute
     * angle of 270 and an hour angle of 60 + 22.5 = 82.5. The old angles are reset so the next
     * drag compares against this time rather than an earlier gesture.
     */
    private void calcDegreeByTime(int hour, int minute) {
        mMinuteDegree = minute * 6;
        mOldMinuteDegree = mMinuteDegree;

        mHourDegree = (hour % 12) * 30 + (mMinuteDegree / 12.0);
        mOldHourDegree = mHourDegree;
    }

    /**
     * Values are stored unchecked and the listener is not called. Only hour % 12 reaches the
     * angle, so 2 and 14 draw the same hand but different digits.
     */
    public void setCurrentHour(int currentHour) {
        mHour = currentHour;
        calcDegreeByTime(mHour, mMinute);
        postInvalidate();
    }

    public void setCurrentMinute(int currentMinute) {
        mMinute = currentMinute;
        calcDegreeByTime(mHour, mMinute);
        postInvalidate();
    }

    public void setCurrentTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        calcDegreeByTime(mHour, mMinute);
        postInvalidate();
    }

    public int getCurrentHour() {
        return mHour;
    }

    public int getCurrentMinute() {
        return mMinute;
    }

    /**
     * Recomputed from the current size on every call, reusing one Point.
     */
    private Point getCenter() {
        if (mCenter == null) {
            mCenter = new Point(getWidth() / 2, getHeight() / 2);
        } else {
            mCenter.x = getWidth() / 2;
            mCenter.y = getHeight() / 2;
        }

        return mCenter;
    }

    private int hourOffset() {
        int offset = 0;

        return offset;
    }

    private int minuteOffset() {
        int offset = 0;

        return offset;
    }

    /**
     * With mDistanceHour 150 and a scale of 0.75, touches within 112.5 px grab the hour hand.
     * Every other touch, even one outside the dial, grabs the minute hand.
     */
    private int whichMove(MotionEvent event) {
        int iMove = MOVE_MINUTE;
        int distance = getDistanceFromCenter(event);

        final int _width = getWidth();
        final int _height = getHeight();
        float _scale = 1.0f;

        // scale factor applied when drawing
        if (_width < mDialWidth || _height < mDialHeight) {
            final float scaleWidth = (float)_width / mDialWidth;
            final float scaleHeight = (float)_height / mDialHeight;
            _scale = Math.min(scaleWidth, scaleHeight);
        }

        if (distance < mDistanceHour * _scale) {
            iMove = MOVE_HOUR;
        }

        return iMove;
    }

    /**
     * Euclidean distance from the centre, truncated to an int.
     */
    private int getDistanceFromCenter(MotionEvent event) {
        return (int)Math.sqrt((getCenter().y - event.getY()) * (getCenter().y - event.getY()) + (getCenter().x - event.getX())
                * (getCenter().x - event.getX()));

    }

    /**
     * The listener is called only from calcTimeByDegree, that is, from touch drags.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
    }

    private void onTimeChanged() {
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(getCurrentHour(), getCurrentMinute());
        }
    }

    /**
     * Receives the hour as 0–23 and the minute as 0–59.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int hourOfDay, int minute);
    }
}
