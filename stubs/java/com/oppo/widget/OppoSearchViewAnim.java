// Stand-in for the phone framework's animated search bar: a back button beside a real SearchView.
// changeSearchStyle() enters search mode (action bar hidden, foreground shown, query focused) and
// changeButtonStyle() leaves it; each ends by calling the animation listener's end callback.
package com.oppo.widget;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;

public class OppoSearchViewAnim extends LinearLayout {

    public interface OnClickHomebackListener {
        void onClickHomeback();
    }

    public interface OnAnimationListener {
        void onShowAnimationEnd();

        void onHideAnimationEnd();
    }

    private final SearchView mSearchView;
    private ActionBar mActionBar;
    private View mForeground;
    private OnAnimationListener mOnAnimationListener;
    private OnClickHomebackListener mOnClickHomebackListener;
    private boolean mShowAnimationEnabled;
    private boolean mSearching;

    public OppoSearchViewAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(context);
        back.setText(android.R.string.cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickHomebackListener != null) {
                    mOnClickHomebackListener.onClickHomeback();
                }
            }
        });
        mSearchView = new SearchView(context);
        mSearchView.setIconifiedByDefault(false);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mSearchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setPaddingLeft(int left) {
        setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int right) {
        setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
    }

    public void setActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    // The view shown over the list while searching.
    public void setForeground(View foreground) {
        mForeground = foreground;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        mOnAnimationListener = listener;
    }

    public void setOnClickHomebackListener(OnClickHomebackListener listener) {
        mOnClickHomebackListener = listener;
    }

    public void setShowAnimationEnabled(boolean enabled) {
        mShowAnimationEnabled = enabled;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void changeSearchStyle() {
        if (mSearching) {
            return;
        }
        mSearching = true;
        if (mActionBar != null) {
            mActionBar.hide();
        }
        if (mForeground != null) {
            mForeground.setVisibility(VISIBLE);
        }
        if (mShowAnimationEnabled) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
        mSearchView.requestFocus();
        if (mOnAnimationListener != null) {
            mOnAnimationListener.onShowAnimationEnd();
        }
    }

    public void changeButtonStyle() {
        if (!mSearching) {
            return;
        }
        mSearching = false;
        mSearchView.clearFocus();
        if (mForeground != null) {
            mForeground.setVisibility(GONE);
        }
        if (mActionBar != null) {
            mActionBar.show();
        }
        if (mOnAnimationListener != null) {
            mOnAnimationListener.onHideAnimationEnd();
        }
    }
}
