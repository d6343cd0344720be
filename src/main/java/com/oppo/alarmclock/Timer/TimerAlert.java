/*
 * Shows the alert when a timer finishes. onCreate wakes the screen and shows the window over the
 * lock screen. It builds a list of finished timers from the launching intent and from later
 * onNewIntent calls, shows a dialog, and starts the ringing service with the alert type and
 * ringtone uri stored by TimerAlarm. A screen-off or stop broadcast, the home key, the volume,
 * camera or focus keys, onStop when not launched over the keyguard, and dismissing the dialog each
 * stop the ringing service and finish. A handler message also finishes the activity one minute
 * after creation, whatever the user did.
 */
package com.oppo.alarmclock.Timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SimpleAdapter;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.AlarmAlert;
import com.oppo.alarmclock.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TimerAlert extends Activity {
	private static final String TAG = "ClockTAG TimerAlert";
	private static final boolean DEBUG = true;
	private static final int TIME_ALARM_DIALOG = 2;
	private static final int TIMER_ID = 1235;
	private static final int TIMER_OVER = 8;
	private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
	/**
	 * Static and shared with TimerAlertReceiver, which sets it just before launching: true when
	 * the keyguard is active, false otherwise. onStop reads it and sets it back to true once it
	 * ends the alert.
	 */
	public static boolean mIsCountDownSceenLock = true;
	/**
	 * Each entry maps TIMER_NAME and TIMER_INDEX to strings. It is the backing list of
	 * mListAdapter, so additions show only after notifyDataSetChanged. OK and dismiss both clear
	 * it.
	 */
	private ArrayList<Map<String, String>> timer_items;
	/**
	 * 60000 ms, so TIMER_OVER finishes the activity one minute after onCreate even if the dialog
	 * is never answered.
	 */
	private int DELAY_TIME = 60000;
	private AudioManager mAudioManager;
	private SimpleAdapter mListAdapter;
	final int SHOW_DIALOG = 1;
	private Dialog mDialog;
	/**
	 * Becomes true once the list dialog has been shown, so later intents only refresh the adapter
	 * instead of building a second list dialog.
	 */
	private boolean isCTS = false;
	/**
	 * Handles only TIMER_OVER, which is posted 60 s after onCreate and again 420 ms after a dialog
	 * is dismissed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			if (what == TIMER_OVER) {
				finish();
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "intent.getAction()=" + intent.getAction());
			// Matches with endsWith, and both actions do the same thing: stop the ringing service
			// and finish.
			if (intent.getAction().endsWith(ACTION_SCREEN_OFF)) {
				stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
				finish();
			}
			if (intent.getAction().endsWith("com.oppo.alarmclock.Timer.STOP_TIMER_ALERT")) {
				stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setTitle("");
	    timer_items = new ArrayList<Map<String, String>>();

	    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Turning the screen on, showing above the keyguard and keeping the screen on let the
	    // alert appear on a sleeping, locked device.
	    getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	            | WindowManager.LayoutParams.FLAG_FULLSCREEN
	            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
	            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Runs before the ringing service starts, so the dialog for this intent is already up when
	    // the sound begins.
	    updateLayout(getIntent());

	    mHandler.sendEmptyMessageDelayed(TIMER_OVER, DELAY_TIME);
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.oppo.alarmclock.Timer.STOP_TIMER_ALERT");
	    filter.addAction(ACTION_SCREEN_OFF);
	    registerReceiver(mBroadcastReceiver, filter);
	    // If an alarm alert is still ringing, this broadcasts a stop request for it and clears the
	    // shared flag before the timer ring starts.
	    if(AlarmAlert.mIsAlarmAlertRing)
	    {
	        Intent stopRing = new Intent("android.intent.AlarmAlert.STOPRING");
	        sendBroadcast(stopRing);
	        AlarmAlert.mIsAlarmAlertRing = false;
	    }
	    
	    // Registered for every system-dialog close, but homePressReceiver acts only on the
	    // home-key reason.
	    IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    registerReceiver(homePressReceiver, homeFilter);

	    // The service intent is scoped to this package. The alert type defaults to 2 when nothing
	    // is saved, and getUri falls back to the default alarm uri.
	    Intent timerRing = new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName());
	    timerRing.putExtra(TimerAlarm.TIMER_ALERT_TYPE, TimerAlarm.getAlertType(this));
	    String timerRingtone = TimerAlarm.getUri(this);
	    if (timerRingtone != null) {
	        timerRing.putExtra(TimerAlarm.TIMER_RINGTONE_URI, timerRingtone.toString());
	        if (DEBUG)
	            Log.d(TAG, "timerRing: " + timerRing );
	    }
	    startService(timerRing);
	}

	/**
	 * Another timer that finishes while this activity is alive arrives here and is added to the
	 * same list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent()");
		updateLayout(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop() -- " + mIsCountDownSceenLock);
		// The flag is false only when the activity was launched without the keyguard, so leaving
		// the foreground then ends the alert. Over the lock screen, stopping alone keeps it alive.
		if (mIsCountDownSceenLock == false) {
			mIsCountDownSceenLock = true;
			stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
			finish();
		}
	}

	// Avoid to display multiple timeup dialogs when screen is on
	private void updateLayout(Intent intent) {
	    String dialog = intent.getStringExtra(TimerAlarm.TIMER_NAME);
	    String mIndex = intent.getStringExtra(TimerAlarm.TIMER_INDEX);
	    Log.d(TAG, "dialog:" + dialog + intent + ", index:" + mIndex);
	    // A missing index is treated as the default timer: index "0" named "Timer 0".
	    if (null == mIndex) {
	        Log.w(TAG, "index = null!!!! error!, ring default timer!!!");
	        mIndex = "0";
	        dialog = "Timer 0";
	    }
	    
	    Map<String, String> item = new HashMap<String, String>();
	    item.put(TimerAlarm.TIMER_NAME, dialog);
	    item.put(TimerAlarm.TIMER_INDEX, mIndex);
	    
	    // The entry is a duplicate only when both index and name match. For example, a second
	    // intent for index "2" named "Tea" leaves the list with one entry.
	    boolean isExist = false;
	    for (int i=0; i < timer_items.size(); i++) {
	        if (mIndex.equals(timer_items.get(i).get(TimerAlarm.TIMER_INDEX))) {
	            if (dialog.equals(timer_items.get(i).get(TimerAlarm.TIMER_NAME))) {
	                isExist = true;
	            }
	        }
	    }
	    if (!isExist) {
	        timer_items.add(item);
	    }
	    
	    // A list holding only "Timer 0" gets the plain dialog without a list. isCTS stays false,
	    // so the next real timer builds the list dialog.
	    if (timer_items.size() == 1 && timer_items.get(0).get(TimerAlarm.TIMER_NAME).equals("Timer 0")) {
	        Log.d(TAG, "getEmptyTimeAlarmDialog");
	        mDialog = getEmptyTimeAlarmDialog();
	        isCTS = false;
	        mDialog.show();
	    } else if (!isCTS) {
	        mDialog = getTimeAlarmDialog();
	        isCTS = true;
	        mDialog.show();
	    } else {
	        if (null != mListAdapter) {
	            mListAdapter.notifyDataSetChanged();
	        }
	    }
	}

	/**
	 * The adapter binds each entry's TIMER_NAME into R.id.timer_name of a timer_list_item row.
	 */
	private Dialog getTimeAlarmDialog() {
	    mListAdapter = new SimpleAdapter(this, timer_items,
	            R.layout.timer_list_item, new String[] {
	        TimerAlarm.TIMER_NAME }, new int[] { 
	        R.id.timer_name });
	    Dialog dialog = new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.timer_finished))
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode,
	                KeyEvent event) {
	            Log.d(TAG, "key " + keyCode + " pressed");

	            boolean handled = true;
	            // The same keys as in dispatchKeyEvent, handled here because the dialog window
	            // receives key events while it has focus.
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_VOLUME_UP:
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            case KeyEvent.KEYCODE_CAMERA:
	            case KeyEvent.KEYCODE_FOCUS:
	                stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
	                finish();
	                break;
	            default:
	                handled = false;
	                break;
	            }
	            return handled;
	        }
	    })
	    .setPositiveButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if(DEBUG)
	                Log.e(TAG, "dialog click button!");
	            // Clearing here happens before the dialog closes, and onDismiss then stops the
	            // ring and schedules the finish.
	            timer_items.clear();
	            removeDialog(TIME_ALARM_DIALOG);
	        }
	    })
	    .setAdapter(mListAdapter, null)
	    .create();
	    dialog.setCanceledOnTouchOutside(false);

	    // Reads the original launch intent only to log its name.
	    String string = getIntent().getStringExtra(TimerAlarm.TIMER_NAME);
	    Log.d(TAG, "dialog:" + string);
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	            Log.d(TAG, "dialog on dismiss!");
	            timer_items.clear();
	            stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
	            // Finishes the activity 420 ms after the dialog closes, rather than waiting out
	            // the one-minute timeout.
	            mHandler.sendEmptyMessageDelayed(TIMER_OVER, 420);
	        }
	    });

	    return dialog;
	}
	
	/**
	 * Shown for the default "Timer 0" case: no list and no key listener, but the same OK and
	 * dismiss handling.
	 */
	private Dialog getEmptyTimeAlarmDialog() {
	    Dialog dialog = new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.timer_finished))
	    .setPositiveButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if(DEBUG)
	                Log.d(TAG, "dialog click button!");
	            timer_items.clear();
	            removeDialog(TIME_ALARM_DIALOG);
	        }
	    })
	    .create();
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	            Log.d(TAG, "dialog on dismiss!");
	            timer_items.clear();
	            stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
	            mHandler.sendEmptyMessageDelayed(TIMER_OVER, 420);
	        }
	    });
	    return dialog;
	}
	
	/**
	 * Left empty so the back key cannot end the alert.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels notification id 1235 (TIMER_ID).
		nm.cancel(TIMER_ID);

		unregisterReceiver(mBroadcastReceiver);
        if (null != homePressReceiver) {
            // Unregistering is wrapped so that a failure is logged instead of ending onDestroy
            // early.
            try {
                unregisterReceiver(homePressReceiver);
            } catch (Exception e) {
                Log.w(TAG, "unregisterReceiver homePressReceiver failure :" + e.getCause());
            }
        }

		// Releases the wake lock TimerAlertReceiver acquired before starting this activity.
		TimerWakeLock.releaseCpuLockFull();
		// Dismissing here also runs the dialog's dismiss listener, which stops the ringing service
		// again.
		if (null != mDialog) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;

		// Volume, camera and focus keys are consumed and end the alert; every other key takes the
		// default dispatch path.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
			finish();
			break;
		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}
		return handled;

	}
	
   /**
    * Acts only on close-system-dialogs broadcasts whose "reason" extra is "homekey"; any other
    * reason, or no reason, is ignored.
    */
   private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
       
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(getPackageName()));
                        finish();
                    }
                }
            }
        }
    };
}
