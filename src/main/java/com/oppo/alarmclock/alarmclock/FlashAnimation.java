/*
 * Makes a view pulse by running a 1200 ms alpha animation that rises from 0 to 1 and back along a
 * sine. Acting as its own listener, it restarts the same animation each time it ends, so the pulse
 * loops until stopFlash detaches the listener and clears the view.
 */
package com.oppo.alarmclock.alarmclock;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlashAnimation implements Animation.AnimationListener {
    private Flash mFlash;
    private View mFlashView;

    public FlashAnimation(View view) {
        mFlashView = view;
        mFlash = new Flash();
        mFlash.setAnimationListener(this);
        mFlash.setDuration(1200L);
    }

    /**
     * start flash
     */
    public void startFlash() {
        // Re-attached because stopFlash sets the listener to null; without this a stopped flash
        // would play once and not loop.
        mFlash.setAnimationListener(this);
        mFlashView.startAnimation(mFlash);
    }

    /**
     * stop flash
     */
    public void stopFlash() {
        // the end that clearing fires must not start the flash again
        mFlash.setAnimationListener(null);
        mFlashView.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restarting here forms the loop.
        mFlashView.startAnimation(mFlash);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private class Flash extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // sin(πt) is 0 at both ends and 1 at t = 0.5; t = 0.25 gives about 0.71.
            final float alpha = (float) Math.sin(Math.PI * interpolatedTime);
            t.setAlpha(alpha);
        }
    }
}
