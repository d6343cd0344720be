/*
 * Draws an analog clock face for the current local time: dial layers, minute and hour hands with
 * offset shadows, a center cap, a marker for the next alarm, a place name with the date, and a
 * digital HH:MM that fades in as a drag-list height rate rises. onResume starts a ClockThread that
 * posts INVALIDATE to ClockHandler every 500 ms. The handler calls setElapseTime on the handler's
 * thread, which refreshes mHour, mMinute, mSecond and the date text and requests a redraw; onPause
 * stops the thread. onDraw reads those fields, plus mAlpha set through onHeightChange, and shrinks
 * the canvas when the view is smaller than the main dial.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.CountryHelperFactory;
import com.oppo.alarmclock.utils.Log;
import com.oppo.alarmclock.view.OppoDragListView;

import java.io.IOException;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class OppoAlarmClockView extends View implements OppoDragListView.DragListListener{

    public static final String TAG = "ClockTAG OppoAlarmClockView";
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    private int mMinSecond = 0;
    private long  mElapseTime = 0;
    private Time mTime = new Time();
    private Time mNextTime = new Time();
    private int  mViewTextSize = 0;
    private int  mViewTextColor;
    private float m_HM_length = 0.0f;
    private Point mCenter;
    private Paint mViewTextPaint;
    private Drawable mDial1;
    private Drawable mDial2;
    private Drawable mDial3;
    private Drawable mHourHand;
    private Drawable mHourHandShadow;
    private Drawable mMinHand;
    private Drawable mMinHandShadow;
    private Drawable mSecondHand;
    private Drawable mSecondHandShadow;
    private Drawable mNextAlarm;
    private int mDial1Width;
    private int mDial1Height;
    private int mDial2Width;
    private int mDial2Height;
    private int mDial3Width;
    private int mDial3Height;
    private int mNextAlarmWidth;
    private int mNextAlarmHeight;
    private int mHourHandWidth;
    private int mHourHandHeight;
    private int mDistanceMinute;
    private int mShadowOffsetY;
    private static final int INTERVAL_PERIOD = 500;
    private static final int INVALIDATE = 0;
    private String mLocalTimeText;
    private String mLocalDateText = "";
    private int mLocalDateTextSize;
    private int mLocalTimeTextSize;
    private int mLocalTimeTextColor;
    private int mSystemBackgroundColor;

    /**
     * Built with no explicit Looper, so messages run on the thread that constructs the view, and
     * setElapseTime never runs on ClockThread itself.
     */
    public Handler ClockHandler=new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==OppoAlarmClockView.INVALIDATE){
                long entTime=System.currentTimeMillis();
                OppoAlarmClockView.this.setElapseTime(entTime);
            }
        };
    };

    class ClockThread extends Thread{
        public ClockThread() {
            super( new Runnable() {

                @Override
                public void run() {
                    // onPause sets stop and interrupts; an interrupt during sleep ends the loop at
                    // once through the catch, otherwise the loop exits at its next check.
                    while(!stop){

                        OppoAlarmClockView.this.ClockHandler.sendEmptyMessage(OppoAlarmClockView.INVALIDATE);
                        try {
                            Thread.sleep(OppoAlarmClockView.INTERVAL_PERIOD);
                        }catch(InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            });
        }

    }

    /**
     * onResume replaces this with a new ClockThread only when it is null or no longer alive, so
     * repeated resumes do not stack threads.
     */
    Thread mClockThread=null;

    public boolean stop=false;

    public OppoAlarmClockView(Context context) {
        this(context, null);
    }

    public OppoAlarmClockView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.oppoStopWatchStyle);
    }

    /**
     * Loads every drawable and dimension once; the draw methods reuse these sizes on each frame
     * instead of querying the drawables again.
     */
    public OppoAlarmClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i(TAG, "OppoAlarmClockView");
        Resources r = context.getResources();

        // Loading resources
        mDial1 = r.getDrawable(R.drawable.global_dial_day_bg);
        mDial2 = r.getDrawable(R.drawable.timer_plate_clock_center);
        mDial3 = r.getDrawable(R.drawable.timer_plate_bg2);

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
        mNextAlarm = r.getDrawable(R.drawable.clock_next_alarm);
        mNextAlarmWidth = mNextAlarm.getIntrinsicWidth();
        mNextAlarmHeight = mNextAlarm.getIntrinsicHeight();

        mHourHandWidth = mHourHand.getIntrinsicWidth();
        mHourHandHeight = mHourHand.getIntrinsicHeight();

        // mDistanceMinute is the radius at which drawNextAlarm places the alarm marker;
        // mShadowOffsetY is how far below each hand its shadow is drawn.
        mDistanceMinute = r.getDimensionPixelSize(R.dimen.alarm_clock_view_next_alarm_distance);
        mShadowOffsetY = r.getDimensionPixelSize(R.dimen.alarm_clock_view_hand_shadow_offset_y);

        mViewTextSize = r.getDimensionPixelSize(R.dimen.view_stopwatch_textsize);
        mViewTextColor = r.getColor(R.color.view_stopwatch_textcolor);
        mViewTextPaint = new Paint();
        Typeface fontFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mViewTextPaint.setTypeface(fontFace);
        mViewTextPaint.setAntiAlias(true);
        mViewTextPaint.setTextSize(mViewTextSize);
        mViewTextPaint.setColor(mViewTextColor);
        // Measured once at the digital text size, so drawTimeText centers every HH:MM on the width
        // of "00:00", whatever its digits.
        m_HM_length = mViewTextPaint.measureText("00:00");
        mSystemBackgroundColor = r.getColor(R.color.system_background);

        mLocalTimeTextSize = r.getDimensionPixelSize(R.dimen.local_time_textsize);
        mLocalTimeTextColor = r.getColor(R.color.local_time_color);
        mLocalDateTextSize = r.getDimensionPixelSize(R.dimen.local_date_textsize);


        TimeZone tz = TimeZone.getDefault();
        // When the region property is unset or CN, the name comes from the bundled timezones XML;
        // otherwise the country helper maps the zone ID to a city. Either path may leave
        // mLocalTimeText null, and then drawLocalTime draws neither the name nor the date.
        if(SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("CN")){
            mLocalTimeText = getDisplayNameByID(tz.getID());
        }else{
            mLocalTimeText = CountryHelperFactory.getInstance(context).getCityNameByTimeZone(tz.getID());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1.0f;
        float heightScale = 1.0f;
        // The view only ever shrinks to fit its constraints, never grows. Example: a 600x600 dial
        // offered at most 450 wide and 800 high gives scales 0.75 and 1.0, so the minimum, 0.75,
        // yields 450x450 and keeps the dial round.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < mDial1Width) {
            widthScale = (float)widthSize / (float)mDial1Width;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < mDial1Height) {
            heightScale = (float)heightSize / (float)mDial1Height;
        }

        float minScale = Math.min(widthScale, heightScale);
        int measuredWidth = (int)((float)mDial1Width * minScale);
        int measuredHeight = (int)((float)mDial1Height * minScale);

        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
            resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int actualWidth = getWidth();
        final int actualHeight = getHeight();

        // Scaling happens around the view center because every draw method positions itself from
        // getCenter, which uses the unscaled view size.
        boolean isScaled = false;
        if (actualWidth < mDial1Width || actualHeight < mDial1Height) {
            isScaled = true;
            float widthScale = actualWidth / (float)(mDial1Width);
            float heightScale = actualHeight / (float)(mDial1Height);
            float scale = Math.min(widthScale, heightScale);
            canvas.save();
            canvas.scale(scale, scale, actualWidth / 2, actualHeight / 2);
        }
        // Order sets the layering: base plate, dial, text, then the minute hand under the hour
        // hand, the center cap over the hand pivots, the marker, the translucent veil, and last
        // the digital time so the veil never covers it.
        drawClockBg(canvas);
        drawClock(canvas);
        drawLocalTime(canvas);
        drawMinHand(canvas);
        drawHourHand(canvas); // Hours on the top
        drawCenterBg(canvas);
        if (mNextTime != null) {
            drawNextAlarm(canvas);
        }
        drawTransparentBg(canvas);
        drawTimeText(canvas);

        if (isScaled) {
            canvas.restore();
        }
    }

    /**
     * 0 to 255; set only through onHeightChange and used both as the veil's opacity and, after
     * remapping, as the digital text's opacity.
     */
    private int mAlpha;

    private void drawTransparentBg(Canvas canvas){
    	// Covers everything drawn so far with the system background color at mAlpha, so the analog
    	// clock fades as mAlpha rises.
    	canvas.drawARGB(mAlpha, Color.red(mSystemBackgroundColor), Color.green(mSystemBackgroundColor), Color.blue(mSystemBackgroundColor));
    	
    }
    /**
     * Pads to two digits for clock display, e.g. 7 becomes "07" while 12 stays "12".
     */
    private String convertTimeToString(int second){

        return (second < 10 ? "0" : "") + String.valueOf(second);
    }

    private void drawLocalTime(Canvas canvas) {
    	 // The paint is shared with drawTimeText, which sets its own color and size again before
    	 // drawing, so each method must set the attributes it needs.
    	 mViewTextPaint.setColor(mLocalTimeTextColor);
        mViewTextPaint.setTextSize(mLocalTimeTextSize);

        if(mLocalTimeText != null)
        {
            // Starting at minus half the text width centers the string on the translated x origin.
            float start_x_point = (-mViewTextPaint.measureText(mLocalTimeText)) / 2.0f;

        	canvas.save();
        	// Puts the name's baseline one text height above the point three quarters of the way
        	// down the view, in the lower half of the dial.
        	canvas.translate(getCenter().x , 1.5f * getCenter().y - mLocalTimeTextSize);
			canvas.drawText(mLocalTimeText, start_x_point, 0.0f,
	        				mViewTextPaint);
            mViewTextPaint.setTextSize(mLocalDateTextSize);
            start_x_point = (-mViewTextPaint.measureText(mLocalDateText)) / 2.0f;
            // The date goes one and a half date-text heights below the name and reuses the name's
            // color.
            canvas.translate(0.0f, (float)(mLocalDateTextSize * 1.5));
            canvas.drawText(mLocalDateText, start_x_point, 0.0f, mViewTextPaint);
			canvas.restore();
        }

    }

    private void drawHourHand(Canvas canvas) {
        // 30 degrees per hour, 0.5 per minute and 1/120 per second, measured clockwise from 12.
        // Example: 15:30:00 gives 450 + 15 = 465, which rotate treats the same as 105.
        float degree = mHour * 30.0f + mMinute * (360.f / 12.0f / 60.0f) + mSecond * (360.f / 12.0f / 60.0f / 60.f);
        
        canvas.save();
        // The shadow is drawn first, shifted down by mShadowOffsetY, so the hand painted next sits
        // above it.
        canvas.translate(getCenter().x, getCenter().y + mShadowOffsetY);
        // Bounds centered on the origin make the rotation pivot the drawable's center, so the hand
        // image must place its pivot at its own center.
        mHourHandShadow.setBounds(-mHourHandWidth/2, -mHourHandHeight/2, mHourHandWidth/2, mHourHandHeight/2);
        canvas.rotate(degree);
        mHourHandShadow.draw(canvas); // Bottom
        canvas.restore();

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mHourHand.setBounds(-mHourHandWidth/2, -mHourHandHeight/2, mHourHandWidth/2, mHourHandHeight/2);
        canvas.rotate(degree);
        mHourHand.draw(canvas);
        canvas.restore();
    }

    private void drawMinHand(Canvas canvas) {
    	// 6 degrees per minute plus 0.1 per second; e.g. minute 15 and second 30 gives 93 degrees.
    	float degree = mMinute * (360.0f / 60.0f) + mSecond * (360.0f / 60.0f / 60.f);
    	
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y + mShadowOffsetY);
        // The minute-hand drawables take the hour hand's intrinsic size as their bounds.
        mMinHandShadow.setBounds(-mHourHandWidth/2, -mHourHandHeight/2, mHourHandWidth/2, mHourHandHeight/2);
        canvas.rotate(degree);
        mMinHandShadow.draw(canvas); // Bottom
        canvas.restore();

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mMinHand.setBounds(-mHourHandWidth/2, -mHourHandHeight/2, mHourHandWidth/2, mHourHandHeight/2);
        canvas.rotate(degree);
        mMinHand.draw(canvas);
        canvas.restore();
    }

    private void drawSecondHand(Canvas canvas) {
        // Integer math, 6 degrees per whole second, so this hand jumps by second rather than
        // sweeping.
        int degree = mSecond * (360 / 60);
        
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y + mShadowOffsetY);
        mSecondHandShadow.setBounds(-mHourHandWidth/2, -mHourHandHeight/2, mHourHandWidth/2, mHourHandHeight/2);
        canvas.rotate(degree);
        mSecondHandShadow.draw(canvas); // Bottom
        canvas.restore();

        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mSecondHand.setBounds(-mHourHandWidth/2, -mHourHandHeight/2, mHourHandWidth/2, mHourHandHeight/2);
        canvas.rotate(degree);
        mSecondHand.draw(canvas);
        canvas.restore();
    }

    /**
     * The outer plate is drawn at its own intrinsic size, centered; only mDial1 decides the
     * measured size and the scaling.
     */
    private void drawClockBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial3.setBounds(-mDial3Width/2, -mDial3Height/2, mDial3Width/2, mDial3Height/2);
        mDial3.draw(canvas);
        canvas.restore();
    }

    private void drawClock(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial1.setBounds(-mDial1Width/2, -mDial1Height/2, mDial1Width/2, mDial1Height/2);
        mDial1.draw(canvas);
        canvas.restore();
    }

    private void drawCenterBg(Canvas canvas) {
        canvas.save();
        canvas.translate(getCenter().x, getCenter().y);
        mDial2.setBounds(-mDial2Width/2, -mDial2Height/2, mDial2Width/2, mDial2Height/2);
        mDial2.draw(canvas);
        canvas.restore();
    }

    private void drawNextAlarm(Canvas canvas) {
    	// Uses the hour-hand formula, so the marker points where the hour hand will be at alarm
    	// time; the modulo folds afternoon hours back into 0 to 360.
    	float degree = mNextTime.hour * 30.0f + mNextTime.minute * (360.f / 12.0f / 60.0f) + mNextTime.second * (360.f / 12.0f / 60.0f / 60.f);
    	degree %= 360;

        canvas.save();
        // Places the marker on a circle of radius mDistanceMinute. Sine gives x and minus cosine
        // gives y, because screen y grows downward and 0 degrees is 12 o'clock. Example: a 9:00
        // alarm gives 270 degrees, sin -1 and cos 0, so the marker lands left of center.
        canvas.translate((float)(getCenter().x + mDistanceMinute * Math.sin(Math.toRadians(degree))), (float)(getCenter().y - mDistanceMinute * Math.cos(Math.toRadians(degree))));
        mNextAlarm.setBounds(-mNextAlarmWidth/2, -mNextAlarmHeight/2, mNextAlarmWidth/2, mNextAlarmHeight/2);
        // Rotating after the translate turns the marker about its own center so it faces outward
        // along the same radius.
        canvas.rotate(degree);
        mNextAlarm.draw(canvas);
        canvas.restore();
    }

    private void drawTimeText(Canvas canvas) {
        String textData1 = convertTimeToString(mHour)
            + ":" + convertTimeToString(mMinute);

        float start_x_point = 0.0f;
        float base_y_point = 0.0f;

		float h_length = m_HM_length;
        mViewTextPaint.setTextSize(mViewTextSize);
        Paint.FontMetrics fm = mViewTextPaint.getFontMetrics();
        // Minus the average of the font's top and bottom is the baseline offset that centers the
        // glyphs vertically on y = 0.
        base_y_point = -(fm.bottom + fm.top) / 2.0f;

        start_x_point = -(h_length) / 2.0f;

        canvas.save();
        // The translate and the drawText baseline together put the text near the top of the view,
        // not at the dial center.
        canvas.translate(getCenter().x, 1.5f * base_y_point);
        // Maps mAlpha 0 to 127 to fully transparent and 128 to 255 onto roughly 1 to 255, so the
        // digital time appears only in the second half of the fade. Example: mAlpha 200 gives (200
        // - 127.5) * 2 = 145.
        int tmpAlpha = (int)((((double)mAlpha - 127.5) < 0 ? 0 : ((double)mAlpha - 127.5)) * 2);
        mViewTextPaint.setColor(0xFF0B984B);
        // setAlpha replaces the alpha byte of the fixed color set on the previous line.
        mViewTextPaint.setAlpha(tmpAlpha);
        // Shadow opacity tracks the text's, up to 25 of 255. The shadow layer stays on the shared
        // paint, so drawLocalTime draws with it in later frames.
        mViewTextPaint.setShadowLayer(3.0f, 3.0f, 3.0f, Color.argb((int)(25.0f * tmpAlpha / 255.0f), 0, 0, 0));
        canvas.drawText(textData1, start_x_point, base_y_point, mViewTextPaint);
        canvas.restore();
    }

    public void preStartTimer() {
    	postInvalidate();
    }

    /**
     * While ClockThread is running, the next tick overwrites these zeros with the current time.
     */
    public void reSetTimer() {

        mHour = 0;
        mMinute = 0;
        mSecond = 0;
        mMinSecond = 0;
        postInvalidate();
    }

    private Point getCenter() {
    	// Recomputed on every call from the current view size; the shifts halve each side with
    	// integer division.
    	mCenter = new Point(getWidth() >> 1, getHeight() >> 1);
        return mCenter;
    }

    private int getMinSecond(long elapseRealtime){
        // The millisecond part of the timestamp, e.g. 1234567 gives 567.
        return (int) (elapseRealtime % (1000));
    }

    public long getElapseTime() {
        return mElapseTime;
    }

    public void setElapseTime(long time) {
        mElapseTime = time;
        // Time.set breaks the epoch milliseconds into local calendar fields using the Time
        // object's time zone.
        mTime.set(time);
        mHour = mTime.hour;
        mMinute = mTime.minute;
        mSecond = mTime.second;
        mMinSecond = getMinSecond(mElapseTime);
        // Time months count from 0, hence the +1; March 5 becomes "03/05".
        mLocalDateText = convertTimeToString(mTime.month+1) + "/" + convertTimeToString(mTime.monthDay);
        postInvalidate();
    }

    public void setNextAlarmTime(long time) {
        // -1 means there is no next alarm; nulling mNextTime makes onDraw skip the marker. No
        // redraw is requested here, so the change appears on the next tick or invalidate.
        if (time != -1) {
            if (mNextTime == null) {
                mNextTime = new Time();
            }
            mNextTime.set(time);
            Log.d(TAG, mNextTime.hour + "-" + mNextTime.minute + "-" + mNextTime.second);
        } else {
            mNextTime = null;
        }
    }

    private void setBgAlpha(int alpha) {
    	mAlpha = alpha;
    }

    @Override
    public void onHeightChange(float rate) {
        // Converts the rate to an alpha, e.g. 0.5 gives 127, which dims the clock halfway but
        // still keeps the digital time hidden.
        setBgAlpha((int)(255 * rate));
        postInvalidate();
    }

    public void onPause(){
        if(mClockThread!=null){
            stop=true;
            mClockThread.interrupt();
            mClockThread=null;
        }
    }

    public void onResume() {
        if(mClockThread==null||!mClockThread.isAlive()){
            stop=false;
            mClockThread=new ClockThread();
            mClockThread.start();
        }
    }
    
    /**
     * Scans the timezones XML resource for a timezone element whose first attribute equals ID and
     * returns that element's text. It returns null for a null ID, no match, or a parse or read
     * error, which is logged.
     */
    private String getDisplayNameByID(String ID) {
        if (ID == null) {
        	Log.w("DateTimeSettings", "getDisplayNameByID ID null !!!!");
            return null;
        }
        String displayName = null;
        XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
        try {
            // Skips to the root start tag; the next call moves to the first content inside the
            // root.
            while (xrp.next() != XmlResourceParser.START_TAG)
                ;
            xrp.next();
            // Loops over the root's children until the root's own end tag is reached.
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    // Reaching the end of the document before another start tag ends the search
                    // with no match.
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        return null;
                    }
                    xrp.next();
                }
                if (xrp.getName().equals("timezone")) {
                    // Reads the ID by position, so the XML must give each timezone element its ID
                    // as the first attribute.
                    String id = xrp.getAttributeValue(0);
                    displayName = xrp.nextText();
                    if (ID.equals(id)) {
                       	Log.d("DateTimeSettings", "getDisplayNameByID file displayName " + displayName);
                        return displayName;
                    }
                }
                // Skips to the end tag of the current element; after nextText the parser is
                // already on it, so this loop then does nothing.
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
        } catch (XmlPullParserException xppe) {
        	Log.e("DateTimeSettings", "Ill-formatted timezones.xml file");
        } catch (IOException ioe) {
        	Log.e("DateTimeSettings", "Unable to read timezones.xml file");
        } finally {
            // Runs on every path, including the early returns inside the loop, so the parser is
            // always closed.
            xrp.close();
        }

        return null;
    }
}
