/*
 * A panel holding the lap list that the user drags vertically between top 0 and its initial top,
 * shifting the view and changing its layout height to match. While mIsExpanded is false every
 * gesture is intercepted; while it is true, downward drags that start with the list scrolled to
 * its first item go to the panel, and others go to the list. onTouchEvent moves the panel on each
 * ACTION_MOVE and, on ACTION_UP, picks a direction from fling velocity or position and starts a
 * Handler loop that calls doAnimation every 20 ms until a bound is reached. mIsListTop, kept by
 * the list's scroll listener, is the shared state that gates interception.
 */
package com.oppo.alarmclock.stopwatch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;
import com.oppo.widget.OppoListView;

public class StopWatchRecordView extends LinearLayout {
    private boolean mIsExpanded;

    private boolean mIsListTop;
    private boolean mIsListMoving;
    private OppoListView mListView;
    private VelocityTracker mVelocityTracker;

    public static final String TAG = "ClockTAG StopWatchRecordView";
    private int mVelocityUnits;
    private static final int VELOCITY_UNITS = 1000;
    private static final int ANIMATION_DURATION = 20;
    public static final int MSG_ANIMATE = 102;

    private float mTouchY = 0;
    // initial top of this view, the limit of the drag distance
    private int mDistanceLimit;

    private long mCurrentAnimationTime;
    // step per animation frame, drag offset while moving
    private int mMoveOffset;
    private float mInterceptTouchY;

