/*
 * Inflates touch_clock_view and turns a press on its circular arrows view into a snooze or a
 * dismiss for the hosting AlarmAlert activity. A down inside the circle vibrates, shows the snooze
 * text, hides the arrows and sets mShouldRefresh. The next up that reaches onInterceptTouchEvent
 * snoozes if it lands inside the circle and stops the alarm if it lands outside, and each outcome
 * is followed by a broadcast. A down outside the circle shows and flashes the arrows instead.
 * setContextActivity must supply an AlarmAlert first, because the down branch casts it with no
 * null check.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.alarmclock.R;

public class TouchClock extends RelativeLayout {
	/**
	 * Set by a down inside the arrows circle and cleared by the next up, so one press yields at
	 * most one snooze or dismiss.
	 */
	private boolean mShouldRefresh = false;
	private ArrowsView mArrowsView;
	private Activity mContextActivity;
	private TextView mNotificationText;
	
	public TouchClock(Context context) {
		this(context, null);
	}

	public TouchClock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.touch_clock_view, this, true);
		mArrowsView = (ArrowsView) findViewById(R.id.arrowsview);
	}
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
		// Event coordinates are relative to this layout, the same frame as the child bounds read
		// in inArrowsView.
		final int x = (int) ev.getX();
        final int y = (int) ev.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (inArrowsView(new Point(x, y))) {
					((AlarmAlert) mContextActivity).touchVibrate();
					((AlarmAlert) mContextActivity).showSnoozeTextView();
					mShouldRefresh = true;
					stopArrowsFlash();
					mArrowsView.hideArrowsAndClock();
					return false;
				} else {
					mArrowsView.showArrowsAndClock();
					startArrowsFlash();
					break;
				}
			}

			case MotionEvent.ACTION_UP: {
				stopArrowsFlash();
				if (mShouldRefresh) {
					//after dismissing, should not refresh!
					mShouldRefresh = false;
					if (inArrowsView(new Point(x, y))) {
						// released inside the arrows: snooze
						if (mContextActivity != null) {
							((AlarmAlert) mContextActivity).closeAlarmClock();
							Intent alarmsnooze = new Intent("com.oppo.alarmclock.alarmclock.ALARM_SNOOZED");
							mContextActivity.sendBroadcast(alarmsnooze);
						}
					} else {
						// dragged out of the arrows: dismiss
						if (mContextActivity != null) {
							((AlarmAlert) mContextActivity).stopAlarm();
							Intent alarmstop = new Intent("com.oppo.alarmclock.alarmclock.ALARM_STOPED");
							mContextActivity.sendBroadcast(alarmstop);
						}
					}
					return false;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (mShouldRefresh) {
					return false;
				}
				break;
			}

		}

		// Returning true takes the gesture over to onTouchEvent, while the false returns above
		// leave it with the child views.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// there is no intent transferring between the views
		// if touchview wants to tell other views something, it can reach the
		// other views by the activity
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (mContextActivity != null) {
				}
				break;
			default:
				break;
		}
		return true;
	}
     
	/**
	 * Treats the arrows view as a circle centred in its bounds, with a radius of half its width.
	 * For bounds 100..300 by 50..250 the centre is (200,150), and (270,220) lies 98 away, inside
	 * radius 100.
	 */
	private boolean inArrowsView(Point curPoint) {
		int arrowCenterX = (mArrowsView.getRight() + mArrowsView.getLeft()) / 2;
		int arrowCenterY = (mArrowsView.getBottom() + mArrowsView.getTop()) / 2;
		int arrowRadius = mArrowsView.getWidth() / 2;
		Point mArrowCenterPoint = new Point(arrowCenterX, arrowCenterY);
		int currentCircleRadius = getDisitance(curPoint, mArrowCenterPoint);
		if (currentCircleRadius <= arrowRadius)
			return true;
		else
			return false;
	}
     
	/**
	 * The int cast truncates, so a distance of 100.9 counts as 100.
	 */
	private int getDisitance(Point p1, Point p2) {
		int disx = p1.x - p2.x;
		int disy = p1.y - p2.y;
		return (int) Math.sqrt(disx * disx + disy * disy);
	}
     
	public void startArrowsFlash() {
		mArrowsView.startFlash();
	}
     
	public void stopArrowsFlash() {
		mArrowsView.stopFlash();
	}
	     
	public void setContextActivity(Activity activity) {
		mContextActivity = activity;
	}
	
}
