/*
 * Draws a stopwatch dial and its elapsed time as a custom View. The dial is a large plate, a
 * center plate and a second hand rotated by the current seconds. The time is drawn twice: once
 * centered on the dial, and once near the top over a translucent overlay. setElapseTime splits a
 * millisecond count into hours, minutes, seconds and hundredths, highlights each segment once it
 * becomes nonzero, and posts a redraw that onDraw renders from those fields. onHeightChange,
 * called as a drag-list listener, sets the overlay alpha. onMeasure and onDraw shrink the dial
 * uniformly when the view is smaller than the plate's intrinsic size.
 */
package com.oppo.alarmclock.stopwatch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;
import com.oppo.alarmclock.view.OppoDragListView;

public class OppoStopWatch extends View implements OppoDragListView.DragListListener {

    public static final String TAG = "ClockTAG " + OppoStopWatch.class.getSimpleName();
    /**
     * mDial1 is the large plate, and its intrinsic size sets both the preferred size and the
     * scale-down threshold; mDial2 is drawn at the center; mDial3 is rotated as the second hand.
     */
    private Drawable mDial1;
    private Drawable mDial2;
    private Drawable mDial3;

    /**
     * Cached once in the constructor; each drawable is drawn with bounds centered on the origin
     * using half of these values.
     */
    private int mDial1Width;
    private int mDial1Height;
    private int mDial2Width;
    private int mDial2Height;
    private int mDial3Width;
    private int mDial3Height;


    // 文字宽度
    private float m_HMS_length = 0.0f;
    private float m_MSms_length = 0.0f;
    /**
     * The widths of "00:" and "00." are the x offsets of the second and third text segments, so
     * each two-digit segment with its separator is placed as if it had the width of these samples.
     */
    private float m_H_length = 0.0f;
    private float m_M_length = 0.0f;

    // Time for show data
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    private int mMinSecond = 0;
    /**
     * Holds the last value passed to setElapseTime and is returned unchanged by getElapseTime;
     * drawing reads only the split fields above.
     */
    private int mElapseTime = 0;

    // 背景半透明度, 0-255
    private int mAlpha;

    private int mViewTextSize = 0;
    private int mViewTextColor;
    private Paint mViewTextPaint;
    private int mSystemBackgroundColor;
    /**
     * Replaced on every getCenter call, so it reflects the size at the moment of the call.
     */
    private Point mCenter;

    private int mNormalColor;
    private int mHighLightColor;

    /**
     * Only index 0 is read, in drawWave, as a leftward shift of the hand's pivot from the view
     * center, so the resource array must hold at least one value.
     */
    private int[] mDrawArrayArgs;


    /**
     * These start at mNormalColor and are switched to mHighLightColor by setElapseTime, which also
     * restores them for a zero time.
     */
    private int mHourColor;
    private int mMinuteColor;
    private int mSecondColor;
    private int mMinSecondColor;

