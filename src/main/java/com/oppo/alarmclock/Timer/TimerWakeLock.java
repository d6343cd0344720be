/*
 * Holds at most one partial and one full wake lock in static fields shared by every caller in the
 * process. Each acquire method creates and acquires its lock only when none is held, so repeated
 * calls do not stack. Each release method releases and clears its lock, so a later acquire builds
 * a fresh one. Calls must be paired per kind, since releasing the full lock leaves the partial one
 * untouched.
 */
package com.oppo.alarmclock.Timer;

import android.content.Context;
import android.os.PowerManager;

import com.oppo.alarmclock.utils.Log;

/**
 * timer wakelock
 */
class TimerWakeLock {
    private static boolean DEBUG = true;
    private static String TAG = "ClockTAG "
            + TimerWakeLock.class.getSimpleName();
    private static PowerManager.WakeLock sCpuWakeLockFull;
    private static PowerManager.WakeLock sCpuWakeLockPartial;

    static void acquireCpuWakeLockPartial(Context context) {
        if (DEBUG) {
            Log.v(TAG, "acquireCpuWakeLockPartial sCpuWakeLockPartial = "
                    + sCpuWakeLockPartial);
        }
        if (sCpuWakeLockPartial == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            sCpuWakeLockPartial = pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "TimerWakeLock");
            sCpuWakeLockPartial.acquire();
        }
    }

    static void acquireCpuWakeLockFull(Context context) {
        if (DEBUG) {
            Log.v(TAG, "acquireCpuWakeLockFull sCpuWakeLockFull = "
                    + sCpuWakeLockFull);
        }
        if (sCpuWakeLockFull == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // The full lock also turns the screen on when acquired, and ON_AFTER_RELEASE keeps it
            // lit briefly after release.
            sCpuWakeLockFull = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "TimerWakeLock");
            sCpuWakeLockFull.acquire();
        }
    }

    static void releaseCpuLockFull() {
        if (DEBUG) {
            Log.v(TAG, "releaseCpuLockFull sCpuWakeLockFull = "
                    + sCpuWakeLockFull);
        }
        if (sCpuWakeLockFull != null) {
            sCpuWakeLockFull.release();
            // Clearing the field lets the null check in acquireCpuWakeLockFull create a new lock
            // next time.
            sCpuWakeLockFull = null;
        }
    }

    static void releaseCpuLockPartial() {
        if (DEBUG) {
            Log.v(TAG, "releaseCpuLockPartial sCpuWakeLockPartial = "
                    + sCpuWakeLockPartial);
        }
        if (sCpuWakeLockPartial != null) {
            sCpuWakeLockPartial.release();
            sCpuWakeLockPartial = null;
        }
    }
}
