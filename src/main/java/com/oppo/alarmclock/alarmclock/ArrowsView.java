/*
 * Builds a strip of four arrow views and a clock icon from a layout and makes the arrows flash in
 * two staggered pairs. Each arrow gets its own FlashAnimation, and the order of that array fixes
 * which arrows start first. startFlash and stopFlash share the mFlashing flag, so a stop issued
 * before the delayed second pair fires keeps that pair still. Visibility of all five views is
 * toggled together.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.alarmclock.R;

public class ArrowsView extends RelativeLayout {
    /**
     * Order is left one, left two, right one, right two, and startFlash picks pairs by these
     * indices.
     */
    private FlashAnimation[] mFlashs;
    private View mArrowLeftOne;
    private View mArrowLeftTwo;
    private View mArrowRightOne;
    private View mArrowRightTwo;
    private View mClockView;
    /**
     * Read by the delayed runnable in startFlash, so a stopFlash within 300 ms cancels the second
     * pair.
     */
    private boolean mFlashing;

    public ArrowsView(Context context) {
        this(context, null);
    }

    public ArrowsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views must be found before initAnimations, because each FlashAnimation keeps the view it
        // is given; in the reverse order it would hold null.
        findViewsById(context);
        initAnimations();
        setBackgroundResource(R.drawable.arrows_bg);
    }

    private void initAnimations() {
        mFlashs = new FlashAnimation[] {
                new FlashAnimation(mArrowLeftOne), new FlashAnimation(mArrowLeftTwo),
                new FlashAnimation(mArrowRightOne), new FlashAnimation(mArrowRightTwo)
        };
    }

    private void findViewsById(Context context) {
        // Inflating with this as root and attached makes the arrow ids reachable through this
        // view's own findViewById.
        LayoutInflater.from(context)
                      .inflate(R.layout.arrows_view, this, true);
        mArrowLeftOne = findViewById(R.id.arrow_left1);
        mArrowLeftTwo = findViewById(R.id.arrow_left2);
        mArrowRightOne = findViewById(R.id.arrow_right1);
        mArrowRightTwo = findViewById(R.id.arrow_right2);
        mClockView = findViewById(R.id.clock_icon_touch);
    }

    /**
     * start flash animation
     */
    public void startFlash() {
        mFlashing = true;
        // Indices 1 and 2 (left two, right one) start at once; indices 0 and 3 follow 300 ms
        // later.
        mFlashs[1].startFlash();
        mFlashs[2].startFlash();
        postDelayed(
                new Runnable() {
                    public void run() {
                        // Skips the second pair if stopFlash ran after startFlash posted this
                        // runnable.
                        if (!mFlashing) return;
                        mFlashs[0].startFlash();
                        mFlashs[3].startFlash();
                    }
                }, 300);
    }

    /**
     * stop flash animation
     */
    public void stopFlash() {
        mFlashing = false;
        for (FlashAnimation flash : mFlashs) {
            // Each wrapper detaches its restart listener before clearing, so no arrow starts again
            // on its own.
            flash.stopFlash();
        }
    }

    public void hideArrowsAndClock() {
        // INVISIBLE keeps the views' layout space, so the strip does not shift while hidden.
        mArrowLeftOne.setVisibility(View.INVISIBLE);
        mArrowLeftTwo.setVisibility(View.INVISIBLE);
        mArrowRightOne.setVisibility(View.INVISIBLE);
        mArrowRightTwo.setVisibility(View.INVISIBLE);
        mClockView.setVisibility(View.INVISIBLE);
    }
    
    public void showArrowsAndClock() {
        mArrowLeftOne.setVisibility(View.VISIBLE);
        mArrowLeftTwo.setVisibility(View.VISIBLE);
        mArrowRightOne.setVisibility(View.VISIBLE);
        mArrowRightTwo.setVisibility(View.VISIBLE);
        mClockView.setVisibility(View.VISIBLE);
    }
}