    public OppoStopWatch(Context context, AttributeSet pAttrs, int pDefStyle) {
        super(context, pAttrs, pDefStyle);
        Log.i(TAG, "OppoStopWatch");

        /* 画秒表开始 */

        final Resources resource = context.getResources();

        mDial1 = resource.getDrawable(R.drawable.timer_plate_bg1);
        mDial2 = resource.getDrawable(R.drawable.timer_plate_bg2);
        mDial3 = resource.getDrawable(R.drawable.timer_plate_hand);

        mDial1Width = mDial1.getIntrinsicWidth();
        mDial1Height = mDial1.getIntrinsicHeight();
        mDial2Width = mDial2.getIntrinsicWidth();
        mDial2Height = mDial2.getIntrinsicHeight();
        mDial3Width = mDial3.getIntrinsicWidth();
        mDial3Height = mDial3.getIntrinsicHeight();

        mDrawArrayArgs = resource.getIntArray(R.array.stopwatch_draw_args);

        mHighLightColor = resource.getColor(R.color.timer_time_color_h);
        mNormalColor = resource.getColor(R.color.timer_time_color_n);

        mHourColor = mNormalColor;
        mMinuteColor = mNormalColor;
        mSecondColor = mNormalColor;
        mMinSecondColor = mNormalColor;

        /* 画秒表结束 */

        /* 画时间文字开始 */
        mViewTextSize = resource.getDimensionPixelSize(R.dimen.view_stopwatch_textsize);

        mViewTextColor = resource.getColor(R.color.view_stopwatch_textcolor);
        mViewTextPaint = new Paint();

        Typeface typeFontTemp = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mViewTextPaint.setTypeface(typeFontTemp);
        mViewTextPaint.setAntiAlias(true);
        mViewTextPaint.setTextSize(mViewTextSize);
        mViewTextPaint.setColor(mViewTextColor);

        // Measured at the constructor's text size; drawTimeText re-measures some of these on every
        // draw and may shrink mViewTextSize.
        m_MSms_length = mViewTextPaint.measureText("00:00.00");
        m_HMS_length = mViewTextPaint.measureText("00:00:00");
        m_H_length = mViewTextPaint.measureText("00:");
        m_M_length = mViewTextPaint.measureText("00.");

        /* 画时间文字结束 */

        mSystemBackgroundColor = resource.getColor(R.color.system_background);

    }

    public OppoStopWatch(Context context) {
        this(context, null);
    }

