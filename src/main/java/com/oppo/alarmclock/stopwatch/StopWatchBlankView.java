/*
 * A LinearLayout that passes each size change to a registered StopWatchBlankSizeChangeListener
 * before the normal size-change handling runs.
 */
package com.oppo.alarmclock.stopwatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.oppo.alarmclock.utils.Log;

public class StopWatchBlankView extends LinearLayout {

    public static final String TAG = "ClockTAG " + StopWatchBlankView.class.getSimpleName();

    private StopWatchBlankSizeChangeListener mStopWatchBlankSizeChangeListener;

    public StopWatchBlankView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public StopWatchBlankView(Context pContext) {
        this(pContext, null);
    }

    @Override
    protected void onSizeChanged(int pW, int pH, int pOldw, int pOldh) {
        Log.i(TAG, "onSizeChanged" + " w: " + pW + " h: " + pH);
        // The listener is called without a null check, so setBlankSizeChangeListener must run
        // before the view's first layout. Its boolean result is ignored.
        mStopWatchBlankSizeChangeListener.onBlankSizeChange(pW, pH);
        super.onSizeChanged(pW, pH, pOldw, pOldh);
    }



    public void setBlankSizeChangeListener(StopWatchBlankSizeChangeListener pStopWatchBlankSizeChangeListener) {
        mStopWatchBlankSizeChangeListener = pStopWatchBlankSizeChangeListener;
    }
}
