/*
 * Loops two linked animations on views inflated from a layout: a decaying shake of the clock icon
 * and a wave of five circles that grow and fade one after another. Two handlers, bound to the
 * looper of the thread that builds the view, drive the cycle. The shake handler shakes the clock
 * for 1600 ms, reposts itself every 3000 ms and schedules a circle wave for the same moment. The
 * circle handler steps through the circles 300 ms apart and stops after the last one. Start clears
 * pending messages and sends both; stop only removes pending messages, so running animations
 * finish.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

public class CircleAnimationView extends RelativeLayout {
    private static final String TAG = "CircleAnimationView";
    private View[] mAnimationCircles;
    private View mClock;
    private ClockAnimation mClockAnimation;
    /**
     * Kept between messages and not reset by stop, so a wave halted midway resumes from that
     * circle on the next start.
     */
    private int mAnimationCircleIndex = 0;
    private static final int MSG_CIRCEL_ANIMATION = 0x111;
    private static final int MSG_SHAKE_ANIMTION = 0x222;
    

    public CircleAnimationView(Context context) {
        this(context, null);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.circle_view, this, true);
        mClockAnimation = new ClockAnimation();
        findAnimationCirclesById();
    }

    private class ClockAnimation extends Animation {
        private float mCenterX; 
        private float mCenterY; 
        

        @Override 
        public void initialize(int width, int height, int parentWidth, int parentHeight) {     
            super.initialize(width, height, parentWidth, parentHeight);   
            // Pivot is the view's centre, in the view's own coordinates.
            mCenterX = width / 2.0f;
            mCenterY = height / 2.0f;
            setDuration(1600);
        }
        
        @Override 
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix matrix = t.getMatrix(); 
            int TIMES = 7;
            float DEGREE = 45;

            // Angle is -sin(7πt)·45/(1+5t): at t = 1/14 it is about -33°, the swing shrinks toward
            // 7.5°, and at t = 1 sin(7π) is 0, so the clock ends upright.
            matrix.setRotate(
                    -(float) Math.sin(interpolatedTime * Math.PI * TIMES)
                            * DEGREE / (1 + interpolatedTime * 5), mCenterX,
                            mCenterY);
        }
    }

    private void findAnimationCirclesById() {
        View circle0 = findViewById(R.id.circle_0);
        View circle1 = findViewById(R.id.circle_1);
        View circle2 = findViewById(R.id.circle_2);
        View circle3 = findViewById(R.id.circle_3);
        View circle4 = findViewById(R.id.circle_4);
        mClock = findViewById(R.id.clock_icon);
        mAnimationCircles = new View[] {
                circle0, circle1, circle2, circle3, circle4
        };
    }

    public void startCircleAnimation() {
        Log.d(TAG, "startCircleAnimation");
        // Removing first keeps repeated start calls from running parallel loops.
        mCircleAnimationHandler.removeMessages(MSG_CIRCEL_ANIMATION);
        mCircleAnimationHandler.sendEmptyMessage(MSG_CIRCEL_ANIMATION);
        mShakeAnimationHandler.removeMessages(MSG_SHAKE_ANIMTION);
        mShakeAnimationHandler.sendEmptyMessage(MSG_SHAKE_ANIMTION);
    }

    public void stopCircleAnimation() {
        Log.d(TAG, "stopCircleAnimation");
        mCircleAnimationHandler.removeMessages(MSG_CIRCEL_ANIMATION);
        // Animations already running are not cancelled here.
        mShakeAnimationHandler.removeMessages(MSG_SHAKE_ANIMTION);
    }
    
    private Handler mShakeAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mClock.startAnimation(mClockAnimation);
            // 1600 ms shake plus 1400 ms pause gives a 3000 ms period.
            this.sendEmptyMessageDelayed(MSG_SHAKE_ANIMTION, 1600+1400);
            // Each new wave starts together with the next shake.
            mCircleAnimationHandler.sendEmptyMessageDelayed(MSG_CIRCEL_ANIMATION, 3000);
        }
    };

    private Handler mCircleAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh animation per circle, so each circle's run is independent of the others.
            mAnimationCircles[mAnimationCircleIndex].startAnimation(getCircleAnimation());
            mAnimationCircleIndex++;
            // After the fifth circle the index wraps and no message is sent, so the wave waits for
            // the next shake to reschedule it.
            if (mAnimationCircleIndex >= mAnimationCircles.length) {
                mAnimationCircleIndex = 0;
            } else {
                this.sendEmptyMessageDelayed(MSG_CIRCEL_ANIMATION, 100 + 200);
            }
        }

        private CircleAnimation getCircleAnimation() {
            CircleAnimation animation = new CircleAnimation();
            return animation;
        }
    };
    
    
    public class CircleAnimation extends Animation {
        private float mCenterX; 
        private float mCenterY; 
        

        @Override 
        public void initialize(int width, int height, int parentWidth, int parentHeight) {     
            super.initialize(width, height, parentWidth, parentHeight);   
            mCenterX = width / 2.0f;
            mCenterY = height / 2.0f;
            setDuration(1200);
        }
        
        @Override 
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix matrix = t.getMatrix(); 
            // Square root makes the circle grow fast early: t = 0.25 gives scale 0.5 and alpha
            // 0.75.
            float scaleValue = (float) Math.sqrt(interpolatedTime);
            if (interpolatedTime < 0.85) {
                float scale = 50 * interpolatedTime * interpolatedTime > 1 ? 1 : 50 * interpolatedTime * interpolatedTime;
            } else {
                float scale = 0.02f+(1-interpolatedTime)*2;
            }
            t.setAlpha(1-interpolatedTime);
            matrix.setScale(scaleValue, scaleValue, mCenterX, mCenterY);
        }
    }
}
