// Stand-in for the phone framework's multi-select helper: starts the activity's action (mark) mode at once,
// remembers which activity is in it, and slides the rows' check boxes in/out, telling the listener when the
// slides have ended.
package com.oppo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.oppo.widget.OppoOptionMenuBar;

import java.util.Map;
import java.util.WeakHashMap;

public class OppoMultiSelectHelper {

    public interface OnAnimationsEndListener {
        void onAnimationsEnd();
    }

    private static final long SLIDE_DURATION = 250;
    private static final Map<Activity, ActionMode> sActionModes = new WeakHashMap<Activity, ActionMode>();

    private final Activity mActivity;
    private ActionMode mActionMode;
    private volatile OnAnimationsEndListener mOnAnimationsEndListener;
    private int mRunningAnimations;

    public OppoMultiSelectHelper(Activity activity, OppoOptionMenuBar menuBar) {
        mActivity = activity;
    }

    public void setOnAnimationsEndListener(OnAnimationsEndListener listener) {
        mOnAnimationsEndListener = listener;
    }

    public void startActionMode(final ActionMode.Callback callback) {
        mActionMode = mActivity.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                boolean created = callback.onCreateActionMode(mode, menu);
                if (created) {
                    sActionModes.put(mActivity, mode);
                }
                return created;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (sActionModes.get(mActivity) == mode) {
                    sActionModes.remove(mActivity);
                }
                if (mActionMode == mode) {
                    mActionMode = null;
                }
                callback.onDestroyActionMode(mode);
            }
        });
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    // Whether the activity of this context is in an action mode started by a helper (for the lists' marking).
    public static boolean isInActionMode(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && sActionModes.containsKey(context);
    }

    public static Animator makeRightIn(Context context, View checkBox) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(checkBox, View.TRANSLATION_X, slideDistance(context, checkBox), 0f);
        slide.setDuration(SLIDE_DURATION);
        slide.setAutoCancel(true);
        return slide;
    }

    public static Animator makeRightOut(Context context, final View checkBox) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(checkBox, View.TRANSLATION_X, 0f, slideDistance(context, checkBox));
        slide.setDuration(SLIDE_DURATION);
        slide.setAutoCancel(true);
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                checkBox.setVisibility(View.GONE);
                checkBox.setTranslationX(0f);
            }
        });
        return slide;
    }

    private static float slideDistance(Context context, View view) {
        return view.getWidth() > 0 ? view.getWidth() : 48 * context.getResources().getDisplayMetrics().density;
    }

    public void startRightAnimation(Animator animator) {
        mRunningAnimations++;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRunningAnimations--;
                OnAnimationsEndListener listener = mOnAnimationsEndListener;
                if (mRunningAnimations == 0 && listener != null) {
                    listener.onAnimationsEnd();
                }
            }
        });
        animator.start();
    }
}