    public StopWatchRecordView(Context context) {
        this(context,null);
    }   
    public StopWatchRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "StopWatchRecordView");
        LayoutInflater.from(context).inflate(R.layout.stopwatch_record_view, this, true);
        mListView = (OppoListView) findViewById(R.id.stopwatch2_lap_list);
        mVelocityTracker = VelocityTracker.obtain();
        final float density = getResources().getDisplayMetrics().density;
        // Rounded pixel-scaled unit for computeCurrentVelocity; at density 2 this is 2000, so
        // velocities are pixels per 2000 ms and the fling threshold of 100 scales with the screen.
        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
        int listItemHeight = (int) (38 * density);
        mListView.setDividerItemHeight(listItemHeight);
        mDistanceLimit = INVALID; 
        mIsExpanded = false;
        mIsListTop = true;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Log.d(TAG, "SCROLL_STATE_IDLE"
                            + " getLastVisiblePosition(): " + view.getLastVisiblePosition()
                            + " getFirstVisiblePosition(): " + view.getFirstVisiblePosition()
                            + " getCount(): " + view.getCount());
                    // Only the idle state refreshes the flag here; onScroll also updates it on
                    // every scroll callback.
                    if (view.getFirstVisiblePosition() == 0) {
                        mIsListTop = true;
                    } else {
                        mIsListTop = false;
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "onScroll firstVisibleItem: " + firstVisibleItem + " visibleItemCount: " 
                + visibleItemCount + " totalItemCount: " + totalItemCount);
                if (firstVisibleItem == 0) {
                    mIsListTop = true;
                } else {
                    mIsListTop = false;
                }
            }
        });
    }

    public OppoListView getRecordListView() {
        return mListView;
    }

    public void setRecord(int time) {
        // Example: 125340 ms gives minute 2, second 5 and hundredth 3, formatted as "02", "05" and
        // ".3".
        int minute = time / 60000 % 100;
        int second = (time / 1000) % 60;
        int hundredth = (time % 1000) / 100;
        String min = (minute >= 10) ? String.valueOf(minute) : ("0" + String.valueOf(minute));
        String sec = (second >= 10) ? String.valueOf(second) : ("0" + String.valueOf(second));
        String msec = ("." + String.valueOf(hundredth));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i(TAG, "onInterceptTouchEvent");
        // Starts as true so that, when the panel is not expanded, the whole gesture is taken from
        // the list.
        boolean result = true;
        
        Log.d(TAG, "mIsExpanded: " + mIsExpanded);
        
        if(mIsExpanded)
        {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onInterceptTouchEvent ACTION_DOWN");
                // The down position is kept separately from mTouchY because the down event goes on
                // to the list, not to onTouchEvent.
                mInterceptTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onInterceptTouchEvent ACTION_UP mIsListMoving: " + mIsListMoving);
                // While the list is scrolling, the up event is passed on so the list can finish
                // its own gesture.
                if (mIsListMoving) {
                    break;
                } else {
                    // StopWatchRecordView occupies the event, OppoListView does not get it
                    return result;
                }
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onInterceptTouchEvent ACTION_MOVE");
                float distance = event.getY() - mInterceptTouchY;
                Log.d(TAG, "ACTION_MOVE distance: " + distance  + " mIsListTop: " + mIsListTop);
                // Pulling down with the list already at its first item means the panel should
                // move, so the gesture is taken and mTouchY is reset, letting onTouchEvent use the
                // first move it receives as the new baseline.
                if (distance >= 0 && mIsListTop) {
                    mIsListMoving = false;
                    mTouchY = INVALID;
                    return result;
                } else {
                    mIsListMoving = true;
                }
                break;
            }
        Log.d(TAG, "super.onInterceptTouchEvent(ev): " + super.onInterceptTouchEvent(event));
        result = super.onInterceptTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent");
        // getTop() is read on the first touch, after layout, so the collapsed top is known before
        // any drag changes it.
        if (mDistanceLimit == INVALID) {
            mDistanceLimit = getTop();
        }
        // Recomputed on every event so that, after a drag overwrites it, an ACTION_UP restores the
        // fixed animation step.
        mMoveOffset = mDistanceLimit / 10;

        mVelocityTracker.addMovement(event);
        mVelocityTracker.computeCurrentVelocity(mVelocityUnits);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchY = event.getY();
            Log.d(TAG, "onTouchEvent ACTION_DOWN mTouchY: " + mTouchY);
            break;
        case MotionEvent.ACTION_UP:
            Log.d(TAG, "onTouchEvent ACTION_UP");
            float velocityY = mVelocityTracker.getYVelocity();    
            int endTop = getTop();
            mCurrentAnimationTime = SystemClock.uptimeMillis() + ANIMATION_DURATION;
            Log.d(TAG, "velocityY: " + velocityY + " endTop: " + endTop + " mIsExpanded: " + mIsExpanded 
                    + " mDistanceLimit: " + mDistanceLimit);
            // A fast fling wins over position when it points away from the current state: downward
            // while mIsExpanded is true, or upward while it is false; the flag is left unchanged
            // and drives the animation direction.
            if (Math.abs(velocityY) > 100
                    && ((velocityY > 0 && mIsExpanded) || (velocityY < 0 && !mIsExpanded))) {  // fling
                mHandler.sendEmptyMessageAtTime(MSG_ANIMATE, mCurrentAnimationTime);
            } else if (endTop >= mDistanceLimit / 2) {
                mIsExpanded = true;
                mHandler.sendEmptyMessageAtTime(MSG_ANIMATE, mCurrentAnimationTime);
            } else {
                mIsExpanded = false;
                mHandler.sendEmptyMessageAtTime(MSG_ANIMATE, mCurrentAnimationTime);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            Log.d(TAG, "onTouchEvent ACTION_MOVE event.getY(): " + event.getY() + " mTouchY: " + mTouchY);
            // Covers the reset made in onInterceptTouchEvent, when this view never received the
            // down event.
            if (mTouchY == INVALID) {
                mTouchY = event.getY();
            }
            // getY is measured in this view's coordinates and moveLayout shifts the view, so the
            // difference from the down position gives each move's step.
            mMoveOffset = (int) (event.getY() - mTouchY);
            moveLayout((int) (event.getY() - mTouchY));
            break;
        }    
        return true;
    }

    private void moveLayout(int offset) {
        Log.i(TAG, "moveLayout mMoveOffset: " + offset);
        int top = getTop();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        Log.d(TAG, "moveLayout top: " + top + " mDistanceLimit: " + mDistanceLimit);
        // Inside the range the view is shifted, and the height is reduced by the same amount so
        // the bottom edge stays put after the next layout.
        if (top + offset < mDistanceLimit && top + offset > 0) { 
            offsetTopAndBottom(offset);
            layoutParams.height -= offset;
        } else if (top + offset >= mDistanceLimit) {  // move overflow the limit
            Log.d(TAG, "moveLayout bottom------");
            mIsExpanded = false;
            offsetTopAndBottom(mDistanceLimit - top);
            layoutParams.height -= mDistanceLimit - top;
        } else {  // move overflow the limit
            Log.d(TAG, "moveLayout top------");
            mIsExpanded = true;
            offsetTopAndBottom(0 - top);
            layoutParams.height -= 0 - top;
        }    
        // Reapplying the changed params triggers a new layout with the new height.
        setLayoutParams(layoutParams);
        invalidate();
    }

    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ANIMATE:
                Log.i(TAG, "handleMessage MSG_ANIMATE");
                doAnimation();
                break;
            default:
                break;
            }
        };
    };

    private void doAnimation() {
        Log.i(TAG, "doAnimation mIsExpanded: " + mIsExpanded);
        if (mIsExpanded) {
            // A true flag moves the panel down by the step until it reaches mDistanceLimit, where
            // moveLayout clamps it and clears the flag.
            moveLayout(mMoveOffset);
            int top = getTop();
            Log.d(TAG, "doAnimation top: " + top);
            if (top >= mDistanceLimit) {
                mHandler.removeMessages(MSG_ANIMATE);
                return;
            }
            // Each frame is scheduled at an absolute uptime 20 ms after the previous target, so
            // frames are paced from the release time rather than from when each handler call ran.
            mCurrentAnimationTime += ANIMATION_DURATION;
            mHandler.sendEmptyMessageAtTime(MSG_ANIMATE, mCurrentAnimationTime);
        } else {
            moveLayout(-mMoveOffset);
            int top = getTop();
            Log.d(TAG, "doAnimation top: " + top);
            if (top <= 0) {
                mHandler.removeMessages(MSG_ANIMATE);
                return;
            }
            mCurrentAnimationTime += ANIMATION_DURATION;
            mHandler.sendEmptyMessageAtTime(MSG_ANIMATE, mCurrentAnimationTime);
        }
    }

    /**
     * Sentinel shared by mDistanceLimit and mTouchY meaning the value has not been captured yet.
     */
    public static final int INVALID = -1;
}
