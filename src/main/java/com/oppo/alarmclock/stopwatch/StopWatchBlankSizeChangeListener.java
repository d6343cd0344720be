/*
 * Callback that receives the new width and height of a resized blank area.
 */
package com.oppo.alarmclock.stopwatch;

public interface StopWatchBlankSizeChangeListener {
    public boolean onBlankSizeChange(int width, int height);
}