    public OppoStopWatch(Context context, AttributeSet pAttrs) {
        // Falls back to the oppoStopWatchStyle theme attribute for default styling.
        this(context, pAttrs, R.attr.oppoStopWatchStyle);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec,int pHeightMeasureSpec){
        final int widthmode = MeasureSpec.getMode(pWidthMeasureSpec);
        final int widthsize = MeasureSpec.getSize(pWidthMeasureSpec);

        final int heightmode = MeasureSpec.getMode(pHeightMeasureSpec);
        final int heightsize = MeasureSpec.getSize(pHeightMeasureSpec);

        float widthScaleFactor = 1.0f;
        float heightScaleFactor = 1.0f;

        // The scale only ever shrinks: an axis gives a ratio below 1 only when its spec is bounded
        // and smaller than the plate, and the smaller ratio wins. For example, a 300 px width
        // limit on a 400 px plate gives 0.75 for both dimensions; an UNSPECIFIED spec keeps 1.
        if ((widthmode != MeasureSpec.UNSPECIFIED) && (widthsize < mDial1Width)) {
            widthScaleFactor = (float) widthsize / (float) mDial1Width;
        }

        if ((heightmode != MeasureSpec.UNSPECIFIED) && (heightsize < mDial1Height)) {
            heightScaleFactor = (float) heightsize / (float) mDial1Height;
        }

        final float actualScale = Math.min(widthScaleFactor, heightScaleFactor);


        // resolveSizeAndState still clamps to an EXACTLY or AT_MOST spec, so the final size can
        // differ from the scaled plate size.
        final int measuredheight = resolveSizeAndState((int) (mDial1Height * actualScale), pHeightMeasureSpec, 0);
        final int measuredwidth = resolveSizeAndState((int) (mDial1Width * actualScale), pWidthMeasureSpec, 0);

        setMeasuredDimension(measuredwidth, measuredheight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();
        boolean needRestore = false;

        // Applies the same shrink-only scale as onMeasure, pivoting on the view center;
        // needRestore pairs this save with the restore at the end so the scale does not stay on
        // the canvas.
        if ((w < mDial1Width) || (h < mDial1Height)) {
            needRestore = true;
            float actualScale = Math.min((float) w / (float) mDial1Width,(float) h / (float) mDial1Height);
            canvas.save();
            canvas.scale(actualScale, actualScale, w / 2, h / 2);
        }

        // Later draws paint over earlier ones, so the large plate covers the center plate and the
        // hand, and the overlay and its text end up on top of everything.
        drawCenterBg(canvas); //  圆心

        drawWave(canvas);      //  表针

        drawClockBg(canvas);   //  秒表盘大背景

        drawTimeText(canvas);  //  画时分秒

        // 以下画半透明背景及文字
        drawTransparentBg(canvas);
        drawListTimeText(canvas);

        if (needRestore) {
            canvas.restore();
        }
    }

    /**
     * Convert time from int to String 小于10在前面加0
     * @param time 时，分，秒
     * @return time 时，分，秒
     */
    private String convertTimeToString(int time) {
        String str = null;
        // Only single digits are padded: 5 gives "05", 12 stays "12", and 100 or more is printed
        // in full.
        if (time < 10) {
            str = "0" + String.valueOf(time);
        } else {
            str = String.valueOf(time);
        }
        return str;
    }

    /**
     * 画半透明背景
     * @param canvas
     */
    private void drawTransparentBg(Canvas canvas) {
        //  绘制滑动列表背景
        canvas.drawARGB(mAlpha, Color.red(mSystemBackgroundColor),
                Color.green(mSystemBackgroundColor), Color.blue(mSystemBackgroundColor));
    }

    /**
     * 画列表时间
     * @param canvas
     */
    private void drawListTimeText(Canvas canvas) {
        // Keeps the text invisible until the overlay passes half opacity, then fades it in twice
        // as fast. mAlpha 200 gives 2 * 72.5 = 145, 255 gives 255, and anything up to 127 gives 0.
        int alpha = (int) (2 * ((mAlpha - 127.5 >= 0) ? (mAlpha - 127.5) : 0));

        String time_h = null;
        String time_m = null;
        String time_s = null;
        String time_l = 0 + "";
        float text_l = 0;
        /* 时间改变 */
        if (mHour > 0) {
            // With hours present the text reads HH:MM:SS and hundredths are dropped; otherwise the
            // else branch shows MM:SS.hh.
            time_h = convertTimeToString(mHour) + ":";
            time_m = convertTimeToString(mMinute) + ":";
            time_s = convertTimeToString(mSecond);
            text_l = m_HMS_length;

            canvas.save();
            Paint.FontMetrics fontMetrics = mViewTextPaint.getFontMetrics();
            // This baseline centers the glyphs vertically on the origin: with top -40 and bottom
            // 10 it is 15, so the text's midpoint lands at y 0.
            float base_y_point = -(fontMetrics.bottom + fontMetrics.top) / 2;
            float start_x_point = -text_l / 2.0f;
            // 移动坐标系
            canvas.translate(getCenter().x, base_y_point * 1.5f);
            // The translate puts the origin at the horizontal center and 1.5 baseline offsets down
            // from the top, so this copy sits near the top of the view, not at the dial center.
            mViewTextPaint.setColor(mHourColor);
            // setColor also replaces the paint's alpha with the color's own, so setAlpha has to
            // follow every setColor here.
            mViewTextPaint.setAlpha(alpha);
            canvas.drawText(time_h, start_x_point, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mMinuteColor);
            mViewTextPaint.setAlpha(alpha);
            canvas.drawText(time_m, start_x_point + m_H_length, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mSecondColor);
            mViewTextPaint.setAlpha(alpha);
            canvas.drawText(time_s, start_x_point + m_H_length + m_M_length, base_y_point,
                    mViewTextPaint);
        } else {
            time_m = convertTimeToString(mMinute) + ":";
            time_s = convertTimeToString(mSecond) + ".";
            time_l = convertTimeToString(mMinSecond);
            text_l = m_MSms_length;

            canvas.save();
            Paint.FontMetrics fontMetrics = mViewTextPaint.getFontMetrics();
            float base_y_point = -(fontMetrics.bottom + fontMetrics.top) / 2;
            float start_x_point = -text_l / 2.0f;
            // 移动坐标系
            canvas.translate(getCenter().x, base_y_point * 1.5f);
            mViewTextPaint.setColor(mMinuteColor);
            mViewTextPaint.setAlpha(alpha);
            canvas.drawText(time_m, start_x_point, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mSecondColor);
            mViewTextPaint.setAlpha(alpha);
            // The seconds offset reuses the "00:" width, because "MM:" fills the same slot that
            // "HH:" fills in the hour layout.
            canvas.drawText(time_s, start_x_point + m_H_length, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mMinSecondColor);
            mViewTextPaint.setAlpha(alpha);
            canvas.drawText(time_l, start_x_point + m_H_length + m_M_length, base_y_point,
                    mViewTextPaint);
        }

        // One restore matches the save made in whichever branch ran.
        canvas.restore();
    }

    /**
     * 画时间
     * @param canvas
     */
    private void drawTimeText(Canvas canvas) {
        // 调整textsize
        float auth_m = 0;
        // On each draw this measures "00:00.00" at the current size. If it is wider than
        // m_HMS_length, the size shrinks by their ratio: 220 against 200 turns size 40 into 36.
        // m_HMS_length then takes the width measured before any shrink, and the segment widths are
        // re-measured at the current size.
        auth_m = mViewTextPaint.measureText("00:00.00");

        if (auth_m > m_HMS_length) {
            mViewTextSize = (int) (mViewTextSize * m_HMS_length / auth_m);
            mViewTextPaint.setTextSize(mViewTextSize);
        }

        m_HMS_length = auth_m;
        m_H_length = mViewTextPaint.measureText("00:");
        m_M_length = mViewTextPaint.measureText("00.");

        String time_h = null;
        String time_m = null;
        String time_s = null;
        String time_l = null;
        float text_l = 0;

        if (mHour > 0) {
            time_h = convertTimeToString(mHour) + ":";
            time_m = convertTimeToString(mMinute) + ":";
            time_s = convertTimeToString(mSecond);
            text_l = m_HMS_length;

            canvas.save();
            // This copy is centered on the dial center, unlike the overlay copy.
            canvas.translate(getCenter().x, getCenter().y);

            Paint.FontMetrics fontMetrics = mViewTextPaint.getFontMetrics();
            float base_y_point = -(fontMetrics.bottom + fontMetrics.top) / 2;
            float start_x_point = -text_l / 2.0f;

            // setColor here restores full color alpha after the setAlpha calls that
            // drawListTimeText made in the previous frame.
            mViewTextPaint.setColor(mHourColor);
            canvas.drawText(time_h, start_x_point, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mMinuteColor);
            canvas.drawText(time_m, start_x_point + m_H_length, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mSecondColor);
            canvas.drawText(time_s, start_x_point + m_H_length + m_M_length, base_y_point,
                    mViewTextPaint);

        } else {
            time_m = convertTimeToString(mMinute) + ":";
            time_s = convertTimeToString(mSecond) + ".";
            time_l = convertTimeToString(mMinSecond);
            text_l = m_MSms_length;

            canvas.save();
            canvas.translate(getCenter().x, getCenter().y);

            Paint.FontMetrics fontMetrics = mViewTextPaint.getFontMetrics();
            float base_y_point = -(fontMetrics.bottom + fontMetrics.top) / 2;
            float start_x_point = -text_l / 2.0f;

            mViewTextPaint.setColor(mMinuteColor);
            canvas.drawText(time_m, start_x_point, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mSecondColor);
            canvas.drawText(time_s, start_x_point + m_H_length, base_y_point, mViewTextPaint);

            mViewTextPaint.setColor(mMinSecondColor);
            canvas.drawText(time_l, start_x_point + m_H_length + m_M_length, base_y_point,
                    mViewTextPaint);

        }

        canvas.restore();
    }

    /**
     * 画秒针
     * @param canvas
     */
    private void drawWave(Canvas canvas) {
        // Six degrees per second plus hundredths as a fraction: 15 s and 50 hundredths give 6 *
        // 15.5 = 93 degrees. The hand turns once a minute because mSecond wraps at 60.
        float arc = 6 * (mSecond + (float) mMinSecond / 100);
        canvas.save();
        // The pivot is the view center shifted left by mDrawArrayArgs[0]. The bounds are centered
        // on it, so the rotation turns the hand about the middle of its drawable.
        canvas.translate((float) getCenter().x - mDrawArrayArgs[0], getCenter().y);
        mDial3.setBounds(-mDial3Width / 2, -mDial3Height / 2, mDial3Width / 2, mDial3Height / 2);
        canvas.rotate(arc);
        mDial3.draw(canvas);
        canvas.restore();
    }

    /**
     * 画秒表
     * @param canvas
     */
    private void drawClockBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);

