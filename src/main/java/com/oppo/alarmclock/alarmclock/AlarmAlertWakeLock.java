/*
 * Keeps three process-wide wake locks in static fields so that separate callers can hold and drop
 * each one on its own: two full locks that turn the screen on when taken, and a partial lock that
 * keeps only the CPU running. Each acquire builds and takes its lock only when the field is null,
 * so repeated acquires hold it once and one release frees it. Release drops the lock and clears
 * the field so the next acquire builds a new one; a release with nothing held does nothing.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.os.PowerManager;

class AlarmAlertWakeLock {

    private static final String TAG = "ClockTAG AlarmAlertWakeLock";
    private static final boolean DEBUG = false;
    private static PowerManager.WakeLock sCpuWakeLockFull;
    private static PowerManager.WakeLock sCpuWakeLockFullBootAnimation;
    private static PowerManager.WakeLock sCpuWakeLockPartial;

    static void acquireCpuWakeLockFull(Context context) {
        if (sCpuWakeLockFull == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
            // on briefly after release.
            sCpuWakeLockFull = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "AlarmAlertWakeLockFull");
            sCpuWakeLockFull.acquire();
        }
    }
    static void releaseCpuLockFull() {
        if (sCpuWakeLockFull != null) {
            sCpuWakeLockFull.release();
            sCpuWakeLockFull = null;
        }
    }

    static void acquireCpuWakeLockFullBootAnimation(Context context) {
        if (sCpuWakeLockFullBootAnimation == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sCpuWakeLockFullBootAnimation = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "sCpuWakeLockFullBootAnimation");
            sCpuWakeLockFullBootAnimation.acquire();
        }
    }

    static void releaseCpuLockFullBootAnimation() {
        if (sCpuWakeLockFullBootAnimation != null) {
            sCpuWakeLockFullBootAnimation.release();
            sCpuWakeLockFullBootAnimation = null;
        }
    }

    static void acquireCpuWakeLockPartial(Context context) {
        if (sCpuWakeLockPartial == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sCpuWakeLockPartial = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "AlarmAlertWakeLockPartial");
            sCpuWakeLockPartial.acquire();
        }
    }

    static void releaseCpuLockPartial() {
        if (sCpuWakeLockPartial != null) {
            sCpuWakeLockPartial.release();
            sCpuWakeLockPartial = null;
        }
    }
}
