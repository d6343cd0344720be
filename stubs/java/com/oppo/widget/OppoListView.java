// Stand-in for the phone framework's list view: a ListView that, while its activity is in mark (action)
// mode, reports each row the finger slides over (a slide that starts sideways) to a ScrollMultiChoiceListener.
package com.oppo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.oppo.util.OppoMultiSelectHelper;

public class OppoListView extends ListView {

    public interface ScrollMultiChoiceListener {
        void onItemTouch(int position, View view);
    }

    private ScrollMultiChoiceListener mScrollMultiChoiceListener;
    private int mDividerItemHeight;
    private boolean mFillDivider;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;
    private int mLastTouched = INVALID_POSITION;

    public OppoListView(Context context) {
        this(context, null);
    }

    public OppoListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public OppoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollMultiChoiceListener(ScrollMultiChoiceListener listener) {
        mScrollMultiChoiceListener = listener;
    }

    // Height of a row that the divider lines are drawn for; kept only.
    public void setDividerItemHeight(int height) {
        mDividerItemHeight = height;
    }

    // Whether the dividers continue below the last row; kept only.
    public void setFillDivider(boolean fill) {
        mFillDivider = fill;
    }

    // Page-swipe effect of the list (0 none, 1 to the right, 2 to the left): visual only, none here.
    public void setScrollDirection(int direction, ViewPager pager) {
    }

    public void updateHorizontalPosition(float motionY, float offset, boolean isDestPage) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScrollMultiChoiceListener == null || !OppoMultiSelectHelper.isInActionMode(getContext())) {
            mSliding = false;
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSliding = false;
            mLastTouched = INVALID_POSITION;
            // In mark mode the rows are marked by sliding, so the pager must not take the sideways move.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mDownX);
            if (!mSliding && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mSliding = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                touchRowAt(mDownY);
            }
            if (mSliding) {
                touchRowAt(ev.getY());
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSliding) {
                mSliding = false;
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void touchRowAt(float y) {
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION || position == mLastTouched
                || position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
            return;
        }
        mLastTouched = position;
        mScrollMultiChoiceListener.onItemTouch(position, getChildAt(position - getFirstVisiblePosition()));
    }
}
