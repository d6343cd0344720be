package com.oppo.alarmclock.alarmclock;

import android.widget.Toast;

/**
 * cancelToast() cancels the toast held in sToast and clears it; nothing sets one, so the call does nothing.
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
