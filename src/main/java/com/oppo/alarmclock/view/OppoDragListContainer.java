/*
 * Lets the user drag down to resize a top box above a list, then animates the box to fully open or
 * closed when the finger lifts. Every touch is intercepted here, so touch handling turns the
 * vertical drag distance into a fraction from 0 to 1. setTopBoxHeight maps that fraction onto a
 * height of up to 800 pixels. On release, initAnimator takes the fraction left by the drag
 * together with mState, picks a direction, and stores the resulting state once the animation
 * finishes.
 */
package com.oppo.alarmclock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

public class OppoDragListContainer extends LinearLayout {

	private RelativeLayout mTopBox;
	private ListView mListView;

	public OppoDragListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public OppoDragListContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public OppoDragListContainer(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context){
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.v(TAG, "onFinishInflate");
		mListView = (ListView) this.findViewById(R.id.listview);
		mTopBox = (RelativeLayout) this.findViewById(R.id.top_layout);
		// ani_float starts at 1 from its field initializer, so the top box first appears at its
		// full 800 pixel height.
		setTopBoxHeight(ani_float);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		// Returning true takes every gesture away from the children, so the list never receives
		// touches and onTouchEvent handles them all.
		return true;
	}
	
	private static final String TAG = "ClockTAG OppoDragListContainer";
	private final static boolean DEBUG = false;

	private float mDownY = -1;
	private float mLastY = -1;
	private static final int STATE_PULL_IN = 0;
	private static final int STATE_PULL_OUT = 1;
	private static final int STATE_PULLING = 2;

	private int mState = STATE_PULL_IN;
	private int mEndState = STATE_PULL_IN;

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "DOWN" + ev.getRawY());
			mLastY = ev.getRawY();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "MOVE" + ev.getRawY());
		
			mLastY = ev.getRawY();
			// Drag distance is measured from the down point and scaled to a fraction, e.g. down at
			// 200 and move to 600 gives 400 / 800 = 0.5, a 400 pixel box; upward drags clamp to 0.
			if (mLastY - mDownY > 0 && mLastY - mDownY < 800) {
				ani_float = (mLastY - mDownY) / 800;
			} else if (mLastY - mDownY < 0) {
				ani_float = 0;
			} else if(mLastY - mDownY > 800) {
					ani_float = 1;
			}
			
			setTopBoxHeight(ani_float);
			
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "UP");
			runAnimator();
			break;
		default:
			break;
		}
		return true;
	}
	
	

	private void setTopBoxHeight(float f) {
		
		Log.d(TAG, "setTopBoxHeight:" + f);
		Log.d(TAG, "setTopBoxHeight:" + (int) (f * 800));
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mTopBox.getLayoutParams();
		// The fraction is turned into pixels with the same 800 span used by the touch code, so 1
		// means fully open.
		lp.height = (int) (f*800);
		mTopBox.setLayoutParams(lp);
		requestLayout();
		invalidate();
	}
	
	
	/*** anmiator **/

	float ani_float = 1;
	
	ValueAnimator mAnimator;

	public void initAnimator() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
		// Captures the fraction at release so every update frame interpolates from the same
		// starting point, not from the value it just wrote.
		final float temp = ani_float;

		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (Float) animation.getAnimatedValue();
				Log.d(TAG, "v:" + v);

				// In these branches STATE_PULL_OUT means collapsed, and 0.2 and 0.8 are the snap
				// thresholds. From STATE_PULL_IN at 0.5 the box shrinks as 0.5 * (1 - v) to 0 and
				// ends STATE_PULL_OUT. At 0.9 it grows to 1 and stays STATE_PULL_IN.
				if (mState == STATE_PULL_OUT && temp < 0.2f) {
					ani_float = temp * (1 - v);
					mEndState = STATE_PULL_OUT;
				} else if (mState == STATE_PULL_IN && temp > 0.8f) {
					ani_float = temp + (1 - temp) * v;
					mEndState = STATE_PULL_IN;
				} else if (mState == STATE_PULL_OUT && temp > 0.2f) {
					ani_float = temp + (1 - temp) * v;
					mEndState = STATE_PULL_IN;
				} else if (mState == STATE_PULL_IN && temp < 0.8f) {
					ani_float = temp * (1 - v);
					mEndState = STATE_PULL_OUT;
				}
				setTopBoxHeight(ani_float);
			}
		});

		mAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The state changes only when the animation ends; a cancelled animation leaves
				// mState as it was.
				mState = mEndState;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		mAnimator.start();
	}

	public void runAnimator() {
		 initAnimator();
	}

}