        mDial1.setBounds(-mDial1Width / 2, -mDial1Height / 2, mDial1Width / 2, mDial1Height / 2);
        mDial1.draw(canvas);

        canvas.restore();
    }

    /**
     * 画圆心
     * @param canvas
     */
    private void drawCenterBg(Canvas canvas) {

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);

        mDial2.setBounds(-mDial2Width / 2, -mDial2Height / 2, mDial2Width / 2, mDial2Height / 2);
        mDial2.draw(canvas);

        canvas.restore();
    }

    /**
     * start stopwatch
     */
    public void preStartTimer() {
        // postInvalidate schedules a redraw and, unlike invalidate, may be called from a thread
        // other than the UI thread.
        postInvalidate();
    }

    /**
     * reset stopwatch
     */
    public void reSetTimer() {
        // 把所有的变满都初始化
        mHour = 0;
        mMinute = 0;
        mSecond = 0;
        mMinSecond = 0;

        // Only the split fields are cleared; mElapseTime and the segment colors keep their values,
        // and normal colors return only through setElapseTime(0).
        postInvalidate();
    }

    private Point getCenter() {
        // Built from the current width and height, so it is meaningful only after layout has sized
        // the view.
        mCenter = new Point(getWidth() / 2, getHeight() / 2);
        return mCenter;
    }

    private int getHour(int pTime) {
        // For 3,723,456 ms these helpers give hour 1, minute 62 % 60 = 2, second 3723 % 60 = 3 and
        // hundredths 456 / 10 = 45, shown as 01:02:03. Hours are not wrapped.
        return pTime / (60 * 60 * 1000);
    }

    private int getMinute(int pTime) {
        return (pTime / (60 * 1000)) % 60;
    }

    private int getSecond(int pTime) {
        return (pTime / 1000) % 60;
    }

    private int getMinSecond(int pTime) {
        return (pTime % 1000) / 10;
    }

    public int getElapseTime() {
        return mElapseTime;
    }

    public void setElapseTime(int pValue) {

        mElapseTime = pValue;

        // Colors reset only for exactly zero, so a highlighted segment stays highlighted. For
        // example, seconds highlighted at 1.00 s are still highlighted at 60.00 s, when mSecond is
        // 0.
        if(pValue == 0){
            mMinSecondColor = mNormalColor;
            mSecondColor = mNormalColor;
            mMinuteColor = mNormalColor;
            mHourColor = mNormalColor;
        }
        mHour = getHour(pValue);
        mMinute = getMinute(pValue);
        mSecond = getSecond(pValue);
        mMinSecond = getMinSecond(pValue);

        // Each segment switches to the highlight color the first time its value is nonzero.
        if(mMinSecond > 0){
            mMinSecondColor = mHighLightColor;
        }

        if (mSecond > 0) {
            mSecondColor = mHighLightColor;
        }

        if (mMinute > 0) {
            mMinuteColor = mHighLightColor;
        }

        if(mHour > 0){
            mHourColor = mHighLightColor;
        }

        postInvalidate();
    }

    private void setBgAlpha(int pAlpha) {
        mAlpha = pAlpha;
    }

    @Override
    public void onHeightChange(float pdegree) {
        // A pdegree of 1 gives alpha 255, and 0.5 gives 127 after truncation; the result is stored
        // without clamping.
        setBgAlpha((int) (pdegree * 255));
        postInvalidate();
    }

}
