/*
 * Draws a circular timer dial and lets the user drag a thumb around its ring to set hours, minutes
 * or seconds, whichever unit miCurrentTouch selects. Touch angles are turned into
 * clockwise-from-12 degrees, then calcTimeByDegree turns them into mHour, mMinute, mSecond and the
 * total seconds, reports the active unit through mInterfaceSetTime and plays a click when the
 * total changes. After preStartTimer, touches are refused and onDraw shows a hand rotated by
 * setCountDownSecond instead of the thumb; reSetTimer returns to setting mode with everything
 * zeroed. setShowTimerInterface must be called before any touch lands on the ring, because
 * calcTimeByDegree calls that interface without a null check.
 */
package com.oppo.alarmclock.Timer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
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
 * Custom View that is also its own touch listener, so onTouch receives every event delivered to
 * this view.
 */
public class OppoCountdownTimePicker extends View implements View.OnTouchListener {
    private static final int NO_ROTATION = 0;
    private static final int CLOCKWISE = 1;
    private static final int COUNTER_CLOCKWISE = 2;
    private static final String TAG = "ClockTAG OppoCountdownTimePicker";

    private static final int MOVE_NOTHING = 0;
    private static final int MOVE_HOUR = 1;
    private static final int MOVE_MINUTE = 2;
    private static final int MOVE_SECOND = 3;
    /**
     * Static, so shared by every instance: true from a ring press until release or cancel, and
     * forced false whenever touch is refused.
     */
    public static boolean mFgCountdownTime = false;

    private static final int CENTER_CLICK = 4;
    private Drawable mDial1;
    private Drawable mDial2;
    private Drawable mDial3;
    private Drawable mMinutesThumb;
    private Drawable mMinutesThumbTouch;
    private Drawable mDrawThumb;

    private int mDial1Width;
    private int mDial1Height;
    private int mDial2Width;
    private int mDial2Height;
    private int mDial3Width;
    private int mDial3Height;
    private int mMinuteIconWidth;
    private int mMinuteIconHeight;
    private int[] mDrawArrayArgs;
    int mTotalTime = 0;
    private int mTimeToDraw;
    /**
     * These three pixel radii are overwritten from dimension resources in the constructor; the
     * initial values never take effect.
     */
    private int mDistanceTouch = 306;
    private int mDistanceMinute = 339;
    private int mDistanceTouchLength = 120;
    private OppoTimerFragment.IShowTimerSetTime mInterfaceSetTime;
    private OppoTimerFragment.TimerController mTimerController;
    private boolean canSetTime = true;
    private boolean isCountDown = false;
    private int mCompleteTime = 0;
    private int mLargeTextColor;
    private int mLargeTextSize = 0;
    private int mSecondsTextSize = 0;
    private int mLargeSetTextSize = 0;
    private int mSecondsSetTextSize = 0;
    private int mOppotimerTextOffset = 0;
    private float m_data_length;
    private float m_unit_length;

    private Paint mTextPaint;
    private Paint mTextPaintSmall;
    private boolean isInSetting = false;
    private Point mCenter;
    private double mHourDegree = 0;
    private double mOldHourDegree = 0;
    private double mMinuteDegree = 0;
    private double mSecondDegree = 0;
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    private float mShowMSecond = 0;
    /**
     * Unit the thumb edits and the text shows; whichMove returns this value for any press on the
     * ring, so only this unit can be dragged.
     */
    private int miCurrentTouch = MOVE_MINUTE;
    private boolean movehour = false;
    private boolean moveminute = false;
    private boolean movesecond = false;
    private boolean mIsTouchDown = false;
    /**
     * Cap for mUpdateCount, set to 9 in the constructor.
     */
    private int mUpdateFrequency = 0;
    private int mUpdateCount = 0;
    private int mUpdateTime = 0;
    private int mOldUpdateTime = 0;
    private SoundPool mSoundPool;
    private int clickSoundId;

    public OppoCountdownTimePicker(Context context) {
        this(context, null);
    }

