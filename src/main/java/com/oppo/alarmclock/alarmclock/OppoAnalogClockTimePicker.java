/*
 * Draws a circular dial with a draggable thumb for setting an hour, minute or second value, and a
 * rotating hand while a countdown runs. A touch is first sorted by its distance from the centre in
 * whichMove; its angle is then made clockwise-from-12 by calcDegree; and calcTimeByDegree turns
 * the stored angles into mHour, mMinute and mSecond, keeping AM/PM and carrying minute wrap-around
 * into the hour. That method then refreshes mTotalTime, tells the display interface and the
 * listener, and plays a click. preStartTimer locks input and switches drawing to countdown mode;
 * reSetTimer clears all of it. onMeasure, onDraw and whichMove scale by the same factor when the
 * view is smaller than mDial1.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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

/**
 * This class is for TimePicker
 */
public class OppoAnalogClockTimePicker extends View implements View.OnTouchListener {
    private final static String TAG = "ClockTAG OppoCountdownTimePicker";

    /**
     * A callback interface for updating input fields when time is changed.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    /**
     * Results of deasil, which reports the shortest turning direction between two clock angles.
     */
    private static final int NO_ROTATION = 0;
    private static final int CLOCKWISE = 1;
    private static final int COUNTER_CLOCKWISE = 2;
    private OnTimeChangedListener mOnTimeChangedListener;
    private double mTempHourDegree;
    private int mTimeToDraw;
    /**
     * Picked time in seconds (hour * 3600 + minute * 60 + second), rebuilt by calcTimeByDegree and
     * shown by drawTimeText.
     */
    int mTotalTime = 0;
	
	/**
	 * These defaults in pixels are overwritten from dimension resources in the three-argument
	 * constructor.
	 */
	private int mDistanceTouch = 306;
	private int mDistanceMinute = 339;
    private int mDistanceTouchLength = 120;
    /** Set to false once the timer is pre-started, so the time can no longer be set. */
    private boolean canSetTime = true;
    private boolean isCountDown = false;

    /**
     * Seconds already elapsed; setUpdateCount subtracts it from mTotalTime to get the remaining
     * time.
     */
    private int mCompleteTime = 0;
    
    private int mLargeTextSize = 0;
    private int mSecondsTextSize = 0;
    
    private int mLargeSetTextSize = 0;
    private int mSecondsSetTextSize = 0;
    private int mOppotimerTextOffset = 0;
    
    /** Flag: is the time being set */
    private boolean isInSetting = false;
    
    /**
     * Rotation angles of the hour, minute and second positions, in degrees.
     */
    private double mHourDegree = 0;
    /**
     * Hour angle after the last calcTimeByDegree; the next call compares against it to detect
     * crossing 12 o'clock.
     */
    private double mOldHourDegree = 0;
    private double mMinuteDegree = 0;
    private double mSecondDegree = 0;

    private double mTempMinuteDegree = 0;
    private double mTempSecondDegree = 0;
    /**
     * 返回当前得小时值
     *
     * @see #getCurrentHour()
     */
    private int mHour = 0;

    /**
     * 返回当前得分钟值
     *
     * @see #getCurrentMinute()
     */
    private int mMinute = 0;

    /**
     * 当前的秒钟值
     */
    private int mSecond = 0;
	
    /**
     * Countdown hand position in sixths of a degree turn: drawWave rotates by this value times 6,
     * so 60 units make one full turn.
     */
    private float mShowMSecond = 0.0f;

    /**
     * Which value is being set: MOVE_HOUR, MOVE_MINUTE or MOVE_SECOND.
     */
    private int miCurrentTouch = MOVE_MINUTE;

    /**
     * Touch regions returned by whichMove; MOVE_HOUR, MOVE_MINUTE and MOVE_SECOND double as the
     * values for miCurrentTouch.
     */
    private static final int MOVE_NOTHING = 0;
    private static final int MOVE_HOUR = 1;
    private static final int MOVE_MINUTE = 2;
    private static final int MOVE_SECOND = 3;
    private static final int CENTER_CLICK = 4;
    private iShowTimerSetTime minterfaceSetTime;

