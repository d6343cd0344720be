package com.oppo.alarmclock.alarmclock;

import android.widget.Toast;

/**
 * Keeps the last toast shown so that it can be cancelled.
 */
public class ToastMaster {

    private static Toast sToast = null;

    private ToastMaster() {
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = null;
    }
}
