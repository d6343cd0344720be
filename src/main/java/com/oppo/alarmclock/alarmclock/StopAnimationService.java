/*
 * Runs once the boot animation should end. It stops the animation through the init control
 * property, broadcasts that normal boot is done, and releases the CPU wake lock held for the
 * animation. It then broadcasts the power-key intent with state false and turns window input
 * dispatching back on.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.IWindowManager;

import com.oppo.alarmclock.utils.Log;

public class StopAnimationService extends Service {

    private static final String TAG = "ClockTAG StopAnimationService";
    private final static boolean DEBUG = true;
    private final static int DELAY_TIME_SECONDS = 7;
    private static final String NORMAL_BOOT_DONE_ACTION = "android.intent.action.normal.boot.done";

    @Override
    public IBinder onBind(Intent intent) {  
        return null;  
    }

    public int onStartCommand(Intent intent, int flags, int startId) {  
        Log.d(TAG, "onStartCommand(): intent = " + intent);
        // Writing a service name to ctl.stop asks init to stop that service, here the boot
        // animation.
        SystemProperties.set("ctl.stop", "bootanim");  
        Log.v(TAG, "stop boot animation");

        // Announce that normal boot is done
        Intent bootDone = new Intent(NORMAL_BOOT_DONE_ACTION);
        sendBroadcast(bootDone);

        // Release the CPU lock held during the boot animation
        AlarmAlertWakeLock.releaseCpuLockFullBootAnimation();

        // Enable power key after boot animation is stopped.
        Intent powerKeyIntent = new Intent("android.intent.action.DISABLE_POWER_KEY");
        powerKeyIntent.putExtra("state", false);
        sendBroadcast(powerKeyIntent);
        Log.v(TAG, "send enablePowerKey broadcast: " + "android.intent.action.DISABLE_POWER_KEY");
        try {
            IWindowManager.Stub.asInterface(ServiceManager.getService("window")).setEventDispatching(true);
        }
        catch(RemoteException ex) {
        }

        // START_STICKY lets the system restart the service with a null intent if it is killed,
        // which repeats every step above.
        return START_STICKY;
    }

}
