/*
 * A ViewPager that passes page events on and also reports horizontal drags toward a neighbouring
 * page to an OnPageDraggedListener. The constructors register the private mDragWatcher as the real
 * page listener. The overridden setOnPageChangeListener only stores the client's listener, and
 * mDragWatcher forwards every event to it. SCROLL_STATE_DRAGGING starts a drag and records its
 * start page, scroll callbacks then go through onDragScrolled, and IDLE ends the drag.
 * dispatchTouchEvent keeps the Y of the latest touch for those reports.
 */
package com.oppo.alarmclock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The tab pager; it also tells a listener which page a horizontal drag heads to and how far it got.
 */
public class OppoViewPager extends ViewPager {

    /**
     * Told about a drag between pages: dest is the page being dragged in, from the page being left.
     */
    public interface OnPageDraggedListener {
        void onPageDraggedStateChange(int dest, boolean dragToRight);

        void onPageScrollBack(int dest);

        void onPageDragged(int dest, float motionY, float offset);

        void onPageDraggedFrom(int from, float motionY, float offset);
    }

    private OnPageDraggedListener mOnPageDraggedListener;
    private OnPageChangeListener mOnPageChangeListener;

    /**
     * mFrom is the page under the finger when the drag began and mDest is the neighbour last
     * reported; -1 means none yet.
     */
    private boolean mDragging = false;
    private int mFrom = -1;
    private int mDest = -1;
    private float mMotionY = 0;

    private final OnPageChangeListener mDragWatcher = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDragging) {
                onDragScrolled(position + positionOffset);
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Settling after release does not clear mDragging, so the scroll callbacks of the
            // fling or snap back are still reported until IDLE.
            if (state == SCROLL_STATE_DRAGGING) {
                mDragging = true;
                mFrom = getCurrentItem();
                mDest = -1;
            } else if (state == SCROLL_STATE_IDLE && mDragging) {
                // the drag ended on the page it started from
                if (mDest != -1 && getCurrentItem() == mFrom && mOnPageDraggedListener != null) {
                    mOnPageDraggedListener.onPageScrollBack(mDest);
                }
                mDragging = false;
                mDest = -1;
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public OppoViewPager(Context context) {
        super(context);
        // Registered through super so the override below does not store it as the client listener,
        // which would make mDragWatcher forward each event to itself.
        super.setOnPageChangeListener(mDragWatcher);
    }

    public OppoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(mDragWatcher);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnPageDraggedListener(OnPageDraggedListener listener) {
        mOnPageDraggedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mMotionY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    private void onDragScrolled(float position) {
        if (mOnPageDraggedListener == null || getAdapter() == null || position == mFrom) {
            return;
        }
        // Example with mFrom 2: position 1.7 means page 1 is coming in, giving dragToRight, dest 1
        // and offset 0.3; position 2.4 gives dest 3 and offset 0.4.
        boolean dragToRight = position < mFrom;
        int dest = dragToRight ? mFrom - 1 : mFrom + 1;
        if (dest < 0 || dest >= getAdapter().getCount()) {
            return;
        }
        float offset = Math.min(1f, Math.abs(position - mFrom));
        // The state change fires once for each new destination, for instance when the finger
        // crosses back over the start page.
        if (dest != mDest) {
            mDest = dest;
            mOnPageDraggedListener.onPageDraggedStateChange(dest, dragToRight);
        }
        mOnPageDraggedListener.onPageDragged(dest, mMotionY, offset);
        mOnPageDraggedListener.onPageDraggedFrom(mFrom, mMotionY, offset);
    }
}