    private boolean movehour = false;
    private boolean moveminute = false;
    private boolean movesecond = false;
	private boolean mIsTouchDown = false;

	/**
	 * Counts consecutive setUpdateCount calls that see the same remaining time, capped at
	 * mUpdateFrequency.
	 */
	private int mUpdateFrequency = 0;
    private int mUpdateCount = 0;
    private int mUpdateTime = 0;
    private int mOldUpdateTime = 0;

	/**
	 * Starts false, so onTouch consumes and ignores every event until setIsTouchable(true) is
	 * called.
	 */
	private boolean mIsTouchable = false;
    private Paint mTextPaint;
    private Paint mTextPaintSmall;
    private Drawable mDial1;
    private Drawable mDial2;
    private Drawable mDial3;
    private Drawable mMinutesThumb;
    private Drawable mMinutesThumbTouch;
    /**
     * Thumb drawable actually painted: switched to the touch variant on ACTION_DOWN and back on
     * release or cancel.
     */
    private Drawable mDrawThumb;
    private int mDial1Width;
    private int mDial1Height;
    private int mDial2Width;
    private int mDial2Height;
    private int mDial3Width;
    private int mDial3Height;
    private int mMinuteIconWidth;
    private int mMinuteIconHeight;
    /**
     * Integer array resource; drawWave reads element 0 as a horizontal offset, so it must hold at
     * least one entry.
     */
    private int[] mDrawArrayArgs;
    private int mLargeTextColor;

    /**
     * Widths of "00" and "m" measured once, so drawTimeText centres the text on a fixed two-digit
     * width.
     */
    private float m_data_length;
    private float m_unit_length;

    public OppoAnalogClockTimePicker(Context context) {
        this(context, null);
    }

    public OppoAnalogClockTimePicker(Context context, AttributeSet attrs) {

        this(context, attrs, R.attr.oppoCountdownTimePickerStyle);
    }

    /**
     * Loads every drawable, size and colour up front, so the draw and touch code only read fields;
     * the sound pool is also created here, so it exists before the first attach.
     */
    public OppoAnalogClockTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources r = context.getResources();
        mDial1 = r.getDrawable(R.drawable.timer_plate_bg1);
        mDial2 = r.getDrawable(R.drawable.timer_plate_bg2);
        mDial3 = r.getDrawable(R.drawable.timer_plate_hand);
        mMinutesThumb = r.getDrawable(R.drawable.oppo_minute_thumb);
        mMinutesThumbTouch = r.getDrawable(R.drawable.oppo_minute_touch);
        mDrawThumb = mMinutesThumb;
        mDial1Width = mDial1.getIntrinsicWidth();
        mDial1Height = mDial1.getIntrinsicHeight();
        mDial2Width = mDial2.getIntrinsicWidth();
        mDial2Height = mDial2.getIntrinsicHeight();
        mDial3Width = mDial3.getIntrinsicWidth();
        mDial3Height = mDial3.getIntrinsicHeight();
        mMinuteIconWidth = mMinutesThumb.getIntrinsicWidth();
        mMinuteIconHeight = mMinutesThumb.getIntrinsicHeight();
        mDrawArrayArgs = r.getIntArray(R.array.timer_draw_args);
        mLargeTextColor = r.getColor(R.color.view_timer_data_textcolor);
        mLargeSetTextSize =  r.getDimensionPixelSize(R.dimen.view_timer_data_textsize);
        mSecondsSetTextSize =  r.getDimensionPixelSize(R.dimen.view_timer_unit_textsize);
        mOppotimerTextOffset = r.getDimensionPixelSize(R.dimen.view_timer_text_offset);
        mDistanceTouch = r.getDimensionPixelSize(R.dimen.view_timer_touch_distance);
        mDistanceMinute = r.getDimensionPixelSize(R.dimen.view_timer_minute_distance);
        mDistanceTouchLength = r.getDimensionPixelSize(R.dimen.view_timer_touch_distance_len);
  
