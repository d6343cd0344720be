/*
 * Reschedules the next alarm in response to system broadcasts (boot completed, time or timezone
 * change, and any other action this receiver gets) by calling Alarms.setNextAlert, and registers
 * phone call listeners through AlarmReceiver on every broadcast. The static mHandler does deferred
 * work: a reschedule 3 seconds after a time change near a minute boundary, which holds the
 * broadcast open with goAsync, and a delayed-alert display 2 seconds after each call state change.
 * Static mContext carries the latest context to that handler. Once the ACTION_BOOT_IPO action
 * arrives, later ACTION_TIME_CHANGED broadcasts are dropped. On boot it also starts
 * SnoozeNotificationThread to repost snooze notifications.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.text.format.Time;

import com.oppo.alarmclock.utils.Log;

public class AlarmInitReceiver extends BroadcastReceiver {

    private static final int EXPIRED_ALARM_TIME_THRESHOLD = 130 * 1000;

    /**
     * Message codes for mHandler: TIME_SET_DELAYED carries the broadcast's PendingResult in obj,
     * while CALL_STATE_CHANGED_DELAYED carries nothing.
     */
    private static final int TIME_SET_DELAYED = 0;
    private static final int CALL_STATE_CHANGED_DELAYED = 1;
    private static final String TAG = "ClockTAG AlarmInitReceiver";
    private static final boolean DEBUG = true;

    /**
     * Set by ACTION_BOOT_IPO and not reset in this class, so from then on every
     * ACTION_TIME_CHANGED is ignored for the life of the process.
     */
    static boolean mBlockTimeChange = false;
    private static boolean mIsBootCompletedAlready = false;
    private static final String SET_NEXT_ALERT =
            "com.oppo.alarmclock.alarmclock.SET_NEXT_ALERT";
    /**
     * Overwritten by each onReceive, so a delayed message may run with the context of a newer
     * broadcast than the one that queued it.
     */
    private static Context mContext;

    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_SET_DELAYED:
                    Log.d(TAG, "handleMessage TIME_SET_DELAYED");
                    if (mContext != null) {
                        Alarms.setNextAlert(mContext);
                    } else {
                        Log.e(TAG, "error!!mContext = null!!,mis setNextAlert");
                    }
                    ((PendingResult) msg.obj).finish();
                    break;
                case CALL_STATE_CHANGED_DELAYED:
                    AlarmReceiver.showDelayAlert(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call state change queues its own delayed message with no de-duplication, so three
     * changes within 2 seconds lead to three showDelayAlert calls.
     */
    private static PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, " mPhoneStateListener state = " + state);
            mHandler.sendEmptyMessageDelayed(CALL_STATE_CHANGED_DELAYED, 2000);
        }
    };

    private static PhoneStateListener mPhoneStateListener2 = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, " mPhoneStateListener2 state = " + state);
            mHandler.sendEmptyMessageDelayed(CALL_STATE_CHANGED_DELAYED, 2000);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "AlarmInitReceiver :" + action);
        mContext = context;

        // Listeners are handed over before the content resolver check, so they are registered even
        // when alarms end up inactive.
        AlarmReceiver.initTelManager(context, mPhoneStateListener, mPhoneStateListener2);
        if (context.getContentResolver() == null) {
            Log.d(TAG,
                    "AlarmInitReceiver: FAILURE unable to get content resolver.  Alarms inactive.");
            return;
        }
        if (action.equals("android.intent.action.ACTION_BOOT_IPO")) {
            Log.d(TAG, "Receive android.intent.action.ACTION_BOOT_IPO intent.");
            mBlockTimeChange = true;
            return;
        } else {
            if (mBlockTimeChange && action.equals(Intent.ACTION_TIME_CHANGED)) {
                Log.v(TAG, "Ignore time change broadcast because it is sent from ipo.");
                return;
            }
        }

        Log.d(TAG, "no mtk feature");
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            mIsBootCompletedAlready = true;
            new SnoozeNotificationThread(this, context).start();
            // setNextAlert runs here only when enableExpiredAlarms returns false.
            if (!Alarms.enableExpiredAlarms(context)) {
                Alarms.setNextAlert(context);
            }
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)
            || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            Time newTime = new Time();
            newTime.setToNow();
            Log.d(TAG, newTime.toString());
            // near a minute boundary, set the next alert a bit later
            if (newTime.second == 59
                || newTime.second == 0 || newTime.second == 1) {
                Log.d(TAG,
                        "TIME_SET_DELAYED, time.second=" + newTime.second);
                // goAsync keeps the broadcast alive past onReceive until the handler calls finish
                // on it.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(TIME_SET_DELAYED, goAsync()), 3000);
            } else {
                Alarms.setNextAlert(context);
            }
        } else {
            Alarms.setNextAlert(context);
        }
    }

}
