/*
 * Shows a list under a header whose visible height the user drags, snapping it either to full
 * height (mPullHeight, STATE_PULL_IN) or to zero (STATE_PULL_OUT). During a move at the top of the
 * list, updateHeaderHeight resizes the header by the finger delta. Release calls
 * resetHeaderHeight, which chooses pullIn or pullOut; these animate the height and hold
 * STATE_PULLING until the animation ends. The header reports height changes to a DragListListener
 * as progress, 0 when fully shown and 1 when hidden. In normal mode every touch goes straight to
 * the superclass list.
 */
package com.oppo.alarmclock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;
import com.oppo.widget.OppoListView;

public class OppoDragListView extends OppoListView {
	
	private final static String TAG = "ClockTAG OppoDragListView";
	
	private float mLastY = -1; // save event y
	private float mPullHeight;
	
	private float mDownY = -1;
	private static final int STATE_PULL_IN = 0;
	private static final int STATE_PULL_OUT = 1;
	private static final int STATE_PULLING = 2;


	private int mState = STATE_PULL_IN;

	private GestureDetector mGD;
	
	private boolean goScrollList = false;
	private boolean goClickList = true;
	private boolean bNormalMode = false;
	private boolean bPullingFlag = false;
	private OppoDragListViewHeader mHeaderView;
	
	/** Animator Config **/
	ValueAnimator mAnimator;
	private static final float OFFSET_RADIO = 1.0f; // the pull distance will be
													// OFFSET_RADIO TIME of
													// finger move
	private static final int SCROLL_DURATION = 300; // scroll back duration
	/**
	 * With the default pull height of 800 this is a 40 pixel band: a collapsed header dragged open
	 * by less than that falls back closed.
	 */
	private static final float OFFSET_CHANGE = 0.05f; // fraction of the pull height
														// that decides the release direction