        // Sample strings used only to measure the text widths for centring.
        String textData = "00";
        String textUnit = "m";
		
		Paint p = new Paint();
        p.setAntiAlias(true);
        mTextPaint = p;
        mTextPaint.setTextSize(mLargeSetTextSize);
        mTextPaint.setColor(mLargeTextColor);
        m_data_length = mTextPaint.measureText(textData);
        
        Paint ps = new Paint(); 
        ps.setAntiAlias(true);
        mTextPaintSmall = ps;
        mTextPaintSmall.setTextSize(mSecondsSetTextSize);
        mTextPaintSmall.setColor(mLargeTextColor);
        m_unit_length = mTextPaintSmall.measureText(textUnit);
        
        // One-stream pool on the system stream; the load is asynchronous, so clicks played before
        // it finishes may be silent.
        String filePath = Environment.getRootDirectory()
                + "/media/audio/ui/numberpicker_click.ogg";

        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        clickSoundId = mSoundPool.load(filePath, 0);

        setOnTouchListener(this);
    }

    /**
     * Plays only while a drag is in progress and the pool has not been released by
     * onDetachedFromWindow.
     */
    private void playPickerSound() {
        if (this.isInSetting && mSoundPool != null) {
            mSoundPool.play(clickSoundId, 1f, 1f, 0, 0, 1f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the pool that onDetachedFromWindow released, so a view re-added to a window
        // gets its click sound back.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
            clickSoundId = mSoundPool.load(Environment.getRootDirectory()
                    + "/media/audio/ui/numberpicker_click.ogg", 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pool is nulled after release so that onAttachedToWindow and playPickerSound can tell
        // it is gone.
        mSoundPool.release();
        mSoundPool = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int HeightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1f;
        float heightScale = 1f;
        // Shrinks only when the spec is bounded and smaller than the dial; e.g. a 700-pixel dial
        // under a 350 AT_MOST width gives scale 0.5, and the smaller of the two axis scales keeps
        // the dial round.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < mDial1Width) {
            widthScale = (float) widthSize / (float) mDial1Width;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && HeightSize < mDial1Height) {
            heightScale = (float) HeightSize / (float) mDial1Height;
        }
        float scaledTexturesScale = Math.min(widthScale, heightScale);
        setMeasuredDimension(
            resolveSizeAndState(
                (int)(mDial1Width * scaledTexturesScale),
                widthMeasureSpec, 0),
            resolveSizeAndState(
                (int)(mDial1Height * scaledTexturesScale),
                heightMeasureSpec, 0));
    }

    Path mPath = new Path();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mPath.reset();
        // Rectangle inset by 10% on each side; a 400x400 view gives (40,40) to (360,360).
        mPath.addRect(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int availableWidth = getWidth();
        int availableHeight = getHeight();
        boolean scale = false;

        // Same scale rule as onMeasure and whichMove, applied around the centre so the dial stays
        // centred; save and restore run only when scaling happened.
        if (availableWidth < mDial1Width
                || availableHeight < mDial1Height) {
            scale = true;
            float scaleX = (float) availableWidth / (float) mDial1Width;
            float scaleY = (float) availableHeight / (float) mDial1Height;
            float scaledTexturesScale = Math.min(scaleX, scaleY);
            canvas.save();
            canvas.scale(scaledTexturesScale, scaledTexturesScale, availableWidth / 2, availableHeight / 2);
        }
        // Drawn in this order, so the dial background paints over the countdown hand and the thumb
        // paints over the background.
        drawWave(canvas);
        drawClockBg(canvas);
        drawBall(canvas);
        if (scale == true) {
            canvas.restore();
        }
    }

    private void drawTimeText(Canvas canvas) {

        String textData = "";
        String textUnit = "";

        // Reads the value for the unit selected by miCurrentTouch from mTotalTime; any other
        // selection leaves both strings empty.
        mTimeToDraw = mTotalTime;
        if (miCurrentTouch == MOVE_HOUR) {
            int data = getHour(mTimeToDraw);
            if (data < 10) {
                textData = "0" + String.valueOf(data);
            } else {
                textData = String.valueOf(data);
            }
            textUnit = "h";

        } else if (miCurrentTouch == MOVE_MINUTE) {
            int data = getMinute(mTimeToDraw);
            if (data < 10) {
                textData = "0" + String.valueOf(data);
            } else {
                textData = String.valueOf(data);
            }
            textUnit = "m";
        } else if (miCurrentTouch == MOVE_SECOND) {
            int data = getSecond(mTimeToDraw);
            if (data < 10) {
                textData = "0" + String.valueOf(data);
            } else {
                textData = String.valueOf(data);
            }
            textUnit = "s";
        }
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Font top is negative and bottom positive, so half their sum negated centres the glyphs
        // on the origin; mOppotimerTextOffset then raises the text.
        float base_y_point = -(fontMetrics.bottom + fontMetrics.top) / 2 - mOppotimerTextOffset;
        // Number and unit together are centred horizontally; the unit starts right after the
        // measured "00" width.
        float start_x_point = -(m_data_length + m_unit_length) / 2;
        canvas.drawText(textData, start_x_point, base_y_point, mTextPaint);
        canvas.drawText(textUnit, start_x_point + m_data_length, base_y_point, mTextPaintSmall);
        canvas.restore();
    }


    private void drawWave(Canvas canvas) {
        if (isCountDown) {
            // E.g. mShowMSecond 15 gives 90 degrees, a quarter turn clockwise.
            float degree = mShowMSecond * 6;
            canvas.save();
            // The hand pivots at a point shifted left of the view centre by the resource offset,
            // not at the centre itself.
            canvas.translate((float) getCenter().x - mDrawArrayArgs[0], getCenter().y);

            mDial3.setBounds(-(mDial3Width / 2), -(mDial3Height / 2),
                    (mDial3Width / 2), (mDial3Height / 2));

            canvas.rotate(degree);
            mDial3.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 画进度球，位置由当前选中的时、分或秒的角度决定
     * @param canvas
     */
    private void drawBall(Canvas canvas) {
        //必须不在运行状态,然后看那个被点击
        if (isCountDown == false) {
            double dataRadions = 0;
            if (miCurrentTouch == MOVE_HOUR) {
                // fixDegree maps a clock angle back to a math angle (it is its own inverse), e.g.
                // minute 15 is clock 90, math 0, so the thumb sits at (centre.x + mDistanceMinute,
                // centre.y).
                dataRadions = Math.toRadians(fixDegree(mHourDegree));
            } else if (miCurrentTouch == MOVE_MINUTE) {
                dataRadions = Math.toRadians(fixDegree(mMinuteDegree));
            } else if (miCurrentTouch == MOVE_SECOND) {
                dataRadions = Math.toRadians(fixDegree(mSecondDegree));
            }


            canvas.save();
            // Sine is subtracted because screen y grows downward while the math angle grows
            // counter-clockwise.
            canvas.translate((float) (getCenter().x + mDistanceMinute * Math.cos(dataRadions)),
                    (float) (getCenter().y - mDistanceMinute * Math.sin(dataRadions)));

            mDrawThumb.setBounds(-(mMinuteIconWidth / 2), -(mMinuteIconHeight / 2),
                    (mMinuteIconWidth / 2), (mMinuteIconHeight / 2));
            mDrawThumb.draw(canvas);
            canvas.restore();
        }
        //画球 end
    }

    private void drawClockBg(Canvas canvas) {

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial1.setBounds(-(mDial1Width / 2), -(mDial1Height / 2),
                (mDial1Width / 2), (mDial1Height / 2));
        mDial1.draw(canvas);
        canvas.restore();
    }

    /**
     * Centres mDial2 on the view at its own size, in the same way drawClockBg places mDial1.
     */
    private void drawCenterBg(Canvas canvas) {

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial2.setBounds(-(mDial2Width / 2), -(mDial2Height / 2),
                (mDial2Width / 2), (mDial2Height / 2));
        mDial2.draw(canvas);

        canvas.restore();
    }

    private void setUpdateCount() {
        // Remaining seconds; a repeat of the last value bumps the counter up to the cap, while a
        // new value resets it to 0 and becomes the reference.
        mUpdateTime = mTotalTime - mCompleteTime;

        if (mUpdateTime == mOldUpdateTime) {
            mUpdateCount++;
            if (mUpdateCount > mUpdateFrequency) {
                mUpdateCount = mUpdateFrequency;
            }
        } else {
            mUpdateCount = 0;
            mOldUpdateTime = mUpdateTime;
        }
    }

    private boolean canSetting(MotionEvent event) {
        return true;
    }

    /**
     * Euclidean distance in view pixels, truncated to int.
     */
    private int getDistanceFromCenter(MotionEvent event) {
        return (int) Math.sqrt(
                (((getCenter().y - event.getY()) * (getCenter().y - event.getY()))
                + ((getCenter().x - event.getX()) * (getCenter().x - event.getX()))));
    }

    /**
     * Scales the touch radii by the factor onDraw uses, so hit areas follow the shrunk dial; e.g.
     * scale 0.5 halves both thresholds.
     */
    private int whichMove(MotionEvent event) {
        int distance = getDistanceFromCenter(event);
        int availableWidth = getWidth();
        int availableHeight = getHeight();

        float scaledTexturesScale = 1f;
        if (availableWidth < mDial1Width
                || availableHeight < mDial1Height) {
            float scaleX = (float) availableWidth / (float) mDial1Width;
            float scaleY = (float) availableHeight / (float) mDial1Height;
            scaledTexturesScale = Math.min(scaleX, scaleY);
        }

        // Inside the inner radius is the centre; the ring from mDistanceTouch to mDistanceTouch +
        // mDistanceTouchLength drags the selected unit; beyond that nothing moves.
        if (distance < mDistanceTouch * scaledTexturesScale) {
            return CENTER_CLICK;
        } else if (distance < (mDistanceTouch + mDistanceTouchLength) * scaledTexturesScale) {
            return miCurrentTouch;
        } else {
            return MOVE_NOTHING;
        }
    }



    /**
     * Selects which unit the thumb and text show and which unit a ring touch changes; the redraw
     * is posted, so it may be called off the UI thread.
     */
    public void setCurrentTouch(int iTouch) {
        miCurrentTouch = iTouch;
        postInvalidate();
    }

	public void setIsTouchable(boolean bTouch) {
		mIsTouchable = bTouch;
	}

    private SoundPool mSoundPool;
    private int clickSoundId;
    /**
     * Static, so the flag is shared by every instance: true while a drag is active, false after
     * release, cancel or a locked touch.
     */
    static public boolean mFgCountdownTime = false;

    public boolean onTouch(View v, MotionEvent event) {
	    // An untouchable picker consumes the event, so nothing beneath it receives it either.
	    if (mIsTouchable == false){
		    return true;
	    }		

        // Once preStartTimer has locked the picker, the event is not consumed and the shared drag
        // flag is cleared.
        if (canSetTime == false) {
            mFgCountdownTime = false;
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Shows the pressed thumb at once; the else branch below restores it when the
                // touch misses the ring.
                mDrawThumb = mMinutesThumbTouch;

                int movewhich = whichMove(event);

                mTempHourDegree = mHourDegree;
                mTempMinuteDegree = mMinuteDegree;
                mTempSecondDegree = mSecondDegree;

                if (movewhich == MOVE_HOUR) {
                    movehour = true;
                    moveminute = false;
                    movesecond = false;
                    mHourDegree = calcDegree((int) event.getX(), (int) event.getY());
                } else if (movewhich == MOVE_MINUTE) {
                    movehour = false;
                    moveminute = true;
                    movesecond = false;
                    mMinuteDegree = calcDegree((int) event.getX(), (int) event.getY());
                } else if (movewhich == MOVE_SECOND) {
                    movehour = false;
                    moveminute = false;
                    movesecond = true;
                    mSecondDegree = calcDegree((int) event.getX(), (int) event.getY());
                } else {
                    mDrawThumb = mMinutesThumb;
                    movehour = false;
                    moveminute = false;
                    movesecond = false;
                    return false;
                }

                // A ring touch moves the thumb straight to the finger and starts the drag;
                // isInSetting also lets calcTimeByDegree play the click.
                mIsTouchDown = true;
                isInSetting = true;
                calcTimeByDegree();
                postInvalidate();
                mFgCountdownTime = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (movehour) {
                    // Snaps the dragged angle down to a multiple of 6, e.g. 93.7 becomes 90, so
                    // the thumb rests on a whole minute or second mark.
                    mHourDegree -= mHourDegree % 6;
                } else if (moveminute) {
                    mMinuteDegree -= mMinuteDegree % 6;
                } else if (movesecond) {
                    mSecondDegree -= mSecondDegree % 6;
                }
                mIsTouchDown = false;
                mDrawThumb = mMinutesThumb;
                postInvalidate();
                mFgCountdownTime = false;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves outside a drag begun by a ring touch are not consumed; only the flag
                // chosen on ACTION_DOWN is followed.
                if (isInSetting) {
                    if (movehour) {
                        moveminute = false;
                        movesecond = false;
                        mHourDegree = calcDegree((int) event.getX(), (int) event.getY());
                    } else if (moveminute) {
                        movehour = false;
                        movesecond = false;
                        mMinuteDegree = calcDegree((int) event.getX(), (int) event.getY());
                    } else if (movesecond) {
                        movehour = false;
                        moveminute = false;
                        mSecondDegree = calcDegree((int) event.getX(), (int) event.getY());
                    } else {
                        mDrawThumb = mMinutesThumb;
                        movehour = false;
                        moveminute = false;
                        movesecond = false;
                        return false;
                    }
                    calcTimeByDegree();
                    postInvalidate();
                } else {
                    return false;
                }
                break;
            }
            // Any other action, such as cancel, ends the drag and restores the idle thumb.
            default: {
                Log.w(TAG, "MotionEvent.ACTION_OTHER 3");
                if (isInSetting) {
                    movehour = false;
                    moveminute = false;
                    movesecond = false;
                    isInSetting = false;
                }
                mIsTouchDown = false;
                mDrawThumb = mMinutesThumb;
                postInvalidate();
                mFgCountdownTime = false;
                break;
            }
        }
        return true;
    }

    private Point mCenter;

    /**
     * A new Point is allocated on each call from the current width and height, so it always
     * matches the latest layout.
     */
    private Point getCenter() {
        mCenter = new Point(getWidth() / 2, getHeight() / 2);
        return mCenter;
    }

    /**
     * Screen y is flipped so the result is the usual math angle in degrees, -180 to 180,
     * counter-clockwise from 3 o'clock.
     */
    private double calcMathDegree(int x, int y) {
        int x1 = x - getCenter().x;
        int y1 = getCenter().y - y;
        double angle = 0;
        double atan = Math.atan2(y1, x1);
        angle = Math.toDegrees(atan);
        return angle;
    }

    /**
     * Turns a math angle into a clock angle in [0, 360), clockwise from 12: math 90 (up) gives 0,
     * math 0 gives 90, math -90 gives 180.
     */
    private double fixDegree(double r) {
        return ((450 - ((r + 360) % 360)) % 360);
    }

    private double calcDegree(int x, int y) {
        return fixDegree(calcMathDegree(x, y));
    }

    /**
     * Direction from a2 to a1 along the shorter arc: a1=10, a2=350 gives CLOCKWISE (crossing 12),
     * a1=350, a2=10 gives COUNTER_CLOCKWISE.
     */
    private int deasil(double a1, double a2) {
        if (a1 == a2) {
            return NO_ROTATION;
        } else if (a1 > a2) {
            if (a1 - a2 < 180) {
                return CLOCKWISE;
            } else {
                return COUNTER_CLOCKWISE;
            }
        } else {
            if (a2 - a1 > 180) {
                return CLOCKWISE;
            } else {
                return COUNTER_CLOCKWISE;
            }
        }
    }

    private void calcTimeByDegree() {
        boolean isPm = false;

        // AM/PM is taken from the hour before this update, because the dial angle alone only
        // covers 12 hours.
        if (mHour >= 12) {
            isPm = true;
        }
        // Degrees become units by truncation: 30 degrees per hour, 6 per minute or second, e.g. 95
        // degrees gives minute 15.
        mHour = (int) (mHourDegree / 30);
        int oldminute = mMinute;
        mMinute = (int) (mMinuteDegree / 6);
        mSecond = (int) (mSecondDegree / 6);

        // When the hour thumb is dragged, crossing 12 flips the half day; otherwise the previous
        // half is kept.
        if (movehour) {
            // E.g. AM at 330 (11) dragged clockwise to 10 crosses 12, so the hour becomes 0 + 12 =
            // 12; a PM drag crossing 12 clockwise gets no 12 added and falls to AM.
            if (CLOCKWISE == deasil(mHourDegree, mOldHourDegree)) {
                if ((isPm == false && mHourDegree <= mOldHourDegree)
                        || (isPm == true && mHourDegree >= mOldHourDegree)) {
                    mHour += 12;
                    mHour = mHour % 24;
                }
            } else if (COUNTER_CLOCKWISE == deasil(mHourDegree, mOldHourDegree)) {
                if ((isPm == true && mHourDegree <= mOldHourDegree)
                        || (isPm == false && mHourDegree >= mOldHourDegree)) {
                    mHour += 12;
                    mHour = mHour % 24;
                }
            } else {
                if (isPm) {
                    mHour += 12;
                    mHour = mHour % 24;
                }
            }
        } else {
            if (isPm) {
                mHour += 12;
                mHour = mHour % 24;
            }
        }
	
	// Minute hand wrapped past 12 o'clock: carry into the hour
	if(mMinute - oldminute > 50){
		// E.g. minute 2 jumping to 58 moves the hour back one (0 wraps to 23); 58 jumping to 3
		// moves it forward (23 wraps to 0).
		if(mHour != 0){
			mHour -= 1;
		}else{
			mHour = 23;
		}
	}else if(mMinute - oldminute < -50){
		if(mHour != 23){
			mHour += 1;
		}else{
			mHour = 0;
		}
	}
		
        // The hour angle is rebuilt from the 24-hour value, e.g. hour 13 gives 390 % 360 = 30,
        // dropping any partial-hour drag.
        mHourDegree = mHour * 30 % 360;

        Log.d(TAG, "mHour=" + mHour + ":" + mMinute);
        Log.d(TAG, "mHourDegree=" + mHourDegree);


        // minterfaceSetTime must be set before this runs while the hour or minute is selected (the
        // default selection is minute), or the call throws.
        if (miCurrentTouch == MOVE_HOUR) {
            minterfaceSetTime.setShowTime(mHour, mMinute);
        } else if (miCurrentTouch == MOVE_MINUTE) {
            minterfaceSetTime.setShowTime(mHour, mMinute);
        }

        int mTempTotalTime = mTotalTime;
        // E.g. 13:05:00 gives 47100 seconds.
        mTotalTime = mHour * 60 * 60 + mMinute * 60 + mSecond;
        mOldHourDegree = mHourDegree;
        // Listener and click sound fire only when the total really changes, so small drags inside
        // the same unit stay silent.
        if (mTempTotalTime != mTotalTime) {
	      onTimeChanged();
          playPickerSound();
        }
    }

    public boolean isTouchDown() {
        return mIsTouchDown;
    }

/*************************************************************************************************/
    public int getHour(int time) {
        // Whole hours of the total seconds, not reduced modulo 24.
        int mhour = time / 3600;
        return mhour;
    }

    public int getMinute(int time) {
        // Minutes within the hour, e.g. 3725 seconds gives 62 % 60 = 2.
        int minute = (time / 60) % 60;
        return minute;
    }

    public int getSecond(int time) {
        int second = time % 60;
        return second;
    }

    public int getCurrentHour() {
        return mHour;
    }

    public int getCurrentMinute() {
        return mMinute;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * Only stores the value; no angles are updated and no redraw is requested.
     */
    public void setTotalTime(int time) {
        mTotalTime = time;
    }

    /**
     * Converts to seconds like calcTimeByDegree, but leaves the angles and mHour, mMinute and
     * mSecond as they are.
     */
    public void setTotalTime(int hour, int minute, int second) {
        mTotalTime = hour * 60 * 60 + minute * 60 + second;
    }

    public int getCompleteTime() {
        return mCompleteTime;
    }

    public void setCompleteTime(int time) {
        mCompleteTime = time;
        postInvalidate();
    }

    /**
     * Unlike the single-argument form, this does not request a redraw.
     */
    public void setCompleteTime(int hour, int minute, int second) {
        mCompleteTime = hour * 60 * 60 + minute * 60 + second;
    }

//将timer倒计时启动前设置不能改变
    /// Pre start timer, make timer could not set time.
    public void preStartTimer() {
        // Touch input is refused from now on, the thumb is hidden and the countdown hand is drawn
        // instead.
        canSetTime = false;
        isCountDown = true;
        postInvalidate();
    }


//这里需要 让timer把所有的时、分、秒置0，旋转角度也置0
    /// Stop timer, make data reset and timer could set time.
    public void reSetTimer() {
        // Clears every value and angle so the next drag starts from 00:00:00 with touch enabled
        // again.
        canSetTime = true;
        isCountDown = false;
        isInSetting = false;
        mTotalTime = 0;
        mCompleteTime = 0;
        mHourDegree = 0;
        mOldHourDegree = 0;
        mMinuteDegree = 0;
        mSecondDegree = 0;
    
        mHour = 0;
        mMinute = 0;
        mSecond = 0;

        mShowMSecond = 0;

        postInvalidate();
    }


// 由外部接口控制 这个动画 速度
    public void setCountDownSecond(float second) {
        // Sets the countdown hand angle (value times 6 degrees) and redraws.
        mShowMSecond = second;
        postInvalidate();
    }

    /**
     * mHour and mMinute are stored first, so calcTimeByDegree keeps the half day from hour and
     * sees no minute jump: e.g. (14, 30) gives angle 60, hour 2, plus 12 back to 14.
     */
    public void setCurrentTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        mHourDegree = mHour * 30 % 360;
        mMinuteDegree = mMinute * 6;
        mSecondDegree = 0;
        // Also refreshes mTotalTime and, if the total changed, notifies the listener.
        calcTimeByDegree();

        postInvalidate();
    }

    public void setShowTimerInterface(iShowTimerSetTime inter) {
        minterfaceSetTime = inter;
    }

    /**
     * Set the callback that indicates the time has been adjusted by the user.
     *
     * @param onTimeChangedListener the callback.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
    }
    /**
     * Passes the current hour and minute, but not the seconds, to the listener if one is
     * registered.
     */
    private void onTimeChanged() {
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(getCurrentHour(),getCurrentMinute());
        }

    }


/*************************************************************************************************/
}
