// Stand-in for the phone framework's sortable list: a long press on a row picks it up, the row follows the
// finger, and on release the listener gets drop(from, to) with adapter positions (headers not counted).
package com.oppo.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OppoDragSortListView extends OppoListView {

    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    private DragSortListener mDragSortListener;
    private final int mSlop;
    private float mDownX;
    private float mDownY;
    private int mFrom = INVALID_POSITION;
    private int mTo = INVALID_POSITION;
    private boolean mDragging;
    private View mDragView;

    private final Runnable mStartDrag = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public OppoDragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public OppoDragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mFrom = pointToPosition((int) mDownX, (int) mDownY);
            if (mDragSortListener != null && mFrom >= getHeaderViewsCount()
                    && mFrom < getCount() - getFooterViewsCount()) {
                postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDragging) {
                moveTo(ev.getY());
                return true;
            }
            if (Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mSlop) {
                removeCallbacks(mStartDrag);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(mStartDrag);
            if (mDragging) {
                mDragging = false;
                mDragView.setTranslationY(0);
                mDragView.setAlpha(1f);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    int headers = getHeaderViewsCount();
                    mDragSortListener.drop(mFrom - headers, mTo - headers);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        mDragView = getChildAt(mFrom - getFirstVisiblePosition());
        if (mDragView == null) {
            return;
        }
        mDragging = true;
        mTo = mFrom;
        mDragView.setAlpha(0.7f);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // the list itself stops handling this gesture (no click, no scroll)
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void moveTo(float y) {
        mDragView.setTranslationY(y - mDownY);
        // the row whose laid-out place is under the finger (the dragged row's offset is not counted)
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        int to = getFirstVisiblePosition() + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                to = getFirstVisiblePosition() + i;
                break;
            }
        }
        to = Math.max(first, Math.min(last, to));
        if (to != mTo) {
            mTo = to;
            mDragSortListener.drag(mFrom - first, mTo - first);
        }
    }
}
