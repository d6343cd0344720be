/*
 * Keeps at most one static wake lock that holds the screen bright, released with ON_AFTER_RELEASE;
 * acquiring while one is held does nothing, and releasing clears the reference so the next acquire
 * creates a fresh lock.
 */
package com.oppo.alarmclock.stopwatch;

import android.content.Context;
import android.os.PowerManager;

public class StopWatchWakeLock {
    private static PowerManager.WakeLock wakeLock = null;

    public static void acquireCpuWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm
                    .newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ON_AFTER_RELEASE,
                            "StopWatchWakeLock");
            wakeLock.acquire();
        }
    }

    public static void releaseCpuLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
