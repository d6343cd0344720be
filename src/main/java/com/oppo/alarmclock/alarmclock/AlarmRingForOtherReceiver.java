/*
 * Broadcast version of the routing in AlarmRingForOtherHandle: the URI goes out as a
 * SET_NEW_ALARM_RING broadcast when SetAlarm.isSetRingTongFromMusicAble() is true, otherwise
 * AlarmRingForOther is opened with it. A missing URI is passed on without a check.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oppo.alarmclock.utils.Log;

public class AlarmRingForOtherReceiver extends BroadcastReceiver {
    private static final String TAG = "ClockTAG AlarmRingForOtherReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        String ringUri = intent.getStringExtra(AlarmRingForOther.RING_URI);

        if ((SetAlarm.isSetRingTongFromMusicAble())) {
            Log.d(TAG, "SET_NEW_ALARM_RING");
            Intent setIntent = new Intent("com.oppo.alarmclock.alarmclock.SET_NEW_ALARM_RING");
            setIntent.putExtra("new_alarm_ring_uri", ringUri);
            context.sendBroadcast(setIntent);
        } else {
            Intent ringForOtherIntent = new Intent(context,
                    AlarmRingForOther.class);
            ringForOtherIntent.putExtra(AlarmRingForOther.RING_URI, ringUri);
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            ringForOtherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ringForOtherIntent);
        }
    }
}
