/*
 * Entry activity that receives a ringtone URI in the RING_URI extra and routes it. When
 * SetAlarm.isSetRingTongFromMusicAble() returns true, the URI is broadcast with the
 * SET_NEW_ALARM_RING action under new_alarm_ring_uri and the activity finishes. Otherwise a
 * missing or empty URI shows a toast and finishes, while a usable one starts AlarmRingForOther for
 * a result. A RESULT_OK from it is passed on to this activity's caller together with a success
 * toast.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

public class AlarmRingForOtherHandle extends Activity {
    private static final String TAG = "ClockTAG AlarmRingForOtherHandle";
    private static final int REQUEST_CODE = 0x00002b9e;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d(TAG, "onCreate");
        if (getIntent() == null) {
            finish();
        } else {
            String ringUri = getIntent().getStringExtra(
                    AlarmRingForOther.RING_URI);
            if ((SetAlarm.isSetRingTongFromMusicAble())) {
                    Log.d(TAG, "SET_NEW_ALARM_RING");
                    Intent setIntent = new Intent(
                            "com.oppo.alarmclock.alarmclock.SET_NEW_ALARM_RING");
                    setIntent.putExtra(
                            "new_alarm_ring_uri", ringUri);
                    sendBroadcast(setIntent);
                    finish();
            } else {
                // Both null and the empty string are turned away here, before any alarm list is
                // shown.
                if (ringUri == null || ringUri.equals("")) {
                    Toast.makeText(this, "ringUri == null", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    Intent intent = new Intent(this, AlarmRingForOther.class);
                    intent.putExtra(AlarmRingForOther.RING_URI, ringUri);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE == requestCode) {
            switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                Log.d(TAG, "RESULT_OK");
                Toast.makeText(this, R.string.set_clock_ring_suc,
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
            case RESULT_CANCELED:
                Log.d(TAG, "RESULT_CANCELED");
                finish();
                break;
            // Any other result code from the child activity leaves this activity open.
            default:
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