	public OppoDragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OppoDragListView);
		// The height defaults to 800 when the attribute is absent; the single-argument constructor
		// reads no attributes and leaves mPullHeight at 0.
		mPullHeight = a.getDimension(R.styleable.OppoDragListView_dragHeight, 800.0f);
		a.recycle();
		Log.d(TAG,"getAttrs mPullHeight" + mPullHeight);
		initView(context);
	}

	public OppoDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OppoDragListView);
		mPullHeight = a.getDimension(R.styleable.OppoDragListView_dragHeight, 800.0f);
		a.recycle();
		Log.d(TAG,"getAttrs mPullHeight" + mPullHeight);
		initView(context);
	}

	public OppoDragListView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		mHeaderView = new OppoDragListViewHeader(context);
		// The header starts at full pull height, i.e. in STATE_PULL_IN.
		mHeaderView.setVisiableHeight((int)mPullHeight);
		
		addHeaderView(mHeaderView);
		
		// Only onFling returns true, so flings are consumed here and never reach the list, while
		// other events fall through to the superclass.
		mGD = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;

		if (bNormalMode) {
			ret = super.onTouchEvent(ev);
			return ret;
		}

		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = ev.getRawY();
			Log.d(TAG, "ACTION_DOWN:" + ev.getRawY());
			// A touch that starts while an animation runs sets bPullingFlag. The whole gesture is
			// then ignored: no resizing, no forwarding, and no settling on release.
			if (mState != STATE_PULLING) {
				mHeaderView.setVisiableHeight(mHeaderView.getBottom());
				bPullingFlag = false;
			} else {
				bPullingFlag = true;
			}
			goScrollList = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The list scrolls instead of the header when the list is past its first row, when a
			// collapsed header is pushed further up, or when a full header is pulled further down.
			goScrollList = (getFirstVisiblePosition() != 0)
					|| (mState == STATE_PULL_OUT && mDownY > ev.getRawY())
					|| (mState == STATE_PULL_IN && mDownY < ev.getRawY());

			// While the header is partly shown, the drag always resizes it, even if the checks
			// above chose scrolling.
			if(mHeaderView.getBottom() > 0 && mHeaderView.getBottom() < (int) mPullHeight ){
				goScrollList = false;
			}
			
			Log.d(TAG, "draw-goScrollList: "+ goScrollList 
					+ "-" + ((getFirstVisiblePosition() != 0)) 
					+ "||" + (mState == STATE_PULL_OUT && mDownY > ev.getRawY())
					+ "&&(" + (mState == STATE_PULL_IN && mDownY < ev.getRawY()) + ")"
					+ mDownY + ":" + ev.getRawY());
			if (!goScrollList &&!bPullingFlag) {
				// With a ratio of 1 the header follows the finger exactly, e.g. a 30 pixel move
				// down adds 30 pixels of height.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture: mLastY goes back to the -1
			// sentinel, and the header settles unless the gesture was ignored.
			Log.d(TAG, "ev.getAction() = " + ev.getAction());
			mLastY = -1; // reset
			if (!bPullingFlag) {
				resetHeaderHeight();
			}
			break;
		}

		// An ignored gesture is consumed without reaching the list. Scrolling goes to the list,
		// and flings are swallowed by mGD.
		if (bPullingFlag) {
			
		} else if (goScrollList) {
			ret = super.onTouchEvent(ev);
		}else if(mGD.onTouchEvent(ev)){
		
		}else{
			ret = super.onTouchEvent(ev);
		}
		
		return ret;
	}

	@Override
	public void computeScroll() {
		if (goScrollList || bNormalMode) {
			super.computeScroll();
		} else {
			// While the header is being driven, the list's own scroll is pinned at 0 so its
			// content does not drift under the header.
			setScrollY(0);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Restricts drawing to the area from the header's bottom edge downward.
		canvas.clipRect(getLeft(), mHeaderView.getBottom(), getRight(), getBottom());
		Log.d(TAG, "draw-" + mHeaderView.getBottom());
		super.draw(canvas);
	}
	
	private void updateHeaderHeight(float delta) {

		if (mState != STATE_PULLING) {
			mHeaderView.setVisiableHeight((int) delta
					+ mHeaderView.getVisiableHeight());
			// Keeps the header row at the top of the list while it is resized.
			setSelection(0);
			Log.d(TAG, "mHeaderView.getBottom()" + mHeaderView.getBottom());
		}
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		getScrollY();
		Log.d(TAG, "resetHeaderHeight = " + goScrollList + ", mState" + mState);
		if (!goScrollList) {
			if (mState != STATE_PULLING) /* non-pulling */{
				// With pull height 800: a full header released below 760 collapses; a collapsed
				// header opened less than 40 stays collapsed, but opened further it expands. A
				// release during animation snaps to whichever half it is in.
				if (mState == STATE_PULL_IN && height < mPullHeight * 0.95f) {
					pullOut();
				} else if (mState == STATE_PULL_OUT && height < OFFSET_CHANGE
						* mPullHeight) {
					pullOut();
				} else {
					pullIn();
				}
			} else /* mState == STATE_PULLING */{
				if (height < 0.5f * mPullHeight) {
					pullOut();
				} else {
					pullIn();
				}
			}
		} else /* goScrollList */{
			// When the list scrolled, the header only returns to the rest height of its current
			// state if it moved off it.
			if (mState == STATE_PULL_IN && height != mPullHeight) {
				pullIn();
			} else if (mState == STATE_PULL_OUT && height != 0) {
				pullOut();
			}
		}
	}

	private void pullOut() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setSelection(0);
		final int height = mHeaderView.getVisiableHeight();

		Log.d(TAG, "resetHeaderHeight() go OUT, height:" + height);
		
		mState = STATE_PULLING;
		
		float p_start = height;
		int duration;
		// The duration scales with the distance left, e.g. height 400 of 800 gives 300 * 400 / 800
		// = 150 ms.
		if (p_start >= 0)
			duration = (int) (SCROLL_DURATION * p_start / mPullHeight);
		else
			duration = (int)(-p_start * SCROLL_DURATION / mPullHeight);
		
		// Any earlier animator was cancelled above, and a cancel never changes mState, so only the
		// newest animation sets the final state.
		mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);

		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (Float) animation.getAnimatedValue();
				// Shrinks linearly from the release height to 0.
				mHeaderView.setVisiableHeight((int) (p_start * (1 - v)));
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
				Log.d(TAG, "onAnimationEnd, set STATE_PULL_OUT");
				mState = STATE_PULL_OUT;
				setScrollY(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		mAnimator.start();
	}

	private void pullIn() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setSelection(0);
		final int height = mHeaderView.getVisiableHeight();

		Log.d(TAG, "resetHeaderHeight() go IN, height:" + height);
		
		mState = STATE_PULLING;
		
		float p_start = height;
		int duration;
		// The duration scales with the gap to full height, e.g. 200 of 800 gives (1 - 0.25) * 300
		// = 225 ms. A header taller than the pull height uses the overshoot instead.
		if (p_start <= mPullHeight)
			duration = (int) ((1 - p_start / mPullHeight) * SCROLL_DURATION);
		else
			duration = (int) ((p_start / mPullHeight - 1) * SCROLL_DURATION);
		
		mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
		
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (Float) animation.getAnimatedValue();
				// Grows linearly from the release height to mPullHeight.
				mHeaderView.setVisiableHeight((int) (p_start + (mPullHeight - p_start)
						* v));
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
				Log.d(TAG, "onAnimationEnd, set STATE_PULL_IN");
				mState = STATE_PULL_IN;
				setScrollY(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		mAnimator.start();

	}

	public void setNormalMode(boolean mode) {
		bNormalMode = mode;
		// Entering normal mode from a full header collapses it. When the mode is switched off, the
		// pullIn below cancels that collapse and expands the header instead.
		if (mState == STATE_PULL_IN) {
			pullOut();
		} else if (mState == STATE_PULL_OUT) {
		}
		if(!bNormalMode){
			pullIn();
		}
	}

	
	/**
	 * The header wraps an inflated layout whose height is set directly. Bottom gravity keeps the
	 * content anchored to the lower edge as the height changes.
	 */
	class OppoDragListViewHeader extends LinearLayout {
		private LinearLayout mContainer;
		public OppoDragListViewHeader(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.initView(context);
		}

		public OppoDragListViewHeader(Context context) {
			super(context);
			this.initView(context);
		}

		private void initView(Context context) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.oppo_drag_list_view_header, null);
			addView(mContainer, lp);
			this.setGravity(Gravity.BOTTOM);
		}
		private DragListListener mDragListListener;
		
		public void setDragListListener(DragListListener listener){
			mDragListListener = listener;
		}
		
		public void setVisiableHeight(int height) {
			// Negative heights from upward drags clamp to 0. The reported progress caps the height
			// at the pull height, e.g. 200 of 800 gives (800 - 200) / 800 = 0.75.
			if (height < 0)
				height = 0;
			LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
			lp.height = height;
			mContainer.setLayoutParams(lp);

			if (mDragListListener != null && mPullHeight != 0) {
				int compHeight = height > mPullHeight ? (int) mPullHeight : height;
				mDragListListener.onHeightChange(((mPullHeight - compHeight) / mPullHeight));
			}
		}

		public int getVisiableHeight(){
			// This returns the laid-out height, which only reflects a newly set layout height
			// after the next layout pass.
			return mContainer.getHeight();
		}
	}
	
	public interface DragListListener {
		void onHeightChange(float progress);
	}
	
	public void setDragListListener(DragListListener listener){
		// Works from any constructor, because initView always creates the header before this can
		// be called.
		mHeaderView.setDragListListener(listener);
	}

}