    public OppoCountdownTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.oppoCountdownTimePickerStyle);
    }

    public OppoCountdownTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();

        mDial1 = res.getDrawable(R.drawable.timer_plate_bg1);
        mDial2 = res.getDrawable(R.drawable.timer_plate_bg2);
        mDial3 = res.getDrawable(R.drawable.timer_plate_hand);
        mMinutesThumb = res.getDrawable(R.drawable.oppo_minute_thumb);
        mMinutesThumbTouch = res.getDrawable(R.drawable.oppo_minute_touch);
        // The idle thumb is drawn until a press swaps in the touch variant.
        mDrawThumb = mMinutesThumb;

        mDial1Width = mDial1.getIntrinsicWidth();
        mDial1Height = mDial1.getIntrinsicHeight();
        mDial2Width = mDial2.getIntrinsicWidth();
        mDial2Height = mDial2.getIntrinsicHeight();
        mDial3Width = mDial3.getIntrinsicWidth();
        mDial3Height = mDial3.getIntrinsicHeight();
        mMinuteIconWidth = mMinutesThumb.getIntrinsicWidth();
        mMinuteIconHeight = mMinutesThumb.getIntrinsicHeight();

        mDrawArrayArgs = res.getIntArray(R.array.timer_draw_args);
        mLargeTextColor = res.getColor(R.color.view_timer_data_textcolor);
        mLargeSetTextSize = res.getDimensionPixelSize(R.dimen.view_timer_data_textsize);
        mSecondsSetTextSize = res.getDimensionPixelSize(R.dimen.view_timer_unit_textsize);
        mOppotimerTextOffset = res.getDimensionPixelSize(R.dimen.view_timer_text_offset);

        mDistanceTouch = res.getDimensionPixelSize(R.dimen.view_timer_touch_distance);
        mDistanceMinute = res.getDimensionPixelSize(R.dimen.view_timer_minute_distance);
        mDistanceTouchLength = res.getDimensionPixelSize(R.dimen.view_timer_touch_distance_len);

        String mShowTextData = "00";
        String mShwoTextUnit = "m";

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mLargeSetTextSize);
        mTextPaint.setColor(mLargeTextColor);
        // Widths are measured once from a sample two-digit value and unit, so drawTimeText always
        // starts its text at the same x.
        m_data_length = mTextPaint.measureText(mShowTextData);

        mTextPaintSmall = new Paint();
        mTextPaintSmall.setAntiAlias(true);
        mTextPaintSmall.setTextSize(mSecondsSetTextSize);
        mTextPaintSmall.setColor(mLargeTextColor);
        m_unit_length = mTextPaintSmall.measureText(mShwoTextUnit);

        final String mTimerSound = Environment.getRootDirectory() + "/media/audio/ui/numberpicker_click.ogg";
        // A single-stream pool on the system audio stream, loading a click from the device's
        // system media folder.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        clickSoundId = mSoundPool.load(mTimerSound, 0);

        setOnTouchListener(this);
        mUpdateFrequency = 9;
    }

    /**
     * Plays the click only while a drag has put the view in setting mode, and skips it after
     * detach has set the pool to null.
     */
    private void playPickerSound() {
        if (isInSetting && mSoundPool != null) {
            mSoundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the pool released by onDetachedFromWindow, so a view that is detached and
        // attached again keeps its click.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
            clickSoundId = mSoundPool.load(Environment.getRootDirectory() + "/media/audio/ui/numberpicker_click.ogg", 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Release frees the loaded sound; nulling the field lets playPickerSound and
        // onAttachedToWindow detect the released state.
        mSoundPool.release();
        mSoundPool = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1;
        float heightScale = 1;

        // Only shrinks, never enlarges: a side is scaled when its spec limits it below the dial
        // bitmap size.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            if (widthSize < mDial1Width) {
                widthScale = (float) widthSize / mDial1Width;
            }
        }

        if (heightMode != MeasureSpec.UNSPECIFIED) {
            if (heightSize < mDial1Height) {
                heightScale = (float) heightSize / mDial1Height;
            }
        }

        // The smaller factor is applied to both sides to keep the dial's aspect ratio; e.g. a
        // 600x600 dial with width limited to 480 and unspecified height gives min(0.8, 1) = 0.8
        // and a 480x480 request.
        float widthheightscale = Math.min(widthScale, heightScale);
        int DrawWidth = (int) (widthheightscale * mDial1Width);
        int DrawHeight = (int) (widthheightscale * mDial1Height);
        setMeasuredDimension(resolveSizeAndState(DrawWidth, widthMeasureSpec, 0),
                resolveSizeAndState(DrawHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();

        boolean needRestore = false;
        // Uses the same fit-inside factor as onMeasure, scaling around the view center so the
        // unscaled drawing code below stays correct.
        if (width < mDial1Width || height < mDial1Height) {
            needRestore = true;
            float scale = Math.min((float) width / (float) mDial1Width,
                    (float) height / (float) mDial1Height);
            canvas.save();
            canvas.scale(scale, scale, width / 2, height / 2);
        }
        // Order sets the stacking: center background, then the rotating hand, then the dial face
        // over both, then the thumb on top.
        drawCenterBg(canvas);
        drawWave(canvas);
        drawClockBg(canvas);
        drawBall(canvas);

        if (needRestore) {
            canvas.restore();
        }
    }

    private void drawTimeText(Canvas canvas) {
        int data = 0;
        String mShowTextData = "";
        String mShwoTextUnit = "";

        // While counting down, shows the largest non-zero unit left in the controller: e.g. 0 h 5
        // m 30 s shows "05" with unit "m", and seconds are shown once hours and minutes are zero.
        if (isCountDown) {
            if (mTimerController.mLastHour != 0) {
                data = mTimerController.mLastHour;
                // Pads single digits to two characters, e.g. 7 becomes "07"; larger values are
                // shown unpadded.
                if (data < 10) {
                    mShowTextData = "0" + String.valueOf(data);
                } else {
                    mShowTextData = String.valueOf(data);
                }
                mShwoTextUnit = "h";
            } else if (mTimerController.mLastMinute != 0) {
                data = mTimerController.mLastMinute;
                if (data < 10) {
                    mShowTextData = "0" + String.valueOf(data);
                } else {
                    mShowTextData = String.valueOf(data);
                }
                mShwoTextUnit = "m";
            } else {
                data = (int) mTimerController.mLastSecond;
                if (data < 10) {
                    mShowTextData = "0" + String.valueOf(data);
                } else {
                    mShowTextData = String.valueOf(data);
                }
                mShwoTextUnit = "s";
            }
        } else {
            // In setting mode, splits the chosen total into units and shows only the unit being
            // edited; if miCurrentTouch matches no unit both strings stay empty.
            mTimeToDraw = mTotalTime;

            if (miCurrentTouch == MOVE_HOUR) {
                data = getHour(mTimeToDraw);
                if (data < 10) {
                    mShowTextData = "0" + String.valueOf(data);
                } else {
                    mShowTextData = String.valueOf(data);
                }
                mShwoTextUnit = "h";
            } else if (miCurrentTouch == MOVE_MINUTE) {
                data = getMinute(mTimeToDraw);
                if (data < 10) {
                    mShowTextData = "0" + String.valueOf(data);
                } else {
                    mShowTextData = String.valueOf(data);
                }
                mShwoTextUnit = "m";
            } else if (miCurrentTouch == MOVE_SECOND) {
                data = getSecond(mTimeToDraw);
                if (data < 10) {
                    mShowTextData = "0" + String.valueOf(data);
                } else {
                    mShowTextData = String.valueOf(data);
                }
                mShwoTextUnit = "s";
            }
        }

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Placing the baseline at minus half of (bottom + top) centers the glyphs vertically on
        // the dial center, then the resource offset lifts them.
        float base_y_point = -(fontMetrics.bottom + fontMetrics.top) / 2 - mOppotimerTextOffset;
        // Centers the combined width of number and unit horizontally; the unit starts exactly
        // where the measured number width ends.
        float start_x_point = -(m_data_length + m_unit_length) / 2;
        canvas.drawText(mShowTextData, start_x_point, base_y_point, mTextPaint);
        canvas.drawText(mShwoTextUnit, start_x_point + m_data_length, base_y_point,
                mTextPaintSmall);
        canvas.restore();
    }

    private void drawWave(Canvas canvas) {
        if (isCountDown) {
            // Six degrees per unit gives one full turn per 60, e.g. a value of 15 rotates the hand
            // 90 degrees.
            float newDegree2 = mShowMSecond * 6;
            canvas.save();
            // The hand pivots at a point shifted left of the center by the first entry of the
            // resource int array.
            canvas.translate(getCenter().x - mDrawArrayArgs[0], getCenter().y);
            mDial3.setBounds(-(mDial3Width / 2), -(mDial3Height / 2), mDial3Width / 2,
                    mDial3Height / 2);
            canvas.rotate(newDegree2);
            mDial3.draw(canvas);
            canvas.restore();
        }
    }

    private void drawBall(Canvas canvas) {
        if (!isCountDown) {
            double dataRadions = 0;
            // Dial angles are turned back into math angles for cos and sin; with no matching unit
            // the angle stays 0 and the thumb sits at 3 o'clock.
            if (miCurrentTouch == MOVE_HOUR) {
                dataRadions = Math.toRadians(fixDegree(mHourDegree));
            } else if (miCurrentTouch == MOVE_MINUTE) {
                dataRadions = Math.toRadians(fixDegree(mMinuteDegree));
            } else if (miCurrentTouch == MOVE_SECOND) {
                dataRadions = Math.toRadians(fixDegree(mSecondDegree));
            }
            canvas.save();
            // Subtracts the sine because canvas y grows downward; e.g. dial 90 degrees becomes
            // math 0, placing the thumb mDistanceMinute pixels right of center.
            canvas.translate((float) (getCenter().x + mDistanceMinute * Math.cos(dataRadions)),
                    (float) (getCenter().y - mDistanceMinute * Math.sin(dataRadions)));
            mDrawThumb.setBounds(-mMinuteIconWidth / 2, -mMinuteIconHeight / 2,
                    mMinuteIconWidth / 2, mMinuteIconHeight / 2);
            mDrawThumb.draw(canvas);
            canvas.restore();
        }
    }

    private void drawClockBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial1.setBounds(-(mDial1Width / 2), -(mDial1Height / 2), mDial1Width / 2,
                mDial1Height / 2);
        mDial1.draw(canvas);
        canvas.restore();
    }

    private void drawCenterBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial2.setBounds(-(mDial2Width / 2), -(mDial2Height / 2), mDial2Width / 2,
                mDial2Height / 2);
        mDial2.draw(canvas);
        canvas.restore();
    }

    /**
     * Counts successive calls that see the same remaining time (total minus completed), capping at
     * mUpdateFrequency, and restarts at 0 when the value changes.
     */
    private void setUpdateCount() {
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

    private int getDistanceFromCenter(MotionEvent event) {
        // Euclidean distance in view pixels, truncated to an int.
        return (int) Math.sqrt((getCenter().y - event.getY()) * (getCenter().y - event.getY())
                + (getCenter().x - event.getX()) * (getCenter().x - event.getX()));
    }

    private int whichMove(MotionEvent event) {
        int nDistance = getDistanceFromCenter(event);
        final int width = getWidth();
        final int height = getHeight();
        float scale = 1.0f;
        // Touch radii are in unscaled dial pixels, so they are scaled the same way onDraw scales
        // the bitmaps.
        if (width < mDial1Width || height < mDial1Height) {
            scale = Math.min((float) width / (float) mDial1Width,
                    (float) height / (float) mDial1Height);
        }
        // Inside the inner radius counts as a center press, the ring between inner and outer
        // radius picks the active unit, beyond it nothing; e.g. scale 0.8 with radii 300 and 120
        // gives a ring from 240 up to 336 pixels.
        if (nDistance < scale * mDistanceTouch) {
            return CENTER_CLICK;
        } else if (nDistance < scale * (mDistanceTouch + mDistanceTouchLength)) {
            return miCurrentTouch;
        }
        return MOVE_NOTHING;
    }

    public void setCurrentTouch(int iTouch) {
        miCurrentTouch = iTouch;
        postInvalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once preStartTimer has run, every event is refused and reported as not consumed.
        if (!canSetTime) {
            mFgCountdownTime = false;
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDrawThumb = mMinutesThumbTouch;
                int movewhich = whichMove(event);
                if (movewhich == MOVE_HOUR) {
                    movehour = true;
                    moveminute = false;
                    movesecond = false;
                    // The press itself sets the angle, so tapping the ring jumps the thumb
                    // straight to that spot.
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
                    moveminute = false;
                    movehour = false;
                    movesecond = false;
                    return false;
                }
                mIsTouchDown = true;
                isInSetting = true;
                calcTimeByDegree();
                postInvalidate();

                mFgCountdownTime = true;
                break;
            case MotionEvent.ACTION_UP:
                // Snaps the stored angle down to a multiple of 6 so the thumb rests on a tick;
                // e.g. 47.5 becomes 42, and since mMinute was already (int)(47.5 / 6) = 7 the time
                // is unchanged, which is why calcTimeByDegree is not rerun.
                if (movehour) {
                    mHourDegree -= (mHourDegree % 6.0);
                } else if (moveminute) {
                    mMinuteDegree -= (mMinuteDegree % 6.0);
                } else if (movesecond) {
                    mSecondDegree -= (mSecondDegree % 6.0);
                }
                // isInSetting is left true here; only the default branch and reSetTimer clear it.
                mIsTouchDown = false;
                mDrawThumb = mMinutesThumb;
                postInvalidate();

                mFgCountdownTime = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves only count after a press that landed on the ring; the move flag chosen at
                // that press decides which angle follows the finger.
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
                        moveminute = false;
                        movehour = false;
                        movesecond = false;
                        return false;
                    }

                    calcTimeByDegree();
                    postInvalidate();
                } else {
                    return false;
                }
                break;

            // Any other action, such as a cancel, ends the drag, leaves setting mode and restores
            // the idle thumb.
            default:
                Log.w(TAG, "MotionEvent.ACTION_OTHER 3");
                if (isInSetting) {
                    movehour = moveminute = movesecond = false;
                    isInSetting = false;
                }
                mIsTouchDown = false;
                mDrawThumb = mMinutesThumb;
                postInvalidate();

                mFgCountdownTime = false;
                break;
        }
        return true;
    }

    private Point getCenter() {
        // Computed from the current size on each call and allocates a new Point every time.
        mCenter = new Point(getWidth() / 2, getHeight() / 2);
        return mCenter;
    }

    private double calcMathDegree(int x, int y) {
        int rx = x - getCenter().x;
        // Screen y is flipped so the angle runs counter-clockwise from 3 o'clock, with atan2
        // returning a value between -180 and 180.
        int ry = getCenter().y - y;
        double dAngle = Math.atan2(ry, rx);
        return Math.toDegrees(dAngle);
    }

    // Converts between math angles (counter-clockwise from 3 o'clock) and dial angles (clockwise from 12 o'clock).
    private double fixDegree(double degree) {
        // Normalizes into 0 to 360 first; the mapping undoes itself, e.g. math 90 (straight up)
        // gives dial 0, and math -90 gives d = 270, then dial 180.
        double d = (degree + 360) % 360;
        return (450 - d) % 360;
    }

    private double calcDegree(int x, int y) {
        return fixDegree(calcMathDegree(x, y));
    }

    // Direction of the shortest rotation from oldDegree to newDegree.
    private int deasil(double newDegree, double oldDegree) {
        // A difference of exactly 180 counts as counter-clockwise; e.g. new 10 and old 350 differ
        // by 340, over 180, so the move is clockwise across 12 o'clock.
        if (newDegree == oldDegree)
            return NO_ROTATION;
        if (newDegree > oldDegree) {
            if ((newDegree - oldDegree) < 180) {
                return CLOCKWISE;
            } else {
                return COUNTER_CLOCKWISE;
            }
        } else {
            if ((oldDegree - newDegree) > 180) {
                return CLOCKWISE;
            } else {
                return COUNTER_CLOCKWISE;
            }
        }

    }

    private void calcTimeByDegree() {
        boolean isPm;
        // The 12-hour half is taken from the previous hour, because an angle alone only gives 0 to
        // 11.
        if (mHour >= 12) {
            isPm = true;
        } else {
            isPm = false;
        }

        int mTempTotalTime = mTotalTime;

        // Integer truncation: 30 degrees per hour and 6 per minute or second, e.g. 95 degrees
        // gives hour 3 or minute 15.
        mHour = (int) (mHourDegree / 30.0);
        mMinute = (int) (mMinuteDegree / 6.0);
        mSecond = (int) (mSecondDegree / 6.0);

        // Crossing 12 o'clock while dragging the hour switches halves. Example: hour 11 at 350
        // degrees dragged clockwise to 5 gives direction clockwise with 5 <= 350 in the first
        // half, so 0 + 12 = 12; from hour 23, crossing clockwise gives 0. Counter-clockwise from 5
        // to 355 in the first half gives 11 + 12 = 23.
        if (movehour) {
            if (CLOCKWISE == deasil(mHourDegree, mOldHourDegree)) {
                if (!isPm && mHourDegree <= mOldHourDegree) {
                    mHour += 12;
                    mHour %= 24;
                } else if (isPm && mHourDegree >= mOldHourDegree) {
                    mHour += 12;
                    mHour %= 24;
                }
            } else if (COUNTER_CLOCKWISE == deasil(mHourDegree, mOldHourDegree)) {
                if (isPm && mHourDegree <= mOldHourDegree) {
                    mHour += 12;
                    mHour %= 24;
                } else if (!isPm && mHourDegree >= mOldHourDegree) {
                    mHour += 12;
                    mHour %= 24;
                }
            } else {
                if (isPm) {
                    mHour += 12;
                    mHour %= 24;
                }
            }
        } else {
            // When another unit is being dragged, the hour keeps its angle and its current half.
            if (isPm) {
                mHour += 12;
                mHour %= 24;
            }
        }

        // Only the unit being edited is reported to the listener.
        if (miCurrentTouch == MOVE_HOUR) {
            mInterfaceSetTime.setShowTime(mHour);
        } else if (miCurrentTouch == MOVE_MINUTE) {
            mInterfaceSetTime.setShowTime(mMinute);
        } else if (miCurrentTouch == MOVE_SECOND) {
            mInterfaceSetTime.setShowTime(mSecond);
        }

        // Total seconds, at most 23 * 3600 + 59 * 60 + 59 = 86399.
        mTotalTime = mHour * 60 * 60 + mMinute * 60 + mSecond;
        // Saved so the next call can tell the drag direction of the hour.
        mOldHourDegree = mHourDegree;

        // Clicks only when the value changes, so moving within one 6-degree step stays silent.
        if (mTempTotalTime != mTotalTime) {
            playPickerSound();
        }
    }

    public boolean isTouchDown() {
        return mIsTouchDown;
    }

    /**
     * Example: 3725 seconds splits into 1 hour, 2 minutes and 5 seconds across these three
     * helpers.
     */
    public int getHour(int time) {
        return time / 3600;
    }

    public int getMinute(int time) {
        return (time / 60) % 60;
    }

    public int getSecond(int time) {
        return time % 60;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * Only stores the value: the angles and the repaint are left alone, so the thumb keeps its old
     * position until they change.
     */
    public void setTotalTime(int seconds) {
        mTotalTime = seconds;
    }

    public void setTotalTime(int hours, int minutes, int seconds) {
        mTotalTime = hours * 60 * 60 + minutes * 60 + seconds;
    }

    public int getCompleteTime() {
        return mCompleteTime;
    }

    /**
     * Unlike the three-argument form, this one also requests a repaint.
     */
    public void setCompleteTime(int seconds) {
        mCompleteTime = seconds;
        postInvalidate();
    }

    public void setCompleteTime(int hours, int minutes, int seconds) {
        mCompleteTime = hours * 60 * 60 + minutes * 60 + seconds;
    }

    /**
     * Switches to countdown mode: touch is refused, the thumb is hidden and the hand and
     * remaining-time text are used.
     */
    public void preStartTimer() {
        canSetTime = false;
        isCountDown = true;
        postInvalidate();
    }

    public void reSetTimer() {
        canSetTime = true;
        isCountDown = false;
        isInSetting = false;

        mTotalTime = 0;
        mCompleteTime = 0;
        // Zeroed angles put the thumb back at 12 o'clock.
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

    /**
     * postInvalidate allows this to be called off the UI thread, such as from a timer tick.
     */
    public void setCountDownSecond(float fMSecond) {
        mShowMSecond = fMSecond;
        postInvalidate();
    }

    public void setShowTimerInterface(OppoTimerFragment.IShowTimerSetTime iSetTime) {
        mInterfaceSetTime = iSetTime;
    }

    public void setTimerController(OppoTimerFragment.TimerController timerController) {
        mTimerController = timerController;
    }

}
